/*
 * Checks keys 9, pound and 0 on a freshly started MIDlet in the headless phone. Key 9 must end the
 * MIDlet and hand the homepage address to the emulator's message callback. Pound must show the
 * about text inside the screen width, and a second pound must bring back the blue lamp. Key 0 must
 * end the MIDlet. The two ending keys call display.keyPressed directly rather than phone.key, so
 * no wait on the event thread follows the press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Jobs 11 to 13: the homepage, the about screen and exit.
 */
public class AppTest extends PhoneTest
{
    @Test
    public void keyNineAsksThePhoneForTheHomepageThenEnds() throws Exception
    {
        // Filled from the emulator's message callback on another thread, so every add and every
        // read holds its lock.
        final List<String> messages = new ArrayList<String>();
        // Each shown message's text is collected; the test then searches these texts for the
        // homepage address.
        Message.addListener(new MessageListener()
        {
            public void showMessage(final int level, final String title, final String text,
                final Throwable throwable)
            {
                synchronized (messages)
                {
                    messages.add(text);
                }
            }
        });
        phone.display.keyPressed(Canvas.KEY_NUM9);
        assertTrue(phone.ended());
        // Polls every 10 ms for up to 5 s and stops as soon as any collected text contains the
        // address.
        long end = System.currentTimeMillis() + 5000;
        boolean asked = false;
        while (!asked && System.currentTimeMillis() < end)
        {
            Thread.sleep(10);
            synchronized (messages)
            {
                asked = messages.toString().contains("http://wap.torch.example");
            }
        }
        // On failure the assertion message lists every text collected.
        assertTrue(messages.toString(), asked);
    }

    @Test
    public void poundShowsTheAboutTextWrappedToTheScreenAndReturns() throws Exception
    {
        phone.key(Canvas.KEY_POUND);
        int[] frame = phone.frame(0);
        int lines = 0;
        // Scans bands of rowHeight pixels from y = 1 until a whole band would pass the bottom;
        // with height 320 and rowHeight 16 the tops run 1, 17, … 289.
        for (int top = 1; top + phone.rowHeight <= phone.height; top += phone.rowHeight)
        {
            boolean text = false;
            for (int y = top; y < top + phone.rowHeight; y++)
            {
                for (int x = 0; x < phone.width; x++)
                {
                    // Any dark pixel in a band marks it as holding text.
                    text |= Phone.dark(phone.pixel(frame, x, y));
                }
                // No line runs past the screen's width.
                assertEquals(Phone.WHITE, phone.pixel(frame, phone.width - 1, y));
            }
            if (text)
            {
                lines++;
            }
        }
        // Six lines of text, one of them too long for the screen.
        assertTrue("lines: " + lines, lines > 6);

        phone.key(Canvas.KEY_POUND);
        // The second pound leaves the about screen, so the centre shows the starting blue lamp
        // again.
        assertEquals(Phone.BLUE, phone.centre(phone.frame(0)));
    }

    @Test
    public void keyZeroEndsTheMidlet() throws Exception
    {
        // The MIDlet ends before the phone's event thread takes another input.
        phone.display.keyPressed(Canvas.KEY_NUM0);
        // ended() polls for up to 5 s for the MIDlet to stop being current.
        assertTrue(phone.ended());
    }
}
