/*
 * Shows a freshly supplied panel in a dialog on each perform. Afterwards it saves settings for the
 * "Settings" id and tells OkCancel panels which way the dialog was closed.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import javax.swing.JPanel;

public class ShowDialogAction extends DefaultAction {

	private Supplier<JPanel> panelSupplier;

	public ShowDialogAction(Model model, String id, Supplier<JPanel> panelSupplier) {
		super(model, id);
		this.panelSupplier = panelSupplier;
	}

	protected boolean perform(ActionEvent ae) throws Exception {
		JPanel content = panelSupplier.get();
		boolean ok = WindowUtils.showDialog(this, content);
		// Settings are saved whether the dialog was approved or cancelled.
		if ("Settings".equals(getValue("Default"))) {
			getModel().saveSettings();
		}
		if (content instanceof OkCancel) {
			if (ok) {
				((OkCancel)content).ok();
			} else {
				((OkCancel)content).cancel();
			}
		}
		return ok;
	}
	
	public interface OkCancel {
		void ok();
		/**
		 * Panels that need no cancel handling implement only ok.
		 */
		default void cancel() {}
	}

}
