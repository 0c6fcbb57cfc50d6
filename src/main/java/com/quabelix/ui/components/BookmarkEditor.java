package com.quabelix.ui.components;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Bookmark;
import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.tree.NodeTree;
import com.quabelix.util.StringUtils;
import com.quabelix.util.UnsafeConsumer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Allows to edit a bookmark: enter a name, modify the value and select some properties
 */
public class BookmarkEditor extends JPanel {

	private Model model;
	private Bookmark bookmark;
	private JTextField nameField;
	private JTextField valueField;

	private List<JCheckBox> attributeBoxes = new ArrayList<>();

	/**
	 * Constructor from a bookmark
	 * @param model the model
	 * @param bookmark the bookmark to edit and update
	 */
	public BookmarkEditor(Model model, Bookmark bookmark) {
		super();
		this.model = model;
		this.bookmark = bookmark;
		setName("BookmarkEditor");
		setLayout(new MigLayout("fill", "[][grow, fill]"));
		JPanel header = ComponentFactory.createHeader(this.model.getRscString(this, "HeaderTitle"), this.model.getRscString(this, "HeaderDescription"));
		JLabel nameLabel = new JLabel(this.model.getRscString(this, "Name"));
		this.nameField = new JTextField(10);
		JLabel valueLabel = new JLabel(this.model.getRscString(this, "Value"));
		this.valueField = new JTextField(10);
		add(header, "span 2, growx, pushx, wrap");
		add(nameLabel);
		add(this.nameField, "wrap");
		add(valueLabel);
		add(this.valueField, "wrap");
		// Runs after the header and field rows are added, so the attribute check boxes follow
		// below them.
		populateFields();
	}

	private void populateFields() {
		// A bookmark without a name is offered its raw value as the name.
		if (StringUtils.isBlank(this.bookmark.getName())) {
			this.nameField.setText(this.bookmark.getRawValue());
		} else {
			this.nameField.setText(this.bookmark.getName());
		}
		this.valueField.setText(this.bookmark.getRawValue());
		// Validity is computed once up front, then again on every edit of either field.
		updateValidity();
		TextComponentUtils.link(this.nameField, txt -> updateValidity());
		TextComponentUtils.link(this.valueField, txt -> updateValidity());
		for (String name : this.bookmark.getAttributes().keySet()) {
			String propertyName = this.model.getRscString(this, "Attribute." + name);
			JCheckBox checkBox = new JCheckBox(propertyName);
			// A box starts checked when the attribute has a non-empty value.
			checkBox.setSelected(!this.bookmark.getAttribute(name).isEmpty());
			// The box name holds the attribute key that getSelectedAttributes returns.
			checkBox.setName(name);
			this.attributeBoxes.add(checkBox);
			add(checkBox, "span 2, wrap");
		}
	}

	private void updateValidity() {
		var errors = collectErrors();
		var valid = errors.isEmpty();
		// Old and new values always differ, so the event fires on every call; the error list is
		// null when the form is valid.
		putClientProperty("Window.FormErrors", valid ? null : errors);
		firePropertyChange("Window.ValidForm", !valid, valid);
	}

	private List<String> collectErrors() {
		List<String> errors = new ArrayList<>();
		if (StringUtils.isBlank(this.nameField.getText())) {
			errors.add(this.model.getRscString(this, "NoName"));
		}
		if (StringUtils.isBlank(this.valueField.getText())) {
			errors.add(this.model.getRscString(this, "NoValue"));
		}
		return errors;
	}

	public String getBookmarkName() {
		return this.nameField.getText();
	}

	public String getBookmarkValue() {
		return this.valueField.getText();
	}

	public List<String> getSelectedAttributes() {
		return this.attributeBoxes.stream().filter(chBox -> chBox.isSelected()).map(chBox -> chBox.getName()).collect(Collectors.toList());
	}

	/**
	 * Pop up an editor for a bookmark. It updates the bookmark when approved.
	 * @param model the model
	 * @param parent the parent component
	 * @param bookmark the bookmark to edit
	 * @return true if the bookmark has been updated
	 */
	public static boolean editBookmark(Model model, JComponent parent, Bookmark bookmark) {
		var editor = new BookmarkEditor(model, bookmark);
		editor.putClientProperty("Window.RelativeComponent", parent);
		var approved = WindowUtils.showDialog(model, editor);
		if (approved) {
			bookmark.setName(editor.getBookmarkName());
			bookmark.setValue(editor.getBookmarkValue());
			var selected = editor.getSelectedAttributes();
			// Iterates over a copy of the keys, so setAttribute can change the attribute map
			// without disturbing the loop. Unchecked attributes are cleared; a checked box keeps its
			// attribute's value, or sets "true" when the value was empty.
			for (var name : new ArrayList<String>(bookmark.getAttributes().keySet())) {
				if (!selected.contains(name)) {
					bookmark.setAttribute(name, "");
				} else if (bookmark.getAttribute(name).isEmpty()) {
					bookmark.setAttribute(name, "true");
				}
			}
		}
		return approved;
	}

	/**
	 * A builder for a edit bookmark tree node editor from a {@link NodeTree}
	 * @param model the model
	 * @param parent the parent component
	 * @return the tree node editor
	 */
	public static BiFunction<Boolean, Bookmark, Bookmark> bookmarkEditor(Model model, JComponent parent) {
		return (newBookmark, bookmark) -> {
			// A new bookmark starts with an empty name and value; null is returned when the dialog
			// is not approved.
			var book = newBookmark ? new Bookmark("", "") : bookmark;
			var approved = editBookmark(model, parent, book);
			return approved ? book : null;
		};
	}

	/**
	 * Creates an action to edit bookmark associated by name.
	 * @param model the model
	 * @param nodeName the name of the bookmark node
	 * @param open called to open a bookmark, may be null
	 * @return the action to add to a menu or toolbar
	 */
	public static Action createTreeNodeEditorAction(Model model, String nodeName, UnsafeConsumer<Bookmark> open) {
		return new TreeNodeEditorAction(model, nodeName, open);
	}

	/**
	 * Edit bookmark associated by name.
	 */
	static final class TreeNodeEditorAction extends DefaultAction {

		private String nodeName;
		private Consumer<Bookmark> opener;

		public TreeNodeEditorAction(Model model, String nodeName, UnsafeConsumer<Bookmark> opener) {
			// The action's resource key is the node name followed by "Editor".
			super(model, nodeName + "Editor");
			this.nodeName = nodeName;
			this.opener = opener;
		}

		@Override
		protected final boolean perform(ActionEvent ae) throws Exception {
			var bookmarks = Bookmark.getBookmarks(getModel(), this.nodeName, n -> n);
			var tree = new NodeTree<Bookmark>(bookmarks, false);
			if (this.opener != null) {
				tree.onOpen(this.opener);
			}
			tree.enableEditing(bookmarkEditor(getModel(), tree), g -> {});
			tree.addManagementButtons();
			WindowUtils.showDialog(this, tree);
			// Nothing is saved unless the dialog is approved; approval saves both the bookmarks
			// and the settings.
			Node<Bookmark> bs = WindowUtils.isApproved(tree) ? tree.getNode() : null;
			if (bs == null) {
				return false;
			}
			Bookmark.saveBookmarks(getModel(), bs);
			getModel().saveSettings();
			return true;
		}

	}
}
