// Stand-in for the 360 game SDK (not the real SDK): the callback through which it answers, with
// its answer as JSON.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
