package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one page at a time, asking the listener for each; a horizontal fling goes to the next or
 * the previous page.
 */
public class FZHorizontalPager extends FrameLayout {

	public interface OnScreenSwitchListener {
		void onExitView(int position, View convertView);

		void onDisplayView(int position, View convertView);

		/**
		 * The page at that position; convertView is the page shown before, or null.
		 */
		View getView(int position, View convertView);
	}

	private OnScreenSwitchListener _listener;
	private int _first;
	private int _count;
	private int _current = -1;
	private View _page;
	private final GestureDetector _detector;

	public FZHorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				showScreen(_current + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	/**
	 * Pages go from first to first + count - 1.
	 */
	public void setNbChild(int first, int count) {
		_first = first;
		_count = count;
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener, int position) {
		_listener = listener;
		_current = -1;
		showScreen(position);
	}

	private void showScreen(int position) {
		if (_listener == null || position < _first || position >= _first + _count || position == _current) {
			return;
		}
		if (_page != null && _current >= 0) {
			_listener.onExitView(_current, _page);
		}
		View old = _page;
		removeAllViews();
		_page = _listener.getView(position, old);
		addView(_page);
		_current = position;
		_listener.onDisplayView(position, _page);
	}

	/**
	 * A fling over a page takes the touch from the page's items.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return _detector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		_detector.onTouchEvent(ev);
		return true;
	}
}
