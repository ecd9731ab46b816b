import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts llttorch in MicroEmulator's headless phone, sends it keys and taps as the phone does,
 * and keeps each frame that the phone's screen shows after the last of them.
 */
final class Phone implements DisplayRepaintListener
{
    static final int WHITE = 0xffffff;

    static final int BLACK = 0;

    static final int BLUE = 0x0000ff;

    static final int CHECKED = 0x6699cc;

    static final int ROWS = 11;

    final MIDlet midlet;

    final DisplayAccess display;

    final int width;

    final int height;

    final int rowHeight;

    private final List<int[]> frames = new ArrayList<int[]>();

    private Phone() throws Exception
    {
        Headless.main(new String[] { "llttorch" });
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        J2SEDeviceDisplay screen =
            (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        width = screen.getFullWidth();
        height = screen.getFullHeight();
        // The small system font's height, taken as the height of one menu row and one line of
        // text.
        rowHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL).getHeight();
        // The display component is reached only through the private field "context". The listener
        // then receives every painted image.
        Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
        context.setAccessible(true);
        ((EmulatorContext) context.get(screen)).getDisplayComponent()
            .addDisplayRepaintListener(this);
    }

    /**
     * Starts llttorch. MicroEmulator 2.0.4's MIDlet timer can miss a task scheduled just as its
     * thread starts (here about one start in thirty), and llttorch's repaint timer then never
     * runs: such a start is ended and made again.
     */
    static Phone start() throws Exception
    {
        // Up to three starts. The third is returned even if it never painted, so frame() reports
        // the failure.
        for (int tries = 1;; tries++)
        {
            Phone phone = new Phone();
            if (phone.painted(5, 2000) || tries == 3)
            {
                return phone;
            }
            phone.stop();
        }
    }

    public void repaintInvoked(final MutableImage image)
    {
        // Each paint is copied into a new array, so later paints leave kept frames unchanged.
        int[] frame = new int[width * height];
        image.getRGB(frame, 0, width, 0, 0, width, height);
        synchronized (frames)
        {
            frames.add(frame);
            frames.notifyAll();
        }
    }

    void key(final int keyCode) throws InterruptedException
    {
        display.keyPressed(keyCode);
        settle();
    }

    void tap(final int x, final int y) throws InterruptedException
    {
        display.pointerPressed(x, y);
        settle();
    }

    /**
     * Waits until the phone's event thread has handled the input, then forgets the frames
     * painted before it.
     */
    private void settle() throws InterruptedException
    {
        final CountDownLatch handled = new CountDownLatch(1);
        // Display.callSerially runs the task on the event thread after the events queued before
        // it. Clearing there drops every frame painted before the input, so frame(0) is the first
        // paint after it.
        display.getDisplay().callSerially(new Runnable()
        {
            public void run()
            {
                synchronized (frames)
                {
                    frames.clear();
                }
                handled.countDown();
            }
        });
        if (!handled.await(5, TimeUnit.SECONDS))
        {
            throw new AssertionError("the phone did not handle the input");
        }
    }

    /** Whether the phone paints the count of frames since the last input within the time. */
    private boolean painted(final int count, final long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        synchronized (frames)
        {
            while (frames.size() < count && System.currentTimeMillis() < end)
            {
                // Waits at least 1 ms, because wait(0) would block until notified.
                frames.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return frames.size() >= count;
        }
    }

    /** The n-th frame (from 0) painted since the last input. */
    int[] frame(final int n) throws InterruptedException
    {
        if (!painted(n + 1, 10000))
        {
            throw new AssertionError("the phone painted fewer than " + (n + 1) + " frames");
        }
        synchronized (frames)
        {
            return frames.get(n);
        }
    }

    int pixel(final int[] frame, final int x, final int y)
    {
        return frame[y * width + x] & 0xffffff;
    }

    int centre(final int[] frame)
    {
        return pixel(frame, width / 2, height / 2);
    }

    int rowTop(final int row)
    {
        // Rows are centred vertically. For example, height 320 and rowHeight 16 give 11 rows of
        // 176 pixels, top (320 - 176) / 2 = 72, and row 1 at 88.
        return (height - rowHeight * ROWS) / 2 + row * rowHeight;
    }

    /** Whether a pixel is dark, as text is: fonts smooth their edges into greys. */
    static boolean dark(final int pixel)
    {
        // Every channel must be below 0x80, so the greys of smoothed text count but BLUE does not.
        return (pixel >> 16 & 0xff) < 0x80 && (pixel >> 8 & 0xff) < 0x80
            && (pixel & 0xff) < 0x80;
    }

    /** How many pixels that match a menu row shows inside the menu's frame. */
    int count(final int[] frame, final int row, final IntPredicate match)
    {
        int top = rowTop(row);
        int middle = top + rowHeight / 2;
        int left = 0;
        // Walks in from each edge along the row's middle to the menu's black frame, so the menu
        // must be showing.
        while (pixel(frame, left, middle) != BLACK)
        {
            left++;
        }
        int right = width - 1;
        while (pixel(frame, right, middle) != BLACK)
        {
            right--;
        }
        int n = 0;
        // Starts one pixel inside the top and both sides, which keeps the frame lines out of the
        // count.
        for (int y = top + 1; y < top + rowHeight; y++)
        {
            for (int x = left + 1; x < right; x++)
            {
                if (match.test(pixel(frame, x, y)))
                {
                    n++;
                }
            }
        }
        return n;
    }

    boolean ended() throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == midlet
            && System.currentTimeMillis() < end)
        {
            Thread.sleep(10);
        }
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    void stop()
    {
        // Ends the MIDlet only while it is still the current one.
        if (MIDletBridge.getCurrentMIDlet() == midlet)
        {
            midlet.notifyDestroyed();
        }
    }
}
