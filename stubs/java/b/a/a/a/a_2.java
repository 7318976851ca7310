// Stand-in for a string utility library: hands on to commons-lang3's StringUtils.
package b.a.a.a;

import org.apache.commons.lang3.StringUtils;

public class a_2 {
	/** Null-safe substring from start to end, clamped to the string. */
	public static String a(String str, int start, int end) {
		return StringUtils.substring(str, start, end);
	}
}
