/*
 * Draws decorative side pieces to the left and right of a rectangle, each built from a top image,
 * a stretched middle fill and a bottom image loaded from the applet's code base. loadImages
 * fetches the six images by name and waits for each to load; the first paint then composes each
 * side into an off-screen buffer the height of the frame and releases that side's source images.
 * Later paints only copy the two buffers beside the bounds, and release discards everything, after
 * which loadImages must run again before a side can be rebuilt.
 */
package fenveRa;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

public class ImageFrame
{
    /**
     * Source images; each is set to null once its side is buffered, and a side is built only when
     * all three of its images are present.
     */
    Image leftTop, leftFill, leftBottom;
    Image rightTop, rightFill, rightBottom;

    /**
     * Composed left side, created on first paint; leftSize holds its pixel size.
     */
    Image leftBuffer;
    Dimension leftSize = new Dimension();

    Image rightBuffer;
    Dimension rightSize = new Dimension();

    Rectangle bounds;

    Applet applet;

    private final void releaseLeftImages()
    {
        if (leftTop != null)
        {
            leftTop.flush();
            leftTop = null;
        }

        if (leftBottom != null)
        {
            leftBottom.flush();
            leftBottom = null;
        }

        if (leftFill != null)
        {
            leftFill.flush();
            leftFill = null;
        }
    }

    private final void releaseRightImages()
    {
        if (rightTop != null)
        {
            rightTop.flush();
            rightTop = null;
        }

        if (rightBottom != null)
        {
            rightBottom.flush();
            rightBottom = null;
        }

        if (rightFill != null)
        {
            rightFill.flush();
            rightFill = null;
        }
    }

                        // Constructor
    public ImageFrame(Rectangle frameBounds, Rectangle bound, Applet wrapper)
    {
        bounds = new Rectangle(frameBounds);
        // The frame keeps frameBounds' position and width but is cut to bound's height when that
        // is smaller. Example: a frameBounds height of 400 and a bound height of 300 give a frame
        // 300 high.
        if(bound.height < frameBounds.height)
            bounds.setSize(frameBounds.width, bound.height);
        applet = wrapper;
    }

                        // 화면에 그린다.
    public final void paint(Graphics g)
    {
        // Buffers are built lazily, after the images are loaded and sized; a side whose images are
        // missing stays null and is tried again on every paint.
        if(null == leftBuffer) buildLeftBuffer();
        if(null == rightBuffer) buildRightBuffer();

        // The left buffer ends at bounds.x and the right one begins at bounds.x + bounds.width, so
        // both sit just outside the frame.
        g.drawImage(leftBuffer, bounds.x - leftSize.width, bounds.y, applet);
        g.drawImage(rightBuffer, bounds.x + bounds.width, bounds.y, applet);
    }
                                        // 생성된 이미지를 해제한다.
    public final void release()
    {
        // Also drops the buffers, so the next paint rebuilds a side only if loadImages has
        // supplied its source images again.
        releaseLeftImages();
        releaseRightImages();

        if(null != leftBuffer)
        {
            leftBuffer.flush();
            leftBuffer = null;
        }

        if(null != rightBuffer)
        {
            rightBuffer.flush();
            rightBuffer = null;
        }
    }
                        // url에서 이미지를 로드한다.
    public final void loadImages(int iCount, String[] strID, String[] strImages)
    {
        // Every image is registered under the same id 0, so waitForID(0) waits for the image just
        // added and the images load one after another.
        MediaTracker mt = new MediaTracker(applet);
        int id = 0;

        for(int i = 0; i < iCount; i++)
        {
            try
            {
                // Names must match exactly in lower case; an unknown name loads nothing, and a
                // name given twice replaces the earlier image in its field.
                if(strID[i].equals("lefttop"))
                {
                    leftTop = applet.getImage(applet.getCodeBase(), strImages[i]);
                    mt.addImage(leftTop, id);
                }
                else if(strID[i].equals("leftfill"))
                {
                    leftFill= applet.getImage(applet.getCodeBase(), strImages[i]);
                    mt.addImage(leftFill, id);
                }
                else if(strID[i].equals("leftbottom"))
                {
                    leftBottom= applet.getImage(applet.getCodeBase(), strImages[i]);
                    mt.addImage(leftBottom, id);
                }
                else if(strID[i].equals("righttop"))
                {
                    rightTop= applet.getImage(applet.getCodeBase(), strImages[i]);
                    mt.addImage(rightTop, id);
                }
                else if(strID[i].equals("rightfill"))
                {
                    rightFill= applet.getImage(applet.getCodeBase(), strImages[i]);
                    mt.addImage(rightFill, id);
                }
                else if(strID[i].equals("rightbottom"))
                {
                    rightBottom= applet.getImage(applet.getCodeBase(), strImages[i]);
                    mt.addImage(rightBottom, id);
                }

                mt.waitForID(id);
            }
            catch(InterruptedException ie)
            {
                // An interrupted wait is logged and the loop goes on to the next image, so this
                // one may still be loading.
                System.out.println(ie.toString());
            }
        }
    }

                        // 좌측 이미지 버퍼링
    private final void buildLeftBuffer()
    {
        if(null == leftTop
           || null == leftBottom
           || null == leftFill)
        {
            return;
        }

        // Sizes are read after loadImages has waited; AWT reports -1 for a size it does not know
        // yet.
        int topWidth = leftTop.getWidth(applet);
        int topHeight = leftTop.getHeight(applet);

        int bottomWidth = leftBottom.getWidth(applet);
        int bottomHeight = leftBottom.getHeight(applet);

        int fillWidth = leftFill.getWidth(applet);
        int fillHeight = leftFill.getHeight(applet);

        // The side is as wide as its widest piece and as tall as the frame; narrower pieces are
        // drawn from the left edge.
        leftSize.width = Math.max(topWidth, bottomWidth);
        leftSize.width = Math.max(leftSize.width, fillWidth);
        leftSize.height = bounds.height;
    
        leftBuffer = applet.createImage(leftSize.width, leftSize.height);
        Graphics g = leftBuffer.getGraphics();
        Rectangle rect = new Rectangle(0, 0, topWidth, topHeight);
        
                        // 상단 이미지
        g.drawImage(leftTop, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                    0, 0, topWidth, topHeight, applet);
                        // 하단이미지 
        rect.setBounds(0, leftSize.height - bottomHeight, bottomWidth, bottomHeight);
        g.drawImage(leftBottom, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                    0, 0, bottomWidth, bottomHeight, applet);
                        
        // 중간 채울 영역
        rect.setBounds(0, topHeight, fillWidth, leftSize.height - topHeight - bottomHeight);
        // The fill image is scaled to cover the space between the top and bottom pieces. Example:
        // a frame 300 high with a top 20 high and a bottom 30 high gives a fill drawn 250 high
        // starting at y = 20.
        g.drawImage(leftFill, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                    0, 0, fillWidth, fillHeight, applet);

        // The buffer's Graphics is disposed and the source images released, since later paints use
        // only the buffer.
        g.dispose();

                        // image resource release
        releaseLeftImages();
    }
                        // 우측 이미지 버퍼링
    private final void buildRightBuffer()
    {
        // Mirrors buildLeftBuffer for the right-hand images, with the same all-three requirement,
        // layout and release of the sources.
        if(null == rightTop
           || null == rightBottom
           || null == rightFill)
        {
            return;
        }

        int topWidth = rightTop.getWidth(applet);
        int topHeight = rightTop.getHeight(applet);

        int bottomWidth = rightBottom.getWidth(applet);
        int bottomHeight = rightBottom.getHeight(applet);

        int fillWidth = rightFill.getWidth(applet);
        int fillHeight = rightFill.getHeight(applet);

        rightSize.width = Math.max(topWidth, bottomWidth);
        rightSize.width = Math.max(rightSize.width, fillWidth);
        rightSize.height = bounds.height;

        rightBuffer = applet.createImage(rightSize.width, rightSize.height);
        Graphics g = rightBuffer.getGraphics();
        Rectangle rect = new Rectangle(0, 0, topWidth, topHeight);
        
                        // 상단 이미지
        g.drawImage(rightTop, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                    0, 0, topWidth, topHeight, applet);
                        // 하단이미지 
        rect.setBounds(0, rightSize.height - bottomHeight, bottomWidth, bottomHeight);
        g.drawImage(rightBottom, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                    0, 0, bottomWidth, bottomHeight, applet);
                        // 중간 채울 영역
        rect.setBounds(0, topHeight, fillWidth, rightSize.height - topHeight - bottomHeight);
        g.drawImage(rightFill, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                    0, 0, fillWidth, fillHeight, applet);
        g.dispose();
        
                        // image resource release
        releaseRightImages();
    }
}
