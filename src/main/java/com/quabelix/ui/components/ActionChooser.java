/*
 * Builds a panel where the user picks one action from the model's action map. setActionFilter
 * narrows the candidates, then initUI builds a tree grouped by category, and getSelectedAction
 * reads back the last action node selected. The filter is read only when initUI runs, so changing
 * it later leaves the tree as built. A double click on an action asks WindowUtils to accept the
 * enclosing window.
 */
package com.quabelix.ui.components;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Lists the registered actions that pass the filter, grouped by category, to choose one. A double click
 * on an action accepts the window.
 */
public class ActionChooser extends JPanel {

	private final Model model;
	private Predicate<Action> actionFilter = action -> true;
	/**
	 * Stays null until an action node is selected, and keeps its value when the selection is
	 * cleared.
	 */
	private Action selectedAction;

	public ActionChooser(Model model) {
		this.model = model;
		setName("ActionChooser");
		setLayout(new BorderLayout());
	}

	public void setActionFilter(Predicate<Action> filter) {
		this.actionFilter = filter;
	}

	/**
	 * Build the tree of the actions: one node by category (sorted), holding its actions sorted by name
	 */
	public void initUI() {
		ActionMap actionMap = model.getActionContext().getActionMap();
		// distinct is needed because several keys can map to the same action object. Actions are
		// sorted by name before grouping, so each list keeps that order, and the TreeMap orders
		// categories by name. Actions without a category go under "", which sorts first.
		Map<String, List<Action>> categories = Stream.of(actionMap.allKeys()).map(actionMap::get).distinct()
				.filter(actionFilter).sorted(Comparator.comparing(ActionChooser::getActionName))
				.collect(Collectors.groupingBy(action -> Objects.toString(action.getValue(DefaultAction.CATEGORY), ""),
						TreeMap::new, Collectors.toList()));
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		categories.forEach((category, actions) -> {
			DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(category);
			actions.forEach(action -> categoryNode.add(new DefaultMutableTreeNode(action, false)));
			root.add(categoryNode);
		});
		JTree tree = new JTree(root);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// getRowCount grows as each category expands. Action nodes are leaves that add no rows, so
		// every category is reached, e.g. 2 categories of 3 actions end at 8 rows.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				Object object = ((DefaultMutableTreeNode) value).getUserObject();
				if (!(object instanceof Action)) {
					return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
				}
				// Renders the action's name rather than its toString, then puts the action's small
				// icon in place of the default leaf icon.
				super.getTreeCellRendererComponent(tree, getActionName((Action) object), selected, expanded, leaf, row, hasFocus);
				setIcon((Icon) ((Action) object).getValue(Action.SMALL_ICON));
				return this;
			}
		});
		// Selecting a category keeps the last action chosen
		tree.addTreeSelectionListener(event -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			if (node != null && node.getUserObject() instanceof Action) {
				selectedAction = (Action) node.getUserObject();
			}
		});
		// Row 0 is the first category and row 1 its first action, so the first action starts
		// selected; a single-row tree selects row 0.
		tree.setSelectionRow(Math.min(1, tree.getRowCount() - 1));
		EventUtils.onDoubleClick(tree, event -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			// The location check ignores double clicks on empty space, which would otherwise
			// accept the previous selection.
			if (tree.getPathForLocation(event.getX(), event.getY()) != null && node != null
					&& node.getUserObject() instanceof Action) {
				WindowUtils.acceptWindow(this);
			}
		});
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(300, 400));
		add(scrollPane);
		putClientProperty(WindowUtils.DEFAULT_FOCUS, tree);
	}

	private static String getActionName(Action action) {
		return Objects.toString(action.getValue(Action.NAME), "");
	}

	/**
	 * @return the action chosen, null if there is none
	 */
	public Action getSelectedAction() {
		return selectedAction;
	}
}
