package com.quabelix.ui.components;

import com.quabelix.ui.FontUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import com.formdev.flatlaf.FlatClientProperties;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;
import net.miginfocom.swing.MigLayout;

/**
 * Factory of common components: headers, labels, separators, switches and buttons with a dropdown.
 */
public final class ComponentFactory {

	private ComponentFactory() {}

	/**
	 * A header with a bold title above its description
	 */
	public static JPanel createHeader(String title, String description) {
		JPanel header = new JPanel(new MigLayout("wrap, insets 0 0 n 0", "[grow, fill]"));
		JLabel titleLabel = new JLabel(title);
		FontUtils.makeBold(titleLabel);
		FontUtils.resizeFont(titleLabel, 1.3f);
		header.add(titleLabel);
		header.add(createMultilineLabel(description));
		header.add(new JSeparator());
		return header;
	}

	/**
	 * A label that keeps the line breaks of its text
	 */
	public static JComponent createMultilineLabel(String text) {
		JTextArea label = new JTextArea(text);
		label.setEditable(false);
		label.setFocusable(false);
		label.setOpaque(false);
		label.setBorder(null);
		label.setFont(UIManager.getFont("Label.font"));
		return label;
	}

	/**
	 * A switch painted as a track with a knob, on the right when selected
	 */
	public static JToggleButton createOnOffButton() {
		JToggleButton button = new JToggleButton() {
			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				int height = getHeight() - 4;
				int width = Math.min(getWidth() - 4, height * 2);
				Color on = UIManager.getColor("Component.accentColor");
				g2.setColor(isSelected() ? (on == null ? new Color(0x2675BF) : on) : Color.GRAY);
				g2.fillRoundRect(2, 2, width, height, height, height);
				g2.setColor(isEnabled() ? Color.WHITE : Color.LIGHT_GRAY);
				g2.fillOval(isSelected() ? width - height + 4 : 4, 4, height - 4, height - 4);
				g2.dispose();
			}
		};
		button.setPreferredSize(new Dimension(44, 24));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		return button;
	}

	/**
	 * A label whose text can be selected and copied
	 */
	public static JComponent createSelectableLabel(String text) {
		JTextField label = new JTextField(text);
		label.setEditable(false);
		label.setOpaque(false);
		label.setBorder(null);
		label.setFont(UIManager.getFont("Label.font"));
		return label;
	}

	/**
	 * A separator line after its title, if any
	 */
	public static JComponent createSeparator(String title) {
		JPanel separator = new JPanel(new MigLayout("insets 0 n 0 n", "[][grow, fill]"));
		separator.setOpaque(false);
		if (!title.isEmpty()) {
			JLabel label = new JLabel(title);
			label.setForeground(UIManager.getColor("Label.disabledForeground"));
			separator.add(label);
		}
		separator.add(new JSeparator(), title.isEmpty() ? "span 2" : "");
		return separator;
	}

	/**
	 * A button that performs the current action, and an arrow button beside it that shows all the actions in a popup.
	 * The current action is the one with the value "DropdownActive", else the first; choosing another one in the
	 * popup performs it and makes it the current one. Both buttons carry the actions in the client property
	 * "DropdownActions".
	 *
	 * @return the panel whose first child is the button
	 */
	public static JComponent createButtonWithDropdown(List<Action> actions) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setOpaque(false);
		Action active = actions.stream().filter(a -> Boolean.TRUE.equals(a.getValue("DropdownActive"))).findFirst()
				.orElse(actions.isEmpty() ? null : actions.get(0));
		JButton button = new JButton(active);
		JButton arrow = IconFontSwing.buildButton(FontAwesome.CARET_DOWN);
		JPopupMenu menu = new JPopupMenu();
		for (Action action : actions) {
			menu.add(action).addActionListener(e -> {
				actions.forEach(a -> a.putValue("DropdownActive", a == action ? Boolean.TRUE : null));
				button.setAction(action);
			});
		}
		arrow.addActionListener(e -> menu.show(button, 0, button.getHeight()));
		for (JButton b : List.of(button, arrow)) {
			b.putClientProperty("DropdownActions", actions);
			panel.add(b);
		}
		arrow.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		return panel;
	}

	/**
	 * Gives the button the look of the IntelliJ tool bar buttons: no border until the mouse is over it
	 */
	public static void decorateIntelliJButton(AbstractButton button) {
		button.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
	}
}
