package com.easemob;

/** Stand-in for Easemob 2's EMConnectionListener: told when the chat connection comes up or goes down. */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
