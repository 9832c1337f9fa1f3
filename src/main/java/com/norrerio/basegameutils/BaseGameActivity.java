/*
 * Creates one games client per activity in onCreate and turns a user-started connect into the
 * subclass's onSignInSucceeded or onSignInFailed callback. A successful connect returns a hint
 * that may carry an invitation, and that invitation's ID is kept until sign-out. isSignedIn reads
 * the client's state directly rather than keeping a flag of its own.
 */
package com.norrerio.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;

/**
 * Base class for activities that use the games client: it creates and owns the client and tells
 * the subclass whether sign-in succeeded.
 */
public abstract class BaseGameActivity extends Activity {
	// Read by the subclass's debug logging.
	protected boolean mDebugLog = true;
	protected String mDebugTag = "BaseGameActivity";

	private GamesClient mGamesClient;
	// The invitation the player accepted outside the game, known from the sign-in.
	private String mInvitationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client exists only after onCreate, so getGamesClient, isSignedIn, sign-in and
		// sign-out must not be called before it.
		mGamesClient = new GamesClient();
	}

	/** Called when sign-in succeeded: the games client is connected. */
	public abstract void onSignInSucceeded();

	/** Called when sign-in failed. */
	public abstract void onSignInFailed();

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public boolean isSignedIn() {
		return mGamesClient.isConnected();
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public void beginUserInitiatedSignIn() {
		Bundle connectionHint = mGamesClient.connect();
		// A null hint means the connect failed, and mInvitationId is then left as it was.
		if (connectionHint == null) {
			onSignInFailed();
			return;
		}
		Invitation invitation = connectionHint.getParcelable(GamesClient.EXTRA_INVITATION);
		// Replaced on every successful sign-in, and null when the hint holds no invitation.
		mInvitationId = invitation == null ? null : invitation.getInvitationId();
		onSignInSucceeded();
	}

	public void signOut() {
		mGamesClient.disconnect();
		mInvitationId = null;
	}
}
