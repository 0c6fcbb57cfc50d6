package com.quabelix.ui.components;

import com.quabelix.model.Model;

/**
 * SKELETON: messages shown to the user.
 */
public final class MessagingSystem {

	private MessagingSystem() {}

	public static void showMessage(Model model, String messageId) {
	}
}
