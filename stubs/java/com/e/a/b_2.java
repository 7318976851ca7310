// Stand-in for the analytics service: pause and resume are recorded nowhere.
package com.e.a;

import android.content.Context;

public class b_2 {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
