/*
 * Drives MainActivity through its Unity-facing methods under Robolectric and checks results by
 * reading back logs: messages for Unity under UnityPlayer.TAG, and games-client calls under
 * GamesClient.TAG. Screens started for a result are matched by request code and answered with
 * receiveResult, and dialogs are answered by clicking their buttons. Room and player events are
 * fed in by calling the activity's listener methods directly. Each test gets a freshly set-up
 * activity and that activity's own games client.
 */
package com.norrerio.googleplayergameservice;

import static android.os.Looper.getMainLooper;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private GamesClient client;

	@Before
	public void setUp() {
		// setup runs the whole start-up, so onCreate has already made the client fetched next.
		// Tests steer that same client with setSignInFails, receiveInvitation and addPlayer.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		client = activity.getGamesClient();
	}

	/**
	 * Joins every message under the tag, each followed by a newline, so tests can match exact
	 * sequences. An unused tag gives "".
	 */
	public static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	private static String unity() {
		return logs(UnityPlayer.TAG);
	}

	/**
	 * Each call consumes one started activity, so calls must follow the order in which screens
	 * were started. If none was started, started is null and this throws NullPointerException.
	 */
	private Intent startedForResult(int requestCode) {
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	/**
	 * Participant IDs are "p_" plus the player ID, so "bob" becomes "p_bob", matching the IDs the
	 * tests expect back.
	 */
	private static Participant participant(String playerId, int status) {
		return new Participant("p_" + playerId, new Player(playerId, playerId, 0), status);
	}

	private static Invitation invitation(String id, String inviter) {
		return new Invitation(id, participant(inviter, Participant.STATUS_JOINED));
	}

	private static AlertDialog clickLatestDialog(int button) {
		// getButton returns null for a button the dialog lacks, so clicking one would throw
		// NullPointerException. Idling afterwards lets the click's listener run before the
		// assertions.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
		return dialog;
	}

	private boolean screenKeptOn() {
		// Tests expect this flag while a room is in play, and expect it cleared after leaving.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void signInSucceedsOrFailsAndSignsOut() {
		activity.UnityCallSignIn();
		assertThat(unity(), containsString("GPGSManager.onSignInSucceeded(local_player)"));
		assertTrue(activity.UnityCallIsSigndIn());
		assertEquals("local_player", activity.UnityCallGetPlayerInfo().getPlayerId());

		activity.UnityCallSignOut();
		assertFalse(activity.UnityCallIsSigndIn());
		// After this the client fails to connect. The Unity log still holds the earlier success,
		// so each message is checked with containsString.
		client.setSignInFails(true);
		activity.UnityCallSignIn();
		assertThat(unity(), containsString("GPGSManager.onSignInFailed()"));
		assertFalse(activity.UnityCallIsSigndIn());
	}

	@Test
	public void achievementsAreShownUnlockedAndIncremented() {
		activity.UnityCallShowAchievements();
		// Each screen's action is ACTION_PREFIX plus the screen name, and its request code tells
		// the screens apart.
		assertEquals(GamesClient.ACTION_PREFIX + "ACHIEVEMENTS", startedForResult(MainActivity.RC_ACHIEVEMENT).getAction());
		activity.UnityCallUnlockAchievement("first_win");
		activity.UnityCallIncrementAchievement("ten_wins", 3);
		// Unlocking and incrementing start no screen and only reach the client log, in call order.
		assertEquals("unlock first_win\nincrement ten_wins by 3\n", logs(GamesClient.TAG));
	}

	@Test
	public void leaderboardsAreShownAndScored() {
		activity.UnityCallShowLeaderboard();
		assertEquals(GamesClient.ACTION_PREFIX + "LEADERBOARDS", startedForResult(MainActivity.RC_ALLLEADERBOARDS).getAction());
		// With an ID, the single-leaderboard code is used and the ID travels as the
		// "leaderboard_id" extra.
		activity.UnityCallShowLeaderboard("weekly");
		assertEquals("weekly", startedForResult(MainActivity.RC_SINGLELEADERBOARD).getStringExtra("leaderboard_id"));
		activity.UnityCallUpdatePlayerScore("weekly", 1200);
		assertEquals("score 1200 to weekly\n", logs(GamesClient.TAG));
	}

	@Test
	public void quickGameStartsLeavesOrIsDismissed() {
		activity.UnityCallSignIn();
		activity.UnityCallStartQuickGame(1, 1, 0);
		assertThat(unity(), containsString("onRoomJoinedOrCreated()"));
		assertTrue(screenKeptOn());
		Intent waitingRoom = startedForResult(MainActivity.RC_WAITING_ROOM);
		// RESULT_OK from the waiting room tells Unity the game starts.
		shadowOf(activity).receiveResult(waitingRoom, Activity.RESULT_OK, null);
		assertThat(unity(), containsString("onStartGame()"));

		// The same intent is reused to deliver a second result. RESULT_LEFT_ROOM makes the
		// activity leave room_1, tell Unity and let the screen turn off.
		shadowOf(activity).receiveResult(waitingRoom, GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
		assertThat(logs(GamesClient.TAG), containsString("leave room_1"));
		assertThat(unity(), containsString("onLeftRoom()"));
		assertFalse(screenKeptOn());

		activity.UnityCallStartQuickGame(2, 3, 0);
		waitingRoom = startedForResult(MainActivity.RC_WAITING_ROOM);
		shadowOf(activity).receiveResult(waitingRoom, Activity.RESULT_CANCELED, null);
		// Room IDs count up per game: this second room is room_2, and cancelling its waiting room
		// leaves it.
		assertThat(logs(GamesClient.TAG), containsString("leave room_2"));

		// Dismissed from code: the waiting room's result is ignored and the room kept.
		activity.UnityCallStartQuickGame(2, 3, 0);
		waitingRoom = startedForResult(MainActivity.RC_WAITING_ROOM);
		activity.UnityCallDismissWaitingRoom();
		shadowOf(activity).receiveResult(waitingRoom, Activity.RESULT_CANCELED, null);
		// The third room would be room_3, and after the dismissal no leave is logged for it.
		assertThat(logs(GamesClient.TAG), not(containsString("leave room_3")));
	}

	@Test
	public void invitedPlayersGetARoomOrCancel() {
		activity.UnityCallSignIn();
		activity.UnityCallInvitePlayers(1, 3);
		Intent selectPlayers = startedForResult(MainActivity.RC_SELECT_PLAYERS);
		Intent result = new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("bob")))
				.putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 2);
		// Invitees arrive in "players" and auto-match bounds in two extras. Participants list the
		// local player first, then the invitee.
		shadowOf(activity).receiveResult(selectPlayers, Activity.RESULT_OK, result);
		assertThat(logs(GamesClient.TAG), containsString("invitees [bob], auto-match Bundle"));
		assertArrayEquals(new String[] {"p_local_player", "p_bob"}, activity.UnityCallGetParticipantsId());

		shadowOf(activity).receiveResult(selectPlayers, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", new ArrayList<String>()));
		// With an empty list and no bound extras, the client is expected to receive no auto-match
		// criteria.
		assertThat(logs(GamesClient.TAG), containsString("invitees [], auto-match null"));

		shadowOf(activity).receiveResult(selectPlayers, Activity.RESULT_CANCELED, null);
		assertThat(unity(), containsString("OnInvitePlayersCancelled()"));
	}

	@Test
	public void invitationChosenInTheInboxIsJoined() {
		activity.UnityCallSignIn();
		Invitation known = invitation("inv_1", "alice");
		// The inbox result names an invitation the client already knows, so joining succeeds with
		// the inviter listed first.
		client.receiveInvitation(known);
		activity.UnityCallShowInvitationInbox();
		Intent inbox = startedForResult(MainActivity.RC_INVITATION_INBOX);
		shadowOf(activity).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra("invitation", known));
		assertThat(unity(), containsString("onRoomJoinedOrCreated()"));
		assertArrayEquals(new String[] {"p_alice", "p_local_player"}, activity.UnityCallGetParticipantsId());

		shadowOf(activity).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra("invitation", invitation("unknown", "eve")));
		// An invitation the client never received fails to join, and its status code is reported
		// to Unity.
		assertThat(unity(), containsString("onJoinedRoomFailed(" + GamesClient.STATUS_INVALID_INVITATION + ")"));
		shadowOf(activity).receiveResult(inbox, Activity.RESULT_CANCELED, null);
		assertThat(unity(), containsString("OnInvitationCancelled()"));
	}

	@Test
	public void invitationReceivedIsAcceptedDeclinedOrJoinedAtSignIn() {
		activity.UnityCallSignIn();
		client.receiveInvitation(invitation("inv_1", "alice"));
		// While signed in, an incoming invitation asks in a dialog. Declining starts no screen.
		AlertDialog dialog = clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Invitation", shadowOf(dialog).getTitle().toString());
		assertEquals("Accept the invitation from alice?", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		client.receiveInvitation(invitation("inv_2", "bob"));
		// Accepting opens the waiting room with the inviter as the first participant.
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		startedForResult(MainActivity.RC_WAITING_ROOM);
		assertEquals("p_bob", activity.UnityCallGetParticipantsId()[0]);

		// Accepted outside the game while signed out: joined at the next sign-in.
		activity.UnityCallSignOut();
		client.receiveInvitation(invitation("inv_3", "carol"));
		activity.UnityCallSignIn();
		// The join happens within sign-in, so the waiting room is already started when
		// UnityCallSignIn returns.
		startedForResult(MainActivity.RC_WAITING_ROOM);
		assertEquals("p_carol", activity.UnityCallGetParticipantsId()[0]);
	}

	@Test
	public void roomEventsReachUnityWithJoinedCounts() {
		activity.UnityCallSignIn();
		// Two joined participants and one invited one.
		Room room = new Room("r", participant("local_player", Participant.STATUS_JOINED),
				participant("bob", Participant.STATUS_JOINED), participant("carol", Participant.STATUS_INVITED));
		activity.onConnectedToRoom(room);
		activity.onP2PConnected("p_bob");
		activity.onP2PDisconnected("p_bob");
		activity.onPeersConnected(room, null);
		activity.onPeerLeft(room, null);
		activity.onPeerDeclined(room, null);
		activity.onPeersDisconnected(room, null);
		// Counts are of joined participants only: 2 here, with carol left out. The messages are
		// checked as one contiguous run in call order.
		assertThat(unity(), containsString("onConnectedToRoom()\nGPGSManager.onP2PConnected(p_bob)\nGPGSManager.onP2PDisconnected(p_bob)\n"
				+ "GPGSManager.onPeersConnected(2)\nGPGSManager.onPeerLeft(2)\nGPGSManager.onPeerDeclined(2)\nGPGSManager.onPeersDisconnected(2)\n"));
		assertEquals("p_local_player", activity.UnityCallGetOwnParticipantId());

		activity.onDisconnectedFromRoom(room);
		assertThat(unity(), containsString("onDisconnectedFromRoom()"));
		// A non-zero status passed to a room callback reaches Unity as the matching failure,
		// carrying that status.
		activity.onRoomCreated(6, null);
		activity.onJoinedRoom(7, null);
		activity.onRoomConnected(8, null);
		assertThat(unity(), containsString("onRoomCreatedFailed(6)\nGPGSManager.onJoinedRoomFailed(7)\nGPGSManager.onRoomConnectedFailed(8)\n"));
	}

	@Test
	public void realTimeMessagesAreSentToOthersAndReceived() {
		activity.UnityCallSendReliableRealtimeMessageToAll("nobody");
		activity.UnityCallSendUnreliableRealTimeMessage("nobody", "p_bob");
		// Without sign-in or a room nothing is sent, so the client log stays empty.
		assertEquals("", logs(GamesClient.TAG));

		activity.UnityCallSignIn();
		activity.onConnectedToRoom(new Room("r", participant("local_player", Participant.STATUS_JOINED),
				participant("bob", Participant.STATUS_JOINED), participant("carol", Participant.STATUS_JOINED)));
		activity.UnityCallSendReliableRealtimeMessageToAll("hi");
		activity.UnityCallSendReliableRealtimeMessage("one", "p_bob");
		activity.UnityCallSendUnreliableRealTimeMessageToAll("all");
		activity.UnityCallSendUnreliableRealTimeMessage("two", "p_carol");
		// Reliable to all is sent once per other participant, giving bob and carol a line each,
		// while unreliable to all is one call.
		assertEquals("reliable to p_bob in r: hi\nreliable to p_carol in r: hi\nreliable to p_bob in r: one\n"
				+ "unreliable to all in r: all\nunreliable to p_carol in r: two\n", logs(GamesClient.TAG));

		activity.onRealTimeMessageReceived(new RealTimeMessage("p_bob", "move$3".getBytes()));
		// Unity gets the sender ID, '$', then the payload text: "p_bob" and "move$3" give
		// "p_bob$move$3".
		assertThat(unity(), containsString("onRealTimeMessageReceived(p_bob$move$3)"));
	}

	@Test
	public void participantsAreListedUntilTheRoomIsLeft() {
		// With no room there are no participants, and leaving tells Unity nothing.
		assertNull(activity.UnityCallGetParticipantsId());
		activity.UnityCallLeaveRoom();
		assertThat(unity(), not(containsString("onLeftRoom")));

		activity.UnityCallSignIn();
		activity.UnityCallStartQuickGame(1, 1, 0);
		assertArrayEquals(new String[] {"p_local_player"}, activity.UnityCallGetParticipantsId());
		assertEquals("p_local_player", activity.UnityCallGetOwnParticipantId());
		activity.UnityCallLeaveRoom();
		activity.UnityCallLeaveRoom();
		// Counting by split: "x onLeftRoom()\n" splits into two pieces, so length minus 1 is one
		// occurrence, proving the second leave sent nothing.
		assertEquals(1, unity().split("onLeftRoom").length - 1);
	}

	@Test
	public void invitablePlayersAreLoadedAsJson() {
		client.addPlayer(new Player("bob", "Bob", 123));
		activity.UnityCallLoadInvitablePlayers();
		// Players reach Unity as a JSON array of playerId, playerName and retrievedTimestamp.
		assertThat(unity(), containsString("onPlayersLoadedSucceeded([{\"playerId\":\"bob\",\"playerName\":\"Bob\",\"retrievedTimestamp\":123}])"));
		// A non-zero status reports failure with that status instead of a list.
		activity.onPlayersLoaded(2, new PlayerBuffer(new ArrayList<Player>()));
		assertThat(unity(), containsString("onPlayersLoadedFailed(2)"));
	}

	@Test
	public void alertsAndPromptsAnswerWithTheButtonOrText() {
		activity.ShowAlert("Quit?", "Really", "Yes", "No");
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		activity.ShowAlert("Save?", "Now", "Yes", "", "Later");
		AlertDialog dialog = clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		// An empty label hides its button, and Unity receives the clicked button's text: "No" and
		// then "Later".
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertThat(unity(), containsString("onAlertButtonClicked(No)\nGPGSManager.onAlertButtonClicked(Later)\n"));

		activity.ShowAlertPrompt("Name", "Your name", "name", "", "OK", "Cancel", true, 3);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Alexander");
		clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
		// The typed "Alexander" reaches Unity as "Ale", cut to the last argument's 3 characters.
		assertThat(unity(), containsString("promptFinishedWithText(Ale)"));
		activity.ShowAlertPrompt("Name", "Your name", "name", "Al", "OK", "Cancel", true, 3);
		clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
		activity.ShowAlertPrompt("Name", "Your name", "name", "Al", "OK", "", true, 3);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(getMainLooper()).idle();
		// Both the negative button and cancelling the dialog count as promptCancelled, giving two
		// in all.
		assertEquals(2, unity().split("promptCancelled").length - 1);
	}

	@Test
	public void toastIsShown() {
		activity.ShowToast("saved", 0);
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scheduledNotificationIsPostedOpensTheActivityAndIsCancelled() {
		int id = activity.ScheduleNotification(60, "Energy full", "Come back", "Energy");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm is set about 60 000 ms ahead, with 5 s allowed for timing.
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 60000) < 5000);
		alarms.fireAlarm(alarm);
		// Firing delivers the alarm's broadcast, and idling lets AlarmManagerReceiver post the
		// notification.
		shadowOf(getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		// The content intent opens MainActivity, the class sent in the alarm's extras.
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Cancelling by the returned ID removes both the pending alarm and the posted
		// notification.
		activity.CancelNotification(id);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void localeIsReported() {
		// The default locale is restored in finally, so a failed assertion cannot leave
		// CANADA_FRENCH set for other tests.
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.CANADA_FRENCH);
		try {
			assertEquals("fr", activity.GetCurrentLanguage());
			assertEquals("CA", activity.GetCurrentCountry());
		} finally {
			Locale.setDefault(saved);
		}
	}
}
