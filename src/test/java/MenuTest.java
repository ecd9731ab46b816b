/*
 * Checks the splash and the eleven-row menu from pixels alone. A blank frame is all white. The
 * menu is recognised by black at the top of row 0 in the middle column. The highlighted row is the
 * first row holding any blue pixel inside the menu frame. UP, DOWN and OK are the key codes the
 * phone sends for its arrows and select key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Jobs 1 to 3: the splash, then the menu by keypad and by touch.
 */
public class MenuTest extends PhoneTest
{
    private static final int OK = -5;

    private static final int UP = -1;

    private static final int DOWN = -2;

    private static boolean blank(final int[] frame)
    {
        for (int i = 0; i < frame.length; i++)
        {
            // The mask drops the alpha byte, so only the colour is compared.
            if ((frame[i] & 0xffffff) != Phone.WHITE)
            {
                return false;
            }
        }
        return true;
    }

    private boolean menu(final int[] frame)
    {
        return phone.pixel(frame, phone.width / 2, phone.rowTop(0)) == Phone.BLACK;
    }

    private int highlighted(final int[] frame)
    {
        for (int row = 0; row < Phone.ROWS; row++)
        {
            // Returns -1 when no row holds blue, as when the menu shows no highlight.
            if (phone.count(frame, row, pixel -> pixel == Phone.BLUE) > 0)
            {
                return row;
            }
        }
        return -1;
    }

    @Test
    public void splashOnWhiteThenMenuWithFirstRowHighlighted() throws Exception
    {
        // Counts the all-white splash paints from the start; the first frame that is not white
        // must be the menu with row 0 highlighted.
        int splash = 0;
        while (blank(phone.frame(splash)))
        {
            splash++;
        }
        // The phone may paint once or twice before the test sees its screen.
        assertTrue("splash of " + splash + " paints", splash >= 70 && splash <= 75);
        assertEquals(0, highlighted(phone.frame(splash)));
    }

    @Test
    public void anyKeyEndsTheSplash() throws Exception
    {
        // Star is not a menu key, yet it still ends the splash.
        phone.key(Canvas.KEY_STAR);
        assertTrue(menu(phone.frame(0)));
    }

    @Test
    public void arrowsMoveTheHighlightAndOkRunsItsRow() throws Exception
    {
        // Two downs from row 0 land on row 2.
        phone.key(DOWN);
        phone.key(DOWN);
        int[] frame = phone.frame(0);
        assertEquals(2, highlighted(frame));
        // Rows below the highlighted one keep dark text.
        assertTrue(phone.count(frame, 3, Phone::dark) > 0);
        assertTrue(phone.count(frame, Phone.ROWS - 1, Phone::dark) > 0);

        phone.key(OK);
        // Row 2 is "3 手电": steady white light.
        assertTrue(blank(phone.frame(0)));
        // Frames 0 and 5 are both white, so the light is steady and not blinking.
        assertTrue(blank(phone.frame(5)));
    }

    @Test
    public void highlightWrapsAtBothEnds() throws Exception
    {
        // Up from row 0 wraps to row 10, and down from row 10 wraps back to row 0.
        phone.key(UP);
        assertEquals(Phone.ROWS - 1, highlighted(phone.frame(0)));
        phone.key(DOWN);
        assertEquals(0, highlighted(phone.frame(0)));
    }

    @Test
    public void keyOneTogglesTheMenuAndClearsTheHighlight() throws Exception
    {
        phone.key(Canvas.KEY_NUM1);
        // Key 1 from the splash leaves the lamp showing, read as a blue centre.
        assertEquals(Phone.BLUE, phone.centre(phone.frame(0)));

        phone.key(OK);
        // OK with no menu showing changes nothing on the lamp.
        assertEquals(Phone.BLUE, phone.centre(phone.frame(0)));

        phone.key(Canvas.KEY_NUM1);
        int[] frame = phone.frame(0);
        assertTrue(menu(frame));
        // Reopened by key 1, the menu has no highlighted row.
        assertEquals(-1, highlighted(frame));
    }

    @Test
    public void tapRunsTheRowAndTheNextTapShowsTheMenu() throws Exception
    {
        // Waiting for 76 paints outlasts the 70 to 75 paints of the splash, so the tap reaches the
        // menu.
        phone.frame(75);
        // Row 1 is "2 更换颜色": the lamp turns from blue to red.
        phone.tap(phone.width / 2, phone.rowTop(1) + phone.rowHeight / 2);
        assertEquals(0xff0000, phone.centre(phone.frame(0)));

        // A tap at the corner while the lamp shows brings the menu back.
        phone.tap(0, 0);
        assertTrue(menu(phone.frame(0)));
    }
}
