/*
 * Shows a progress dialog that cannot be dismissed and uploads a pending order, with application,
 * locale and user info, as soon as it is shown. The upload request reports percentages to
 * onUpdateProgress and its outcome to onReceiveUI or onError. On success the owning activity is
 * told through FZOnUploadListener. On failure the dialog closes.
 */
package com.bratero.shop.activities;

import android.view.View;
import android.widget.ProgressBar;

import com.bratero.shop.dao.FZUrlHelper;
import com.bratero.shop.dao.FZUrlType;
import com.bratero.shop.dao.FZWebServiceUploadPost;
import com.bratero.shop.dao.connection.FZOnProgressListener;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZPendingOrder;
import com.bratero.shop.model.FZUser;
import com.bratero.shop.utils.FZLogger;
import com.bratero.shop.utils.ui.FZTextView;

public class FZOrderDialog extends FZDialog implements FZOnProgressListener
{
	public interface FZOnUploadListener
	{
		void onUpload(boolean success);
	}
	
	private FZUser _user;
	private FZPendingOrder _pendingOrder;
	private ProgressBar _progressBar;
	private FZTextView _percent;
	private FZTextView _progressInfo;
	private FZOnUploadListener _listener;
	
	/**
	 * The type bound forces the caller to pass an activity that is both an FZActivity and an
	 * FZOnUploadListener, so the cast to the listener below cannot fail.
	 */
	public <T extends FZActivity & FZOnUploadListener> FZOrderDialog(T activity, FZUser user, FZPendingOrder pendingOrder)
	{
		super(activity);
		// Back presses and outside touches cannot close the dialog while the upload runs.
		setCancelable(false);
		this.setContentView("fz_order_upload");
		_progressBar = (ProgressBar)this.findViewById("fz_progressbar");
		_percent = (FZTextView)this.findViewById("fz_percent");
		_progressInfo = (FZTextView)this.findViewById("fz_upload_progress_info");
		this.setWindowTitle(this.getString("fz_navbar_title_upload"));
		this.findViewById("fz_next_btn").setVisibility(View.GONE);
		_listener = (FZOnUploadListener)activity;
		_pendingOrder = pendingOrder;
		_user = user;
	}
	
	@Override
	public void show()
	{
		// The dialog is shown before the request starts, so progress callbacks update views that
		// are already on screen.
		super.show();
		String url = FZUrlHelper.getUrl(FZUrlType.ORDER_UPLOAD, _activity);
		new FZWebServiceUploadPost(_activity, this, url)
		.setListener(this)
		.addApplicationInfo(new FZApplicationInfo(_activity))
		.addLocalInfo(new FZLocaleInfo())
		.addUserInfo(_user)
		.addPendingOrder(_pendingOrder)
		.execute();
	}
	
	@Override
	public void onReceive(String response)
	{		
	}

	@Override
	public void onReceiveUI(String response)
	{
		if(_listener != null)
		{
			_listener.onUpload(true);
		}
	}

	@Override
	public void onError(FZException ex)
	{
		// The upload listener is not called on this path. The base class handles the exception,
		// and then the dialog closes.
		super.onError(ex);
		this.dismiss();
	}
	
	@Override
	public void onUpdateProgress(int percent)
	{
		_progressBar.setProgress(percent);
		_percent.setText(percent + "%");
		FZLogger.d(FZOrderDialog.class.getSimpleName(), percent + "%");
		// At 100% the data has been sent but no response has arrived yet, so the info text
		// switches to the processing label.
		if(percent >= 100)
		{
			_progressInfo.setText(this.getString("fz_label_processing"));
		}
	}
}
