package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.ui.Application;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The welcome videos: links to the videos of the resources "Action.WelcomeVideo1.url",
 * "Action.WelcomeVideo2.url"... (with their "Action.WelcomeVideo1.text"...), opened in the browser.
 */
public class WelcomeVideos extends JPanel {

	/** The setting to show the videos at start-up; when it is not set, they show at the first start only */
	public static final String SHOW_AT_START_UP = "WelcomeVideos.ShowAtStartUp";

	public WelcomeVideos(Model model) {
		super(new MigLayout("wrap 1"));
		setName("WelcomeVideos");
		add(new JLabel(model.getRscString("WelcomeVideos.Header.text")), "gapbottom para");
		for (Action video : getVideoActions(model)) {
			add(new LinkButton(video));
		}
		add(ParamComponentFactory.getYesNoComponent(model, "WelcomeVideos.ShowAtStartUp.text", SHOW_AT_START_UP, null, false), "gaptop para");
	}

	/**
	 * @return the browse actions of the videos, registered in the action context
	 */
	public static List<Action> getVideoActions(Model model) {
		List<Action> videos = new ArrayList<>();
		for (int i = 1; !model.getRscString("Action.WelcomeVideo" + i + ".url").isEmpty(); i++) {
			videos.add(model.getActionContext().getBrowseAction("WelcomeVideo" + i));
		}
		return videos;
	}

	public static boolean shouldShowWelcomeVideos(Model model) {
		boolean firstStart = model.getIntParam(Application.APPLICATION_OPENED_COUNT, 0) <= 1;
		return !getVideoActions(model).isEmpty() && model.getBoolParam(SHOW_AT_START_UP, firstStart);
	}
}
