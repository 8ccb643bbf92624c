/*
 * Connects a native game layer to Google Play Games through a single GoogleApiClient, and exposes
 * sign-in, achievements, leaderboards and access tokens. The constructor stores the instance in
 * s_Instance. s3eGPGInitialize builds the client on first use and then connects it. The connection
 * outcome reaches the native side asynchronously through native_INITIALIZATION, from
 * ConnectionListener or onActivityResult. Until a client exists, the achievement and leaderboard
 * calls do nothing, and so does every call after s3eGPGDeInitialize.
 */
package com.cytelor.marmalade.s3egoogleplaygames;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.cytelor.marmalade.LoaderActivity;

public class s3eGooglePlayGames
{
	public static s3eGooglePlayGames s_Instance = null; //ref to the singleton instance of this class

	public s3eGooglePlayGames()
	{
		s_Instance = this;
	}
	
	//GOOGLE PLAY SERVICES STUFF
    private GoogleApiClient m_ApiClient = null;
    /**
     * One instance is registered for both connection callbacks, so the same object must be passed
     * when s3eGPGDeInitialize unregisters them.
     */
    ConnectionListener m_ConnectionListener = new ConnectionListener();
    
	/**
	 * The request codes are distinct so that an activity result can be matched to the screen that
	 * produced it.
	 */
	final private static int R_ACHIEVEMENTS = 1000;
	final private static int R_ALLLEADERBOARDS = 2000;
	final private static int R_LEADERBOARD = 3000;
	final public static int R_RESOLUTION = 4000;
	final private static String TAG = "s3eGooglePlayGames EDK class";
	
	private enum s3eGPGInitializationResultEnum
	{
		/**
		 * The explicit m_Value, not the ordinal, is the int that native_INITIALIZATION receives.
		 */
		INITIALIZING(0),
		SERVICE_CONNECTED(1),
		SERVICE_FAILED(2),
		SERVICE_YARRRR(3);
		
		private final int m_Value;
		
		s3eGPGInitializationResultEnum(int n)
		{
			m_Value = n;
		}
		
		public int value()
		{
			return m_Value;
		}		
	};

	
	public class ConnectionListener implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
	{
		@Override
		public void onConnected(Bundle bundle)
		{
			Log.v(TAG,"onConnected");
			
			// Popups are attached to the loader activity's decor view again once connected, which
			// makes the current window the anchor.
			Games.setViewForPopups(m_ApiClient, LoaderActivity.m_Activity.getWindow().getDecorView());
			
			native_INITIALIZATION(s3eGPGInitializationResultEnum.SERVICE_CONNECTED.value(), null);
		}
		
		@Override
		public void onConnectionSuspended(int cause)
		{
			Log.v(TAG,"onConnectionSuspended: " + cause);
		}
		
		//In the case of failure to initialize return SERVICE_FAILED to the s3e layer
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult)
		{
			Log.v(TAG,"onConnectionFailed: " + connectionResult.toString());
			
			if (connectionResult.hasResolution())
			{

				try
				{
					// start resolution to show UI
					connectionResult.startResolutionForResult(LoaderActivity.m_Activity, R_RESOLUTION);
				}
				catch (Exception e)
				{
					
					//do initialize again
					s3eGPGInitialize();

				}
			}
			else
			{
				native_INITIALIZATION(s3eGPGInitializationResultEnum.SERVICE_FAILED.value(), null);
			}
		}
	};
	
	
	//Receives the result of the connection resolution UI
	public void onActivityResult(int aRequestCode, int aResultCode, Intent data)
	{

		// Other request codes, such as those of the achievement and leaderboard screens, are
		// ignored and produce no native callback.
		if (aRequestCode == R_RESOLUTION)
		{
			if (aResultCode == Activity.RESULT_OK)
			{
				// try reconnecting
				s3eGPGInitialize();
			}
			else if (aResultCode == 10001)
			{
				// try reconnecting
				s3eGPGInitialize();
			}else
			{
				native_INITIALIZATION(s3eGPGInitializationResultEnum.SERVICE_FAILED.value(), null);

			}
		}
	}
	

	//CYCLE AND INITIALISATION STUFF	
	public int s3eGPGInitialize()
	{

		// The client is built once and reused, so the APIs, scopes and listeners set here apply
		// until s3eGPGDeInitialize clears it.
		if (m_ApiClient == null)
		{
			m_ApiClient = new GoogleApiClient.Builder(LoaderActivity.m_Activity)
			.addApi(Games.API).addApi(Plus.API)
			.addScope(Games.SCOPE_GAMES)
			.addScope(Plus.SCOPE_PLUS_PROFILE)
			.addConnectionCallbacks(m_ConnectionListener)
			.addOnConnectionFailedListener(m_ConnectionListener)
			.setViewForPopups(LoaderActivity.m_Activity.getWindow().getDecorView())
			.build();
		}
		
		// An already connected client reports success at once, because connect() would not fire
		// onConnected again.
		if (m_ApiClient.isConnected())
		{
			native_INITIALIZATION(s3eGPGInitializationResultEnum.SERVICE_CONNECTED.value(), null);
		} else {
			//start the connection
			m_ApiClient.connect();
		}
		
		// The return value is always 0, whatever happens next; the real result comes later through
		// native_INITIALIZATION.
		return 0;//SUCCESS
	}
	
	public void s3eGPGDeInitialize()
	{
		if (m_ApiClient != null)
		{
			m_ApiClient.unregisterConnectionCallbacks(m_ConnectionListener);
			m_ApiClient.unregisterConnectionFailedListener(m_ConnectionListener);
			m_ApiClient.disconnect();
			// Clearing the reference makes the other calls no-ops and makes the next
			// s3eGPGInitialize build a fresh client.
			m_ApiClient = null;
		}
	}	


	//NATIVE CALLS STARTS HERE	
	public void s3eGPGUnlockAchievement(String aAchievementID)
	{
		Log.v(TAG, "s3eGPGUnlockAchievement called on " +  aAchievementID );
		
		if (m_ApiClient != null)
		{
			 // The unlock is fire-and-forget: its pending result is not read, so failures are not
			 // reported back.
			 Games.Achievements.unlockImmediate(m_ApiClient, aAchievementID);
		}

	}
	
	public void s3eGPGUnlockIncrementalAchievement(String aAchievementID, int aNumSteps)
	{
		Log.v(TAG, "s3eGPGUnlockIncrementalAchievement called on " +  aAchievementID );
		
		if (m_ApiClient != null)
		{
			// setStepsImmediate sets the total step count rather than adding to it, so aNumSteps
			// must be the absolute progress.
			Games.Achievements.setStepsImmediate(m_ApiClient, aAchievementID, aNumSteps);
		}
	}
	
	public void s3eGPGShowAchievementsUI()
	{
		Log.v(TAG, "s3eGPGShowAchievementsUI called");
		
		if (m_ApiClient != null)
		{
			LoaderActivity.m_Activity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_ApiClient), R_ACHIEVEMENTS);
		}
	}
	
	public void s3eGPGShowAllLeaderBoardsUI()
	{
		Log.v(TAG, "s3eGPGShowAllLeaderBoardsUI called");
		
		if (m_ApiClient != null)
		{
			LoaderActivity.m_Activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(m_ApiClient), R_ALLLEADERBOARDS);
		}
	}

	public void s3eGPGSubmitLeaderboardScore(String aLeaderboardID, int aScore)
	{
		Log.v(TAG, "s3eGPGSubmitLeaderboardScore called");
		
		if (m_ApiClient != null)
		{
			 Games.Leaderboards.submitScoreImmediate(m_ApiClient,aLeaderboardID,aScore);
		}
	}
	
	public void s3eGPGShowLeaderboardUI(String aLeaderboardID)
	{
		Log.v(TAG, "s3eGPGShowLeaderboardUI called");
		
		if (m_ApiClient != null)
		{
			LoaderActivity.m_Activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(m_ApiClient, aLeaderboardID), R_LEADERBOARD);
		}
	}
	
	public boolean s3eGPGIsSignedIn()
	{
		if (m_ApiClient == null)
		{
			return false;
		}

		// A client that is still connecting counts as not signed in.
		return  m_ApiClient.isConnected();
	}
	
	public String s3eGPGGetDisplayName()
	{
		return "";
	}
		
	public void s3eGPGInvalidateAccessToken(String aAccessToken)
	{
		
	}
	
	public void s3eGPGGetAccessToken()
	{
		if (m_ApiClient == null)
		{
			native_ACCESSTOKEN(null);
			return;
		}
		else if (!m_ApiClient.isConnected())
		{
			native_ACCESSTOKEN(null);
			return;
		}
		else
		{
			try
			{
				// GoogleAuthUtil.getToken blocks, so it runs on an AsyncTask, and
				// native_ACCESSTOKEN is then called from that background thread.
				AsyncTask<Void, Void, Void> task= new AsyncTask<Void, Void, Void>()
						{
							@Override
							protected Void doInBackground(Void... aParams)
							{

								String token = null;
								try
								{     
									token = GoogleAuthUtil.getToken(LoaderActivity.m_Activity, Plus.AccountApi.getAccountName(m_ApiClient) ,
											"oauth2:https://www.googleapis.com/auth/games https://www.googleapis.com/auth/userinfo.email");

								}
								catch (Exception e)
								{
									Log.v("s3eGPGGetAccessToken", e.toString());
								}
								finally
								{
									//return the token back to the s3e side of things
									native_ACCESSTOKEN(token);

								}

								return null;
							}
						};

						task.execute((Void) null);

			}
			catch (Exception e)
			{
				//return the token back to the s3e side of things
				native_ACCESSTOKEN(null);
			}
		}
	}

	//METHODS BELOW HERE ARE THE CALLS THAT COME FROM THE JAVA SIDE AND THEN GET CALLED IN THE S3E SIDE - TO THE CALLBACK 
	
	private static native void native_ACCESSTOKEN(String aAccessToken);
	private static native void native_INITIALIZATION(int aInitializationEnum, String aParameterString);

}
