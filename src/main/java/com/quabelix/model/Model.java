package com.quabelix.model;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.util.StringUtils;

import java.awt.Component;
import java.awt.Image;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import jiconfont.swing.IconFactory;

/**
 * The model of an application: its resources (texts, icons...), its settings saved in an ini file, the parameters
 * of the run and its actions.
 */
public class Model {

	/** The resources of the framework, which the resources of every application fall back to */
	public static final String DEFAULT_RESOURCES = "com.quabelix.ui.resources.Application";

	/** The first model made, the one of the application */
	public static Model FIRST_MODEL;

	private final Application app;
	private final List<ResourceBundle> resources = new ArrayList<>();
	private final VectorProperties settings = new VectorProperties();
	private final Map<String, String> runParams = new HashMap<>();
	private final PropertyChangeSupport changeListener = new PropertyChangeSupport(this);
	private final ApplicationActions actionContext;

	public Model(Application app) {
		this.app = app;
		if (FIRST_MODEL == null) {
			FIRST_MODEL = this;
		}
		actionContext = new ApplicationActions(this);
		// The resources are read from the start: an applet reads them before init
		String bundleName = app.getClass().getPackageName() + ".resources." + getName();
		try {
			ResourceBundle appBundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), app.getClass().getClassLoader());
			resources.add(appBundle);
			if (appBundle.containsKey(Application.APPLICATION_EXTENDS)) {
				resources.add(ResourceBundle.getBundle(appBundle.getString(Application.APPLICATION_EXTENDS)));
			}
		} catch (MissingResourceException e) {
			LogManager.logInfo("Missing resources " + bundleName);
		}
		resources.add(ResourceBundle.getBundle(DEFAULT_RESOURCES));
	}

	/**
	 * Load the settings and take the parameters of this run.
	 *
	 * @param args the parameters in the "-name:value" format, a value overrides the setting for this run only
	 */
	public void init(String[] args) {
		for (String arg : args) {
			if (arg.startsWith("-") && arg.length() > 1) {
				runParams.put(StringUtils.stringBefore(arg.substring(1), ":"), arg.contains(":") ? StringUtils.stringAfter(arg, ":") : "true");
			}
		}
		File settingFile = getDefaultSettingFile();
		if (settingFile.exists()) {
			try {
				settings.load(settingFile);
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
		LogManager.setLogsDirectory(IOUtils.getDataDirectory(this));
	}

	/** @return the name of the application, its simple class name */
	public String getName() {
		return app.getName();
	}

	public Application getApp() {
		return app;
	}

	public ApplicationActions getActionContext() {
		return actionContext;
	}

	/** @return the parent model, null for the model of the application */
	public Model getParent() {
		return null;
	}

	/** @return the listeners of the parameters, told of each change with the key as property name */
	public PropertyChangeSupport getChangeListener() {
		return changeListener;
	}

	// RESOURCES

	/** @return the text of the resources, "" when missing */
	public String getRscString(String key) {
		for (ResourceBundle bundle : resources) {
			if (bundle.containsKey(key)) {
				return bundle.getString(key);
			}
		}
		return "";
	}

	/** @return the text of the resources for a key prefixed by the name of the component */
	public String getRscString(Component component, String key) {
		return getRscString(component.getName() + "." + key);
	}

	public boolean getRscBoolean(String key, boolean defaultValue) {
		String value = getRscString(key).trim();
		return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
	}

	public int getRscInt(String key, int defaultValue) {
		return toInt(getRscString(key), defaultValue);
	}

	/**
	 * @param key  the key of a font icon ("NAME|options", see IconFactory) or of an image file beside the resources
	 * @param size the size of the icon in pixels
	 * @return the icon or null when missing
	 */
	public ImageIcon getRscIcon(String key, int size) {
		String icon = getRscString(key).trim();
		if (icon.isEmpty()) {
			return null;
		}
		if (StringUtils.endsWithAny(icon.toLowerCase(), ".png", ".gif", ".jpg")) {
			URL url = app.getClass().getResource("resources/" + icon);
			if (url == null) {
				LogManager.logInfo("Missing icon " + icon);
				return null;
			}
			return new ImageIcon(new ImageIcon(url).getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
		}
		return IconFactory.buildLazyFontIcon(icon, size);
	}

	// SETTINGS AND PARAMETERS

	/** @return the parameter of the run, else the setting, else "" */
	public String getParam(String key) {
		String value = getParamOrNull(key);
		return value == null ? "" : value;
	}

	private String getParamOrNull(String key) {
		return runParams.containsKey(key) ? runParams.get(key) : settings.getProperty(key);
	}

	public String getParamOrDefault(String key, String defaultValue) {
		String value = getParam(key);
		return value.isEmpty() ? defaultValue : value;
	}

	public boolean getBoolParam(String key) {
		return getBoolParam(key, false);
	}

	public boolean getBoolParam(String key, boolean defaultValue) {
		String value = getParam(key).trim();
		return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
	}

	public int getIntParam(String key, int defaultValue) {
		return toInt(getParam(key), defaultValue);
	}

	private static int toInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Set the setting, which replaces a parameter of the run, and tell the listeners */
	public void setParam(String key, String value) {
		String oldValue = getParam(key);
		runParams.remove(key);
		settings.setProperty(key, value);
		changeListener.firePropertyChange(key, oldValue, value);
	}

	/** @return the settings, in the order of their file */
	public VectorProperties getSettings() {
		return settings;
	}

	/** @return the settings file: the SettingFile parameter, else the name of the application in the data directory */
	public File getDefaultSettingFile() {
		String settingFile = getParam("SettingFile");
		if (!settingFile.isEmpty()) {
			return new File(settingFile);
		}
		return new File(IOUtils.getDataDirectory(this), getName() + ".ini");
	}

	public void saveSettings() {
		saveSettings(getDefaultSettingFile());
	}

	public void saveSettings(File file) {
		try {
			settings.save(file);
		} catch (IOException e) {
			LogManager.logError(e);
		}
	}

	/** Set every setting of the file, so the components that listen to them follow */
	public void loadSettings(File file) throws IOException {
		VectorProperties loaded = new VectorProperties();
		loaded.load(file);
		for (String key : loaded.keysInOrder()) {
			setParam(key, loaded.getProperty(key));
		}
	}

	/**
	 * @param name        the key of the node in the settings
	 * @param withNumbers true for numbered keys (name>0, name>1...), false for comma separated values
	 * @return the node read from the settings
	 */
	public Node<String> getParamNode(String name, boolean withNumbers) {
		if (withNumbers) {
			return Node.propertiesWithNumbersToNode(this::getParamOrNull, name);
		}
		return Node.propertiesToNode(this::getParamOrNull, name);
	}

	/**
	 * Write the node in the settings under its name and tell the listeners of the name.
	 *
	 * @param withNumbers true for numbered keys (name>0, name>1...), false for comma separated values
	 */
	public void setParamNode(Node<String> node, boolean withNumbers) {
		if (withNumbers) {
			node.updatePropertiesWithNumbers(settings);
		} else {
			node.updateProperties(settings);
		}
		changeListener.firePropertyChange(node.getName(), null, getParam(node.getName()));
	}
}
