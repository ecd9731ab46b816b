/*
 * Tests TextUtil.wrapText with the phone's small plain system font. A phone is started once for
 * the whole class to provide that font and is stopped after the last test. The tests cover null
 * input, newline and tab handling, lines that fit a narrow width without losing any character, and
 * a width narrower than a single glyph.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TextUtil.wrapText, which the about screen rests on, measured with the phone's font.
 */
public class TextUtilTest
{
    private static Phone phone;

    private static Font font;

    @BeforeClass
    public static void start() throws Exception
    {
        phone = Phone.start();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    @AfterClass
    public static void stop()
    {
        phone.stop();
    }

    @Test
    public void nullTextGivesNull()
    {
        assertNull(TextUtil.wrapText(null, font, 100));
    }

    @Test
    public void newlineBreaksAndTabBecomesSpaces()
    {
        // A width of 1000 keeps any line from wrapping; the double newline leaves an empty line,
        // and the tab is expanded into spaces.
        assertArrayEquals(new String[] { "ab", "", "c       d" },
            TextUtil.wrapText("ab\n\nc\td", font, 1000));
    }

    @Test
    public void linesFitTheWidthAndKeepEveryCharacter()
    {
        String text = "星光手电筒 a flashlight for keypad and touch phones";
        // The width of "flash" forces the text to wrap.
        int width = font.stringWidth("flash");
        String[] lines = TextUtil.wrapText(text, font, width);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
        {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
            all.append(lines[i]);
        }
        // Joining the lines gives back the input, so wrapping neither drops nor adds any
        // character, spaces included.
        assertEquals(text, all.toString());
        assertTrue(lines.length > 1);

        // A width below one wide glyph still gives each line one.
        assertArrayEquals(new String[] { "星", "光" }, TextUtil.wrapText("星光", font, 1));
    }
}
