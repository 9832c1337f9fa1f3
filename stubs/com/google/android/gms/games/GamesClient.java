// Stand-in for Google Play games services' GamesClient (not the real API): an in-process sign-in and
// real-time multiplayer service, plain, with only the members that the plug-in calls. Sign-in
// succeeds for its local player unless setSignInFails(true) is called; rooms answer the config's
// RoomUpdateListener at once; screens are Intents with their own action; what is sent is logged.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamesClient {
	public static final String TAG = "GamesClient";
	public static final int STATUS_OK = 0;
	public static final int STATUS_INVALID_INVITATION = 7000;
	/** Key of the invitation in the connection hint and in the inbox screen's result. */
	public static final String EXTRA_INVITATION = "invitation";
	public static final String ACTION_PREFIX = "com.google.android.gms.games.SHOW_";

	private final Player mLocalPlayer = new Player("local_player", "Local Player", System.currentTimeMillis());
	private final List<Player> mPlayers = new ArrayList<Player>();
	private final Map<String, Invitation> mInvitations = new HashMap<String, Invitation>();
	private OnInvitationReceivedListener mInvitationListener;
	private Invitation mInvitationAcceptedOutside;
	private boolean mSignInFails;
	private boolean mConnected;
	private int mRoomCount;

	/** Makes the next sign-ins fail, or succeed again. */
	public void setSignInFails(boolean fails) {
		mSignInFails = fails;
	}

	/** Signs in; returns the connection hint (with the invitation accepted outside the game), or null on failure. */
	public Bundle connect() {
		// Sign-in finishes before connect() returns, with the hint as its result. In the library,
		// connect() is asynchronous and the hint reaches onConnected in the connection callbacks.
		mConnected = !mSignInFails;
		if (!mConnected) {
			return null;
		}
		Bundle hint = new Bundle();
		if (mInvitationAcceptedOutside != null) {
			hint.putParcelable(EXTRA_INVITATION, mInvitationAcceptedOutside);
			mInvitationAcceptedOutside = null;
		}
		return hint;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public Player getCurrentPlayer() {
		return mConnected ? mLocalPlayer : null;
	}

	public String getCurrentPlayerId() {
		return mConnected ? mLocalPlayer.getPlayerId() : null;
	}

	/** Adds a player that the service knows and offers as invitable. */
	public void addPlayer(Player player) {
		mPlayers.add(player);
	}

	public void registerInvitationListener(OnInvitationReceivedListener listener) {
		mInvitationListener = listener;
	}

	/** An invitation from another player: shown in the game when signed in, else accepted outside it. */
	public void receiveInvitation(Invitation invitation) {
		mInvitations.put(invitation.getInvitationId(), invitation);
		if (mConnected && mInvitationListener != null) {
			mInvitationListener.onInvitationReceived(invitation);
		} else {
			mInvitationAcceptedOutside = invitation;
		}
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_PREFIX + "ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent(ACTION_PREFIX + "LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_PREFIX + "LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
	}

	public Intent getInvitationInboxIntent() {
		return new Intent(ACTION_PREFIX + "INVITATIONS");
	}

	public Intent getSelectPlayersIntent(int minPlayers, int maxPlayers) {
		return new Intent(ACTION_PREFIX + "SELECT_PLAYERS").putExtra("min_players", minPlayers)
				.putExtra("max_players", maxPlayers);
	}

	public Intent getRealTimeWaitingRoomIntent(Room room, int minParticipantsToStart) {
		return new Intent(ACTION_PREFIX + "WAITING_ROOM").putExtra("room_id", room.getRoomId())
				.putExtra("min_participants_to_start", minParticipantsToStart);
	}

	public void unlockAchievement(String achievementId) {
		// This only logs; the library's call records the unlock with the games service.
		Log.i(TAG, "unlock " + achievementId);
	}

	public void incrementAchievement(String achievementId, int numSteps) {
		Log.i(TAG, "increment " + achievementId + " by " + numSteps);
	}

	public void submitScore(String leaderboardId, long score) {
		Log.i(TAG, "score " + score + " to " + leaderboardId);
	}

	/** A room with the local player joined and the invitees invited. */
	public void createRoom(RoomConfig config) {
		Log.i(TAG, "create room, invitees " + config.getInvitedPlayerIds() + ", auto-match " + config.getAutoMatchCriteria());
		Room room = new Room("room_" + ++mRoomCount, participant(mLocalPlayer, Participant.STATUS_JOINED));
		for (String playerId : config.getInvitedPlayerIds()) {
			room.getParticipants().add(participant(findPlayer(playerId), Participant.STATUS_INVITED));
		}
		// The listener is called before createRoom returns, and the auto-match criteria are only
		// logged. The library answers later, once the service has made the room.
		config.getRoomUpdateListener().onRoomCreated(STATUS_OK, room);
	}

	/** The room of the invitation to accept, with its inviter and the local player joined. */
	public void joinRoom(RoomConfig config) {
		Invitation invitation = mInvitations.get(config.getInvitationId());
		if (invitation == null) {
			config.getRoomUpdateListener().onJoinedRoom(STATUS_INVALID_INVITATION, null);
			return;
		}
		config.getRoomUpdateListener().onJoinedRoom(STATUS_OK, new Room("room_" + ++mRoomCount,
				invitation.getInviter(), participant(mLocalPlayer, Participant.STATUS_JOINED)));
	}

	public void leaveRoom(RoomUpdateListener listener, String roomId) {
		Log.i(TAG, "leave " + roomId);
		listener.onLeftRoom(STATUS_OK, roomId);
	}

	/** callback: delivery reports are not made by this stand-in. */
	public void sendReliableRealTimeMessage(Object callback, byte[] messageData, String roomId, String recipientParticipantId) {
		Log.i(TAG, "reliable to " + recipientParticipantId + " in " + roomId + ": " + new String(messageData));
	}

	public void sendUnreliableRealTimeMessage(byte[] messageData, String roomId, String recipientParticipantId) {
		Log.i(TAG, "unreliable to " + recipientParticipantId + " in " + roomId + ": " + new String(messageData));
	}

	public void sendUnreliableRealTimeMessageToAll(byte[] messageData, String roomId) {
		Log.i(TAG, "unreliable to all in " + roomId + ": " + new String(messageData));
	}

	public void loadInvitablePlayers(OnPlayersLoadedListener listener, int pageSize, boolean forceReload) {
		// forceReload is ignored, and the first pageSize known players are returned at once rather
		// than loaded from the service.
		listener.onPlayersLoaded(STATUS_OK, new PlayerBuffer(mPlayers.subList(0, Math.min(pageSize, mPlayers.size()))));
	}

	private Player findPlayer(String playerId) {
		for (Player player : mPlayers) {
			if (player.getPlayerId().equals(playerId)) {
				return player;
			}
		}
		return new Player(playerId, playerId, System.currentTimeMillis());
	}

	private static Participant participant(Player player, int status) {
		return new Participant("p_" + player.getPlayerId(), player, status);
	}
}
