// Stand-in for a database library's debug logger: writes one debug log line.
package com.b.a.a;

import android.util.Log;

public class a_2 {
	public static void a(String msg) {
		Log.d("DebugInfo", msg);
	}
}
