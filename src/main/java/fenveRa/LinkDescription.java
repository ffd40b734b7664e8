/*
 * Loads a set of link annotations for a viewer applet, page by page, and draws them.
 * loadDescription installs a JavaScript routine in the hosting browser page through JSObject. It
 * then calls that routine with an XML file name and gets back one string, in which each link is a
 * ';'-separated key=value list ended by "lnkEdCh". parseLinks splits that string: entries prefixed
 * "DescFeatures:" set this object's area, font and colour fields through parseKeyValue, and every
 * other entry becomes an Annotation kept in vecLinkList. paintLinks and getLinkParam then consult
 * that list for the current page, and setEnabled can switch painting off.
 */
package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class LinkDescription 
{
    /**
     * When false, paintLinks draws nothing, but the loaded list is kept.
     */
    boolean fEnabled = true;
    /**
     * Annotation objects built by parseLinks, in the order their entries appear in the script's
     * result; null until a list has been loaded.
     */
    Vector vecLinkList = null;
    /**
     * Handed to every Annotation that parseLinks creates; set once by the constructor.
     */
    Component component = null;

    /**
     * Area from the DescFeatures entry: x and y come from posX and posY, while width and height
     * are derived from pos2X and pos2Y relative to them.
     */
    Rectangle entireArea = new Rectangle();
    Font font = null;
    /**
     * These defaults hold until a DescFeatures entry overrides them; every colour key is read as a
     * hex RGB value.
     */
    Color fontColor = Color.black;
    int fontSize = 12;
    int fontStyle = Font.PLAIN;
    /**
     * Stays null unless a bgcolor key is parsed.
     */
    Color bgColor = null;
    int borderThick = 0;
    Color borderColor = Color.black;

	/**
	 * Set by the first loadDescription call, so the script is installed and run only once per
	 * object.
	 */
	boolean fLoadedScript = false;

     public final void paintLinks(Graphics g, int i_nCurrentPage) 
     {
	    // Neither a disabled object nor one with no loaded list paints anything.
	    if (fEnabled == false) return;
        if (vecLinkList == null) return;
        
        int	nlinks = vecLinkList.size(); 
        Annotation linkinfo;
        for (int i = 0; i < nlinks; i++) 
        {
            linkinfo = (Annotation)vecLinkList.elementAt(i);
            // Each annotation decides whether it belongs to the page; those that do paint
            // themselves and receive this object, so they can read the shared description fields.
            if (linkinfo.isOnPage(i_nCurrentPage))
                linkinfo.paint(g, this);
        }        
    }

    LinkDescription(Component c)
    {
	    component = c;
    }
    
    final void parseParams(String strParam, String strDelimeter)
	{
        // StringTokenizer treats each character of strDelimeter as a separator and drops empty
        // tokens, so ";;a=1" yields one token.
        StringTokenizer strToken = new StringTokenizer(strParam, strDelimeter);
        // The token count is taken up front, so the loop runs exactly that many times and hands
        // each piece to parseKeyValue in order.
        int lenToken = strToken.countTokens();	        
		
        int idx = 0;
        while (idx < lenToken) 
        {
            try
            {
                parseKeyValue( strToken.nextToken() );
            }
            catch(NoSuchElementException e)
            {
                // Only NoSuchElementException is caught here; anything parseKeyValue throws, such
                // as NumberFormatException, goes to the caller.
                System.out.println("[setParam(String strParam, String strDelimeter)] " + e.toString());
                return;
            }
            idx++;
        }
    }
    
    public final void refreshLinks(String strLinkList)
    {
        // Empties and drops the current list before building a new one, so annotations from an
        // earlier load don't survive.
        if (vecLinkList != null)
        {
            vecLinkList.removeAllElements();
            vecLinkList = null;
        }
        vecLinkList = parseLinks(strLinkList);
    }
    
    /* Script(JavaScript)를 실행한다. */
	private final void evalScript(Applet app, String strCommand)
	{
		JSObject window    = null;
		
		try 
		{
		    // Evaluating the text in the browser window defines its functions as globals there,
		    // which callScriptFunc later calls by name.
		    window = JSObject.getWindow(app);
			window.eval(strCommand);
		}
		catch (Exception e) 
		{
			// Any failure, including a missing browser window, is only printed, so the caller
			// can't tell whether the script was installed.
			System.out.println("[ETCInfo:evalScript()] JSException : JSObject를 생성하지 못했습니다.");
			System.out.println(e.toString());
		}
	}
	
    final String getLinkParam(int iCurPage) 
    {
        // Expects vecLinkList to have been built by a load before it is called.
        int	nlinks = vecLinkList.size();
        Annotation linkInfo;
        for (int i = 0; i < nlinks; i++) 
        {
            linkInfo = (Annotation)vecLinkList.elementAt(i);
            
            /* 보고있는 페이지의 DescParam */
            if (linkInfo.isOnPage(iCurPage))
                return linkInfo.getText();
        } 
        return "";
    }
    
    /* Description Link Obj. Param을 읽어옴. (이 정보로 link 생성) */
    final String loadDescription(String strFNDescXML, Applet applet)
    {
//------------------------------------------------------------------------------				
    	String strScriptFunc = "";		
	    // The script loads strXmlSrc synchronously with the MSXML ActiveX parser. For each
	    // LinkList element of type 'description' it emits one entry per LinkObject, nested ones
	    // depth-first, then one 'DescFeatures:' entry for its Features child. Attributes become
	    // keys such as LinkID, posX, pos2Y, pageNum, url and font-color, and each entry ends with
	    // ' lnkEdCh'. For Image sources, a value split into five or six parts takes the image
	    // names from parts four and five. The function returns null on a parse error or an
	    // exception.
	    strScriptFunc =
	      "		var g_strDescParam;     "    
		+"		function loadDescXmlDoc(strXmlSrc)    "
	    +"		{    "
	    +"			try { "
	    +"			var xmlDoc = new ActiveXObject('microsoft.xmldom');    "
	    +"			xmlDoc.async=false;    "
	    +"			xmlDoc.load(strXmlSrc);    "
	    +"  "
	    +"			if (xmlDoc.readyState == '4')    "
	    +"			{   "
	    +"				var err = xmlDoc.parseError;   "
	    +"				if (err != 0)   "
	    +"				{   "
	    +"					alert('fail to load ' + strXmlSrc + ' : ' + err.reason);   "
	    +"					return null;   "
	    +"				}   "
	    +"				else   "
	    +"					readDesc( xmlDoc );   "
        +"			}   "
        +"			else    "
        +"				return null;   "	
    	+"			return g_strDescParam;   "
	    +"			} catch (xmlExcept) { return null; } "
	    +"		}   "
	    +"   "
	    +"		function readDesc( xmlDoc )    "
	    +"		{    "
	    +"			var rootElem = xmlDoc.documentElement;		/* Description node */  "

        +"			g_strDescParam = '';						/* initialize g_strDescParam */  "
        +"			  "

        +"			var ElemList = xmlDoc.getElementsByTagName('LinkList');   "
        +"			  "
        +"			for (var i=0; i < ElemList.length; i++)   "
        +"			{   "
        +"				var strLinkListType = ElemList.item(i).getAttribute('type');   "
        +"				if (strLinkListType == 'description')   "
        +"					parseCaseLink( ElemList.item(i) );   "
        +"			}   "
        +"			  "
        +"		}     "						
		+"   "
		+"		/* eleLinkList : LinkList node */  "
		+"		function parseCaseLink(eleLinkList)   "
		+"		{   "
		+"			/* var ElemLinkObject = eleLinkList.getElementsByTagName('LinkObject'); */  "
		+"			var ElemLinkObject = eleLinkList.selectNodes('LinkObject');   "
		+"			   "
		+"   "
		+"			if (ElemLinkObject == null)   "
		+"				return;   "
		+"   "
		+"			for (var k=0; k < ElemLinkObject.length; k++)   "
        +"			{   "
        +"				parseLinkObject( ElemLinkObject.item(k) );   "
        +"			}   "
        +"   "
        +"			var eleDescFeatures = eleLinkList.selectSingleNode('Features');   "
        +"   "
        +"			if (eleDescFeatures == null)   "
        +"				return;   "		
		+"   "
		+"				parseDescFeatures( eleDescFeatures );   "		
		+"		}   "
		+"   "
		+"		function parseDescFeatures( eleDescription )   "
		+"		{   "
		+"			if (eleDescription == null)   "
		+"				return;   "
		+"   "
		+"			var strLinkParam = '';	/* 링크 파라미터를 Viewer에서 읽을 수 있는 형태로 바꿔줌 */  "
		+"			if (eleDescription != null)   "
		+"			{   "
		
		+"				var strDescKeywords = eleDescription.getAttribute('keywords');   "
		+"					if (strDescKeywords != null)   "
		+"						strLinkParam += ';keywords='+strDescKeywords;   "
		
		
		+"				var strDescFont = eleDescription.getAttribute('font-size');   "
		+"					if (strDescFont != null)   "
		+"						strLinkParam += ';font-size='+strDescFont;   "
		+"				strDescFont = eleDescription.getAttribute('font-color');   "
		+"					if (strDescFont != null)   "
		+"						strLinkParam += ';font-color='+strDescFont;   "
		+"				strDescFont = eleDescription.getAttribute('font-style');   "
		+"					if (strDescFont != null)   "
		+"						strLinkParam += ';font-style='+strDescFont;   "
		
		+"				var strDescBgColor = eleDescription.getAttribute('bgcolor');   "
		+"					if (strDescBgColor != null)   "
		+"						strLinkParam += ';bgcolor='+strDescBgColor;   "
		
		+"				var strDescBorderThick = eleDescription.getAttribute('border-thick');   "
		+"					if (strDescBorderThick != null)   "
		+"						strLinkParam += ';border-thick='+strDescBorderThick;   "
		
		+"				var strDescBorderColor = eleDescription.getAttribute('border-color');   "
		+"					if (strDescBorderColor != null)   "
		+"						strLinkParam += ';border-color='+strDescBorderColor;   "
		+"   "
		+"				var strSourceVal = eleDescription.getAttribute('area');   "
		+"					if (strSourceVal != null)   "
		+"					{   "
		+"						var arrLinkArea = strSourceVal.split(';');   "
		+"						if (arrLinkArea.length == 4) "
		+"						{   "
		+"							strLinkParam += ';posX='+arrLinkArea[0];   "
		+"							strLinkParam += ';posY='+arrLinkArea[1];   "
		+"							strLinkParam += ';pos2X='+arrLinkArea[2];   "
		+"							strLinkParam += ';pos2Y='+arrLinkArea[3];   "
		+"						}   "
		+"						else if (arrLinkArea.length == 2)   "
		+"						{   "
		+"							strLinkParam += ';posX='+arrLinkArea[0];   "
		+"							strLinkParam += ';posY='+arrLinkArea[1];   "
		+"						}   "
		+"					}   "
		+"   "
		+"			strLinkParam = strLinkParam.substring(1);  /* 맨 앞의 ';'을 제거한다. */  "
		+"			   "
		+"			/* DescFeatures를 붙여서 LinkObject와는 구별한다. */  "
		+"			strLinkParam = 'DescFeatures:' + strLinkParam + ' lnkEdCh';   "
		+"   "
		+"   "
		+"			g_strDescParam += strLinkParam;   "
		+"			}   "
		+"		}   "
		+"   "
		+"		/* elemLinkObject : LinkObject */  "
		+"		function parseLinkObject( elemLinkObject )   "
		+"		{   "
		+"			if (elemLinkObject == null)   "
		+"				return;   "
		+"   "
		+"			var strLinkParam = '';	/* 링크 파라미터를 Viewer에서 읽을 수 있는 형태로 바꿔줌 */  "
		+"   "
		+"			var strID = elemLinkObject.getAttribute('id');   "
		+"				if (strID != null)   "
		+"					strLinkParam += ';LinkID='+strID;   "
		+"			var strParent = elemLinkObject.getAttribute('parent');   "
		+"				if (strParent != null)   "
		+"					strLinkParam += ';parent='+strParent;   "
		+"			var strOwner = elemLinkObject.getAttribute('owner');   "
		+"				if (strOwner != null)   "
		+"					strLinkParam += ';owner='+strOwner;   "
		+"			   "
		+"			/* Source Attribute */  "
		+"			var eleSource = elemLinkObject.selectSingleNode('Source');   "
		+"			if (eleSource != null)   "
		+"			{   "
		+"				var strSourceType = eleSource.getAttribute('type');   "
		+"					if (strSourceType != null)   "
		+"						strLinkParam += ';type='+strSourceType;   "
		+"   "
		+"				var strSourceVal = eleSource.getAttribute('value');   "
		+"					if (strSourceVal != null)   "
		+"					{   "
		+"						var arrLinkArea = strSourceVal.split(';');   "
		+"						if (strSourceType != null && strSourceType == 'Image') "
		+"						{ "
		+"							if (arrLinkArea.length == 2) "
		+"							{ "
		+"							   strLinkParam += ';posX='+arrLinkArea[0]; "
		+"							   strLinkParam += ';posY='+arrLinkArea[1]; "
		+"							} "
		+"							else if (arrLinkArea.length == 3) "
		+"							{ "
		+"							   strLinkParam += ';posX='+arrLinkArea[0]; "
		+"							   strLinkParam += ';posY='+arrLinkArea[1]; "
		+"							   strLinkParam += ';linkImg='+arrLinkArea[2]; "
		+"							} "
		+"							else if (arrLinkArea.length == 4) "
		+"							{ "
		+"							   strLinkParam += ';posX='+arrLinkArea[0]; "
		+"							   strLinkParam += ';posY='+arrLinkArea[1]; "
		+"							   strLinkParam += ';linkImg='+arrLinkArea[2]; "
		+"							   strLinkParam += ';linkHoverImg='+arrLinkArea[3]; "
		+"							} "
		+"							else if (arrLinkArea.length == 5)  "
		+"							{  "
		+"							   strLinkParam += ';posX='+arrLinkArea[0];   "
		+"							   strLinkParam += ';posY='+arrLinkArea[1];  "
		+"							   strLinkParam += ';linkImg='+arrLinkArea[4];  "
		+"							}  "
		+"							else if (arrLinkArea.length == 6)  "
		+"							{  "
		+"								strLinkParam += ';posX='+arrLinkArea[0];  "
		+"								strLinkParam += ';posY='+arrLinkArea[1];  "
		+"								strLinkParam += ';linkImg='+arrLinkArea[4];  "
		+"								strLinkParam += ';linkHoverImg='+arrLinkArea[5];  "
		+"							}  "
		+"						} "		
		+"						else if (arrLinkArea.length == 4) "
		+"						{   "
		+"							strLinkParam += ';posX='+arrLinkArea[0];   "
		+"							strLinkParam += ';posY='+arrLinkArea[1];   "
		+"							strLinkParam += ';pos2X='+arrLinkArea[2];   "
		+"							strLinkParam += ';pos2Y='+arrLinkArea[3];   "
		+"						}   "
		+"						else if (arrLinkArea.length == 2)   "
		+"						{   "
		+"							strLinkParam += ';posX='+arrLinkArea[0];   "
		+"							strLinkParam += ';posY='+arrLinkArea[1];   "
		+"						}   "
		+"					}   "
		+"			}   "
		+"   "
		+"			var eleLocation = elemLinkObject.selectSingleNode('Location');   "
		+"			if (eleLocation != null)   "
		+"			{   "
		+"				var strLocType = eleLocation.getAttribute('type');   "
		+"				if (strLocType != null)   "
		+"					strLinkParam += ';LocType='+strLocType;   "
		+"   "
		+"				var strLocValue = eleLocation.getAttribute('value');   "
		+"				if (strLocValue != null)   "
		+"					strLinkParam += ';pageNum='+strLocValue;   "
		+"			}   "
		+"   "
		+"			/* Target Attribute */  "
		+"			var eleTarget = elemLinkObject.selectSingleNode('Target');   "
		+"			if (eleTarget != null)   "
		+"			{   "
		+"				var strTargetFeature = eleTarget.getAttribute('feature');   "
		+"					if (strTargetFeature != null)   "
		+"						strLinkParam += ';'+strTargetFeature;   "
		+"				var strTargetVal = eleTarget.getAttribute('value');   "
		+"					if (strTargetVal != null)   "
		+"						strLinkParam += ';url='+strTargetVal;   "
		+"			}   "
		+"   "
		+"			/* Description Attribute */  "
		+"			var eleDescription = elemLinkObject.selectSingleNode('Description');   "
		+"			if (eleDescription != null)   "
		+"			{   "
		+"				var strDescKeywords = eleDescription.getAttribute('keywords');   "
		+"					if (strDescKeywords != null)   "
		+"						strLinkParam += ';keywords='+strDescKeywords;   "
		+"				var strDescFont = eleDescription.getAttribute('font-size');   "
		+"					if (strDescFont != null)   "
		+"						strLinkParam += ';font-size='+strDescFont;   "
		+"				strDescFont = eleDescription.getAttribute('font-color');   "
		+"					if (strDescFont != null)   "
		+"						strLinkParam += ';font-color='+strDescFont;   "
		+"				strDescFont = eleDescription.getAttribute('font-style');   "
		+"					if (strDescFont != null)   "
		+"						strLinkParam += ';font-style='+strDescFont;   "
		+"				var strDescBgColor = eleDescription.getAttribute('bgcolor');   "
		+"					if (strDescBgColor != null)   "
		+"						strLinkParam += ';bgcolor='+strDescBgColor;   "
		+"				var strDescBorderThick = eleDescription.getAttribute('border-thick');   "
		+"					if (strDescBorderThick != null)   "
		+"						strLinkParam += ';border-thick='+strDescBorderThick;   "
		+"				var strDescBorderColor = eleDescription.getAttribute('border-color');   "
		+"					if (strDescBorderColor != null)   "
		+"						strLinkParam += ';border-color='+strDescBorderColor;   "
		+"	   "
		+"				var strDescText = eleDescription.text;   "
		+"					if (strDescText != null && strDescText.length != 0)   "
		+"						strLinkParam += ';comment='+strDescText;   "
		+"			}   "
		+"   "
		+"			strLinkParam = strLinkParam.substring(1);  /* 맨 앞의 ';'을 제거한다. */  "
		+"			   "
		+"			strLinkParam = strLinkParam + ' lnkEdCh';   "
		+"   "

		+"			g_strDescParam += strLinkParam;   "
		+"   "		
		+"			var subEleLinkList = elemLinkObject.selectNodes('LinkObject');   "
        +"			   "
        +"			if (subEleLinkList == null)   "
        +"				return;   "
        +"   "
        +"			for (var k=0; k < subEleLinkList.length; k++)   "
        +"			{   "
        +"				parseLinkObject( subEleLinkList.item(k) );   "
        +"			}   "
		+"		} "
	    ;
//------------------------------------------------------------------------------				

        String strLinkList = "";
	    
	    // Only the first call installs and runs the script; later calls return an empty string and
	    // leave the list untouched.
	    if (fLoadedScript == false)
	    {
	        evalScript(applet, strScriptFunc);
	        fLoadedScript = true;
		    // call function
				    strLinkList = callScriptFunc("loadDescXmlDoc", new String[] { strFNDescXML }, applet);
				    // strLinkList is null when the script call fails or the XML does not load; then
				    // no list is read and the links stay as they are.
				    if (strLinkList != null)
				    {
				    // The parsed list replaces whatever was loaded before, and any DescFeatures
				    // entry updates this object's fields during parsing.
				    refreshLinks(strLinkList);
            vecLinkList = parseLinks(strLinkList);
				    }
	    }
	    
	    // Gives back the raw entry string, null when the script call failed, or an empty string
	    // after the first call.
	    return strLinkList;	    
    }
    
    /* Script(JavaScript) 함수를 호출한다. */
	private final String callScriptFunc(String strFunc, String[] arrParam, Applet applet)
	{
		Object objResult 		   = null;
		JSObject window    = null;
		
		try 
		{
		    window = JSObject.getWindow(applet);
			// Calls the named global function in the browser window with arrParam as its
			// arguments.
			objResult = window.call(strFunc, arrParam);
			// A result that isn't a String throws ClassCastException here, which the handler below
			// also catches.
			return (String)objResult;
		}
		catch (Exception e) 
		{
			System.out.println("[ETCInfo:callScriptFunc()] JSException : JSObject를 생성하지 못했습니다.");
			System.out.println(e.toString());
		}
		
		// null tells loadDescription that no list was read.
		return null;
	}

    
	public final boolean isEnabled()
	{
		return fEnabled;
	}
	
	/**
	 * Only gates paintLinks; getLinkParam still answers while the object is disabled.
	 */
	public final void setEnabled(boolean fEnable)
	{
		fEnabled = fEnable;
	}
	    
    final Vector parseLinks(String strText) 
    {
        // each link is a ';'-separated key=value list terminated by "lnkEdCh"
        Vector vecList = new Vector();
        // Example: "LinkID=a;posX=3;posY=4 lnkEdChDescFeatures:font-size=14 lnkEdCh" yields one
        // Annotation from "LinkID=a;posX=3;posY=4 ", then sets fontSize to 14.
        String strDelim = "lnkEdCh";
        int endingLen = strDelim.length();         
        
        String strLink = null;
        int startPos = 0;
        int endPos = strText.indexOf(strDelim, startPos);
        // Text after the last delimiter is dropped. The loop also ends at once if the delimiter
        // sits at index 0, since endPos must be above 0.
        while (endPos > 0) 
        {
            strLink = strText.substring(startPos, endPos);
            // The 13 characters compared are "DescFeatures:", matched ignoring case; the rest of
            // the entry sets this object's own fields rather than creating an Annotation.
            if (strLink.regionMatches(true, 0, "DescFeatures:", 0, 13))
            {
                parseParams(strLink.substring(13), ";");    
            }
            else
            {
                Annotation annotation = new Annotation(component);
                annotation.parseParams(strLink, ";");
                // createFont is called only after parseParams has applied every key of the entry.
                annotation.createFont();
                
                vecList.addElement(annotation);
            }
                            
            // Skips past the delimiter so the next entry starts right after it.
            startPos = endPos + endingLen;

            endPos = strText.indexOf(strDelim, startPos);
        }

        return vecList;
    }
    
    final void parseKeyValue(String strKeyValue)
	{
		// Keys are compared upper-cased, so 'posx' and 'POSX' act alike; unknown keys are ignored.
		int idx = strKeyValue.indexOf("=");
		
		// An idx below 1 means there is no '=' or the key is empty. An idx past length-2 means '='
		// is the last character, leaving an empty value; "a=" is skipped while "a=5" is kept.
		if (idx < 1) return;
		if (idx > strKeyValue.length() - 2) return;
		
		String strKey   = strKeyValue.substring(0, idx).toUpperCase();		// ★★★ 일단은 대소문자 구분 생략 
		// Trimming strips the space the script leaves before each 'lnkEdCh', so "posY=4 " reads as
		// 4.
		String strValue = strKeyValue.substring(idx + 1).trim();
		
		if (strKey.equals("POSX"))
		{
		    entireArea.x = Integer.parseInt(strValue);
		}
		else if (strKey.equals("POSY"))
		{
		    entireArea.y = Integer.parseInt(strValue);
		}
        else if (strKey.equals("POS2X"))
        {
            int nRightX = Integer.parseInt(strValue);
            // Width is the right edge minus the current x, so posX must be parsed before pos2X:
            // posX=10 then pos2X=60 gives width 50. The script emits posX first.
            entireArea.width = nRightX - entireArea.x;
        }
        else if (strKey.equals("POS2Y"))
        {
            int nBottomY = Integer.parseInt(strValue);
            entireArea.height = nBottomY - entireArea.y;
        }
		else if (strKey.equals("FONT-SIZE"))
		{
		    fontSize = Integer.parseInt(strValue);
		}
		else if (strKey.equals("FONT-COLOR"))
		{
            // The value is hex RGB: 'FF0000' parses to 0xFF0000, which is red.
            fontColor = new Color( Integer.parseInt(strValue , 16) );
		}
		else if (strKey.equals("FONT-STYLE"))
		{
            strValue = strValue.trim();
            // Only one of ITALIC or BOLD can be chosen; any other word, such as 'bolditalic',
            // gives PLAIN.
            if (strValue.equalsIgnoreCase("ITALIC"))
                fontStyle = Font.ITALIC;
            else if (strValue.equalsIgnoreCase("BOLD"))
                fontStyle = Font.BOLD;
            else
                fontStyle = Font.PLAIN;
		}
		else if (strKey.equals("BGCOLOR"))
		{
		    bgColor = new Color( Integer.parseInt(strValue , 16) );
		}
		else if (strKey.equals("BORDER-THICK"))
		{
		    borderThick = Integer.parseInt(strValue);
		}
		else if (strKey.equals("BORDER-COLOR"))
		{
		    borderColor = new Color( Integer.parseInt(strValue , 16) );
		}
		
		
	}
	
	final boolean loadFromUrl(URL url, Applet applet)
	{
	    // Turns the URL into the path string handed to the script.
	    String strURL = url.toExternalForm();
        int posLeft = strURL.indexOf("file:/");
        // When the text contains "file:/", the first six characters are cut, so
        // "file:/C:/docs/desc.xml" becomes "C:/docs/desc.xml"; other URLs pass through whole.
        if (posLeft >= 0)
            strURL = strURL.substring(6);
 		
		loadDescription(strURL, applet);

		// Returns true whatever loadDescription did, so a failed load can't be detected from this
		// value.
		return true;
	}

}
