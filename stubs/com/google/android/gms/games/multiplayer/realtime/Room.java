// Stand-in for Google Play games services (not the real API): plain, with only the members that
// the plug-in calls.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Arrays;

public class Room {
	private final String mRoomId;
	private final ArrayList<Participant> mParticipants;

	public Room(String roomId, Participant... participants) {
		mRoomId = roomId;
		mParticipants = new ArrayList<Participant>(Arrays.asList(participants));
	}

	public String getRoomId() {
		return mRoomId;
	}

	public ArrayList<Participant> getParticipants() {
		return mParticipants;
	}

	/** The id in this room of the given player, or null when the player is not in it. */
	public String getParticipantId(String playerId) {
		for (Participant participant : mParticipants) {
			// A participant without a player throws here, while the library's room can hold
			// participants whose identity is unknown.
			if (participant.getPlayer().getPlayerId().equals(playerId)) {
				return participant.getParticipantId();
			}
		}
		return null;
	}
}
