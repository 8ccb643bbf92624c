package com.bratero.shop.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The hand holding the model: it grows with the size chosen on the wheel, a tenth per step, from
 * full size (half size on a small layout).
 */
public class FZImageZoom extends ImageView {
	private static final float STEP = 0.1f;
	private float _base = 1f;

	public FZImageZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSmallLayout(boolean small) {
		_base = small ? 0.5f : 1f;
		zoom(0);
	}

	public void zoom(int position) {
		float scale = _base * (1 + STEP * position);
		setScaleX(scale);
		setScaleY(scale);
	}
}
