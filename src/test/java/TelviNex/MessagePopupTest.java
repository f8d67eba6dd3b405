/*
 * Both tests draw a DialogueLine through MessagePopup onto the real screen buffer. The buffer is
 * filled black first and then compared with a pixel snapshot taken before any update.
 */
package TelviNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** Radio lines: a line fires on its trigger and the popup then shows it. */
public class MessagePopupTest {
    @Test
    public void firedLineIsShownAfterTwoSecondsThenTheNextFollows() {
        TextTest.setUpScreen();
        GameData.load();
        Globals.graphics.setColor(0);
        Globals.graphics.fillRect(0, 0, 176, 220);
        DialogueLine first = new DialogueLine("Form up on my wing.", 0, 5, 1000);
        DialogueLine second = new DialogueLine("Contacts ahead.", 0, 6, 0);
        MessagePopup popup = new MessagePopup();
        popup.setItems(new DialogueLine[] { first, second });
        int[] blank = TextTest.pixels();

        // Updates at 900, 1500 and 3000 leave the screen as blank as the snapshot; the first line
        // appears only by the update at 4000.
        popup.update(900L, 600L, null);
        popup.update(1500L, 600L, null);
        // At 1500 the second line's check is still false; at 60001, after the popup has run to
        // 60000, it is true.
        assertFalse(second.check(1500L, null));
        popup.update(3000L, 600L, null);
        assertArrayEquals(blank, TextTest.pixels());
        popup.update(4000L, 600L, null);
        assertFalse(Arrays.equals(blank, TextTest.pixels()));

        popup.update(60000L, 600L, null);
        assertTrue(second.check(60001L, null));
    }

    @Test
    public void lineOfKind21ShowsAFaceOfTheSystemsPeople() {
        TextTest.setUpScreen();
        // The seed fixes the random draws of the GameData and GameState setup, so the same face is
        // drawn on each run.
        Globals.random = new Random(3);
        GameData.load();
        GameData.init();
        GameState.resetState();
        GameState.switchHero(SpatialUtil.getCell(25)); // a station of system 11
        Globals.graphics.setColor(0);
        Globals.graphics.fillRect(0, 0, 176, 220);
        MessagePopup popup = new MessagePopup();
        popup.setItems(new DialogueLine[] { new DialogueLine("Welcome to Vasdoron.", 21, 5, 1000) });
        int[] blank = TextTest.pixels();
        popup.update(900L, 600L, null);
        popup.update(1500L, 600L, null);
        popup.update(4000L, 600L, null);
        assertFalse(Arrays.equals(blank, TextTest.pixels()));
    }
}
