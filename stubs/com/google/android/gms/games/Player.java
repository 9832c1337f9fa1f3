// Stand-in for Google Play games services (not the real API): plain, with only the members that
// the plug-in calls.
package com.google.android.gms.games;

public class Player {
	private final String mPlayerId;
	private final String mDisplayName;
	private final long mRetrievedTimestamp;

	/**
	 * This constructor is public, unlike the library, where Player is an interface whose data the
	 * service fills in.
	 */
	public Player(String playerId, String displayName, long retrievedTimestamp) {
		mPlayerId = playerId;
		mDisplayName = displayName;
		mRetrievedTimestamp = retrievedTimestamp;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public long getRetrievedTimestamp() {
		return mRetrievedTimestamp;
	}
}
