/*
 * Runs the action context's last action again with its last command. afterAction then restores
 * that action as the last one, so Repeat can be chained.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.ui.ApplicationActions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Performs the last action performed again.
 */
public class RepeatAction extends DefaultAction {

	public RepeatAction(Model model) {
		super(model, "Repeat");
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		Action lastAction = getModel().getActionContext().getLastAction();
		// Nothing to repeat, or Repeat was itself last, which would call itself.
		if (lastAction == null || lastAction == this) {
			return false;
		}
		// A DefaultAction replays the command of its own last event; any other action uses its
		// ACTION_COMMAND_KEY value.
		String command = lastAction instanceof DefaultAction ? ((DefaultAction) lastAction).getLastCommand()
				: (String) lastAction.getValue(Action.ACTION_COMMAND_KEY);
		lastAction.actionPerformed(new ActionEvent(ae.getSource(), ae.getID(), command));
		return true;
	}

	@Override
	protected void afterAction(ActionEvent ae, boolean ok) {
		// The repeated action stays the last one, so Repeat repeats it again
		ApplicationActions actionContext = getModel().getActionContext();
		Action lastAction = actionContext.getLastAction();
		super.afterAction(ae, ok);
		actionContext.setLastAction(lastAction);
	}
}
