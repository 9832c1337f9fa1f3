// Stand-in for Google Play games services (not the real API): plain, with only the members that
// the plug-in calls.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {
	public static final int STATUS_INVITED = 1;
	public static final int STATUS_JOINED = 2;

	private final String mParticipantId;
	private final Player mPlayer;
	private final int mStatus;

	public Participant(String participantId, Player player, int status) {
		mParticipantId = participantId;
		mPlayer = player;
		mStatus = status;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public String getDisplayName() {
		// A null player throws here, while the library's participant has a display name of its
		// own.
		return mPlayer.getDisplayName();
	}

	public int getStatus() {
		return mStatus;
	}
}
