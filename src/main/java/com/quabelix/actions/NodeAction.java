/*
 * Pops up a menu built from a node of actions at the current mouse pointer. The supplier is called
 * on every perform, so the menu shows the node as it is at that moment.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.model.Node;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class NodeAction extends DefaultAction {
	
	private Supplier<Node<Action>> actionsSupplier;

	public NodeAction(Model model, Node<Action> actions) {
		// Uses the node's name as the action id.
		this(model, actions.getName(), () -> actions);
	}

	public NodeAction(Model model, String id, Supplier<Node<Action>> actionsSupplier) {
		super(model, id);
		this.actionsSupplier = actionsSupplier;
	}
	
	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		JMenu menu = getModel().getActionContext().createMenu(actionsSupplier.get());
		// Show menu item at the mouse position (not where the button is)
		JPanel userInterface = getModel().getApp().getUserInterface();
		Point location = userInterface.getLocationOnScreen();
		Point pt = MouseInfo.getPointerInfo().getLocation();
		// Converts screen coordinates to user-interface coordinates, then adds 20 pixels down. For
		// example, pointer (500,300) and origin (100,50) give (400,270).
		menu.getPopupMenu().show(userInterface, pt.x - location.x, pt.y - location.y + 20);
		// Always reports false, so afterAction logs the action as not performed.
		return false;
	}
	
	public Node<Action> getActions() {
		return actionsSupplier.get();
	}

}
