/*
 * Runs the start-up sequence: first a two-choice menu that turns sound and music on or off
 * together, then a timed show of three full-screen images, each faded in from black and back out.
 * The static frame counter drives the show; it advances once per handleKey call in phase 1.
 * handleKey also resets alpha at fixed frames so that each image begins fully covered or fully
 * shown. paint picks the image and fade direction from frame and switches to screens[0] at frame
 * 280, and a confirm key after frame 2 jumps there early.
 */
package TelviNex.Main;

import TelviNex.Globals;
import TelviNex.ImageUtils;
import TelviNex.LogoImages;
import TelviNex.MenuRenderer;
import TelviNex.Screen;
import TelviNex.Static;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen
{
    private Image studioLogoImage;
    private Image abyssImage;
    private boolean finished;
    private long startTime;
    private int phase;
    private int menuChoice;
    /**
     * One 32×32 tile of black pixels whose top byte holds alpha, drawn repeatedly to cover the
     * screen.
     */
    public int[] fadeBuffer;
    public int alpha;
    /**
     * Static, so it keeps its value across instances until clearStatics zeroes it.
     */
    public static int frame;
    public static int counter;
    public Image creditsImage;

    static
    {
        Static.regClass(0);
        initStatics();
    }

    public final void load()
    {
        studioLogoImage = ImageUtils.loadImage("/data/interface/fishlabs.aei", true);
        abyssImage = ImageUtils.loadImage("/data/interface/abyss.aei", true);
        creditsImage = ImageUtils.loadImage("/data/interface/credits.aei", true);
        startTime = System.currentTimeMillis();
        phase = 0;
        // finished is true while the screen is loaded, and unload sets it back to false.
        finished = true;
        menuChoice = 0;
        System.gc();
        alpha = 0;
        if(fadeBuffer == null)
        {
            fadeBuffer = new int[1024];
            for(int i = 0; i < fadeBuffer.length; i++)
                fadeBuffer[i] = 0;

        }
    }

    public final void unload()
    {
        studioLogoImage = null;
        abyssImage = null;
        finished = false;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final void handleKey(int keyFlags)
    {
        if(phase == 0)
        {
            // Choice 0 turns sound and music on at level 1; choice 1 turns them off at level 3.
            if(keyFlags == 2 && menuChoice == 1)
                menuChoice--;
            if(keyFlags == 64 && menuChoice == 0)
                menuChoice++;
            if(keyFlags == 256 || keyFlags == 16384)
            {
                Globals.soundEnabled = menuChoice == 0;
                Globals.musicEnabled = menuChoice == 0;
                if(menuChoice == 1)
                {
                    Globals.soundLevel = 3;
                    Globals.musicLevel = 3;
                } else
                {
                    Globals.soundLevel = 1;
                    Globals.musicLevel = 1;
                }
                Globals.sound.setSfxVolume(80);
                Globals.sound.setMusicVolume(100);
                Globals.sound.setBalance(0);
                startTime = System.currentTimeMillis();
                // On the same call, the phase 1 block below runs skipOnKey while frame is still 0,
                // so the confirming key cannot also skip the show.
                phase = 1;
            }
        }
        if(phase == 1)
        {
            skipOnKey(keyFlags);
            frame++;
        }
        // alpha is reset when each fade window begins: 255 at frames 1, 91 and 180, so an image
        // starts covered, and 0 at 49, 149 and 209, so the following fade-in starts from clear.
        if(frame == 1)
            alpha = 255;
        if(frame == 49)
            alpha = 0;
        if(frame == 91)
            alpha = 255;
        if(frame == 149)
            alpha = 0;
        if(frame == 180)
            alpha = 255;
        if(frame == 209)
            alpha = 0;
    }

    public final void paint(int dt)
    {
        MenuRenderer.drawMenuBackground();
        if(phase == 0)
        {
            Globals.graphics.drawImage(LogoImages.getLogo(), Globals.screenWidth >> 1, 10, 17);
            MenuRenderer.drawMenuOption(Globals.texts.getString(6) + " " + Globals.texts.getString(15), 0, Globals.screenHeight >> 1, Globals.screenWidth, menuChoice == 0);
            MenuRenderer.drawMenuOption(Globals.texts.getString(6) + " " + Globals.texts.getString(16), 0, (Globals.screenHeight >> 1) + TelviNex.TextRenderer.getLineHeight(), Globals.screenWidth, menuChoice == 1);
            MenuRenderer.drawSoftKeysFlag(Globals.texts.getString(253), "", false);
            return;
        }
        Globals.graphics.setColor(0);
        Globals.graphics.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        // The logo shows up to frame 88 and the second image from 91 to 179; frames 89–90 and
        // 180–181 stay plain black.
        if(frame < 180)
        {
            if(frame < 89)
            {
                Globals.graphics.drawImage(studioLogoImage, Globals.screenWidth / 2, Globals.screenHeight / 2, 3);
                // fadeIn raises the cover by 10 per paint, so from frame 61 the image darkens to
                // black over about 26 paints; before frame 30, fadeOut uncovers it at the same
                // rate.
                if(frame > 60)
                {
                    fadeIn();
                    drawFade();
                }
                if(frame < 30)
                {
                    fadeOut();
                    drawFade();
                }
            }
            if(frame > 90)
            {
                Globals.graphics.drawImage(abyssImage, Globals.screenWidth / 2, Globals.screenHeight / 2, 3);
                if(frame > 150)
                {
                    fadeIn();
                    drawFade();
                }
                if(frame < 120)
                {
                    fadeOut();
                    drawFade();
                }
            }
        }
        if(frame > 181)
        {
            Globals.graphics.drawImage(creditsImage, Globals.screenWidth / 2, Globals.screenHeight / 2, 3);
            if(frame > 240)
            {
                fadeIn();
                drawFade();
            }
            if(frame < 210)
            {
                fadeOut();
                drawFade();
            }
        }
        // The sequence ends by switching to screens[0]; equality means this fires only on the
        // paint that sees frame exactly 280.
        if(frame == 280)
            Globals.screenManager.setScreen(Globals.screens[0]);
    }

    public void fadeOut()
    {
        // Once alpha is 0 the buffer is left as it is; the step is max(20/2, 1) = 10.
        if(alpha > 0)
        {
            alpha -= Math.max(20L / 2L, 1L);
            if(alpha < 0)
                alpha = 0;
            for(int i = 0; i < fadeBuffer.length; i++)
                fadeBuffer[i] = alpha << 24;

        }
    }

    public void fadeIn()
    {
        alpha += Math.max(20L / 2L, 1L);
        if(alpha > 255)
            alpha = 255;
        for(int i = 0; i < fadeBuffer.length; i++)
            fadeBuffer[i] = alpha << 24;

    }

    // covers the screen with 32x32 tiles of the translucent fade buffer
    public void drawFade()
    {
        // The +1 covers screens whose size is not a multiple of 32. For example, width 176 gives 6
        // columns, the last one cut to 16 px at the screen edge.
        for(int col = 0; col < Globals.screenWidth / 32 + 1; col++)
        {
            // drawRGB reads the buffer with scan length 32 and blends it using its alpha.
            for(int row = 0; row < Globals.screenHeight / 32 + 1; row++)
                Globals.graphics.drawRGB(fadeBuffer, 0, 32, col * 32, row * 32, Math.min(32, Globals.screenWidth - col * 32), Math.min(32, Globals.screenHeight - row * 32), true);

        }
    }

    public void skipOnKey(int keyCode)
    {
        // The frame > 2 guard ignores the key that ended the sound menu.
        if(frame > 2 && (keyCode == 256 || keyCode == 16384))
            Globals.screenManager.setScreen(Globals.screens[0]);
    }

    public static void initStatics()
    {
    }

    public static void clearStatics()
    {
        frame = 0;
        counter = 0;
    }

}
