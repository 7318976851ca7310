// Stand-in for the support library's action bar: hands on to the platform ActionBar; does nothing when the window has none.
package android.support.v7.a;

import android.app.ActionBar;

public class a {
	private final ActionBar bar;

	a(ActionBar bar) {
		this.bar = bar;
	}

	public void a(boolean enabled) {
		if (bar != null) bar.setHomeButtonEnabled(enabled);
	}

	public void b(boolean showHomeAsUp) {
		if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void c(int resId) {
		if (bar != null) bar.setHomeAsUpIndicator(resId);
	}

	public void b(int options) {
		if (bar != null) bar.setDisplayOptions(options);
	}

	public void a(int layoutResId) {
		if (bar != null) bar.setCustomView(layoutResId);
	}

	public void a(CharSequence title) {
		if (bar != null) bar.setTitle(title);
	}
}
