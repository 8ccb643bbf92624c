/*
 * A full-screen, non-cancelable wait dialog with an info text and a progress bar, loaded from
 * layouts and ids looked up by name in the app package. The constructor removes the title, sets
 * the content, then sizes the inner container from the display metrics. Once built, the owner
 * updates it through setInfo, setProgress and setIndeterminate.
 */
package com.bratero.shop.activities;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratero.shop.BrateroShop;
import com.bratero.shop.utils.FZTools;

/**
 * A waiting dialog box with a progress bar and an information text
 *
 */
public class FZWaitDialog extends Dialog {

    Activity _activity;
    TextView _info;
    ProgressBar _progressBar;

    /**
     * Instantiates a new wait dialog
     *
     * @param context - parent activity
     */
    public FZWaitDialog(Activity context) {
        // The theme id is looked up by name in the app package, as are all the layouts and ids
        // used below.
        super(context, FZTools.getResourseIdByName(BrateroShop.getAppPackageName(),"style","DialogTheme"));
        // A window feature must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("fz_wait");

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        ViewGroup container = (ViewGroup) findViewById("fz_wait_container");
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        // Integer division runs left to right: a display 1080 pixels wide gives 1080 / 4 = 270,
        // times 3 = 810 pixels; 1920 pixels high gives 960.
        containerParams.width = metrics.widthPixels / 4 * 3;
        containerParams.height = metrics.heightPixels / 2;
        containerParams.gravity = Gravity.CENTER;

        _activity = context;
        _info = (TextView) findViewById("fz_wait_info");
        _progressBar = (ProgressBar) findViewById("fz_wait_progress");
        // The back key does not close this dialog; it stays open until the owner closes it.
        setCancelable(false);
    }

    /**
     * Resolves a layout name in the app package and passes the id to the standard setContentView.
     */
    public void setContentView(String layoutResID) {
        int res = FZTools.getResourseIdByName(
                BrateroShop.getAppPackageName(), "layout",
                layoutResID);
        super.setContentView(res);
    }

    public View findViewById(String id) {
        return super.findViewById(getId(id));
    }

    public int getId(String resName) {
        return FZTools.getResourseIdByName(BrateroShop.getAppPackageName(), "id", resName);
    }

    /**
     * Set the dialog info text
     *
     * @param info - info text
     */
    public void setInfo(String info) {
        _info.setText(info);
    }

    /**
     * Set the progress bar's progress value
     *
     * @param percent - progress value
     */
    public void setProgress(int percent) {
        _progressBar.setProgress(percent);
    }

    /**
     * Set the progress bar's waiting animation on
     */
    public void setIndeterminate() {
        _progressBar.setIndeterminate(true);
    }

}
