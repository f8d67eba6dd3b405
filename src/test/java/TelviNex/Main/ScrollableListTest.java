package TelviNex.Main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The list the status and info screens page through: rows come from the constructor and wrap. */
public class ScrollableListTest {
    @Test
    public void rowsFromTheConstructorAndTheCursorWraps() {
        ScrollableList list = new ScrollableList(0, 0, 100, 200, new String[] {"a", "b", "c"});
        assertEquals("a", list.getCurrentItem());
        list.moveCursorUp();
        assertEquals("c", list.getCurrentItem());
        list.moveCursorDown();
        assertEquals("a", list.getCurrentItem());
    }
}
