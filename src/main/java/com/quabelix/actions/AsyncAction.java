package com.quabelix.actions;

import com.quabelix.model.Model;

/**
 * An action whose work goes on after actionPerformed returns: it keeps its event (getActionEvent) for that work.
 */
public abstract class AsyncAction extends DefaultAction {

	public AsyncAction(Model model, String id) {
		super(model, id);
	}
}
