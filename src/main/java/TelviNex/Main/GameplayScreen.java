/*
 * Runs the station hub between flights. enter prepares a visit: item loss after a long absence,
 * the six-entry menu, a docking fee prompt, random news ticker values and tutorial set-up. update
 * runs once per frame and handleKey sends each key to whichever layer is on top. Open layers are
 * tracked by boolean flags, and both update and handleKey test them in a fixed priority, so one
 * base layer draws and one consumer takes a key. Finished tasks, medal rewards and one-time hint
 * dialogs pass through shared fields and are closed by later key presses. release tears the
 * sub-screens down and stops both loops until the next full enter.
 */
package TelviNex.Main;

import TelviNex.ArenaInfo;
import TelviNex.GameData;
import TelviNex.GameState;
import TelviNex.Globals;
import TelviNex.ImageUtils;
import TelviNex.ItemFactory;
import TelviNex.Loader2;
import TelviNex.LootEntry;
import TelviNex.Loot;
import TelviNex.MathUtil;
import TelviNex.MedalRegistry;
import TelviNex.MenuRenderer;
import TelviNex.MessageBox;
import TelviNex.Dialog;
import TelviNex.Popup;
import TelviNex.Screen;
import TelviNex.Static;
import TelviNex.SpaceLevel;
import TelviNex.TextRenderer;
import TelviNex.Item;

import javax.microedition.lcdui.Image;

/**
 * The hub screen. It runs the per-frame loop that lays panels, dialogs and task results over the
 * main view, and it owns the six-entry menu, the news ticker and the entry payment prompt.
 */
public final class GameplayScreen extends Screen
{
    /**
     * now and lastFrameTime bracket each frame, and frameDelta is their difference in
     * milliseconds, which feeds every panel's timers and the game clock.
     */
    private long now;
    private long lastFrameTime;
    private long frameDelta;
    private long totalElapsed;
    /**
     * Milliseconds since enter. During the first 6000 ms the intro hint shows and every key but
     * 256 is ignored; 256 jumps the timer to 6001.
     */
    private long introTimer;
    private int menuIndex;
    /**
     * Holds one slot per menu entry: 1 for the highlighted entry and 0 for the rest, kept in step
     * with menuIndex. enter does not reset menuIndex, so a return visit highlights the last entry
     * used.
     */
    private int[] menuSelection;

    private Image logoImage;

    private GameScreen mainPanel;
    private InfoPanel subMenu;
    /**
     * Layer flags. update draws the first open one in the order result, info panel, mission log,
     * bar, trade, galaxy map, status, then the main view; handleKey checks them in its own order.
     */
    private boolean showMenu;
    private boolean subMenuOpen;
    private boolean messageOpen;
    private boolean missionLogOpen;
    private boolean barOpen;
    private boolean tradeOpen;
    private boolean galaxyMapOpen;
    private boolean statusOpen;
    private boolean resultOpen;
    private boolean eventActive;
    /**
     * dialogPending means popupDialog lies on top: it receives the keys and the layers beneath get
     * 0. paymentPending marks the open message as the docking fee prompt.
     */
    private boolean dialogPending;
    private boolean paymentPending;

    private MessageBox messageBox;
    private ItemActionScreen barScreen;
    private GameController tradeScreen;
    private StatusScreen statusScreen;
    private MissionMapPanel missionLog;
    private Dialog resultDialog;
    private Dialog popupDialog;
    private MedalDialog eventPanel;
    public GalaxyMapScreen galaxyMap;
    /**
     * The task whose result dialog is open. handleKey applies its outcome once the dialog stops
     * taking keys.
     */
    private Loot resultTask;
    private int menuX;
    private int menuY;
    /**
     * Width of the menu box: the widest label plus 20 px. enter only ever widens it.
     */
    private int menuWidth;
    private boolean skipIntro = false;
    private boolean introShown = false;
    /**
     * Set while the open message is a leave prompt or a fee shortfall notice, so that confirming
     * it leaves the screen instead of only closing it.
     */
    private boolean confirmed;
    /**
     * Medal rewards as [medal index, count] pairs, shown one at a time through eventPanel at
     * eventIndex.
     */
    private int[][] pendingRewards;
    private int eventIndex;
    private int timerOffset;
    /**
     * Sum of the counts of item ids 132–153 when trade opened. Closing trade compares the new sum
     * against it.
     */
    private int drinksAtOpen;
    private int dockingFee;
    private boolean paid;
    /**
     * eventsChecked and lootCollected make the medal scan and the loot grant run once per visit;
     * enter clears both, and clears paid before its fee check.
     */
    private boolean eventsChecked;
    private boolean lootCollected;
    /**
     * Gates update and handleKey. It is set at the end of a full enter and cleared by release.
     */
    private boolean running;
    /**
     * Random values for the news ticker placeholders. They are rolled on each enter, read by
     * drawTicker and zeroed by clearStatics.
     */
    public static int platformNumber;
    public ArenaInfo[] systems;
    public static int systemIndex;
    public static int casualties;
    public static String raceName;
    public static int pollPercentage;
    public static int pollTopic;
    public static int variantIndex;
    public static String childName;
    public static int drinkIndex;
    public static int shipIndex;
    public static int laserIndex;

    static
    {
        // Registers class id 7 with Static, then runs initStatics, whose body is empty.
        Static.regClass(7);
        initStatics();
    }

    public final GameScreen getMainPanel()
    {
        return mainPanel;
    }

    @Override
    public final void release()
    {
        if (tradeScreen != null)
        {
            tradeScreen.release();
        }

        tradeScreen = null;
        menuSelection = null;

        if (subMenu != null)
        {
            subMenu.release();
        }

        subMenu = null;

        if (barScreen != null)
        {
            barScreen.dispose();
        }

        barScreen = null;
        messageBox = null;

        if (mainPanel != null)
        {
            mainPanel.release();
        }

        mainPanel = null;

        if (galaxyMap != null)
        {
            galaxyMap.releaseScene();
        }

        galaxyMap = null;

        if (statusScreen != null)
        {
            statusScreen.release();
        }

        statusScreen = null;
        running = false;
        logoImage = null;
        System.gc();
    }

    /**
     * Makes the next enter skip the fee prompt, the tutorial item changes and the visit music, and
     * shows text 32 instead of 28 as the intro hint. update clears it once six seconds have
     * passed.
     */
    public final void requestSkip()
    {
        skipIntro = true;
    }

    @Override
    public final void enter()
    {
        if (mainPanel == null)
        {
            mainPanel = new GameScreen(23);
        }

        if (!mainPanel.isRunning())
        {
            mainPanel.enter();
            return;
        }

        timerOffset = 50;
        // The stamp is read before switchHero, so the gap is measured from the value held on
        // entry. Elapsed time grows by frame milliseconds, so 30000 is thirty seconds.
        long previousTimeStamp = GameState.lastTimeStamp;
        GameState.switchHero(GameState.getHero());
        if (GameState.getElapsedTime() - previousTimeStamp > 30000L)
        {
            new ItemFactory();
            Item[] items = GameState.getHero().getItems();
            if (items != null)
            {
                // after a long absence each stack may lose up to two items
                for (int i = 0; i < items.length; ++i)
                {
                    int count = items[i].getCount();
                    int loss = Globals.random.nextInt(3);
                    // A loss applies only when it is smaller than the count, so a stack never
                    // empties. A stack of 2 drops to 1 on a roll of 1 but stays at 2 on a roll of
                    // 2, and a stack of 1 never changes.
                    if (loss < count)
                    {
                        items[i].addCount(-loss);
                    }
                }
            }
        }

        // Every visit restarts with no layer open and the menu shown.
        GameState.getHero().markVisited();
        MedalRegistry.reset();
        messageOpen = false;
        subMenuOpen = false;
        missionLogOpen = false;
        barOpen = false;
        tradeOpen = false;
        galaxyMapOpen = false;
        showMenu = true;
        statusOpen = false;
        paymentPending = false;
        dialogPending = false;
        menuSelection = new int[6];

        // Rebuilds the one-hot highlight around the remembered menuIndex.
        for (int i = 0; i < menuSelection.length; ++i)
        {
            menuSelection[i] = 0;
            if (i == menuIndex)
            {
                menuSelection[i] = 1;
            }
        }

        // The menu is anchored at the bottom left: six entries take 60 px plus a 37 px margin, so
        // on a 320 px high screen menuY is 320 − 37 − 60 = 223.
        menuX = 1;
        menuY = Globals.screenHeight - 37 - menuSelection.length * 10;
        String[] labels = new String[6];
        labels[0] = Globals.texts.getText(62);
        labels[1] = Globals.texts.getText(218);
        labels[2] = Globals.texts.getText(72);
        labels[3] = Globals.texts.getText(33);
        labels[4] = Globals.texts.getText(64);
        labels[5] = Globals.texts.getText(66);

        for (int i = 0; i < labels.length; ++i)
        {
            // Labels measured at 50 and 72 px give a width of 92. Because menuWidth is never
            // reset, a later visit keeps the largest width seen.
            int width = TextRenderer.measureWidthIn(labels[i], 1);
            if (width + 20 > menuWidth)
            {
                menuWidth = width + 20;
            }
        }

        drinksAtOpen = 0;
        dockingFee = 0;
        paid = false;
        eventsChecked = false;
        lootCollected = false;
        introShown = false;
        confirmed = false;
        introTimer = 0L;
        messageBox = new MessageBox();
        // Only factions below 4 get a logo, which update draws beside the hero's name.
        if (GameState.getCurrentLocation().getFaction() < 4)
        {
            logoImage = ImageUtils.loadImage("/data/interface/logo_" + GameState.getCurrentLocation().getFaction() + ".aei", true);
        }

        // Ticker values. Each name comes from a random group out of eight; the name list is loaded
        // a second time only to read its length.
        platformNumber = Globals.random.nextInt(10);
        shipIndex = GameData.pickVariant(2);
        systems = Loader2.loadSystems();
        // The ticker restarts at x = 240 on each visit and drawTicker moves it 5 px left per
        // frame. After 48 frames it is at x = 0.
        Globals.tickerX = 240;
        int raceGroup = Globals.random.nextInt(8);
        raceName = Loader2.loadNames(raceGroup, true, true)[Globals.random.nextInt(Loader2.loadNames(raceGroup, true, true).length)];
        int childGroup = Globals.random.nextInt(8);
        childName = Loader2.loadNames(childGroup, true, true)[Globals.random.nextInt(Loader2.loadNames(childGroup, true, true).length)];
        systemIndex = Globals.random.nextInt(systems.length);
        casualties = Globals.random.nextInt(30000);
        pollPercentage = Globals.random.nextInt(101);
        pollTopic = Globals.random.nextInt(101);
        variantIndex = Globals.random.nextInt(6);
        drinkIndex = Globals.random.nextInt(22);
        laserIndex = Globals.random.nextInt(4);
        if (!skipIntro)
        {
            // The fee prompt appears only with no medal event or popup up, no fee paid, and a
            // positive world deflection for the current faction.
            if (!eventActive && popupDialog == null && !paid && GameState.getWorld().isDeflectedPositive(GameState.getCurrentLocation().getFaction()))
            {
                int level;
                // Factions 0 and 1 read world axis 0 and every other faction reads axis 1. The
                // scaled value is taken as a percentage of 2800, then a random −100 to +99 is
                // added, so a scale of 50 gives 1400 and a fee between 1300 and 1499.
                dockingFee = (int) (((float) MathUtil.scale(GameState.getWorld().getAxis(((level = GameState.getCurrentLocation().getFaction()) != 1) && level != 0 ? 1 : 0)) / 100.0F) * 2800.0F);
                dockingFee += -100 + Globals.random.nextInt(200);
                // The fee is written into text 85 in place of #C. paymentPending sends the answer
                // to the fee branch of handleKey.
                String text = GameState.replaceSubstring(Globals.texts.getText(85), "" + dockingFee, "#C");
                messageBox.show(text, true);
                paymentPending = true;
                messageOpen = true;
            }

            // At tutorial stage 20, on the hero named by the primary task, every stack of item 41
            // is zeroed and one new stack is built from template 41 through copyWith(10, 0).
            if (GameState.getTutorialStage() == 20 && GameState.getPrimaryTask().getHeroId() == GameState.getHero().getIndex())
            {
                Item[] heroItems = GameState.getHero().getItems();

                for (int i = 0; i < heroItems.length; ++i)
                {
                    if (heroItems[i].getId() == 41)
                    {
                        heroItems[i].setCount(0);
                    }
                }

                GameState.getHero().addItem(GameData.getItemTemplates()[41].copyWith(10, 0));
            }

            // At stage 27, on the task's hero, the player is granted item 131.
            if (GameState.getTutorialStage() == 27 && GameState.getPrimaryTask().getHeroId() == GameState.getHero().getIndex())
            {
                GameState.getPlayer().grantItem(131);
            }
        }

        if (!introShown && !skipIntro)
        {
            Globals.sound.playMusic(3);
            introShown = true;
        }

        SpaceLevel.sharedState = null;
        // Stage 1 builds the starting ship from template 10 in color 8, with locked stacks of
        // items 90 and 81 in slots 0 and 1, and shows it on the main panel.
        if (GameState.getTutorialStage() == 1)
        {
            GameState.setPlayer(GameData.getShipTemplates()[10].createShip());
            GameState.getPlayer().setColor(8);
            Item firstItem = GameData.getItemTemplates()[90].createStack();
            firstItem.setLocked(true);
            GameState.getPlayer().insertItem(firstItem, 0);
            Item secondItem = GameData.getItemTemplates()[81].createStack();
            GameState.getPlayer().insertItem(secondItem, 1);
            secondItem.setLocked(true);
            mainPanel.showShip(GameState.getPlayer().getType(), 8);
        }

        // The clocks restart from now so the first frame's delta leaves out set-up time. running
        // is set last, so update and handleKey stay inert until the visit is ready.
        Globals.screenManager.setScreenId(1);
        totalElapsed = 0L;
        System.gc();
        now = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Works in two modes. With an event or popup up, it steps to the next reward pair and ends the
     * event after the last pair. Otherwise it scans the MedalRegistry counts and, if any are
     * positive, opens a MedalDialog on the first pair. Example: counts {0, 2, 0, 1} give [[1, 2],
     * [3, 1]]; the first press of 256 shows medal 3 and the second ends the event.
     */
    private void advanceEvent()
    {
        if (eventActive || dialogPending)
        {
            ++eventIndex;
            if (eventIndex >= pendingRewards.length)
            {
                eventActive = false;
                return;
            }

            eventPanel.loadMedal(pendingRewards[eventIndex][0], pendingRewards[eventIndex][1]);
            return;
        }

        pendingRewards = null;
        int[] medalCounts = MedalRegistry.getMedalCounts();
        int rewardCount = 0;

        // Counting first lets the array be sized exactly before it is filled.
        for (int i = 0; i < medalCounts.length; ++i)
        {
            if (medalCounts[i] > 0)
            {
                ++rewardCount;
            }
        }

        if (rewardCount > 0)
        {
            pendingRewards = new int[rewardCount][2];
            int next = 0;

            for (int i = 0; i < medalCounts.length; ++i)
            {
                if (medalCounts[i] > 0)
                {
                    pendingRewards[next++] = new int[] { i, medalCounts[i] };
                }
            }

            eventActive = true;
            eventIndex = 0;
            eventPanel = new MedalDialog();
            eventPanel.loadMedal(pendingRewards[0][0], pendingRewards[0][1]);
        }
    }

    public final boolean isRunning()
    {
        return running;
    }

    @Override
    public final void update(int keyState)
    {
        if (!running)
        {
            return;
        }

        // Force-highlight is cleared each frame, and only the hidden-menu pulse below sets it
        // again.
        MenuRenderer.setForceHighlight(false);
        now = System.currentTimeMillis();
        frameDelta = now - lastFrameTime;
        lastFrameTime = now;
        totalElapsed += frameDelta;
        introTimer += frameDelta;
        GameState.addElapsedTime(frameDelta);
        MedalRegistry.update(GameState.getExperience());
        // mainPanel is not updated while a full-screen panel is open. With the info panel, a
        // message or a dialog up it still runs, but with key state 0.
        if (!missionLogOpen && !barOpen && !tradeOpen && !galaxyMapOpen && !statusOpen && mainPanel != null)
        {
            mainPanel.update(!subMenuOpen && !paymentPending && !dialogPending && !messageOpen ? keyState : 0);
        }

        // the intro hint stays on screen for the first six seconds
        if (introTimer < 6000L)
        {
            // The hint sits 16 px plus one text line above the bottom edge.
            TextRenderer.drawLabel(Globals.texts.getText(skipIntro ? 32 : 28), 5, Globals.screenHeight - 16 - TextRenderer.getLineHeight(), 1);
        }
        else
        {
            // Once six seconds have passed, a skip request is spent.
            skipIntro = false;
        }

        if (introTimer >= 6000L)
        {
            if (!messageOpen && !resultOpen)
            {
                if (!lootCollected)
                {
                    // Each loot entry addressed to the current hero becomes a stack for the player
                    // and a line "count x name" (text 569 + item id) under header 92. The slot is
                    // nulled so the grant can't repeat, and the message opens only if something
                    // was granted.
                    String text = Globals.texts.getText(92) + "\n";
                    LootEntry[] loot = GameState.getLoot();
                    if (loot != null)
                    {
                        for (int i = 0; i < loot.length; ++i)
                        {
                            LootEntry entry = loot[i];
                            if (entry != null && entry.targetId == GameState.getHero().getIndex())
                            {
                                Item item = GameData.getItemTemplates()[entry.itemId].createStack(entry.amount);
                                GameState.getPlayer().addItem(item);
                                text = text + "\n" + item.getCount() + "x " + Globals.texts.getText(569 + item.getId());
                                loot[i] = null;
                                messageOpen = true;
                            }
                        }
                    }

                    if (messageOpen)
                    {
                        messageBox.show(text, false);
                    }

                    lootCollected = true;
                }

                // This runs only while no message or result is open, so the reward panel never
                // starts under them.
                if (!eventsChecked)
                {
                    advanceEvent();
                    eventsChecked = true;
                }

                // Each of the two medal hints shows once per game, tracked in Globals, and never
                // over a medal event or another popup. If both apply, the unlock hint waits for a
                // later frame after the first is dismissed.
                if (!eventActive && popupDialog == null && !Globals.medalPendingHintShown && MedalRegistry.hasPending())
                {
                    popupDialog = new Dialog(Globals.texts.getText(325));
                    Globals.medalPendingHintShown = true;
                    dialogPending = true;
                }

                if (!eventActive && popupDialog == null && !Globals.medalUnlockedHintShown && MedalRegistry.hasUnlocked())
                {
                    popupDialog = new Dialog(Globals.texts.getText(326));
                    Globals.medalUnlockedHintShown = true;
                    dialogPending = true;
                }
            }

            if (!messageOpen && !resultOpen)
            {
                // The search for a ready task repeats on every frame with no open message or
                // result. The task is kept in resultTask so handleKey can apply its outcome when
                // the result dialog finishes.
                Loot readyTask = GameState.findReadyTask(true, 0L);
                if (readyTask != null)
                {
                    resultTask = readyTask;
                }

                if (readyTask != null)
                {
                    resultDialog = new Dialog(readyTask, null, 1);
                    resultOpen = true;
                }
            }

            int input = keyState;
            // While a popup is up, the layer beneath gets 0, so keys reach only the popup.
            if (dialogPending)
            {
                input = 0;
            }

            // A task result takes priority over every other panel. When trade or the bar is open,
            // the menu background is drawn first so the result dialog covers it.
            if (resultOpen)
            {
                if (tradeOpen || barOpen)
                {
                    MenuRenderer.drawMenuBackground();
                }

                resultDialog.update(input, (int) frameDelta);
                resultDialog.render();
            }
            else if (subMenuOpen)
            {
                subMenu.update(input, (int) frameDelta);
                subMenu.render();
            }
            else if (missionLogOpen)
            {
                MenuRenderer.advanceTimers((int) frameDelta);
                missionLog.render(input, (int) frameDelta);
            }
            else if (barOpen)
            {
                MenuRenderer.advanceTimers((int) frameDelta);
                barScreen.paint(input, (int) frameDelta);
            }
            else if (tradeOpen)
            {
                MenuRenderer.advanceTimers((int) frameDelta);
                tradeScreen.update(input, (int) frameDelta);
            }
            else if (galaxyMapOpen)
            {
                galaxyMap.pan(input, (int) frameDelta);
                // While the map is in planet mode, the planet hint appears once per game.
                if (galaxyMap != null && galaxyMap.isPlanetMode())
                {
                    if (popupDialog == null && !Globals.planetHintShown)
                    {
                        popupDialog = new Dialog(Globals.texts.getText(316));
                        Globals.planetHintShown = true;
                        dialogPending = true;
                    }
                }
            }
            else if (statusOpen)
            {
                MenuRenderer.advanceTimers((int) frameDelta);
                statusScreen.update(input, (int) frameDelta);
            }
            else
            {
                // The main view: logo and hero name, the news ticker, rank, experience at the
                // bottom right, and the menu when it is shown.
                MenuRenderer.advanceTimers((int) frameDelta);
                if (GameState.getCurrentLocation().getFaction() < 4)
                {
                    Globals.graphics.drawImage(logoImage, 3, 3, 0);
                    TextRenderer.drawAligned(GameState.getHero().getName(), logoImage.getWidth() + 6, 3, 0, 17);
                }

                // For factions above 4 the name is drawn at x = 6 with no logo beside it.
                if (GameState.getCurrentLocation().getFaction() > 4)
                {
                    TextRenderer.drawAligned(GameState.getHero().getName(), 0 + 6, 3, 0, 17);
                }

                drawTicker();
                // The rank line starts 6 px right of the logo when one is loaded, otherwise at x =
                // 6.
                TextRenderer.drawAnchoredText(Globals.texts.getText(37) + ": " + GameState.getHero().getRank(), (logoImage != null ? logoImage.getWidth() : 0) + 6, 13, 1, 17);
                TextRenderer.drawAligned(MenuRenderer.formatThousands(GameState.getExperience()), Globals.screenWidth - 3, Globals.screenHeight - 16 - 2, 1, 34);
                if (showMenu)
                {
                    // The box is 15 + (6 + 1) × 10 − 5 = 80 px high, and the labels sit 10 px
                    // apart starting at menuY + 14.
                    MenuRenderer.drawButton("", menuX, menuY, menuWidth, 15 + (menuSelection.length + 1) * 10 - 5);
                    MenuRenderer.drawLabelWithLock(Globals.texts.getText(62), menuX, menuY + 14, menuWidth, menuSelection[0] == 1, false, true);
                    MenuRenderer.drawLabelWithLock(Globals.texts.getText(218), menuX, menuY + 14 + 10, menuWidth, menuSelection[1] == 1, false, true);
                    MenuRenderer.drawLabelWithLock(Globals.texts.getText(72), menuX, menuY + 14 + 20, menuWidth, menuSelection[2] == 1, false, true);
                    MenuRenderer.drawLabelWithLock(Globals.texts.getText(33), menuX, menuY + 14 + 30, menuWidth, menuSelection[3] == 1, false, true);
                    MenuRenderer.drawLabelWithLock(Globals.texts.getText(64), menuX, menuY + 14 + 40, menuWidth, menuSelection[4] == 1, false, true);
                    MenuRenderer.drawLabelWithLock(Globals.texts.getText(66), menuX, menuY + 14 + 50, menuWidth, menuSelection[5] == 1, false, true);
                }
                else if (!resultOpen && !tradeOpen && !galaxyMapOpen && !subMenuOpen && !missionLogOpen && !messageOpen && !eventActive && !statusOpen)
                {
                    // With the menu hidden and nothing open, the highlight pulses on
                    // MenuRenderer's tick.
                    MenuRenderer.advanceTimers((int) frameDelta);
                    MenuRenderer.setForceHighlight(MenuRenderer.isPulseTick());
                }

                // A medal event, then a message, covers the main view. Otherwise the soft keys
                // show texts 67 and 239, and 239 blinks during tutorial stage 2.
                if (eventActive)
                {
                    MedalDialog.openCount = 0;
                    MenuRenderer.drawSoftKeys("", "");
                    eventPanel.paintDialog();
                }
                else if (messageOpen)
                {
                    MenuRenderer.drawSoftKeys("", "");
                    messageBox.draw();
                }
                else
                {
                    MenuRenderer.drawSoftKeys(Globals.texts.getText(67), GameState.getTutorialStage() == 2 && MenuRenderer.isBlinkTick() ? "" : Globals.texts.getText(239));
                }
            }

            if (dialogPending)
            {
                // Drawn last so it lies over every layer. A pending flag with no dialog is cleared
                // here.
                if (popupDialog == null)
                {
                    dialogPending = false;
                    return;
                }

                // The popup gets the raw keyState, not the zeroed input.
                popupDialog.update(keyState, (int) frameDelta);
                popupDialog.render();
            }
        }
    }

    @Override
    public final void handleKey(int key)
    {
        if (!running)
        {
            return;
        }

        // Runs on every key, before the intro check.
        GameState.updateLevelThreshold();
        if (introTimer < 6000L)
        {
            if (key == 256)
            {
                introTimer = 6001L;
            }
            return;
        }

        if (dialogPending)
        {
            if (key == 256)
            {
                dialogPending = false;
                popupDialog = null;
            }
            return;
        }

        if (resultOpen)
        {
            // The dialog returns false when it is finished, and only then is the task's outcome
            // applied.
            if (!resultDialog.handleKey(key))
            {
                // Kind 8: unless the task is done, its hero id and amount go to the player's
                // addItem, and the trade screen is re-initialized to match.
                if (resultTask.getKind() == 8)
                {
                    if (!resultTask.isDone())
                    {
                        GameState.getPlayer().addItem(resultTask.getHeroId(), resultTask.getAmount());
                        if (tradeScreen != null)
                        {
                            tradeScreen.initialize();
                        }
                    }
                }
                else if (!resultTask.isDone() && resultTask.getKind() == 11)
                {
                    GameState.setLastTarget(0);
                    GameState.encounterCount += resultTask.getAmount();
                    Item[] items = GameState.getPlayer().getItems();
                    if (items != null)
                    {
                        for (int i = 0; i < items.length; ++i)
                        {
                            if (items[i].isEquipped() && (items[i].getId() == 116 || items[i].getId() == 117))
                            {
                                GameState.getPlayer().removeItem(items[i]);
                                if (tradeScreen != null)
                                {
                                    tradeScreen.initialize();
                                }
                                break;
                            }
                        }
                    }
                }
                else if (resultTask.getKind() != 3 && resultTask.getKind() != 5 && resultTask.getKind() != 11 && resultTask.getKind() == 0)
                {
                    Item[] items = GameState.getPlayer().getItems();
                    if (items != null)
                    {
                        for (int i = 0; i < items.length; ++i)
                        {
                            if (items[i].isEquipped() && items[i].getId() == 116)
                            {
                                GameState.getPlayer().removeItem(items[i]);
                                if (tradeScreen != null)
                                {
                                    tradeScreen.initialize();
                                }
                                break;
                            }
                        }
                    }

                    GameState.attackBonus += resultTask.getAmount();
                }

                if (resultTask.isDone())
                {
                    GameState.advanceTutorial();
                    // The new stage's task says what it asks; the story's end (Loot.EMPTY) asks nothing.
                    if (GameState.getPrimaryTask().getDescription().length() > 0)
                    {
                        popupDialog = new Dialog(GameState.getPrimaryTask().getDescription());
                        dialogPending = true;
                    }
                    // At stages 9 and 44 the task is dropped, the current task cleared and this
                    // screen set again. Returning here skips the experience award below.
                    if (GameState.getTutorialStage() == 9 || GameState.getTutorialStage() == 44)
                    {
                        GameState.removeTask(resultTask);
                        GameState.setCurrentTask(Loot.EMPTY);
                        resultOpen = false;
                        Globals.screenManager.setScreen(this);
                        return;
                    }

                    // Stage 18 shows the player's ship on the main panel and also returns before
                    // any experience is given.
                    if (GameState.getTutorialStage() == 18)
                    {
                        mainPanel.showShip(GameState.getPlayer().getType(), 0);
                        GameState.removeTask(resultTask);
                        resultOpen = false;
                        return;
                    }
                }
                else
                {
                    // Only a task that is not done counts as a mission done. A done task advances the
                    // tutorial instead.
                    GameState.incrementMissionsDone();
                }

                // Every other path ends here: the task's value is added to experience and the task
                // is removed.
                GameState.addExperience(resultTask.getValue());
                GameState.removeTask(resultTask);
                resultOpen = false;
            }
            return;
        }

        if (barOpen)
        {
            // When the bar reports it is finished, the main scene is prepared again and screen id
            // 1 is restored, undoing the id 2 set when the bar opened.
            if (!barScreen.handleKey(key))
            {
                mainPanel.prepareScene();
                barOpen = false;
                Globals.screenManager.setScreenId(1);
            }
            return;
        }

        if (tradeOpen)
        {
            // Trade hints, each shown once per game and only while the trade screen is idle: keys
            // 4 and 32 on tab 1, key 256 on tab 2, and 256 on an available entry of tab 0. The key
            // still reaches the trade screen below.
            if (!Globals.tradeLeftHintShown && key == 4 && tradeScreen.isIdle() && tradeScreen.getTabIndex() == 1)
            {
                popupDialog = new Dialog(Globals.texts.getText(310));
                Globals.tradeLeftHintShown = true;
                dialogPending = true;
            }
            else if (!Globals.tradeRightHintShown && key == 32 && tradeScreen.isIdle() && tradeScreen.getTabIndex() == 1)
            {
                popupDialog = new Dialog(Globals.texts.getText(312));
                Globals.tradeRightHintShown = true;
                dialogPending = true;
            }
            else if (!Globals.tradeFireHintShown && key == 256 && tradeScreen.isIdle() && tradeScreen.getTabIndex() == 2)
            {
                popupDialog = new Dialog(Globals.texts.getText(313));
                Globals.tradeFireHintShown = true;
                dialogPending = true;
            }
            else if (!Globals.tradeConfirmHintShown && key == 256 && tradeScreen.getCurrentEntry() != null && tradeScreen.getCurrentEntry().isAvailable() && tradeScreen.isIdle() && tradeScreen.getTabIndex() == 0)
            {
                popupDialog = new Dialog(Globals.texts.getText(311));
                Globals.tradeConfirmHintShown = true;
                dialogPending = true;
            }

            // On closing, the item ids 132–153 are counted again and any rise over drinksAtOpen
            // goes to luckBonus, so 3 at opening and 5 at closing give +2. A fall changes nothing.
            if (!tradeScreen.handleEvent(key))
            {
                int total = 0;
                Item[] items = GameState.getPlayer().getItems();
                if (items != null)
                {
                    for (int i = 0; i < items.length; ++i)
                    {
                        if (items[i].getId() >= 132 && items[i].getId() < 154)
                        {
                            total += items[i].getCount();
                        }
                    }
                }

                if (total > drinksAtOpen)
                {
                    GameState.luckBonus += total - drinksAtOpen;
                }

                mainPanel.prepareScene();
                tradeOpen = false;
            }
            return;
        }

        if (galaxyMapOpen)
        {
            if (!galaxyMap.handleKey(key))
            {
                galaxyMapOpen = false;
            }
            return;
        }

        if (missionLogOpen)
        {
            if (!missionLog.handleKey(key))
            {
                missionLogOpen = false;
            }
            return;
        }

        if (statusOpen)
        {
            // Key 32 shows the status hint once and is still passed to the status screen.
            if (!Globals.statusRightHintShown && key == 32)
            {
                popupDialog = new Dialog(Globals.texts.getText(323));
                Globals.statusRightHintShown = true;
                dialogPending = true;
            }

            if (!statusScreen.handleKey(key))
            {
                statusOpen = false;
            }
            return;
        }

        if (eventActive)
        {
            // Key 256 steps to the next medal reward.
            if (key == 256)
            {
                advanceEvent();
            }
            return;
        }

        if (messageOpen)
        {
            // Keys 4 and 32 pick Yes and No, and 256 acts on the choice.
            if (key == 4)
            {
                messageBox.selectYes();
            }

            if (key == 32)
            {
                messageBox.selectNo();
            }

            if (key == 256)
            {
                // A confirmed message leaves the screen on Yes, and on No as well when it is the
                // fee prompt. The shortfall notice sets confirmed and keeps paymentPending, so
                // confirming it leaves either way. A confirmed launch prompt answered No falls
                // through and only closes.
                if (!messageBox.isYes() || !confirmed)
                {
                    if (!messageBox.isYes() && confirmed && paymentPending)
                    {
                        confirmed = false;
                        // Before leaving, the hero is switched again, the hp, max hp and mp fields
                        // are set to -1 and MedalRegistry is told of the launch.
                        GameState.switchHero(GameState.getHero());
                        GameState.currentHp = -1;
                        GameState.maxHp = -1;
                        GameState.currentMp = -1;
                        MedalRegistry.onLaunch();
                        Globals.screenManager.setScreen(Globals.screens[2]);
                        return;
                    }
                }
                else
                {
                    confirmed = false;
                    GameState.switchHero(GameState.getHero());
                    GameState.currentHp = -1;
                    GameState.maxHp = -1;
                    GameState.currentMp = -1;
                    MedalRegistry.onLaunch();
                    Globals.screenManager.setScreen(Globals.screens[2]);
                    return;
                }

                if (paymentPending)
                {
                    if (messageBox.isYes())
                    {
                        // Experience pays the fee. If it falls short, the message is replaced by
                        // text 83 showing the gap, so a fee of 1400 against 1000 shows 400.
                        if (GameState.getExperience() < dockingFee)
                        {
                            String text = GameState.replaceSubstring(Globals.texts.getText(83), MenuRenderer.formatThousands(dockingFee - GameState.getExperience()), "#C");
                            messageBox.show(text, false);
                            confirmed = true;
                            paymentPending = true;
                            messageOpen = true;
                            return;
                        }

                        // After payment the fee is taken and the visit goes on with the prompt
                        // closed.
                        GameState.addExperience(-dockingFee);
                        paid = true;
                        paymentPending = false;
                        messageOpen = false;
                    }
                    else
                    {
                        // Refusing to pay leaves the screen with the same reset as the other two
                        // exits.
                        confirmed = false;
                        GameState.switchHero(GameState.getHero());
                        GameState.currentHp = -1;
                        GameState.maxHp = -1;
                        GameState.currentMp = -1;
                        MedalRegistry.onLaunch();
                        Globals.screenManager.setScreen(Globals.screens[2]);
                    }
                }

                // Both the paid and the refused path end here, which closes the message.
                confirmed = false;
                messageOpen = false;
            }
            return;
        }

        // Menu keys apply only while the menu is shown and the info panel is closed. Key 256 opens
        // the highlighted entry.
        if (showMenu && !subMenuOpen)
        {
            if (key == 256 && !resultOpen && !eventActive)
            {
                switch (menuIndex)
                {
                    // Tutorial gates: trade needs stage 5, the bar and the mission log need stage
                    // 13, and the galaxy map needs stage 9. Status and the info panel are always
                    // open.
                    // Entries that are still locked show text 257.
                    case 0:
                        if (GameState.getTutorialStage() < 5)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(257));
                            dialogPending = true;
                            return;
                        }

                        // Trade is built lazily. It is re-initialized when the bar asks for a
                        // refresh or, failing that, when the mission log reports finished; only
                        // one of the two flags is cleared per opening.
                        if (tradeScreen == null)
                        {
                            tradeScreen = new GameController();
                            tradeScreen.initialize();
                        }

                        if (barScreen != null && barScreen.isRefreshNeeded())
                        {
                            tradeScreen.initialize();
                            barScreen.setRefreshNeeded(false);
                        }
                        else if (missionLog != null && missionLog.isFinished())
                        {
                            tradeScreen.initialize();
                            missionLog.clearFinished(false);
                        }

                        // Counts the item ids 132–153 at opening so that closing can detect a
                        // rise.
                        drinksAtOpen = 0;
                        Item[] items = GameState.getPlayer().getItems();
                        if (items != null)
                        {
                            for (int i = 0; i < items.length; ++i)
                            {
                                if (items[i].getId() >= 132 && items[i].getId() < 154)
                                {
                                    drinksAtOpen += items[i].getCount();
                                }
                            }
                        }

                        tradeOpen = true;
                        if (popupDialog == null && !Globals.tradeHintShown)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(309));
                            Globals.tradeHintShown = true;
                            dialogPending = true;
                        }
                        return;
                    case 1:
                        if (GameState.getTutorialStage() < 13)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(257));
                            dialogPending = true;
                            return;
                        }

                        // The bar screen is kept between openings and reset on reuse; the mission
                        // log in case 3 works the same way.
                        if (barScreen == null)
                        {
                            barScreen = new ItemActionScreen();
                        }
                        else
                        {
                            barScreen.reset();
                        }

                        Globals.screenManager.setScreenId(2);
                        barOpen = true;
                        totalElapsed = -150L;
                        if (popupDialog == null && !Globals.barHintShown)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(314));
                            Globals.barHintShown = true;
                            dialogPending = true;
                        }
                        return;
                    case 2:
                        if (GameState.getTutorialStage() < 9)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(257));
                            dialogPending = true;
                            return;
                        }

                        // An overloaded ship can't open the galaxy map, and text 84 shows instead.
                        if (GameState.getPlayer().getCargoLoad() > GameState.getPlayer().getCargoCapacity())
                        {
                            messageBox.show(Globals.texts.getText(84));
                            messageOpen = true;
                            return;
                        }

                        if (galaxyMap == null)
                        {
                            galaxyMap = new GalaxyMapScreen(false, null, false, -1);
                        }
                        else
                        {
                            galaxyMap.enter(false, null, false, -1);
                        }

                        if (GameState.getPlayer().hasItem(85))
                        {
                            galaxyMap.setPanFlags(false, true);
                        }

                        galaxyMapOpen = true;
                        // At most one map hint per opening: from stage 16 the map hint 315, before
                        // it the planet hint 316, each once per game.
                        if (popupDialog == null && !Globals.galaxyMapHintShown && GameState.getTutorialStage() >= 16)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(315));
                            Globals.galaxyMapHintShown = true;
                            dialogPending = true;
                            return;
                        }

                        if (popupDialog == null && !Globals.planetHintShown && GameState.getTutorialStage() < 16)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(316));
                            Globals.planetHintShown = true;
                            dialogPending = true;
                        }
                        return;
                    case 3:
                        if (GameState.getTutorialStage() < 13)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(257));
                            dialogPending = true;
                            return;
                        }

                        if (missionLog == null)
                        {
                            missionLog = new MissionMapPanel();
                        }
                        else
                        {
                            missionLog.reset();
                        }

                        missionLogOpen = true;
                        if (popupDialog == null && !Globals.missionLogHintShown)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(318));
                            Globals.missionLogHintShown = true;
                            dialogPending = true;
                        }
                        return;
                    case 4:
                        // Status has no tutorial gate, and open() runs on every opening.
                        if (statusScreen == null)
                        {
                            statusScreen = new StatusScreen();
                        }

                        statusOpen = true;
                        statusScreen.open();
                        if (popupDialog == null && !Globals.statusHintShown)
                        {
                            popupDialog = new Dialog(Globals.texts.getText(322));
                            Globals.statusHintShown = true;
                            dialogPending = true;
                        }
                        return;
                    case 5:
                        // The info panel always opens on page 2.
                        if (subMenu == null)
                        {
                            subMenu = new InfoPanel();
                        }

                        subMenuOpen = true;
                        subMenu.setPage(2);
                        return;
                    default:
                        break;
                }
            }

            // Key 64 moves the highlight down and wraps from entry 5 to 0; key 2 moves it up and
            // wraps from 0 to 5. The old slot is cleared first, so the array stays one-hot.
            if (key == 64)
            {
                menuSelection[menuIndex] = 0;
                if (menuIndex < menuSelection.length - 1)
                {
                    ++menuIndex;
                }
                else
                {
                    menuIndex = 0;
                }

                menuSelection[menuIndex] = 1;
            }

            if (key == 2)
            {
                menuSelection[menuIndex] = 0;
                if (menuIndex > 0)
                {
                    --menuIndex;
                }
                else
                {
                    menuIndex = menuSelection.length - 1;
                }

                menuSelection[menuIndex] = 1;
            }

            // Key 16384 hides or shows the menu; with the menu hidden, the same key at the end of
            // handleKey shows it again.
            if (key == 16384)
            {
                showMenu = !showMenu;
                return;
            }
        }

        // Key 8192 starts the launch checks whenever the info panel is closed.
        if (!subMenuOpen && key == 8192)
        {
            handleLaunch();
            return;
        }

        if (subMenuOpen)
        {
            // The info panel sees each key first. If it is gone afterwards, the rest of the
            // handling is skipped.
            subMenu.handleKey(key);
            if (subMenu == null)
            {
                return;
            }

            if (key == 4)
            {
                subMenu.moveLeft();
            }

            if (key == 32)
            {
                subMenu.moveRight();
            }

            if (key == 2)
            {
                subMenu.scrollUp((int) frameDelta);
            }

            if (key == 64)
            {
                subMenu.scrollDown((int) frameDelta);
            }

            if (key == 16384)
            {
                subMenu.toggleView();
            }

            // Key 8192 closes the panel when it allows going back and rewinds it to page 2. Key
            // 256 closes it when canClose allows and nothing else is up.
            if (key == 8192 && subMenu.canGoBack())
            {
                subMenuOpen = !subMenuOpen;
                subMenu.setPage(2);
            }

            if (key == 256 && !resultOpen && !eventActive && subMenu.canClose())
            {
                subMenuOpen = false;
            }
            return;
        }

        if (key == 16384)
        {
            showMenu = !showMenu;
        }
    }

    /**
     * Decides whether the player may leave. It either shows a blocking dialog or opens the leave
     * prompt (text 217) with Yes preselected and confirmed set, so confirming Yes in handleKey
     * leaves. Overload blocks first, with text 84.
     */
    private void handleLaunch()
    {
        if (GameState.getPlayer().getCargoLoad() > GameState.getPlayer().getCargoCapacity())
        {
            messageBox.show(Globals.texts.getText(84), false);
            messageOpen = true;
            return;
        }

        // Stage 6 always blocks, and stage 7 blocks while the ship has no damage and full energy.
        // A blocked launch shows 258 or 259 depending on isDamaged.
        if (GameState.getTutorialStage() != 6 && (GameState.getTutorialStage() != 7 || GameState.getPlayer().getDamage() != 0 || GameState.getPlayer().getEnergy() != GameState.getPlayer().getMaxEnergy()))
        {
            // Stage 20, on the task's hero, refuses with text 260.
            if (GameState.getTutorialStage() == 20 && GameState.getHero().getIndex() == GameState.getPrimaryTask().getHeroId())
            {
                popupDialog = new Dialog(Globals.texts.getText(260));
                dialogPending = true;
                return;
            }

            // Stage 21, on the task's hero, adds 1 progress on each attempt, then allows the
            // prompt only while item 41 is held.
            if (GameState.getTutorialStage() == 21 && GameState.getHero().getIndex() == GameState.getPrimaryTask().getHeroId())
            {
                GameState.getPlayer().addProgress(1);
                if (GameState.getPlayer().hasItem(41))
                {
                    if (!messageOpen && !resultOpen && !eventActive)
                    {
                        messageBox.show(Globals.texts.getText(217), true);
                        messageBox.selectYes();
                        messageOpen = true;
                        confirmed = true;
                    }
                    return;
                }

                popupDialog = new Dialog(Globals.texts.getText(260));
                dialogPending = true;
                return;
            }

            // The prompt won't open over a message, a result or a medal event.
            if (!messageOpen && !resultOpen && !eventActive)
            {
                messageBox.show(Globals.texts.getText(217), true);
                messageBox.selectYes();
                messageOpen = true;
                confirmed = true;
            }
            return;
        }

        if (!GameState.getPlayer().isDamaged() && !GameState.getPlayer().isDamaged())
        {
            popupDialog = new Dialog(Globals.texts.getText(258));
        }
        else
        {
            popupDialog = new Dialog(Globals.texts.getText(259));
        }

        dialogPending = true;
    }

    /**
     * Builds the ticker from texts 1402–1417, with one of texts 1396–1401 picked by variantIndex
     * after 1409, separated by "  #  ". It then fills each placeholder with the values rolled in
     * enter, draws at tickerX 40 px above the bottom and shifts 5 px left for the next frame.
     */
    public void drawTicker()
    {
        // #SYSTEM_NAME_D is replaced before #SYSTEM_NAME; in the other order the shorter
        // placeholder would match inside the longer one and leave "_D". drinkIndex (0–21) picks
        // both drink text 701 + index and an entry of systems, so systems needs at least 22
        // entries.
        TextRenderer.drawLabel(GameState.replaceSubstring(GameState.replaceSubstring(GameState.replaceSubstring(GameState.replaceSubstring(GameState.replaceSubstring(GameState.replaceSubstring(GameState.replaceSubstring(GameState.replaceSubstring(GameState.replaceSubstring(GameState.replaceSubstring(GameState.replaceSubstring("  #  " + Globals.texts.getText(1416) + "  #  " + Globals.texts.getText(1409) + Globals.texts.getText(variantIndex + 1396) + "  #  " + Globals.texts.getText(1402) + "  #  " + Globals.texts.getText(1417) + "  #  " + Globals.texts.getText(1403) + "  #  " + Globals.texts.getText(1404) + "  #  " + Globals.texts.getText(1405) + "  #  " + Globals.texts.getText(1406) + "  #  " + Globals.texts.getText(1407) + "  #  " + Globals.texts.getText(1408) + "  #  " + Globals.texts.getText(1410) + "  #  " + Globals.texts.getText(1411) + "  #  " + Globals.texts.getText(1412) + "  #  " + Globals.texts.getText(1413) + "  #  " + Globals.texts.getText(1414) + "  #  " + Globals.texts.getText(1415) + "  #  ", "" + Globals.texts.getText(shipIndex + 532), "#SHIP_NAME"), "" + Globals.texts.getText(laserIndex + 574), "#BERGER_LASER"), "" + Globals.texts.getText(drinkIndex + 701), "#DRINK_NAME"), "" + systems[drinkIndex].getName(), "#SYSTEM_NAME_D"), "" + childName, "#CHILD_NAME"), "" + pollPercentage, "#POLL_PERCENTAGE"), "" + pollTopic, "#POLL_TOPIC"), "" + raceName, "#RACE_NAME"), "" + casualties, "#CASUALTIES"), "" + systems[systemIndex].getName(), "#SYSTEM_NAME"), "" + platformNumber, "#PLATFORM_NUMBER"), Globals.tickerX, Globals.screenHeight - 40, 0);
        Globals.tickerX -= 5;
    }

    /**
     * Empty body; the static block calls it.
     */
    public static void initStatics()
    {
    }

    /**
     * Zeroes the ticker values and drops the two names; instance fields are left as they are.
     */
    public static void clearStatics()
    {
        platformNumber = 0;
        systemIndex = 0;
        casualties = 0;
        raceName = null;
        pollPercentage = 0;
        pollTopic = 0;
        variantIndex = 0;
        childName = null;
        drinkIndex = 0;
        shipIndex = 0;
        laserIndex = 0;
    }

}
