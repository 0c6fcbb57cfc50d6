package com.quabelix.ui.components.tree;

import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.event.KeyEvent;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * A tree of a node in a dialog panel. The tree works on its own copy of the node, so the node given
 * stays unchanged: getNode gives the edited copy.
 * Folders are sub-nodes, elements are leaves. Texts and icons of the buttons come from the resources
 * "NodeTree.<Button>.text" and "NodeTree.<Button>.icon".
 *
 * @param <T> the type of the elements
 */
public class NodeTree<T> extends JPanel {

	private final DefaultMutableTreeNode root;
	private final DefaultTreeModel treeModel;
	private final JTree tree;
	private BiFunction<Boolean, T, T> editor;
	private Consumer<Node<T>> onChange;

	public NodeTree(Node<T> node, boolean showRoot) {
		super(new MigLayout("fill", "[grow, fill][]", "[grow, fill]"));
		root = toTreeNode(node);
		// Folders ask if they allow children, so an empty folder still shows as a folder.
		treeModel = new DefaultTreeModel(root, true);
		tree = new JTree(treeModel);
		tree.setRootVisible(showRoot);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		add(new JScrollPane(tree), "w 250:350, h 200:300");
	}

	/**
	 * @param editor makes a new element when its Boolean is true, else edits the element given; null means cancelled
	 * @param onChange called with the edited node after each change
	 */
	public void enableEditing(BiFunction<Boolean, T, T> editor, Consumer<Node<T>> onChange) {
		this.editor = editor;
		this.onChange = onChange;
	}

	/** Add the buttons to add an element or a folder, edit, remove, move up and down */
	public void addManagementButtons() {
		JPanel buttons = new JPanel(new MigLayout("insets 0, wrap 1", "[fill]"));
		addButton(buttons, "AddElement", () -> {
			T element = editor.apply(true, null);
			if (element != null) {
				insert(new DefaultMutableTreeNode(element, false));
			}
		});
		addButton(buttons, "AddFolder", () -> {
			String name = TextComponentUtils.createTextEditor(this).apply(true, "");
			if (StringUtils.isNotBlank(name)) {
				insert(new DefaultMutableTreeNode(name, true));
			}
		});
		addButton(buttons, "Edit", this::edit);
		addButton(buttons, "Remove", () -> {
			DefaultMutableTreeNode selected = getSelected();
			if (selected != null) {
				treeModel.removeNodeFromParent(selected);
				changed();
			}
		});
		addButton(buttons, "MoveUp", () -> move(-1));
		addButton(buttons, "MoveDown", () -> move(1));
		add(buttons, "top");
	}

	/** @return a new node built from the tree, with the changes made */
	public Node<T> getNode() {
		return toNode(root);
	}

	/** @param opener called with the element double-clicked, or selected when Enter is pressed */
	public void onOpen(Consumer<T> opener) {
		Runnable open = () -> {
			DefaultMutableTreeNode selected = getSelected();
			if (selected != null && !selected.getAllowsChildren()) {
				opener.accept((T) selected.getUserObject());
			}
		};
		EventUtils.onDoubleClick(tree, e -> open.run());
		EventUtils.addShortcut(tree, KeyEvent.VK_ENTER, 0, "open", e -> open.run());
	}

	private void addButton(JPanel buttons, String id, Runnable onClick) {
		Model model = Model.FIRST_MODEL;
		JButton button = new JButton(model.getRscString("NodeTree." + id + ".text"), model.getRscIcon("NodeTree." + id + ".icon", 16));
		button.addActionListener(e -> onClick.run());
		buttons.add(button);
	}

	/** Insert in the selected folder, else after the selected element, else at the end */
	private void insert(DefaultMutableTreeNode child) {
		DefaultMutableTreeNode selected = getSelected();
		DefaultMutableTreeNode parent = root;
		int index = root.getChildCount();
		if (selected != null && selected.getAllowsChildren()) {
			parent = selected;
			index = selected.getChildCount();
		} else if (selected != null) {
			parent = (DefaultMutableTreeNode) selected.getParent();
			index = parent.getIndex(selected) + 1;
		}
		treeModel.insertNodeInto(child, parent, index);
		select(child);
		changed();
	}

	/** Edit the selected element with the editor, or rename the selected folder */
	private void edit() {
		DefaultMutableTreeNode selected = getSelected();
		if (selected == null) {
			return;
		}
		Object value;
		if (selected.getAllowsChildren()) {
			value = TextComponentUtils.createTextEditor(this).apply(false, (String) selected.getUserObject());
			value = StringUtils.isBlank((String) value) ? null : value;
		} else {
			value = editor.apply(false, (T) selected.getUserObject());
		}
		if (value != null) {
			selected.setUserObject(value);
			treeModel.nodeChanged(selected);
			changed();
		}
	}

	private void move(int step) {
		DefaultMutableTreeNode selected = getSelected();
		if (selected == null) {
			return;
		}
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
		int index = parent.getIndex(selected) + step;
		if (index >= 0 && index < parent.getChildCount()) {
			treeModel.removeNodeFromParent(selected);
			treeModel.insertNodeInto(selected, parent, index);
			select(selected);
			changed();
		}
	}

	/** @return the selected tree node, null when none or the root is selected */
	private DefaultMutableTreeNode getSelected() {
		DefaultMutableTreeNode selected = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		return selected == root ? null : selected;
	}

	private void select(TreeNode treeNode) {
		TreePath path = new TreePath(treeModel.getPathToRoot(treeNode));
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	private void changed() {
		if (onChange != null) {
			onChange.accept(getNode());
		}
	}

	private DefaultMutableTreeNode toTreeNode(Node<T> node) {
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node.getName(), true);
		node.forEach(subNode -> treeNode.add(toTreeNode(subNode)), element -> treeNode.add(new DefaultMutableTreeNode(element, false)));
		return treeNode;
	}

	private Node<T> toNode(DefaultMutableTreeNode treeNode) {
		Node<T> node = new Node<>((String) treeNode.getUserObject());
		for (int i = 0; i < treeNode.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) treeNode.getChildAt(i);
			if (child.getAllowsChildren()) {
				node.addNode(toNode(child));
			} else {
				node.addElement((T) child.getUserObject());
			}
		}
		return node;
	}
}
