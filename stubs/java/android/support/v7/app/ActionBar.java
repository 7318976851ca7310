// Stand-in for the support library's action bar: hands on to the platform ActionBar; does nothing when the window has none.
package android.support.v7.app;

/**
 * Concrete here and backed by the platform ActionBar, whereas the support library's ActionBar is
 * abstract.
 */
public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setHomeButtonEnabled(boolean enabled) {
		if (bar != null) bar.setHomeButtonEnabled(enabled);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setHomeAsUpIndicator(int resId) {
		if (bar != null) bar.setHomeAsUpIndicator(resId);
	}

	public void setDisplayOptions(int options) {
		if (bar != null) bar.setDisplayOptions(options);
	}

	public void setCustomView(int layoutResId) {
		if (bar != null) bar.setCustomView(layoutResId);
	}

	public void setTitle(CharSequence title) {
		if (bar != null) bar.setTitle(title);
	}
}
