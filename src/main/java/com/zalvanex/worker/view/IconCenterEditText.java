/*
 * An EditText that sends two triggers to one OnSearchClickListener: the IME search action and the
 * release of the enter key both call onSearchClick with this view. Other actions and keys, and any
 * trigger while no listener is set, go to EditText as usual.
 */
package com.zalvanex.worker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * A search box: the keyboard's search action or the enter key runs the search listener.
 */
public class IconCenterEditText extends EditText {

	public interface OnSearchClickListener {
		void onSearchClick(View view);
	}

	private OnSearchClickListener listener;

	public IconCenterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSearchClickListener(OnSearchClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onEditorAction(int actionCode) {
		if (actionCode == EditorInfo.IME_ACTION_SEARCH && listener != null) {
			listener.onSearchClick(this);
		} else {
			super.onEditorAction(actionCode);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && listener != null) {
			listener.onSearchClick(this);
			// Returning true marks the key as handled, so EditText's own enter handling does not
			// also run.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
