package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.ui.components.tree.NodeTree;

import java.awt.event.ActionEvent;
import java.util.function.BiFunction;

public class TreeNodeEditorAction extends DefaultAction {
	
	private String nodeName;

	/**
	 * @param model is the model holding the parameters
	 * @param nodeName is the name of the parameter node to edit
	 */
	public TreeNodeEditorAction(Model model, String nodeName) {
		this(model, nodeName, null);
	}
	
	/**
	 * @param model is the model holding the parameters
	 * @param nodeName is the name of the parameter node to edit
	 * @param nameGetter is not used
	 */
	public TreeNodeEditorAction(Model model, String nodeName, BiFunction<Boolean, String, String> nameGetter) {
		// The action id is the node name plus "Editor", e.g. "Fonts" gives "FontsEditor".
		super(model, nodeName + "Editor");
		this.nodeName = nodeName;
	}
	
	protected boolean perform(ActionEvent ae) throws Exception {
		Node<String> configuredNode = getModel().getParamNode(nodeName, true);
		NodeTree<String> nodeTree = new NodeTree<>(configuredNode, true);
		BiFunction<Boolean, String, String> nameGetter = TextComponentUtils.createTextEditor(nodeTree);
		nodeTree.enableEditing(nameGetter, (node) -> {});
		nodeTree.addManagementButtons();
		WindowUtils.showDialog(this, nodeTree);
		Node<String> optionsNode = null;
		// A cancelled dialog leaves optionsNode null, so nothing is stored or saved.
		if (WindowUtils.isApproved(nodeTree)) {
			optionsNode = nodeTree.getNode();
		}
		if (optionsNode == null) {
			return false;
		}
		// The edited node replaces the parameters and is written to the settings right away.
		getModel().setParamNode(optionsNode, true);
		getModel().saveSettings();
		return true;
	}

}
