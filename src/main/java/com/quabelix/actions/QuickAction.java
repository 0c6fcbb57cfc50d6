package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action that runs a function or a listener. Its text, icon and shortcut come from the resources.
 */
public class QuickAction extends DefaultAction {

	private ActionFunction function;
	private ActionListener listener;

	public QuickAction(Model model, String id, ActionFunction function) {
		super(model, id);
		this.function = function;
	}

	public QuickAction(Model model, String id, ActionListener listener) {
		super(model, id);
		this.listener = listener;
	}

	/** An action without model, which only carries its command */
	public QuickAction(String command, ActionListener listener) {
		this(null, command, listener);
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		if (function != null) {
			return function.execute();
		}
		listener.actionPerformed(ae);
		return true;
	}
}
