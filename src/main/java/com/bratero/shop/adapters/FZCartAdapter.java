package com.bratero.shop.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZCart;
import com.bratero.shop.model.FZCartLine;
import com.bratero.shop.model.FZComponentComputed;
import com.bratero.shop.model.FZContainer;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.utils.FZImageCache;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.ui.FZImage;
import com.bratero.shop.utils.ui.FZTextView;

/**
 * Keeps the cart rows in _container in the same order as the cart lines, so child index and line
 * position are interchangeable below. Each row's line price lives in the tag of its new-price
 * view, and the grand total lives in the tag of _priceTotal.
 */
public class FZCartAdapter implements View.OnClickListener, DialogInterface.OnClickListener {
    private Context _context;
    private ViewGroup _container;
    private FZCart _cart;
    private LayoutInflater _inflater;
    private FZTextView _priceTotal;
    private FZTextView _shippingPriceInfo;
    private FZLocaleInfo _localInfo;
    private FZContainer _shop;
    private double _shippingPrice;
    private boolean _shippingValid;
    private FZCartListener _listener;
    private String _countryCode;
    private FZCartLine _currentLine;

    /**
     * Creates a new adapter for the cart
     *
     * @param activity
     * @param listener
     */
    public FZCartAdapter(Activity activity, FZCartListener listener) {
        this._context = activity;
        this._listener = listener;
        this._inflater = LayoutInflater.from(_context);
        this._container = (ViewGroup) activity.findViewById(FZTools.getId("fz_cart_container"));
        this._priceTotal = (FZTextView) activity.findViewById(FZTools.getId("fz_price_total"));
        this._shippingPriceInfo = (FZTextView) activity.findViewById(FZTools.getId("fz_price_shipping"));
        this._localInfo = new FZLocaleInfo();
        this._cart = FZCartManager.getCart();
        this._shop = FZShopManager.getInstance().getShop();
        _shippingValid = false;
    }

    /**
     * Set layout to a specific line in the cart
     *
     * @param position the specific line to set the view
     * @param add specify if we should create the view, or just change the information
     */
    private void setView(int position, boolean add) {
        // Inflating into _container appends the row as its last child. With add set, position must
        // equal the current child count, or getChildAt below picks the wrong row.
        if (add) {
            _inflater.inflate(FZTools.getLayout("fz_cart_line"), _container);
        }

        FZCartLine line = _cart.get(position);
        View child = _container.getChildAt(position);

        FZImage image = (FZImage) child.findViewById(FZTools.getId("fz_cart_line_image"));
        // Rebinding an existing row keeps its image instead of fetching it again.
        if (!image.isLoaded()) {
            new FZImageCache(image, line.getImgPreview()).execute();
        }

        FZTextView tv_desc = (FZTextView) child.findViewById(FZTools.getId("fz_cart_line_desc"));
        tv_desc.setText(line.getDescription());

        FZTextView tv_quantity = (FZTextView) child.findViewById(FZTools.getId("fz_cart_line_quantity"));
        tv_quantity.setText(""+line.getQuantity());

        double linePrice = calculateLinePrice(line);

        FZTextView tv_new_price = (FZTextView) child.findViewById(FZTools.getId("fz_cart_line_price_new"));
        tv_new_price.setText(FZTools.formatPrice(linePrice));
        // This tag is the value calculateCartPrice sums. It holds quantity times unit price,
        // without discount, until setDiscount overwrites it.
        tv_new_price.setTag(linePrice);

        // The discount display is reset on every bind; setDiscount shows it again for the cheapest
        // line only.
        child.findViewById(FZTools.getId("fz_cart_line_price_old")).setVisibility(View.GONE);
        child.findViewById(FZTools.getId("fz_bar_discount")).setVisibility(View.GONE);

        // onClick reads the position from the buttons' parent, so the plus and minus buttons must
        // sit directly inside fz_btn_container.
        child.findViewById(FZTools.getId("fz_btn_container")).setTag(position);
        child.findViewById(FZTools.getId("fz_btn_plus")).setOnClickListener(this);
        child.findViewById(FZTools.getId("fz_btn_minus")).setOnClickListener(this);
    }

    public FZCart getCart(){
        return _cart;
    }

    private FZComponentComputed getComponentComputed(FZCartLine line) {
        return _shop.getComponentComputed(line.getCompId());
    }

    /**
     * Sums all the prices of each line of the cart
     *
     * @return the sum of the prices
     */
    private double calculateCartPrice() {
        double price = 0;
        for (int i = 0; i < _cart.line().size(); i++) {
            price += getLinePrice(i);
        }

        return price;
    }

    /**
     * Sums all the prices of each line of the cart
     *
     * @return the sum of the prices
     */
    public double getCartPrice() {
        return calculateCartPrice();
    }

    /**
     * Uses the unit prices stored on the lines, with no discount applied.
     */
    public double getPriceTotalBase(){
        double p=0;
        for(FZCartLine line:_cart.line()){
            p+=line.getUnitPrice()*line.getQuantity();
        }
        return p;
    }

    /**
     * Relies on the shipping unit prices written by updatePrice.
     */
    public double getPriceShippingBase(){
        double p=0;
        for(FZCartLine line:_cart.line()){
            p+=line.getShippingUnitPrice()*line.getQuantity();
        }
        return p;
    }

    /**
     * Returns the shipping price for the cart
     *
     * @return the shipping price for the cart
     */
    public double getShippingPrice() {
        return _shippingPrice;
    }

    /**
     * Calculates the price for a given line of the cart
     *
     * @param line the line to calculate the price
     * @return the price for that line
     */
    private double calculateLinePrice(FZCartLine line) {
        FZComponentComputed compC = getComponentComputed(line);

        return line.getQuantity() * _shop.getPrice(compC.getPublicPriceId(), _localInfo.getCurrencyCode());
    }

    /**
     * Returns the price for a line in the cart already calculated
     *
     * @param position the position of the line in the cart
     * @return the price for the line
     */
    private double getLinePrice(int position) {
        // Reads the tag set by setView or setDiscount, so the row at this position must already be
        // bound.
        View child = _container.getChildAt(position);
        return (Double) child.findViewById(FZTools.getId("fz_cart_line_price_new")).getTag();
    }

    /**
     * States if the shipping information is complete
     *
     * @param isValid true if the shipping information is complete. False otherwise
     */
    public void setShippingIsValid(boolean isValid) {
        _shippingValid = isValid;
    }

    /**
     * Sets the country code
     *
     * @param id the selected country id in the spinner
     */
    public void setCountryCode(int id) {
        _countryCode = _shop.getCountryCode("" + id);
    }

    /**
     * Calculates the shipping price for the cart
     */
    private void setShippingPrice() {
        _shippingPrice = 0;
        // Without valid shipping details or a country, shipping stays 0 and the displayed total
        // excludes it.
        if (!_shippingValid || _countryCode == null || _countryCode.equals("")) {
            _shippingPriceInfo.setText(_context.getString(FZTools.getStringId("fz_label_selectAddress")));

            return;
        }

        for (FZCartLine line : _cart.line()) {
            FZComponentComputed compC = getComponentComputed(line);

            _shippingPrice += line.getQuantity() * _shop.getTiersShipping(compC.getShippingPriceId(),_localInfo,_countryCode);
        }

        // Carts with more than one product get a percentage off shipping, e.g. 12.00 with 25%
        // becomes 9.00.
        if (!_cart.hasOneProduct()) {
            _shippingPrice -= _shippingPrice * (_shop.getPercentShippingDiscount() / 100.0);
        }

        _shippingPriceInfo.setText(FZTools.formatPrice(_shippingPrice));
    }

    /**
     * Calculate the price of the cart and the shipping price
     */
    private void setTotalPrice() {
        // Order matters: setDiscount must rewrite the cheapest row's tag before calculateCartPrice
        // sums the tags, or the total ignores the discount.
        setShippingPrice();

        setDiscount();

        double totalAll = calculateCartPrice() + _shippingPrice;

        String price = FZTools.formatPrice(totalAll);

        _priceTotal.setText(price);
        _priceTotal.setTag(totalAll);
    }

    /**
     * Returns the total price of the cart
     *
     * @return the total price of the cart
     */
    public double getTotalAll() {
        // Only set by setTotalPrice; until that has run on a non-empty cart there is no Double to
        // read.
        return (Double) _priceTotal.getTag();
    }

    /**
     * Layouts the cart view and the price information
     */
    public void setLayout() {
        // Clearing first keeps child index equal to cart position for the appends in setView. A
        // null or empty cart leaves the container empty and the totals untouched.
        _container.removeAllViews();

        if(_cart==null || _cart.size()<=0){
            return;
        }

        for (int i = 0; i < _cart.size(); i++) {
            setView(i, true);
        }

        setTotalPrice();
    }

    /**
     * Reprices the cart lines
     */
    public void updatePrice() {
        for (FZCartLine line : _cart.line()) {
            FZComponentComputed compC = getComponentComputed(line);
            // Stores each line's shipping unit price for getPriceShippingBase, using the current
            // _countryCode.
            line.setShippingUnitPrice(_shop.getTiersShipping(compC.getShippingPriceId(),_localInfo,_countryCode));
        }

        setTotalPrice();
    }

    /**
     * Sets the discount to aplicate if it's the case
     */
    private void setDiscount() {
        if (!_cart.hasOneProduct()) {
            int minPosition = getMinPricePosition();

            if (minPosition >= 0) {
                FZCartLine line = _cart.get(minPosition);
                FZComponentComputed compC = getComponentComputed(line);

                double singlePrice = _shop.getPrice(compC.getPublicPriceId(), _localInfo.getCurrencyCode());
                // Only one unit of the cheapest line is discounted. For example, with a unit price
                // of 20.00, 10% off and quantity 3: 20 - 2 + 2 × 20 = 58.00.
                double discount = (singlePrice / 100F) * _shop.getPercentDiscount();
                double price = (singlePrice - discount + (line.getQuantity() - 1) * singlePrice);

                View child = _container.getChildAt(minPosition);
                FZTextView discountTv = (FZTextView) child.findViewById(FZTools.getId("fz_cart_line_price_old"));
                // The old-price view shows the full line price that the discount replaces.
                discountTv.setText(FZTools.formatPrice(calculateLinePrice(line)));
                discountTv.setVisibility(View.VISIBLE);

                FZTextView priceTv = (FZTextView) child.findViewById(FZTools.getId("fz_cart_line_price_new"));
                priceTv.setText(FZTools.formatPrice(price));
                priceTv.setTag(price);

                child.findViewById(FZTools.getId("fz_bar_discount")).setVisibility(View.VISIBLE);
            }
        }
    }

    public int getShopId() {
        return _shop.getId();
    }

    /**
     * Returns the cart position that has the less price
     *
     * @return the cart position that has the less price
     */
    private int getMinPricePosition() {
        // Compares unit prices, not line totals. The strict comparison keeps the first line on
        // ties, and an empty cart yields -1.
        double min = Double.MAX_VALUE;
        int position = -1;
        int count = 0;

        for (FZCartLine line : _cart.line()) {
            FZComponentComputed compC = getComponentComputed(line);

            double price = _shop.getPrice(compC.getPublicPriceId(), _localInfo.getCurrencyCode());
            if (price < min) {
                min = price;
                position = count;
            }
            count++;
        }

        return position;
    }

    /**
     * Event method used when user wants to reduce/add quantities to an specific line of the cart
     *
     * @param v The view that originates the event
     */
    @Override
    public void onClick(View v) {
        ViewGroup main = (ViewGroup) v.getParent();

        int position = (Integer) (main.getTag());
        // Kept in a field so the confirm dialog callback knows which line to remove.
        _currentLine = _cart.get(position);

        if (v.getId() == FZTools.getId("fz_btn_plus")) {
            _currentLine.add();
        } else {
            if (_cart.isLastLine(_currentLine)) {
                // When isLastLine holds, removal waits for the dialog; the listener and the row
                // refresh are skipped here.
                FZTools.showConfirmDialog(_context, FZTools.getStringId("fz_alert_msg_removeFromCart"), this);

                return;
            }
            _cart.substractCartLine(_currentLine);
        }

        if(_listener!=null){
            _listener.onCartChange();
        }

        // Rebinding resets this row to its undiscounted price, and setTotalPrice then reapplies
        // the discount.
        setView(position, false);
        setTotalPrice();
    }

    /**
     * Event used when the remove from cart confirm dialog is closed. It process the confirm action
     *
     * @param dialog the confirm dialog that originated the event
     * @param whichButton the value of the button that was selected in the confirm dialog. Some of the possible values are DialogInterface.BUTTON_POSITIVE
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        switch (whichButton) {
            // Only the positive button removes the line. Removal shifts positions, so the whole
            // layout is rebuilt rather than one row.
            case DialogInterface.BUTTON_POSITIVE:
                _cart.substractCartLine(_currentLine);

                if(_cart.isEmpty()){
                    if(_listener!=null){
                        _listener.onCartEmpty();
                    }
                } else {
                    setLayout();
                    if(_listener!=null){
                        _listener.onCartChange();
                    }
                }
                break;
        }
    }

    /**
     * Returns if the cart has only one product
     *
     * @return if the cart has only one product
     */
    public boolean hasOneProduct(){
        return _cart!=null?_cart.hasOneProduct():false;
    }

    /**
     * Interface to be implemented by those activities that will listen to certain cart events
     */
    public interface FZCartListener {
        /**
         * Notifies that the cart lines have been altered (removed or added a line) and so, the cart badge should be updated if shown in the UI
         */
        public void onCartChange();

        /**
         * Notifies that the cart has no lines. So, the user must be redirected out of the cart
         */
        public void onCartEmpty();
    }
}
