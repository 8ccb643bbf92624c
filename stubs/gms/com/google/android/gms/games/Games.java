/*
 * Stand-in for Google Play services (sign-in and game services), which no registry here serves.
 * The sign-in stands for the device's first Google account: with none, connecting fails with a
 * resolution (adding an account); with one, it connects. See README.md, "Stand-ins".
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	public static void setViewForPopups(GoogleApiClient client, View view) {
	}

	/** The service has no achievements to record: unlocks and steps are dropped. */
	public static final class AchievementsApi {
		public void unlockImmediate(GoogleApiClient client, String id) {
		}

		public void setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	/** The service has no leaderboards to record: scores are dropped. */
	public static final class LeaderboardsApi {
		public void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId",
					leaderboardId);
		}
	}
}
