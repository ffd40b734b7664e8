/*
 * Splits a delimited string into key/value pairs held in one reused Hashtable. Each parse that
 * finds a token clears and refills it, and getTable returns that same table, so earlier results
 * change.
 */
package fenveRa;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ParamParser{
	
	Hashtable hTable;
	
	// atDelim 区切りでパースし、valDelim で key と value に分割して保持します
	public final Hashtable parse(String str, String atDelim, String valDelim){
		
		StringTokenizer tokenizer = new StringTokenizer(str, atDelim);
		int count = tokenizer.countTokens();
		if(count <= 0) return null;
		String s = null;
		String key = null;
		hTable.clear();
		int delimLength = valDelim.length();
		for(int i = 0; i < count; i++){
			s = tokenizer.nextToken();
			
			// Only the first valDelim splits a token, so "a=b=c" stores a→"b=c". A token with no
			// valDelim or an empty key is skipped, and a repeated key keeps its last value.
			int index = s.indexOf(valDelim);
			if(index > 0){
				key = s.substring(0, index);
					
				if(index + 1 > s.length()) s = "";
				else s = s.substring(index + delimLength, s.length());
				
				hTable.put(key, s);
			}
		}
		return getTable();
	}
	
	public final void init(){
		
	}
	
	public final Hashtable getTable(){
		return hTable;
	}
		
	public ParamParser(){
		init();
		hTable = new Hashtable();
	}
	
	public ParamParser(String params){
		init();
		hTable = new Hashtable();
		parse(params, ";", "=");
	}
	
}
