package com.quabelix.io;

import com.quabelix.model.Model;

import java.util.function.Consumer;

/**
 * SKELETON: talks to the vendor's web server.
 */
public class ConnectionManager {

	private final Model model;

	public ConnectionManager(Model model) {
		this.model = model;
	}

	public void checkForUpdate(int delay, Consumer<String> onAnswer) {
	}

	public static void initApplicationCheck(Model model) {
	}

	public void sendAnonymousData(boolean startUpError) {
	}

	public void sendData(String log) {
	}
}
