package fenveRa;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Holds an image as a pixel array so it can be turned in quarter steps. Call toImage after turning
 * to get a displayable Image.
 */
public class RotatableImage
{
    protected int width, height;
    protected int pixels[];
    private int background = 0xffffff;
    protected ColorModel colorModel;
    protected MemoryImageSource memoryimagesource;
    protected Image image;
   
    /**
     * Flushes the previous Image, then builds a new one from the current pixels, width and height.
     */
    public final Image toImage()
    {
        if (image != null)
        {
            image.flush();
            image = null;
        }
        memoryimagesource = new MemoryImageSource(width, height, colorModel, pixels, 0, width);
        image = Toolkit.getDefaultToolkit().createImage(memoryimagesource);
        return image;
    }

    // Create a new RotatableImage with appropriate data structures
    // and grab the pixel data from img
    RotatableImage(Image img)
    {
        // img must be fully loaded, since getWidth and getHeight return -1 otherwise. An
        // interrupted grab is only logged.
        this.width = img.getWidth(null);
        this.height = img.getHeight(null);
        System.out.println("width = " + width + ", height = " + height);
        this.pixels = new int[width * height];
        PixelGrabber grabber = new PixelGrabber(img, 0, 0, width, height, true);
        try
        {
            grabber.grabPixels();
        }
        catch(InterruptedException e)
        {
            System.err.println(e);
        }
        this.colorModel = grabber.getColorModel();
        this.pixels = (int[])grabber.getPixels();
    }

    // Rotate the image by 90 degrees clockwise
    public final void rotate90()
    {
        // Source row i becomes column newWidth-i-1, so the top row ends up on the right, e.g. 3x2
        // becomes 2x3. width and height are swapped only after the loop because writeRow uses
        // height as the new stride.
        int newWidth = height;
        int newHeight = width;
        int newPixels[] = new int[newWidth * newHeight];
        int row[] = new int[width];
        for(int i = 0; i < height; i++)
        {
            readRow(0, i, row);
            writeRow(newPixels, newWidth - i - 1, 0, row, newHeight);
        }

        // The pixel count is unchanged, so the result is copied into the existing array.
        System.arraycopy(newPixels, 0, pixels, 0, newPixels.length);
        width = newWidth;
        height = newHeight;
    }

    // Rotate the image by 90 degrees counterclockwise
    public final void rotate270()
    {
        // Each row is reversed and written as column i. The top row becomes the left column, with
        // its last pixel at the top.
        int newWidth = height;
        int newHeight = width;
        int newPixels[] = new int[newWidth * newHeight];
        int row[] = new int[width];
        int row2[] = new int[width];
        for(int i = 0; i < height; i++)
        {
            readRow(0, i, row);
            for(int j = 0; j < width; j++)
                row2[j] = row[width - j - 1];

            writeRow(newPixels, i, 0, row2, newHeight);
        }

        System.arraycopy(newPixels, 0, pixels, 0, newPixels.length);
        width = newWidth;
        height = newHeight;
    }

    private final void readRow(int i, int j, int row[])
    {
        int len = row.length;
        for(int k = 0; k < len; k++)
            row[k] = getPixel(i++, j);

    }

    /**
     * Out-of-range coordinates read as 0 instead of throwing.
     */
    public final int getPixel(int i, int j)
    {
        if(i < 0 || i >= width || j < 0 || j >= height)
            return 0;
        else
            return pixels[j * width + i];
    }

    /**
     * The last argument is the row stride of dest.
     */
    public final void putPixel(int dest[], int i, int j, int value, int stride)
    {
        dest[j * stride + i] = value;
    }

    private final void writeRow(int dest[], int i, int j, int row[], int len)
    {
        for(int k = 0; k < len; k++)
            putPixel(dest, i, j++, row[k], height);

    }
 
}
