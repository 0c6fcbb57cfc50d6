/*
 * Builds a Markdown help page from every action in the model's action map and writes it as help.md
 * in the data directory. shouldGenerateHelp reads the GenerateHelp parameter, and generateHelp
 * does the writing. The actions are sorted by name and then grouped in a TreeMap by category, so
 * the categories come alphabetically and each table lists its actions by name. A failed write is
 * logged, not thrown.
 */
package com.quabelix.actions;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.KeyStroke;

/**
 * Writes the help of the registered actions, by category, in the file "help.md" of the data directory when the
 * parameter "GenerateHelp" is true.
 */
public final class HelpGeneratorAction {

	public static final String GENERATE_HELP = "GenerateHelp";

	private HelpGeneratorAction() {}

	public static boolean shouldGenerateHelp(Model model) {
		return model.getBoolParam(GENERATE_HELP);
	}

	public static void generateHelp(Model model) {
		ActionMap actionMap = model.getActionContext().getActionMap();
		// groupingBy appends in encounter order, so each category keeps the sort by name; an
		// action without CATEGORY goes under "Other", and a missing name sorts as "null".
		Map<String, List<Action>> categories = Stream.of(actionMap.allKeys()).map(actionMap::get)
				.sorted(Comparator.comparing(action -> String.valueOf(action.getValue(Action.NAME))))
				.collect(Collectors.groupingBy(action -> Objects.toString(action.getValue(DefaultAction.CATEGORY), "Other"), TreeMap::new, Collectors.toList()));
		StringBuilder help = new StringBuilder("# " + model.getRscString(Application.APPLICATION_FULL_NAME) + "\n");
		for (Map.Entry<String, List<Action>> category : categories.entrySet()) {
			help.append("\n## ").append(category.getKey()).append("\n\n");
			help.append("| Action | Shortcut | Description |\n|---|---|---|\n");
			for (Action action : category.getValue()) {
				KeyStroke shortcut = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
				Object description = action.getValue(Action.SHORT_DESCRIPTION);
				// A shortcut such as "ctrl pressed S" is shown as "ctrl S"; a missing shortcut or
				// description leaves its cell empty.
				help.append("| ").append(action.getValue(Action.NAME))
						.append(" | ").append(shortcut == null ? "" : shortcut.toString().replace("pressed ", ""))
						.append(" | ").append(description == null ? "" : description).append(" |\n");
			}
		}
		File file = new File(IOUtils.getDataDirectory(model), "help.md");
		try {
			// The title comes from the application's full name resource, or "" when that resource
			// is missing.
			Files.writeString(file.toPath(), help, StandardCharsets.UTF_8);
			LogManager.logInfo("Help written in " + file);
		} catch (IOException e) {
			LogManager.logError(e);
		}
	}
}
