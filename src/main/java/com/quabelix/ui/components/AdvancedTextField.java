/*
 * Extends a text field with a placeholder, per-field history, bookmarks and regular-expression
 * checking, all configured from resource keys of the form "TextField.<name>.<property>" read once
 * by applyProperties. History and bookmarks are stored as model parameters holding entries joined
 * by "¦", newest first. Focus loss, Enter and setText write the current text through
 * addTextToHistory and storeValue, and popups and Ctrl shortcuts read those strings back into
 * menus. The name must be set before applyProperties runs because every key is built from
 * getName().
 */
package com.quabelix.ui.components;

import com.quabelix.model.History;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;

/**
 * An advanced JTextField that includes a few additional features:
 * <ul>
 * <li>placeHolder (text displayed when no text)
 * <li>history to display the last values entered
 * <li>ctrl H pops up the history
 * <li>ctrl B pops up the bookmarks
 * <li>esc automatically clears the field (@see TextComponentUtils)
 * <li>and more configured in a resource file
 * </ul>
 * <p>
 * For Pro version, can filter the history by typing <i>filter</i> and ctrl H
 * <p>
 * This component allows regular expression value that turns the text red if it's an invalid regular
 * expression
 * @see TextComponentUtils
 */
public class AdvancedTextField extends JTextField {

	/**
	 * Shared by every instance: each name passed to a constructor, kept in insertion order with
	 * duplicates collapsed.
	 */
	private static final Set<String> textFieldNames = new LinkedHashSet<>();

	/**
	 * Stored keys are built as prefix + '>' + field name, so a field named "Search" keeps its
	 * history under "TextField.History>Search".
	 */
	public static final String HISTORY_PREFIX = "TextField.History";
	public static final String BOOKMARKS_PREFIX = "TextField.Bookmarks";
	public static final String MAX_HISTORY = "TextField.History.Max";
	public static final String MAX_BOOKMARKS = "TextField.Bookmarks.Max";
	public static final int DEFAULT_MAX_HISTORY = 10;
	public static final int DEFAULT_MAX_BOOKMARKS = 20;
	private String placeHolder;
	private FocusListener placeHolderListener;
	private boolean useLastValue;
	private boolean resizable = true;
	private boolean historyEnabled = false;
	/**
	 * Built lazily on the first Ctrl+Up/Down by navigateHistory. After that, storeValue also
	 * pushes each new history entry into it.
	 */
	private History history;
	private boolean regularExpression = false;
	/**
	 * Kept so that setRegularExpression can remove the same listener when the mode is turned off.
	 */
	private DocumentListener regExpListener;
	protected Model model;

	/**
	 * The name is set first because applyProperties and every key helper call getName().
	 */
	public AdvancedTextField(Model model, String name) {
		this.model = model;
		setName(name);
		textFieldNames.add(name);
		TextComponentUtils.clearOnEscape(this);
		applyProperties();
	}

	/**
	 * Order matters: the "Value" parameter or "DefaultValue" sets the initial text, and then
	 * IsParam or UseLastValue may replace it. Regular-expression mode is applied last so that it
	 * validates the final text.
	 */
	protected void applyProperties() {
		var name = getName();
		setColumns(this.model.getRscInt(makeKey("Columns"), 20));
		// The Mac-specific placeholder wins only when its resource is non-empty; otherwise the
		// generic one is used.
		if (UIUtils.IS_MAC_OS && !getStringProperty("Placeholder.mac").isEmpty()) {
			setPlaceHolder(getStringProperty("Placeholder.mac"));
		} else {
			setPlaceHolder(getStringProperty("Placeholder"));
		}
		var tooltip = getStringProperty("Tooltip");
		if (UIUtils.IS_MAC_OS && !getStringProperty("Tooltip.mac").isEmpty()) {
			tooltip = getStringProperty("Tooltip.mac");
		}
		if (!tooltip.isEmpty()) {
			setToolTipText(tooltip);
		}
		setEnabled(this.model.getRscBoolean(makeKey("Enabled"), true));
		this.resizable = this.model.getRscBoolean(makeKey("Resizable"), true);
		var value = this.model.getParam(makeKey("Value"));
		if (value.isEmpty()) {
			value = getStringProperty("DefaultValue");
		}
		if (!value.isEmpty()) {
			// super.setText bypasses the override, so the initial value is not recorded in
			// history.
			super.setText(value);
		}
		// For parameter fields, the text mirrors the model parameter keyed by the bare field name.
		// Each edit writes it back, and clearing the text removes the setting.
		if (getBooleanProperty("IsParam")) {
			setText(this.model.getParamOrDefault(name, value));
			TextComponentUtils.link(this, s -> {
				if (s.isEmpty()) {
					this.model.getSettings().remove(name);
				} else {
					this.model.setParam(name, s);
				}
			});
		} else {
			setUseLastValue(getBooleanProperty("UseLastValue"));
		}
		if (getBooleanProperty("History")) {
			enableHistory(true);
		}
		if (getBooleanProperty("BookmarkAndHistory")) {
			enableBookmarkAndHistory();
		}
		if (getBooleanProperty("SelectAll")) {
			selectAll();
		}
		setRegularExpression(getBooleanProperty("IsRegExp"));
	}

	private boolean getBooleanProperty(String name) {
		return this.model.getRscBoolean(makeKey(name), false);
	}

	private String getStringProperty(String name) {
		return this.model.getRscString(makeKey(name));
	}

	/**
	 * For example, a field "Search" with property "Columns" gives "TextField.Search.Columns".
	 */
	private String makeKey(String name) {
		return "TextField." + getName() + '.' + name;
	}

	public String getPlaceHolder() {
		return placeHolder;
	}

	/**
	 * Defines the place holder, if null or empty string, it means no place holder.
	 */
	public void setPlaceHolder(String placeHolder) {
		// At most one repaint listener is installed. It exists only while the placeholder is
		// non-blank, because paintComponent hides the placeholder while the field has focus.
		this.placeHolder = placeHolder;
		if (StringUtils.isBlank(placeHolder) && this.placeHolderListener != null) {
			removeFocusListener(this.placeHolderListener);
			this.placeHolderListener = null;
		}
		if (StringUtils.isNotBlank(placeHolder) && this.placeHolderListener == null) {
			this.placeHolderListener = new FocusListener() {
				@Override
				public final void focusGained(FocusEvent e) {
					repaint();
				}
				@Override
				public final void focusLost(FocusEvent e) {
					repaint();
				}
			};
			addFocusListener(this.placeHolderListener);
		}
	}

	public boolean isUseLastValue() {
		return this.useLastValue;
	}

	/**
	 * Defines whether the last value is stored and displayed by default
	 * @param use true to use the last value and replace the default value
	 */
	public void setUseLastValue(boolean use) {
		this.useLastValue = use;
		if (use) {
			// The first "¦"-separated entry is the most recent value. Splitting an empty string
			// yields [""], which the isEmpty check skips.
			String[] fieldHistory = this.model.getParam(makeHistoryKey('>', "")).split("¦");
			if (!fieldHistory[0].isEmpty()) {
				super.setText(fieldHistory[0]);
				selectAll();
			}
			// Listeners are added even when history is off; addTextToHistory then only saves this
			// single last value.
			addHistoryListeners();
		}
	}

	public void enableBookmarkAndHistory() {
		// Passing false leaves the popup trigger and context-menu key to the combined
		// bookmarks-and-history menu registered below.
		enableHistory(false);
		EventUtils.addShortcut(this, KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK, "showBookmarks", e -> {
			// The magic caret position is null until the caret has moved; the menus then show at the
			// field's top left corner.
			Point p = Objects.requireNonNullElse(getCaret().getMagicCaretPosition(), new Point());
			createBookmarksMenu("").show(this, p.x, p.y);
		});
		EventUtils.onPopupTrigger(this, e -> showHistoryPopup(e.getPoint(), false));
		EventUtils.addShortcut(this, KeyEvent.VK_CONTEXT_MENU, 0, "showHistoryAndBookmarks", e -> showHistoryPopup(getCaret().getMagicCaretPosition(), false));
		EventUtils.addShortcut(this, KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK, "navigateHistoryDown", e -> navigateHistory(true));
		EventUtils.addShortcut(this, KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK, "navigateHistoryUp", e -> navigateHistory(false));
	}

	/**
	 * Listeners are skipped when setUseLastValue already added them. In the Pro app, Ctrl+H
	 * filters the popup by the current text instead of showing the plain history.
	 */
	private void enableHistory(boolean popup) {
		this.historyEnabled = true;
		if (!this.useLastValue) {
			addHistoryListeners();
		}
		if (this.model.getApp().isPro()) {
			EventUtils.addShortcut(this, KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK, "showFilteredHistoryAndBookmarks", e -> showHistoryPopup(getCaret().getMagicCaretPosition(), true));
		} else {
			EventUtils.addShortcut(this, KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK, "showHistory", e -> showHistory(getCaret().getMagicCaretPosition()));
		}
		if (popup) {
			EventUtils.onPopupTrigger(this, e -> showHistory(e.getPoint()));
			EventUtils.addShortcut(this, KeyEvent.VK_CONTEXT_MENU, 0, "showHistory", e -> showHistory(getCaret().getMagicCaretPosition()));
		}
	}

	/**
	 * Text is recorded when the field loses focus and when Enter fires the action listener.
	 */
	private void addHistoryListeners() {
		addFocusListener(new FocusAdapter() {
			@Override
			public final void focusLost(FocusEvent e) {
				addTextToHistory();
			}
		});
		addActionListener(e -> addTextToHistory());
	}

	@Override
	public void setText(String text) {
		if (!text.equals(getText())) {
			super.setText(text);
			addTextToHistory();
		}
	}

	/**
	 * With history off, only a UseLastValue field saves its whole text as the single stored value.
	 * With history on, nothing is stored when the maximum is 0, when the text has fewer than 3
	 * characters, or when it equals the newest entry.
	 */
	public void addTextToHistory() {
		if (!this.historyEnabled) {
			if (this.model.getRscBoolean(makeKey("UseLastValue"), false)) {
				this.model.setParam(makeHistoryKey('>', ""), getText());
			}
			return;
		}
		var max = this.model.getIntParam(MAX_HISTORY, DEFAULT_MAX_HISTORY);
		if (max == 0) {
			return;
		}
		if (getText().length() < 3) {
			return;
		}
		String previous = this.model.getParam(makeHistoryKey('>', "")).split("¦")[0];
		if (previous.equals(getText())) {
			return;
		}
		storeValue(HISTORY_PREFIX, max, false);
	}

	/**
	 * Puts the text first, then appends up to max-1 older entries that differ from it; a dropped
	 * duplicate still uses up a slot. For example, stored "b¦a¦c" with text "a" and max 3 gives
	 * "a¦b". Bookmarks pass globalSave, so they are written to the root model while still being
	 * keyed by this field's name.
	 */
	private void storeValue(String prefix, int max, boolean globalSave) {
		var text = getText();
		var model = this.model;
		while (globalSave && model.getParent() != null) {
			model = model.getParent();
		}
		var history = model.getParam(makeHistoryKey(prefix));
		var st = text;
		if (history.length() > 0) {
			var histories = history.split("¦");
			for (int i = 0; i < max - 1 && i < histories.length; i++) {
				String previous = histories[i];
				if (!previous.equals(text)) {
					st += "¦" + previous;
				}
			}
		}
		model.setParam(makeHistoryKey(prefix) , st);
		if (prefix.equals(HISTORY_PREFIX) && this.history != null) {
			this.history.addHistory(text);
		}
	}

	private String makeHistoryKey(char sep, String suffix) {
		return makeHistoryKey(sep, HISTORY_PREFIX, suffix);
	}

	private String makeHistoryKey(String prefix) {
		return makeHistoryKey('>', prefix, "");
	}

	private String makeHistoryKey(char sep, String prefix, String suffix) {
		return prefix + sep + getName() + suffix;
	}

	/**
	 * Bookmarks come first, then a labelled separator, then history. The filter is the lowercased
	 * text, matched against lowercased entries with contains, and an empty filter matches
	 * everything. Nothing is shown when both menus are empty. A null point places the menu at the
	 * field's top-left corner.
	 */
	private void showHistoryPopup(Point p, boolean filtered) {
		var menu = new JPopupMenu();
		var filter = filtered ? getText().toLowerCase() : "";
		var history = createEntriesMenu(HISTORY_PREFIX, filter);
		var bookmarks = createBookmarksMenu(filter);
		if (history.getComponentCount() + bookmarks.getComponentCount() == 0) {
			return;
		}
		Stream.of(bookmarks.getComponents()).forEach(menu::add);
		addSeparator(history, HISTORY_PREFIX);
		Stream.of(history.getComponents()).forEach(menu::add);
		p = Objects.requireNonNullElse(p, new Point());
		menu.show(this, p.x, p.y);
	}

	/**
	 * Unlike the combined popup, this menu is shown even when there is no history.
	 */
	private void showHistory(Point p) {
		var menu = createEntriesMenu(HISTORY_PREFIX, "");
		p = Objects.requireNonNullElse(p, new Point());
		menu.show(this, p.x, p.y);
	}

	/**
	 * The "add to bookmarks" item goes in at index 0, and the separator is then inserted above it.
	 */
	private JPopupMenu createBookmarksMenu(String filter) {
		var menu = createEntriesMenu(BOOKMARKS_PREFIX, filter);
		if (!getText().isEmpty()) {
			JMenuItem mi = new JMenuItem(this.model.getRscString("AddTextToBookmarks"));
			mi.addActionListener(e -> storeValue(BOOKMARKS_PREFIX, this.model.getIntParam(MAX_BOOKMARKS, DEFAULT_MAX_BOOKMARKS), true));
			menu.add(mi, 0);
		}
		addSeparator(menu, BOOKMARKS_PREFIX);
		return menu;
	}

	/**
	 * The separator label comes from the resource "<prefix>.separator" and is added only when the
	 * menu already has items.
	 */
	private void addSeparator(JPopupMenu menu, String prefix) {
		if (menu.getComponentCount() > 0) {
			menu.add(ComponentFactory.createSeparator(this.model.getRscString(prefix + ".separator")), 0);
		}
	}

	/**
	 * Each item carries the full entry as its action command. Choosing it calls setText, which
	 * records the value again as the newest history entry. The entry equal to the current text is
	 * shown in bold.
	 */
	private JPopupMenu createEntriesMenu(String prefix, String filter) {
		var history = new JPopupMenu();
		var historyValue = this.model.getParam(makeHistoryKey(prefix));
		if (historyValue.isEmpty()) {
			return history;
		}
		var hist = Stream.of(historyValue.split("¦")).filter(h -> {
			return h.toLowerCase().contains(filter);
		}).collect(Collectors.toList());
		for (var h : hist) {
			var label = abbreviate(h);
			JMenuItem mi = new JMenuItem(label);
			if (!label.equals(h)) {
				mi.setToolTipText(h);
			}
			mi.setActionCommand(h);
			mi.addActionListener(e -> setText(e.getActionCommand()));
			if (getText().equals(h)) {
				FontUtils.makeBold(mi);
			}
			history.add(mi);
		}
		return history;
	}

	/**
	 * Navigate the history with ctrl down/up
	 */
	private void navigateHistory(boolean next) {
		// Built from the stored history string and the current maximum.
		if (this.history == null) {
			var historyKey = makeHistoryKey('>', HISTORY_PREFIX, "");
			var historyValue = this.model.getParam(historyKey);
			var histories = Stream.of(historyValue.split("¦")).collect(Collectors.toList());
			var max = this.model.getIntParam(MAX_HISTORY, DEFAULT_MAX_HISTORY);
			this.history = new History(historyKey, histories, max);
		}
		// Ctrl+Down passes -1, Ctrl+Up passes 1; a step landing on the text shown steps once more.
		var historyValue = this.history.getHistoryValue(next ? -1 : 1);
		historyValue = historyValue.equals(getText()) ? this.history.getHistoryValue(next ? -1 : 1) : historyValue;
		// A blank step, such as an empty history, leaves the text unchanged.
		if (StringUtils.isNotBlank(historyValue)) {
			setText(historyValue);
		}
	}

	/**
	 * Texts under 70 characters are returned as they are. Longer ones keep their first 30 and last
	 * 35 characters, so a 100-character text becomes 70 characters including " ... ".
	 */
	private static String abbreviate(String text) {
		int maxChar = 70;
		if (text.length() < maxChar) {
			return text;
		}
		return text.substring(0, 30) + " ... " + text.substring(text.length() - maxChar / 2);
	}

	/**
	 * Returns the live shared set, not a copy.
	 */
	public static Set<String> getTextFieldNames() {
		return textFieldNames;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.placeHolder == null || this.placeHolder.isEmpty() || !getText().isEmpty() || hasFocus()) {
			return;
		}
		var g2 = (Graphics2D) g;
		Map hints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
		if (hints != null) {
			g2.addRenderingHints(hints);
		}
		g2.setColor(getDisabledTextColor());
		g2.drawString(this.placeHolder, getInsets().left, g2.getFontMetrics().getMaxAscent() + getInsets().top);
	}

	@Override
	public Dimension getMaximumSize() {
		if (this.resizable) {
			return super.getMaximumSize();
		}
		return getPreferredSize();
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	/**
	 * Allow to indicate if the entered value is a regular expression. It turns the text red if it's invalid.
	 */
	public void setRegularExpression(boolean isRegularExpression) {
		// Only actual transitions act, so repeating the current mode never adds a second listener.
		// Turning the mode off validates "", which always compiles, to restore the normal colour
		// and tooltip.
		if (this.regularExpression && !isRegularExpression) {
			updateRegExpStatus("");
			getDocument().removeDocumentListener(this.regExpListener);
		} else if (!this.regularExpression && isRegularExpression) {
			updateRegExpStatus(getText());
			this.regExpListener = TextComponentUtils.createTextChangeListener( s -> updateRegExpStatus(s));
			getDocument().addDocumentListener(this.regExpListener);
		}
		this.regularExpression = isRegularExpression;
	}

	public boolean isRegularExpression() {
		return this.regularExpression;
	}

	/**
	 * A valid pattern restores the look-and-feel foreground and the resource tooltip, with an
	 * empty resource clearing the tooltip. An invalid one turns the text red and shows the error
	 * index and description.
	 */
	private void updateRegExpStatus(String regExp) {
		try {
			Pattern.compile(regExp);
			setForeground(UIManager.getColor("TextField.foreground"));
			String tooltip = this.model.getRscString("TextField." + getName() + ".Tooltip");
			setToolTipText(tooltip.isEmpty() ? null : tooltip);
		} catch(PatternSyntaxException e) {
			setForeground(Color.RED);
			setToolTipText("Invalid regular expression around position " + e.getIndex() + ". " + e.getDescription());
		}
	}
}
