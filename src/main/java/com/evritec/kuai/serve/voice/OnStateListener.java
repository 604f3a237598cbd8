/*
 * Callback that reports a numeric state together with a message.
 */
package com.evritec.kuai.serve.voice;

public interface OnStateListener {

	void onState(int state, String message);
}
