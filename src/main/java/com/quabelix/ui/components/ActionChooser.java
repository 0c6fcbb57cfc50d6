package com.quabelix.ui.components;

import com.quabelix.model.Model;

import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * SKELETON: lists the registered actions to choose one.
 */
public class ActionChooser extends JPanel {

	public ActionChooser(Model model) {
	}

	public void setActionFilter(Predicate<Action> filter) {
	}

	public void initUI() {
	}

	public Action getSelectedAction() {
		return null;
	}
}
