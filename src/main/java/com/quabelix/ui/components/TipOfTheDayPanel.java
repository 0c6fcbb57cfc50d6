package com.quabelix.ui.components;

import com.quabelix.model.Model;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The tip of the day: the tips are the resources "TipOfTheDay.1.text", "TipOfTheDay.2.text"... shown in turn, one
 * more each time the panel opens or its next button is pressed.
 */
public class TipOfTheDayPanel extends JPanel {

	/** The setting to show a tip at start-up, true by default */
	public static final String SHOW_AT_START_UP = "TipOfTheDay.ShowAtStartUp";
	/** The setting holding the index of the next tip */
	public static final String NEXT_TIP = "TipOfTheDay.NextTip";

	private final Model model;
	private final JLabel tip = new JLabel();

	public TipOfTheDayPanel(Model model) {
		super(new MigLayout("wrap 1", "[grow,fill]"));
		this.model = model;
		setName("TipOfTheDay");
		add(tip, "gapbottom para");
		JButton next = new JButton(model.getRscString("TipOfTheDay.Next.text"));
		next.addActionListener(e -> showNextTip());
		add(next, "split 2, growx 0");
		add(ParamComponentFactory.getYesNoComponent(model, "TipOfTheDay.ShowAtStartUp.text", SHOW_AT_START_UP, null, true), "gapleft push");
		showNextTip();
	}

	private void showNextTip() {
		int index = model.getIntParam(NEXT_TIP, 0) % getTipCount(model);
		tip.setText("<html><p style='width:320px'>" + model.getRscString("TipOfTheDay." + (index + 1) + ".text"));
		model.setParam(NEXT_TIP, String.valueOf(index + 1));
	}

	private static int getTipCount(Model model) {
		int count = 0;
		while (!model.getRscString("TipOfTheDay." + (count + 1) + ".text").isEmpty()) {
			count++;
		}
		return count;
	}

	public static boolean hasTipOfTheDay(Model model) {
		return getTipCount(model) > 0;
	}

	public static boolean shouldShowTipOfTheDay(Model model) {
		return hasTipOfTheDay(model) && model.getBoolParam(SHOW_AT_START_UP, true);
	}
}
