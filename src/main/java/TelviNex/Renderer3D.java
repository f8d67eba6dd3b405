/*
 * Drives the M3G Graphics3D singleton. Each construction adds a directional light of intensity 1
 * and an ambient light of intensity 2, both with identity transforms. Each frame needs bindTarget
 * before clearDepth and drawing, and releaseTarget afterwards. The alias methods map onto these
 * calls; flush hands drawing to the scene renderer.
 */
package TelviNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

/**
 * Drives the shared M3G Graphics3D. bindTarget binds the target, clearDepth clears depth only, and
 * releaseTarget releases the target.
 */
public final class Renderer3D extends Renderable2 {
    public static Graphics3D graphics3D;
    private static Background background;

    static {
        Static.regClass(40);
        initStatics();
    }

    public Renderer3D() {
        graphics3D = Graphics3D.getInstance();
        Light light = new Light();
        light.setIntensity(1.0F);
        light.setMode(Light.DIRECTIONAL);
        Light light2 = new Light();
        light2.setIntensity(2.0F);
        light2.setMode(Light.AMBIENT);
        Transform transform = new Transform();
        Transform transform2 = new Transform();
        graphics3D.addLight(light, transform);
        graphics3D.addLight(light2, transform2);
        // One Background is shared by all instances. With color clearing off, a clear keeps
        // whatever is already drawn on the target and resets only depth.
        if (background == null) {
            background = new Background();
            background.setColorClearEnable(false);
            background.setDepthClearEnable(true);
        }
    }

    @Override
    public final void bindTarget(final Graphics graphics) {
        try {
            graphics3D.bindTarget(graphics);
        } catch (Exception ex) {
            // On a failed bind the target is released, so the next frame starts unbound.
            graphics3D.releaseTarget();
        }
    }

    @Override
    public final void clearDepth() {
        try {
            graphics3D.clear(background);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void releaseTarget() {
        try {
            graphics3D.releaseTarget();
        } catch (Exception ex) {
        }
    }

    public static void initStatics() {
    }

    public static void clearStatics() {
        graphics3D = null;
        background = null;
    }

    /** alias of bindTarget */
    public final void begin(Graphics g) { bindTarget(g); }

    /** alias of releaseTarget */
    public final void end() { releaseTarget(); }

    /** alias of releaseTarget */
    public final void endFrame() { releaseTarget(); }

    /** draws the frame queued on the scene renderer (SceneRenderer.renderFrame) */
    public final void flush() { Globals.renderer.renderFrame(); }
}
