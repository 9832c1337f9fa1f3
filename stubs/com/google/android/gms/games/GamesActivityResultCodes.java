// Stand-in for Google Play games services (not the real API): plain, with only the members that
// the plug-in calls.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	/** The waiting room's result when the player chose to leave the room. */
	public static final int RESULT_LEFT_ROOM = 10005;
}
