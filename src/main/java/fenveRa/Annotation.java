/*
 * Holds one call-out annotation whose settings arrive as KEY=VALUE tokens, and paints it as a
 * filled, bordered box with word-wrapped text. parseParams splits a parameter string and hands
 * each token to parseParam, which fills the position, style and text fields; COMMENT text is split
 * into lines by setText. createFont must be called after parsing for FONT-SIZE and FONT-STYLE to
 * take effect. paint saves the Graphics color and font, draws the box and then the text over it,
 * and restores both. The font, background, border thickness and area fall back to the
 * LinkDescription when unset.
 */
package fenveRa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.BreakIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Annotation
{
    Component       component = null;
    
                    // Text of the call-out box
    String          keywords = "";
    String          text = "";
    /**
     * Lines of the COMMENT text split on newline by setText; drawText wraps each one separately,
     * and lineCount holds how many there are.
     */
    private Vector  lines = new Vector();
    /**
     * Longest line by character count, not by pixel width; on a tie the first such line is kept.
     */
    String          longestLine = "";
    int             lineCount = 0;
    
                    // annotation 관계 정의
    int             linkId = -1;
    int             parentId = -1;
    String          owner = null;

                    // annotation type
    String          type = "Area";

                    // posx, posy, pos2x, pos2y에 해당하는 rectangle
    Rectangle       bounds = new Rectangle();

                    // annotation 위치 지정
    String          locType = "Page";
    /**
     * Stays -1 until a PAGENUM token arrives; isOnPage compares exactly, so isOnPage(-1) is true
     * for an annotation that never got a page.
     */
    int             pageNumber = -1;

                    // annotation box font 정의
    Font            font = null;
    /**
     * Starts non-null and parseParam always stores a new Color, so drawText uses the description's
     * font color only when this field is null.
     */
    Color           fontColor = Color.black;
    /**
     * fontSize and fontStyle are read only by createFont; changing them afterwards does not alter
     * a font that was already built.
     */
    int             fontSize = 12;
    int             fontStyle = Font.PLAIN;

                    // annotation background color of box
    Color           backgroundColor = null;

                    // annotation box's border color of box
    int             borderThickness = 0;
    /**
     * Starts as black, so drawBox uses the description's border color only when this field is
     * null.
     */
    Color           borderColor = Color.black;

                    // text value
    final String getText() { return text; }

                    // wrap text drawing
    private final int drawWrappedText(Graphics g, String s, FontMetrics fm,
                                      int x, int y, int lineHeight, int width)
    {
        // Draws s with its first baseline at y, breaking only where the line BreakIterator allows,
        // and returns the number of rows drawn so the caller can advance its baseline. Segments
        // between boundaries are added until the running width reaches width - 1; the row up to
        // the previous boundary is then drawn and the current segment starts the next row. A
        // segment wider than the whole width is still placed alone on its row, because a row
        // holding nothing yet always accepts its first segment.
        BreakIterator bi = BreakIterator.getLineInstance();
        bi.setText(s);
        int lineCount = 0;

        int widthSoFar = 0;

        int boundary = bi.first();
        int lineStart = boundary;
        int last = boundary;
        int lastGood = boundary;
        boundary = bi.next();

        // At the top of each pass lastGood equals last, so a drawn row always ends where the
        // overflowing segment begins.
        while(boundary != BreakIterator.DONE)
        {
            int widthSegment = fm.stringWidth(s.substring(last, boundary));

            widthSoFar += widthSegment;

            // Example with width 100: segments of 40, 50 and 30 pixels give running widths 40 and
            // 90, both below 99, then 120, so the first two segments are drawn as one row and the
            // third starts the next row with widthSoFar = 30.
            if(widthSoFar < width - 1 || lastGood == lineStart)
                                        // the line is not long enough
                                        // to break ; set mark to keep moving
            {
                lastGood = boundary;
            }
            else
                                        // otherwise use the last one
            {
                String str = s.substring(lineStart, lastGood);
                g.drawString(str, x, y + lineCount * lineHeight);
                lineCount++;
                // last equals lastGood here, so the new row starts exactly where the drawn one
                // ended and no text is skipped or repeated.
                lineStart = last;
                lastGood = boundary;
                widthSoFar = widthSegment;
            }

            last = boundary;
            boundary = bi.next();
        }

        // Draws whatever remains after the loop; an empty s still draws an empty row and counts as
        // one line.
        String str = s.substring(lineStart, lastGood);
        g.drawString(str, x, y + lineCount * lineHeight);
        lineCount++;
        
        return lineCount;
    }
                        
                        // 주석을 화면에 출력한다.
    public final void paint(Graphics g, LinkDescription desc)
    {
        // Returns only when both this annotation's bounds and the description's area are empty;
        // drawBox and drawText apply their own stricter bounds checks afterwards.
        if((bounds.width <= 0 || bounds.height <= 0)
           && (desc.entireArea.width <= 0 || desc.entireArea.height <= 0) )
        {
            return;
        }

                        // 이전 Graphics 환경을 저장한다.
        Color prevColor = g.getColor();
        // The color and font are restored at the end so the caller's Graphics leaves paint with
        // the same settings it came in with.
        Font prevFont = g.getFont();

                        // 주석 폰트를 여기서 설정한다.
        if(null != font)
            g.setFont(font);
        else
            g.setFont(desc.font);

                        // 주석을 그린다.
        drawBox(g, desc);
        // drawText runs after drawBox so the text lands on top of the filled background.
        drawText(g, desc);


                        // 이전 Graphics 환경을 복원한다.
        g.setFont(prevFont);
        g.setColor(prevColor);
    }

                        // constructor
    Annotation(Component comp)
    {
        component = comp;
    }        

                        // 지정한 페이지의 주석인지 확인한다.
    public final boolean isOnPage(int pageNum)
    {
        if(pageNum != pageNumber) return false;

        return true;
    }
                        // parsing tag param
    final int parseParams(String param, String delimiters)
    {
        // initialize
        StringTokenizer curParam;
        // delimiters is a set of characters, not a single separator string. Returns the number
        // of tokens, or 0 if tokenizing fails.
        curParam = new StringTokenizer(param, delimiters);

        // Tokens are counted first so the loop runs once per token; a non-numeric value for a
        // numeric key throws NumberFormatException out of this method, with earlier tokens already
        // applied.
        int iLen = curParam.countTokens();

        for(int i = 0; i < iLen; i++)
        {
            try
            {
                parseParam(curParam.nextToken());
            }
            catch (NoSuchElementException e)
            {
                System.out.println("[setParam(String strParam, String strDelimeter)] "+e.toString());
                return 0;
            }
        }
        return iLen;
    }
                        // parsing tag param detail
    final void parseParam(String str)
    {
        // A token must look like KEY=VALUE: no '=' or an '=' at index 0 is rejected here, and the
        // next check rejects an '=' as the last character. Example: "POSX=12" gives key POSX and
        // value 12, while "POSX=" and "=12" are ignored.
        int seperate = str.indexOf("=");
        if(seperate < 1) return;
        if(seperate > str.length()-2) return;
                    
        // The key is upper-cased but not trimmed, so keys match in any letter case but a space
        // before '=' makes the key unknown; unknown keys are ignored and a repeated key overwrites
        // the earlier value.
        String strID = str.substring(0, seperate).toUpperCase();
        String strValue = str.substring(seperate + 1).trim();

        if(strValue.length() == 0) return;

        if(strID.equals("LINKID"))
        {
            linkId = Integer.parseInt(strValue);
        }
        else if(strID.equals("PARENT"))
        {
            parentId = Integer.parseInt(strValue);
        }
        else if(strID.equals("OWNER"))
        {
            owner = strValue;
        }
        else if(strID.equals("TYPE"))
        {
            type = strValue;
        }
        else if(strID.equals("POSX"))
        {
            bounds.x = Integer.parseInt(strValue);
        }
        else if(strID.equals("POSY"))
        {
            bounds.y = Integer.parseInt(strValue);
        }
        else if(strID.equals("POS2X"))
        {
            // Width is the second corner minus the current x, so POSX must come before POS2X.
            // Example: POSX=10 then POS2X=110 gives width 100; in the reverse order width becomes
            // 110 - 0 = 110 and the box then spans 10 to 120.
            int pos2X = Integer.parseInt(strValue);
            bounds.width = pos2X - bounds.x;
        }
        else if(strID.equals("POS2Y"))
        {
            int pos2y = Integer.parseInt(strValue);
            // Likewise POSY has to be parsed before POS2Y for the height to be right.
            bounds.height = pos2y - bounds.y;
        }
        else if(strID.equals("LOCTYPE"))
        {
            locType = strValue;
        }
        else if(strID.equals("PAGENUM"))
        {
            pageNumber = Integer.parseInt(strValue);
        }
        else if(strID.equals("COMMENT"))
        {
            // The whole trimmed value becomes the text; when it comes through parseParams it
            // cannot contain any of the delimiter characters.
            setText(strValue);
        }
        else if(strID.equals("FONT-SIZE"))
        {
            fontSize = Integer.parseInt(strValue);
        }
        else if(strID.equals("FONT-COLOR"))
        {
            // Colors are hexadecimal RGB values, such as FF0000 for red; Color(int) uses the low
            // 24 bits and makes the color opaque.
            fontColor = new Color(Integer.parseInt(strValue, 16));
        }
        else if(strID.equals("FONT-STYLE"))
        {
            // Only one style is kept: ITALIC or BOLD in any letter case, anything else means
            // PLAIN, so bold italic cannot be requested.
            String style = strValue.trim();

            if(style.equalsIgnoreCase("ITALIC"))
            {
                fontStyle = Font.ITALIC;
            }
            else if(style.equalsIgnoreCase("BOLD"))
            {
                fontStyle = Font.BOLD;
            }
            else
            {
                fontStyle = Font.PLAIN;
            }
        }
        else if(strID.equals("BGCOLOR"))
        {
            backgroundColor = new Color(Integer.parseInt(strValue, 16));
        }
        else if(strID.equals("BORDER-THICK"))
        {
            borderThickness = Integer.parseInt(strValue);
        }
        else if(strID.equals("BORDER-COLOR"))
        {
            borderColor = new Color(Integer.parseInt(strValue, 16));
        }
        else if(strID.equals("KEYWORDS"))
        {
            keywords = strValue;
        }
    }
                        // 주석 영역 그리기
    public final void drawBox(Graphics g, LinkDescription desc)
    {
        Rectangle rect = null;
        // Any positive bounds field means explicit bounds were given; if they then lack a positive
        // width or height, nothing is drawn rather than falling back to the description's area.
        if(bounds.x > 0 || bounds.y > 0 || bounds.width > 0 || bounds.height > 0)
        {
                        // 주석 영역에 대한 경계가 정의되어 있다면 좌표정보를 설정한다.
                if(bounds.width <=  0 || bounds.height <= 0)
                {
                    return;
                }
                rect = bounds;
        }
        else
        {
                        // 주석 영역에 대한 경계가 없다면 콜아웃의 경계를 따른다.
            rect = desc.entireArea;
        }

        Color bgColor = null;
            
                        // 주석 영역의 배경 색을 결정한다.(기본: 콜 아웃 배경 색)
        if(null == backgroundColor)
            bgColor = desc.bgColor;
        else
            bgColor = backgroundColor;
            
        // With neither its own nor a described background color, the box is left unfilled and only
        // the border is drawn.
        if(null != bgColor)
        {
                        // 주석 영역의 배경 색으로 화면을 채운다.
            g.setColor(bgColor);
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }

        Color borderColor = null;
        
                        // 주석 영역의 외곽선에 대한 색을 결정한다.(기본: 콜 아웃 외곽선의 색 )
        if(null == this.borderColor)
            borderColor = desc.borderColor;
        else
            borderColor = this.borderColor;

                        // 주석 영역의 외곽선에 대한 두께를 결정한다.(기본: 콜 아웃 외곽선의 두께)
        int thickness = 0;
        // A thickness of 0 or less counts as unset and takes the description's thickness.
        if(borderThickness > 0)
            thickness = borderThickness;
        else
            thickness = desc.borderThick;

                        // 주석의 외곽을 그린다.
        g.setColor(borderColor);

        // The border is drawn outside rect as four strips. Example: rect (10,10,100,50) with
        // thickness 2 gives top (8,8,104,2), bottom (8,60,104,2), left (8,8,2,52) and right
        // (110,8,2,52); the bottom strip covers the lower corners. A thickness of 0 gives empty
        // strips and no visible border.
        g.fillRect(rect.x - thickness, 
                   rect.y - thickness,
                   rect.width + (2 * thickness),
                   thickness);
        
        g.fillRect(rect.x - thickness, 
                   rect.y + rect.height,
                   rect.width + (2 * thickness),
                   thickness);

        g.fillRect(rect.x - thickness, 
                   rect.y - thickness,
                   thickness,
                   rect.height + thickness);
        
        g.fillRect(rect.x + rect.width, 
                   rect.y - thickness,
                   thickness,
                   rect.height + thickness);
    }

                        // 주석 표시 폰트를 생성한다.
    public final void createFont()
    {
        // Builds the font from the current fontStyle and fontSize; until this runs, font is null
        // and paint uses the description's font.
        font = new Font("SansSerif", fontStyle, fontSize);
    }

                        // 주석의 내용을 설정한다.
    private final void setText(String value)
    {
        text = value;

        lines.removeAllElements();
        lines.setSize(0);
        longestLine = "";
        // StringTokenizer skips empty tokens, so blank lines vanish and a text made only of
        // newlines yields lineCount 0; a '\r' before each '\n' stays at the end of its line.
        StringTokenizer lineTokenizer = new StringTokenizer(text, "\n");
        lineCount = lineTokenizer.countTokens();
        String token = null;
        
        for(int i = 0; i < lineCount; i++)
        {
            token = lineTokenizer.nextToken();

            if(longestLine.length() < token.length())
                longestLine = token;
                                                    
            lines.addElement(token);
        }
    }

                        // 주석의 글자를 화면에 출력한다.
    private final void drawText(Graphics g, LinkDescription desc)
    {
                        // 글자에 대한 색 정보를 설정한다.
        Color textColor = null;
        
        if(null == fontColor)
            textColor = desc.fontColor;
        else
            textColor = fontColor;
        g.setColor(textColor);
        
        FontMetrics metrics = g.getFontMetrics();
        int lineHeight = metrics.getHeight();

        Rectangle textBound = null;

        // Same area choice as drawBox, so the text is laid out inside the box that was filled.
        if(bounds.x > 0 || bounds.y > 0 || bounds.width > 0 || bounds.height > 0)
        {
            if(bounds.width <=  0 || bounds.height <= 0)
                return;
            textBound = bounds;
        }
        else
        {
            textBound = desc.entireArea;
        }

        
                         // 좌표 설정
        int stringY = textBound.y;
        // x is inset by the font leading and the first baseline sits one line height below the
        // top, because drawString positions text by its baseline.
        int stringX = textBound.x + metrics.getLeading();
        int stringOffset = stringY + lineHeight;
        String line = null;

                        // 라인 단위로 화면에 글자를 출력
        for(int i = 0; i < lineCount; i++)
        {
                                // 한번에 한줄 씩 화면에 출력한다.
            line = (String)lines.elementAt(i);

            int offset = drawWrappedText(g, line, metrics, stringX, stringOffset, lineHeight, textBound.width);

            // A source line may wrap into several rows, so the baseline advances by the number of
            // rows drawn, not by one.
            stringOffset += offset*lineHeight; 
        }
    }
}
