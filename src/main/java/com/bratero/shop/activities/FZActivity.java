/*
 * Base class for the plugin's screens. It resolves layouts, strings, ids and drawables by resource
 * name at runtime, using the host package name held by BrateroShop. onCreate removes the window
 * title and caches the resource manager singleton, and onStart sets the logo. setTitle writes into
 * a custom fz_window_title view as well as the window title. Subclasses drive a shared fz_next_btn
 * view through showNextButton and setNextButton.
 */
package com.bratero.shop.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.utils.FZTools;

public abstract class FZActivity extends Activity {

    public static final int REQUEST_CODE = 666;
    public static final int RESULT_FINISH = 666;
    protected FZResourceManager _resManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so subclasses call
        // super.onCreate before choosing their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _resManager = FZResourceManager.getInstance();
    }

    protected void setContentView(String layoutResID) {
        int res = FZTools.getResourseIdByName(BrateroShop.getAppPackageName(), "layout", layoutResID);
        super.setContentView(res);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FZTools.setLogo(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        setTextView(getId("fz_window_title"), title.toString());
        super.setTitle(title);
    }

    private void setTextView(int resId, String text) {
        View v = findViewById(resId);
        // A missing view or a view that is not a TextView is ignored, so layouts without
        // fz_window_title still work.
        if(v != null && v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout. The method returns null
     * when the layout has no fz_next_btn.
     */
    protected View showNextButton(boolean visibility) {
        View v = findViewById(getId("fz_next_btn"));
        if(v != null)
            v.setVisibility((visibility ? View.VISIBLE : View.INVISIBLE));
        return v;
    }

    protected void setNextButton(View.OnClickListener listener) {
        View v = showNextButton(true);
        if(v != null)
            v.setOnClickListener(listener);
    }

    protected FZResourceManager getResourceManager() {
        return _resManager;
    }

    protected String getString(String name) {
        return super.getString(getStringId(name));
    }

    protected int getStringId(String resName) {
        return FZTools.getStringId(resName);
    }

    protected int getId(String resName) {
        return FZTools.getId(resName);
    }

    protected int getLayout(String resName) {
        return FZTools.getLayout(resName);
    }

    protected int getDrawable(String resName) {
        return FZTools.getDrawable(resName);
    }

    protected View findViewById(String id) {
        return super.findViewById(getId(id));
    }
}
