/*
 * Draws a full-screen light whose colour and blink pattern the user picks through a numbered menu,
 * keys or touch. A timer requests a repaint every 10 ms, and paint treats each call as one frame:
 * it counts down a logo splash, then draws the menu, the help text or the light, and in blink
 * modes it advances two frame counters that switch the screen between lit and dark. keyPressed
 * holds all the setting changes; selectMenuItem turns a menu row into the matching key code, and
 * pointerPressed reaches it through findMenuItemAt. The colour and blink tables are filled once in
 * the constructor.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 负责UI及事件处理
 *
 */
final class FlashlightCanvas extends Canvas
{
    private llttorch midlet;

    /**
     * Red parts of the colour table, indexed by colorIndex; green and blue below use the same
     * index.
     */
    private int[] red;

    private int[] green;

    private int[] blue;

    /**
     * Frames the dark phase counts before the screen lights, indexed by modeIndex.
     */
    private int[] onTicks;

    /**
     * Frames the lit phase counts before the screen goes dark, indexed by modeIndex.
     */
    private int[] offTicks;

    /**
     * 颜色列表索引值
     */
    private int colorIndex;

    /**
     * 颜色列表最大索引值
     */
    private int maxColorIndex;

    /**
     * 亮的计数器
     */
    private int onCounter;

    /**
     * 灭的计数器
     */
    private int offCounter;

    /**
     * 闪烁频率列表索引值
     */
    private int modeIndex;

    /**
     * 闪烁频率列表最大索引值
     */
    private int maxModeIndex;

    /**
     * 有内部逻辑使用，根据自然亮灭进行循环
     */
    private int curRed;

    private int curGreen;

    private int curBlue;

    /**
     * 当前所在的状态
     * 1:灭
     * 2:亮
     */
    private int phase;

    /**
     * Length of the logo splash in paint calls; with the 10 ms timer, 75 frames last about 0.75 s.
     */
    private int splashFrames;

    /**
     * Splash frames still to draw; paint counts it down and any key press sets it to 0.
     */
    private int splashRemaining;

    /**
     * When true the dark phase fills black; when false it uses the current colour, and in
     * roundMode it fills nothing at all.
     */
    private boolean blackBackground;

    /**
     * When true each lit transition advances colorIndex, so the next lit phase shows the next
     * colour.
     */
    private boolean autoCycle;

    /**
     * Draws the lit phase as an ellipse within the screen bounds instead of a full rectangle.
     */
    private boolean roundMode;

    /**
     * Starts true so the menu shows right after the splash; while true, paint draws only the menu.
     */
    private boolean menuVisible;

    private Image logo;

    /**
     * 当前选中的菜单项索引
     */
    private int selectedItem = 0;

    /**
     * Widest menu label plus 8 pixels, set in the constructor; -1 until then.
     */
    private int menuWidth = -1;

    /**
     * Height of one menu row, from the font's line height; also the line spacing of the help text.
     */
    private int menuRowHeight = -1;

    /**
     * 标记菜单项是否被按下
     */
    private static int[] menuChecked =
        new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Row order matters: selectMenuItem maps the row index to a key code, and menuChecked uses the
     * same indices.
     */
    private static String[] menuItems =
        new String[] { "1 返回", "2 更换颜色", "3 手电", "4 闪烁控制",
            "5 闪烁背景色", "6 闪烁频率", "7 信号灯模式", "8 自动颜色",
            "9 访问主页", "# 关于", "0 退出" };

    /**
     * 触摸屏点击交替处理，每两次点击中只有一次按坐标查找菜单项
     */
    private boolean pointerToggle = false;

    /**
     * Toggled by the pound key; while true and the menu is hidden, paint draws the wrapped
     * infoText.
     */
    private boolean helpVisible;

    private Font font;

    /**
     * 关于帮助信息
     */
    private String infoText = "星光手电筒v0.2b\n"
        + "本软件支持触摸屏，可以更换颜色，设置闪烁频率，可以作为信号灯使用。[按#返回]\n"
        + "主页:http://www.torch.example\n"
        + "论坛:http://bbs.torch.example\n"
        + "wap访问:http://wap.torch.example\n"
        + "Copyright(c)2008,torch.example，保留所有权利! ";

    public FlashlightCanvas(final llttorch midlet)
    {
        this.midlet = midlet;

        // Only indices 0 to 9 are filled below; maxColorIndex and maxModeIndex of 9 keep both
        // indices inside that range.
        int count = 20;
        red = new int[count];
        green = new int[count];
        blue = new int[count];
        onTicks = new int[count];
        offTicks = new int[count];

        /**
         * 颜色从1开始的九种
         */
        colorIndex = 1;
        // colorIndex wraps from maxColorIndex back to 0, so ten colours, 0 to 9, are reachable.
        maxColorIndex = 9;
        onCounter = 0;
        offCounter = 0;

        /**
         * 闪烁频率默认为0（不闪烁）
         */
        modeIndex = 0;
        maxModeIndex = 9;
        phase = 1;

        /**
         * 默认设置为黑色背景
         */
        blackBackground = true;
        autoCycle = false;
        roundMode = false;
        splashFrames = 75;
        menuVisible = true;
        helpVisible = false;
        splashRemaining = splashFrames;

        // Entry 0 is white with zero ticks; paint returns before reading the tick tables when
        // modeIndex is 0.
        red[0] = 0xff;
        green[0] = 0xff;
        blue[0] = 0xff;
        offTicks[0] = 0;
        onTicks[0] = 0;

        red[1] = 0;
        green[1] = 0;
        blue[1] = 0xff;
        offTicks[1] = 10;
        onTicks[1] = 10;

        red[2] = 0xff;
        green[2] = 0;
        blue[2] = 0;
        offTicks[2] = 20;
        onTicks[2] = 20;

        red[3] = 0;
        green[3] = 0xff;
        blue[3] = 0;
        offTicks[3] = 50;
        onTicks[3] = 50;

        red[4] = 0;
        green[4] = 0xff;
        blue[4] = 0xff;
        offTicks[4] = 10;
        onTicks[4] = 20;

        red[5] = 0xff;
        green[5] = 0xff;
        blue[5] = 0;
        offTicks[5] = 10;
        onTicks[5] = 50;

        red[6] = 0xff;
        green[6] = 0;
        blue[6] = 0xff;
        offTicks[6] = 10;
        onTicks[6] = 100;

        red[7] = 0xff;
        green[7] = 0x80;
        blue[7] = 0;
        offTicks[7] = 20;
        onTicks[7] = 10;

        red[8] = 0;
        green[8] = 0xff;
        blue[8] = 0x80;
        offTicks[8] = 40;
        onTicks[8] = 10;

        red[9] = 0x80;
        green[9] = 0;
        blue[9] = 0xff;
        offTicks[9] = 100;
        onTicks[9] = 10;

        try
        {
            // If loading fails, the trace is printed and construction goes on with logo null.
            logo = Image.createImage("/logo.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this.setFullScreenMode(true);

        // Starts the highlight on the first row, since the shown code never sets menuChecked[0] to
        // anything but 0.
        selectedItem = menuChecked[0];
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

        // Measures every label so the menu box fits the widest one; the extra 8 pixels match the
        // text's left inset in drawMenu.
        for (int i = 0; i < menuItems.length; i++)
        {
            int w = font.stringWidth(menuItems[i]);
            if (w > menuWidth)
            {
                menuWidth = w;
            }
        }
        menuWidth += 8;
        menuRowHeight = font.getHeight();
    }

    /**
     * 每隔10毫秒刷新一次
     */
    protected final void paint(final Graphics g)
    {
        g.setFont(font);

        // Each call is one frame; splash frames draw only the centred logo on white and return.
        if (splashRemaining > 0)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(logo, getWidth() / 2, getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);
            --splashRemaining;
            return;
        }

        // The menu and help screens return before the light logic, so the blink counters pause
        // while they show.
        if (menuVisible)
        {
            // 显示菜单时点亮背光
            midlet.setBacklight(5000);
            g.setColor(0xffffff);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            drawMenu(g, this, menuItems, menuWidth, menuRowHeight,
                FlashlightCanvas.menuChecked);
            return;
        }

        if (helpVisible)
        {
            // Text is wrapped to the screen width minus 2 and drawn from x = 1, one line per
            // menuRowHeight.
            String[] text =
                TextUtil.wrapText(this.infoText, font, this.getWidth() - 2);
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(0, 0, 0);
            for (int i = 0; i < text.length; i++)
            {
                g.drawString(text[i], 1, 1 + i * menuRowHeight, Graphics.LEFT
                    | Graphics.TOP);
            }
            return;
        }

        // The colour is read before the lit step can advance colorIndex, so an auto-cycled colour
        // first appears at the following lit transition.
        curRed = red[colorIndex];
        curGreen = green[colorIndex];
        curBlue = blue[colorIndex];

        // Mode 0 is steady light: the whole screen is filled every frame and the counters are left
        // as they are.
        if (modeIndex == 0)
        {
            midlet.setBacklight(5000);

            g.setColor(curRed, curGreen, curBlue);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            return;
        }


        // Dark transition once the lit phase has run offTicks[modeIndex] frames. Example with
        // modeIndex 4: offCounter reaches 10 on the tenth frame after lighting and the screen goes
        // dark, then onCounter needs 20 frames before the next lit step.
        if (offCounter >= offTicks[modeIndex])
        {
            // 关闭状态
            midlet.setBacklight(0);
            if (blackBackground)
            {
                g.setColor(0, 0, 0);
            }
            else
            {
                g.setColor(curRed, curGreen, curBlue);
            }

            if (!roundMode || blackBackground)
            {
                g.fillRect(0, 0, this.getWidth(), this.getHeight());                
            }
            // 重置,关闭状态重置，能更灵活的转换
            offCounter = 0;
            phase = 1;
        }

        // Lit transition once the dark phase has counted onTicks[modeIndex] frames; it cannot fire
        // in the same frame as the dark step, because each counter grows only in its own phase and
        // is reset on leaving it.
        if (onCounter >= onTicks[modeIndex])
        {
            // 点亮状态
            midlet.setBacklight(5000);
            if (autoCycle)
            {
                colorIndex++;
                if (colorIndex > maxColorIndex)
                {
                    colorIndex = 0;
                }
            }
            g.setColor(curRed, curGreen, curBlue);
            if(roundMode)
            {
                g.fillArc(0, 0, this.getWidth(), this.getHeight(), 0, 360);
            }
            else
            {
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
            }

            onCounter = 0;
            phase = 2;
        }

        // Phase 1 (dark) advances onCounter toward lighting; phase 2 (lit) advances offCounter
        // toward darkness.
        if (phase == 1)
        {
            onCounter++;
        }
        else
        {
            offCounter++;
        }
    }

    /**
     * 绘制菜单，标记已开启的菜单项并高亮当前选中项
     * @param g screen graphics
     * @param screen the canvas to draw on
     * @param items the strings of menu
     * @param menuWidth menu item's width
     * @param menuRowHeight menu item's height
     * @param menuFlag checked flags of the menu items
     */
    private void drawMenu(final Graphics g, final Canvas screen,
        final String[] items, int menuWidth, final int menuRowHeight,
        int[] menuFlag)
    {
        // Captures black as the border and text colour so it can be restored after each coloured
        // row fill.
        g.setColor(0);
        int color = g.getColor();
        g.setColor(0xffffff);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());

        // restore color
        g.setColor(color);

        // 弹出的菜单宽度比字符串长度大8像素
        int width = menuWidth;
        // The box has one row per item and is centred; example: 11 rows of 12 pixels on a
        // 320-pixel-high screen give startY = (320 - 132) / 2 = 94.
        int height = menuRowHeight * items.length;
        int startX = (screen.getWidth() - width) / 2;
        int startY = (screen.getHeight() - height) / 2;
        g.drawRect(startX, startY, width, height);

        // 绘制分割线
        for (int i = 1; i < items.length; i++)
        {
            g.drawLine(startX, startY + i * menuRowHeight, startX + width, startY
                + i * menuRowHeight);
        }

        /**
         * 绘制标记颜色
         */
        for (int i = 0; i < items.length; i++)
        {
            // Checked rows get a light blue fill inset by one pixel so the grid lines stay
            // visible.
            if (menuFlag[i] == 1)
            {
                g.setColor(0x6699cc);
                g.fillRect(startX + 1, startY + i * menuRowHeight + 1,
                    width - 1, menuRowHeight - 1);

                // restore color
                g.setColor(color);
            }

            // The selected row's blue fill paints over any checked fill and its text is drawn
            // white; with selectedItem -1 no row is highlighted.
            if (selectedItem == i)
            {
                g.setColor(0x0000ff);
                g.fillRect(startX + 1, startY + i * menuRowHeight + 1,
                    width - 1, menuRowHeight - 1);

                g.setColor(0xffffff);
            }

            g.drawString(items[i], startX + 8, startY + i * menuRowHeight + 2,
                Graphics.LEFT | Graphics.TOP);

            // restore color
            g.setColor(color);
        }
    }

    protected final void keyPressed(final int keyCode)
    {
        // Any key ends the splash at once.
        splashRemaining = 0;
        System.out.println("keyPressed = " + keyCode);
       
        // Setting keys 2 to 9 also hide the menu and help, so the light shows on the next frame.
        switch (keyCode)
        {
            case -5: // 确定键
                selectMenuItem(selectedItem);
                break;

            case -2: // 下
                // Down wraps from the last row, 10, back to 0.
                selectedItem = (selectedItem + 1) % menuItems.length;
                this.repaint();
                break;

            case -1: // 上
                // Up from 0 gives -1, which wraps to row 10; from -1, set by key 1, it gives -2,
                // which wraps to row 9.
                selectedItem -= 1;

                if (selectedItem < 0)
                {
                    selectedItem += menuItems.length;
                }
                this.repaint();
                break;

            case Canvas.KEY_NUM0: // 退出
                this.midlet.shutdown();
                menuVisible = false;
                helpVisible = false;
                break;

            case Canvas.KEY_NUM1: // 返回
                menuVisible = !menuVisible;
                // -1 clears the highlight, and selectMenuItem ignores negative indices, so the
                // select key does nothing until a row is chosen again.
                selectedItem = -1;
                break;

            case Canvas.KEY_NUM2: // 更换颜色
                colorIndex++;
                if (colorIndex > maxColorIndex)
                {
                    colorIndex = 0;
                }
                menuVisible = false;
                helpVisible = false;
                break;

            case Canvas.KEY_NUM3: // 手电
                // Returns to steady white light and clears the blink check mark.
                colorIndex = 0;
                modeIndex = 0;
                menuChecked[3] = 0;
                menuVisible = false;
                helpVisible = false;
                break;

            case Canvas.KEY_NUM4: // 闪烁控制

                // Key 4 toggles between mode 4 and steady light, keeping menuChecked[3] in step.
                if (modeIndex == 4)
                {
                    modeIndex = 0;
                    menuChecked[3] = 0;
                    menuVisible = false;
                    helpVisible = false;
                }
                else
                {
                    modeIndex = 4;
                    menuChecked[3] = 1;
                    menuVisible = false;
                    helpVisible = false;
                }

                break;

            case Canvas.KEY_NUM5: // 闪烁背景色
                blackBackground = !blackBackground;

                // The check mark means a coloured rather than a black dark phase.
                menuChecked[4] = blackBackground ? 0 : 1;
                menuVisible = false;
                helpVisible = false;
                break;

            case Canvas.KEY_NUM6: // 更换频率
                modeIndex++;
                // modeIndex wraps to 0 after maxModeIndex, which is steady light with no blinking.
                if (modeIndex > maxModeIndex)
                {
                    modeIndex = 0;
                }
                menuVisible = false;
                helpVisible = false;
                break;

            case Canvas.KEY_NUM7: // 信号灯模式
                roundMode = !roundMode;
                menuChecked[6] = roundMode ? 1 : 0;
                menuVisible = false;
                helpVisible = false;
                break;
                
            case Canvas.KEY_NUM8: // 自动颜色
                autoCycle = !autoCycle;
                menuChecked[7] = autoCycle ? 1 : 0;
                menuVisible = false;
                helpVisible = false;
                break;

            case Canvas.KEY_NUM9: // 访问主页
                try
                {
                    // The app exits only after the platform accepts the request; on failure the
                    // trace is printed and the app stays open.
                    midlet.platformRequest("http://wap.torch.example");
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                }
                catch (ConnectionNotFoundException e)
                {
                    e.printStackTrace();
                }

                menuVisible = false;
                helpVisible = false;
                break;

            case Canvas.KEY_POUND: // 关于
                menuVisible = false;
                helpVisible = !helpVisible;
                break;

            default:
                break;
        }
    }

    /**
     * 按菜单项索引触发对应的按键处理
     * @param selectedItem 菜单项索引，小于0时忽略
     */
    private void selectMenuItem(final int selectedItem)
    {
        if (selectedItem >= 0)
        {
            // Stores the row so the highlight follows touch selection too.
            this.selectedItem = selectedItem;

            // Index 9 maps to the pound key and index 10 to KEY_NUM0, which shuts down, while
            // indices 0 to 8 map to KEY_NUM1 plus the index.
            if (this.selectedItem == 9)
            {
                keyPressed(KEY_POUND); // # 帮助提示
            }
            else if (this.selectedItem == 10)
            {
                keyPressed(KEY_NUM0); // 0 退出
            }
            else
            {
                // Example: row 3 gives KEY_NUM1 + 3, which is KEY_NUM4, because the MIDP digit key
                // codes are consecutive.
                keyPressed(KEY_NUM1 + this.selectedItem);
            }

        }
    }

    protected final void pointerPressed(final int x, final int y)
    {
        System.out.println("pressed:" + x + " " + y);
        // 检查指定的坐标，判断其所在的菜单项
        int hit = findMenuItemAt(y);

        if (hit >= 0)
        {
            System.out.println("selected:" + hit);
            this.selectMenuItem(hit);
        }

        // Repaints whether or not a row was hit.
        this.repaint();
    }

    /**
     * @param y
     *            该值为大于0的整数
     * @return 所在菜单项索引值
     */
    private int findMenuItemAt(int y)
    {
        // On every second press this returns 0 without checking coordinates, and the caller then
        // runs index 0, which shows or hides the menu.
        if (pointerToggle)
        {
            pointerToggle = false;
            return 0;
        }
        else
        {
            pointerToggle = true;

            // Only y is used, with the same vertical centring as drawMenu, so any x inside a row's
            // band counts.
            int menuHeight = menuRowHeight * menuItems.length;
            int startY = (this.getHeight() - menuHeight) / 2;

            // Bands are inclusive at both ends, so a boundary y matches the upper row first; with
            // rows of 12 and startY 20, row 0 covers 21 to 33, row 1 covers 33 to 45, and y = 33
            // returns 0.
            for (int i = 0; i < menuItems.length; i++)
            {
                // 判断Y坐标点是否在当前菜单项中，如果在，返回当前菜单索引值
                if (y <= startY + (i + 1) * menuRowHeight + 1
                    && y >= startY + i * menuRowHeight + 1)
                {
                    return i;
                }
            }
            // -1 means outside the menu; the caller then only repaints.
            return -1;
        }
    }
}
