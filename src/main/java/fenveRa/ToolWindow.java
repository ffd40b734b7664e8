/*
 * Shows one page image in its own frame, with Flip Left and Flip Right buttons above an
 * ImageCanvas and scrollbars on the south and east edges. setImage and the flip buttons resize the
 * canvas and record the new image size, and updateScrollbars turns the canvas and image sizes into
 * scroll ranges. Scroll changes and window resizes pass the negated scroll values to the canvas as
 * its drawing offset. activePage records the page shown until release clears it, for callers of
 * isActivePage.
 */
package fenveRa;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ToolWindow extends Frame  implements WindowListener, ActionListener, ComponentListener, AdjustmentListener
{
    Applet applet = null;
    
    /**
     * -1 means no page is shown; set by the constructor and cleared by release.
     */
    int    activePage        = -1;    
    Button flipLeftButton    = null;
    Button flipRightButton   = null;
    Panel buttonPanel        = null;
    
            
    ImageCanvas    imageCanvas;

    /**
     * Last size returned by the canvas, read by updateScrollbars for the scroll ranges.
     */
    Dimension imageSize = null;
    
    ToolWindow(Image image,  int  pageNo, Applet applet)
    {
        super("DigitalBook Tool Window");
        
        addWindowListener(this);
        addComponentListener(this);
        setLayout(new BorderLayout());
        
        // GridLayout(1, 0) puts the buttons in one row of equal-width cells.
        buttonPanel = new Panel(new GridLayout(1,0));
        add(buttonPanel, BorderLayout.NORTH);
        
        flipLeftButton = new Button("Flip Left");
        buttonPanel.add(flipLeftButton);
        flipLeftButton.addActionListener(this);
        
        flipRightButton = new Button("Flip Right");
        buttonPanel.add(flipRightButton);
        flipRightButton.addActionListener(this);
        
        // The applet serves as the observer for the canvas's image sizes and drawing.
        imageCanvas   = new ImageCanvas(applet);
        // setImage needs imageCanvas in the frame before it packs, and it sets imageSize before
        // updateScrollbars reads it.
        add(imageCanvas,     BorderLayout.CENTER);
        setImage(image);
        
        activePage         = pageNo;
        
        // The scrollbars are field initializers, so they already existed when setImage ran above.
        horizontalScroll.addAdjustmentListener(this);
        verticalScroll.addAdjustmentListener(this);
        
        add(BorderLayout.SOUTH, horizontalScroll);    
        add(BorderLayout.EAST, verticalScroll);    
        pack();
        this.applet = applet;
    };
    
    public final void componentShown(ComponentEvent e)
    {
        // ignore
    };
    
    public final void processEvent(AWTEvent e)
    {
        // Window closing and resizing are handled here directly;
        // events are not passed on to the listeners.

        if (e.getID() ==  WindowEvent.WINDOW_CLOSING) 
        {
            // Disposing frees the window, and release drops the image and the canvas reference.
            dispose();
            release();
        }
        else
        if (e.getID() == ComponentEvent.COMPONENT_RESIZED)
        {
            // setValues in updateScrollbars resets both values to 0, so the offset sent next is 0,
            // 0.
            updateScrollbars();
            imageCanvas.setOffset(
                -horizontalScroll.getValue(),
                -verticalScroll.getValue());
        }
    };
    
    public final void componentResized(ComponentEvent e)
    {
        // ignore;
    };
    
    // Scrolling    
    Scrollbar horizontalScroll = new Scrollbar(Scrollbar.HORIZONTAL,
         1, 0, 1, 10);
    Scrollbar verticalScroll   = new Scrollbar(Scrollbar.VERTICAL,
         1, 0, 1, 10);
            
    public final void adjustmentValueChanged(AdjustmentEvent e)
    {
        // Negated values move the image left and up as the bars move right and down; the canvas
        // uses them only on an axis where the image is larger.
        imageCanvas.setOffset(
            -horizontalScroll.getValue(),
            -verticalScroll.getValue());
    };
    
    public final void componentHidden(ComponentEvent e)
    {
        // ignore
    };
    
    public final void windowDeactivated(WindowEvent e)
    {
        // ignore
    };
    
    public final void windowClosing(WindowEvent e)
    {
        dispose();
    };
    
    public final void release()
    {
        // Drops the displayed image and clears the active page.
        
        if (imageCanvas != null)
        {
            activePage = -1;
            imageCanvas.clearImage();
            // Afterwards imageCanvas is null, which updateScrollbars checks for.
            imageCanvas = null;
        };
    };
    
    final boolean isActivePage(int pageNo)
    {
        // Return true if 'pageNo' is the active page.
        
        if ((activePage == -1) ||
            (activePage != pageNo)) return false;
            
        return true;
    };
    
    public final void windowOpened(WindowEvent e)
    {
        // ignore
    };
    
    public final void windowClosed(WindowEvent e)
    {
        // ignore
    };
    
    public final void windowDeiconified(WindowEvent e)
    {
        // ignore
    };
    
    public final void windowActivated(WindowEvent e)
    {
        // ignore
    };
    
    public final void actionPerformed(ActionEvent e)
    {
        // Called when a button is pressed
        
        if (e.getSource() == flipLeftButton) 
        {
            imageSize = imageCanvas.flipLeft();
            // The flip changes the canvas size, so pack lays the frame out again around it.
            pack();
            repaint();
        }
        else
        if (e.getSource() == flipRightButton) 
        {
            imageSize = imageCanvas.flipRight();
            pack();
            repaint();
        }
    };
    
    final void setImage(Image newImage)
    {
        // Display the specified image.
        
        imageSize = imageCanvas.setImage(newImage);
        updateScrollbars();
        pack();
    };
    
    private final void updateScrollbars()
    {
        // Update the scrollbars to reflect the geometry
        // of the image canvas.
        
        if (imageCanvas == null) return;
        Dimension  canvasSize = imageCanvas.getSize();
        
        // A bar is shown only when the image is larger than the canvas on its axis.
        if (imageSize.width <= canvasSize.width)
            horizontalScroll.setVisible(false);
        else
            horizontalScroll.setVisible(true);
        if (imageSize.height <= canvasSize.height)
            verticalScroll.setVisible(false);
        else
            verticalScroll.setVisible(true);
        
        // Value 0, visible amount the canvas size, range 0 to the image size: an image 1200 wide
        // on a canvas 800 wide can scroll from 0 to 400.
        horizontalScroll.setValues(0,
            canvasSize.width, 0, imageSize.width);
        verticalScroll.setValues(0,
            canvasSize.height, 0, imageSize.height);
    };
    
    public final void windowIconified(WindowEvent e)
    {
        // ignore
    };
    
    public final void componentMoved(ComponentEvent e)
    {
        // ignore
    };
};
