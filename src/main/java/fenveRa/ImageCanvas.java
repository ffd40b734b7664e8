/*
 * Shows one AWT image on a canvas that sizes itself to that image and can swap in a rotated copy
 * made through a RotatableImage wrapper. setImage installs the image and the wrapper, and flipLeft
 * and flipRight replace the image with the wrapper's output; each of these resizes the canvas and
 * returns the new size. paint centres the image on an axis where it fits, otherwise draws it at
 * the offset from setOffset, then outlines it in black.
 */
package fenveRa;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class ImageCanvas extends Canvas
{
    Image        image       = null;
    ImageObserver  observer;
    /**
     * Null until setImage runs, so flipLeft and flipRight must not be called before it.
     */
    RotatableImage flipper     = null;
    
    /**
     * Drawing position used by paint on an axis where the image is larger than the canvas;
     * ToolWindow passes negated scrollbar values here.
     */
    int         offsetX    = 0;
    int         offsetY    = 0;
    
    ImageCanvas(ImageObserver o)
    {
        // Constructor
        
        observer   = o;
    };
    
    final Dimension flipLeft()
    {
        // Turn the image a quarter counter-clockwise and return
        // the image dimensions.
        
        flipper.rotate270();
        image = flipper.toImage();
        int width = image.getWidth(observer);
        int height = image.getHeight(observer);
        setSize(width, height);
            
        return new Dimension(width, height);
        
    };
    
    final Dimension setImage(Image newImage)
    {
        if (image != null)
        {
            // Releases the pixel data held for the previous image before it is replaced.
            image.flush();
            image = null;
        };
        
        flipper = new RotatableImage(newImage);
        image = newImage;
        
        // getWidth and getHeight give -1 while the size is not yet known to the observer, and that
        // value is then used by setSize and returned.
        int width = image.getWidth(observer);
        int height = image.getHeight(observer);
        setSize(width, height);
        
        return new Dimension(width, height);
    };
    
    final Dimension flipRight()
    {
        // Turn the image a quarter clockwise and return the
        // image dimensions.
        
        flipper.rotate90();
        image = flipper.toImage();
        int width = image.getWidth(observer);
        int height = image.getHeight(observer);
        setSize(width, height);
            
        return new Dimension(width, height);        
    };
    
    public final void paint(Graphics g)
    {
        if (image == null)
            return ;
            
        Dimension  canvasSize = getSize(); 
        Dimension  imageSize  = new Dimension(
            image.getWidth(observer),
            image.getHeight(observer));        
                                
        int ix = canvasSize.width - imageSize.width;
        // A canvas 400 wide and an image 300 wide give ix 100 and x 50 (centred); a wider image
        // makes ix negative and the scroll offset is used instead.
        int x = ((ix < 0) ? offsetX : ix/2);
        int iy = canvasSize.height - imageSize.height;
        int y = ((iy < 0) ? offsetY : iy/2);
        
        g.drawImage(image, x, y, observer);
        g.setColor(Color.black);
        // Subtracting one keeps the outline on the image's last row and column.
        g.drawRect(x, y,
            image.getWidth(observer)-1,
            image.getHeight(observer)-1);
    };
    
    public final void clearImage()
    {
        if (image == null)
            return;
        
        image.flush();
        image = null;
    };
    
    public final void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
        repaint();
    };
    
    public final void update(Graphics g)
    {
        // Calling paint directly skips the default background clear before each repaint.
        paint(g);
    };
};
