package fenveRa;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Vector;

public class dBook extends Applet implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener
{
	private final String version = "1.57.03";
	private final String buildNumber = "1074";
	
	private String bookName;

	private final int shortDelay = 1000;
	private final int longDelay = 2000;
	
	private final int defaultSize = 100;
	private final int defaultZoom = 100;

	public boolean closeUpPending = false;

	private boolean loaded;
    	private int defaultZoomIndex;
	protected String zoomStepParam;
	protected int firstPage2;
	protected int lastPage;
	protected String bookId;
	protected String[] pageNames;


	private Point cursorPos = new Point();
	private Dimension pageSize;

	private Rectangle bookArea;
	private Rectangle viewBounds;
	private Rectangle closeUpBounds2;


	
	private URL mediaUrl = null;
	

	private String documentPath = null;
	private int headerLength = 0;

	private Thread loaderThread;

	private int bookTotal;
	private int firstPage;
	private boolean closeUpDrawn = false;
	private int prevLeftPage;
	private int prevRightPage;
	private int leftPage;
	private int rightPage;

	private int flipOffset;

	private boolean flipForward;

	private Thread workerThread;

	private String imageBaseUrl;

	private boolean rightToLeft = false;

	private boolean autoLink = false;

	private boolean repaintNeeded = false;

	private String[] paramNames = null;
	private String[] paramValues = null;

	private ScrollArrows annotationTool;

	public int startPage = 0;
	private boolean ready2 = false;

	private PageLabel autoPlayer;

    	private Vector[] pageLists;
	private int LEFT_SIDE = 2;
	private int flipMode = defaultFlipMode;

	boolean doublePage = true;
	int singlePage = -1;
	int leftPageAlt = -1;
	// 1 = horizontal, 2 = vertical
	int layoutMode = 1;

	ZoomView zoomView = null;
    	LinkDescription description = null;
    	String documentTitle = null;


	// Injects a script that parses the link XML and returns its links as PARAM tags.
	private final String buildLinkScript(final Applet runnable,
            final String scriptSource)
    {
		// The generated script loads the XML synchronously through ActiveXObject. It returns null
		// on a parse error, when the document is not ready, or on any exception.
		StringBuffer jscript = new StringBuffer();

		// script start.
		jscript.append("\t\tvar g_nLinkCount = 0;  ");
		jscript.append("\t\tvar g_strLinkParam;   ");
	    	jscript.append("\t\tfunction loadXmlDoc()   ");
	    	jscript.append("\t\t{   ");
			jscript.append("\t\t\ttry {");
			jscript.append("\t\t\t\tvar xmlDoc = new ActiveXObject('microsoft.xmldom');   ");
			jscript.append("\t\t\tvar strXmlSrc = '")
            .append(scriptSource)
            .append("';  ");
	    	jscript.append("\t\t\txmlDoc.async=false;   ");
	    	jscript.append("\t\t\txmlDoc.load(strXmlSrc);   ");
	    	jscript.append(" ");
	    	jscript.append("\t\t\tif (xmlDoc.readyState == '4')   ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar err = xmlDoc.parseError;  ");
	    	jscript.append("\t\t\t\tif (err != 0)  ");
	    	jscript.append("\t\t\t\t{  ");
	    	jscript.append("\t\t\t\t\talert('fail to load ' + strXmlSrc + ' : ' + err.reason);  ");
	    	jscript.append("\t\t\t\t\treturn null;  ");
	    	jscript.append("\t\t\t\t}  ");
	    	jscript.append("\t\t\t\telse  ");
	    	jscript.append("\t\t\t\t\tstart( xmlDoc );  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("\t\t\telse   ");
	    	jscript.append("\t\t\t\treturn null;  ");
	    	jscript.append("\t\t\treturn g_strLinkParam;  ");
			jscript.append("\t\t\t} catch (xmlExcept) { return null; }");
	    	jscript.append("\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\tfunction start( xmlDoc )   ");
	    	jscript.append("\t\t{   ");
	    	jscript.append("\t\t\tvar rootElem = xmlDoc.documentElement;\t\t/* LinkParam node */ ");
	    	jscript.append("\t\t\tg_nLinkCount = 0;\t\t\t\t\t\t\t/* initialize g_nLinkCount */ ");
	    	jscript.append("\t\t\tg_strLinkParam = '';\t\t\t\t\t\t/* initialize g_strLinkParam */ ");
	    	jscript.append("\t\t\t ");
	    	jscript.append("\t\t\tvar ElemList = xmlDoc.getElementsByTagName('LinkList');  ");
	    	jscript.append("\t\t\t ");
	    	jscript.append("\t\t\tfor (var i=0; i < ElemList.length; i++)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strLinkListType = ElemList.item(i).getAttribute('type');  ");
	    	jscript.append("\t\t\t\tif (strLinkListType == 'link')  ");
	    	jscript.append("\t\t\t\t\tparseCaseLink( ElemList.item(i) );  ");
	    	// Only LinkList elements of type 'link' produce parameters. The 'contents' and
	    	// 'SearchData' lists are read but ignored.
	    	jscript.append("\t\t\t\telse if (strLinkListType == 'contents')  ");
	    	jscript.append("\t\t\t\t\t;  ");
	    	jscript.append("\t\t\t\telse if (strLinkListType == 'SearchData')  ");
	    	jscript.append("\t\t\t\t\t;  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("\t\t\t ");
	    	jscript.append("\t\t}    ");
	    	jscript.append("  ");
	    	jscript.append("\t\t/* eleLinkList : LinkList node */ ");
	    	jscript.append("\t\tfunction parseCaseLink(eleLinkList)  ");
	    	jscript.append("\t\t{  ");
	    	jscript.append("\t\t\t/* var ElemLinkObject = eleLinkList.getElementsByTagName('LinkObject'); */ ");
	    	jscript.append("\t\t\tvar ElemLinkObject = eleLinkList.selectNodes('LinkObject');  ");
	    	jscript.append("\t\t\t  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tif (ElemLinkObject == null)  ");
	    	jscript.append("\t\t\t\treturn;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tfor (var k=0; k < ElemLinkObject.length; k++)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tparseLinkObject( ElemLinkObject.item(k) );  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t/* elemLinkObject : LinkObject */ ");
	    	jscript.append("\t\tfunction parseLinkObject( elemLinkObject )  ");
	    	jscript.append("\t\t{  ");
	    	jscript.append("\t\t\tif (elemLinkObject == null)  ");
	    	jscript.append("\t\t\t\treturn;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tvar strLinkParam = '';\t/* \ub9c1\ud06c \ud30c\ub77c\ubbf8\ud130\ub97c Viewer\uc5d0\uc11c \uc77d\uc744 \uc218 \uc788\ub294 \ud615\ud0dc\ub85c \ubc14\uafd4\uc90c */ ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tvar strID = elemLinkObject.getAttribute('id');  ");
	    	jscript.append("\t\t\t\tif (strID != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';LinkID='+strID;  ");
	    	jscript.append("\t\t\tvar strParent = elemLinkObject.getAttribute('parent');  ");
	    	jscript.append("\t\t\t\tif (strParent != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';parent='+strParent;  ");
	    	jscript.append("\t\t\tvar strOwner = elemLinkObject.getAttribute('owner');  ");
	    	jscript.append("\t\t\t\tif (strOwner != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';owner='+strOwner;  ");
	    	jscript.append("\t\t\t  ");
	    	jscript.append("\t\t\t/* Source Attribute */ ");
	    	jscript.append("\t\t\tvar eleSource = elemLinkObject.selectSingleNode('Source');  ");
	    	jscript.append("\t\t\tif (eleSource != null)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strSourceType = eleSource.getAttribute('type');  ");
	    	jscript.append("\t\t\t\t\tif (strSourceType != null)  ");
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';type='+strSourceType;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\t\tvar strSourceVal = eleSource.getAttribute('value');  ");
	    	jscript.append("\t\t\t\t\tif (strSourceVal != null)  ");
	    	jscript.append("\t\t\t\t\t{  ");
	    	jscript.append("\t\t\t\t\t\tvar arrLinkArea = strSourceVal.split(';');  ");
	    	// For Image sources, 2 to 6 ';'-separated fields are accepted. With 5 or 6 fields, the
	    	// third and fourth are skipped and the image names come from the fifth and sixth.
	    	jscript.append("\t\t\t\t\t\tif (strSourceType != null && strSourceType == 'Image')");
	    	jscript.append("\t\t\t\t\t\t{");
	    	jscript.append("\t\t\t\t\t\t\tif (arrLinkArea.length == 2)");
	    	jscript.append("\t\t\t\t\t\t\t{");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posX='+arrLinkArea[0];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posY='+arrLinkArea[1];");
	    	jscript.append("\t\t\t\t\t\t\t}");
	    	jscript.append("\t\t\t\t\t\t\telse if (arrLinkArea.length == 3)");
	    	jscript.append("\t\t\t\t\t\t\t{");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posX='+arrLinkArea[0];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posY='+arrLinkArea[1];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';linkImg='+arrLinkArea[2];");
	    	jscript.append("\t\t\t\t\t\t\t}");
	    	jscript.append("\t\t\t\t\t\t\telse if (arrLinkArea.length == 4)");
	    	jscript.append("\t\t\t\t\t\t\t{");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posX='+arrLinkArea[0];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posY='+arrLinkArea[1];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';linkImg='+arrLinkArea[2];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';linkHoverImg='+arrLinkArea[3];");
	    	jscript.append("\t\t\t\t\t\t\t}");
	    	jscript.append("\t\t\t\t\t\t\telse if (arrLinkArea.length == 5) ");
	    	jscript.append("\t\t\t\t\t\t\t{ ");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posX='+arrLinkArea[0];  ");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posY='+arrLinkArea[1]; ");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';linkImg='+arrLinkArea[4]; ");
	    	jscript.append("\t\t\t\t\t\t\t} ");
	    	jscript.append("\t\t\t\t\t\t\telse if (arrLinkArea.length == 6) ");
	    	jscript.append("\t\t\t\t\t\t\t{ ");
	    	jscript.append("\t\t\t\t\t\t\t\tstrLinkParam += ';posX='+arrLinkArea[0]; ");
	    	jscript.append("\t\t\t\t\t\t\t\tstrLinkParam += ';posY='+arrLinkArea[1]; ");
	    	jscript.append("\t\t\t\t\t\t\t\tstrLinkParam += ';linkImg='+arrLinkArea[4]; ");
	    	jscript.append("\t\t\t\t\t\t\t\tstrLinkParam += ';linkHoverImg='+arrLinkArea[5]; ");
	    	jscript.append("\t\t\t\t\t\t\t} ");
	    	jscript.append("\t\t\t\t\t\t}");
	    	// For other source types, 4 fields give two corner points and 2 fields give one point.
	    	// Any other count adds no position.
	    	jscript.append("\t\t\t\t\t\telse if (arrLinkArea.length == 4)");
	    	jscript.append("\t\t\t\t\t\t{  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';posX='+arrLinkArea[0];  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';posY='+arrLinkArea[1];  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';pos2X='+arrLinkArea[2];  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';pos2Y='+arrLinkArea[3];  ");
	    	jscript.append("\t\t\t\t\t\t}  ");
	    	jscript.append("\t\t\t\t\t\telse if (arrLinkArea.length == 2)  ");
	    	jscript.append("\t\t\t\t\t\t{  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';posX='+arrLinkArea[0];  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';posY='+arrLinkArea[1];  ");
	    	jscript.append("\t\t\t\t\t\t}  ");
	    	jscript.append("\t\t\t\t\t}  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tvar eleLocation = elemLinkObject.selectSingleNode('Location');  ");
	    	jscript.append("\t\t\tif (eleLocation != null)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strLocType = eleLocation.getAttribute('type');  ");
	    	jscript.append("\t\t\t\tif (strLocType != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';LocType='+strLocType;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\t\tvar strLocValue = eleLocation.getAttribute('value');  ");
	    	jscript.append("\t\t\t\tif (strLocValue != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';pageNum='+strLocValue;  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\t/* Target Attribute */ ");
	    	jscript.append("\t\t\tvar eleTarget = elemLinkObject.selectSingleNode('Target');  ");
	    	jscript.append("\t\t\tif (eleTarget != null)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strTargetFeature = eleTarget.getAttribute('feature');  ");
	    	jscript.append("\t\t\t\t\tif (strTargetFeature != null)  ");
	    	// The feature attribute is appended as it is, without a key name.
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';'+strTargetFeature;  ");
	    	jscript.append("\t\t\t\tvar strTargetVal = eleTarget.getAttribute('value');  ");
	    	jscript.append("\t\t\t\t\tif (strTargetVal != null)  ");
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';url='+strTargetVal;  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\t/* Description Attribute */ ");
	    	jscript.append("\t\t\tvar eleDescription = elemLinkObject.selectSingleNode('Description');  ");
	    	jscript.append("\t\t\tif (eleDescription != null)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strDescKeywords = eleDescription.getAttribute('keywords');  ");
	    	jscript.append("\t\t\t\t\tif (strDescKeywords != null)  ");
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';keywords='+strDescKeywords;  ");
	    	jscript.append("\t\t\t\tvar strDescText = eleDescription.text;  ");
	    	jscript.append("\t\t\t\t\tif (strDescText != null && strDescText.length != 0)  ");
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';comment='+strDescText;  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("  ");
	    	// Every field is added with a leading ';', and this removes the first one.
	    	jscript.append("\t\t\tstrLinkParam = strLinkParam.substring(1);  /* \ub9e8 \uc55e\uc758 ';'\uc744 \uc81c\uac70\ud55c\ub2e4. */ ");
	    	jscript.append("\t\t\t  ");
	    	jscript.append("\t\t\tg_nLinkCount++;  ");
	    	// Links are numbered Link1, Link2, and so on across all lists. Each link becomes one
	    	// PARAM line.
	    	jscript.append("\t\t\tstrLinkParam = '<PARAM NAME=Link' + g_nLinkCount + ' VALUE=\"' + strLinkParam + '\"> \\n';  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tg_strLinkParam += strLinkParam;  ");
	    	jscript.append("  ");
	    	// Nested LinkObject elements are handled recursively after their parent, so numbering
	    	// follows document order, depth first.
	    	jscript.append("\t\t\tvar subEleLinkList = elemLinkObject.selectNodes('LinkObject');  ");
	    	jscript.append("\t\t\t  ");
	    	jscript.append("\t\t\tif (subEleLinkList == null)  ");
	    	jscript.append("\t\t\t\treturn;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tfor (var k=0; k < subEleLinkList.length; k++)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tparseLinkObject( subEleLinkList.item(k) );  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("\t\t}  ");

		//script end.

		evalScript2(runnable, jscript.toString());

        // The result is the PARAM text built by loadXmlDoc, or null on failure.
        return callScript(runnable, "loadXmlDoc", null);
    }



	private final void initScrollArrow()
	{
		String creator = getParameter("ImageScrollArrow");
		if(creator != null)
		{
			// The scroll arrows exist only when ImageScrollArrow is given. Otherwise
			// annotationTool stays null.
			annotationTool = new ScrollArrows(bookArea, closeUpBounds2, this);
			int length = splitPairs(creator, ";");
			annotationTool.loadParams(length, paramNames, paramValues);
			annotationTool.prepare();
		}
	}



    
    private final String decodeUrl(String encodedUrl)
    {
        String decoded = encodedUrl;
        // %20 is turned back into spaces before the file:/ text is removed.
        decoded = replaceAll(decoded, "%20", " ");
        decoded = replaceAll(decoded, "file:/", "");

        return decoded;
    }

  private final void initPageLabel()
	{
		String creator = getParameter("ImagePageLabel");
		if(creator != null)
		{
			// The label needs firstPage2 and lastPage, so readParameters must run first. When
			// ImagePageLabel is absent, autoPlayer stays null.
			autoPlayer = new PageLabel(firstPage2, lastPage, closeUpBounds2, this);
			int length = splitPairs(creator, ";");
			autoPlayer.setParameters(length, paramNames, paramValues);
			autoPlayer.layout(doublePage);
		}
	}


	public final void paintPages(Graphics g){
		// Drawing happens only when canAutoPlay() is true. Two-page mode draws both pages and the
		// previous pair, and single mode draws one page.
		if(canAutoPlay())
			if(doublePage)
				autoPlayer.drawBoth(g, cursorPos, leftPage, rightPage, prevLeftPage, prevRightPage, closeUpPending, flipForward, flipOffset);
			else
				autoPlayer.drawOne(g, cursorPos, singlePage, leftPageAlt, closeUpPending, flipForward, flipOffset);
	}

	private final void readParameters(){
		try{

			String param = getParameter("image_name");
			bookId=param;
			if(bookId == null)
				logError("wrong subject");
			
			String base=decodeUrl(getCodeBase().toString());
			// One trailing slash is dropped so the join with bookId below adds exactly one.
			if(base.substring(base.length()-1,base.length()).equals("/")){
				base=base.substring(0,base.length()-1);
			}
			// Only the first pair of backslashes is collapsed into a single slash.
			int pos=base.indexOf("\\\\");
			if(pos > -1){
				base = base.substring(0, pos)+"/"+base.substring(pos+2);
			}
			imageBaseUrl = base+"/"+bookId;

			param = null;
			param = getParameter("image_firstnumber");
			if(param != null)
				firstPage2 = Integer.parseInt(param, 10);
			else
				firstPage2 = 0;
			param = getParameter("image_lastnumber");
			// image_lastnumber has no default. If it is missing or not numeric, parseInt throws
			// and the outer catch skips every parameter read after this one.
			lastPage = Integer.parseInt(param, 10);

			startPage = firstPage2;
			param = getParameter("image_startnumber");
			if(param != null){
				try {

					startPage = Integer.parseInt(param, 10);

			        // A start page outside firstPage2..lastPage falls back to the first page.
			        if(startPage < firstPage2 || startPage > lastPage)
				        startPage = firstPage2;

		        } 
				catch(Exception e){
			        	System.out.println("Failed to get start number");
			        	System.out.println("[getHtmlParam()] " + e.toString());

			        	startPage = firstPage2;
		        }
			}

		// get codebase
		getCodeBase();
		
		// get book info.
		pageSize  = new Dimension(0, 0);
		

		// check the existence of DoublePage.
		String val = getParameter("DoublePage");
		if(val != null)
		{
		    // Only the exact value "on" keeps two-page mode. Any other value switches to single
		    // pages and sets flipMode to LEFT_SIDE. If the parameter is absent, the default stays.
		    doublePage = val.equals("on");
		    if(!doublePage)
			flipMode = LEFT_SIDE;
		}

		documentTitle = getParameter("zoompagetype");



		// get page layout mode
		String layoutInfo = getParameter("layout");
		layoutMode = 1;
		if(layoutInfo != null)
		{
			// The match is case-insensitive. Any value other than "vertical" means horizontal.
			if(layoutInfo.equalsIgnoreCase("vertical"))
				layoutMode = 2;
			else
				layoutMode = 1;
		}

		// media base folder
		param = getParameter("mediaBase");
		if(param == null)
			documentPath = "";
		else
		{
			documentPath = param;
			// The trailing separator matters. Without it, URL resolution against this path would
			// replace the last folder name instead of resolving inside it.
			if(!documentPath.endsWith("/") && !documentPath.endsWith("\\"))
			    documentPath = documentPath + "/";
		}


		// check for MediaInfo
		param = getParameter("MediaInfo");
		if(param != null)
		{
			try
			{	
				URL ContentUrl;

				// splitPairs returns the pair count, and the loop reads paramNames and paramValues
				// right after it. The same two fields serve every splitPairs call in this class.
				int total = splitPairs(param, ";");
				
				for(int idx = 0; idx < total; idx++)
				{
					if(paramNames[idx].equals("width"))
						pageSize.width = Integer.parseInt(paramValues[idx], 10);
					else if(paramNames[idx].equals("height")) 
						pageSize.height = Integer.parseInt(paramValues[idx], 10);
					else if(paramNames[idx].equals("name"))
					{
						ContentUrl = new URL(getCodeBase(), documentPath);
						mediaUrl = new URL(ContentUrl, paramValues[idx]);
					}
					else if(paramNames[idx].equals("size")) 
						headerLength = Integer.parseInt(paramValues[idx], 10);
				}
		    	}
		    	catch(Exception e)
		    	{
		    		System.out.println("Failed to get media name : " + param);
		    	}
		}		
		readFlipParams();
		// get book total page
		param = null;
		param = getParameter("TotalPage");
		// Without TotalPage the total is always even. lastPage 7 gives 8, and lastPage 8 gives 10.
		bookTotal = (param != null)? Integer.parseInt(param, 10): 
			    ((lastPage % 2 != 0)? lastPage + 1: lastPage + 2);
		// get begin page
		param = null;
		param = getParameter("FirstPage");
		firstPage = (param != null)? Integer.parseInt(param, 10): 1;

		
		zoomStepParam = getParameter("zoom_step");
		// Without zoom_step, the default zoom index is 0.
		if(zoomStepParam == null)
			zoomStepParam = "0";
		defaultZoomIndex = Integer.parseInt(zoomStepParam, 10);
		
		// check the japanturnmode
		param = null;
		param = getParameter("japanturnmode");
		// The value is trimmed and compared case-insensitively, so " on " also enables
		// right-to-left.
		if(param != null && param.trim().toUpperCase().equals("ON"))
			rightToLeft = true;
		else
			rightToLeft = false;
		// In right-to-left mode, pages initially flip backward.
		flipForward = !rightToLeft;
				

		// check for productinfo data
		param = null;
		param = getParameter("productinfo");
		if(param != null && param.trim().toUpperCase().equals("ON"))
			autoLink = true;
		else
			autoLink = false;
		}
		catch (Exception e){
			logError("[getHtmlParam()] " + e.toString());
		}
		
		// This runs even when the parameter block failed. An odd start page is moved down to the
		// even one before it, so 5 becomes 4 and -3 becomes -4.
		if(startPage%2 != 0)
			startPage--;

	}

	
	public final boolean handle_isDescriptionShow()
	{
	    if(description != null)
		return description.isEnabled();
	    else
		return false;
	}

    
private final void updatePages(int pageIndex, int shift)
	{
		// The page number is used directly as the index into pageLists. A page with no list is
		// skipped.
		if( pageLists[pageIndex] == null)
			return;
		int size = pageLists[pageIndex].size();
		for(int idx = 0; idx < size; idx++)
		{
			LinkArea area = (LinkArea)pageLists[pageIndex].elementAt(idx);
			computePageBounds(area, shift);
		}
	}

	
	private final void refreshPageList()
	{

		if( !ready2)
			return;
		// The shift is the zoom level minus one, floored at 0. Level 1 or lower draws at native
		// size, and level 3 gives shift 2, four times the size.
		int level = getZoomLevel() - 1;
		int shift = (level >= 0)? level: 0;   
		// This is cleared before the areas are walked. computePageBounds sets it again once any
		// area is actually placed, so it stays false when every list is empty or null.
		repaintNeeded = false;
		if(doublePage)
		{
			updatePages(leftPage, shift);
			updatePages(rightPage, shift);
		}
		else
		    updatePages(singlePage, shift);		
	}

	// Places a link area on screen for the given zoom shift and marks whether it is visible.
	private final void computePageBounds(LinkArea area, int shift)
	{
		int groupId = area.groupId;
		area.urlValid = true;
		// While a close-up is drawn, only shapeType 2 areas stay active. All other areas are
		// disabled and their bounds are left untouched.
		if(closeUpDrawn && area.shapeType != 2)
			area.urlValid = false;
		else
		{
			Rectangle rect = zoomView.getVisibleBounds();

			if(doublePage)
			{
				if(zoomView.orientation == 2)
				{
					// vertical layout: the right page sits below the left one
					area.offset.x = (area.position.x << shift) - rect.x;
					// In vertical orientation the right page is pushed one page height down
					// instead of one width across.
					area.offset.y = (area.pageIndex == rightPage)? ((area.position.y + pageSize.height ) << shift) - rect.y: (area.position.y << shift) - rect.y;
				}
				else
				{
					// Areas on the right page are pushed one page width to the right before
					// scaling. With position.x 50, width 400, shift 1 and rect.x 100 this gives
					// ((50+400)<<1)-100 = 800.
					area.offset.x = (area.pageIndex == rightPage)? ((area.position.x + pageSize.width) << shift) - rect.x:  (area.position.x << shift) - rect.x;
					area.offset.y = (area.position.y << shift) - rect.y;
				}
			}
			else
			{
				area.offset.x = (area.position.x << shift) - rect.x;
				area.offset.y = (area.position.y << shift) - rect.y;
			}
			Rectangle bounds = null;
			bounds = area.areaBounds;
			// An area without bounds is disabled, and it returns before repaintNeeded is set.
			if(bounds == null)
			{
				area.urlValid = false;
				return;
			}
			// Size and position are scaled by powers of two. A shift of 2 multiplies both by 4.
			bounds.width = area.x2 << shift;
			bounds.height = area.y2 << shift;
			bounds.x = area.offset.x;
			bounds.y = area.offset.y;
			// An area counts as clickable only while its scaled rectangle overlaps viewBounds.
			if(viewBounds.intersects(bounds))
				area.urlValid = true;
			else
				area.urlValid = false;
			
			repaintNeeded = true;
		}
	}

	public final void handle_pressBackwardRotate()
    {
		// In right-to-left mode the two buttons swap direction, so the backward button turns pages
		// forward.
		if(rightToLeft)
			flipPages(true);
		else
			flipPages(false);
	}

	public final void handle_pressForwardRotate()
    {
		if(rightToLeft)
			flipPages(false);
		else
			flipPages(true);
	}

	public final void start()
	{
		// A new loader thread is made only when none exists yet. Its run() is this applet's run().
		if(loaderThread == null)
			loaderThread = new Thread(this);
		loaderThread.start();
		workerThread.start();
	}

	
  
}
