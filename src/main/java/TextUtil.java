/*
 * Splits text into lines that fit a pixel width in a given font, measuring one character at a
 * time.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

final class TextUtil
{
    /**
     * 按指定宽度对文本进行折行，'\n'强制换行，'\t'替换为空格
     * @return 折行后的各行文本，text为null时返回null
     */
    static String[] wrapText(final String text, final Font font, int width)
    {
        if (text == null)
        {
            return null;
        }

        // 每行至少容纳一个汉字
        if (width < font.charWidth('\u54c8'))
        {
            width = font.charWidth('\u54c8');
        }

        // rest holds the text not yet split, pos the scan position in it, and lineWidth the pixel
        // width of rest's first pos characters.
        String rest = text;
        int pos = 0;
        int lineWidth = 0;
        Vector lines = new Vector();
        while (rest.length() > pos)
        {
            char ch = rest.charAt(pos);
            switch (ch)
            {
                case '\t':
                {
                    // The tab is replaced in place by seven spaces and the loop rereads pos, so
                    // those spaces are measured like normal characters.
                    StringBuffer buffer = new StringBuffer(rest);
                    buffer.deleteCharAt(pos);
                    buffer.insert(pos, "       ");
                    rest = buffer.toString();
                    continue;
                }
                case '\n':
                    // The newline itself is dropped; the text before it becomes a line even if
                    // empty.
                    lines.addElement(rest.substring(0, pos));
                    rest = rest.substring(pos + 1);
                    lineWidth = 0;
                    pos = 0;
                    continue;
                default:
                    // The overflowing character starts the next line and is measured again there
                    // with lineWidth 0.
                    if (lineWidth + font.charWidth(ch) > width)
                    {
                        lines.addElement(rest.substring(0, pos));
                        rest = rest.substring(pos);
                        lineWidth = 0;
                        pos = 0;
                        continue;
                    }
                    lineWidth += font.charWidth(ch);
                    pos++;
                    continue;
            }
        }
        // The remainder is always added, so empty text yields one empty line and a trailing
        // newline yields an empty last line.
        lines.addElement(rest);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
