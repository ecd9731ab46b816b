/*
 * Asks the canvas to repaint each time the timer fires, which drives its frame counting.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * 定时执行的TimerTask，每次执行时重画界面，包括设置点亮等。
 */
final class RepaintTask extends TimerTask {

    public RepaintTask(FlashlightCanvas canvas) {
        this.canvas = canvas;
	}
    private FlashlightCanvas canvas;
	public final void run() {
        canvas.repaint();
	}

}
