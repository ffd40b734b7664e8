package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One clickable region of a page, filled from key/value parameters by applyParam. It keeps tinted
 * overlay images per hover state and zoom level, and for mosaics a cached pixelated image, until
 * the flush methods drop them.
 */
class LinkArea
{
	Point position = new Point();  // Left-top point of the link
	
	Rectangle bounds = new Rectangle();
	
	Rectangle areaBounds = null;  // Target rectangle the mosaic image is painted into
	
	Point origin = new Point();
	
	Point offset = new Point();
	
	boolean visible = false;  // Set while the link lies in view; cleared when the URL cannot be resolved
	
	boolean opened = false;
				
	boolean enabled;
		
	boolean hasComment;  // If the link has its own comment
	
	boolean hasSize = false;  // Set when POS2X/POS2Y are given
	boolean hasPopupSize = false;  // If the popup window information is specified using PopupWidth/PopupHeight
   	
   	// Link URL related parameters
	String urlString = null;  // If the link has a URL, it would be specified here.
	String rawUrl = null;  // Unmodified URL parameter
	String target = "_blank";  // Browser target window
	URL resolvedUrl = null;
	String altText = null;
	
	int pageIndex;  // Pointed page index
	
	// Second position (POS2X, POS2Y), used as the mosaic size
	int x2;
	int y2;
	
	// The text comment displayed as link tooltip
	String comment = null;
	
	// The image, and the image shown while the link is hovered
	Image image = null;
	String linkImage = null;
	URL imageUrl = null;
	Image hoverImg = null;
	
	// File name and address of the hover image
	String hoverImage = null;
	URL hoverUrl = null;
	
	// The popup window information
	int popupWidth;
	int popupHeight;
	
   	int alpha = 128; // the transparency for tinted images
	
	// Tint colors and their cached tinted images
	Color overColor;
	Image overImage;
	Color outColor;
	Image outImage;
	Color overZoomOutColor;
	Image overZoomOutImage;
	Color outZoomOutColor;
	Image outZoomOutImage;
	
	int linkId = -1;
	
	String owner = null;  // specify who can see this link
	
	int shapeType;  // 1: area, 2: mosaic, 3: image, 4: image with an explicit size
	
	Image popupImage = null;  // Cached mosaic image
	
	//-----------------------------------------------------------------------------
	
	/*
	 * Extract each param from String and apply the value of element to the fields of this link
	 */
	public void applyParam( String key, String val )
	{
		if ( val == null || val.equals("") )
			return;

		// Numeric values go through Integer.parseInt without a catch, so non-numeric text throws
		// NumberFormatException to the caller. Empty values return above and leave the fields
		// untouched.
		if ( key.equals("POSX")  )  // Position x
		{
			position.x = Integer.parseInt(val, 10);
		}
		else if ( key.equals("POSY")  )  // Position y
		{
			position.y = Integer.parseInt(val, 10);
		}		
		else if ( key.equals("TARGET")  )  // Browser target window
		{
			target = val;
		}
		else if ( key.equals("POPUPWIDTH")  )
		{
			popupWidth = Integer.parseInt(val, 10);
			// Either popup dimension alone sets hasPopupSize; the other stays 0 unless it is given
			// too.
			hasPopupSize = true;
		}
		else if ( key.equals("POPUPHEIGHT")  )
		{
			popupHeight = Integer.parseInt(val, 10);
			hasPopupSize = true;
		}
		else if ( key.equals("URL")  )  // URL this link points to
		{
			urlString = val;
			rawUrl = val;
		}
		else if ( key.equals("PAGENUM")  )  // No. of the page this link points to
		{
			pageIndex = Integer.parseInt(val, 10) - 1;  // '- 1' makes the 1-based page number a 0-based index
		}
		else if ( key.equals("LINKIMG")  )  // Image of the link
		{
			linkImage = val;
			// LINKIMG sets shape 3, but a TYPE key applied later overrides it, so parameter order
			// decides the final shape.
			shapeType = 3;
		}
		else if ( key.equals("LINKHOVERIMG")  )  // Image of the link when hovered
		{
			hoverImage = val;
		}
		else if ( key.equals("COMMENT")  )
		{
			comment = val;
			hasComment = true;
		}
		else if ( key.equals("POS2X")  )
		{
			x2 = Integer.parseInt(val, 10);
			hasSize = true;
		}
		else if ( key.equals("POS2Y")  )
		{
			y2 = Integer.parseInt(val, 10);
			hasSize = true;
		}
		else if ( key.equals("TYPE") )
		{
			// Any TYPE value other than Mosaic or Area leaves shapeType unchanged.
			if ( val.equalsIgnoreCase("Mosaic") )
			{
				shapeType = 2;
			}
			else if ( val.equalsIgnoreCase("Area") )
			{
				shapeType = 1;
			}
		}
		else if ( key.equals("COLOROVER") )
		{
			// Example: "FF8000" gives red 255, green 128, blue 0. This constructor ignores any
			// alpha bits.
			overColor = new Color( Integer.parseInt(val, 16) );  // Create a color value from a single integer in hex, first 2 digits for red, etc.
		}
		else if ( key.equals("COLOROUT") || key.equals("COLORSPOT") )
		{
			outColor = new Color( Integer.parseInt(val, 16) );
		}
		else if ( key.equals("COLOROVERZOOMOUT") || key.equals("COLOROVEROUT") )
		{
			overZoomOutColor = new Color( Integer.parseInt(val, 16) );
		}
		else if ( key.equals("COLOROUTZOOMOUT") || key.equals("COLORSPOTOUT") )
		{
			outZoomOutColor = new Color( Integer.parseInt(val, 16) );
		}
		else if ( key.equals("OWNER") )
		{
			owner = val;
		}
	}
	
	//-----------------------------------------------------------------------------
	
	public void flushImages()
	{
		if ( overImage != null )
		{
			overImage.flush();
			overImage = null;
		}
		
		if ( outImage != null )
		{
			outImage.flush();
			outImage = null;
		}		
		
		flushPopupImage();
	}
	
	//-----------------------------------------------------------------------------
	
	public boolean isVisibleTo( String user )
	{
		// Without an owner the link is public. With one, only "superuser" or a user equal to owner
		// sees it; a null user does not.
		if ( owner == null )
			return true;
		
		if ( user == null )
		{
			if ( owner == null )
				return true;
			else
				return false;
		}	
		else
		{
			if ( user.equals("superuser") )
				return true;
			else
				if ( user.equals(owner) )
					return  true;
			else
				return false;
		}
	}
	
	//-----------------------------------------------------------------------------
	
	/*
	 * Paint the link as a rectangular area.
	 * If outer border width is of a non-zero value, then its color must be also specified,
	 * i.e. borderColor != null.
	 */ 
	public void paintArea( Graphics g, Rectangle area, Applet app
							, Rectangle viewRect
							, boolean mouseOver
							, Image image
							, boolean zoomedIn
							, int borderWidth
							, Color borderColor )
	{
		// The tinted image is looked up before clipping, so its cache is sized to the whole area.
		// The clipping below changes area in place, so the caller's rectangle changes too.
		Image tintedImage = getTintedImage( area, app, image, mouseOver, zoomedIn );	
		if ( tintedImage == null )
			tintedImage = image;

		if ( !area.intersects(viewRect) )
		{
			return;
		}
		
		// Clip to the view's left and top edges. Example: x = -10, width = 50 becomes x = 0, width
		// = 40.
		if ( area.x < 0 ) 
		{
			area.width = area.width + area.x;
			area.x = 0;
		}
		if ( area.y < 0 )
		{
			area.height = area.height + area.y;
			area.y = 0;
		}
		
		// The right and bottom clip compares against the view's width and height only, so area
		// must be in view coordinates with the view at 0,0.
		if ( area.x + area.width > viewRect.width )
			area.width = viewRect.width - area.x;
		
		if ( area.y + area.height > viewRect.height )
			area.height = viewRect.height - area.y;		

		// Draw the border first
		if ( mouseOver )
		{		
			if ( (borderWidth > 0) && (borderColor != null) )
			{
				Color oldColor = g.getColor();		
				g.setColor(borderColor);		
				
				// Paint the four sides: top, left, bottom, right
				g.fillRect( area.x - borderWidth, area.y - borderWidth, area.width + 2 * borderWidth, borderWidth );
				g.fillRect( area.x - borderWidth, area.y, borderWidth, area.height );
				
				g.fillRect( area.x - borderWidth, area.y + area.height, area.width + 2 * borderWidth, borderWidth );
				g.fillRect( area.x + area.width, area.y, borderWidth, area.height );
								
				g.setColor(oldColor);
			}
		}

		if ( tintedImage != null )
		{
			// Copies at 1:1 scale from the image's top-left corner. The image must be at least
			// area-sized, which getTintedImage keeps true for tinted images.
			g.drawImage( tintedImage
					, area.x, area.y, area.x + area.width, area.y + area.height
					, 0, 0, area.width, area.height, app );
		}
	}
	
	//-----------------------------------------------------------------------------
	
	public void releaseImages()
	{
		// Both flush methods are needed. flushImages drops the non-zoom-out tints and the popup
		// mosaic; flushZoomOutImages drops the zoom-out tints.
		flushImages();
		flushZoomOutImages();
	}
	
	//-----------------------------------------------------------------------------

	public void resolveUrl( URL base )
	{
		
		// Without a URL, resolvedUrl stays null. The "pageto" and "javascript:" forms below also
		// leave it null.
		if ( urlString == null )
			return;
		
		try
		{
			// Page jumps are not resolved as URLs
			if ( urlString.indexOf("pageto") == 0 )
				return;
	        
	        // For event dispatching to JavaScript
	        if ( urlString.indexOf("javascript:") == 0 )
	        	return;
	        
			if ( (urlString.length() > 4) && (urlString.substring(0, 3).equals("http")) )
				resolvedUrl = new URL( urlString );
			else				
				resolvedUrl = new URL( base, urlString );
		}
		catch (MalformedURLException e)
		{
			// A malformed URL is logged, not thrown, and resolvedUrl keeps its previous value.
			visible = false;				
			System.err.println( e.toString() );
		}
	}
	
	//-----------------------------------------------------------------------------

	public void flushPopupImage()
	{
		if ( popupImage != null )
		{
			popupImage.flush();
			popupImage = null;
		}
	}
	
	//-----------------------------------------------------------------------------

	public void flushZoomOutImages()
	{
		if ( overZoomOutImage != null )
		{
			overZoomOutImage.flush();
			overZoomOutImage = null;
		}
		
		if ( outZoomOutImage != null )
		{
			outZoomOutImage.flush();
			outZoomOutImage = null;
		}
	}

	//-----------------------------------------------------------------------------
	
	private Image getTintedImage( Rectangle area, Applet app
					, Image image
					, boolean mouseOver
					, boolean zoomedIn )
	{
		// Set when a new tinted image has to be created
		boolean load = false;
		
		Image tintedImage = null;
		
		if ( shapeType == 2 )
			return null;
		
		if ( mouseOver )
		{
			if ( (zoomedIn ? overColor : overZoomOutColor) != null )
			{
				if ( zoomedIn )
				{
					if ( overImage == null )
					{
						// Reuse the other zoom level's image when it has the same color and is at
						// least as large as the area; otherwise build a new one. A null second
						// color never compares equal, so it forces a new image.
						if ( (overColor.equals(overZoomOutColor))
							&& (overZoomOutImage != null) )
						{
							if (	(overZoomOutImage.getWidth(app) < area.width)
								|| (overZoomOutImage.getHeight(app) < area.height) )
							{
								load = true;
							}
							else
							{
								overImage = overZoomOutImage;
							}
						}
						else
						{
							load = true;
						}
					}
					else
					{
						// A cached image smaller than the area is flushed and rebuilt. A larger
						// one is kept, since drawing copies only its top-left area.width by
						// area.height part.
						if (	(overImage.getWidth(app) < area.width)
							|| (overImage.getHeight(app) < area.height) )
						{
							overImage.flush();
							overImage = null;
							load = true;
						}
					}
					
					if ( load )
					{
						overImage = ImageUtils.createTintedImage( app, area.width, area.height
													, overColor, alpha );	
					}
					tintedImage = overImage;
				}
				else
				{
					if ( overZoomOutImage == null )
					{
						if ( (overZoomOutColor.equals(overColor))
								&& (overImage != null) )
						{
							if (	(overImage.getWidth(app) < area.width)
								|| (overImage.getHeight(app) < area.height) )
							{
								load = true;
							}
							else
							{
								overZoomOutImage = overImage;
							}
						}
						else
						{
							load = true;
						}	
					}
					else
					{
						if (	(overZoomOutImage.getWidth(app) < area.width)
							|| (overZoomOutImage.getHeight(app) < area.height) )
						{
							overZoomOutImage.flush();
							overZoomOutImage = null;		
							load = true;
						}
					}
					
					if ( load )
					{
						overZoomOutImage = ImageUtils.createTintedImage( app, area.width, area.height
																		, overZoomOutColor, alpha );	
					}
					tintedImage = overZoomOutImage;
				}
			}
		}
		else
		{
			if ( (zoomedIn ? outColor : outZoomOutColor) != null )
			{
				if ( zoomedIn )
				{
					if ( outImage == null )
					{
						if ( (outColor.equals(outZoomOutColor))
								&& (outZoomOutImage != null) )
						{
							if (	(outZoomOutImage.getWidth(app) < area.width)
									|| (outZoomOutImage.getHeight(app) < area.height) )
							{
								load = true;
							}
							else
							{
								outImage = outZoomOutImage;
							}
						}
						else
						{
							load = true;
						}	
					}
					else
					{
						if (	(outImage.getWidth(app) < area.width)
								|| (outImage.getHeight(app) < area.height) )
						{
							outImage.flush();
							outImage = null;
							load = true;
						}
					}

					if ( load )
					{
						outImage = ImageUtils.createTintedImage( app, area.width, area.height
								, outColor, alpha );
					}				
					tintedImage = outImage;
				}
				else
				{
					if ( outZoomOutImage == null )
					{
						if ( (outZoomOutColor.equals(outColor))
								&& (outImage != null) )
						{
							if (	(outImage.getWidth(app) < area.width)
								|| (outImage.getHeight(app) < area.height) )
							{
								load = true;
							}
							else
							{
								outZoomOutImage = outImage;
							}
						}
						else
						{
							load = true;
						}	
					}
					else
					{
						if (	(outZoomOutImage.getWidth(app) < area.width)
									|| (outZoomOutImage.getHeight(app) < area.height) )
						{
							outZoomOutImage.flush();
							outZoomOutImage = null;				
							load = true;
						}
					}

					if ( load )
					{
						outZoomOutImage = ImageUtils.createTintedImage( app, area.width, area.height
								, outZoomOutColor, alpha );
					}				
					tintedImage = outZoomOutImage;
				}
			}
		}
				
		return tintedImage;
	}

	//-----------------------------------------------------------------------------
	
	/*
	 * Paint the mosaic image of a link on one page. side is the PageLayout.classifyRect value:
	 * 0 for this page, 1 for the next one.
	 */
	public void paintPopupMosaic( Graphics g, Applet app
							, Image image
							, int side
							, final PageLayout layout )
	{
		if ( shapeType != 2 )
			return;
				
		// Mosaics require areaBounds to be set before painting. It is tested against the pan size
		// placed at 0,0.
		Rectangle paintRect = areaBounds;
		
		Rectangle test = layout.getPanBounds();
		test.setLocation(0, 0);
		
		if ( !paintRect.intersects(test) )
			return;

		if ( popupImage == null && image == null )
			return;
		
		// The pixelated image is built once and reused until flushPopupImage; later calls ignore
		// the image argument.
		if ( popupImage == null )
		{
			Rectangle firstLevel = layout.pageModel.levelBounds[ 0 ];
			if ( side == 1 )
			{
				// With side 1 the position is shifted back by the first level's width or
				// height. Example: first level width 800 and position.x 900 read from x 100.
				if ( layout.orientation == 1 )  // Left/right split
				{
					popupImage = ImageUtils.createPixelatedImage( app, image
							, position.x - firstLevel.width, position.y
							, x2, y2, 1 );
				}
				else
				{
					popupImage = ImageUtils.createPixelatedImage( app, image
							, position.x, position.y - firstLevel.height
							, x2, y2, 1 );
				}
			}
			else			
			{
				popupImage = ImageUtils.createPixelatedImage( app, image
												, position.x, position.y
												, x2, y2, 1 );
			}
			
			if ( popupImage == null )
				return;
		}

		if ( popupImage != null ) 
		{
			// Stretches the x2 by y2 mosaic onto paintRect.
			g.drawImage( popupImage							
					, paintRect.x, paintRect.y, paintRect.x + paintRect.width, paintRect.y + paintRect.height
					, 0, 0, x2, y2, app );	
		}		
	}
	
	//-----------------------------------------------------------------------------

	/*
	 * Paint the mosaic image composed from both halves of a split page (side -2 of
	 * PageLayout.classifyRect).
	 */
	public void paintSplitMosaic( Graphics g, Applet app
							, Image leftImage
							, Image rightImage
							, int side
							, final PageLayout layout )
	{
		if ( shapeType != 2 )
			return;

		if ( side != -2 )
			return;
		
		Rectangle paintRect = areaBounds;
		
		Rectangle test = layout.getPanBounds();
		test.setLocation(0, 0);
		
		if ( !paintRect.intersects(test) )
			return;

		if ( popupImage == null )
		{
			// Both halves are needed only the first time; after that the cached popupImage is
			// drawn.
			if ( leftImage == null || rightImage == null )
				return;
			
			Rectangle firstLevel = layout.getLevelSize(0);
			
			popupImage = app.createImage(x2, y2);
			
			Graphics popupGraphics = popupImage.getGraphics();
			
			Rectangle adjustedRect = new Rectangle( position.x, position.y, x2, y2 );
			// Clip the first part to the first level. Example: level width 800, position.x 760 and
			// x2 100 give width 40 from the left image. The remaining 60 columns come from the
			// right image starting at its x 0, placed after those 40.
			if ( firstLevel.width < adjustedRect.x + adjustedRect.width )
			{
				adjustedRect.width = firstLevel.width - adjustedRect.x;
			}
			
			if ( firstLevel.height < adjustedRect.y + adjustedRect.height )
			{
				adjustedRect.height = firstLevel.height - adjustedRect.y;
			}
			
			Rectangle source = new Rectangle( 0, 0, adjustedRect.width, adjustedRect.height );
			
			// Draw left image
			ImageUtils.drawPixelated( popupGraphics, app, leftImage
									, adjustedRect, source
									, 1 );
		
			if ( layout.orientation == 1 )  // Left/right split
			{
				source.setLocation( adjustedRect.width, 0 );
				adjustedRect.setBounds( 0, position.y, x2 - adjustedRect.width, y2 );
				source.setSize( adjustedRect.width, adjustedRect.height );
			}
			else if ( layout.orientation == 2 )  // Top/bottom split
			{
				source.setLocation( 0, adjustedRect.height );
				adjustedRect.setBounds( position.x, 0, x2, y2 - adjustedRect.height );
				source.setSize( adjustedRect.width, adjustedRect.height );
			}
							 
			// Draw right image
			ImageUtils.drawPixelated( popupGraphics, app, rightImage
					, adjustedRect, source
					, 1 );

			// Only the graphics context is released; popupImage stays cached.
			popupGraphics.dispose();
			
			if ( popupImage == null )
				return;			
		}

		if ( popupImage != null ) 
		{
			g.drawImage( popupImage							
					, paintRect.x, paintRect.y, paintRect.x + paintRect.width, paintRect.y + paintRect.height
					, 0, 0, x2, y2, app );	
		}		
	}
	
	//-----------------------------------------------------------------------------
}
