/*
 * Hit-tests a point against a rectangle's border and draws an XOR frame around an area, both using
 * a 3 px band on each side of the border. handleAt classifies the point as outside, inside or on
 * one of eight border handles; drawHandles paints the frame in cyan for the selected area and
 * light gray otherwise.
 */
package fenveRa;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ResizeHandles
{
    public boolean enabled = false;
    private final int handleSize = 3;
    private final int handleOffset = 10;
    
    // 0 = outside, 1 = inside (move), 2..9 = border handles clockwise from the top-left corner
    public final int handleAt(Rectangle r, int x, int y)
    {
        if (r == null)
        {
            return 0;
        }
        
        // For r at (10, 10) sized 100 by 50, inner is (13, 13) 94 by 44 and outer (7, 7) 106 by
        // 56, so (8, 30) is left of inner and returns 9, while (110, 8) returns 4.
        Rectangle inner, outer;
        inner = r.getBounds();
        inner.grow((-handleSize), (-handleSize));
        outer = r.getBounds();
        outer.grow(handleSize, handleSize);
        
        if (inner.contains(x, y))
        {
            return 1;
        }
        
        if (outer.contains(x, y))
        {
            if (x < inner.x)
            {
                if (y < inner.y)
                {
                    return 2;
                }
                else if (y >= inner.y+inner.height)
                {
                    return 8;
                }
                else
                {
                    return 9;
                }
            }
            else if (x >= inner.x+inner.width)
            {
                if (y < inner.y)
                {
                    return 4;
                }
                else if (y >= inner.y+inner.height)
                {
                    return 6;
                }
                else
                {
                    return 5;
                }
            }
            else
            {
                if (y < inner.y)
                {
                    return 3;
                }
                else if (y >= inner.y+inner.height)
                {
                    return 7;
                }
            }
        }
        // Reached for a point outside outer.
        return 0;
    }
    
    public final void drawHandles(Graphics g, LinkArea area, Rectangle areaToDraw, LinkArea selection)
    {
        boolean selected = false;
        
        int s = handleSize;
        if (selection != null)
        {
            // Identity comparison: selected only when area is the very object passed as selection.
            if (area == selection)
            {
                selected = true;
            }
        }
        // XOR drawing means painting the same frame again in the same mode restores the pixels, so
        // a second call erases the handles.
        if (selected)
        {
            g.setXORMode(Color.cyan);
        }
        else
        {
            g.setXORMode(Color.lightGray);
        }
        
        
        // Top and bottom bars extend s past both sides to cover the corners; the side bars span
        // only the height, so no pixel is XORed twice.
        g.fillRect(
            areaToDraw.x-s,
            areaToDraw.y-s,
            areaToDraw.width+s*2,
            s);
        g.fillRect(
            areaToDraw.x-s,
            areaToDraw.y,
            s,
            areaToDraw.height);
        g.fillRect(
            areaToDraw.x-s,
            areaToDraw.y+areaToDraw.height,
            areaToDraw.width+s*2,
            s);
        g.fillRect(
            areaToDraw.x+areaToDraw.width,
            areaToDraw.y,
            s,
            areaToDraw.height);
        // Back to normal painting for later drawing on this Graphics.
        g.setPaintMode();
    }
}
