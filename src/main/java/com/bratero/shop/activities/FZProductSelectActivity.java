/*
 * Lets the user pick one 3D resource from a paged horizontal strip of preview items, then opens
 * the size screen for it. It waits for the resource manager to finish loading, registering as a
 * state listener if needed. With a single resource the strip is skipped and the size screen opens
 * directly. When the size screen returns, a static flag decides whether to continue to payment.
 * Finishing this activity clears the image cache, the cart and the content of the main file
 * folder.
 */
package com.bratero.shop.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratero.shop.manager.FZCartManager;
import com.bratero.shop.manager.FZFileManager;
import com.bratero.shop.manager.FZResourceManager;
import com.bratero.shop.manager.FZShopManager;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZResourceState;
import com.bratero.shop.utils.FZImageCache;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.FZTools;
import com.bratero.shop.utils.ui.FZHorizontalPager;
import com.bratero.shop.utils.ui.FZImage;
import com.bratero.shop.utils.ui.FZTextView;

import java.util.List;

@SuppressLint("Registered")
public class FZProductSelectActivity extends FZActivity implements View.OnClickListener, FZResourceManager.FZResourceStateChangeListener, FZHorizontalPager.OnScreenSwitchListener
{
	//Number of preview items per page, depends on the screen width, capped at MAX_ITEM_NB
	private int _itemPerPage;
	/**
	 * Upper bound on _itemPerPage, however wide the screen is.
	 */
	private static final int MAX_ITEM_NB = 4;
	private static final String LOG_TAG = FZProductSelectActivity.class.getSimpleName();
	private List<FZ3DResource> _resources;
	private FZHorizontalPager _pager;
	private int _pageSize;
	private LayoutInflater layoutInflater;
	/**
	 * -1 means nothing is selected, and the next button does nothing until a preview is tapped.
	 */
	private int _currentSelection = -1;
	private View _progressbar;
	private ImageView _leftArrow;
	private ImageView _rightArrow;
	private FZImage _selectedImage;
	private FZTextView _selectedText;
	/**
	 * Static and reset to false in onCreate. onActivityResult reads it when the size screen
	 * returns, to decide whether to open payment.
	 */
	public static boolean LOAD_PAYMENT;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView("fz_product_select");
		_progressbar = this.findViewById("fz_progressbar");
		_pager = (FZHorizontalPager)this.findViewById("fz_select_pager");
		_leftArrow = (ImageView)this.findViewById("fz_arrow_left");
		_rightArrow = (ImageView)this.findViewById("fz_arrow_right");
		
		layoutInflater = LayoutInflater.from(this);

		this.setTitle(this.getString("fz_navbar_title_choose3D"));
		
		// Example: if 175sp is 300 px on a screen 1080 px wide, 1080 / 300 = 3.6, which truncates
		// to 3 items. A screen wide enough for 5 items is capped at 4 below.
		_itemPerPage = (int)((1.0 * FZTools.getScreenWidth(this)) / FZTools.spToPixels(this, 175)); //number of 175sp wide preview items that fit on the screen, rounded down
		
		if(_itemPerPage > MAX_ITEM_NB)
		{
			_itemPerPage = MAX_ITEM_NB;
		}
		FZLogger.d(LOG_TAG,"Item per page = " + _itemPerPage);
		// The current state is handled at once. If it is LOADING, the activity registers for
		// changes, and the strip is built when LOADED arrives.
		handleResourcesState(_resManager.getState());
		LOAD_PAYMENT = false;
		this.setNextButton(new View.OnClickListener() {
			
			@Override public void onClick(final View v)
			{
				if(_currentSelection >= 0 && _resources != null)
				{
					// Without shop data, the tap offers a retry dialog. Its handler clicks the
					// same button again, so the whole check runs again.
					if(!FZShopManager.getInstance().isDefined())
					{
						FZTools.retryConnection(FZProductSelectActivity.this, new DialogInterface.OnClickListener() {
							
							@Override public void onClick(DialogInterface dialog, int which)
							{
								v.performClick();
							}
						});
					}
					else
					{
						FZ3DResource resource = _resources.get(_currentSelection);
						startSizeSelectActivity(resource);
					}
				}
			}
		});
		
		new FZIntroDialog(this).show();
	}

	private void loadResource()
	{		
		// With one resource the picker is skipped. onActivityResult then finishes this activity
		// when the size screen returns without a payment request.
		if(FZResourceManager.getInstance().hasSingleResource())
		{
			startSizeSelectActivity(_resources.get(0));
		}
		else
		{
			loadView();
		}
	}
	
	private void loadView()
	{
		_progressbar.setVisibility(View.GONE);
		_progressbar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		// The page count is rounded up so that a partial last page still appears. For 7 resources
		// at 3 per page, ceil(7 / 3) = 3 pages.
		_pageSize = (int)Math.ceil((1.0 * _resources.size()) / _itemPerPage);
		_pager.setNbChild(0, _pageSize);
		_pager.setOnScreenSwitchListener(this, 0);
	}
	
	private void startSizeSelectActivity(FZ3DResource resource)
	{
		if(resource != null)
		{
			// The choice is passed through the resource manager. The intent carries no extras.
			_resManager.setSelectedresource(resource);
			Intent intent = new Intent(this, FZSizeSelectActivity.class);
			// REQUEST_CODE is matched in onActivityResult.
			this.startActivityForResult(intent, REQUEST_CODE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Payment starts only when the returning request is the size screen and LOAD_PAYMENT is
		// true. This activity then finishes, which runs the cleanup in finish.
		if(requestCode == REQUEST_CODE && LOAD_PAYMENT)
		{
			this.startActivity(new Intent(this, FZPaymentActivity.class));
			this.finish();
		}
		else if(FZResourceManager.getInstance().hasSingleResource())
		{
			this.finish();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(_resources != null)
		{
			// The tag is the resource index set in getView, so it is an Integer for every preview
			// item that registers this listener.
			int idx = (Integer)v.getTag();
			// Tapping the item that is already selected changes nothing.
			if(idx != _currentSelection)
			{
				FZImage im = (FZImage)v.findViewById(this.getId("fz_preview_image"));
				im.setSelected(true);
				FZTextView tv = (FZTextView)v.findViewById(this.getId("fz_preview_name"));
				// Multiplying by opaque green tints the name background. getView applies the same
				// filter, so rebuilt pages keep the highlight.
				tv.getBackground().setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
				tv.invalidate();
				
				if(_selectedImage != null)
				{
					_selectedImage.setSelected(false);
				}
				if(_selectedText != null)
				{
					_selectedText.getBackground().clearColorFilter();
					_selectedText.invalidate();
				}
				_selectedImage = im;
				_selectedText = tv;
				_currentSelection = idx;
			}
		}
	}

	private void handleResourcesState(FZResourceState state)
	{
		switch(state)
		{
			case NOT_DEFINED:
				FZLogger.w(LOG_TAG, "Resources have not been initialized! Call setResources or setDistantResources before calling show.");
				break;
				
			case LOADING:
				FZLogger.i(LOG_TAG, "Resources are loading! Plug-in will show when loading has finished.");
				FZResourceManager.getInstance().addListener(this);
				break;
				
			case LOADING_ERROR:
				FZLogger.e(LOG_TAG, "Resources have not been initialized! There was an error while loading.");
				// The dialog is posted to the UI thread so that it can be shown whichever thread
				// reported the state. Closing it finishes the activity.
				runOnUiThread(new Runnable() {
					@Override public void run()
					{
						new AlertDialog.Builder(FZProductSelectActivity.this)
						.setTitle(getStringId("fz_label_information"))
						.setMessage(getStringId("fz_alert_msg_errorShopProductsConnectRequired"))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override public void onClick(DialogInterface dialog, int which)
							{
								FZProductSelectActivity.this.finish();
							}
						}).create().show();
					}
				});
				break;
				
			case LOADED:
				// Loading is done, so the listener is dropped before the resource list is read.
				FZResourceManager.getInstance().removeListener(this);
				_resources = _resManager.getResources();
				runOnUiThread(new Runnable() {
					@Override public void run()
					{
						findViewById("fz_progressbar").setVisibility(View.GONE);
						loadResource();
					}
				});
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onStateChanged(FZResourceState state)
	{
		handleResourcesState(state);
	}
	
	@Override
	public void finish()
	{
		// Every exit goes through this cleanup, including the hand-off to payment and the return
		// in the single-resource case. Removing the listener first stops later state changes from
		// reaching a finished activity.
		FZResourceManager.getInstance().removeListener(this);
		FZImageCache.clear();
		FZFileManager.deleteMainFolderContent();
		FZCartManager.clear();
		super.finish();
	}

	@Override public void onExitView(int position, View ConvertView)
	{
	}

	@Override public void onDisplayView(int position, View ConvertView)
	{
		// The arrows hide on the first and the last page. With a single page, both are hidden.
		_leftArrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		_rightArrow.setVisibility(position == _pageSize - 1 ? View.GONE : View.VISIBLE);
	}

	@Override public View getView(int position, View ConvertView)
	{
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER);
		
		for(int i = 0; i < _itemPerPage; i++)
		{
			// Example with 3 items per page: page 2 covers indexes 6, 7 and 8, and only those
			// below the list size get a view.
			final int idx = (i + (_itemPerPage * position)); //index of the resource in the list
			if(idx < _resources.size())
			{
				LinearLayout layout = (LinearLayout)layoutInflater.inflate(this.getLayout("fz_preview_item"), null);
				FZ3DResource res = _resources.get(idx);
				FZImage im = (FZImage)layout.findViewById(this.getId("fz_preview_image"));
				TextView tv = (TextView)layout.findViewById(this.getId("fz_preview_name"));
				// Views are created here for each page, so the highlight is restored from
				// _currentSelection rather than kept in old views.
				boolean selected = (idx == _currentSelection) ? true : false; //if child is the held item put selected to true 
				
				im.setProgressMargin(150);
				im.setHeight((int)(0.6 * FZTools.getScreenMinimum(this)));
				
				// The preview image loads asynchronously through the image cache, while the name
				// is set at once.
				new FZImageCache(im, res.getForPreview()).execute();
				tv.setText(res.get3DModelName());
				
				if(selected)
				{
					im.setSelected(true);
					tv.getBackground().setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
				}
				else
				{
					im.setSelected(false);
					tv.getBackground().clearColorFilter();
				}
				
				layout.setTag(idx); //Store the resource index
				layout.setOnClickListener(this); //Set the listener
				mainLayout.addView(layout);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f); //Proportion: 1.0f means equal space between preview items on the row
				layout.setLayoutParams(layoutParams);
			}
		}
		return mainLayout;
	}
}
