package fenveRa;

import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

/*------------------------------------------------------------------------------
	java類別說明		
			dBook 電子書瀏灠類別
------------------------------------------------------------------------------*/
public class dBook extends Applet 
						implements Runnable,
									MouseListener, MouseMotionListener, ActionListener, KeyListener 
{
	private final String version = "1.57.03";
    private final String buildNumber = "1074";
    private final String releaseCode = "F0909";
    
	private String bookName;
	
	private final int shortDelay = 1000;
	private final int longDelay = 2000;
	private int currentDelay = 1000;
	
	private boolean vStorePage = true;
	
	private final int defaultStep = 1;
	private final int pageStep = 1;
	
	private int[] pageIds;
	private int[] pageOffsets;
	private int[] pageOffsets2;
	
	private final int defaultSize = 100;
	private final int timeoutMs = 60000;

	// cycle delay 時間
	private final int cycleDelay = 1000;	
	
	private boolean sizeUnknown;
	
	private boolean autoScroll = true;

	// set while flipping or zooming is in progress
	public boolean closeUpPending = false;

	private boolean loaded;
	
	private boolean busy2;
	
	private int[] pageIndexes;
	private int currentChapter;
	private int currentPage;
	private int lastPageIndex;
	
	protected int firstPage2;        	
	protected int lastPage;   
	private Dimension pageSize;
	private Dimension viewSize;
	private Rectangle bookArea;
	private Rectangle viewBounds;
	
	private Rectangle closeUpBounds2;
	
	// ----------
	// back buffer
	// ----------
	
	private Image backBuffer = null;

	protected Image [][] pageImages = new Image [5][];
	
	protected Image leftImage = null, farImage = null;
	protected Image backImage = null, nextImage = null;

	private PageNavigator pageNavigator;
	
	// image given by the "LinkImg" parameter
	private Image blankImage; 
	
	private MediaTracker mediaTracker;
	
	private long elapsedTime;
	private long startTime;
	private long endTime;
	private boolean closeUpDrawn = false;
	
	private Rectangle zoomClip = new Rectangle();
	
	private int prevLeftPage	;
	private int prevRightPage	;
	private int leftPage		;
	private int rightPage		;
	private int flipOffset		;
	private boolean flipForward ;
	private int flipStep		;
	private int delayTime = 1000;

	private boolean animating = false;
	
	private int targetPage;
    BookmarkBar bookmarks = null;
	ImageFrame bookLoader;

	private Point cursorPoint = new Point (-1, -1);
	
	private boolean checkPending = true;
	private boolean linksChanged = true;
	
	private int firstVisiblePage = 1;
	private int lastVisiblePage ;

	private LinkArea [] hotspotArray;
	
	private boolean rightToLeft = false;

	private String [] paramNames = null;
	private String [] paramValues = null;
	
	private String [] infoFields = null;
	
	private PageShadow pageController ;
	private ScrollArrows annotationTool ;
	private PageArrow linkTool ;
	private CloseUpBox bookmarkTool;
	
	//
	// Animation control variables
	//
	private int minKeyFrames = 2;
	private int keyFrames = 5;	
	private int flipDuration = 400;

	private boolean ready2 = false;

	// pending action
	private int actionNext = 1;
	private int actionPrev = 2;
	private int actionGoto = 3;
	private int actionSlide = 4;
	private int actionJump = 5;
	
	private int pendingAction = 0;		
	private int pendingPage = -1;

	// links collected per page
	private Vector[] pageLists;
	
	// indicate if the wait cursor is needed
	private boolean waitCursor = true;
						
    private LinkParamLoader linkImageCache;
    
	private Splash linkHandler;
	
	private boolean ready3 = false;

	private int dragMode;
		
	private CrmReporter bookManager = null;

	boolean doublePage = true;
	int singlePage = -1, leftPageAlt = -1;
	
	boolean backBufferReady = false;
	
	RecordTable linkLog = null;
	
	boolean gotoPending = false;
	
	// not zoom page list
	int[] noZoomPages = null;

	ResizeHandles editState;

	int layoutMode = 1;
		
	int flipLimit = 0;
	
	PageLayout zoomView = null;

	PageRenderer imageRenderer = null;

	// set while a page turn request is being handled
	private boolean flipRequested = false;

	boolean mouseOverLink = false;
	
	boolean focusActive = false;
	int focusPage = -1;

	/*------------------------------------------------------------------------------
		private final boolean initLinks()
	------------------------------------------------------------------------------*/
	
	private final boolean initLinks() {

			editState = new ResizeHandles();
								
			// Rounds lastPage up to an odd number and adds one, so index lastPage is always valid
			// and the length is even: lastPage 10 gives 12 slots, lastPage 9 gives 10.
			pageLists= new Vector[((lastPage % 2 == 0)? lastPage + 1 : lastPage) + 1];

			linksChanged = false;

			lastVisiblePage = 0;
	
			// loading link image
	        String linkValue = getParameter("LinkImg");
	        mediaTracker = new MediaTracker (this);
			
			try {
				
		        if (linkValue != null) {
		        	blankImage = getImage(new URL(getCodeBase(), linkValue)); 

		            if ( blankImage != null ){
		            	
		            	// wake up the loading process
		            	blankImage.getWidth(this);
		            	
		                mediaTracker.addImage (blankImage, 1);
		                
		                try
		                {
		                	// Blocks until the image finishes loading or fails. Only an exception
		                	// drops it; an error flag is just logged.
		                	mediaTracker.waitForID (1);
		                	
			                if (mediaTracker.isErrorID (1) ) {
		    	            	System.out.println ("Loading Error exists : " + linkValue);
		        	        }   		                	
		                }
		                
		                catch (Exception ex)
		                {
		                	blankImage.flush();
		                	blankImage = null;
		                }

		            }
		        }
		        
			} 			

			catch (MalformedURLException ex) {
				System.out.println (getCodeBase() + linkValue + " cannot be loaded.");
				System.out.println ("[initLink()] " + ex.toString());
			}
			
			linkImageCache = new LinkParamLoader();
			
			if (blankImage != null)
				linkImageCache.addImage(blankImage, linkValue);
						    
	        String linkParamFile = getParameter ("LinkParams");		
	        
	        URL linkParamUrl;						
	        
	        // parsing multiple page settings
	        String [] linkStrings = null;
	        
	        if (linkParamFile != null && linkParamFile.length() != 0) {
	        	
	        	try {
					linkParamUrl = new URL (getCodeBase(), linkParamFile);
					
					String strKey = "strLinkParams";
					String strDefault = "";
										
					// Text after the last dot picks the format. With no dot, lastIndexOf gives -1,
					// so the whole name is compared.
					String xService = linkParamFile.substring (linkParamFile.lastIndexOf(".")+1).trim();
					
					// XML format to define links
					if ( xService.equalsIgnoreCase("XML") ) {

						String fileName = linkParamUrl.toExternalForm();
						// "file:/" is six characters. For a local file URL they are cut off so
						// buildLinkScript receives a path.
						if (fileName.indexOf("file:/") >= 0)
							fileName = fileName.substring(6);
						
						String xResponse = buildLinkScript (this, fileName);						
						
						linkStrings = linkImageCache.parseLinks (xResponse);																	
					}					
					else
						linkStrings = linkImageCache.loadLinks2 (linkParamUrl);
					
					if (linkStrings == null)							
						return false;											
					
					// The link count comes from the file, and the loop below reads
					// linkStrings[k-1] for k from 1.
					lastVisiblePage = linkStrings.length;
					linksChanged = true;					
				} 
				
				catch (Exception ex) {
			    	System.out.println ("Failed to load link data");
			    	
			    	System.out.println ("[initLink()]" + ex.toString());

					return false;
				} 
	        }
	        
	        linkLog = new RecordTable();
	        
			// store the dynamic information 
			hotspotArray = new LinkArea [lastVisiblePage + 1];
			
			String linkInfo;
			
	        int i, k, parameters;
        	
	        // lastVisiblePage is still 0 here unless a LinkParams file set it, and then the loop
	        // body does not run.
	        for (k = firstVisiblePage; k <= lastVisiblePage; k++) {
	        			        			
    			LinkArea link;
    			hotspotArray [k] = link = new LinkArea();
	        	
	        	// loading the Link information first
	            if ( linkStrings == null ) {

	            	// Inline links are read as Link1, Link2 and so on. A missing one aborts the
	            	// whole init.
	            	linkInfo = getParameter ("Link" + k);

	            	if (linkInfo == null) {
	            		showStatus ("incorrect link parameter");
	            		return false;
	            	}
	            }
	            
	            else {
	            	linkInfo = linkStrings [k-1];
	            }
	            
	            if (linkLog != null)
	            {
	            	linkLog.addRecord(linkInfo);	            	
	            }
	            
				// parsing the parameters to the associative arrays
				parameters = splitPairs (linkInfo, ";");
				
				for (i = 0; i < parameters; i++) {
					link.applyParam (paramNames[i].toUpperCase(), paramValues[i]);
				}
				
		        // A link string with no pairs aborts init, and the links already set up for lower
		        // k stay as they are.
		        if ( parameters == 0 ) {
			    	System.out.println ("Failed to parse link data");
			    	return false;
		        }
				
				// collect the link information into pages
				if (link.pageIndex >= firstPage2 && link.pageIndex <= lastPage) {
				    if ( pageLists [link.pageIndex] == null )				    	
				    { 
				    	pageLists [link.pageIndex] = new Vector ( 1 , 5 );				    	
				    }
					
					pageLists [link.pageIndex].addElement (link);		

					link.groupId = k;
				}
				
				// Create full address for link destination to open
		    	link.resolveUrl (getCodeBase());	        				      					
																		
					URL baseUrl = getCodeBase();
		        			
					if ( link.linkImage == null )
					{
						// default link image
						link.linkImage = "3dlink.gif";
					}

					try {
									
						// The cache is keyed by image name, so each file is fetched once and
						// shared between links.
						Image cachedImage = linkImageCache.getImage (link.linkImage);
							        			
						if (cachedImage != null) {
							
							link.image = cachedImage;
						}
						
						else
						{
							link.imageUrl = new URL (baseUrl, link.linkImage);
							
							link.image = getImage (link.imageUrl);
							
							if ( link.image == null )
								continue;
		        			
							link.image.getWidth (this);
		        			
							// Tracker IDs stay distinct: 1 is the LinkImg image, 2+k is a link
							// image and 2+k+lastVisiblePage is a hover image. With 4 links, link
							// images use 3 to 6 and hover images use 7 to 10.
							mediaTracker.addImage (link.image, 2 + k);
							mediaTracker.waitForID(2 + k);
							
							try
							{
								// A load error is only logged; the image is still cached and the
								// link enabled.
								if ( mediaTracker.isErrorID (2 + k) == true ) {
						        	System.out.println ("Loading Error exists : " + link.linkImage);
						        } 
							}
							
							catch (Exception ex)
							{
								link.image.flush();
								link.image = null;
								
								continue;
							}		 				
		        				
							linkImageCache.addImage (link.image, link.linkImage);
							
						}
		        		
						// Reached only when an image was found in the cache or loaded without an
						// exception.
						link.enabled = true;
		        			
					} 
					
					catch (MalformedURLException ex) {
						System.out.println (baseUrl + link.linkImage + " cannot be loaded.");
						System.out.println ("[initLink()] " + ex.toString());
						
					} 
					
					catch ( InterruptedException ex) {
						System.out.println (baseUrl + link.linkImage + " cannot be loaded. interrupted");
						System.out.println ("[initLink()] " + ex.toString());	        				 		

					}

					// hover image
					if ( link.hoverImage != null && link.hoverImage.length() != 0 )
					{
						try {
							Image cachedImage = linkImageCache.getImage (link.hoverImage);
							
							if (cachedImage != null)
							{
								link.scaledImage = cachedImage;
							}
		
							else
							{		
								link.hoverUrl = new URL (baseUrl, link.hoverImage);
								
								link.scaledImage = getImage (link.hoverUrl);
								
								link.scaledImage.getWidth(this);
								
								mediaTracker.addImage (link.scaledImage, 2 + k + lastVisiblePage);
								mediaTracker.waitForID(2 + k +  lastVisiblePage);
			        				
								linkImageCache.addImage (link.scaledImage, link.hoverImage);
							}
				        		
						} 
						
						catch (MalformedURLException ex) {
				        	System.out.println (baseUrl + link.hoverImage + " cannot be loaded.");
				        	System.out.println ("[initLink()] " + ex.toString());
				        
				        	// If the hover image fails, the link image is used for hover.
				        	if ( link.image != null)
				            	link.scaledImage = link.image;
						} 
						
						catch ( InterruptedException ex) {
			        		System.out.println (baseUrl + link.hoverImage + " cannot be loaded. interrupted");
			        		System.out.println ("[initLink()] " + ex.toString());	        				 		
			        		
			        		if ( link.image != null)
			            		link.scaledImage = link.image;
						}		 				
					}

		        	// fall back to the link image when there is no hover image
					if ( link.scaledImage == null && link.image != null )
					{
						link.scaledImage = link.image;
					}
		        	        	
		        	// With no explicit size the link takes its image size and shape type 3. An
		        	// explicit size plus an image turns type 3 into 4.
		        	if ( !link.hasSize && link.image != null)
		        	{
		        		// take the size of the link image
		        		link.x2 = link.image.getWidth(this);
		        		link.y2 = link.image.getHeight(this);

		        		link.shapeType = 3;
		        	}
		        	else if (link.image != null)
		        	{		        		
		        		// With an explicit size, x2/y2 arrive as right and bottom edges and become
		        		// width and height here: position.x 100 and x2 180 give a width of 80.
		        		link.x2 = link.x2 - link.position.x;
		        		link.y2 = link.y2 - link.position.y;

		        		if ( link.shapeType == 3 )
		        			link.shapeType = 4;
		        	}
		        	else
		        	{
	            		link.x2 = link.x2 - link.position.x;
	            		link.y2 = link.y2 - link.position.y;		        			
		        	}
		        	
		        	if ( link.hasSize )
		        	{
			        	link.bounds.setBounds (link.position.x, link.position.y, link.x2, link.y2);
		        	}
		        	else
		        	{
			        	// Bounds are kept in full-size coordinates. A size taken from the image is
			        	// in base scale, so it is shifted up here; an explicit size is already
			        	// full scale. With lastPageIndex 2, an image 20 wide gives a bounds width
			        	// of 80.
			        	link.bounds.setBounds (link.position.x, link.position.y, link.x2 << lastPageIndex, link.y2 << lastPageIndex);		        			
		        	}
		        	
		        	if ( link.hasSize )
		        	{
		        		// Brings explicit sizes down to base scale, so that x2/y2 end up in base
		        		// scale either way: an explicit width of 80 with lastPageIndex 2 becomes
		        		// 20.
		        		link.x2 = link.x2 >> lastPageIndex;
		        		link.y2 = link.y2 >> lastPageIndex;
		        	}

		       		// The >>= rewrites position itself, so position and offset both hold
		       		// base-scale coordinates while bounds keeps the full-scale ones: position.x
		       		// 100 becomes 25 when lastPageIndex is 2.
		       		link.offset.x = link.position.x >>= lastPageIndex;
		        	link.offset.y = link.position.y >>= lastPageIndex;
		        	
		    		link.urlValid = true;
		    					        	
		        	link.areaBounds = new Rectangle (link.position.x, link.position.y, link.x2, link.y2 );

	        }
        
	        return true;
			
	}

	/*------------------------------------------------------------------------------
		private final boolean isBookmarkReady()
	------------------------------------------------------------------------------*/
	private final boolean isBookmarkReady ()
	{
		if (	linkTool != null 
				&& linkTool.isReady() 
				&& !autoScroll	

			) {				
			
			// Not ready while a zoom is still moving toward its target level.
			if ( getZoomLevel() != getTargetZoom())
				return false;
			
			return true;
		}
				
	    return false;

	}

	/*------------------------------------------------------------------------------
		private final boolean isCloseUpShowing()
	------------------------------------------------------------------------------*/	
	private final boolean isCloseUpShowing ()
	{
		return (bookmarkTool != null && bookmarkTool.hasImage () );
	}

	/*------------------------------------------------------------------------------
		public final boolean handle_resize(int width, int height)
	------------------------------------------------------------------------------*/
	public final boolean handle_resize (int width, int height)
	{
		setSize (width, height);
		
		// Marks the old buffer as unusable while the size changes.
		backBufferReady = false;
		
		// The layout is computed first, because the zoom view below reads viewBounds directly.
		computeLayout ();
		createBackBuffer ();
		
		zoomView.setViewSize (viewBounds.width, viewBounds.height);
		zoomView.update ();
		
		layoutNavigator (viewBounds);
		
		return true;
	}

	/*------------------------------------------------------------------------------
		private final void moveLink(LinkArea link, int level, int dx, int dy)
	------------------------------------------------------------------------------*/
	private final void moveLink (LinkArea link, int level, int dx, int dy)
	{
		int shift;
		
		// scale the offset to the requested zoom level
		if ( currentPage == 0 )
			shift = 0;
		else if ( level == 0 )
			shift = currentPage - 1;
		else
			shift = currentPage - level;
		
		// Scales the drag delta by 2^shift to reach the full-size bounds; currentPage 3, level 1
		// and dx 5 give shift 2 and deltaX 20.
		int deltaX = dx << shift;
		int deltaY = dy << shift;
		
		link.bounds.x += deltaX;
		link.bounds.y += deltaY;
		
		// position is recomputed from bounds, not moved by dx, so it stays the base-scale image of
		// bounds, as set up in initLinks.
		link.position.x = link.bounds.x >> lastPageIndex;
		link.position.y = link.bounds.y >> lastPageIndex;
	}

	/*------------------------------------------------------------------------------
		private final boolean isSplashActive()
	------------------------------------------------------------------------------*/
	private final boolean isSplashActive ()
	{
		if ( linkHandler != null && linkHandler.isActive() )
			return true;
		
		return false;
	}

	/*------------------------------------------------------------------------------
		private final boolean isAtStart(int page)
	------------------------------------------------------------------------------*/
	private final boolean isAtStart (int page)
	{
		boolean result;
		
		if ( !rightToLeft )
			result = page <= firstPage2;
		else
			result = page >= lastPage;
		
		return result;
	}

	/*------------------------------------------------------------------------------
		private final boolean isAtEnd(int page)
	------------------------------------------------------------------------------*/
	private final boolean isAtEnd (int page)
	{
		boolean result;
		
		if ( !rightToLeft )
			result = page >= lastPage;
		else
			result = page <= firstPage2;
		
		return result;
	}

	/*------------------------------------------------------------------------------
		private final void resetLinks(int page)
	------------------------------------------------------------------------------*/
	private final void resetLinks (int page)
	{
		if ( pageLists [page] == null )
			return;
		
		int size = pageLists [page].size();
		
		for (int index = 0; index < size; index++) {
			LinkArea link = (LinkArea) pageLists [page].elementAt (index);
			
			if ( link.urlValid )
				link.reset();
		}
	}

	/*------------------------------------------------------------------------------
		private final void resetVisibleLinks()
	------------------------------------------------------------------------------*/
	private final void resetVisibleLinks ()
	{
		if ( !ready2 )
			return;
		
		if ( doublePage ) {
			resetLinks (leftPage);
			resetLinks (rightPage);
		}
		else {
			resetLinks (singlePage);
		}
	}

	/*------------------------------------------------------------------------------
		private final synchronized void runPendingAction(boolean run)
	------------------------------------------------------------------------------*/
	private final synchronized void runPendingAction (boolean run)
	{
		if ( !run )
			return;
		
		// 0 means no pending action. The action is cleared after it runs, so each request runs at
		// most once.
		if ( pendingAction > 0 ) {
			
			if ( pendingAction == actionNext )
				nextPage();
			else if ( pendingAction == actionPrev )
				previousPage();
			else if ( pendingAction == actionGoto ) {
				gotoPage (pendingPage);
				// Reset to 0, not to the initial -1.
				pendingPage = 0;
			}
			else if ( pendingAction == actionSlide )
				slidePage();
			else if ( pendingAction == actionJump )
				jumpPage();
			
			pendingAction = 0;
		}
	}

	/*------------------------------------------------------------------------------
		final void setMouseOverLink(boolean mouseOverLink, int linkId)
	------------------------------------------------------------------------------*/
	final void setMouseOverLink (boolean mouseOverLink, int linkId)
	{
		// Events fire only when the hover state changes. mouseLinkOut reports dragMode as the link
		// id and is skipped when dragMode is -1.
		if ( this.mouseOverLink != mouseOverLink ) {
			
			if ( mouseOverLink && linkId != -1 )
				fireJsEvent ("mouseLinkOver", new String[] {Integer.toString (linkId) });
			else if ( dragMode != -1 )
				fireJsEvent ("mouseLinkOut", new String[] {Integer.toString (dragMode) });
		}
		
		this.mouseOverLink = mouseOverLink;
	}

	/*------------------------------------------------------------------------------
		private final void stopRotate()
	------------------------------------------------------------------------------*/
	private final void stopRotate ()
	{
		if ( !loaded )
			return;
		
		// Clearing the flag first means endRotate fires once per rotation, however often this is
		// called.
		loaded = false;
		fireEventNoArgs ("endRotate");
	}

	/*------------------------------------------------------------------------------
		private final void requestGotoPage(int page)
	------------------------------------------------------------------------------*/
	private final void requestGotoPage (int page)
	{
		stopRotate();
		
		// The goto is only queued; it runs from the repaint path through runPendingAction.
		pendingAction = actionGoto;
		this.pendingPage = page;
		
		repaint();
	}

	public final String handle_getBuildDate ()
	{
		return "F0909";
	}

	/*------------------------------------------------------------------------------
		private final void closeSocket(Socket socket)
	------------------------------------------------------------------------------*/
	private final void closeSocket (Socket socket)
	{
		if ( socket != null ) {
			try {
				socket.close();
				socket = null;
			}
			catch (Exception ex) {
				System.out.println ("[closeSocket] Failed to close the Socket");
				System.out.println (ex.toString());
			}
		}
	}

	public final String handle_getLinkIDFromPage (int page, String separator)
	{
		// Callers pass 1-based pages; the lookup is 0-based.
		return getLinkIdsFromPage (page - 1, separator);
	}

	public final String handle_getLinkIDFromPage (int page)
	{
		return getLinkIdsFromPage (page - 1, ";");
	}

	public final void handle_pressSpeedUp ()
	{
		speedUp();
	}

	/*------------------------------------------------------------------------------
		private final void loadBookmarks()
	------------------------------------------------------------------------------*/
	private final void loadBookmarks ()
	{
		String bookmarkParam = getParameter ("bookmark");
		
		if ( bookmarkParam != null ) {

			// An existing bar is reused and only its page order is updated.
			if ( bookmarks == null )
				bookmarks = new BookmarkBar (doublePage);
			else
				bookmarks.setAscending(doublePage);
		        		        
	        int parameters; 
	        
	        parameters = splitPairs (bookmarkParam, ";");
	        
	        bookmarks.applySettings (parameters, paramNames, paramValues );
	        
			String colors = getParameter ("bookmarkColor");
			
			if (colors != null) {
		        // tokenize fills infoFields, which is handed over as the palette.
		        int count = tokenize (colors, ";");
				bookmarks.setPalette (count, infoFields);
			}
			
			bookmarks.initLayout (bookArea, pageSize, this);
		}
	}

	/*------------------------------------------------------------------------------
		public final synchronized boolean paintFlip(Graphics graphics)
	------------------------------------------------------------------------------*/
	public final synchronized boolean paintFlip (Graphics graphics)
	{
		// With no Graphics nothing is drawn; the caller only learns whether a flip is still
		// pending.
		if ( graphics == null )
			return closeUpPending;
		
		if ( waitCursor )
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		
		if ( isBookLoaded() ) {
			if ( doublePage ) {
				// For a double page the flip is recorded against the previous right page, or the
				// previous left page for right-to-left books.
				int page = this.prevRightPage;
				
				if ( rightToLeft )
					page = prevLeftPage;
				
				bookManager.recordFlip (page);
			}
			else {
				bookManager.recordFlip (leftPageAlt);
			}
		}
		
		Graphics bufferGraphics = backBuffer.getGraphics();
		Graphics bookGraphics = bufferGraphics.create (bookArea.x, bookArea.y, bookArea.width, bookArea.height);
		
		boolean forward = this.flipForward;
		
		// measure the flip to adapt the number of key frames
		if ( flipDuration > 0 && isAnimationEnabled() ) {
			startTime = System.currentTimeMillis();
			
			// Pixels the page moves per key frame, never below 1, so a narrow page with many
			// frames still advances.
			flipStep = pageSize.width / keyFrames;
			
			if ( flipStep < 1 )
				flipStep = 1;
		}
		
		fireEventNoArgs ("changePage");
		fireEventNoArgs ("startFlip");
		
		if ( pageImages [0][leftPage] == null )
			loadPage (leftPage);
		
		if ( pageImages [0][rightPage] == null )
			loadPage (rightPage);
		
		if ( doublePage ) {
			// Copies are taken of the pages before and after the flip, so drawing the animation
			// does not touch the cached page images.
			leftImage = copyImage (pageImages [0][prevLeftPage], this);
			farImage = copyImage (pageImages [0][this.prevRightPage], this);
			backImage = copyImage (pageImages [0][leftPage], this);
			nextImage = copyImage (pageImages [0][rightPage], this);
		}
		else {
			// In single-page mode the previous copies are flushed before they are replaced, to
			// free their pixel data.
			if ( leftImage != null ) {
				leftImage.flush();
				leftImage = null;
			}
			
			leftImage = copyImage (pageImages [0][leftPageAlt], this);
			
			if ( backImage != null ) {
				backImage.flush();
				backImage = null;
			}
			
			backImage = copyImage (pageImages [0][singlePage], this);
		}
		
		FlipEffect effect = getFlipEffect();
		
		if ( effect != null )
			effect.start();
		
		// Draws at least one frame and repeats while closeUpPending stays set. The loop ends only
		// once that flag is cleared. Bookmarks and the loader go onto the whole buffer before the
		// book area is drawn over them.
		do {
			if ( bookmarks != null )
				bookmarks.draw (bufferGraphics);
			
			if ( bookLoader != null )
				bookLoader.draw (bufferGraphics);
			
			drawPageBase (bookGraphics);
			drawFlip (bookGraphics);
			drawFrame (bufferGraphics);
			drawOverlay (bookGraphics);
			
			graphics.drawImage (backBuffer, 0, 0, this);
			
		} while ( closeUpPending );
		
		fireEventNoArgs ("endFlip");
		
		// Adaptation is skipped when the flip direction changed while the frames were drawn,
		// because that timing does not belong to one flip.
		if ( flipDuration > 0 && isAnimationEnabled() && forward == this.flipForward ) {
			endTime = System.currentTimeMillis();
			elapsedTime = endTime - startTime;
			
			// Scales the frame count by how far the last flip missed flipDuration. With duration
			// 400, elapsed 800 and 10 frames, the new count is 5. An elapsed time of 0 makes the
			// double quotient infinite, and the cast yields Integer.MAX_VALUE.
			keyFrames = (int) ((double) flipDuration / elapsedTime * keyFrames);
			
			if ( keyFrames < minKeyFrames )
				keyFrames = minKeyFrames;
		}
		
		// Links are drawn once, after the flip has finished, and only when link data is marked as
		// changed.
		if ( linksChanged && !closeUpPending ) {
			drawLinks (bookGraphics);
			graphics.drawImage (backBuffer, 0, 0, this);
		}
		
		bookGraphics.dispose();
		bufferGraphics.dispose();
		
		if ( waitCursor )
			setCursor (Cursor.getDefaultCursor());
		
		if ( isBookLoaded() )
			bookManager.recordFlipEnd();
		
		return true;
	}

	/*------------------------------------------------------------------------------
		private final boolean selectBookmark(int index)
	------------------------------------------------------------------------------*/
	private final boolean selectBookmark (int index)
	{
		if ( hasBookmarks() ) {
			bookmarks.highlight (index);
			repaint();
			return true;
		}
		
		return false;
	}

	/*------------------------------------------------------------------------------
		private final void slowDown()
	------------------------------------------------------------------------------*/
	private final void slowDown ()
	{
		// A zoom still in progress is ended first.
		if ( getZoomLevel() != getTargetZoom() ) {
			zoomView.reset();
			endZoom();
		}
		
		// Each call adds one second, capped at 60 seconds.
		delayTime += 1000;
		
		if ( delayTime >= 60000 )
			delayTime = 60000;
	}

	/*------------------------------------------------------------------------------
		private final void initCloseUpBox()
	------------------------------------------------------------------------------*/
	
	private final void initCloseUpBox ()
	{
		bookmarkTool = new CloseUpBox (closeUpBounds2, this);
		
		String cmd = getParameter ("CloseUpBox");
		
		if (cmd != null) {
			
		    int parameters = splitPairs (cmd, ";");
			
			bookmarkTool.setParameters (parameters, paramNames, paramValues);
			
			// 設定圖標
			bookmarkTool.prepareImages ();				
		}
	}
	
	/*------------------------------------------------------------------------------
		private final void paintAt (int mx, int my, Graphics graphics) 
	------------------------------------------------------------------------------*/
	
	private final void paintAt (int mx, int my, Graphics graphics) {
		
		if ( backBuffer == null)
			return;
		
		if ( getZoomLevel() == currentPage) {

			if ( mx < pageSize.width ) {
				cursorPoint.setLocation (-1, -1);
				return;
			}
			
			else if ( mx > pageSize.width ) {				
				cursorPoint.setLocation (-1, -1);				
				return;
			}
		}
		
		centerZoomAt (mx, my);

		drawZoomBox (mx, my, graphics);
	}
						                    
	/*------------------------------------------------------------------------------
		private final boolean zoomInAt(int cx, int cy)
	------------------------------------------------------------------------------*/
	private final boolean zoomInAt(int cx, int cy) {	    
			
		pageNavigator.pause();

		// No further zoom once the level reaches currentPage.
		if ( getZoomLevel() >= currentPage) 
		{ 
			return false;
		} 
		
        // check the current page number with disabled setting
		if ( doublePage == true)
		{
			if ( isNotZoomPage (leftPage) ) {
				// Events report pages 1-based.
				fireJsEvent ("notZoom", new String[] {Integer.toString (leftPage + 1 ) });
				return false;
			}
	        else if ( isNotZoomPage (rightPage) ) {
				fireJsEvent ("notZoom", new String[] {Integer.toString (rightPage + 1 ) });
	        	return false;
	        }
	        
		}
		else {
			if ( isNotZoomPage (singlePage) ) {
				fireJsEvent ("notZoom", new String[] {Integer.toString (singlePage + 1 ) });
	        	return false;
	        }	        
		}		        		

		if (canShowNavigator()) {
			annotationTool.movePad (cx + bookArea.x, cy + bookArea.y);
		}
		
		// The unclamped click point, kept for the recorded zoom position.
		int x2 = cx;
		int y2 = cy;
		
		// Keeps the zoom clip, which is centered on the point, from running past the right or
		// bottom edge: a view 800 wide with a clip 200 wide caps cx at 700. There is no lower
		// clamp.
		if (cx > ( viewBounds.width  - (zoomClip.width >> 1) )) 
			cx = ( viewBounds.width  - (zoomClip.width >> 1) );
		
		if (cy > ( viewBounds.height - (zoomClip.height >> 1)) )
			cy = ( viewBounds.height - (zoomClip.height >> 1) );
	        					    	
	    if ( getZoomLevel() > 0 )
		{
			centerZoomAt (cx, cy);
			
			if ( isBookLoaded() ) {
				
				if (checkPending) {
				
					// center of the focus rectangle
					Rectangle bound2 = zoomView.getFocusRect();
					// Center of the focus area, shifted down by the zoom level into unzoomed
					// coordinates.
					int centerX = (bound2.x + bound2.width / 2) >> zoomView.level;
					int centerY = (bound2.y + bound2.height / 2) >> zoomView.level;
					
					if ( doublePage == true)
						bookManager.recordZoomPoint (centerX, centerY, leftPage, rightPage);
					else
						bookManager.recordZoomPoint (centerX, centerY, singlePage, leftPageAlt);
				}

				else {
				
					Rectangle bound2 = zoomView.getVisibleBounds();
					
					if ( doublePage == true)
						bookManager.recordZoomPoint (( bound2.x + x2) >> zoomView.level, 
													 ( bound2.y + y2) >> zoomView.level, 
													 leftPage, rightPage);
					else
						bookManager.recordZoomPoint (( bound2.x + x2) >> zoomView.level, 
													 ( bound2.y + y2) >> zoomView.level, 
													 singlePage, leftPageAlt);
				}							
			}
			
			if ( !checkPending )
			{
				bookArea.setBounds(viewBounds);
				zoomClip.setBounds(0, 0, bookArea.width >> 1, bookArea.height >> 1);					
			}			
		}
		
		switch ( getZoomLevel() ) {

			// From level 1 the zoom jumps straight to pageIndexes[2]; any other level goes up by
			// one.
			case 1:
				fireEventNoArgs ("startZoom");
				setZoomLevel (pageIndexes[2]);				
				layoutNavigator (viewBounds);				
				
				if ( isBookLoaded() )
				{
					bookManager.markInteractionStart();
				}
				break;

			default:
				setZoomLevel (getZoomLevel() + 1);
			break;
		}
							
		fireEventNoArgs ("onZoomIn");
		return true;
			
	}	

	/*------------------------------------------------------------------------------
		private final boolean isNotZoomPage(int pageIndex)
	------------------------------------------------------------------------------*/
	// 特殊, 不可放大頁
	private final boolean isNotZoomPage (int pageIndex){
		
		// With no list, every page can be zoomed.
		if ( noZoomPages == null)
			return false;
		
       int count = noZoomPages.length;
        
        for (int index = 0; index < count; index++) {	        
    	
        	if ( noZoomPages[index] == pageIndex )
        		return true;
        }
        
        return false;
		
	}

	/*------------------------------------------------------------------------------
		private final void paintSpread(Image farImage, Image nextImage, Graphics g)
	------------------------------------------------------------------------------*/
	
	private final void paintSpread(Image farImage, Image nextImage, Graphics g) {
				
		if ( doublePage == true) {
	        // display the pages in double page mode
			Image[] images = new Image[2];
			
			images[0] = pageImages [0][leftPage];
			images[1] = pageImages [0][rightPage];
				
			imageRenderer.drawCentered (g, images, this);
			
			if ( hasRenderer() ) {
				pageController.drawWithShade (g, 
							 leftPage, rightPage,
							 prevLeftPage, prevRightPage,
							 pageImages [0][leftPage], pageImages [0][rightPage],
							 pageImages [0][prevLeftPage], pageImages [0][prevRightPage],
							 closeUpPending, flipForward, flipOffset, flipLimit, (layoutMode == 2) );
			}				
		}
		
		else {
			Image[] images = new Image[1];
			
			images [0] = pageImages [0][singlePage];
				
			imageRenderer.drawCentered (g, images, this);
		}
			
	}

	/*------------------------------------------------------------------------------
		private final boolean advancePages(boolean increment)
	------------------------------------------------------------------------------*/
	private final boolean advancePages (boolean increment)
	{
		leftPageAlt = singlePage;
		// The pages on show are saved first, because paintFlip draws from the previous pages to
		// the new ones.
		prevLeftPage = leftPage;
		prevRightPage = rightPage;
		
		// Right-to-left books swap next and previous. animating becomes true when the navigator
		// refuses the move.
		if ( increment )
			animating = rightToLeft ? !pageNavigator.previous() : !pageNavigator.next();
		else
			animating = rightToLeft ? !pageNavigator.next() : !pageNavigator.previous();
		
		singlePage = pageNavigator.getCurrent();
		// In single-page mode left, right and single all point to the current page.
		rightPage = leftPage = singlePage;
		
		return animating;
	}

	/*------------------------------------------------------------------------------
		private final void gotoPage(int page)
	------------------------------------------------------------------------------*/
	private final void gotoPage (int page)
	{
		if ( getZoomLevel() != getTargetZoom() ) {
			endZoom();
			zoomView.reset();
		}
		
		this.targetPage = page;
		
		// targetPage is 1-based and must lie in 1..lastPage+1. In single-page mode a request for
		// the page already shown is ignored.
		if ( this.targetPage <= lastPage + 1 && this.targetPage >= 1
				&& ( doublePage || page != singlePage + 1 )
				&& setupTargetPage (this.targetPage) ) {
			
			if ( doublePage )
				flipForward = prevLeftPage < leftPage;
			else
				flipForward = singlePage > leftPageAlt;
			
			// The flip is drawn in the opposite direction for right-to-left books.
			if ( rightToLeft )
				flipForward = !flipForward;
			
			setCloseUpPending (true);
			repaint();
		}
	}

	public final void handle_pressPreviousPage ()
	{
		if ( !ready3 )
			return;
		
		if ( flipRequested )
			return;
		
		// Further presses are ignored until flipRequested is cleared elsewhere.
		flipRequested = true;
		gotoPending = false;
		
		stopRotate();
		
		pendingAction = actionPrev;
		repaint();
	}

	public final void handle_pressNextPage ()
	{
		if ( !ready3 )
			return;
		
		if ( flipRequested )
			return;
		
		flipRequested = true;
		gotoPending = false;
		
		stopRotate();
		
		pendingAction = actionNext;
		repaint();
	}

	public final int handle_isDoublePage ()
	{
		if ( doublePage )
			return 1;
		
		return 0;
	}

	public final int handle_getLeftSlidePage ()
	{
		// Reported 1-based.
		return leftPage + 1;
	}

	public final int handle_getRightSlidePage ()
	{
		return rightPage + 1;
	}
	
	/*------------------------------------------------------------------------------
	 	private final boolean isLinkPageShown () {
	------------------------------------------------------------------------------*/
	private final boolean isLinkPageShown () {
	
			int focus = this.focusPage;
			
			if ( !focusActive )
				return false;
					        
		    if ( this.doublePage == true)
		    {
		        if ( ( ( focus == rightPage) ) 
		        		||  ( ( focus == leftPage ) ))
	        		return true;
	        }
	        else
	        { 
	        	if ( focus == singlePage )
	        		return true;
	        }
	        
	        return false;      
	}

	public final void handle_setNotZoomPage (String pages)
	{
		// Only the first call takes effect; later lists are ignored.
		if ( noZoomPages == null )
			noZoomPages = parseIntList (pages, ",");
	}

	public final void handle_moveZoom (int x, int y)
	{
		if ( !ready3 )
			return;
		
		// Moves the view only while zoomed in.
		if ( zoomView != null && zoomView.level > 0 && !closeUpDrawn )
			zoomView.moveTo (x, y);
	}

	public final void handle_showToolWindow (int tool)
	{
		showTool (tool);
	}
	
}
