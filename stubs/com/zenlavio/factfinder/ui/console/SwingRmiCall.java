// Stand-in for the management server's class (the host is not rebuilt): a call to the server off the event thread.
package com.zenlavio.factfinder.ui.console;

import com.zenlavio.ms.server.Globals;

public abstract class SwingRmiCall {
	private final String description;

	public SwingRmiCall(String description) {
		this.description = description;
	}

	public abstract void call() throws Exception;

	public void start() {
		new Thread(description) {
			public void run() {
				try {
					call();
				} catch (Exception e) {
					Globals.Log.error(description + " failed: " + e);
				}
			}
		}.start();
	}
}
