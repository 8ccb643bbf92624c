package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bratero.shop.adapters.FZWheelAdapter;

/**
 * The size wheel: a scrolling list of prices over FZWheelAdapter. The price under the wheel's
 * middle is the selection; each change is drawn in the selected colour and told to the listener.
 */
public class FZWheelSelecter extends ListView implements AbsListView.OnScrollListener {
	private static final int COLOR_SELECTED = 0xFF1565C0;
	private static final int COLOR_UNSELECTED = 0xFF9E9E9E;

	public interface FZWheelListener {
		/**
		 * @param up  whether the new selection is after the old one
		 * @param pos the selected price, from 0
		 */
		void onWheelPositionChange(boolean up, int pos);
	}

	private FZWheelAdapter _adapter;
	private FZWheelListener _listener;
	private int _selection = -1;
	private boolean _soundEnabled;
	private boolean _sized;

	public FZWheelSelecter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setDividerHeight(0);
	}

	public void setAdapter(FZWheelAdapter adapter) {
		_adapter = adapter;
		super.setAdapter(adapter);
	}

	public void setListener(FZWheelListener listener) {
		_listener = listener;
	}

	/**
	 * Colours, and the selection following the scroll.
	 */
	public void init() {
		_adapter.setColors(COLOR_SELECTED, COLOR_UNSELECTED);
		setOnScrollListener(this);
	}

	/**
	 * Rows as wide as the wheel, and padding rows of half its height, so the first and the last
	 * price can reach the middle.
	 */
	public void initLayout() {
		_sized = true;
		_adapter.setItemWidth(getWidth());
		_adapter.setPadding(getMiddle());
	}

	/**
	 * A wheel sized after initLayout sizes its rows again.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (_sized) {
			initLayout();
		}
	}

	/**
	 * Binds the rows again with the new prices and sizes; the next layout selects the price under
	 * the middle.
	 */
	public void render() {
		_selection = -1;
		invalidateViews();
	}

	/**
	 * Rows made fresh have no layout params yet, so the adapter can't size the padding rows: they
	 * are bound once more after this layout, then the price under the middle is selected.
	 */
	@Override
	protected void layoutChildren() {
		boolean fresh = getChildCount() == 0;
		super.layoutChildren();
		if (fresh && getChildCount() > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					invalidateViews();
				}
			});
		} else {
			updateSelection();
		}
	}

	public int getSelection() {
		return Math.max(_selection, 0);
	}

	public int getMiddle() {
		return getHeight() / 2;
	}

	public void setSoundEnabled(boolean enabled) {
		_soundEnabled = enabled;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateSelection();
	}

	private void updateSelection() {
		int middle = getMiddle();
		View selected = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTop() <= middle && child.getBottom() > middle) {
				selected = child;
			}
		}
		// Rows 0 and count - 1 are the padding rows.
		int pos = selected == null ? -1 : _adapter.getViewPosition(selected) - 1;
		if (pos < 0 || pos >= _adapter.getCount() - 2) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) == selected) {
				_adapter.setSelection(selected);
			} else {
				_adapter.unsetSelection(getChildAt(i));
			}
		}
		if (pos != _selection) {
			boolean up = pos > _selection;
			_selection = pos;
			if (_soundEnabled) {
				playSoundEffect(SoundEffectConstants.CLICK);
			}
			if (_listener != null) {
				// Told after this pass: a layout request made while the listener's views are
				// being laid out is dropped, and their new texts would not show.
				post(new Runnable() {
					@Override
					public void run() {
						_listener.onWheelPositionChange(up, pos);
					}
				});
			}
		}
	}
}
