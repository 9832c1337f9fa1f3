// Stand-in for Google Play games services (not the real API): plain, with only the members that
// the plug-in calls.
package com.google.android.gms.games;

public interface OnPlayersLoadedListener {
	void onPlayersLoaded(int statusCode, PlayerBuffer players);
}
