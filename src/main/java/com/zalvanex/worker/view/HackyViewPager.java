/*
 * A ViewPager whose isLocked flag, set by setLocked, gates both touch hooks, so a locked pager
 * neither claims nor consumes a drag.
 */
package com.zalvanex.worker.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that can be locked: a locked pager takes no swipes and stays on its page.
 */
public class HackyViewPager extends ViewPager {

	private boolean isLocked;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When locked, ViewPager never sees the event, and returning false lets child views keep
		// the gesture.
		return !isLocked && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !isLocked && super.onTouchEvent(ev);
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public boolean isLocked() {
		return isLocked;
	}
}
