// Stand-in for Unity's player: not the engine. It only logs each message that the Java side sends
// to a scene object, under one tag, for tests and the example to read.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
