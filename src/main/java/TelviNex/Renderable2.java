package TelviNex;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for components drawn on a 2D graphics surface.
 */
public abstract class Renderable2
        
{
    /**
     * The surface is passed to every paint call instead of being stored.
     */
    public abstract void paint(Graphics graphics);
    public abstract void tick();
    public abstract void dispose();
}
