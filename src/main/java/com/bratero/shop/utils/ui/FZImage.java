package com.bratero.shop.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image FZImageCache fills. Until its bitmap comes, it keeps a margin around its placeholder.
 */
public class FZImage extends ImageView {
	private boolean _loaded;

	public FZImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The margin kept around the placeholder while loading.
	 */
	public void setProgressMargin(int margin) {
		if (!_loaded) {
			setPadding(margin, margin, margin, margin);
		}
	}

	public void setHeight(int height) {
		getLayoutParams().height = height;
		requestLayout();
	}

	public boolean isLoaded() {
		return _loaded;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		_loaded = bm != null;
		if (_loaded) {
			setPadding(0, 0, 0, 0);
		}
	}
}
