// Stand-in for the support library's view pager: shows the adapter's current page, without swiping.
package android.support.a.h;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class aj extends FrameLayout {
	private u adapter;
	private int current;
	private Object page;

	public aj(Context context) {
		super(context);
	}

	public aj(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(u adapter) {
		removePage();
		this.adapter = adapter;
		showPage(0);
	}

	public void setCurrentItem(int item) {
		if (page == null || item != current) {
			removePage();
			showPage(item);
		}
	}

	private void removePage() {
		if (adapter != null && page != null) {
			adapter.destroyItem(this, current, page);
		}
		page = null;
	}

	private void showPage(int item) {
		current = item;
		if (adapter != null && item >= 0 && item < adapter.getCount()) {
			page = adapter.instantiateItem(this, item);
		}
	}
}
