package com.bratero.shop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratero.shop.activities.FZActivity;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.utils.FZImageCache;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.ui.FZImage;
import com.bratero.shop.utils.ui.FZTextView;

import java.util.List;

/**
 * Fills the top banner with promotion resource previews and the discount flag. A tap anywhere in
 * fz_discount_container, images included, reports onPromoClick.
 */
public class FZDiscountAdapter implements View.OnClickListener {
    private ViewGroup _resourceContainer;
    private ViewGroup _discountContainer;
    private LayoutInflater _inflater;
    private FZTextView _discountFlag;
    private boolean _discountIsNil;
    private String _discount;
    private FZActivity _activity;
    private FZDiscountListener _listener;
    private FZTextView _discountText;

    /**
     * Creates a new adapter that shows the resources for the promotion on top of the screen
     *
     * @param act
     */
    public FZDiscountAdapter(FZActivity act, FZDiscountListener listener) {
        _listener = listener;
        _activity = act;

        _discountFlag = (FZTextView) act.findViewById(FZTools.getId("fz_discount_flag"));
        _discountText= (FZTextView) act.findViewById(FZTools.getId("fz_discount_promotion"));

        _resourceContainer = (ViewGroup) act.findViewById(FZTools.getId("fz_discount_resource_container"));
        _discountContainer = (ViewGroup) act.findViewById(FZTools.getId("fz_discount_container"));
        act.findViewById(FZTools.getId("fz_discount_container")).setOnClickListener(this);
        _inflater = LayoutInflater.from(act);

        int discount = FZShopManager.getInstance().getShop().getPercentDiscount();

        // A discount of 0 or less hides the flag and text for good: showDiscount never makes them
        // visible again.
        _discountIsNil = discount <= 0;
        if (!_discountIsNil) {
            // For example, 15 becomes "15%"; %% emits a literal percent sign.
            _discount = String.format("%d%%", discount);
            _discountFlag.setText(_discount);
        } else {
            _discountFlag.setVisibility(View.GONE);
            _discountText.setVisibility(View.GONE);
        }

        setView();
    }

    /**
     * Show the promotion flag and the promotion text
     *
     * @param value true if they should be displayed
     */
    public void showDiscount(boolean value) {
        int visibility = !value || _discountIsNil ? View.GONE : View.VISIBLE;

        _discountFlag.setVisibility(visibility);
        _discountText.setVisibility(visibility);
    }

    /**
     * Dispatches the click event on the promotion and/or the resource images
     *
     * @param view the view that originates the event
     */
    @Override
    public void onClick(View view) {
        if (_listener != null) {
            _listener.onPromoClick();
        }
    }

    /**
     * Loads the corresponding resource images on the top of the activity
     */
    private void setView() {
        // The width is read in the constructor. If the container has not been laid out yet it
        // reports 0, number is not positive, and no image is added.
        int maxWidth = _discountContainer.getWidth() - FZTools.spToPixels(_activity, 20);
        int px = FZTools.spToPixels(_activity, 100);
        // For example, if 20 sp is 40 px and 100 sp is 200 px, a 1300 px container fits 1260 / 200
        // = 6 slots, cut to 5 below.
        int number = maxWidth / px;

        if (number > 5) {
            number -= 1;
        }

        List<FZ3DResource> _resources = FZResourceManager.getInstance().getResources();
        _resourceContainer.removeAllViews();
        if (_resources != null) {
            for (int i = 0; i < _resources.size() && i < number; i++) {
                _inflater.inflate(FZTools.getLayout("fz_discount_image"), _resourceContainer);
                // Child i is the view just inflated because the container was cleared first. The
                // root of fz_discount_image must be an FZImage.
                FZImage image = (FZImage) _resourceContainer.getChildAt(i);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                new FZImageCache(image, _resources.get(i).getForPreview()).execute();
            }
        }
    }

    /**
     * Interface to inform certain events from this component
     */
    public interface FZDiscountListener {
        /**
         * Event method used to inform when the discount flag is pressed
         */
        public void onPromoClick();
    }
}
