/*
 * Connects a Unity game to the Play Games client: Unity calls the public UnityCall*, alert, toast
 * and notification methods, and results and events go back as UnitySendMessage calls to one named
 * Unity object with a string payload. A multiplayer match starts from a quick game, the
 * select-players UI or an accepted invitation; each builds a RoomConfig with this activity as
 * listener, keeps the screen on and creates or joins a room. onRoomCreated and onJoinedRoom then
 * open the waiting room, whose result in onActivityResult starts the game or leaves the room. Room
 * callbacks refresh the shared mRoomId, mMyId and mParticipants through updateRoom, and the
 * message senders read them; a null mRoomId makes sends a no-op. Dialogs and toasts are built
 * inside runOnUiThread, and notifications are scheduled through AlarmManager under a random
 * request code that the caller keeps for cancelling.
 */
package com.norrerio.googleplayergameservice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norrerio.rts2dex.R;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.OnPlayersLoadedListener;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.unity3d.player.UnityPlayer;
import com.norrerio.basegameutils.BaseGameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the Unity host, the sign-in callback target and every multiplayer
 * listener, so all room, message, invitation and player-load callbacks arrive here.
 */
public class MainActivity extends BaseGameActivity implements RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener, OnInvitationReceivedListener, OnPlayersLoadedListener
{
	/**
	 * Request codes for startActivityForResult; onActivityResult has cases only for the
	 * select-players, inbox and waiting-room codes, so results for the achievement and leaderboard
	 * screens go only to the base class.
	 */
	static final int				RC_ACHIEVEMENT		= 100;
	static final int				RC_ALLLEADERBOARDS	= 200;
	static final int				RC_SINGLELEADERBOARD= 300;
	static final int				RC_SELECT_PLAYERS	= 10000;
	static final int				RC_INVITATION_INBOX	= 10001;
	static final int				RC_WAITING_ROOM		= 10002;
	/**
	 * Every UnitySendMessage here targets the Unity GameObject with this exact name, so renaming
	 * it on either side breaks every callback into Unity.
	 */
	static final String				gameObjectName = "GPGSManager";
	
	/**
	 * Non-null only while in a room: set by updateRoom, cleared by leaveRoom and
	 * onDisconnectedFromRoom, and checked by every send method before it uses the id.
	 */
	String							mRoomId				= null;
	boolean							mMultiplayer		= false;
	/**
	 * Snapshot of the room's participants from the last updateRoom; stays null until the first
	 * room callback and is not cleared on leaving.
	 */
	ArrayList<Participant>			mParticipants		= null;
	/**
	 * Own participant id in the current room, which differs from the player id; the reliable
	 * broadcast uses it to skip sending to itself.
	 */
	String							mMyId				= null;
	/**
	 * Kept in a field so the dialog's accept button, which runs after onInvitationReceived
	 * returns, can read the id.
	 */
	String 							mIncomingInvitationId= null;
	/**
	 * Set just before UnityCallDismissWaitingRoom closes the waiting room, so the cancel result
	 * that follows doesn't make onActivityResult leave the room; showWaitingRoom resets it.
	 */
	private boolean 				mWaitRoomDismissedFromCode = false;
	
	@Override
	public void onSignInFailed()
	{
		debugLog("onSignInFailed.");
		UnityPlayer.UnitySendMessage(gameObjectName, "onSignInFailed", "");
	}
	
	@Override
	public void onSignInSucceeded()
	{
		debugLog("onSignInSucceeded.");
		
		// The current player can be null here; playerId then stays null and is passed to Unity as
		// is.
		Player player = getGamesClient().getCurrentPlayer();
		String playerId = null;
		if (player == null)
		{
			debugLog("mGamesClient.getCurrentPlayer() is NULL!");
		}
		else
		{
			playerId = player.getPlayerId();
		}
		
		UnityPlayer.UnitySendMessage(gameObjectName, "onSignInSucceeded", playerId);
		
		// register listener so we are notified if we receive an invitation to play
	    // while we are in the game
	    getGamesClient().registerInvitationListener(this);
	    
	    // An invitation that arrived through the base class is joined straight after sign-in, with
	    // no confirmation dialog.
	    if (getInvitationId() != null) {
	        // we were invited, so set up a room for this
	    	acceptInviteToRoom(getInvitationId());
	    }
	}
	
	@Override
	public void onInvitationReceived(Invitation invitation) {
		debugLog("onInvitationReceived.");
	    
		mIncomingInvitationId = invitation.getInvitationId();
        // Accepting joins the room via acceptInviteToRoom; declining only clears the stored id and
        // sends nothing to the service.
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.invitation_title))
            .setMessage(getString(R.string.invitation_message) 
                + invitation.getInviter().getDisplayName() + "?")
            .setPositiveButton(getString(R.string.invitation_accept),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	acceptInviteToRoom(mIncomingInvitationId);
                    }
                })
            .setNegativeButton(getString(R.string.invitation_decline),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	mIncomingInvitationId = null;
                    }
                })
            .show();
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
    	debugLog("onInvitationRemoved.");
    }
	
	@Override
    public void onJoinedRoom(int statusCode, Room room) {
        debugLog("onJoinedRoom(" + statusCode + ", " + room + ")");
        // A failed join goes to Unity with the numeric status as its payload, for example "6" for
        // status 6, and no waiting room opens.
        if (statusCode != GamesClient.STATUS_OK) {
        	debugLog("*** Error: onRoomConnected, status " + statusCode);
            UnityPlayer.UnitySendMessage(gameObjectName, "onJoinedRoomFailed", String.valueOf(statusCode));
            return;
        }
        // A successful join takes the same path as a created room: cache the room state, then show
        // the waiting room.
        showWaitingRoom(room);
    }
	
	@Override
	    public void onLeftRoom(int statusCode, String roomId) {
	        // we have left the room
	        debugLog("onLeftRoom, code " + statusCode);
	        // Room fields aren't touched here; leaveRoom has already cleared mRoomId before this
	        // callback arrives.
	        UnityPlayer.UnitySendMessage(gameObjectName, "onLeftRoom", "");
	    }
	
	@Override
    public void onRoomConnected(int statusCode, Room room) {
        debugLog("onRoomConnected(" + statusCode + ", " + room + ")");
        if (statusCode != GamesClient.STATUS_OK) {
        	debugLog("*** Error: onRoomConnected, status " + statusCode);
            UnityPlayer.UnitySendMessage(gameObjectName, "onRoomConnectedFailed", String.valueOf(statusCode));
            return;
        }
        // A connected room only refreshes the cached state; the game starts only after the waiting
        // room returns RESULT_OK.
        updateRoom(room);
    }
	
	@Override
	    public void onRoomCreated(int statusCode, Room room) {
	        debugLog("onRoomCreated(" + statusCode + ", " + room + ")");
	        // Status is checked first so a failed creation never reaches showWaitingRoom with an
	        // unusable room.
	        if (statusCode != GamesClient.STATUS_OK) {
	            debugLog("*** Error: onRoomCreated, status " + statusCode);
	            UnityPlayer.UnitySendMessage(gameObjectName, "onRoomCreatedFailed", String.valueOf(statusCode));
	            return;
	        }

	        // show the waiting room UI
	        showWaitingRoom(room);
	    }
	
	@Override
	    public void onConnectedToRoom(Room room) {
	        debugLog("onConnectedToRoom.");
	        // State is refreshed before Unity is told, so Unity queries made in response read the
	        // current participants.
	        updateRoom(room);
	        UnityPlayer.UnitySendMessage(gameObjectName, "onConnectedToRoom", "");
	    }
	
	@Override
	    public void onDisconnectedFromRoom(Room room) {
	        debugLog("onDisconnectedFromRoom.");
	        // Clearing the id makes later sends and leaveRoom do nothing, and the screen may sleep
	        // again.
	        mRoomId = null;
	        stopKeepingScreenOn();
	        UnityPlayer.UnitySendMessage(gameObjectName, "onDisconnectedFromRoom", "");
	    }
	
	@Override
	    public void onP2PConnected(String participantId) {
	        debugLog("onP2PConnected.");
	        // The payload is the peer's participant id, which Unity can match against
	        // UnityCallGetParticipantsId.
	        UnityPlayer.UnitySendMessage(gameObjectName, "onP2PConnected", participantId);
	    }

	    @Override
	    public void onP2PDisconnected(String participantId) {
	    	debugLog("onP2PDisconnected.");
	    	UnityPlayer.UnitySendMessage(gameObjectName, "onP2PDisconnected", participantId);
	    }
	
	@Override
	    public void onPeerDeclined(Room room, List<String> participantIds) {
	        debugLog("onPeerDeclined.");
	        updateRoom(room);
	        // The payload is the count of participants now in STATUS_JOINED as a decimal string,
	        // for example "1" once one of two invitees has declined.
	        UnityPlayer.UnitySendMessage(gameObjectName, "onPeerDeclined", String.valueOf(getConnectedPeers(room)));
	    }

	    @Override
	    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
	    	debugLog("onPeerInvitedToRoom.");
	        // Invitations, joins, auto-matching and connecting only refresh the cached room state;
	        // these callbacks send nothing to Unity.
	        updateRoom(room);
	    }

	    @Override
	    public void onPeerJoined(Room room, List<String> participantIds) {
	    	debugLog("onPeerJoined.");
	        updateRoom(room);
	    }

	    @Override
	    public void onPeerLeft(Room room, List<String> peersWhoLeft) {
	    	debugLog("onPeerLeft");
	        updateRoom(room);
	        UnityPlayer.UnitySendMessage(gameObjectName, "onPeerLeft", String.valueOf(getConnectedPeers(room)));
	    }

	    @Override
	    public void onPeersConnected(Room room, List<String> peers) {
	    	debugLog("onPeersConnected");
	        updateRoom(room);
	        UnityPlayer.UnitySendMessage(gameObjectName, "onPeersConnected", String.valueOf(getConnectedPeers(room)));
	    }

	    @Override
	    public void onPeersDisconnected(Room room, List<String> peers) {
	    	debugLog("onPeersDisconnected");
	        updateRoom(room);
	        UnityPlayer.UnitySendMessage(gameObjectName, "onPeersDisconnected", String.valueOf(getConnectedPeers(room)));
	    }

	    @Override
	    public void onRoomAutoMatching(Room room) {
	    	debugLog("onRoomAutoMatching.");
	        updateRoom(room);
	    }

	    @Override
	    public void onRoomConnecting(Room room) {
	    	debugLog("onRoomConnecting.");
	        updateRoom(room);
	    }
	
	@Override
	    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
		debugLog("onRealTimeMessageReceived.");
		String senderId = rtm.getSenderParticipantId();
	    // Bytes are decoded with the platform default charset, the same one data.getBytes() uses
	    // in the send methods, so text makes the round trip unchanged between devices that share a
	    // default.
	    String messageString = new String(rtm.getMessageData());
	    // The payload is the sender id, a '$', then the raw text, for example sender "p_2" and
	    // text "go" give "p_2$go"; the text isn't escaped, so only the first '$' separates the two
	    // fields.
	    StringBuilder builder = new StringBuilder();
	    builder.append(senderId);
	    builder.append("$");
	    builder.append(messageString);
	    UnityPlayer.UnitySendMessage(gameObjectName, "onRealTimeMessageReceived", builder.toString());
	}
	
	@Override
    public void onPlayersLoaded(int statusCode, PlayerBuffer playerBuffer) {
        debugLog("onPlayersLoaded(" + statusCode + ")");
        // On failure the buffer is still closed before returning, and Unity gets the numeric
        // status.
        if (statusCode != GamesClient.STATUS_OK) {
        	debugLog("*** Error: onPlayersLoaded, status " + statusCode);
        	UnityPlayer.UnitySendMessage(gameObjectName, "onPlayersLoadedFailed", String.valueOf(statusCode));
        	playerBuffer.close();
            return;
        }
        
        // Each player becomes an object with playerId, playerName and retrievedTimestamp (a long);
        // a JSONException stops the loop, but players already added are still sent.
        JSONArray jsonArray = new JSONArray();
        
        try {
            for(Player player : playerBuffer)
            {
            	JSONObject json = new JSONObject();
                json.put("playerId", player.getPlayerId());
                json.put("playerName", player.getDisplayName());
                json.put("retrievedTimestamp", player.getRetrievedTimestamp());
                jsonArray.put(json);
            }    
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Closed after the loop, including after a JSON error, to release the buffer's data.
        playerBuffer.close();
        
        // Unity receives the array as one JSON string, for example
        // [{"playerId":"a","playerName":"Ann","retrievedTimestamp":123}], and "[]" when the buffer
        // is empty.
        UnityPlayer.UnitySendMessage(gameObjectName, "onPlayersLoadedSucceeded", jsonArray.toString());
    }
	
	/**
	 * The UnityCall* methods forward straight to the base class or the games client; any result
	 * comes back later through a callback, not through a return value.
	 */
	public void UnityCallSignIn(){
		beginUserInitiatedSignIn();
	}
	
	public void UnityCallSignOut(){
		signOut();
	}
	
	public boolean UnityCallIsSigndIn(){
		return isSignedIn();
	}
	
	/**
	 * Returns the Player object itself, which can be null, as the check in onSignInSucceeded
	 * shows.
	 */
	public Player UnityCallGetPlayerInfo(){
		return getGamesClient().getCurrentPlayer();
	}
	
	public void UnityCallShowAchievements(){
		// The achievements screen is opened for a result, but onActivityResult has no case for
		// RC_ACHIEVEMENT.
		startActivityForResult(getGamesClient().getAchievementsIntent(), RC_ACHIEVEMENT);
	}
	
	public void UnityCallUnlockAchievement(String achievementId){
		getGamesClient().unlockAchievement(achievementId);
	}
	
	public void UnityCallIncrementAchievement(String achievementId, int numSteps){
		getGamesClient().incrementAchievement(achievementId, numSteps);
	}
	
	public void UnityCallShowLeaderboard(){
		startActivityForResult(getGamesClient().getAllLeaderboardsIntent(), RC_ALLLEADERBOARDS);
	}
	
	public void UnityCallShowLeaderboard(String leaderboardId){
		startActivityForResult(getGamesClient().getLeaderboardIntent(leaderboardId), RC_SINGLELEADERBOARD);
	}
	
	public void UnityCallUpdatePlayerScore(String leaderboardId, int score){
		getGamesClient().submitScore(leaderboardId, score);
	}
	
	public void UnityCallShowInvitationInbox(){
		startActivityForResult(getGamesClient().getInvitationInboxIntent(), RC_INVITATION_INBOX);
	}
	
	/**
	 * Auto-matches between min_players and max_players opponents; the exclusive_bitmask is passed
	 * to createAutoMatchCriteria unchanged, and the outcome arrives in onRoomCreated, not here.
	 */
	public void UnityCallStartQuickGame(int min_players, int max_players, long exclusive_bitmask){
	    // create automatch criteria
	    Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(min_players, max_players, exclusive_bitmask);
	 
	    // build the room config:
	    RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
	    // Room events arrive through the RoomUpdateListener given to builder(this); these two
	    // setters add message delivery and peer-status callbacks.
	    rtmConfigBuilder.setMessageReceivedListener(this);
	    rtmConfigBuilder.setRoomStatusUpdateListener(this);
	    rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
	    // keep screen on during game
	    keepScreenOn();
	    // create room:
	    getGamesClient().createRoom(rtmConfigBuilder.build());
	}
	
	/**
	 * The selection UI's result comes back under RC_SELECT_PLAYERS and is turned into a room by
	 * handleSelectPlayersResult.
	 */
	public void UnityCallInvitePlayers(int min_players, int max_players){
	    Intent intent = getGamesClient().getSelectPlayersIntent(min_players, max_players);
	    startActivityForResult(intent, RC_SELECT_PLAYERS);
	}
	
	public void UnityCallDismissWaitingRoom(){
		// The flag is set before finishActivity because closing the waiting room delivers a result
		// to onActivityResult, which must see the flag to skip leaving the room.
		if (mRoomId != null) {
	        mWaitRoomDismissedFromCode = true;
	        finishActivity(RC_WAITING_ROOM);
	    }
	}
	
	public void UnityCallSendUnreliableRealTimeMessageToAll(String data){
		if (mRoomId != null) {
	        // Unreliable sends go to the whole room in one call; with no room id the message is
	        // dropped without notice.
	        getGamesClient().sendUnreliableRealTimeMessageToAll(data.getBytes(), mRoomId);
	    }
	}
	
	public void UnityCallSendUnreliableRealTimeMessage(String data, String recipientParticipantId){
		if (mRoomId != null) {
	        getGamesClient().sendUnreliableRealTimeMessage(data.getBytes(), mRoomId, recipientParticipantId);
	    }
	}
	
	public void UnityCallSendReliableRealtimeMessage(String data, String recipientParticipantId){
		if (mRoomId != null) {
	        // The null first argument means no callback for delivery confirmation.
	        getGamesClient().sendReliableRealTimeMessage(null, data.getBytes(), mRoomId, recipientParticipantId);
	    }
	}
	
	public void UnityCallSendReliableRealtimeMessageToAll(String data){
		if (mRoomId != null) {
			// Sends one reliable message per cached participant, skipping the entry whose id
			// equals mMyId; the list is the one from the last updateRoom, so it reflects that
			// callback's state.
			for (Participant p : mParticipants) {
				if (p.getParticipantId().equals(mMyId)) {
					continue;
				}
				getGamesClient().sendReliableRealTimeMessage(null, data.getBytes(), mRoomId, p.getParticipantId());
			}  
	    }
	}
	
	public void UnityCallLeaveRoom(){
		leaveRoom();
	}
	
	public String[] UnityCallGetParticipantsId(){
		// Returns null rather than an empty array when no participants are cached; when present,
		// the array includes this device's own participant id.
		if (mParticipants == null || mParticipants.size() == 0) {
			return null;
		}
		
		ArrayList<String> participantsId = new ArrayList<String>();
		for(Participant p : mParticipants){
			participantsId.add(p.getParticipantId());
		}
		
		return participantsId.toArray(new String[participantsId.size()]);
	}
	
	/**
	 * Null until a room callback has run updateRoom.
	 */
	public String UnityCallGetOwnParticipantId(){
		return mMyId;
	}
	
	public void UnityCallLoadInvitablePlayers(){
		// Asks for up to 25 invitable players; the result comes back to onPlayersLoaded, since
		// this activity is the listener.
		getGamesClient().loadInvitablePlayers(this, 25, false);
	}
	
	// Sets the flag to keep this screen on.
	void keepScreenOn() {
		// Set before a room is created or joined, and cleared by leaveRoom and
		// onDisconnectedFromRoom.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Clears the flag that keeps the screen on.
	void stopKeepingScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	  // Handle the result of an intent.
	@Override
	    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	        // Every result goes to the base class first, then only the three multiplayer codes get
	        // handling here.
	        super.onActivityResult(requestCode, responseCode, intent);
	        switch (requestCode) {
	            case RC_SELECT_PLAYERS:
	                // we got the result from the "select players" UI -- ready to create the room
	                handleSelectPlayersResult(responseCode, intent);
	                break;
	            case RC_INVITATION_INBOX:
	                // we got the result from the "select invitation" UI (invitation inbox). We're
	            	// ready to accept the selected invitation:
	                handleInvitationInboxResult(responseCode, intent);
	                break;
	            // A dismissal from code skips all three branches; otherwise OK starts the game,
	            // and leaving or cancelling leaves the room; any other response code does nothing.
	            case RC_WAITING_ROOM:
	            	// Ignore the result if the waiting room was dismissed by UnityCallDismissWaitingRoom()
	            	if (!mWaitRoomDismissedFromCode) 
	            	{
	            		// we got the result from the "waiting room" UI.
	            		if (responseCode == Activity.RESULT_OK) 
	            		{
	            			// ready to start playing
	            			debugLog("Starting game (waiting room returned OK).");
	            			// Start the match now
	            			startGame(true);
	            		} 
	            		else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
	            			// player indicated that they want to leave the room
	            			leaveRoom();
	            		} 
	            		else if (responseCode == Activity.RESULT_CANCELED) {
	            			// Dialog was cancelled (user pressed back key, for instance).
	            			leaveRoom();
	            		}
	            	}
	                break;
	        }
	    }

	// Handle the result of the "Select players UI" launched by UnityCallInvitePlayers().
    // We react by creating a room with those players.
    private void handleSelectPlayersResult(int response, Intent data) {
        // Cancelling the selection UI creates no room and only tells Unity.
        if (response != Activity.RESULT_OK) {
        	debugLog("*** select players UI cancelled, " + response);
        	UnityPlayer.UnitySendMessage(gameObjectName, "OnInvitePlayersCancelled", "");
            return;
        }

        debugLog("Select players UI succeeded.");

        // get the invitee list
        ArrayList<String> invitees = data.getStringArrayListExtra("players");
        debugLog("Invitee count: " + invitees.size());

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        // The UI returns how many auto-match slots were requested; the defaults of 0 mean none, so
        // criteria are attached only when either bound is positive, for example min 1 and max 1
        // ask for one random opponent beside the invitees.
        int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
        int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
        	autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            debugLog("Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        debugLog("Creating room...");
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.addPlayersToInvite(invitees);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        // prevent screen from sleeping during handshake
        keepScreenOn();
        // The outcome arrives in onRoomCreated, which opens the waiting room on success.
        getGamesClient().createRoom(rtmConfigBuilder.build());
        debugLog("Room created, waiting for it to be ready...");
	}
    
    private void handleInvitationInboxResult(int response, Intent data) {
        // Cancelling the inbox only tells Unity; no room is joined.
        if (response != Activity.RESULT_OK) {
        	debugLog("*** invitation inbox UI cancelled, " + response);
        	UnityPlayer.UnitySendMessage(gameObjectName, "OnInvitationCancelled", "");
            return;
        }

        debugLog("Invitation inbox UI succeeded.");
        // The inbox returns the chosen invitation as a Parcelable under GamesClient.EXTRA_INVITATION.
        Invitation inv = data.getExtras().getParcelable(GamesClient.EXTRA_INVITATION);

        // accept invitation
        acceptInviteToRoom(inv.getInvitationId());
    }
    
    // Accept the given invitation.
    void acceptInviteToRoom(String invId) {
        // accept the invitation
    	debugLog("Accepting invitation: " + invId);
        // The invited room is joined with the same listeners as a created one, and the outcome
        // arrives in onJoinedRoom.
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
        roomConfigBuilder.setInvitationIdToAccept(invId)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
        // prevent screen from sleeping during handshake
        keepScreenOn();
        getGamesClient().joinRoom(roomConfigBuilder.build());
    }
    
    void showWaitingRoom(Room room) {
        // For simplicity, we require everyone to join the game before we start it
        // (this is signaled by Integer.MAX_VALUE).
        updateRoom(room);
        // show waiting room UI
        mWaitRoomDismissedFromCode = false;
        // The dismissal flag is cleared just before launch so a dismissal from an earlier room
        // can't cause this room's result to be ignored.
        Intent i = getGamesClient().getRealTimeWaitingRoomIntent(room, Integer.MAX_VALUE);
        startActivityForResult(i, RC_WAITING_ROOM);
        // Unity is told as soon as the waiting room is launched, before the player resolves it.
        UnityPlayer.UnitySendMessage(gameObjectName, "onRoomJoinedOrCreated", "");
    }
    
    /**
     * A null room is ignored and the previous values are kept; the own participant id is looked up
     * from the current player's id.
     */
    void updateRoom(Room room) {
        if (room != null) {
        	mRoomId = room.getRoomId();
        	mMyId = room.getParticipantId(getGamesClient().getCurrentPlayerId());
        	mParticipants = room.getParticipants();
        }
    }
    
    /**
     * Counts only participants in STATUS_JOINED, including this device, for example three
     * participants with one still invited give 2.
     */
    int getConnectedPeers(Room room) {
        ArrayList<Participant> participants = room.getParticipants();
        int counter = 0;
        for (Participant participant : participants) {
          if (Participant.STATUS_JOINED == participant.getStatus()) {
            counter++;
          }
        }
        return counter;
    }

   // Start the match
   void startGame(boolean multiplayer) {
	   mMultiplayer = multiplayer;
	   // Unity receives onStartGame with an empty payload once the waiting room returns OK.
	   UnityPlayer.UnitySendMessage(gameObjectName, "onStartGame", "");
   }
   
    // Leave the room
    void leaveRoom() {
        // The screen flag is cleared even when no room is held; mRoomId is nulled right away so
        // sends stop before onLeftRoom arrives.
        debugLog("Leaving room.");
        stopKeepingScreenOn();
        if (mRoomId != null) {
        	getGamesClient().leaveRoom(this, mRoomId);
        	mRoomId = null;
        }
    }

	/**
	 * mDebugLog and mDebugTag come from the base class.
	 */
	void debugLog(String message) {
	    if (mDebugLog) {
	        Log.d(mDebugTag, message);
	    }
	}
	
	/**
	 * The dialog is built inside runOnUiThread so callers on other threads can use it; Unity gets
	 * back the tapped button's label, so both labels should differ, and the dialog can't be
	 * cancelled, so one button must be tapped.
	 */
	public void ShowAlert(final String title, final String msg, final String positiveButton, final String negativeButton)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(MainActivity.this)
				    .setTitle(title)
				    .setMessage(msg)
				    .setInverseBackgroundForced(true)
				    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked", positiveButton);
				        }
				     })
				     .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked", negativeButton);
				        }
				     })
				     .setCancelable(false)
				     .show();
			}
		});
	}
	
	/**
	 * Neutral and negative buttons are added only for non-empty labels, so an empty string yields
	 * fewer buttons; the positive button is always shown.
	 */
	public void ShowAlert(final String title, final String msg, final String positiveButton, final String neutralButton, 
			final String negativeButton)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this)
				    .setTitle(title)
				    .setMessage(msg)
				    .setInverseBackgroundForced(true)
				    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked", positiveButton);
				        }
				     });
				if (neutralButton.length() > 0)
					dialog.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked", neutralButton);
				        }
				     });
				if (negativeButton.length() > 0)
					dialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked", negativeButton);
				        }
				     });
				     
				 dialog.setCancelable(false).show();
			}
		});
	}
	
	/**
	 * The prompt returns the typed text on the positive button; both the back key and the negative
	 * button send promptCancelled, since the dialog is cancelable.
	 */
	public void ShowAlertPrompt(final String title, final String message, final String promptHint, final String promptText, final String positiveButton, 
			final String negativeButton, final boolean singleLine, final int maxLength) {
		
		runOnUiThread(new Runnable() {
			public void run() {

				final EditText input = new EditText(MainActivity.this);
				input.setSingleLine(singleLine);
				input.setHint(promptHint);
				input.setText(promptText);
				InputFilter[] FilterArray = new InputFilter[1];
				// LengthFilter caps typed input at maxLength characters.
				FilterArray[0] = new InputFilter.LengthFilter(maxLength);
				input.setFilters(FilterArray);

				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this)
				    .setTitle(title)
				    .setMessage(message)
				    .setView(input)
				    .setInverseBackgroundForced(true)
				    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							UnityPlayer.UnitySendMessage(gameObjectName, "promptFinishedWithText", input.getText().toString());	
						}
				    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							UnityPlayer.UnitySendMessage(gameObjectName, "promptCancelled", "");
						}
					});
				
				if (negativeButton.length() > 0)
						dialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								UnityPlayer.UnitySendMessage(gameObjectName, "promptCancelled", "");
							}
						});
	
				dialog.setCancelable(true).show();
			}
		});
	}
	

	
	/**
	 * duration is handed to Toast.makeText as is, so it must be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void ShowToast(final String text, final int duration)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, text, duration).show();
			}
		});
	}
	
	public int ScheduleNotification(long secondsFromNow, String title, String subtitle, String tickerText)
	{		
		// The extras carry the text for AlarmManagerReceiver to show, along with this activity's
		// class name.
		Intent notifyIntent = new Intent(MainActivity.this, AlarmManagerReceiver.class);
   	 	notifyIntent.putExtra("title", title);
   	 	notifyIntent.putExtra("subtitle", subtitle);
   	 	notifyIntent.putExtra("tickerText", tickerText);
   	 	notifyIntent.putExtra("contextClassName", getClass().getName());
   	 	
   	 	// A new request code for each call keeps alarms from sharing one PendingIntent and
   	 	// replacing each other under FLAG_UPDATE_CURRENT.
   	 	int randomId = new Random().nextInt();
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, randomId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);

	    // secondsFromNow is a long, so the millisecond product is computed in long math, for
	    // example 90 gives 90000 ms added to wall-clock time; RTC_WAKEUP wakes the device when it
	    // fires.
	    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * secondsFromNow, pendingIntent);
	    
	    return randomId;
	}
	
	public void CancelNotification(int notificationId)
	{
		// The same component and request code rebuild a matching PendingIntent; extras are not
		// part of Intent matching, so leaving them out still matches the scheduled alarm.
		Intent notifyIntent = new Intent(MainActivity.this, AlarmManagerReceiver.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	   
	    AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
	    	  
	    am.cancel(pendingIntent);
	     
	    NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // cancelAll removes every notification this app has shown, not only the one tied to
	    // notificationId.
	    nm.cancelAll();	
	}
	
	public String GetCurrentLanguage() {
		// Returns the default locale's language code, for example "en".
		return Locale.getDefault().getLanguage();
	}
	
	public String GetCurrentCountry() {
		// Returns the default locale's country code, for example "US", or an empty string when the
		// locale has none.
		return Locale.getDefault().getCountry();
	}
}
