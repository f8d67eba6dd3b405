package TelviNex;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for components drawn on a 2D graphics surface.
 */
public abstract class Renderable2
        
{
    /**
     * The surface is passed to every bindTarget call instead of being stored.
     */
    public abstract void bindTarget(Graphics graphics);
    public abstract void releaseTarget();
    public abstract void clearDepth();
}
