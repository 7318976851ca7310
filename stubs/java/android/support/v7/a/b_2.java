// Stand-in for the support library's compat activity: a plain platform Activity.
package android.support.v7.a;

import android.app.Activity;

public class b_2 extends Activity {
	public a getSupportActionBar() {
		return new a(getActionBar());
	}
}
