package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class dBook extends Applet
	implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener {

	// =========================================================================

	private final String version     = "1.57.03";
	private final String buildNumber = "1074";
	private final String releaseCode = "F0909";

	private String      bookName;

	private final int shortDelay = 1 * 1000;
	private int currentDelay = shortDelay;

	// page
	private int    pageIds[];
	private int    pageOffsets[];
	private int    pageOffsets2[];
	private final int    defaultSize     = 100;

	public boolean closeUpPending = false;

	private boolean[][] pageLoaded = new boolean[5][];

	private int pageIndexes[];
	private int currentChapter;
	private int currentPage;
	private int lastPageIndex;
	private Dimension pageSize;
	private Dimension viewSize;
	private Rectangle bookArea;
	private Rectangle viewBounds;
	protected Image[][] pageImages = new Image[5][];

	protected Image	backImage = null;
	protected Image	nextImage = null;

	protected Point[][] hotspots = new Point[5][];
	private URL mediaUrl = null;				// 이미지 URL
	private Socket socket = null;
	private RandomAccessFile hdmFile = null;

	protected MediaTracker[] mediaTrackers;

	private boolean closeUpDrawn = false;

	private int leftPage;
	private int rightPage;

	private boolean linksChanged = true;
	private LinkArea[] hotspotArray;

	private String[]  infoFields = null;
	private int	  borderThickness = 0;
	private Color  borderColor = null;
	private boolean ready2 = false;
	private Vector[] pageLists;
	private boolean linkReady = false;
	private boolean ready3 = false;

	private Color flickerColor1;
	private Color flickerColor2;
	private Color editColor1;
	private Color editColor2;

	boolean doublePage = true;

	private int bufferPercent = 100;

	boolean
		blinkOn = false;
	long lastBlinkTime = 0;
	long blinkInterval = 500;

	ResizeHandles editState;
	Vector linkVector = null;
	LinkArea currentItem = null;
	Vector freeLinkIds = null;
	String editLinkName = null;
	LinkArea activePage = null;
	Hashtable linkTable = null;
	PageLayout zoomView = null;

	PageRenderer imageRenderer = null;

	boolean running = true;

	boolean
		focusActive = false;

	int focusPage = -1;
	Rectangle focusRect = new Rectangle();

	long lastFocusTime = 0;
	long focusInterval = 500; // Milli Second
	boolean
		focusOn = false;

	// ===========================================================================

	private final void createLink(String name, String shape) {
		if (linkVector == null) {
			linkVector = new Vector();
		}
		LinkArea link = new LinkArea();
		Rectangle r = link.bounds;
		int width = (bookArea.width << lastPageIndex) / 4;
		int height = (bookArea.height << lastPageIndex) / 4;
		int x = (bookArea.width << lastPageIndex) / 2;
		int y = (bookArea.height << lastPageIndex) / 2;
		Rectangle viewBounds = zoomView.getVisibleBounds();
		// Beyond zoom level pageIndexes[1], the new link is centred on the visible zoom area
		// instead of the whole book.
		if (getZoomLevel() > pageIndexes[1]) {
			int scale = currentPage - getZoomLevel();
			x = ((viewBounds.x + viewBounds.width / 2) << scale);
			y = ((viewBounds.y + viewBounds.height / 2) << scale);
			width = (viewBounds.width / 4) << scale;
			height = (viewBounds.height / 4) << scale;
		}
		if (viewBounds.x < 0)
			x += -viewBounds.x;
		if (viewBounds.y < 0)
			y += -viewBounds.y;
		// The first link starts 60 units up and left of centre, and each existing link shifts the
		// next one by 20, so new links do not stack exactly.
		x = x - 60;
		y = y - 60;
		x = x + 20 * linkVector.size();
		y = y + 20 * linkVector.size();
		r.x = (x) - width / 2;
		r.y = (y)- height / 2;
		r.width = width;
		r.height = height;
		link.position.x = r.x >> lastPageIndex;
		link.position.y = r.y >> lastPageIndex;
		link.x2 		= width >> lastPageIndex;
		link.y2 		= height >> lastPageIndex;
		link.pageIndex = leftPage;
		wrapPointer(link);
		link.hasSize = true;
		link.areaBounds = new Rectangle(link.position.x, link.position.y, link.x2, link.y2);
		link.urlValid  = true;
		link.owner = name;
		if (shape != null && shape.length() != 0) {
			shape = shape.trim();
			if (shape.equalsIgnoreCase("Mosaic")) {
				link.shapeType = 2;
			} else if (shape.equalsIgnoreCase("Mosaic")) {
				link.shapeType = 1;
			}
		}
		// Ids freed by removeLink are reused before new ones are handed out.
		if (freeLinkIds != null && !freeLinkIds.isEmpty()) {
			link.groupId = ((Integer)freeLinkIds.elementAt(0)).intValue();
			freeLinkIds.removeElementAt(0);
		} else {
			// A fresh id follows the loaded hotspots and the created links, so 10 hotspots and 3
			// links give 13.
			int id = (hotspotArray != null) ? hotspotArray.length + linkVector.size() : linkVector.size();
			link.groupId = id;
		}
		linkVector.addElement(link);
		if (pageLists[link.pageIndex] == null) {
			pageLists[link.pageIndex] = new Vector();
		}
		pageLists[link.pageIndex].addElement(link);
		currentItem = link;
		if (!linksChanged)
			linksChanged = true;
		// Edit colours and link regions are set up once, on the first creation.
		if (!ready2) {
			flickerColor1 = new Color(0xff9f9f);
			flickerColor2 = new Color(0x9f9fff);
			editColor1 = new Color(0xff9f9f);
			editColor2 = new Color(0x9f9fff);
			borderThickness = 3;
			borderColor = new Color(0);
			readLinkRegions();
			ready2 = true;
		}
		int x1 = link.bounds.x;
		int y1 = link.bounds.y;
		int x2 = link.bounds.x+link.bounds.width;
		int y2 = link.bounds.y+link.bounds.height;
		activePage = link;
		if (linkTable == null) {
			linkTable = new Hashtable();
		}
		if (!linkTable.contains(link)) {
			linkTable.put(new Integer(link.groupId), link);
		}
		fireJsEvent("editLink",
				new String[] {
					"create",
					Integer.toString(link.groupId),
					Integer.toString(x1),
					Integer.toString(y1),
					Integer.toString(x2),
					Integer.toString(y2),
					Integer.toString(link.pageIndex + 1) });
	}

	private final void setLinkName(String name) {
		removeLink(currentItem, name, true);
	}

	private final void updateLinkById(String id, int pid) {
		removeLink(findPage(pid), id, true);
	}

	/**
	 * Nothing changes unless the item is visible to name; otherwise "invalidEdit" is reported. Its
	 * id returns to the free list only when notify is true.
	 */
	private final void removeLink(LinkArea item, String name, boolean notify) {
		if (item == null)
			return;
		if (!item.isVisibleTo(name)) {
			fireJsEvent("editLink",
					new String[] { "invalidEdit" });
			return;
		}
		LinkArea link = item;
		currentItem = null;
		if (pageLists != null && pageLists[link.pageIndex] != null) {
			pageLists[link.pageIndex].removeElement(link);
		}
		if (linkVector != null && !linkVector.isEmpty()) {
			linkVector.removeElement(link);
		}
		if (freeLinkIds == null) {
			freeLinkIds = new Vector();
		}
		if (notify)
			freeLinkIds.addElement(new Integer(link.groupId));
		fireJsEvent("editLink",
			new String[] { "remove",
				Integer.toString(link.groupId) });
		// Removing the link being edited ends edit mode.
		if (activePage == item) {
			handle_editLink(false);
		}
	}

	/**
	 * Visibility toggles every blinkInterval ms across repaints. The border is drawn outside r, th
	 * pixels thick, and falls back to red and 2 px.
	 */
	private final void drawBlinkingBorder(Graphics g, Rectangle r, int th, Color color) {
		long now = System.currentTimeMillis();
		if (now - lastBlinkTime > blinkInterval) {
			lastBlinkTime = now;
			blinkOn = !blinkOn;
		}
		int x = r.x;
		int y = r.y;
		int w = r.width;
		int h = r.height;
		// The caller's rectangle is clipped in place, so x = -10 with width 50 becomes x = 0 with
		// width 40.
		if (r.x < 0) {
			x = 0;
			w = r.width + r.x;
		}
		if (r.y < 0) {
			y = 0;
			h = r.height + r.y;
		}
		r.setBounds(x, y, w, h);
		if (blinkOn) {
			Color old = g.getColor();
			if (th > 0 && color != null) {
				g.setColor(color);
				g.fillRect(r.x-th, r.y-th, r.width+th*2, th);
				g.fillRect(r.x-th, r.y, th, r.height);
				g.fillRect(r.x-th, r.y+r.height, r.width+th*2, th);
				g.fillRect(r.x+r.width, r.y, th, r.height);
			} else {
				if (color == null)
					color = new Color(0xff0000);
				if (th <= 0)
					th = 2;
				g.setColor(color);
				g.fillRect(r.x-th, r.y-th, r.width+th*2, th);
				g.fillRect(r.x-th, r.y, th, r.height);
				g.fillRect(r.x-th, r.y+r.height, r.width+th*2, th);
				g.fillRect(r.x+r.width, r.y, th, r.height);
			}
			g.setColor(old);
		}
	}

	public final int handle_getZoomAreaBottom() {
		Rectangle r = zoomView.getVisibleBounds();
		return r.y + r.height;
	}

	public final void handle_flickerLink(int pageIndex) {
		if (!ready3) return;
		setSecurityPage(pageIndex);
	}

	public final void handle_editLink(boolean enabled) {
		if (!ready3) return;
		handle_editLink(enabled, null);
	}

	/**
	 * id selects the link by number; Integer.parseInt throws on text that is not a number.
	 */
	public final void handle_editLink(boolean enabled, String name, String id) {
		if (!ready3) return;
		if (editState == null)
			return;
		if (!linkReady)
			return;
		if (id != null && id.length() > 0) {
			activePage = findPage(Integer.parseInt(id));
			currentItem = activePage;
		}
		handle_editLink(enabled, name);
	}

	/**
	 * Does nothing until ready3, editState and linkReady all hold. Ending edit mode reports every
	 * displayable link as invalid, then flushes popup images and empties the table.
	 */
	public final void handle_editLink(boolean enabled, String name) {
		if (!ready3) return;
		if (editState == null)
			return;
		if (!linkReady)
			return;
		editState.enabled = enabled;
		if (enabled) {
			editLinkName  = name;
			fireJsEvent("editLink",
				new String[] { "start" });
		} else {
			currentItem = null;
			if (activePage != null && canShowPage(activePage)) {
				fireJsEvent("editLink",
					new String[] { "invalidLinkArea", Integer.toString(activePage.groupId) } );
				activePage = null;
			}
			if (linkTable != null) {
				Enumeration enumeration = linkTable.elements();
				LinkArea item = null;
				while (enumeration != null && enumeration.hasMoreElements()) {
					item = (LinkArea)enumeration.nextElement();
					if (item != null && canShowPage(item)) {
						activePage = null;
						fireJsEvent("editLink",
							new String[] { "invalidLinkArea", Integer.toString(item.groupId) } );
					}
				}
				// The second pass runs only after all notifications have gone out, and the table
				// is cleared last.
				enumeration = linkTable.elements();
				while (enumeration != null && enumeration.hasMoreElements()) {
					item = (LinkArea)enumeration.nextElement();
					item.flushPopupImage();
				}
				linkTable.clear();
			}
			editLinkName = null;
			activePage = null;
			fireJsEvent("editLink",
				new String[] { "end" });
		}
	}

	public final void handle_resetLink() {
		clearLinkFlag();
	}

	// ===========================================================================

	public final void loadTileForRect(Rectangle r) {
		if (closeUpPending) {
			return;
		}
		int x = r.x;
		int y = r.y;
		int leftRight = r.width;
		if (zoomView.level != y) return;
		if (leftRight == leftPage) {
			Image image = null;
			image = getPageImage(leftPage, y, x);
			if (image == null) {
				return;
			}
			// The fetch above can block, and the page, level or close-up flag may change
			// meanwhile. A tile that no longer matches is flushed instead of being stored.
			if (leftRight != leftPage || zoomView.level != y || closeUpPending) {
				image.flush();
				return;
			}
			pageImages[y][x] = image;
			mediaTrackers[y].addImage(pageImages[y][x], x);
		} else if (leftRight == rightPage){
			Image image = getPageImage(rightPage, y, x);
			if (image == null) {
				return;
			}
			if (leftRight != rightPage || zoomView.level != y || closeUpPending) {
				image.flush();
				return;
			}
			// Right-page tiles sit after the left page's tiles in the same per-level array,
			// shifted by pageOffsets2[y].
			pageImages[y][x+pageOffsets2[y]] = image;
			mediaTrackers[y].addImage(pageImages[y][x+pageOffsets2[y]], x+pageOffsets2[y]);
		}
	}

	/**
	 * Reads one tile's bytes from the HDM source. The hotspot entry gives the start offset in x
	 * and the byte length in y, and the right page's entries follow the left page's by
	 * pageOffsets2[level]. Any failure returns null.
	 */
	private final Image loadImage(int pageIndex, int level, int tile) {
		try {
			Point r = hotspots[level][tile + pageIndex * pageOffsets2[level]];
			Image image = null;
			String protocol = mediaUrl.getProtocol();
			if (protocol.equals("file")) {
				RandomAccessFile file = hdmFile;
				file.seek(r.x);
				byte bytes[] = new byte[r.y];
				int read = file.read(bytes);
				if (read == bytes.length) {
					mixBytes(r, bytes);
					Toolkit toolkit = Toolkit.getDefaultToolkit();
					image = toolkit.createImage(bytes);
				} else {
					System.out.println("Failed to load image data from HDM file : "+mediaUrl.toExternalForm());
					System.out.println("Read Data : "+read+" from "+r.y);
				}
			} else if (protocol.equals("http")) {
				String host = mediaUrl.getHost();
				String file = mediaUrl.getFile();
				int port = mediaUrl.getPort();
				// URL.getPort() gives -1 when the URL names no port, so fall back to the HTTP
				// default of 80.
				if (port < 0)
					port = 80;
				// One connection is kept in the field and reused for later tiles until an error or
				// a server close drops it.
				if (socket == null) {
					socket = new Socket(host, port);
				}
				Socket socket = this.socket;
				InputStream inputStream = socket.getInputStream();
				OutputStream outputStream = socket.getOutputStream();
				DataInputStream dataInputStream = new DataInputStream(inputStream);
				HttpResponseHeader header = null;
				// HTTP byte ranges include both ends, so offset 1000 with length 500 asks for
				// "1000-1499".
				String requestRange = r.x + "-" + (r.x + r.y - 1);
				// This reduces to r.y, the tile length (500 in the example above).
				int rangeSize = r.x + r.y - 1 - r.x + 1;
				int fileSize = 0;
				header = sendRangeRequest(mediaUrl, requestRange, outputStream, dataInputStream);
				if (header != null) {
					String contentLengthStr = header.getHeader("Content-Length");
					fileSize = Integer.parseInt(contentLengthStr, 10);
				} else {
					fileSize = fetchContentSize(host, file, requestRange, rangeSize, outputStream, dataInputStream);
				}
				if (fileSize <= 0) {
					System.out.println("Failed to connect to the HDM file : "+mediaUrl.toExternalForm());
					closeSocket(this.socket);
					this.socket = null;
					return null;
				}
				// The body is decoded only when the reported length equals the expected tile
				// length.
				if (fileSize == r.y) {
					byte bytes[] = new byte[fileSize];
					int offset = 0;
					// A single read may return fewer bytes than requested, so loop until the
					// buffer is full or the stream ends with -1.
					while (offset < bytes.length) {
						int read = 0;
						read = dataInputStream.read(bytes, offset, bytes.length - offset);
						if (read < 0)
							break;
						offset += read;
					}
					if (offset == fileSize) {
						mixBytes(r, bytes);
						Toolkit toolkit = Toolkit.getDefaultToolkit();
						image = toolkit.createImage(bytes);
					} else {
						System.out.println("Failed to load image data from HDM file : "+mediaUrl.toExternalForm());
						System.out.println("Read Data : "+offset+" from "+fileSize);
					}
				}
				if (header != null) {
					String connection = header.getHeader("Connection");
					// If the server will close the connection, drop the shared socket so the next
					// tile opens a new one.
					if ("close".equalsIgnoreCase(connection)) {
						outputStream.close();
						inputStream.close();
						closeSocket(socket);
						this.socket = null;
					}
				}
			} else {
				System.out.println("Invalid URL for the HDM file : "+mediaUrl.toExternalForm());
			}
			return image;
		} catch (Exception exception) {
			System.out.println("[loadImage] Failed to loadImage from the HDM file : "+mediaUrl.toExternalForm());
			System.out.println(exception.toString());
			closeSocket(socket);
			socket = null;
		}
		return null;
	}

	private final void refreshView() {
		endZoomAndReset();
		zoomView.resetLevel();
	}

	private final void clearRenderPending() {
		closeUpDrawn = false;
	}

	/**
	 * The corners are given as x1,y1 and x2,y2, so the width is x2-x1. pageIndex is zero-based and
	 * the page number sent to goto is one-based.
	 */
	private final void setFocusArea(boolean focusActive, int pageIndex, int x1, int y1, int x2, int y2) {
		System.out.println("handle_setFocusArea("+focusActive+", "+pageIndex+", "+x1+", "+y1+", "+x2+", "+y2+")");
		this.focusActive = focusActive;
		if (focusActive) {
			this.focusPage = pageIndex;
			focusRect.setBounds(x1, y1, x2-x1, y2-y1);

			String pageNo = (pageIndex +1 )+ "";
			handle_inputGotoPage(pageNo);
			String txt = "move to ["+pageNo+"] page";
			System.out.println(txt);

		}


	}

	/**
	 * Fills infoFields and returns the token count. Empty input gives 0 and an empty array, and a
	 * tokenizer error also returns 0.
	 */
	private final int tokenize(String input, String delim) {
		StringTokenizer parser = new StringTokenizer(input, delim);
		int count = parser.countTokens();
		infoFields = new String[count];
		int i = 0;
		try {
			while(i < count) {
				String tmp = parser.nextToken();
				infoFields[i] = tmp;
				i++;
			}
		} catch(NoSuchElementException nse) {
			System.out.println("[parseString2()] "+nse.toString());
			return 0;
		}
		return count;
	}

	/**
	 * The frame blinks every focusInterval ms. focusRect is in full-resolution units: it is
	 * shifted down to page units, scaled by zoom level minus 1, and offset by the view origin.
	 */
	private final void drawFocusFrame(Graphics g) {
		long now = System.currentTimeMillis();
		if (now - lastFocusTime > focusInterval) {
			lastFocusTime = now;
			focusOn = !focusOn;
		}
		Rectangle lRect = new Rectangle(focusRect);

		// With x = 800 and lastPageIndex 2 this gives 200; at zoom level 3 the scale is 2, giving
		// 800, and with viewBounds.x at 100 the screen x is 700.
		lRect.x = focusRect.x >> lastPageIndex;
		lRect.y = focusRect.y >> lastPageIndex;

		lRect.width = focusRect.width >> lastPageIndex;
		lRect.height = focusRect.height >> lastPageIndex;

		int scale = this.getZoomLevel() - 1;

		Rectangle viewBounds = zoomView.getVisibleBounds();

		Rectangle tempRect = new Rectangle(focusRect);
		int side = focusPage;
		if (doublePage) {
			// In double-page mode the right page is offset by the page height when orientation is
			// 2, and by the page width otherwise.
			if (zoomView.orientation == 2) {
				tempRect.x = (lRect.x << scale) - viewBounds.x;
				tempRect.y = (side == rightPage) ? ((lRect.y + pageSize.height) << scale) -  viewBounds.y
					: (lRect.y << scale) - viewBounds.y;
			} else {
				tempRect.x = (side == rightPage) ? ((lRect.x + pageSize.width) << scale) - viewBounds.x
					: (lRect.x << scale) - viewBounds.x;
				tempRect.y = (lRect.y << scale) - viewBounds.y;
			}
		} else {
			tempRect.x = (lRect.x << scale) - viewBounds.x;
			tempRect.y = (lRect.y << scale) - viewBounds.y;
		}

		tempRect.width  = lRect.width << scale;
		tempRect.height = lRect.height << scale;
		// This tests the viewBounds field, not the local zoom bounds of the same name.
		if (!this.viewBounds.intersects(tempRect)) {
			return;
		}
		Rectangle r = tempRect;
		int x = r.x;
		int y = r.y;
		int w = r.width;
		int h = r.height;
		if (r.x < 0) {
			x = 0;
			w = r.width + r.x;
		}
		if (r.y < 0) {
			y = 0;
			h = r.height + r.y;
		}
		r.setBounds(x, y, w, h);
		int th = 2;
		Color color = new Color(0xff0000);
		if (focusOn) {
			Color old = g.getColor();
			if (th > 0 && color != null) {
				g.setColor(color);
				g.fillRect(r.x-th, r.y-th, r.width+th*2, th);
				g.fillRect(r.x-th, r.y, th, r.height);
				g.fillRect(r.x-th, r.y+r.height, r.width+th*2, th);
				g.fillRect(r.x+r.width, r.y, th, r.height);
			} else {
				if (color == null)
					color = new Color(0xff0000);
				if (th <= 0)
					th = 2;
				g.setColor(color);
				g.fillRect(r.x-th, r.y-th, r.width+th*2, th);
				g.fillRect(r.x-th, r.y, th, r.height);
				g.fillRect(r.x-th, r.y+r.height, r.width+th*2, th);
				g.fillRect(r.x+r.width, r.y, th, r.height);
			}
			g.setColor(old);
		}
	}

	private final void drawZoomImage(Graphics g) {

		// The zoom layer is drawn only at zoom level pageIndexes[2] or above; tile levels are
		// zero-based, so they are the zoom level minus 1.
		if (getZoomLevel() < pageIndexes[2]) return;
		int level = getZoomLevel() - 1;
		// level factor

		Graphics zoomGraphics = g.create(0, 0, bookArea.width, bookArea.height) ;

		//draw Images
		Image imgArray[] = null;
		if (doublePage) {
			imgArray = new Image[2];
			imgArray[0] = backImage;
			imgArray[1] = nextImage;
		} else {
			imgArray = new Image[1];
			imgArray[0] = backImage;
		}
		imageRenderer.drawTilesOffset(zoomGraphics, imgArray, level, zoomView, this);

		// An index error while drawing pages is logged so the rest of the paint still completes.
		try {
			drawPages(zoomGraphics, level);
		} catch(IndexOutOfBoundsException ioobe) {
			System.out.println("IndexOutOfBoundsException occured in drawZoomImg() : "+ioobe.toString());
		}

		zoomGraphics.dispose();
		closeUpDrawn = false;
	}

	public final String handle_getCurrZoomArea() {  // Zoom
		if (!ready3) return "";
		return handle_getCurrZoomArea(",");
	}

	// =========================================================================

	public final void init() {

		// Public handle_ methods that check ready3 return early until it is set.
		ready3 = false;
		String strVersion = "Example Digital Book Viewer [check domain]"+" <v."+version;
		strVersion += "."+buildNumber;
		strVersion += " "+releaseCode+">";

		System.out.println(strVersion);

		bookName = strVersion;

		running = true;
		initPages();
	}

	/**
	 * Returns "x1,y1,x2,y2", with the right and bottom edges taken as origin plus size. Before
	 * ready3 it returns "".
	 */
	public final String handle_getCurrZoomArea(String delim) {
		if (!ready3) return "";
		Rectangle rect = zoomView.getVisibleBounds();
		int x1 = rect.x;
		int y1 = rect.y;
		int x2 = rect.x+rect.width;
		int y2 = rect.y+rect.height;
		StringBuffer buffer = new StringBuffer();
		buffer.append(Integer.toString(x1));
		buffer.append(delim);
		buffer.append(Integer.toString(y1));
		buffer.append(delim);
		buffer.append(Integer.toString(x2));
		buffer.append(delim);
		buffer.append(Integer.toString(y2));
		return buffer.toString();
	}

	public final String handle_getBookArea() {
		return handle_getBookArea(",");
	}

	public final String handle_getBookArea(String delim) {
		int x1 = handle_getBookAreaLeft();
		int y1 = handle_getBookAreaTop();
		int x2 = handle_getBookAreaRight();
		int y2 = handle_getBookAreaBottom();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Integer.toString(x1));
		buffer.append(delim);
		buffer.append(Integer.toString(y1));
		buffer.append(delim);
		buffer.append(Integer.toString(x2));
		buffer.append(delim);
		buffer.append(Integer.toString(y2));
		return buffer.toString();
	}
}
