/*
 * Gathers details about the client of an applet: browser version and referrer or opener domain
 * from JavaScript run in the page through JSObject, and screen size, colour depth, OS and language
 * from the local Java runtime. Every method is static and keeps no state. The page-script methods
 * first define a function with eval and then call it by name, so the eval must run first. Domain
 * results go through stripSubdomain, and getReferrerDomain switches to getOpenerDomain2 when its
 * own script call throws.
 */
package fenveRa;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class BrowserInfo
{
	
    public static final String getBrowserVersion(Applet myApplet)
	{
	    try
		{
		JSObject win = JSObject.getWindow(myApplet);
		 //obtiene versión de MS explorer desde navigator.appVersion y el resto desde userAgent)
		 win.eval("function getBrowserVersion() { \tif (navigator.appName.indexOf('Netscape') != -1) {\t\t\tvar strUserAgent = navigator.userAgent + ''\t;\t\t\tvar index = strUserAgent.indexOf('Netscape');\t\t\tif (index >= 0)\t{ \t\t\tstrUserAgent = strUserAgent.substr(index, 13);\t\t\treturn strUserAgent;\t\t\t\t\t\t\t\t} else { \t\t\tif (navigator.appVersion.charAt(0) == 2)  \t\t\t\treturn 'Netscape 2.x' ;\t\t\t\t\t\t\t\tif (navigator.appVersion.charAt(0) == 3)  \t\t\t\treturn 'Netscape 3.x' ;\t\t\t\t\t\t\t\tif (navigator.appVersion.charAt(0) == 4)  \t\t\t\treturn 'Netscape 4.x' ;\t\t\t\t\t\t\t\tif (navigator.appVersion.charAt(0) == 5)  \t\t\t\treturn 'Netscape 5.x over' ;\t\t\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t}\t\t\t\t\t\t\t\t\t\t\t\t\tif (navigator.appName.indexOf('Microsoft') != -1) { \t\treturn navigator.appVersion.split(';')[1];  \t}\t\t\t\t\t\t\t\t\t\t\t\t}"); 
		 // For Netscape the script returns the 13 characters starting at 'Netscape' in the user
		 // agent, or a major-version label taken from appVersion; for Microsoft it returns the
		 // second ';'-separated field of appVersion. Any exception, including one raised while
		 // converting the result, is printed and yields null.
		 return win.call("getBrowserVersion", null).toString();
		}
		catch(Exception ex)
		{
		        System.out.println(ex.toString());
		   return null;
		  }               

	}                   
    
	// gets screen resolution from java.awt.Toolkit, returned as "WIDTHxHEIGHT"
    public static final String getScreenResolution(Applet mapplet)
    {
        // This is the size of the whole screen, not the applet's area, and the applet argument is
        // unused.
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();        
        int wd = ss.width;
        int ht = ss.height;        
        return Integer.toString(wd) + "x" +  Integer.toString(ht);
    }

	// return the os version as a version number string
    public static final String getOSVersion()
    {
      // java.lang.System determines this
      String os = System.getProperty("os.name") +
                System.getProperty("os.version");
      // The checks run in order and the first match wins; names that match none keep Unknown.
      String version="Unknown";
      if(os.indexOf("Windows 95") > -1)
        version="1.4.0";
      else if(os.indexOf("Windows 98") > -1)
        version="1.4.10";
      else if(os.indexOf("Windows ME") > -1)
        version="1.4.90";
      else if(os.indexOf("Windows NT") > -1)  
      {
        // This relies on name and version being joined with no separator: "Windows NT" plus "4.0"
        // gives "Windows NT4.0", substring(10) leaves "4.0", and the result is "2.4.0".
        version = os.substring(10,os.length());
        version = version.trim();
        version="2."+version;
      }
      else if(os.indexOf("Windows 2000") > -1)
        version="2.5.0";
      else if(os.indexOf("Windows XP") > -1)
        version="2.5.1";
      else if(os.indexOf("Windows Server 2003") > -1)
        version="2.5.2";
        
      return version;
    }

	// this is the domain where the document was just visited
        // it is not necessarily the same domain as the requesting document
    public static final String getReferrerDomain(Applet myApplet)
    {
        JSObject win;        
        String ref = null;

        try 
        {
        win = JSObject.getWindow(myApplet);
        win.eval("function getReferrer(){\t\t\t\t\t\t" +
                "\ttry {\t\t\t\t\t\t\t\t\t" +
                "\t\t\treturn document.referrer;\t\t" +
                "\t} catch (e) { return null; }\t\t\t" +
                "}\t\t\t\t\t\t\t\t\t\t\t");  
        ref = (String)win.call("getReferrer", null).toString();
        } 
        catch (Exception ex) 
        {
		    // Any failure in the referrer script falls back to the opener's domain.
		    return getOpenerDomain2(myApplet);
        }
        
        URL url;
        try
        { 
        // An empty referrer has no protocol and is not a valid URL, so the method returns null.
        url = new URL(ref);
        }	
        catch(MalformedURLException ex)
            { return null; }
        
        return stripSubdomain(url.getHost());     
    }

        // helper method to get the origin domain
    public static final String getDocumentDomain(Applet myApplet)
    {
        URL url = myApplet.getDocumentBase();
        return stripSubdomain(url.getHost());
    }

    // strips subdomain from host name string
    public static final String stripSubdomain(String HostName)
    {
            //	count the number of tokens
            StringTokenizer st = new StringTokenizer(HostName, ".");
            // Only the first label is removed, and only when there are three or more:
            // alpha.beta.gamma.com becomes beta.gamma.com, while beta.com stays as it is.
            if (st.countTokens() > 2)
              {
                //	strip initial subdomain out of host 
                //	(i.e. alpha.beta.com becomes beta.com)
                int index = HostName.indexOf('.');
                HostName = HostName.substring(index + 1);
              }
            
            return HostName;

    }
 
    public static final String getLanguage(Applet myApplet)
    {
        // This reads the JVM default locale, not the page, and the applet argument is unused.
        return Locale.getDefault().getLanguage();
    }
    
    public static final String getOpenerDomain2(Applet myApplet)
    {
        JSObject win;
        String ref="";
        String Result="";
        
        try 
        {
        win = JSObject.getWindow(myApplet);
        win.eval("function getOpenerDomain(){\t\t\t\t\t" +
                "\ttry {\t\t\t\t\t\t\t\t\t" +
                "\t\tif (opener == null)\t\t\t\t\t" +
                "\t\t\treturn null;\t\t\t\t\t" +
                "\t\telse if (opener.closed)\t\t\t\t" +
                "\t\t\treturn null;\t\t\t\t\t" +
                "\t\telse\t\t\t\t\t\t\t\t" +
                "\t\t\treturn opener.document.domain;\t" +
                "\t} catch (e) { return null; }\t\t\t\t" +
                "}\t\t\t\t\t\t\t\t\t\t\t");  
        // A missing or closed opener makes the script return null, so toString throws here and the
        // catch below returns null.
        ref = (String)win.call("getOpenerDomain", null).toString();
        } 
        catch (Exception ex) 
        {
        return null;
        }
        
        Result = stripSubdomain(ref);     
        return Result;
    }

    public static final String getColorDepth(Applet myApplet)
    {
        int myColorDepth;
	
        // Bits per pixel of the default colour model, so 24 becomes "24".
        myColorDepth =  Toolkit.getDefaultToolkit().getColorModel().getPixelSize();
    
       return Integer.toString(myColorDepth);
    }
    
    public static final String getCodeBaseDomain(Applet myApplet)
    {
        URL url = myApplet.getCodeBase();
        return stripSubdomain(url.getHost());
    }

 
}
