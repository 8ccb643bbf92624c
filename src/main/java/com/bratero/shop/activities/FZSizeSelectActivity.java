package com.bratero.shop.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratero.shop.adapters.FZWheelAdapter;
import com.bratero.shop.dao.connection.FZOnProgressListener;
import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZFileManager;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZCartLine;
import com.bratero.shop.model.FZComponent;
import com.bratero.shop.model.FZComponentComputed;
import com.bratero.shop.model.FZContainer;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZResourceState;
import com.bratero.shop.model.FZSizePrice;
import com.bratero.shop.utils.FZConstants;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.opengl.FZAbstractRenderer;
import com.bratero.shop.utils.opengl.FZRenderer;
import com.bratero.shop.utils.opengl.FZRendererListener;
import com.bratero.shop.utils.opengl.FZRendererTest;
import com.bratero.shop.utils.ui.FZImageZoom;
import com.bratero.shop.utils.ui.FZTextView;
import com.bratero.shop.utils.ui.FZWheelSelecter;
import com.threed.jpct.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity letting the user choose the size of the selected 3D model.
 */
public class FZSizeSelectActivity extends FZActivity implements FZRendererListener, FZWheelSelecter.FZWheelListener, FZOnProgressListener {
    /**
     * The logging TAG.
     */
    private static final String LOG_TAG = FZSizeSelectActivity.class.getSimpleName();

    /*
     * Load the native library
     */
    static {
        /*
         * Native library interface.
         */
        System.loadLibrary("fabjni");

    }

    /**
     * Enumeration for the x y z axes.
     */
    enum AXIS {
        /**
         * The x axis.
         */
        X(0),
        /**
         * The y axis.
         */
        Y(1),
        /**
         * The z axis.
         */
        Z(2);

        //---------------------------------------------------------------------------------------------
        // Private Definitions
        //---------------------------------------------------------------------------------------------
        /**
         * The axis index.
         */
        private final int _index;

        //---------------------------------------------------------------------------------------------
        // Construction
        //---------------------------------------------------------------------------------------------

        /**
         * Construct the AXIS.
         *
         * @param index The index of the axis.
         */
        AXIS(int index) {
            _index = index;
        }

        /**
         * Get the index.
         *
         * @return The index.
         */
        public int index() {
            return _index;
        }
    }

    //---------------------------------------------------------------------------------------------
    //  Native Methods
    //---------------------------------------------------------------------------------------------

    /**
     * Calculate the reference dimensions of the part.
     *
     * @param objPath The path to the OBJ.
     * @return The reference size on each axis as floats.
     */
    public native float[] calculateVolume(String objPath);

    //---------------------------------------------------------------------------------------------
    //  Private Member Vars
    //---------------------------------------------------------------------------------------------
    /**
     * The GL rendering surface.
     */
    private GLSurfaceView _glView;

    /**
     * The 3D renderer.
     */
    private FZAbstractRenderer _renderer = null;

    /**
     * The selected 3D resource.
     */
    private FZ3DResource _resource;

    /**
     * The thread handling model download.
     */
    private Loader _loaderThread;

    /**
     * An observable dialog window used to display the loading state of the view.
     */
    private FZWaitDialog _dialog;

    /**
     * A reference to the message handler.
     */
    private Handler _handler;

    /**
     * The x reference value.
     */
    private float xpos;

    /**
     * The y reference value.
     */
    private float ypos;

    /**
     * The hand image holding the part.
     */
    private FZImageZoom _hand;

    /**
     * The dimension wheel.
     */
    private FZWheelSelecter _wheel;

    /**
     * The adapter for the wheel.
     */
    private FZWheelAdapter _wheelAdapter;

    /**
     * The reference size on each axis by volume unit cube.
     */
    private float[] _volumeReference;

    /**
     * The sizes and prices for each computed component.
     */
    private List<FZSizePrice> _prices;

    /**
     * The text that presents the current X-Y-Z size of the current materialized dimensions.
     */
    private TextView _dimensions;

    /**
     * The text that presents the current Y size of the current materialized Y.
     */
    private TextView _sizeInfo;

    /**
     * The text that presents the current price of the current materialized Y.
     */
    private TextView _priceInfo;

    /**
     * The current size of the object.
     */
    private double _currentSize;

    //---------------------------------------------------------------------------------------------
    //  Member Methods
    //---------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * @see com.bratero.shop.activities.FZActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //load GUI
        setContentView("fz_size_select");

        //check that the resource is still loaded
        if (_resManager.getState() == FZResourceState.LOADED && FZShopManager.getInstance().isDefined()) {
            _resource = _resManager.getSelectedResource();
            _handler = new Handler();
            setTitle(getString("fz_navbar_title_chooseSize"));

            //init widgets

            _hand = (FZImageZoom) findViewById("fz_hand");

            //init wheel
            _wheel = (FZWheelSelecter) findViewById("fz_size_selecter");
            //set adapter
            _wheelAdapter = new FZWheelAdapter(this);
            _wheel.setAdapter(_wheelAdapter);
            //register as listener
            _wheel.setListener(this);
            //init wheel after some time
            Handler dhandler = new Handler();
            // Wheel setup is delayed by 500 ms after creation.
            dhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _wheel.init();
                        }
                    });
                }
            }, 500);

            _sizeInfo = (TextView) findViewById("fz_size");
            _priceInfo = (TextView) findViewById("fz_price");
            _dimensions = (TextView) findViewById("fz_dimensions");
            //init next button
            setNextButton(new View.OnClickListener() {
                @Override
                @SuppressLint("DefaultLocale")
                public void onClick(View v) //Insertion dans le panier
                {
                    // Ignores taps while the loading dialog is still showing, so nothing is added
                    // to the cart before sizes and prices exist.
                    if (_dialog == null || !_dialog.isShowing()) {
                        FZContainer shop = FZShopManager.getInstance().getShop();
                        FZLocaleInfo local = new FZLocaleInfo();
                        FZCartLine line = new FZCartLine();
                        line.setCompId(getComponentId());
                        FZComponentComputed comp = shop.getComponentComputed(line.getCompId());

                        line.setImgPreview(_resource.getForPreview());
                        line.setLabel(_resource.get3DModelName());
                        line.setQuantity(1);
                        line.setUnitPrice(shop.getPrice(comp.getPublicPriceId(), local.getCurrencyCode()));
                        line.setArchiveFile(FZFileManager.getFilename(_resource.getPath()));
                        line.setArchivePathFile(_resource.getLocalFolderPath() + line.getArchiveFile());

                        // One decimal place in the device's default locale, so 12.34 shows as
                        // 12.3, and a comma separator may appear.
                        String sizeDesc = String.format("%.1f %s", _currentSize, FZSizeSelectActivity.this.getString("fz_label_cart_line_size_unit"));
                        String desc = getString(getStringId("fz_label_cart_line_description"), _resource.get3DModelName(), FZSizeSelectActivity.this.getString("fz_label_size"), sizeDesc);

                        line.setDescription(desc);

                        FZCartManager.getCart().addCartLine(line);
                        Intent i = new Intent(FZSizeSelectActivity.this, FZCartActivity.class);
                        // The cart is opened with REQUEST_CODE. onActivityResult treats a
                        // RESULT_FINISH from that request as the signal to close this screen as
                        // well.
                        startActivityForResult(i, REQUEST_CODE);
                        finish();
                    }
                }
            });
            //Set the listener on the info button.
            findViewById("fz_btn_info").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FZIntroDialog.launch(FZSizeSelectActivity.this, true, true);
                }
            });

            //start loading the resource
            if (_resource != null) {
                _loaderThread = new Loader();
                _loaderThread.start();
            } else {
                FZTools.showMessage(this, getString("fz_alert_msg_errorModelLoad"));
            }
            //show pre-prod
            if (!FZShopManager.getInstance().isLive())
                findViewById("fz_preprod").setVisibility(View.VISIBLE);

            adaptDependingOnScreen();
            if (FZResourceManager.getInstance().hasSingleResource())
                FZIntroDialog.launch(this, true, false);
        } else {
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.bratero.shop.activities.FZActivity#finish()
     */
    @Override
    public void finish() {
        // Closes the dialog and releases the renderer before finishing. After this, _renderer is
        // null and touch events take the default path.
        if (_dialog != null && _dialog.isShowing())
            _dialog.dismiss();
        if (_renderer != null)
            _renderer.unload();
        _renderer = null;
        _wheelAdapter = null;
        super.finish();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        //if returning to Payment, there is no need to redownload the products list
        FZProductSelectActivity.LOAD_PAYMENT = false;
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the REQUEST_CODE/RESULT_FINISH pair passes the result up and closes this screen.
        // Other results are ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_FINISH) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Update the view positions (left price panel and right dimension panel).
     */
    public void updateViewPositions() {
        View top = findViewById("fz_top_bar");
        int margin = FZTools.spToPixels(this, 5);
        View v = findViewById("fz_size_info");

        //update position
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) v.getLayoutParams();
        // The size panel sits half a wheel width in from the screen maximum, plus a 5 sp margin,
        // and is centred vertically on the wheel's middle below the top bar.
        params.leftMargin = FZTools.getScreenMaximum(this) - _wheel.getWidth() / 2 + margin;
        params.rightMargin = margin;
        params.topMargin = _wheel.getMiddle() + top.getHeight() - v.getHeight() / 2;

        v.setLayoutParams(params);
        v.setVisibility(View.VISIBLE);

        v = findViewById("fz_price_info");

        //update position
        params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // The price panel ends where the wheel begins, so it sits just to the left of the wheel.
        params.leftMargin = FZTools.getScreenMaximum(this) - _wheel.getWidth() - v.getWidth();
        params.topMargin = _wheel.getMiddle() + top.getHeight() - v.getHeight() / 2;

        v.setLayoutParams(params);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Update the view depending on the screen size.
     */
    private void adaptDependingOnScreen() {
        FZTextView tv = (FZTextView) findViewById("fz_size");
        // getTextSize is in pixels and setTextSize takes sp, so the size is turned back into sp.
        float sp = tv.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        // Small screens shrink the size text by 2 sp and use the small hand layout. Large and
        // extra large screens grow it by 4 and 6 sp.
        if (FZConstants.SCREEN_SIZE == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            tv.setTextSize(sp - 2);
            _hand.setSmallLayout(true);
        } else if (FZConstants.SCREEN_SIZE == Configuration.SCREENLAYOUT_SIZE_LARGE)
            tv.setTextSize(sp + 4);
        else if (FZConstants.SCREEN_SIZE == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            tv.setTextSize(sp + 6);
    }


    //---------------------------------------------------------------------------------------------
    //  Thread
    //---------------------------------------------------------------------------------------------

    /**
     * The thread handling resource download and sizing.
     */
    class Loader extends Thread {

        /**
         * Show the progress dialog.
         *
         * @param resId The resource to use as info text
         */
        private void showActivityInfo(final int resId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInfo(resId);
                }
            });
        }

        /**
         * Set the dialog in indeterminate state (spinner).
         */
        private void setProgressIndeterminate() {
            FZSizeSelectActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //remove progress bar
                    setIndeterminate();
                }
            });
        }

        /**
         * Launches all the methods that will be used to initialize the Activity.
         */
        @Override
        public void run() {
            FZFileManager manager = new FZFileManager();
            //download the model
            showActivityInfo(getStringId("fz_info_progress_downloading_resource"));
            try {
                // This activity is passed as the progress listener, so download progress arrives
                // in onUpdateProgress.
                manager.downloadOrCopy(FZSizeSelectActivity.this, _resource, FZSizeSelectActivity.this);
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(FZSizeSelectActivity.this)
                                .setMessage(FZSizeSelectActivity.this.getStringId("fz_alert_msg_errorModelLoad"))
                                .setTitle(getStringId("fz_label_information"))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
                // Stops the loader after a failed download, so no unpack, render or sizing runs.
                // The dialog's OK button finishes the activity.
                return;
            }
            showActivityInfo(getStringId("fz_info_progress_downloading_unpack"));
            //unpack archive
            manager.unpackZip(_resource.getLocalFolderPath(),
                    FZFileManager.getFilename(_resource.getPath()),
                    FZSizeSelectActivity.this);

            showActivityInfo(getStringId("fz_info_progress_rendering"));
            // Switches the dialog to a spinner, since rendering reports no percentage.
            setProgressIndeterminate();
            //load on the GL surface
            _renderer = FZConstants.RENDERER_TEST ? new FZRendererTest(FZSizeSelectActivity.this, _resource)
                    : new FZRenderer(FZSizeSelectActivity.this, _resource);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //init surface view
                    _glView = (GLSurfaceView) findViewById("fz_surfaceview");
                    _glView.setRenderer(_renderer);
                    _glView.setVisibility(View.VISIBLE);
                }
            });

            FZTools.logTimeStamp("Bratero-JNI", "C Parsing", true);
            //calculate the object size
            String fname = FZFileManager.getObjPath(_resource.getLocalFolderPath());
            // Runs on the loader thread after unpacking, because the OBJ path is read from the
            // unpacked local folder. The result must exist before updatePriceSize, which reads it
            // for every component.
            _volumeReference = calculateVolume(fname);
            FZTools.logTimeStamp("Bratero-JNI", "C Parsing", false);
            //calculate the sizes and prices
            updatePriceSize();
        }
    }

    /**
     * Hide the progress dialog.
     */
    @Override
    public void hideInfo() {
        if (_dialog != null && _dialog.isShowing())
            _dialog.dismiss();
        if (_wheel != null) {
            // Wheel sound is turned on only once loading is done and the dialog is hidden.
            _wheel.setSoundEnabled(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _wheel.forceLayout();
                }
            });
        }
    }

    /**
     * Calculate the sizes and prices from the reference size.
     */
    private void updatePriceSize() {
        FZContainer shop = FZShopManager.getInstance().getShop();
        FZLocaleInfo localInfo = new FZLocaleInfo();
        // CURRENCY is static, so this symbol applies to every FZSizePrice, not only the ones built
        // here.
        FZSizePrice.CURRENCY = localInfo.getCurrencySymbol();
        // The same list is reused and cleared, so the wheel adapter and the position lookup never
        // see a mix of entries from two runs.
        if (_prices == null)
            _prices = new ArrayList<FZSizePrice>();
        else
            _prices.clear();
        //compute sizes for each component computed
        for (FZComponent comp : shop.getComponents())
            for (FZComponentComputed compC : comp.getComponentComputed()) {
                double volume = compC.getVolumeDouble();
                double x, y, z;
                x = getSizeForVolume(volume, AXIS.X);
                y = getSizeForVolume(volume, AXIS.Y);
                z = getSizeForVolume(volume, AXIS.Z);
                //compute price
                double price = shop.getPrice(compC.getPublicPriceId(), localInfo.getCurrencyCode());
                FZSizePrice fzPrice = new FZSizePrice(x, y, z, price);
                _prices.add(fzPrice);
            }
        //update layout
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The wheel layout is set before the prices, and the panel positions are computed
                // after, because updateViewPositions reads the wheel's width and middle.
                _wheel.initLayout();
                _wheelAdapter.setPrices(_prices);
                updateViewPositions();
                _wheel.render();
            }

        });
    }

    /**
     * Get the dimension given its volume.
     *
     * @param volume The volume to use for the dimension calculation.
     * @param axis   The axis
     * @return The dimension of the object along the axis
     */
    private double getSizeForVolume(double volume, AXIS axis) {
        // Each linear dimension scales with the cube root of the volume: a volume of 8 gives a
        // factor of 2, so a reference of 10 on that axis becomes 20. _volumeReference must be set
        // first, or this throws.
        return _volumeReference[axis.index()] * Math.pow(volume, (double) 1 / 3);
    }

    /**
     * Get the component ID for the currently selected Y size.
     */
    private int getComponentId() {
        FZContainer shop = FZShopManager.getInstance().getShop();
        int selectionIndex = _wheel.getSelection();
        int count = 0;
        for (FZComponent comp : shop.getComponents())
            for (FZComponentComputed compC : comp.getComponentComputed()) {
                // Walks components and their computed components in the same nested order
                // updatePriceSize uses to fill _prices, so the wheel index matches both lists only
                // while both loops stay in this order.
                if (count++ == selectionIndex)
                    return compC.getId();
            }
        // -1 means the selection is past the last computed component.
        return -1;
    }

    //---------------------------------------------------------------------------------------------
    //  Overrides
    //---------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    protected void onPause() {
        super.onPause();
        if (_glView != null)
            _glView.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    protected void onResume() {
        super.onResume();
        if (_glView != null)
            _glView.onResume();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Removes a pending release so it cannot run after the activity is destroyed.
        if (_handler != null && inhibitRotation != null)
            _handler.removeCallbacks(inhibitRotation);
        super.onDestroy();
    }

    /**
     * Copy the member variables from the master Activity.
     *
     * @param src The Activity to copy from.
     */
    private void copy(Object src) {
        try {
            Logger.log("Copying data from master Activity!");
            // Only fields declared on the source's own class are copied, static ones included, and
            // none from its superclasses. Any failure, such as a field that does not belong to
            // this class, is rethrown unchecked.
            Field[] fs = src.getClass().getDeclaredFields();
            for (Field f : fs) {
                f.setAccessible(true);
                f.set(this, f.get(src));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (_renderer == null) {
            return super.onTouchEvent(me);
        }
        // ACTION_DOWN stores the start point, marks the object as touched and cancels any pending
        // release of the rotation hold.
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            xpos = me.getX();
            ypos = me.getY();
            _renderer.setObjectTouched(true);
            _handler.removeCallbacks(inhibitRotation);
            return true;
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
            // -1 marks that no touch is in progress.
            xpos = -1;
            ypos = -1;
            _renderer.setTouchedDelta(0f, 0f);
            // Once the finger lifts, the touched state is released 5000 ms later unless a new
            // touch cancels it first.
            _handler.postDelayed(inhibitRotation, 5000);
            return true;
        } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
            // The delta is measured from the previous event, not from the first touch, and the
            // stored point then moves forward.
            float xd = me.getX() - xpos;
            float yd = me.getY() - ypos;

            xpos = me.getX();
            ypos = me.getY();

            // Pixels are turned into rotation deltas with the sign flipped: a 50 px move right
            // gives -0.5.
            _renderer.setTouchedDelta(xd / -100f, yd / -100f);
            return true;
        } else {
            try {
                // Other actions pause the UI thread for 15 ms before the default handling.
                Thread.sleep(15);
            } catch (Exception e) {
                //No need for this...
            }
        }
        return super.onTouchEvent(me);
    }

    /**
     * A runnable used with a Handler to handle rotation events.
     */
    Runnable inhibitRotation = new Runnable() {
        public void run() {
            // Drops any other queued copies, so only one release takes effect.
            _handler.removeCallbacks(inhibitRotation);
            if (_renderer != null)
                _renderer.setObjectTouched(false);
        }
    };

    /**
     * Whether the activity is fullscreen and opaque.
     */
    protected boolean isFullscreenOpaque() {
        return true;
    }

    @Override
    public void onWheelPositionChange(boolean up, int pos) {
        // Wheel moves are ignored until the prices have been computed.
        if (_prices != null) {
            _hand.zoom(pos);
            // Positions past the end of the list are clamped to the last entry.
            int i = pos >= _prices.size() ? _prices.size() - 1 : pos;
            FZSizePrice sizePrice = _prices.get(i);
            // The Y size is the one shown on the wheel and written into the cart line description.
            _currentSize = sizePrice.getY();
            _sizeInfo.setText(String.format("%.1f\n%s", _currentSize, getString("fz_label_cart_line_size_unit")));
            String unit = getString("fz_label_cart_line_size_unit");
            _dimensions.setText(FZTools.formatSize(sizePrice.getX(), unit) + " x "
                    + FZTools.formatSize(sizePrice.getY(), unit) + " x "
                    + FZTools.formatSize(sizePrice.getZ(), unit));
        }
    }

    @Override
    public void onUpdateProgress(final int percent) {
        // Progress is ignored until the first showInfo has created the dialog.
        if (_dialog != null)
            _dialog.setProgress(percent);
    }

    /**
     * Show the progress info dialog.
     *
     * @param resId The String resource of the message
     */
    @Override
    public void showInfo(int resId) {
        if (_dialog == null)
            _dialog = new FZWaitDialog(this);
        // One dialog is created and reused. It is shown only if not already visible, and later
        // calls just change its message.
        if (!_dialog.isShowing())
            _dialog.show();

        String msg = getString(resId);
        FZLogger.d(LOG_TAG, msg);
        _dialog.setInfo(msg);
    }

    /**
     * Show the spinner along with the info dialog.
     */
    private void setIndeterminate() {
        if (_dialog != null)
            _dialog.setIndeterminate();
    }

}
