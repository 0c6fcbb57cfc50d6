package com.quabelix.ui.components.tree;

import com.quabelix.model.Node;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.JPanel;

/**
 * SKELETON: a tree of a node in a dialog panel.
 *
 * @param <T> the type of the elements
 */
public class NodeTree<T> extends JPanel {

	private final Node<T> node;

	public NodeTree(Node<T> node, boolean showRoot) {
		this.node = node;
	}

	public void enableEditing(BiFunction<Boolean, T, T> editor, Consumer<Node<T>> onChange) {
	}

	public void addManagementButtons() {
	}

	public Node<T> getNode() {
		return node;
	}

	public void onOpen(Consumer<T> opener) {
	}
}
