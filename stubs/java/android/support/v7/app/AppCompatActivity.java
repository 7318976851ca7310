// Stand-in for the support library's compat activity: a plain platform Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
	public ActionBar getSupportActionBar() {
		// This stub never returns null, even when the window has no action bar; the support
		// library's getSupportActionBar returns null in that case.
		return new ActionBar(getActionBar());
	}
}
