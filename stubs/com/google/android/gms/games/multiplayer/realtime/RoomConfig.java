// Stand-in for Google Play games services (not the real API): plain, with only the members that
// the plug-in calls.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class RoomConfig {
	private final Builder mBuilder;

	private RoomConfig(Builder builder) {
		mBuilder = builder;
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return mBuilder.mRoomUpdateListener;
	}

	public Bundle getAutoMatchCriteria() {
		return mBuilder.mAutoMatchCriteria;
	}

	public List<String> getInvitedPlayerIds() {
		return mBuilder.mInvitedPlayerIds;
	}

	public String getInvitationId() {
		return mBuilder.mInvitationId;
	}

	public static final class Builder {
		final RoomUpdateListener mRoomUpdateListener;
		final ArrayList<String> mInvitedPlayerIds = new ArrayList<String>();
		/**
		 * This and the status listener below are stored but never read by this stub's GamesClient,
		 * so no real-time messages or room status updates ever arrive, unlike in the library.
		 */
		RealTimeMessageReceivedListener mMessageReceivedListener;
		RoomStatusUpdateListener mRoomStatusUpdateListener;
		Bundle mAutoMatchCriteria;
		String mInvitationId;

		Builder(RoomUpdateListener listener) {
			mRoomUpdateListener = listener;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			mMessageReceivedListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			mRoomStatusUpdateListener = listener;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			mAutoMatchCriteria = criteria;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			mInvitedPlayerIds.addAll(playerIds);
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			mInvitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
