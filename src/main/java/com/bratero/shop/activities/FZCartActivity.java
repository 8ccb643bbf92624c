/*
 * Checkout screen that ties together login, address choice, cart pricing and order submission.
 * onCreate inflates a logged-in or logged-out block into fz_connection_container, depending on the
 * stored user, and builds the cart adapter; the discount adapter is created on the first window
 * focus. The login, account, lost-password and address dialogs report back through listener
 * callbacks, each of which reloads the user and refreshes the views. Validating builds an FZOrder
 * and posts it with the cart lines. On success an FZOrderDialog opens, and its upload leads to
 * payment through a static order and the LOAD_PAYMENT flag.
 */
package com.bratero.shop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratero.shop.adapters.FZAddressAdapter;
import com.bratero.shop.adapters.FZCartAdapter;
import com.bratero.shop.adapters.FZDiscountAdapter;
import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServiceListener;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZAddress;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZContainer;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZOrder;
import com.bratero.shop.model.FZPendingOrder;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.ui.FZButton;
import com.bratero.shop.utils.ui.FZTextView;
import com.google.gson.Gson;

import java.io.File;

public class FZCartActivity extends FZActivity implements View.OnClickListener, FZLoginDialog.FZOnLoginListener,
        FZLostPassDialog.FZOnLostPassListener, FZNewUserDialog.FZOnNewuserListener,
        FZAddressAdapter.FZOnAddressClickListener, FZNewAddressDialog.FZOnNewAddressListener,
        FZUpdateAddressDialog.FZOnUpdateAddressListener, FZCartAdapter.FZCartListener,
        FZDiscountAdapter.FZDiscountListener, FZWebServiceListener, FZOrderDialog.FZOnUploadListener {

    private static final String LOG_TAG = FZCartActivity.class.getSimpleName();

    /**
     * Reloaded from FZUser.getUser after each successful login, account, password or address
     * callback, so it holds whatever was last stored for the user.
     */
    FZUser _user;
    FZCartAdapter _cartAdapter;
    FZDiscountAdapter _discountAdapter;
    FZAddressAdapter _addressAdapter;
    /**
     * Set by onReceive from the order-creation response and read by onReceiveUI and onUpload. It
     * is null after a failed parse or zip.
     */
    FZPendingOrder _pendingOrder;
    FZLoginDialog _loginDialog;
    FZNewUserDialog _newUserDialog;
    FZNewAddressDialog _newAddressDialog;
    FZUpdateAddressDialog _updateAddressDialog;
    FZLostPassDialog _lostPassDialog;
    FZOrderDialog _orderDialog;
    FZButton _validateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("fz_cart");
        setTitle(getString("fz_navbar_title_chekout"));
        _validateButton = (FZButton) findViewById("fz_btn_validate");
        findViewById("fz_btn_existing_account").setOnClickListener(this);
        findViewById("fz_btn_new_account").setOnClickListener(this);
        findViewById("fz_cgv").setOnClickListener(this);
        _validateButton.setOnClickListener(this);
        _user = FZUser.getUser(this);
        // An empty stored user goes through logout, which calls destroy on it and inflates the
        // not-connected block.
        if(_user.isEmpty()) logout();
        else setLoggedView();
        // This runs after logout or setLoggedView, so on first creation the cart refresh inside
        // logout is skipped and the cart layout is set here instead.
        if(_cartAdapter == null) {
            _cartAdapter = new FZCartAdapter(this, this);
            _cartAdapter.setLayout();
        }
        showNextButton(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The discount adapter is built on the first focus change, after onCreate has created the
        // cart adapter it queries.
        if(_discountAdapter == null) {
            _discountAdapter = new FZDiscountAdapter(this, this);
            _discountAdapter.showDiscount(_cartAdapter.hasOneProduct());
        }
        // Set the selected address and validate it
        if(_cartAdapter != null && _addressAdapter != null &&
                _addressAdapter.getSelectedAddressId() > 0) {
            onFZAddressClick(_addressAdapter.getSelectedAddress());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against names resolved at runtime. fz_btn_logout exists only while the
        // connected block is inflated.
        if(v.getId() == getId("fz_btn_existing_account")) {
            login();
        } else if(v.getId() == getId("fz_btn_logout")) {
            logout();
        } else if(v.getId() == getId("fz_btn_new_account")) {
            newAccount();
        } else if(v.getId() == getId("fz_cgv")) {
            cgv();
        } else if(v.getId() == getId("fz_btn_validate")) {
            sendOrder(constructOrder());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // LOAD_PAYMENT is cleared when the user leaves by the back button, as onCartEmpty does
        // when the cart empties.
        FZProductSelectActivity.LOAD_PAYMENT = false;
    }

    public void logout() {
        FZLogger.d(LOG_TAG, "Loging out...");
        _user.destroy(this);
        ViewGroup vg = (ViewGroup) findViewById("fz_connection_container");
        // The container is emptied before inflating, so the connected and not-connected blocks
        // never stack. The buttons are new views, so their listeners must be attached again.
        vg.removeAllViews();
        LayoutInflater.from(this).inflate(getLayout("fz_not_connected"), vg);
        findViewById("fz_btn_existing_account").setOnClickListener(this);
        findViewById("fz_btn_new_account").setOnClickListener(this);
        // setAddresses refreshes the address list and the validate button state; after that the
        // cart is marked as having no valid shipping.
        setAddresses();
        findViewById("fz_address_container").setVisibility(View.GONE);
        if(_cartAdapter != null) {
            _cartAdapter.setShippingIsValid(false);
            _cartAdapter.setLayout();
            _discountAdapter.showDiscount(_cartAdapter.hasOneProduct());
        }
    }

    public void login() {
        FZLogger.d(LOG_TAG, "Login screen");
        _loginDialog = new FZLoginDialog(this);
        _loginDialog.show();
    }

    public void newAccount() {
        _newUserDialog = new FZNewUserDialog(this);
        _newUserDialog.show();
    }

    public void cgv() {
        new FZCgvDialog(this).show();
    }

    private void setLoggedView() {
        ViewGroup vg = (ViewGroup) findViewById("fz_connection_container");
        vg.removeAllViews();
        LayoutInflater.from(this).inflate(getLayout("fz_connected"), vg);
        findViewById("fz_btn_logout").setOnClickListener(this);
        FZTextView tv = (FZTextView) findViewById("fz_login_name");
        tv.setText(_user.getUsername());
        findViewById("fz_address_container").setVisibility(View.VISIBLE);
        setAddresses();
    }

    @Override
    public void onLogin(boolean success) {
        if(success && _loginDialog != null) {
            _loginDialog.dismiss();
            _user = FZUser.getUser(this);
            setLoggedView();
        }
    }

    @Override
    public void onLostPassword() {
        FZLogger.d(LOG_TAG, "Lost password");
        _lostPassDialog = new FZLostPassDialog(this);
        // The login typed so far is copied into the lost-password dialog before the login dialog
        // closes.
        _lostPassDialog.setLogin(_loginDialog.getLogin());
        _lostPassDialog.show();
        _loginDialog.dismiss();
    }

    @Override
    public void onLostPassQuery(boolean success) {
        if(success) {
            _user = FZUser.getUser(this);
            _lostPassDialog.dismiss();
            setLoggedView();
        }
    }

    @Override
    public void onNewUserCreate(boolean success) {
        if(success) {
            _user = FZUser.getUser(this);
            setLoggedView();
        }
    }

    private void setAddresses() {
        if(_user != null && _user.isLogged()) {
            // Addresses are initialised only when the user has none. The adapter is reused across
            // refreshes, and its listener is set again each time.
            if(!_user.hasAddresses()) _user.initAddresses();
            if(_addressAdapter == null) _addressAdapter =
                    new FZAddressAdapter(this, _user.getAddresses()).setListener(this);
            else _addressAdapter.setAddresses(_user.getAddresses()).setListener(this);
            _addressAdapter.setLayout();
        } else if(_addressAdapter != null) _addressAdapter.clear();
        updateValidateButton();
    }

    @Override
    public void onFZAddressClick(FZAddress address) {
        FZLogger.d(LOG_TAG, "Selected an address");
        /* Enable the command button and allow shipping */
        boolean addressIsValid = _addressAdapter.isSelectedAddressValid();
        _cartAdapter.setCountryCode(address.getCountryId());
        _cartAdapter.setShippingIsValid(addressIsValid);
        _cartAdapter.updatePrice();
        updateValidateButton();
        if(!addressIsValid) FZTools.showMessage(this,
                getStringId("fz_alert_msg_countryDisabled"));
    }

    @Override
    public void onFZAddressAddClick() {
        FZLogger.d(LOG_TAG, "Add a new address");
        if(_user != null && _user.isLogged()) {
            _newAddressDialog = new FZNewAddressDialog(this);
            _newAddressDialog.show();
        }
    }

    @Override
    public void onNewAddressCreate(boolean success) {
        _user = FZUser.getUser(this);
        setAddresses();
    }

    @Override
    public void onFZAddressModifyClick(int position, FZAddress address) {
        FZLogger.d(LOG_TAG, "Update an address");
        _updateAddressDialog = new FZUpdateAddressDialog(this, address);
        _updateAddressDialog.show();
    }

    @Override
    public void onUpdateAddressCreate(boolean success) {
        FZLogger.d(LOG_TAG, "Updated an address");
        _user = FZUser.getUser(this);
        setAddresses();
    }

    @Override
    public void onDeleteAddressCreate(boolean success) {
        _user = FZUser.getUser(this);
        setAddresses();
    }

    @Override
    public void onCartEmpty() {
        FZLogger.d(LOG_TAG, "Cart is empty, going back");
        FZProductSelectActivity.LOAD_PAYMENT = false;
        finish();
    }

    @Override
    public void onPromoClick() {
        FZLogger.d(LOG_TAG, "User clicked on a promo");
        // With a single resource the user goes on to size selection; otherwise LOAD_PAYMENT is
        // cleared. Checkout closes in both cases.
        if(FZResourceManager.getInstance().hasSingleResource()) startActivity(new Intent(this,
                FZSizeSelectActivity.class));
        else FZProductSelectActivity.LOAD_PAYMENT = false;
        finish();
    }

    @Override
    public void onCartChange() {
        _discountAdapter.showDiscount(_cartAdapter.hasOneProduct());
    }

    private boolean isCartReadyForOrder() {
        // Ready needs a selected address id above 0 and a logged-in user. For example, a logged-in
        // user with no selection (id 0) gets a disabled, grey button.
        return _addressAdapter != null && _addressAdapter.getSelectedAddressId() > 0 &&
                _user != null && _user.isLogged();
    }

    private void updateValidateButton() {
        boolean enabled = isCartReadyForOrder();
        int bgResource = getDrawable(enabled ? "fz_btn_form_payment" : "grey_background");
        _validateButton.setEnabled(enabled);
        _validateButton.setBackgroundResource(bgResource);
    }

    private FZOrder constructOrder() {
        FZLogger.d(LOG_TAG, "Creating order");
        FZOrder order = new FZOrder();
        FZContainer shop = FZShopManager.getInstance().getShop();
        // Discount percentages come from the shop, totals from the cart adapter's current prices,
        // and the currency from the locale info.
        order.setAddressId(_addressAdapter.getSelectedAddressId());
        order.setShopid(shop.getId());
        order.setPercentDiscount(shop.getPercentDiscount());
        order.setShippingPercent_discount(shop.getPercentShippingDiscount());
        order.setTotalShipping_base(_cartAdapter.getPriceShippingBase());
        order.setTotalBase(_cartAdapter.getPriceTotalBase());
        order.setTotalAll(_cartAdapter.getTotalAll());
        order.setCurrencyCode(new FZLocaleInfo().getCurrencyCode());
        return order;
    }

    private void sendOrder(FZOrder order) {
        FZLogger.d(LOG_TAG, "Sending order");
        // The progress bar stays visible until onReceiveUI or onError hides it.
        findViewById("fz_progressbar").setVisibility(View.VISIBLE);
        String url = FZUrlHelper.getUrl(FZUrlType.ORDER_NEW, this);
        // The request carries application, locale and user info, the order and the cart lines. The
        // result comes back through this activity's listener methods.
        new FZWebServicePost(this, url).setListener(this)
                .addApplicationInfo(new FZApplicationInfo(this))
                .addLocalInfo(new FZLocaleInfo()).addUserInfo(_user).addOrder(order)
                .addOrderLines(_cartAdapter.getCart()).execute();
    }

    @Override
    public void onReceive(String response) {
        // Parse or zip failures drop the pending order. onReceiveUI then shows the order error when
        // the pending order is null or empty.
        try {
            _pendingOrder = new Gson().fromJson(response, FZPendingOrder.class);
            // The upload token from the response is passed to FZCartManager to build a zip, which
            // is attached to the pending order for FZOrderDialog.
            File f = FZCartManager.makeUploadZipFile(_pendingOrder.getUploadToken());
            _pendingOrder.setFile(f);
        } catch(Exception e) {
            e.printStackTrace();
            _pendingOrder = null;
        }
    }

    @Override
    public void onReceiveUI(String response) {
        findViewById("fz_progressbar").setVisibility(View.GONE);
        if(_pendingOrder != null && !_pendingOrder.isEmpty()) {
            _orderDialog = new FZOrderDialog(this, _user, _pendingOrder);
            _orderDialog.show();
        } else FZTools.showMessage(this, getString("fz_alert_msg_errorOrder"));
    }

    @Override
    public void onError(FZException ex) {
        FZLogger.d(LOG_TAG, "exception = " + ex.getMessage());
        findViewById("fz_progressbar").setVisibility(View.GONE);
        // Any request error is reported with the upload error message, whatever its cause.
        FZTools.showMessage(this, getString("fz_alert_msg_errorUpload"));
    }

    @Override
    public void onUpload(boolean success) {
        // On success the pending order goes to FZPaymentActivity and LOAD_PAYMENT is set, and
        // RESULT_FINISH tells the caller that checkout is done. A failed upload leaves the dialog
        // open.
        if(success) {
            FZLogger.d(LOG_TAG, "Uploaded, loading payment screen");
            _orderDialog.dismiss();
            FZProductSelectActivity.LOAD_PAYMENT = true;
            FZPaymentActivity.setOrder(_pendingOrder);
            setResult(FZActivity.RESULT_FINISH);
            finish();
        }
    }
}
