/*
 * Static facade over the native "pxinapp" library for SMS-based in-app payments. create builds the
 * single instance and calls pxinit. When that succeeds, it registers a receiver for incoming SMS
 * broadcasts. Every other public entry point first checks that instance, then calls a native
 * method, usually with the product id narrowed to short. The native result is stored in the shared
 * errno, which getResult exposes. setPaymentCallback starts a one-second Timer that posts polling
 * work to a Handler and reports unlocked products to the callback. destroy unregisters the
 * receiver, stops polling and clears the instance, so that create can run again.
 */
package fr.jalrevan.pxinapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PXInapp {

	/**
	 * Set only by a successful create and cleared by destroy. A null value makes the entry points
	 * warn and return RESULT_ERROR_UNINITIALIZED_LIBRARY or null.
	 */
	static PXInapp instance;
	private Activity activity;
	private String _key;
	private boolean _btest;
	private boolean _bcallback;
	/**
	 * Last result code, shared by all static calls. Methods that return an object, such as getUrl,
	 * report their status only here, through getResult.
	 */
	private int errno;
	/**
	 * Registered in the constructor only when pxinit does not fail; destroy unregisters it.
	 */
	private SmsMTReceiver smsmtreceiver;
	private int _const1;
	private int _const2;
	private int androidv;

	/**
	 * Read by TaskPayment on each tick; a null value makes the tick do nothing.
	 */
	static PaymentCallback paymentcallback;

	/**
	 * The Handler is bound to the thread that called setPaymentCallback. Timer ticks run on the
	 * Timer's own thread and post to this Handler, so onPayment runs on the Handler's thread.
	 */
	private static Handler handler;
	private static TimerTask task;
	private static Timer timer;

	/**
	 * Polling period in milliseconds, passed to Timer.schedule.
	 */
	private static int timeinterval = 1000;

	public interface PaymentCallback{
		void onPayment(PXInappProduct inappproduct,int paymentvalue);
	}

	/**
	 * Lock that serialises the native checkunlock call in checkPayment and the native write in
	 * Wch.
	 */
	private static Object sSyncObj	= new Object();

	/**
	 * Errors are negative. RESULT_YES and RESULT_SUCCESS are both 1, and RESULT_NO is 0.
	 */
	public  static final int RESULT_ERROR_WRONG_CODE = -109;
	public  static final int RESULT_ERROR_BAD_INAPPPRODUCT = -101;
	public  static final int RESULT_ERROR_UNKNOWN_PARAMETER_VALUE = -115;
	public  static final int RESULT_ERROR_UNINITIALIZED_LIBRARY = -100;
	public  static final int RESULT_ALREADY_PURCHASED = -116;
	public  static final int RESULT_FAILED = -114;
	public  static final int RESULT_YES = 1;
	public  static final int RESULT_NO = 0;
	public  static final int RESULT_SUCCESS = 1;

	public static final int PAYMENT_ERROR 				= -3;
	public static final int PAYMENT_NOT_CREATED		= -2;
	public static final int PAYMENT_INSUFFICIENT_CREDIT= -5;
	public static final int PAYMENT_TIMEOUT 			= -4;
	public static final int PAYMENT_IN_PROGRESS 		= -1;


	private static String warninginstance="Warning uninitialized library";

	static void Warning(){
		Log.w("PXInapp", warninginstance);
	}

	static {
		// If loading fails here, the class still loads; each later native call then throws
		// UnsatisfiedLinkError, which the callers catch and print.
		try {
			System.loadLibrary("pxinapp");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
	}

	/**
	 * Returns the errno of the instance, or RESULT_FAILED when no instance exists.
	 */
	public static int create(Context context, String key, boolean test) {
		try {
			// A second call keeps the existing instance, ignores the new key and test flag, and
			// only resets errno to RESULT_SUCCESS.
			if( instance == null) {
				instance = new PXInapp( context, key, test );
				if(instance == null){
					return RESULT_FAILED;
				}
				// The constructor leaves errno at RESULT_FAILED when pxinit fails. Dropping the
				// instance makes later calls behave as uninitialised.
				if(instance.errno == RESULT_FAILED){
					instance = null;
					return RESULT_FAILED;
				}
				instance.androidv = Build.VERSION.SDK_INT;
				// StrictMode exists from SDK level 9. permitAll lets this thread do network and
				// disk I/O without StrictMode violations.
				if( instance.androidv > 8 ) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy( policy );
				}
			}else{
				instance.errno = RESULT_SUCCESS;
			}
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
			instance = null;
		}
		return instance != null ?  instance.errno : RESULT_FAILED;
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The Activity is
	 * later used for assets, toasts, receivers and the UI thread.
	 */
	private PXInapp(Context context, String key, boolean test){
		activity = (Activity)context;
		_key = key;
		_btest = test;
		_bcallback = false;
		errno = RESULT_FAILED;
		errno = pxinit(activity,_key,_btest);
		if(errno == RESULT_FAILED){
			Log.e("PXInapp","Key decoding error");
		}else{
			if(_btest){
				// The toast is posted to the UI thread because the constructor may run on another
				// thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "PXINAPP:TEST MODE" ,Toast.LENGTH_LONG).show();
					}
				});
			}
			smsmtreceiver = new SmsMTReceiver();
			activity.registerReceiver(smsmtreceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
	}

	/**
	 * Asks the native side to check the SMS inbox; calling it before create only logs a warning.
	 */
	public static void resume(){
		if( instance == null ) {
			Warning();
			return;
		}
		try {
			instance.checkinbox();
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
	}

	/**
	 * Removing the Handler's pending posts and cancelling the Timer stops the payment polling.
	 * Nulling the instance lets a later create build a fresh one.
	 */
	public static void destroy(){

		if( instance == null ) {
			Warning();
			return;
		}
		try {
			instance.ondestroy();
			instance.activity.unregisterReceiver(instance.smsmtreceiver);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}

		if(handler!=null)
			handler.removeCallbacksAndMessages(null);
		handler = null;

		if(timer!=null)
			timer.cancel();
		timer = null;

		instance = null;
	}

	//---------------------------------------------------------------------
	//	reset() : reset all payments (test mode only)
	//	* RETURN : Code Erreur (num entier)
	//---------------------------------------------------------------------
	public static int reset(){
		if( instance == null ) {
			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		// Outside test mode the native reset is never called, so the result stays RESULT_FAILED.
		instance.errno = RESULT_FAILED;
		if(instance._btest){
			instance.activity.runOnUiThread(new Runnable(){
				public void run(){
					Toast.makeText(instance.activity,"Reset All Payment" ,Toast.LENGTH_SHORT).show();
				}
			});
			try {
				instance.errno = instance.resetpayment();
			} catch (UnsatisfiedLinkError e) {
				System.err.println("Native code library failed to load.\n" + e);
			}
		}
		return instance.errno;
	}


	//---------------------------------------------------------------------
	//	initiate($inappproductId) --> initiate : initiate payment
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//	* RETURN : Code Erreur (num entier)
	//---------------------------------------------------------------------
	public static int initiatePayment(int inappproductid){
		if( instance == null ) {
			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		instance.errno = RESULT_FAILED;
		int ret = -1;
		try {
			// The id is narrowed to short, so values outside -32768..32767 wrap: for example,
			// 70000 becomes 4464.
			ret = instance.initiate( (short) inappproductid);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
		// If the library is missing, ret stays -1. That value then replaces the RESULT_FAILED set
		// above.
		instance.errno = ret;
		return instance.errno;
	}

	//---------------------------------------------------------------------
	//	clearPayment($inappproductId) --> clear : clear inappproductId
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//	* RETURN : Code Erreur (num entier)
	//---------------------------------------------------------------------
	public static int clearPayment(int inappproductid){
		if( instance == null ) {
			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		instance.errno = RESULT_FAILED;
		int ret = -1;
		try {
			ret = instance.clearitem( (short) inappproductid);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
		instance.errno = ret;
		return instance.errno;
	}

	//---------------------------------------------------------------------
	//	prefPayment($paramfile) : read a file from the assets
	//	* Variables : $paramfile: un fichier dans asset (requis)
	//	* RETURN : contenu du fichier, ou null en cas d'erreur
	//---------------------------------------------------------------------
	private byte[] prefPayment(String paramfile){
		byte[] buffer = new byte[2048];
		AssetManager asset = activity.getAssets();
		ByteArrayOutputStream baos;
		try {
			InputStream is = asset.open(paramfile);
			baos = new ByteArrayOutputStream();
			int len;
			while( (len = is.read(buffer))>-1) {
				baos.write(buffer, 0, len);
			}
			baos.flush();
			is.close();
			return baos.toByteArray();
		}catch (IOException e) {
			return null;
		}
	}



	//---------------------------------------------------------------------
	//	Connect($inappproductId) --> connect : connect server
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//	---------------------------------------------------------------------
	private void Connect(final int inAppProductId){
		// The AsyncTask is started on the UI thread. Only the first execute argument is used, as
		// the product id.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new PXInappConnect().execute(inAppProductId, null, null);
			}
		});
	}
	//---------------------------------------------------------------------
	//	ParamAsync() : fetch parameters asynchronously
	//	---------------------------------------------------------------------
	private void ParamAsync(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new PXInappParam().execute( null, null, null );
			}
		});
	}


	//---------------------------------------------------------------------
	//	checkPaymentCode($code) : check if sms code is ok
	//	* Variables : $code:le sms (requis)
	//	* RETURN : Code Erreur (num entier)
	//---------------------------------------------------------------------
	public static int checkPaymentCode(String code){
		if( instance == null ) {
			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		instance.errno = RESULT_FAILED;
		int ret = -1;
		try {
			ret = instance.checkcode(code);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
		instance.errno = ret ;
		return instance.errno;
	}

	public static int getResult(){
		return ( instance == null ? RESULT_ERROR_UNINITIALIZED_LIBRARY : instance.errno );
	}

	/**
	 * Does nothing when no instance exists.
	 */
	private static void setResult(int ret){
		if(instance!=null){
			instance.errno = ret;
		}
	}


	//---------------------------------------------------------------------
	//	getPaymentAskforSmsCode() --> askforcode : should I wait the sms ?
	//---------------------------------------------------------------------
	public static int getPaymentAskforSmsCode(){
		if( instance == null ) {
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		instance.errno = RESULT_NO;
		// This native call is not wrapped in a catch, so a missing library throws
		// UnsatisfiedLinkError to the caller.
		int ret = instance.getsmspaymentcode();
		instance.errno = ret;
		return instance.errno;
	}

	//---------------------------------------------------------------------
	//	getUrl($keyurl) --> url : return url
	//	* Variables : $keyurl:key pour url (requis)
	//	* RETURN :
	//	* 		chaine url ou null
	//	* 		PXInapp.getResult():err
	//---------------------------------------------------------------------
	public static String getUrl(String key){
		if( instance == null ) {
			Warning();
			return null;
		}
		instance.errno = RESULT_FAILED;
		String ret=null;
		try {
			ret = instance.geturl(key);
			if(ret==null)
				instance.errno = RESULT_ERROR_UNKNOWN_PARAMETER_VALUE;

		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
		return ret;
	}
	//---------------------------------------------------------------------
	//	getInappProduct(inappproductId) --> product : get all product param
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//	* RETURN :
	//	* 		PXInappproduct
	//---------------------------------------------------------------------
	public static PXInappProduct getInappProduct(int inappproductid){
		if( instance == null ) {
			Warning();
			return null;
		}
		instance.errno = RESULT_FAILED;
		// checkproductid must echo the same id for the product to be built. Its native call is not
		// wrapped in a catch here.
		if( checkInappProductId(inappproductid) != inappproductid )
			return null;
		PXInappProduct inappproduct = new PXInappProduct();
		inappproduct.id				= inappproductid;
		// Each getter overwrites errno in turn. getInappProductPriceString changes errno only when
		// it returns null, so after a normal build errno holds the price.
		inappproduct.amount			= getInappProductAmount(inappproductid);
		inappproduct.currency		= getInappProductCurrency(inappproductid);
		inappproduct.price			= getInappProductPrice(inappproductid);
		inappproduct.priceString	= getInappProductPriceString(inappproductid);
		return inappproduct;
	}
	//---------------------------------------------------------------------
	//	checkInappProductId($inappproductId) --> checkid  : check inappproductid
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//	* RETURN :
	//	* 		l'id si valide
	//---------------------------------------------------------------------
	private static int checkInappProductId(int inappproductid){
		if( instance == null ) {
			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		instance.errno = RESULT_FAILED;
		return instance.checkproductid((short) inappproductid);
	}
	//---------------------------------------------------------------------
	//	getInappProductPrice($inappitemid) --> product.price : int
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//---------------------------------------------------------------------
	private static int getInappProductPrice(int inappproductid){
		if( instance == null ) {
			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		instance.errno = RESULT_FAILED;
		int ret = -1;
		try {
			ret = instance.getpaymentprice( (short) inappproductid);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
		instance.errno = ret;
		return instance.errno;
	}
	//---------------------------------------------------------------------
	//	getInappProductPriceString($inappitemid) --> product.price : string
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//---------------------------------------------------------------------
	private static String getInappProductPriceString(int inappproductid){
		if( instance == null ) {
			Warning();
			return null;
		}
		// errno is not reset first: a non-null string leaves the value from the previous call.
		String ret= null;
		try {
			ret = instance.getpaymentpricestring( (short) inappproductid);
			if(ret==null)
				instance.errno = RESULT_ERROR_BAD_INAPPPRODUCT;
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
		return ret;
	}
	//---------------------------------------------------------------------
	//	getInappProductCurrency($inappproductId) --> product.currency : int
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//---------------------------------------------------------------------
	private static int getInappProductCurrency(int inappproductid){
		if( instance == null ) {
			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		// Unlike the id-based calls that start from ret = -1, a missing library leaves this at
		// RESULT_FAILED.
		instance.errno = RESULT_FAILED;
		try {
			int ret = instance.getpaymentcurrency( (short) inappproductid);
			instance.errno = ret;
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
		return instance.errno;
	}
	//---------------------------------------------------------------------
	//	getInappProductAmount($inappproductId) --> product.amount : int
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//---------------------------------------------------------------------
	private static int getInappProductAmount(int inappproductid){
		if( instance == null ) {

			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		instance.errno = RESULT_FAILED;
		try {
			int ret = instance.getproduitamount( (short) inappproductid);
			instance.errno = ret;
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
		return instance.errno;
	}
	//---------------------------------------------------------------------
	//	checkPayment($inappitemid) --> checkunlock : check if item unlocked
	//	* Variables : $inappproductId:un id PXInapp (requis)
	//---------------------------------------------------------------------
	public static int checkPayment(int inappproductid){
		if( instance == null ) {
			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		int ret;
		instance.errno = RESULT_FAILED;
		try {
			// checkunlock is called with callback=false here, while the polling task passes true.
			synchronized (sSyncObj){
				ret = instance.checkunlock((short)inappproductid,false);
				instance.errno = ret;
			}
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
		return instance.errno;
	}
	//---------------------------------------------------------------------
	//	setPaymentCallback($callback) --> callback : callback for result
	//	* Variables : $callback:object qui permet le callback
	//---------------------------------------------------------------------
	public static int setPaymentCallback( PaymentCallback callback){
		if( instance == null ) {
			Warning();
			return RESULT_ERROR_UNINITIALIZED_LIBRARY;
		}
		instance.errno = RESULT_FAILED;
		// A non-null callback starts polling immediately (delay 0) and then every timeinterval ms.
		// A null callback stops the polling. new Handler() needs a Looper on the calling thread.
		paymentcallback = callback;
		if(paymentcallback != null) {
			handler = new Handler();
			task = new TaskPayment();
			timer = new Timer();
			if( handler == null || task == null || timer == null )
				return instance.errno;
			else
				timer.schedule(task, 0, timeinterval);
			instance._bcallback = true;
		}else{
			if(handler!=null)
				handler.removeCallbacksAndMessages(null);
			handler = null;
			if(timer!=null)
				timer.cancel();
			timer = null;
			instance._bcallback = false;
		}
		instance.errno = RESULT_SUCCESS;
		return instance.errno;
	}
	//---------------------------------------------------------------------
	//	CallRunTask() --> run task : run payment check task
	//---------------------------------------------------------------------
	private void CallRunTask(){
		// Runs one polling tick on the caller's thread; the tick itself still posts its work to
		// the Handler.
		if(paymentcallback != null && task != null){
			task.run();
		}
	}
	// synchronized native write
	private void Wch(){

		try{
			// The native write is serialised with checkPayment's checkunlock through sSyncObj.
			synchronized (sSyncObj){
				write();
			}
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
	}


	private native String geturl(String key);

	/**
	 * Reports delivery of an outgoing SMS to the native side for the message tagged fext. received
	 * is 1 for RESULT_OK, -1 for RESULT_CANCELED and 0 for any other code.
	 */
	public class SmsMOReceiver extends BroadcastReceiver {
		public int fext;
		public SmsMOReceiver(int id){
			fext = id;
		}

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String msg=null;
			int received = 0;
			switch (getResultCode()){
				case Activity.RESULT_OK:
					msg = "PXINAPP:RECEIVED (s)";
					received = 1;
					break;
				case Activity.RESULT_CANCELED:
					msg = "PXINAPP:NOT RECEIVED (s)";
					received = -1;
					break;
			}
			if(_btest)
				Toast.makeText(activity, msg ,Toast.LENGTH_SHORT).show();
			try {
				onsmsmoreceiver( this, fext, received );
			} catch (UnsatisfiedLinkError e) {
				System.err.println("Native code library failed to load.\n" + e);
			}
		}
	}

	/**
	 * Reports the send result for the outgoing SMS tagged fext. sent is 1 on success and -1 for
	 * radio off, null PDU or no service. A generic failure or an unlisted code leaves sent at 0.
	 */
	public class SmsMOSent extends BroadcastReceiver {

		SmsMessage[] msgs = null;
		public int fext;

		public SmsMOSent(int id){
			fext = id;
		}

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String msg=null;
			int sent = 0;
			switch (getResultCode()){
				case Activity.RESULT_OK:
					sent = 1;
					msg = "PXINAPP:SENT (s)";
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					msg = "PXINAPP:GENERIC FAILURE (s)";
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					sent = -1;
					msg = "PXINAPP:RADIO OFF (s)";
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					sent = -1;
					msg = "PXINAPP:NULL PDU (s)";
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					sent = -1;
					msg = "PXINAPP:NO SERVICE (s)";
					break;
			}
			if(_btest)
				Toast.makeText(activity, msg ,Toast.LENGTH_SHORT).show();

			try {
				onsmsmosent( this, fext, sent );
			} catch (UnsatisfiedLinkError e) {
				System.err.println("Native code library failed to load.\n" + e);
			}

		}
	}

	/**
	 * Passes every incoming SMS broadcast to the native side; a positive return counts as a
	 * successful purchase. If the library is missing, bsucced keeps its previous value.
	 */
	public class SmsMTReceiver extends BroadcastReceiver {
		boolean bsucced = false;
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			try {
				if( onsmsmtreceiver( arg1 )>0 ) {
					bsucced = true;
				}else{
					bsucced = false;
				}
			} catch (UnsatisfiedLinkError e) {
				System.err.println("Native code library failed to load.\n" + e);
			}
			if(_btest)
				Toast.makeText(activity, bsucced? "PXINAPP:BUY SUCCED (s)" : "PXINAPP:BUY ERROR (s)", Toast.LENGTH_SHORT).show();
		}

	}

	private native void onsmsmosent( SmsMOSent smsmosent, int id, int sent);
	private native void onsmsmoreceiver( SmsMOReceiver  smsmoreceiver, int id, int sent);
	private native int onsmsmtreceiver( Intent arg1);

	private native int initiate(short inappproductid);
	private native int checkinbox();
	private native int clearitem(short inappproductid);
	private native String getpaymentpricestring(short inappproductid);
	private native int getpaymentcurrency(short inappproductid);
	private native int getproduitamount(short inappproductid);


	private native int httpparam();
	private native void ondestroy();
	private native int getsmspaymentcode();

	private native int checkproductid(short inappproductid);
	private native int checkcode(String trucchiant);
	private native int getpaymentprice(short inappproductid);
	final native int checkunlock(short inappproductid, boolean callback);
	final native int getproduitcheck();

	private native int pxinit(Activity inactivity, String key, boolean test);
	private native void write();
	private native int resetpayment();

	/**
	 * Fetches parameters on a background thread through the native httpparam. Any Exception is
	 * swallowed and the task returns null.
	 */
	private class PXInappParam extends AsyncTask<Object,Object,Object>{
		@Override
		protected Object doInBackground(Object... param) {
			try {
				httpparam();
			} catch (Exception e) {
			} catch (UnsatisfiedLinkError e) {
				System.err.println("Native code library failed to load.\n" + e);
			}
			return null;
		}
	}

	/**
	 * Runs the native httpconnect for one product off the UI thread. onPostExecute then runs on
	 * the UI thread. A result above 0 counts as success; anything else, including a thrown
	 * Exception, calls httperror for that product.
	 */
	private class PXInappConnect extends AsyncTask<Object,Object,Object> {
		boolean bsucced=false;
		int productId;

		protected Object doInBackground(Object... param) {
			// param[0] must be an Integer, which Connect supplies by autoboxing its int argument.
			productId = (Integer) param[0];
			try {
				if( httpconnect(productId) > 0 )
					bsucced = true;
			} catch (Exception e) {
				bsucced = false;
			} catch (UnsatisfiedLinkError e) {
				System.err.println("Native code library failed to load.\n" + e);
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			if(bsucced) {
				Succed();
			}else
				Error();
		}
		protected void Succed(){
			if(_btest){
				activity.runOnUiThread(new Runnable(){
					public void run(){
						Toast.makeText(activity,"PXINAPP:BUY SUCCED (h)" ,Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		protected void Error(){

			try {
				httperror(productId);
			} catch (UnsatisfiedLinkError e) {
				System.err.println("Native code library failed to load.\n" + e);
			}
			if(_btest){
				activity.runOnUiThread(new Runnable(){
					public void run(){
						Toast.makeText(activity,"PXINAPP:BUY ERROR (h)" ,Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private native int httpconnect(int inappitemid);
	private native int httperror(int inappitemid);


	/**
	 * Each Timer tick posts one check to the Handler. The native getproduitcheck returns -1 when
	 * there is nothing to report; otherwise it returns a product id. That product and
	 * checkunlock(id, true) are then passed to onPayment.
	 */
	static class TaskPayment extends TimerTask{

		int ext;

		private TaskPayment() {}

		@Override
		public void run() {
			if( handler != null ) {
				handler.post(new Runnable() {
					public void run() {
						try{
							if( instance == null ) {
								Warning();
							} else if(paymentcallback!=null) {
								ext = instance.getproduitcheck();
								if(ext != -1) {
									PXInappProduct inappproduct = getInappProduct(ext);
									paymentcallback.onPayment(inappproduct, instance.checkunlock((short) ext,true));
								}
							}
						} catch (UnsatisfiedLinkError e) {
							System.err.println("Native code library failed to load.\n" + e);
						}
					}
				});
			}
		}

	}

}
