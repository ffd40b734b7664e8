/*
 * Loads and places two page-turn arrow images, tracks which arrow the pointer last hit, and paints
 * the arrows plus an optional hover image near the pointer. loadParams must run first to fill the
 * offsets and images from name/value pairs. layout then derives any missing images and computes
 * the arrow rectangles, and sets ready once it succeeds. Only after that may hitLeft, hitRight and
 * the paint methods be called, since the bounds stay null until layout. The state field is shared
 * by the hit tests, the focus queries and every paint method.
 */
package fenveRa;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;

public class PageArrow
{
	private int horzOffset = 0; 
	private int vertOffset = 0;
	
	private Rectangle leftBounds; 
	private Rectangle rightBounds;
	
	/**
	 * The state codes are 0 idle, 1 left and 2 right. Only hitLeft, hitRight and reset write
	 * state.
	 */
	private int stateIdle = 0;
	private int stateLeft = 1;
	private int stateRight = 2;
	private int state = stateIdle;

	private Image leftImage;
	private Image rightImage;
	private Image leftFocusedImage;
	private Image rightFocusedImage;

	/**
	 * Set by the "toggle" parameter. When layout derives the plain images from the focused ones
	 * and this is false, the focused images are dropped, so the arrows never change look when hit.
	 */
	private boolean toggleOn = true;
	/**
	 * Stays false until layout has computed both arrow rectangles.
	 */
	private boolean ready = false;
		
	/**
	 * Hover images painted by paintOver. layout gives their bounds only a size; the origin is
	 * always 0,0.
	 */
	Image leftOverImage;
	Image rightOverImage;
	
	Rectangle leftOverBounds;
	Rectangle rightOverBounds;
	
	private Applet applet;
	
	private Rectangle pageBounds;
	private Rectangle viewBounds;

	/**
	 * The alpha layout passes to ImageUtils.applyAlpha when it builds the plain arrows from the
	 * focused ones.
	 */
	private int alpha = 128;
	
	//-----------------------------------------------------------------------------

	public PageArrow( Rectangle pageBounds, Rectangle viewBounds, Applet applet ) 
	{
		this.applet = applet;
		
		this.pageBounds = pageBounds;
		this.viewBounds = viewBounds;
	}

	//-----------------------------------------------------------------------------

	public boolean isActive()
	{
		// Both left (1) and right (2) count as active; only idle (0) does not.
		if ( state <= stateIdle )
			return false;
		
		return true;
	}

	//-----------------------------------------------------------------------------
	
	public boolean isLeftFocused()
	{
		if ( state != stateLeft )
			return false;
		
		return true;
	}

	//-----------------------------------------------------------------------------
	
	public boolean isRightFocused()
	{
		if ( state != stateRight )
			return false;
		
		return true;
	}
	
	//-----------------------------------------------------------------------------
	
	public void reset()
	{
		state = stateIdle;
	}
	
	//-----------------------------------------------------------------------------

	public boolean hitLeft(int x, int y)
	{
		// A miss leaves state as it was, so a previous hit stays focused until reset is called.
		if (leftBounds.contains(x, y)) 
		{
			state = stateLeft;
			return true;
		}

		return false;
	}

	//-----------------------------------------------------------------------------

	public void flushImages()
	{
		if ( leftImage != null )
		{
			leftImage.flush();
			leftImage = null;
		}

		if ( rightImage != null )
		{
			rightImage.flush();
			rightImage = null;
		}

		if ( leftFocusedImage != null )
		{
			leftFocusedImage.flush();
			leftFocusedImage = null;
		}

		if ( rightFocusedImage != null )
		{
			rightFocusedImage.flush();
			rightFocusedImage = null;
		}
	}
	
	//-----------------------------------------------------------------------------

	public boolean hitRight(int x, int y)
	{
		if (rightBounds.contains(x, y)) 
		{
			state = stateRight;
			return true;
		}

		return false;
	}

	//-----------------------------------------------------------------------------
	
	public boolean isReady()
	{
		return ready;
	}
	
	//-----------------------------------------------------------------------------

	public void paintLeft( Graphics g )
	{
		// Falls back to the plain image when no focused image exists, or when this arrow is not
		// the one last hit.
		if ( (leftFocusedImage != null) && (state == stateLeft) )
		{						
			g.drawImage( leftFocusedImage, leftBounds.x, leftBounds.y, applet );
		}
		else
		{
			g.drawImage( leftImage, leftBounds.x, leftBounds.y, applet );
		}
	}

	//-----------------------------------------------------------------------------
	
	public void paintRight( Graphics g )
	{
		if ( (rightFocusedImage != null) && (state == stateRight) )
		{						
			g.drawImage( rightFocusedImage, rightBounds.x, rightBounds.y, applet );
		}
		else
		{
			g.drawImage( rightImage, rightBounds.x, rightBounds.y, applet );
		}
	}

	//-----------------------------------------------------------------------------

	public void loadParams(int count, String[] names, String[] vals) 
	{
		// Each image is added under its parameter's index and waited for at once, so loading is
		// synchronous. A load error is only printed, and the image field is kept.
		MediaTracker tracker = new MediaTracker(applet);

		// The tracker ID equals the parameter index, so each waitForID blocks only for the image
		// added in that pass.
		int imageID = 0;

		// Parse parameters.
		for ( int d = 0; d < count; d++ ) 
		{
			imageID = d;
			try 
			{
				// Names are matched case-sensitively, and an unknown name is skipped. A bad number
				// makes parseInt throw NumberFormatException, which the InterruptedException
				// handler does not catch.
				if ( names[d].equals("horzOffset") )
				{
					horzOffset = Integer.parseInt(vals[d], 10);
				}
				else if ( names[d].equals("vertOffset") )
				{
					vertOffset = Integer.parseInt(vals[d], 10);
				}
				else if ( names[d].equals("left") )
				{
					leftImage = applet.getImage(applet.getCodeBase(), vals[d] );

					tracker.addImage( leftImage, imageID );

					tracker.waitForID( imageID);

					try
					{
						if (tracker.isErrorID(imageID))
						{
							System.out.println( "Loading Error exists : " + vals[d] );
						}
					}
					catch (Exception e)
					{
						leftImage.flush();
				  		leftImage = null;
					}
				}
				else if ( names[d].equals("right") )
				{
					rightImage = applet.getImage(applet.getCodeBase(), vals[d] );
					
					tracker.addImage( rightImage, imageID );

					tracker.waitForID( imageID );

					try
					{
						if (tracker.isErrorID(imageID))
						{
							System.out.println( "Loading Error exists : " + vals[d] );
						}
					}
					catch (Exception e)
					{
						rightImage.flush();
				  		rightImage = null;
					}
				}
				
				if ( names[d].equals("leftFocused") )
				{
					leftFocusedImage = applet.getImage( applet.getCodeBase(), vals[d] );

					tracker.addImage( leftFocusedImage, imageID );

					tracker.waitForID( imageID );

					try
					{
						if (tracker.isErrorID(imageID))
						{
							System.out.println( "Loading Error exists : " + vals[d] );
						}
					}
					catch (Exception e)
					{
						leftFocusedImage.flush();
						leftFocusedImage = null;
					}
				}
				else if ( names[d].equals("rightFocused") )
				{
					rightFocusedImage = applet.getImage( applet.getCodeBase(), vals[d] );
					
					tracker.addImage( rightFocusedImage, imageID );

					tracker.waitForID( imageID );

					try
					{
						if (tracker.isErrorID(imageID))
						{
							System.out.println( "Loading Error exists : " + vals[d] );
						}
					}
					catch (Exception e)
					{
						rightFocusedImage.flush();
						rightFocusedImage = null;
					}
				}				
				else if ( names[d].equals("toggle") )
				{
					// Any value other than exactly "on" turns toggling off.
					toggleOn = vals[d].equals("on");
				}
				else if ( names[d].equals("leftOver") )
				{
					leftOverImage = applet.getImage( applet.getCodeBase(), vals[d] );

					tracker.addImage( leftOverImage, imageID );

					tracker.waitForID( imageID );

					try
					{
						if (tracker.isErrorID(imageID))
						{
							System.out.println( "Loading Error exists : " + vals[d] );
						}
					}
					catch (Exception e)
					{
						leftOverImage.flush();
						leftOverImage = null;
					}
				}
				else if ( names[d].equals("rightOver") )
				{
					rightOverImage = applet.getImage( applet.getCodeBase(), vals[d] );
					
					tracker.addImage( rightOverImage, imageID );

					tracker.waitForID( imageID );

					try
					{
						if (tracker.isErrorID(imageID))
						{
							System.out.println( "Loading Error exists : " + vals[d] );
						}
					}
					catch (Exception e)
					{
						rightOverImage.flush();
						rightOverImage = null;
					}
				}
			}
			catch (InterruptedException e)
			{
				System.out.println( "Failed to get ImagePageArrow!" );
				System.out.println( e.toString() );
			}
		}

	}

	//-----------------------------------------------------------------------------
	
	public void paintOver( Graphics g, Point mouseLoc )
	{
		int x = mouseLoc.x;
		int y = mouseLoc.y;
		
		Rectangle bounds = null;
		Image image = null;
		
		// The over image is picked from state, so only the arrow last hit shows one. If its bounds
		// or image is null, nothing is painted.
		if ( leftOverBounds != null )
		{
			if ( state == stateLeft )
			{
				bounds = leftOverBounds;
				image = leftOverImage;
			}
		}			
		if ( rightOverBounds != null )
		{
			if ( state == stateRight )
			{
				bounds = rightOverBounds;
				image = rightOverImage;
			}						
		}		
		
		if ( (bounds != null) && (image != null) )
		{
			// Places the image just above the pointer, then clamps it inside the page. Example: a
			// 50x30 image, pointer (790,15) and page width 800 give y -15, clamped to 0, and x
			// 790+50>800, moved back to 750.
			y = y - bounds.height;
			if ( x < 0 )
				x = 0;
			if ( x + bounds.width > pageBounds.width )
				x = pageBounds.width - bounds.width;
			
			if ( y < 0 )
				y = 0;
			if ( y + bounds.height > pageBounds.height )
				y = pageBounds.height - bounds.height;
			
			g.drawImage( image, x, y, applet );
		}
	}
	
	//-----------------------------------------------------------------------------

	public void layout(final PageLayout pageLayout)
	{
        try
        {
        	int w;
        	int h;
        	int rightW;
        	int rightH;
        	
        	// When no plain images were given, both are built from the focused images with the
        	// alpha applied. A missing focused image then throws, which the catch below reports.
        	if ( (leftImage == null) && (rightImage == null) )
        	{
        		w = leftFocusedImage.getWidth( applet );
        		h = leftFocusedImage.getHeight( applet );
        		// getWidth and getHeight return -1 while an image is still loading. Returning here
        		// leaves ready false, so layout can be called again later.
        		if ( w < 0 || h < 0 )
        			return;
        		
        		rightW = rightFocusedImage.getWidth(applet);
            	rightH = rightFocusedImage.getHeight(applet);
            	if ( rightW < 0 || rightH < 0 )
            		return;
        		
        		leftImage = ImageUtils.applyAlpha( applet, leftFocusedImage
        													, alpha, false );
        		rightImage = ImageUtils.applyAlpha( applet, rightFocusedImage
        													, alpha, false );
        		
        		if ( !toggleOn )
        		{
        			leftFocusedImage.flush();
        			leftFocusedImage = null;
        			
        			rightFocusedImage.flush();
        			rightFocusedImage = null;        			
        		}
        	}
        	else
        	{
	        	w = leftImage.getWidth(applet);
	        	h = leftImage.getHeight(applet);
	        	if ( w < 0 || h < 0 )
	        		return;
	        	
	        	rightW = rightImage.getWidth(applet);
	        	rightH = rightImage.getHeight(applet);
	        	if ( rightW < 0 || rightH < 0 )
	        		return;
        	}
        	
        	// Left/right split: both arrows sit along the bottom of the view. Example: view height
        	// 600, vertOffset 20 and h 40 put the left arrow at y 540. With page width 800,
        	// horzOffset 10 and rightW 30, the right arrow is at x 760.
        	if (pageLayout.orientation == 1)  // Left/right split
        	{
        		leftBounds = new Rectangle( horzOffset, viewBounds.height
        				- vertOffset - h, w, h );

        		rightBounds = new Rectangle( pageBounds.width-horzOffset-rightW, viewBounds.height-vertOffset-rightH, rightW, rightH );  
        	}
        	else
        	{
        		// For any other orientation, both arrows are aligned to the right edge: the left
        		// arrow at the top, the right arrow at the bottom.
        		leftBounds = new Rectangle( pageBounds.width-horzOffset-w, vertOffset, w, h );        		
        		rightBounds = new Rectangle( pageBounds.width-horzOffset-rightW, pageBounds.height-vertOffset-rightH, rightW, rightH );  
        	}

           	ready = true;

           	// Computed after ready is set, so an over image that has not loaded yet gets a
           	// negative size. paintOver would then clamp with those values.
           	if ( leftOverImage != null )
        	{
        		w = leftOverImage.getWidth(applet);
               	h = leftOverImage.getHeight(applet);
        		leftOverBounds = new Rectangle( 0, 0, w, h );
        	}
        	if ( rightOverImage != null )
        	{
        		w = rightOverImage.getWidth(applet);
               	h = rightOverImage.getHeight(applet);
        		rightOverBounds = new Rectangle( 0, 0, w, h );
        	}        
        }
        catch (Exception e)
        {
        	// An exception before ready is set leaves ready false, and no arrow bounds may exist
        	// yet.
        	System.out.println("There are no page arrow images!");
        	System.out.println( e.toString() );
        }
	}
}
