package com.easemob;

/** Stand-in for Easemob 2's EMEventListener: told the chat events it registered for, on the main thread. */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
