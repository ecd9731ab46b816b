/*
 * Starts the flashlight: it builds the canvas, drives it with a 10 ms repaint timer from
 * construction on, and offers the backlight and shutdown calls the canvas uses.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class llttorch extends MIDlet
{
    private Display display;

    private FlashlightCanvas canvas;

    private Timer timer;

    private RepaintTask repaintTask;

    public llttorch()
    {
        display = Display.getDisplay(this);
        canvas = new FlashlightCanvas(this);

        timer = new Timer();
        // 创建一个TimerTask，负责刷新界面。每10ms刷新一次
        repaintTask = new RepaintTask(canvas);
        // Zero delay and a 10 ms period; each firing is one paint frame for the canvas counters.
        timer.schedule(repaintTask, 0, 10);
    }

    public void startApp()
    {
        display.setCurrent(canvas);
    }

    /**
     * 控制背光闪烁时长，超过100时按100处理
     * 
     * @param backlightLevel
     *            0~5000
     */
    public final void setBacklight(final int backlightLevel)
    {
        int level;

        // Caps the flash request at 100 ms, so the canvas's 5000 becomes 100, while 0 passes
        // through unchanged.
        if (backlightLevel > 100)
        {
            level = 100;
        }
        else
        {
            level = backlightLevel;
        }
        display.flashBacklight(level);
    }

    public void pauseApp()
    {

    }

    public void destroyApp(final boolean unconditional)
    {
        if (timer != null)
        {
            timer.cancel();
        }
    }

    public final void shutdown()
    {
        if (timer != null)
        {
            timer.cancel();
        }
        // Null keeps destroyApp from cancelling the timer a second time.
        timer = null;
        destroyApp(true);
        this.notifyDestroyed();
    }
}
