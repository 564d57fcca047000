import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in a box of width x height: it breaks at '\n' and wraps to the width. When it has more
 * lines than the height holds, press scrolls it a line at a time.
 */
public final class TextBox
{
    private String text;
    private int width;
    private int height;
    private int x;
    private int y;
    private int lineGap;
    private boolean centred;
    private int indent;
    private int firstLine;
    private int rowHeight = 1;

    /**
     * The wrapped lines, made on the first draw with the font that draws them.
     */
    private Vector lines;

    public TextBox(String text, int width, int height)
    {
        this.text = text;
        this.width = width;
        this.height = height;
    }

    /**
     * x is the centre of the box when centred, else its left edge; y is its top. lineGap adds
     * pixels between lines, and indent moves left- or right-anchored lines in from the edge.
     */
    public final void setLayout(int x, int y, int lineGap, boolean centred, int indent)
    {
        this.x = x;
        this.y = y;
        this.lineGap = lineGap;
        this.centred = centred;
        this.indent = indent;
    }

    public final void draw(int anchor, Graphics g)
    {
        Font font = g.getFont();
        if (this.lines == null)
        {
            wrap(font);
        }
        this.rowHeight = font.getHeight() + this.lineGap;
        int left = this.centred ? this.x - this.width / 2 : this.x;
        int lineX = left + this.indent;
        if ((anchor & Graphics.HCENTER) != 0)
        {
            lineX = left + this.width / 2;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            lineX = left + this.width - this.indent;
        }
        for (int row = 0; row < visibleRows() && this.firstLine + row < this.lines.size(); row++)
        {
            g.drawString((String) this.lines.elementAt(this.firstLine + row), lineX, this.y + row * this.rowHeight, anchor);
        }
    }

    /**
     * 2 or up scrolls back a line, 8 or down on a line; other keys do nothing.
     */
    public final void press(int key)
    {
        if (this.lines == null)
        {
            return;
        }
        switch (key)
        {
        case -1:
        case 50:
            if (this.firstLine > 0)
            {
                this.firstLine--;
            }
            break;
        case -2:
        case 56:
            if (this.firstLine + visibleRows() < this.lines.size())
            {
                this.firstLine++;
            }
            break;
        }
    }

    private int visibleRows()
    {
        return Math.max(1, this.height / this.rowHeight);
    }

    private void wrap(Font font)
    {
        this.lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < this.text.length(); i++)
        {
            char c = this.text.charAt(i);
            if (c == '\n')
            {
                this.lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > this.width)
            {
                this.lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        if (line.length() > 0)
        {
            this.lines.addElement(line.toString());
        }
    }
}
