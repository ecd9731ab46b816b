/*
 * Checks lamp keys 2 to 8 by reading the colour at the screen's centre in successive paints after
 * a key. Those colours are folded into runs of equal colour, so each blink phase becomes a length
 * counted in paints. Key 1 then opens the menu to see whether a row carries the checked colour.
 * Each test starts from a fresh MIDlet whose lamp is blue.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Jobs 4 to 10: colours, the flashlight and blinking, counted in the phone's paints.
 */
public class LampTest extends PhoneTest
{
    private static final int RED = 0xff0000;

    private static final int GREEN = 0x00ff00;

    /**
     * The colour and length of each run of equal colours at the screen's centre over the next
     * paints. A blinking lamp keeps the last frame until its first phase change, so the first run
     * is what showed before.
     */
    private List<int[]> runs(final int paints) throws InterruptedException
    {
        // Each run is {colour, paints}; centres blue, blue, black, black, black, blue give
        // [blue,2], [black,3], [blue,1].
        List<int[]> runs = new ArrayList<int[]>();
        for (int i = 0; i < paints; i++)
        {
            int colour = phone.centre(phone.frame(i));
            // A new run starts on the first paint and on every colour change.
            if (runs.isEmpty() || runs.get(runs.size() - 1)[0] != colour)
            {
                runs.add(new int[] { colour, 0 });
            }
            runs.get(runs.size() - 1)[1]++;
        }
        return runs;
    }

    private void assertSteady(final int colour) throws InterruptedException
    {
        // Forty paints folding into one run means the colour never changed during them.
        List<int[]> runs = runs(40);
        assertEquals(1, runs.size());
        assertEquals(colour, runs.get(0)[0]);
    }

    /** Whether key 1 shows the menu with the row checked; the menu is left showing. */
    private boolean checked(final int row) throws InterruptedException
    {
        // Key 1 shows the menu; the row counts as checked if any pixel inside it equals CHECKED.
        phone.key(Canvas.KEY_NUM1);
        return phone.count(phone.frame(0), row, pixel -> pixel == Phone.CHECKED) > 0;
    }

    @Test
    public void keyTwoStepsThroughTheTenColours() throws Exception
    {
        // Ten presses cycle through nine colours and back to blue, the colour the lamp starts
        // with.
        int[] colours = { RED, GREEN, 0x00ffff, 0xffff00, 0xff00ff, 0xff8000, 0x00ff80,
            0x8000ff, Phone.WHITE, Phone.BLUE };
        for (int i = 0; i < colours.length; i++)
        {
            phone.key(Canvas.KEY_NUM2);
            assertEquals("press " + (i + 1), colours[i], phone.centre(phone.frame(0)));
        }
    }

    @Test
    public void keyThreeGivesSteadyWhiteLight() throws Exception
    {
        // Key 6 starts blinking first, so key 3 must give steady white even from a blinking lamp.
        phone.key(Canvas.KEY_NUM6);
        phone.key(Canvas.KEY_NUM3);
        assertSteady(Phone.WHITE);
    }

    @Test
    public void keyFourBlinksTwentyDarkTenLitAndBack() throws Exception
    {
        phone.key(Canvas.KEY_NUM4);
        // Run 0 is what showed before the first phase change, so phase lengths are read from run 1
        // (10 lit paints) and run 2 (20 black paints).
        List<int[]> runs = runs(80);
        assertArrayEquals(new int[] { Phone.BLUE, 10 }, runs.get(1));
        assertArrayEquals(new int[] { Phone.BLACK, 20 }, runs.get(2));
        assertEquals(Phone.BLUE, runs.get(3)[0]);
        assertTrue(checked(3));

        // A second press of key 4 stops the blinking and clears the check on row 3.
        phone.key(Canvas.KEY_NUM4);
        assertSteady(Phone.BLUE);
        assertFalse(checked(3));
    }

    @Test
    public void keyFiveDarkPhaseTakesTheLampColourThenBlackAgain() throws Exception
    {
        phone.key(Canvas.KEY_NUM4);
        phone.key(Canvas.KEY_NUM5);
        List<int[]> runs = runs(80);
        // With key 5 the dark phase shows the lamp colour too, so after run 0 only a single blue
        // run remains.
        assertEquals(2, runs.size());
        assertEquals(Phone.BLUE, runs.get(1)[0]);
        assertTrue(checked(4));

        phone.key(Canvas.KEY_NUM5);
        runs = runs(80);
        // Any black run after run 0 shows the dark phase has turned black again.
        boolean black = false;
        for (int i = 1; i < runs.size(); i++)
        {
            black |= runs.get(i)[0] == Phone.BLACK;
        }
        assertTrue(black);
        assertFalse(checked(4));
    }

    @Test
    public void keySixStepsThroughTheBlinkModesToSteady() throws Exception
    {
        phone.key(Canvas.KEY_NUM6);
        // Mode 1: 10 dark paints, then 10 lit.
        List<int[]> runs = runs(50);
        // In mode 1 both phases last 10 paints.
        assertArrayEquals(new int[] { Phone.BLUE, 10 }, runs.get(1));
        assertArrayEquals(new int[] { Phone.BLACK, 10 }, runs.get(2));

        // Nine more presses, ten in all, step past mode 10 and back to a steady lamp.
        for (int mode = 2; mode <= 10; mode++)
        {
            phone.key(Canvas.KEY_NUM6);
        }
        assertSteady(Phone.BLUE);
    }

    @Test
    public void keySevenDrawsARoundLamp() throws Exception
    {
        phone.key(Canvas.KEY_NUM4);
        phone.key(Canvas.KEY_NUM7);
        int lit = 0;
        // The lamp is blinking, so frames are skipped until the first lit one with a blue centre.
        while (phone.centre(phone.frame(lit)) != Phone.BLUE)
        {
            lit++;
        }
        int[] frame = phone.frame(lit);
        // Points 2 pixels in from the middle of the left edge and from the middle of the top edge
        // are lit while the corner is not, so the lamp is a disc reaching near the edges.
        assertEquals(Phone.BLUE, phone.pixel(frame, 2, phone.height / 2));
        assertEquals(Phone.BLUE, phone.pixel(frame, phone.width / 2, 2));
        assertTrue(phone.pixel(frame, 0, 0) != Phone.BLUE);
        assertTrue(checked(6));
    }

    @Test
    public void keyEightMovesTheColourOnAtEachLitPhase() throws Exception
    {
        phone.key(Canvas.KEY_NUM4);
        phone.key(Canvas.KEY_NUM8);
        // Runs 1, 3 and 5 are lit phases and 2 and 4 dark ones; the colour steps blue, red, green,
        // the same order key 2 uses.
        List<int[]> runs = runs(100);
        assertEquals(Phone.BLUE, runs.get(1)[0]);
        assertEquals(RED, runs.get(3)[0]);
        assertEquals(GREEN, runs.get(5)[0]);
        assertTrue(checked(7));
    }
}
