/*
 * Reads the header block of an HTTP response from a stream and keeps four fields: Content-Length,
 * Connection, Server and Content-Type. The constructor consumes bytes up to the blank line that
 * ends the headers, splits them into lines and passes each to parseLine, which stores matching
 * values under fixed keys. getHeader answers only after that parsing has finished; if reading
 * throws, the object stays unparsed and every lookup returns null.
 */
package fenveRa;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class HttpResponseHeader
{
    /**
     * Keys are the canonical spellings used in parseLine, so lookups are case-sensitive:
     * "Content-Length" finds the value, "content-length" does not.
     */
    private Hashtable headers;
    boolean parsed = false;

    final String getHeader(String key)
    {
        if(!parsed) return null;

        return (String)headers.get(key);
    }            


        /*
         * 한줄을 파라미터 테이블에 등록한다.
         */
    private final void parseLine(Hashtable table, String line)
    {
        String name = "";
        // Only the first colon splits, so later colons stay in the value; a status line without a
        // colon is skipped.
        int pos = line.indexOf(":");

        //if ':' isnt found, the line is not a header field
        if (pos < 0 ) return;

        // The name is lower-cased but not trimmed, so a space before the colon leaves the header
        // unmatched; headers other than the four below are dropped.
        name = line.substring(0, pos).toLowerCase();
                
        // match the name in lower case, store it under its canonical key
        if (name.equals("content-length"))
        {
            table.put("Content-Length",line.substring(pos+1).trim());
        }
        else if ( name.equals("connection"))
        {
            table.put("Connection", line.substring(pos+1).trim());
        }
        else if ( name.equals("server"))
        {
            table.put("Server", line.substring(pos+1).trim());
        }
        else if ( name.equals("content-type"))
        {
            table.put("Content-Type", line.substring(pos+1).trim());
        }
    }
        
    HttpResponseHeader(InputStream is)
    {
        String temp = "";
        byte readByte[] = null;
        byte buffer[] = new byte[4096];        

        try
        {                        
                // 한 바이트씩 읽으면서 '\r' 또는 '\n' 이 4번 연속 나오면 해더의 끝을 의미
            int lineEndCount = 0;
            int index = 0;
            int read = 0;        
            // Reading one byte at a time stops right after the header terminator, leaving the body
            // unread in the stream for the next reader.
            readByte = new byte[1];
           
            while ((read = is.read(readByte)) != -1)
            {
                // The buffer doubles when full, so header blocks longer than 4096 bytes are kept
                // whole.
                if (index == buffer.length) buffer = Arrays.copyOf(buffer, index * 2);
                buffer[index++] = readByte[0];
                if(readByte[0] == '\r' || readByte[0] == '\n')
                  lineEndCount++;
                else
                  lineEndCount = 0;

                  // Any four CR or LF bytes in a row end the read, which matches the CR LF CR LF
                  // after the last header; at end of stream the loop ends with whatever arrived.
                  if(lineEndCount == 4) break; // 4 mean '\r\n\r\n' of end 2 line                   
            }

             // Bytes are decoded with the platform default charset.
             temp  = new String(buffer,0,index);
        }
        catch ( Exception e )
        {
            System.out.println("[== HttpResponseHeader] Exception : "+e.toString());
            System.out.println("[== HttpResponseHeader] check whether support HTTP 1.1 protocol !!");
            return;
        }
            
        headers = new Hashtable();
        // The delimiter set splits on either CR or LF and skips the empty tokens between them, so
        // each header line arrives once.
        StringTokenizer header = new StringTokenizer(temp,"\r\n");
        int countTokens = header.countTokens();
        for(int i = 0; i < countTokens; i++)
        {
            try
            {
                String line = header.nextToken();
                if(i == 0 && line.indexOf("206") < 0)
                {
                }
                    
                parseLine(headers,line);
            }
            catch (NoSuchElementException ne)
            {
                System.out.println("[HttpResponseHeader] header tokenize Exception : "+ne.toString());
            }
        }

        parsed = true;
    }
}
