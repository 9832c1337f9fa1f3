// Stand-in for Google Play games services (not the real API): plain, with only the members that
// the plug-in calls.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerBuffer implements Iterable<Player> {
	private final List<Player> mPlayers;

	public PlayerBuffer(List<Player> players) {
		mPlayers = new ArrayList<Player>(players);
	}

	@Override
	public Iterator<Player> iterator() {
		return mPlayers.iterator();
	}

	/** Releases the players held. */
	public void close() {
		mPlayers.clear();
	}
}
