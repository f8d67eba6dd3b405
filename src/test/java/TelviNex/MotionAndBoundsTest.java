/*
 * Checks SmoothValue's stepped values and how HitBox and ToleranceBounds decide containment before
 * and after setOrigin moves them.
 */
package TelviNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The camera glide's sine ease and the hit volumes of cargo zones and the drone field. */
public class MotionAndBoundsTest {
    @Test
    public void smoothValueEasesFromStartToEnd() {
        SmoothValue v = new SmoothValue(0, 1000);
        v.step(0);
        assertEquals(0, v.getValue());
        // A step of 1024 reaches exactly half of the 0 to 1000 range, and the value counts as
        // maxed only once it sits at 1000.
        v.step(1024);
        assertEquals(500, v.getValue());
        assertFalse(v.isMaxed(true));
        v.step(5000);
        assertEquals(1000, v.getValue());
        assertTrue(v.isMaxed(true));
    }

    @Test
    public void hitBoxHoldsPointsInsideItsMovedBox() {
        Boundary box = new HitBox(0, 0, 0, 0, 300, 0, 4000, 4000, 15000);
        // The point at z 7000 is inside and the one at 8000 outside; after setOrigin(10000, 0, 0)
        // the same y of 300 counts only near x 10000.
        assertTrue(box.contains(0, 300, 7000));
        assertFalse(box.contains(0, 300, 8000));
        assertFalse(box.isInside(2100, 300, 0));
        box.setOrigin(10000, 0, 0);
        assertTrue(box.contains(10000, 300, 0));
        assertFalse(box.contains(0, 300, 0));
    }

    @Test
    public void toleranceBoundsAcceptsPointsNearItsMovedCentre() {
        Boundary zone = new ToleranceBounds(100, 0, 0, 0, 0, 0, 50);
        assertTrue(zone.contains(120, 20, -30));
        assertFalse(zone.contains(200, 0, 0));
        // The new origin replaces the first centre of 100, so 1010 falls inside the 50 and 120 no
        // longer does.
        zone.setOrigin(1000, 0, 0);
        assertTrue(zone.contains(1010, 0, 0));
        assertFalse(zone.contains(120, 0, 0));
        Boundary raised = new ToleranceBounds(0, 0, 0, 0, 300, 0, 50); // centred 300 above its origin
        assertTrue(raised.contains(0, 320, 0));
        assertFalse(raised.contains(0, 0, 0));
    }
}
