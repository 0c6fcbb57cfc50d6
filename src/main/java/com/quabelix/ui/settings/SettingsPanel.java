package com.quabelix.ui.settings;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.LookAndFeelManager;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.ParamComponentFactory;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import net.miginfocom.swing.MigLayout;

/**
 * The Settings dialog: the settings of the framework, applied to the running application as they change.
 */
public class SettingsPanel extends JPanel {

	private final Model model;

	public SettingsPanel(Model model) {
		super(new MigLayout("wrap 2", "[][grow,fill]"));
		this.model = model;
		setName("Settings");

		Map<String, String> lookAndFeels = Stream.of(UIManager.getInstalledLookAndFeels())
				.collect(Collectors.toMap(LookAndFeelInfo::getClassName, LookAndFeelInfo::getName, (first, second) -> first));
		JComboBox<String> lookAndFeel = addComboBox(Application.LOOK_AND_FEEL, UIManager.getLookAndFeel().getClass().getName(),
				lookAndFeels.keySet().stream().sorted().toArray(String[]::new));
		ListCellRenderer<? super String> renderer = lookAndFeel.getRenderer();
		lookAndFeel.setRenderer((list, value, index, selected, focused) -> renderer.getListCellRendererComponent(list,
				lookAndFeels.getOrDefault(value, value), index, selected, focused));
		addComboBox(Application.ZOOM_FONTS, "0", "-2", "-1", "0", "1", "2", "3", "4", "6", "8");
		for (String yesNoSetting : List.of(Application.HIDE_MENU, Application.HIDE_TOOL_BAR, WindowUtils.REMEMBER_POPUPS_POSITION_AND_SIZE)) {
			add(ParamComponentFactory.getYesNoComponent(model, yesNoSetting), "span");
		}
	}

	/** Add a labelled combo box of the setting, showing the current value when the setting is not set */
	private JComboBox<String> addComboBox(String settingKey, String currentValue, String... values) {
		add(new JLabel(model.getRscString(getName() + "." + settingKey + ".text")));
		JComboBox<String> comboBox = ParamComponentFactory.getComboBox(model, settingKey, values);
		if (model.getParam(settingKey).isEmpty()) {
			comboBox.setSelectedIndex(List.of(values).indexOf(currentValue));
		}
		// Applied once the combo box has written the setting
		EventUtils.onSelect(comboBox, value -> SwingUtilities.invokeLater(this::applyLookAndFeel));
		add(comboBox);
		return comboBox;
	}

	/** Apply the look and feel and the zoom of the fonts (applied again with the look and feel) to the application */
	private void applyLookAndFeel() {
		try {
			LookAndFeelManager.defineLookAndFeel(model);
			SwingUtilities.getWindowAncestor(this).pack();
			model.getApp().refreshUI();
		} catch (Exception e) {
			LogManager.logError(e);
		}
	}
}
