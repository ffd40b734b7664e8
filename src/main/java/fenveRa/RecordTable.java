package fenveRa;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * キーと値の組をレコードとして保持するテーブルクラス
 */

public class RecordTable {
    Vector entries;

    /**
     * レコード数を返す
     * @return テーブルに格納されているレコード数.
     */
	public final int count() {
        return entries.size();
    }

    /**
     * レコードを追加する
     * @param entry 追加するレコード
     * @return 成功したときは true, 失敗は false
     */
	public final boolean addRecord(String entry) {
		// Defaults parse records such as "a=1;b=2".
		String com = ";";
		String sep = "=";
		return addRecord(entry, com, sep);
    }

    /**
     * レコードを追加する
     * @param entry 追加するレコード
     * @param com 項目の区切文字
     * @param sep キーと値の区切文字
     * @return 成功したときは true, 失敗は false
     */
	public final boolean addRecord(String entry, String com, String sep) {
		ParamParser parser = new ParamParser();
		Hashtable table = parser.parse(entry, com, sep);
		// A null result from the parser leaves the table unchanged.
		if (table != null) {
			entries.addElement(table);
			return true;
		} else {
			return false;
		}
    }
    
	public final String getValue(int row, String key) {
		Hashtable tbl = getRow(row);
		// A missing key gives null; a row out of range throws.
		return (String)tbl.get(key);
	}

	public RecordTable(){
		clear();
	}

	public final Hashtable getRow(int row) {
		return (Hashtable)entries.elementAt(row);
	}

	// brief テーブルを初期化する
	public final void clear() {
		entries = new Vector();
	}

	/**
	 * 指定した行の全エントリを区切文字で連結して返す
	 * @param row テーブルの行
     * @param delimiter 区切文字
     * @return 区切文字で連結した文字列
     */
	public final String getJoinedValues(int row, String delimiter) {
		Hashtable hash = getRow(row);
		// Relies on the "{k=v, k2=v2}" form of Hashtable.toString; entries come in hash order, and
		// a comma inside a value splits it.
		String strRow = hash.toString();
		strRow = strRow.substring(1, strRow.length()-1); // "}" と "{" を削除 
		StringTokenizer stk;
		stk = new StringTokenizer(strRow, ",");
		int tLen = stk.countTokens();

		if (tLen <= 0) { 
			System.out.println("[getStringAt()] strRow = " + strRow); 
			return "";
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tLen; i++) {
			String record = stk.nextToken().trim();
			sb.append(delimiter);
			sb.append(record);
		}
		String rtrn = sb.toString();
		// Removes the delimiter put before the first entry, e.g. "|a=1|b=2" becomes "a=1|b=2".
		return rtrn.substring(delimiter.length(), rtrn.length());
	}
}
