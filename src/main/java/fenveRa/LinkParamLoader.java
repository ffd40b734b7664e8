/*
 * Reads link parameter text from a string or a URL and pulls out one quoted value per entry, and
 * separately keeps images under string keys. parseLinks splits on '>' first and falls back to
 * newlines when that yields nothing. loadLinks reads the URL line by line, joins the lines without
 * line breaks and hands the text to parseLinks. Images are appended in order and found by a linear
 * search on key.
 */
package fenveRa;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stores images by string key in two parallel Vectors, where index i of images belongs to
 * index i of imageKeys. It also parses link parameter text.
 */
public class LinkParamLoader {

  private Vector images = new Vector();
  private Vector imageKeys = new Vector();


  /**
   * Returns null for null input, when neither separator yields an entry, or on an exception;
   * otherwise it returns the extracted values in order.
   */
  public final String[] parseLinks(String strLinkParams)
  {
    if (strLinkParams == null)
      return null;
    int nLinkCount = 0;
    Vector links = new Vector();

    try
    {
      // For a="x">b="y" the tokens are a="x" and b="y", and the text between each token's first
      // and second quote is kept: x and y.
      nLinkCount = tokenizeLinks(strLinkParams, links, ">");
      if (nLinkCount <= 0)
      {
        // The failed '>' pass may have added values, so they are cleared before the newline pass.
        links.removeAllElements();
        nLinkCount = tokenizeLinks(strLinkParams, links, "\n");
      }
      if (nLinkCount <= 0)
      {
        return null;
      }
    }
    catch (Exception e) {
      System.out.println("[loadLinks(String strLinkParams)] " + e.toString());
      return null;
    }

    String[] strLinks = new String[nLinkCount];

    for (int i = 0; i < nLinkCount; i++)
    {
      strLinks[i] = (String)links.elementAt(i);
    }

    return strLinks;
  }


  public final String[] loadLinks(URL url) {
    try {
      String strLinkParams = readUrlText(url);
      if (strLinkParams != null) return parseLinks(strLinkParams);
    } catch (Exception e) {
      System.out.println("[loadLinks(URL url)] " + e.toString());
    }
    return null;
  }


  /**
   * Calls flush on each stored image so it can release its resources; the images stay stored under
   * their keys.
   */
  public final void flushImages()
  {
    int nImageCount = this.imageKeys.size();
    for (int i = 0; i < nImageCount; i++)
    {
      Image img = (Image)this.images.elementAt(i);
      img.flush();
    }
  }


  private final String readUrlText(URL url)
  {
    try {
      URLConnection cnx = url.openConnection();
      // Decoded with the platform default charset; readLine drops line breaks, so the joined text
      // has none.
      BufferedReader rd = new BufferedReader(new InputStreamReader(cnx.getInputStream()));

      StringBuffer strBuf = new StringBuffer();
      String line;
      while ((line = rd.readLine()) != null) {
        strBuf.append(line);
      }
      rd.close();

      return strBuf.toString();
    } catch (Exception e) { System.out.println(e.toString()); } return null;
  }


  /**
   * Returns the new count, which is the new image's index plus one. A duplicate key is stored
   * again, and getImage returns the first match.
   */
  public final int addImage(Image img, String strKey) {
    this.images.addElement(img);
    this.imageKeys.addElement(strKey);
    return this.imageKeys.size();
  }


  // Collects the first quoted value of each delimited token; a malformed last token is skipped
  private final int tokenizeLinks(String strLinkParam, Vector vLink, String strDelimeter)
  {
    int nLinkCount = 0;
    StringTokenizer arg = new StringTokenizer(strLinkParam, strDelimeter);
    // The token count is taken first, so a failure on the last token can be told apart from one on
    // an earlier token.
    nLinkCount = arg.countTokens();
    int tokenCount = nLinkCount;

    for (int j = 0; j < tokenCount; j++)
    {
      try {
        String strArg = arg.nextToken();
        StringTokenizer token2 = new StringTokenizer(strArg, "\"");
        token2.nextToken();
        vLink.addElement(token2.nextToken());
      } catch (NoSuchElementException e) {
        // A token without a quoted value aborts the pass with 0 unless it is the last token, which
        // only lowers the count; three tokens whose last has no quotes give 2.
        if (j < tokenCount - 1) {
          System.out.println("[tokenizeLinkParam(), strDelimeter = '" + strDelimeter + "' ] " + e.toString());
          return 0;
        }
        nLinkCount--;
      }
    }

    return nLinkCount;
  }


  /**
   * Linear search; returns null when no key matches.
   */
  public final Image getImage(String strKey)
  {
    int nImageCount = this.imageKeys.size();
    for (int i = 0; i < nImageCount; i++)
    {
      String key = (String)this.imageKeys.elementAt(i);
      if (key.equals(strKey))
      {
        return (Image)this.images.elementAt(i);
      }
    }

    return null;
  }
}
