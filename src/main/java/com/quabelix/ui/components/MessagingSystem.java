package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.ui.DialogUtils;

/**
 * Messages shown to the user once, such as the start-up message of a user interface.
 */
public final class MessagingSystem {

	private MessagingSystem() {}

	/**
	 * Show the message of the resources "&lt;messageId&gt;.Window.Message" (and its ".Window.Type" and ".Window.Title")
	 * unless the setting "&lt;messageId&gt;.ShowAtStartUp" is false, which it becomes once the message is shown.
	 */
	public static void showMessage(Model model, String messageId) {
		String showKey = messageId + ".ShowAtStartUp";
		if (model.getBoolParam(showKey, true)) {
			model.setParam(showKey, "false");
			DialogUtils.showMessage(model, messageId);
		}
	}
}
