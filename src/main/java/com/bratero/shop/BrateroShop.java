/*
 * Boots the shop plugin from a host Activity. initWithStoreIdentifier stores the activity and
 * package name in static fields, sets up the typeface, SSL and tool helpers, then fetches the shop
 * from a URL built from string resources, the identifier and the token. When that fetch succeeds,
 * onReceive hands the response to FZShopManager and starts user initialisation; an error is shown
 * and logged instead. setDistantResources and show need the stored activity, so
 * initWithStoreIdentifier must run first. The instance also listens to resource-loading state, so
 * it can offer a retry on failure and stop listening once loading completes.
 */
package com.bratero.shop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.bratero.shop.activities.FZProductSelectActivity;
import com.bratero.shop.dao.FZWebService;
import com.bratero.shop.dao.FZWebServiceListener;
import com.bratero.shop.dao.connection.FZSSLHelper;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZFileManager;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.manager.FZTypeFaceManager;
import com.bratero.shop.manager.FZUserInitializer;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZResourceState;
import com.bratero.shop.utils.FZImageCache;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;

import java.util.List;

public class BrateroShop implements FZWebServiceListener, FZResourceManager.FZResourceStateChangeListener {
    private static final String LOG_TAG = BrateroShop.class.getSimpleName();
    /**
     * These two fields are static, so the last call to initWithStoreIdentifier sets them for every
     * instance. getAppPackageName lets classes such as FZActivity read the package without a
     * reference to this object.
     */
    private static Activity _activity;
    private static String _packageName;
    private String _identifier;
    private String _token;
    private String _url;

    public void initWithStoreIdentifier(Activity activity, String identifier, String token) {
        // The package name is stored first because the resource lookups by name below pass it in.
        _packageName = activity.getApplicationContext().getPackageName();
        FZTypeFaceManager.getInstance().init(activity);
        FZSSLHelper.init(activity);
        FZTools.init(activity);
        _activity = activity;
        _identifier = identifier;
        _token = token;
        // Both ids are looked up by name in the host package, so the host app must define
        // fz_server_domain_ssl and fz_server_shop. The shop string is a format pattern that takes
        // the identifier, then the token, and is appended to the domain.
        int domainStringId = FZTools.getResourseIdByName(_packageName, "string", "fz_server_domain_ssl");
        int shopStringId = FZTools.getResourseIdByName(_packageName, "string", "fz_server_shop");
        String url = activity.getString(domainStringId) + String.format(activity.getString(shopStringId), _identifier, _token);
        new FZWebService(activity, url).setListener(this).execute();
    }

    public static String getAppPackageName() {
        return _packageName;
    }

    @Override
    public void onReceive(String response) {
        FZShopManager.getInstance().setShop(response);
        FZLogger.d(LOG_TAG, "Shop initialized");
        new FZUserInitializer(_activity).init();
    }

    @Override
    public void onReceiveUI(String response) {// unused
    }

    @Override
    public void onError(FZException ex) {
        FZTools.showMessage(_activity, ex.getMessage());
        FZLogger.e(LOG_TAG, ex.getMessage());
    }

    public void setResources(List<FZ3DResource> resources) {
        FZResourceManager.getInstance().loadLocalResources(resources);
    }

    public void setDistantResources(String url) {
        if(isActivityDefined()) {
            // The url is kept so the retry in onStateChanged can reload the same address. The
            // listener is registered before loading starts, so state changes fired during the load
            // reach this object.
            _url = url;
            FZResourceManager.getInstance().addListener(this);
            FZResourceManager.getInstance().loadRemoteResources(_activity, url);
        }
    }

    public void show() {
        FZProductSelectActivity.LOAD_PAYMENT = false;
        // Each launch wipes the image cache, the main folder contents and the cart, so every
        // session starts from an empty cart.
        FZImageCache.clear();
        FZFileManager.deleteMainFolderContent();
        FZCartManager.clear();
        if(isActivityDefined()) {
            startPlugin();
        }
    }

    public boolean isShopInitialized() {
        return FZShopManager.getInstance().isDefined();
    }

    private void startPlugin() {
        FZLogger.d(LOG_TAG, "Start plugin");
        // Once the shop screen starts, later resource state changes no longer reach
        // onStateChanged.
        FZResourceManager.getInstance().removeListener(this);
        Intent intent = new Intent(_activity, FZProductSelectActivity.class);
        _activity.startActivity(intent);
    }

    private boolean isActivityDefined() {
        if(_activity == null) {
            FZLogger.w(LOG_TAG, "Activity is null. initWithStoreIdentifier has not been called!");
        }
        return _activity != null;
    }

    @Override
    public void onStateChanged(FZResourceState state) {
        switch(state) {
            case LOADING_ERROR:
                // Confirming the retry dialog calls setDistantResources again with the stored url,
                // which re-registers this listener and reloads.
                FZTools.retryConnection(_activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDistantResources(_url);
                    }
                });
                break;
            case LOADED:
                FZResourceManager.getInstance().removeListener(this);
                break;
            default:
                break;
        }
    }
}
