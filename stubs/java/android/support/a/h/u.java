// Stand-in for the support library's page adapter (the pages a view pager shows).
package android.support.a.h;

import android.view.View;
import android.view.ViewGroup;

public abstract class u {
	public abstract int getCount();

	/** Adds page position to container and returns its key object. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);
}
