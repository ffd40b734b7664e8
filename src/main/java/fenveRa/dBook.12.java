package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

// Page-flipping book applet: flip and zoom handling, link editing, popup windows,
// guide images and description loading.
public class dBook 
    extends    Applet 
	implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener {
	private final          String          version              ="1.57.03";
	private final          String          buildNumber          ="1074";
	private final          String          releaseCode          ="F0909";

	private                String          bookName;                                
	private final          int             shortDelay=             1000;
	private final          int             longDelay=              2000;
	private                boolean         ready=                  true;
	private final          int             defaultStep=            1;
	private                int[]           pageOffsets,pageOffsets2;
	private final          int             defaultSize=            100;
	private                boolean         autoScroll=             true;
	public                 boolean         closeUpActive=         false;
	private                boolean         loaded;
	private                boolean         busy2;
	/**
	 * Five image slots; pageLoaded and pageImages share the slot index used by flushPage.
	 */
	private                boolean[][]     pageLoaded=new boolean[5][];
	private                int[]           pageIndexes;
	protected              int             firstPage2, lastPage;
	protected              String          bookId;
	private                Dimension       pageSize, viewSize, minSize;
	private                Rectangle       bookArea;
	protected              Image[][]       pageImages=new Image[5][];
	protected              Image           leftImage=              null;
	protected              Image           farImage=               null;
	protected              Image           backImage=              null;
	protected              Image           nextImage=              null;
	protected              MediaTracker[]  mediaTrackers;
	private                Thread          loaderThread;
	private                PageNavigator   loader;
	private                int             bookTotal;
	private                long            zoomStartTime;
	private                boolean         zoomStarted=           false;
	private                boolean         dragEnabled=           false;
	private                Rectangle       zoomClip=new Rectangle();
	private                int             leftPage, rightPage;
	private                int             flipOffset;
	private                boolean         flipForward;
	private                int             flipStep;
	private                boolean         flipDone=              false;
	BookmarkBar            bookmarks=              null;
	Point                  lastClick=              new Point();
	private                Point           cursorPoint=new Point(-1,-1);
	private                boolean         ignoreDrag=            false;
	private                int             pendingPage2;
	private                PagePreloader   pageLoader;
	private                boolean         rightToLeft=           false;
	private                boolean         closeUpLocked=         false;
	private                String[]        paramNames=             null;
	private                String[]        paramValues=            null;
	private                int             firstCloseUpPage=         1;
	private                boolean         startZoomOn=            true;
	private                int             edgeThickness=          2;
	private                int             edgeLength=            10;
	private                int             crossLength=           20;
	private                int             crossThickness=         2;
	private                ScrollArrows    annotationTool;
	private                CloseUpBox      bookmarkTool;
	private                PageLabel       autoPlayer;
	/**
	 * Flip mode values: flipNone 0, flipCurl 1, LEFT_SIDE 2, RIGHT_SIDE 3; paintFlip compares
	 * flipMode against these fields.
	 */
	private                int             flipNone=                0;
	private                int             flipCurl=                1;
	private                int             LEFT_SIDE=                2;
	private                int             RIGHT_SIDE=             3;
	private                int             flipMode=            flipCurl;
	private                int             rButtonMode=            1;
	private                Splash          linkHandler;
	private                boolean         ready3=               false;
	private                int             dragMode;
	private                CrmReporter     bookManager=           null;
	boolean                unloading=             false;
	boolean                dataSent=              false;
	boolean                doublePage=             true;
	int                    singlePage=               -1;
	int                    leftPageAlt=              -1;
	private                Rectangle       editArea=               null;
	private                Rectangle       closeUpBounds=          null;
	private                boolean         linkClicked=           false;
	private                boolean         innerClicked=          false;
	private                int             bufferPercent=         100;
	ResizeHandles          editState;
	boolean                editSelecting=         false;
	LinkArea               currentItem=            null;
	int                    flipLimit=            0;
	PageLayout             zoomView=               null;
	PageRenderer           imageRenderer=          null;
	LinkDescription        description=            null;
	private boolean        closeUpRequested=      false;
	Rectangle                dragRect=                null;
	boolean                hasFlipPrev=          false;
	boolean                hasFlipNext=          false;
	boolean                hasRegionZoomIn=      false;
	boolean                hasNoZoom=            false;
	boolean                hasOverLens=          false;
	boolean                hasOutLens=           false;
	BufferedSprite         bookButtonA=            null;
	BufferedSprite         bookButtonB=            null;
	BufferedSprite         bookButtonC=            null;
	BufferedSprite         bookButtonD=            null;
	BufferedSprite         overLensGuide=          null;
	BufferedSprite         outLensGuide=           null;
	
	private final void tryFlipPrev() {
		endRotate();
		loader.pause();
		// A flip is only attempted at the target zoom; otherwise the zoom is ended and reset and
		// the method calls itself again, returning through this branch only once the two levels
		// match.
		if (getZoomLevel()==getTargetZoom()) {
			boolean completePage = true;
			if (doublePage) {
				if (isBeyondStart(leftPage)) {
					completePage = false;
				}
			} else {
				if (isBeyondStart(singlePage)) {
					completePage = false;
				}
			}
			if (completePage == false) {
				// In right-to-left books the previous page is the visual next, so the reported
				// event names are swapped.
				if (this.rightToLeft != true)
					fireEventNoArgs("notFlipPrev");
				else
					fireEventNoArgs("notFlipNext");
				return;
			}
			
			flipForward = false;
			// setFlipping receives the negation of advancePage's result.
			setFlipping(!advancePage(flipForward));
			repaint();
			return;
		} else {
			endZoomAndReset();
			zoomView.resetLevel();
			tryFlipPrev();
		}
	}
	
	private final void tryFlipNext() {
		endRotate();
		loader.pause();
		if (getZoomLevel()==getTargetZoom()) {			
			boolean completePage = true;
			if (doublePage) {
				if (isBeyondEnd(rightPage)==true) {
					completePage = false;
				}
			} else {
				if (isBeyondEnd(singlePage)) {
					completePage = false;
				}
			}
			if (completePage == false) {
				// As in tryFlipPrev, the event names are swapped for right-to-left books.
				if (this.rightToLeft==false)
					fireEventNoArgs("notFlipNext");
				else
					fireEventNoArgs("notFlipPrev");
				return;
			}
			
			flipForward = true;
			setFlipping(!advancePage(flipForward));
			repaint();
			return;
		} else {
			endZoomAndReset();
			zoomView.resetLevel();
			tryFlipNext();
		}
	}

	public final void handle_unload() {
		endRotate();
		if (isBookLoaded()) {
			try {
				int dtry=0;
				// The unloading flag is set before waiting so it is visible while the send
				// finishes.
				unloading = true;
				// Polls once a second and gives up after 11 sleeps (about 11 seconds), when the
				// loader thread is absent or finished, or when interrupted.
				while (!dataSent) { //wait finish sending data
					try {
						if ( loaderThread==null ||loaderThread.isAlive()==false) {
							break;
						}
						Thread.currentThread().sleep(1000);
						++dtry;
						if ( dtry > 10 ){
							System.out.println("Failed in handle_unload : time out for sending data");
							break;
						}
					} catch (InterruptedException iex) {
						break;
					};
				}
			} catch (Exception ex) {
				 System.out.println( "Failed in handle_unload"+ex.toString());
			}
		}
	}

	private final void editLinkAt(LinkArea page, int x, int y, int dragMode2, String action) {
		// An edit not allowed for this action is refused by firing "editLink" with "invalidEdit"
		// to the page script.
		if (!page.isVisibleTo(action)) {
			String[] args = new String[1];
			args[0] = "invalidEdit";
			fireJsEvent("editLink", args);
			return;
		}
		moveLink(page, x, y, dragMode2);
	}
	
	private final void editLinkById(int pageNum, int x, int y, int dragMode2, String action) {
		LinkArea page = null;
		// The local is always null here, so the page is always looked up; an unknown page number
		// returns silently.
		if (page==null) {
			page=findPage(pageNum);
			if (page==null)
				return;
		}
		this.editLinkAt(page, x, y, dragMode2, action);
	}
	
	private final void editLinkRect(int pageNum, int nX, int nY, int nWidth, int nHeight, int nCursor, String action) {
		LinkArea page = null;
		if (page==null) {
			page=findPage(pageNum);
			if (page==null)
				return;
		}
		this.editLinkRectAt(page, nX, nY, nWidth, nHeight, nCursor, action);
	}
	private final void editLinkRectAt(LinkArea page, int x, int y, int cx, int cy, int dragMode2, String action) {
		if (!page.isVisibleTo(action)) {
			String[] args = new String[1];
			args[0] = "invalidEdit";
			fireJsEvent("editLink", args);
			return;
		}
		
		setPageBounds(page, x, y, cx, cy, dragMode2);
	}
	
	private final void openPopup(String href, int width, int height) {
		JSObject win = null;
		String	target= "";
		// With width 400 and height 300 this gives "status=0,width=400,HEIGHT=300"; the target is
		// empty.
		String	specs = "status=0,width="+width+",HEIGHT="+height;
		// approach JS
		try {
			win = JSObject.getWindow((Applet)this);
		}
		catch (JSException jsex) {
			System.out.println( "JSException : JSObject를 생성하지 못했습니다.");
			return;
		}
		
		Object	arguments[] = { href, target, specs };
		try{
			// The popup is opened by a page-side script function; if the call fails the error is
			// only logged.
			win.call("HD_openBrWindow", arguments);
		}	
		catch (Exception ex) {
			System.out.println( "[popupHotspot] Exception : HD_openBrWindow() 자바스크립트 함수가 존재하지 않습니다");
		}

	}
	
	private final void readZoomBoxParams() {
		String info = getParameter("ZoomBox");
		if (info!=null) {
			// The parameter holds name=value pairs separated by ';'. Names are matched
			// case-sensitively, unknown names are ignored, and a non-numeric value throws
			// NumberFormatException out of this method.
			int total = splitPairs(info, ";");
			for (int i=0; i<total; i++)
				if (paramNames[i].equals("edgeThick"))
					this.edgeThickness = Integer.parseInt(paramValues[i], 10);
				else if (paramNames[i].equals("edgeLength"))
					this.edgeLength = Integer.parseInt(paramValues[i], 10);
				else if (paramNames[i].equals("crossThick"))
					this.crossThickness = Integer.parseInt(paramValues[i], 10);
				else if (paramNames[i].equals("crossLength"))
					this.crossLength = Integer.parseInt(paramValues[i], 10);
		}
	}
	
	private final void drawZoomBox(int zoomWidth, int zoomHeight, Graphics g) {
		// In XOR mode drawing the same pixels twice restores them, so the whole box can be erased
		// by drawing it again with the same zoomClip and sizes. Where the two cross bars overlap,
		// and where the two bars of each corner overlap, pixels are drawn twice and keep their
		// original colour.
		g.setXORMode(Color.darkGray);
		// A thickness below 2 is raised to 2 and stored back in the field, so later boxes use the
		// raised value too.
		if (crossThickness<2)
			crossThickness = 2;
		if (crossLength>0) {
			// The cross is centred on the clip: with x=100, width=200 and crossLength=20 the
			// horizontal bar runs from 190 to 210.
			g.fillRect(this.zoomClip.x+this.zoomClip.width/2-crossLength/2,
						this.zoomClip.y+this.zoomClip.height/2-crossThickness/2, crossLength, crossThickness);
			g.fillRect(this.zoomClip.x+this.zoomClip.width/2-crossThickness/2,
						this.zoomClip.y+this.zoomClip.height/2-crossLength/2, crossThickness, crossLength);
		}
		g.fillRect(this.zoomClip.x, this.zoomClip.y, edgeLength, edgeThickness);
		g.fillRect(this.zoomClip.x, this.zoomClip.y, edgeThickness, edgeLength);
		g.fillRect(this.zoomClip.x+this.zoomClip.width-edgeLength, this.zoomClip.y, edgeLength, edgeThickness);
		g.fillRect(this.zoomClip.x+this.zoomClip.width-edgeThickness, this.zoomClip.y, edgeThickness, edgeLength);
		g.fillRect(this.zoomClip.x, this.zoomClip.y+this.zoomClip.height-edgeLength, edgeThickness, edgeLength);
		g.fillRect(this.zoomClip.x, this.zoomClip.y+this.zoomClip.height-edgeThickness, edgeLength, edgeThickness);
		g.fillRect(this.zoomClip.x+this.zoomClip.width-edgeLength, this.zoomClip.y+this.zoomClip.height-edgeThickness, edgeLength, edgeThickness);
		g.fillRect(this.zoomClip.x+this.zoomClip.width-edgeThickness, this.zoomClip.y+this.zoomClip.height-edgeLength, edgeThickness, edgeLength);
		g.setPaintMode();
		// The cursor point follows the box centre so later code sees where the box sits.
		this.cursorPoint.setLocation(this.zoomClip.x+this.zoomClip.width/2, this.zoomClip.y+this.zoomClip.height/2);
	}
	
	/**
	This method returns the total number of slide pages in the book when called
	by External JavaScript.
	*/
	public final int handle_getSlideTotal() {
		// lastPage is an index, so pages 0 to 9 report a total of 10.
		return this.lastPage+1;
	}

	private final String executeScriptCommand(String params) {
		String	type= "";
		String	command= "";
		String	param= "";
		String result = "failed";
		
		int total=splitPairs(params, ";");
		String Result="";
		for (int i=0; i<total; i++) {
			// Names are trimmed and matched case-insensitively; values are kept as given, and a
			// repeated name keeps its last value.
			String k=paramNames[i].trim();
			if (k.equalsIgnoreCase("type")) {
				type= paramValues[i];
			} else if (k.equalsIgnoreCase("command")) {
				command= paramValues[i];
			} else if (k.equalsIgnoreCase("param")) {
				param= paramValues[i];
			}
		}
		
		// Only the "bookmark" type is handled; any other type returns "failed". The bookmark bar
		// is created on first use.
		if ( type.trim().equalsIgnoreCase("bookmark")) {
			if (bookmarks == null) {
				bookmarks = new BookmarkBar();
			}
			result = bookmarks.executeCommand(command, param);
		} 
		
		return result;
	}

	/**
	This method executes all script commands.
	If some Bookmarks are enabled, its state will change after calling this method.
	*/
	public final String handle_ExecuteScript(String parameters) {
		String Result="";
		Result=executeScriptCommand(parameters);
		return Result;
	}
	/**
	This method handles the case of pressing the zoom button in the application.
	*/
	public final void handle_pressZoom() {
		if( !ready3 ) {
			return;
		}

		// Further presses are ignored while a request is pending; the flag is not cleared in this
		// method.
		if( closeUpRequested == true ){
			return;
		}

		closeUpRequested = true;
		turnPage();
	}

	public final void loadGuideImages(){
		String sFlipPage, nFlipPage, sCloseUpPage, bCloseUpPage, overZoomLens, outOverZoomLens;

		sFlipPage=nFlipPage=sCloseUpPage=bCloseUpPage=overZoomLens=outOverZoomLens="";

		// Flags are reset first so a missing or empty "guideimg" parameter leaves every guide
		// disabled.
		hasFlipPrev=false;		hasFlipNext=false;
		hasRegionZoomIn=false;	hasNoZoom=false;
		hasOverLens=false;		hasOutLens=false;

		boolean isSFlipPage, isNFlipPage, isSCloseUpPage, isBCloseUpPage, isOverZoomLens, isOutOverZoomLens;
		isSFlipPage=isNFlipPage=isSCloseUpPage=isBCloseUpPage=isOverZoomLens=isOutOverZoomLens=false;

		String param=getParameter("guideimg");
		if( param == null || param.length() == 0 ){
			return;
		}

		dragRect=new Rectangle();
		ParamParser m=new ParamParser(param);
		Hashtable t=m.getTable();
		String curValue;

		// An empty value counts as absent, so that guide stays disabled.
		if((curValue=(String)t.get("flipprevable"))!=null && curValue.length()!=0)	{ sFlipPage=curValue;isSFlipPage=true; }
		if((curValue=(String)t.get("flipnextable"))!=null && curValue.length()!=0)	{ nFlipPage=curValue;isNFlipPage=true; }
		if((curValue=(String)t.get("zoomable"))!=null && curValue.length()!=0)		{ sCloseUpPage=curValue;isSCloseUpPage=true; }
		if((curValue=(String)t.get("notzoomable"))!=null && curValue.length()!=0)	{ bCloseUpPage=curValue;isBCloseUpPage=true; }
		if((curValue=(String)t.get("overzoomlens"))!=null && curValue.length()!=0)	{ overZoomLens=curValue;isOverZoomLens=true; }
		if((curValue=(String)t.get("outzoomlens"))!=null && curValue.length()!=0)	{ outOverZoomLens=curValue;isOutOverZoomLens=true; }

		// Guide images are resolved against the applet's code base.
		if(isSFlipPage==true) 		{ this.bookButtonA=new BufferedSprite(this,getCodeBase(),sFlipPage); 	hasFlipPrev = true;  }
		if(isNFlipPage==true) 		{ this.bookButtonB=new BufferedSprite(this,getCodeBase(),nFlipPage);		hasFlipNext = true; }
		if(isSCloseUpPage==true) 	{ this.bookButtonC=new BufferedSprite(this,getCodeBase(),sCloseUpPage); 	hasRegionZoomIn = true; }
		if(isBCloseUpPage==true) 	{ this.bookButtonD=new BufferedSprite(this,getCodeBase(),bCloseUpPage);	hasNoZoom = true; }
		if(isOverZoomLens==true) 	{ this.overLensGuide=new BufferedSprite(this,getCodeBase(),overZoomLens);	hasOverLens = true; }
		if(isOutOverZoomLens==true) { this.outLensGuide=new BufferedSprite(this,getCodeBase(),outOverZoomLens); hasOutLens = true;}
	}

	private final void loadDescription(){
		String param=getParameter("Description");
		if( param == null || param.length() == 0 ){
			return;
		}
		URL relURL=null;
		try{
			// The description path is resolved against the code base; a malformed path is logged
			// and nothing is loaded.
			relURL = new URL(getCodeBase(), param);
		}
		catch (MalformedURLException err) {
			System.out.println("[getDescription()] "+err.toString());
			return;
		}
		// The description is loaded only once; an existing one is kept.
		if (description==null) {
			description=new LinkDescription(this);
			description.loadFromUrl(relURL,this);
		}
	}
	
	private final void paintDescription(Graphics g) {
		if (description!=null) {
			// Links are painted only below zoom level 1.
			if (this.zoomView.level<1) {
				if (this.doublePage) {
					description.paintLinks(g, this.handle_getLeftSlidePage());
					Graphics cg=null;
					// The right page is painted through a sub-graphics offset by half the width
					// (orientation 1) or half the height, so both pages use page-local
					// coordinates; it is disposed right after use.
					if (zoomView.orientation==1)
						cg=g.create(bookArea.width/2,0, bookArea.width/2, bookArea.height);
					else
						cg=g.create(0, bookArea.height/2,bookArea.width, bookArea.height/2);
					description.paintLinks(cg, this.handle_getRightSlidePage());
					cg.dispose();
				}
				else {
					description.paintLinks(g, this.handle_getCurSlidePage());
				}
			}
		}
	}
	
	public final void mousePressed(MouseEvent e) {
		if (ready3!=true)
			return;
		// Set on every press, before any early return.
		ignoreDrag = true;
		int x=e.getX(), y=e.getY();
		if(isBookLoaded())
			if (this.doublePage)
				bookManager.finishLink(leftPage, rightPage,this.getZoomLevel());
			else
				bookManager.finishLink(this.singlePage, this.leftPageAlt,this.getZoomLevel());
		if (isLoaderBusy())
			linkHandler.setVisible(false);
		lastClick.setLocation(x, y);
		// Hit tests below use coordinates relative to the book area.
		int localX=x-this.bookArea.x, localY=y-this.bookArea.y;
		// The modifiers must equal BUTTON1_MASK exactly, so a press with a modifier key held does
		// not select a link.
		if (isSlideMode() && e.getModifiers()==MouseEvent.BUTTON1_MASK && this.editArea.contains(localX, localY)) {
			this.linkClicked = true;
			if (this.closeUpBounds.contains(localX, localY)) {
				this.innerClicked = true;
			}
		}
		if (hasEffectPending() && this.annotationTool.isPadDirection()){
			repaint();
			return;
		}
		if (closeUpLocked && this.editState.enabled ) {
			this.editSelecting=true;
			this.currentItem=findPage(dragMode);
			this.fireJsEvent("editLink", new String[]{"select", Integer.toString(dragMode)});
		}
		if (isManualMode()) {
			if (this.bookmarkTool.isMain()) {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				this.dragEnabled=true;
			}
			this.bookmarkTool.setVisible(false);
		}
		if (this.loaded)
			updateFrame();
		else {
			// A press past the first page's width targets the right page.
			if (localX>this.pageSize.width) {
				pendingPage2=rightPage;
			}
			else {
				pendingPage2=leftPage;
			}
			Rectangle zoomedRect=this.zoomView.getZoomRect();
			if (zoomedRect!=null && zoomedRect.contains(localX, localY))
				this.dragEnabled=true;
			// The start time is taken only on the first press.
			if (this.zoomStarted==false) {
				zoomStartTime = System.currentTimeMillis();
				zoomStarted = true;
			}
			
			// Presses inside the book area return here; only presses outside it interrupt the
			// loader thread.
			if (this.bookArea.contains(x, y))
				return;			
			loaderThread.interrupt();
			repaint();
		}
	}

	/** Frees the images held in the given image slot and marks them as not loaded */
	private final void flushPage(int pagenum){
		try {
			// The bound is pageOffsets2[pagenum] doubled; pageImages and pageLoaded for this slot
			// must hold at least that many entries.
			for (int i=0; i<this.pageOffsets2[pagenum]+this.pageOffsets2[pagenum]; i++){
				if (this.pageImages[pagenum][i]!=null){
					// The image is removed from its MediaTracker before being flushed and cleared.
					if(mediaTrackers[pagenum].checkID(i)){
						mediaTrackers[pagenum].removeImage(pageImages[pagenum][i], i);
					}
					if(this.pageImages[pagenum][i]!=null){
						this.pageImages[pagenum][i].flush();
						this.pageImages[pagenum][i]=null;
					}
				}
				// The loaded flag is cleared even when no image was held at that index.
				this.pageLoaded[pagenum][i] = false;
			}
		}
		catch (Exception err) {
			System.out.println(err.toString());
		}
	}

	/** Returns the Top Coordinate worked with zoom box, one of the external method */
	public final int handle_getZoomAreaTop(){
		return this.zoomView.getVisibleBounds().y;
	}

	private final void readFeatureParams(){
		String info = getParameter("Features");
		if( info!=null ){
			int pairs=splitPairs(info, ";");
			for( int i=0; i<pairs; ++i ){
				if( paramNames[i].equals("startZoomMode") == true ){
					// Only the exact value "on" turns the start zoom mode on; anything else turns
					// it off.
					startZoomOn = paramValues[i].equals("on")==true;
				}else if( paramNames[i].equals("showZoomBoxStep") == true ){
					this.firstCloseUpPage=Integer.parseInt(paramValues[i],10);
				}else if( paramNames[i].equals("RButtonMode") == true ){
					this.rButtonMode=Integer.parseInt(paramValues[i],10);

				}
			}
		}
	}

	/** This is also used to refresh screen : if updateFrame will not be called, press pause-button does nothing */
	public final void handle_pressPause(){
		updateFrame();
	}

	/** Returns the Left Coordinate of the zoom area */
	public final int handle_getZoomAreaLeft(){
		return this.zoomView.getVisibleBounds().x;
	}

	public  final void handle_toggleBookMark_Left(){
		int curpage=this.leftPage;
		// In single-page mode the current single page is toggled instead of the left page.
		if (this.doublePage!=true)
			curpage=singlePage;
		bookmarks.togglePage(curpage);
	}
	// reads a little-endian 32-bit integer and advances position[0] by 4
	private final int readInt(byte[] data, int[] position) {
		int x[]=new int[4];
		// Masking with 0xFF keeps a negative byte from sign-extending into the upper bits, so
		// bytes 0x01 0x00 0x00 0x00 give 1, not a value smeared with ones.
		for (int i=0;i<4;i++) x[i]=data[position[0]+i]&0xFF;
		// The position is a one-element array so the caller sees the advance; four calls read four
		// consecutive ints.
		position[0]+=4;
		return x[3]<<24 | x[2]<<16 | x[1]<<8 | x[0];
	}
	public final int handle_getBookTotal(){
		return bookTotal;
	}
	
	private final void paintFlip(Graphics g) {
		// The offset advances once per paint, before anything is drawn, so every repaint moves the
		// flip by one step.
		flipOffset+=flipStep;
		if (flipMode==flipNone) {
			setDragForward(true);
		}
		// In single-page mode the flip runs while the offset is below flipLimit; reaching the
		// limit draws the back image full size and ends the flip.
		if (doublePage==false) {
			if (flipOffset<flipLimit) {
				if (flipMode==RIGHT_SIDE){
					// Only the strip uncovered by this step, flipStep pixels wide, is repainted.
					g.setClip(flipOffset-flipStep, 0, flipStep, pageSize.height);
					g.drawImage(leftImage, flipOffset, 0, pageSize.width, pageSize.height,
								flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(backImage, 0, 0, flipOffset, pageSize.height,
								0, 0, flipOffset, pageSize.height, this);
				}
				else if (flipMode==LEFT_SIDE) {
					if (rightToLeft) {
						g.setClip(flipOffset-flipStep, 0, pageSize.width-(flipOffset-flipStep), pageSize.height);
						g.drawImage(leftImage, flipOffset, 0, pageSize.width, pageSize.height,
								0, 0, pageSize.width-flipOffset, pageSize.height, this);
						g.drawImage(backImage, 0, 0, flipOffset, pageSize.height,
								0, 0, flipOffset, pageSize.height, this);
					}
					else {
						g.setClip(0, 0, flipOffset, pageSize.height);
						g.drawImage(leftImage, flipOffset, 0, pageSize.width, pageSize.height,
									flipOffset, 0, pageSize.width, pageSize.height, this);
						g.drawImage(backImage, 0, 0, flipOffset, pageSize.height,
									pageSize.width-flipOffset, 0, pageSize.width, pageSize.height, this);
					} 
				} // end of LEFT_SIDE
			} else {
				g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
				this.setDragForward(true);
				setCloseUpActive(true);
				int endPage=leftPage;
				if (rightToLeft) {
					endPage = rightPage;
				}
				// The page that ends the flip is preloaded; in right-to-left books that is the
				// right page.
				pageLoader.enqueue(endPage);
				// The flip is marked done only when loaded is set.
				if (loaded)
					flipDone = true;
			}
			return;
		} //end of single page
		// In two-page mode a non-positive offset is the first half of the flip and a positive
		// offset below flipLimit is the second half.
		if (flipOffset<=0) {
			if(flipMode==LEFT_SIDE) {
				if (rightToLeft) {
					g.setClip(pageSize.width+flipOffset-flipStep, 0, pageSize.width-flipOffset+flipStep, pageSize.height);
					g.drawImage(backImage, 0, 0, pageSize.width+flipOffset, pageSize.height,
								0, 0, pageSize.width+flipOffset, pageSize.height, this);
					g.drawImage(leftImage, pageSize.width+flipOffset, 0, pageSize.width, pageSize.height,
								0, 0, -flipOffset, pageSize.height, this);
					g.drawImage(leftImage, pageSize.width, 0, 2*pageSize.width+flipOffset, pageSize.height,
								-flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(farImage, 2*pageSize.width+flipOffset, 0, 2*pageSize.width, pageSize.height,
								0, 0, -flipOffset, pageSize.height, this);
				}
				else {
					g.setClip(0, 0, pageSize.width+flipOffset, pageSize.height);
					g.drawImage(nextImage, 0, 0, pageSize.width+flipOffset, pageSize.height,
								-flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(leftImage, pageSize.width+flipOffset, 0, pageSize.width, pageSize.height,
								pageSize.width+flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(farImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
				}
			}
			else if (flipMode == flipCurl) {
				this.imageRenderer.drawSlide(g,backImage,farImage,leftImage,nextImage,flipOffset,this);
			}
			else {
			if (flipMode == flipCurl) {
 				g.setClip(pageSize.width+flipOffset-flipStep, 0, -flipOffset+flipStep, pageSize.height);
			}
			else if (flipMode==RIGHT_SIDE){
				g.setClip(pageSize.width+flipOffset-flipStep, 0, flipStep, pageSize.height);
			}
			g.drawImage(backImage, 0, 0, pageSize.width+flipOffset, pageSize.height,
						0, 0, pageSize.width+flipOffset, pageSize.height, this);
			if (flipMode == flipCurl) {
				g.drawImage(leftImage, pageSize.width+flipOffset, 0, -flipOffset, pageSize.height,this);
			}
			else if (flipMode==RIGHT_SIDE){
				g.drawImage(leftImage, pageSize.width+flipOffset, 0, pageSize.width, pageSize.height,
							pageSize.width+flipOffset, 0, pageSize.width, pageSize.height, this);
			}
				g.drawImage(farImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
			}
		} else if (flipOffset<flipLimit) {
			if(flipMode==LEFT_SIDE) {			
				if (rightToLeft) {
					g.setClip(pageSize.width+flipOffset-flipStep, 0, pageSize.width-flipOffset+flipStep, pageSize.height);
					g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
					g.drawImage(nextImage, pageSize.width, 0, pageSize.width+flipOffset, pageSize.height,
								0, 0, flipOffset, pageSize.height, this);
					g.drawImage(leftImage, pageSize.width+flipOffset, 0, 2*pageSize.width, pageSize.height,
								0, 0, pageSize.width-flipOffset, pageSize.height, this);
				}
				else {
					g.setClip(0, 0, pageSize.width+flipOffset, pageSize.height);
					g.drawImage(backImage, 0, 0, flipOffset, pageSize.height,
								pageSize.width-flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(nextImage, flipOffset, 0, pageSize.width, pageSize.height,
								0, 0, pageSize.width-flipOffset, pageSize.height, this);
					g.drawImage(nextImage, pageSize.width, 0, pageSize.width+flipOffset, pageSize.height,
								pageSize.width-flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(farImage, pageSize.width+flipOffset, 0, 2*pageSize.width, pageSize.height,
								flipOffset, 0, pageSize.width, pageSize.height, this);
				}
			}
			else if(flipMode == flipCurl){				
				this.imageRenderer.drawSlide(g,backImage,farImage,leftImage,nextImage,flipOffset,this);
			}
			else {
				if(flipMode == flipCurl){
					if(flipOffset-flipStep<0)
					 g.setClip(pageSize.width+flipOffset-flipStep, 0, flipStep, pageSize.height);
					else g.setClip(pageSize.width, 0, flipOffset, pageSize.height);
				}
				else if(flipMode==RIGHT_SIDE){
					g.setClip(pageSize.width+flipOffset-flipStep, 0, flipStep, pageSize.height);
				}
				g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
				g.drawImage(farImage, pageSize.width+flipOffset, 0, 2*pageSize.width, pageSize.height,
							flipOffset, 0, pageSize.width, pageSize.height, this);
				if(flipMode == flipCurl)
					g.drawImage(nextImage, pageSize.width, 0, flipOffset,pageSize.height, this);
				else if(flipMode==RIGHT_SIDE){
					g.drawImage(nextImage, pageSize.width, 0,pageSize.width+flipOffset,pageSize.height, 0, 0,flipOffset, pageSize.height, this);
				}
			}
		} else {
			// Orientation 2 stacks the two pages vertically; any other value places them side by
			// side.
			if (zoomView.orientation==2) {
				g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
				g.drawImage(nextImage, 0, pageSize.height, pageSize.width, pageSize.height, this);
			} else {
				g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
				g.drawImage(nextImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
			}
			this.setDragForward(true);
			setCloseUpActive(true);
			int endPage=leftPage;
			if (rightToLeft) {
				endPage = rightPage;
			}
			pageLoader.enqueue(endPage);
			if (loaded)
				flipDone = true;
		}

	}
}
