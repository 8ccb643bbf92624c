/*
 * Dialog that fetches an HTML page from the ORDER_CGV endpoint and shows it in a WebView. The
 * constructor sets up the layout and a WebView with JavaScript on, UTF-8 default encoding and no
 * cache, hides the next button, and posts application and locale info. onReceiveUI loads the
 * returned HTML and hides the progress bar; onError hides the progress bar, then defers to
 * FZDialog.
 */
package com.bratero.shop.activities;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServiceListener;
import com.bratero.shop.dao.FZWebServicePost;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZLocaleInfo;

public class FZCgvDialog extends FZDialog implements FZWebServiceListener {

    private WebView webView;
    private View progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    public FZCgvDialog(FZActivity activity) {
        super(activity);
        setContentView("fz_cgv");
        setWindowTitle(getString("fz_navbar_title_cgv"));
        progressBar = findViewById("fz_progressbar");
        webView = (WebView) findViewById("fz_cgv");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        findViewById("fz_next_btn").setVisibility(View.INVISIBLE);
        String url = FZUrlHelper.getUrl(FZUrlType.ORDER_CGV, _activity);
        new FZWebServicePost(_activity, url).setListener(this)
                .addApplicationInfo(new FZApplicationInfo(_activity))
                .addLocalInfo(new FZLocaleInfo()).execute();
    }

    @Override
    public void onReceive(String response) {// unused
    }

    @Override
    public void onReceiveUI(String response) {
        // With a null base URL the page is loaded inline with a default blank origin, so relative
        // links in the HTML are not resolved against the server.
        webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(FZException ex) {
        progressBar.setVisibility(View.GONE);
        super.onError(ex);
    }
}
