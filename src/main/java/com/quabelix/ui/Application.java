package com.quabelix.ui;

import com.quabelix.actions.HelpGeneratorAction;
import com.quabelix.actions.ZoomFontsAction;
import com.quabelix.io.ConnectionManager;
import com.quabelix.io.IOImage;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AppSplashScreen;
import com.quabelix.ui.components.MessagingSystem;
import com.quabelix.ui.components.TipOfTheDayPanel;
import com.quabelix.ui.components.WelcomeVideos;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.StringUtils;

import java.awt.AWTError;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Base class for an application with a user interface. <br>
 * Simply overwrite the createUserInterface() method to create your own panel that will be inserted in the frame of this
 * wrapper application. <br>
 * Use the toolbar and menu bar to execute actions and change settings. <br>
 * If you deploy this application as an applet, the document base must be one of the allowed document bases (domain
 * names or paths) defined in the "Application.AllowedDocumentBases" resource.
 */
public abstract class Application extends JApplet {
    public static final String APPLICATION_NAME = "Application.Name";
    public static final String APPLICATION_FULL_NAME = "Application.FullName";
    public static final String APPLICATION_ICONS = "Application.Icons";
    public static final String APPLICATION_VERSION = "Application.Version";
    public static final String APPLICATION_YEARS = "Application.Years";
    public static final String APPLICATION_WEBSITE = "Application.Website";
    public static final String APPLICATION_DESCRIPTION = "Application.Description";
    public static final String APPLICATION_ALLOWED_DOCUMENT_BASE = "Application.AllowedDocumentBases";
    public static final String APPLICATION_EXTENDS = "Application.Extends";
    public static final String APPLICATION_LOOK_AND_FEEL = "Application.LookAndFeel";
    public static final String APPLICATION_UI_SCALE_ALLOWED = "Application.UiScaleAllowed";
    public static final String APPLICATION_SKIP_SSL_CHECK_REVOCATION = "Application.SkipCheckSSLRevocation";
    public static final String APPLICATION_DISABLE_ASSISTIVE_TECHNOLOGIES = "Application.DisableAssistiveTechnologies";
    public static final String APPLICATION_SPLASH_SCREEN = "Application.SplashScreen";
    public static final String LOOK_AND_FEEL = "LookAndFeel";
    public static final String FLAT_INTELLIJ_THEME_JSON = "FlatIntelliJ.Theme.json";
    public static final String MENU_ICONS = "MenuIcons";
    public static final String HIDE_MENU = "HideMenu";
    public static final String HIDE_TOOL_BAR = "HideToolBar";
    public static final String HIDE_TITLE_BAR = "HideAtTitleBar";
    public static final String HIDE_AT_START_UP = "HideAtStartUp";
    public static final String SHOW_SETTING_IN_TITLE = "ShowSettingInTitle";
    public static final String UI_SCALE = "UiScale";
    public static final String ZOOM_FONTS = "ZoomFonts";
    public static final String FULLSCREEN = "Fullscreen";

    /**
     * Keys of usage counters kept in the settings rather than in the resource bundle.
     */
    public static final String APPLICATION_OPENED_TIME = "Application.OpenedTime";
    public static final String APPLICATION_OPENED_COUNT = "Application.OpenedCount";
    public static final String APPLICATION_VISIBLE_TIME = "Application.VisibleTime";
    public static final String APPLICATION_ACTION_COUNT = "Application.ActionCount";

    private boolean applet = false;
    private boolean inSandbox = false;
    protected boolean isPro = false;
    private final Model model;
    private long startUpTime;
    private boolean exited, shuttingDown;
    private JFrame mainFrame;
    private JPanel userInterface;
    private AppSplashScreen splashScreen;
    protected JMenuBar menuBar;
    protected JToolBar toolBar;
    // Kept so that refreshUI replaces them instead of adding them again
    private PropertyChangeListener hideMenuListener, hideToolBarListener;
    private AWTEventListener showMenuListener;

    public Application() {
        setName(getClass().getSimpleName());
        this.model = createModel();

        // Only applications from the expected package are allowed
        if (!getClass().getName().startsWith("com.quabelix.")) { //$NON-NLS-1$
            LogManager.logError(new IllegalArgumentException("Invalid application")); //$NON-NLS-1$
            System.exit(0);
        }
    }

    protected Model createModel() {
        return new Model(this);
    }

    /**
     * Init parameters and splash screen
     *
     * @param args (optional) parameters in the "-name:value" format
     */
    public void init(String[] args) {
        // Display help if first argument is -help
        if (args.length == 1 && Stream.of("-help", "-h", "--help", "/help", "/?") //$NON-NLS-1$
                .anyMatch(args[0]::equals)) {
            // Only an exact single help argument prints the list; the name (index 0) and
            // description (index 2) of each entry are printed before the JVM exits.
            String[][] parameterInfo = getParameterInfo();
            System.out.println("Possible parameters (-<param name>:<value>) :"); //$NON-NLS-1$
            System.out.println(""); //$NON-NLS-1$
            for (String[] info : parameterInfo) {
                System.out.println("-" + info[0] + " \t" + info[2]); //$NON-NLS-1$
            }
            System.exit(0);
        }
        // The model must be initialised before the splash screen, which is built from it.
        model.init(args);
        splashScreen = new AppSplashScreen(model);

        // Register a hook to detect the application close by the user. The hook does nothing when the application
        // stop() or exit() method was already called.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // The flag is set only at the end of exit(), so this hook saves the settings once more
            // only when the JVM stops without stop() or exit() having run first.
            if (!exited) {
                // Detected the application was shut down directly without stop or exit method called
                shuttingDown = true;
                exit();
            }
        }));
    }

    /**
     * @return the corresponding menu bar to add on top of the user interface. Requires init method to be called before.
     */
    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * @return the corresponding tool bar to add on top of the user interface. Requires init method to be called
     *         before.
     */
    public JToolBar getToolBar() {
        return toolBar;
    }

    // START APPLET METHODS

    @Override
    public void start() {
        // start() is only called by an applet container, so this is the one place that marks the
        // applet mode.
        applet = true;
        try {
            // Test if the application is running in a limited sandbox
            System.getProperty("user.home"); //$NON-NLS-1$
        } catch (Exception e) {
            inSandbox = true;
        }

        List<String> allowedDocumentBases = new ArrayList<>();
        allowedDocumentBases.addAll(List.of(model.getRscString(APPLICATION_ALLOWED_DOCUMENT_BASE).split(";"))); //$NON-NLS-1$
        allowedDocumentBases.add(model.getRscString(APPLICATION_WEBSITE));
        // Always allow the vendor website
        allowedDocumentBases.add("www.acme.example"); //$NON-NLS-1$
        String documentBase = getDocumentBase().toString();
        String codeBase = getCodeBase().toString();
        boolean allowedBase = allowedDocumentBases.stream().anyMatch((s) -> {
            // An entry matches either as a raw prefix of the document base or as a host served
            // over https followed by a slash, so a bare host name entry needs no scheme. A blank
            // entry, from a missing resource, matches nothing.
            if (!s.isBlank() && (documentBase.startsWith(s) || documentBase.startsWith("https://" + s + "/"))) { //$NON-NLS-1$
                return true;
            }
            return false;
        });
        boolean localFilesAllowed = !allowedDocumentBases.contains("siteonly"); //$NON-NLS-1$
        // Local file runs are accepted only when both bases are file URLs and no "siteonly" entry
        // is listed.
        if (documentBase.startsWith("file:/") && codeBase.startsWith("file:/") && localFilesAllowed) { //$NON-NLS-1$
            // Allow running from local files, like when debugging from an IDE
            allowedBase = true;
        }
        if (!allowedBase) {
            System.err.println("Document base: " + documentBase); //$NON-NLS-1$
            System.err.println("Code base: " + codeBase); //$NON-NLS-1$
            String message = ("Please contact Acme Software at info@acme.example to receive a license to deploy the applet " //$NON-NLS-1$
                    + "on your website."); //$NON-NLS-1$
            System.err.println(message);
            JLabel label = new JLabel(message);
            getContentPane().add(label);
        }
        if (!allowedBase) {
            // Without an allowed base, the model is never initialised and only the message label
            // is shown.
            return;
        }

        String[] args = getParameterArgs();
        model.init(args);
        getAccessibleContext().setAccessibleName(model.getRscString(APPLICATION_FULL_NAME));
        getAccessibleContext().setAccessibleDescription(model.getRscString(APPLICATION_DESCRIPTION));

        showInterface();
    }

    @Override
    public void stop() {
        exit();
    }

    // END APPLET METHODS

    /**
     * Must be implemented to create the main user interface panel. It must not take too much time to be executed in
     * order to give immediate visual answer to the user.
     * 
     * @return a JPanel to be used as the main panel of this application
     */
    protected abstract JPanel createUserInterface();

    /**
     * Initializes the data of the application. This method is invoked on any application start up after the user
     * interface is set. This method must take the user interface into account to update the data.
     * 
     * @throws Exception in case of problem while initializing data
     */
    protected void initData() throws Exception {
        // Override to add features
    }

    /**
     * Initializes and shows the user interface. It is called by the start method and at application start up. If the
     * application fails to run, the start up error is shown.
     */
    protected void showInterface() {
        try {
            startUpTime = System.currentTimeMillis();

            if (SwingUtilities.isEventDispatchThread()) {
                initInterfaceOnEdt();
            } else {
                // invokeAndWait blocks until the interface is built, so the application check
                // below only starts once the frame exists; errors from building are handled inside
                // initInterfaceOnEdt, so this catch mostly sees the invocation or interruption
                // failures and the check's own errors.
                SwingUtilities.invokeAndWait(this::initInterfaceOnEdt);
            }

            ConnectionManager.initApplicationCheck(model);
        } catch (Exception e) {
            LogManager.logError(e);
            // The application will not run, start up error will be displayed
            if (!applet) {
                // A standalone run cannot go on without its interface and ends with status -1; an
                // applet stays loaded so its page can still show the error.
                System.exit(-1);
            }
        }
    }

    /**
     * Calls the createInterface method on the Swing Thread. It reports a start up error if something goes wrong while
     * initializing or displaying the application.
     */
    private void initInterfaceOnEdt() {
        try {
            createInterface();
        } catch (Exception e) {
            LogManager.logError(e);
            System.err.println("Please report this problem to info@acme.example"); //$NON-NLS-1$
            System.err.println("with a description of what you did when you got this error."); //$NON-NLS-1$

            // The settings may be the cause of the error, so move away the settings file
            File settingsFile = model.getDefaultSettingFile();
            // The settings file is moved aside as <name>_error.ini in the same folder so the next
            // start uses default settings. If renaming fails, the current settings are written
            // there instead and the original file is deleted.
            if (!applet && settingsFile.exists()) {
                File errorSettingFile = new File(settingsFile.getParentFile().getAbsoluteFile(), getName() + "_error.ini"); //$NON-NLS-1$
                boolean renamed = settingsFile.renameTo(errorSettingFile);
                if (!renamed) {
                    try {
                        model.getSettings().save(errorSettingFile);
                    } catch (IOException ioe) {
                        LogManager.logError(ioe);
                    }
                    settingsFile.delete();
                }
                // Otherwise exit() would save them again when the program ends
                model.getSettings().clear();
            }
            JComponent startUpNotice = LogManager.showStartUpError(e, "An error has been detected, please report and restart."); //$NON-NLS-1$
            JFrame startUpFrame = (JFrame) SwingUtilities.getWindowAncestor(startUpNotice);
            // Closing the error window ends the JVM for a standalone run, but only disposes the
            // window inside an applet container.
            startUpFrame.setDefaultCloseOperation(applet ? JFrame.DISPOSE_ON_CLOSE : JFrame.EXIT_ON_CLOSE);
        }
    }

    /**
     * Creates the main frame and UI. It must be called from the Swing Thread.
     * 
     * @throws Exception in case of problem while creating the user interface or initializing data
     */
    protected void createInterface() throws Exception {
        if (!applet) {
            System.setProperty("apple.awt.application.name", model.getRscString(APPLICATION_FULL_NAME)); //$NON-NLS-1$
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", model.getRscString(APPLICATION_FULL_NAME)); //$NON-NLS-1$
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true"); //$NON-NLS-1$
            System.setProperty("com.sun.security.enableAIAcaIssuers", "true"); //$NON-NLS-1$
            if (!model.getBoolParam(APPLICATION_SKIP_SSL_CHECK_REVOCATION)) {
                System.setProperty("com.sun.net.ssl.checkRevocation", "false"); // Disable verification with CRL //$NON-NLS-1$
            }

            LookAndFeelManager.defineLookAndFeel(model);
        }

        // Opt-in parameters, applied before any component is created.
        if (model.getBoolParam("NoDoubleBuffer")) { //$NON-NLS-1$
            RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
        }

        if (model.getBoolParam("AntiAliasing")) { // To activate antialias for all swing components //$NON-NLS-1$
            System.setProperty("swing.aatext", "true"); //$NON-NLS-1$
        }

        if (model.getBoolParam("ForceDynamicLayout")) { //$NON-NLS-1$
            Toolkit.getDefaultToolkit().setDynamicLayout(true);
        }

        // 0 means no font zoom.
        int zoom = model.getIntParam(ZOOM_FONTS, 0);
        if (zoom != 0) {
            ZoomFontsAction.zoomFonts(zoom);
        }
        // Allow the font size to fit when dealing with dynamic scaling of the UI
        ZoomFontsAction.listenToUIChanges(model);

        LicenseManager licenseManager = LicenseManager.getLicenseManager(model);
        // mainFrame has not been created yet at this point, so for a standalone run exit() ends
        // the JVM through System.exit(0).
        if (!isApplet() && LicenseManager.isInfringingCodeOfConduct()) {
            JOptionPane.showMessageDialog(null, model.getRscString("ShowLicense.Unavailable.text"), // //$NON-NLS-1$
                    model.getRscString("ShowLicense.UnavailableTitle.text"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
            exit();
        }
        boolean validLicense = licenseManager.showLicense(isPro);
        // A pro build falls back to the free edition only when all of these hold: it is not
        // installed from a store, it has no valid key, it is outside the free period checked with
        // 30, and it is not running under CheerpJ. This must happen before createUserInterface so
        // the panel is built for the edition actually in use.
        if (validLicense && isPro && !isFromStore() && !licenseManager.isLicenseKeyValid()
                && !licenseManager.isFreeOnInstallation(30) && !UIUtils.IS_CHEERPJ) {
            isPro = false; // Use the free edition
        }
        if (!validLicense) { // The user refused the licensing terms
            exit();
            return;
        }

        // The frame must exist before layoutInterface, which fills its content pane and menu bar.
        mainFrame = applet ? new AppletFrame(this) : new MainFrame(model);

        userInterface = createUserInterface();
        layoutInterface();

        mainFrame.getContentPane().setName(userInterface.getName());

        initData();

        // When hidden at start-up, the frame is not shown and the splash screen is not disposed
        // here.
        if (!applet && !model.getBoolParam(HIDE_AT_START_UP)) {
            ((MainFrame) mainFrame).showApplication();
            splashScreen.dispose();
        }
        // Measured from the start of showInterface, so it includes license dialogs and initData.
        long startUpTimeSpent = System.currentTimeMillis() - startUpTime;
        LogManager.logInfo("startedIn:" + startUpTimeSpent + " ms;" + LogManager.getAppInfos(model)); //$NON-NLS-1$

        int launchCount = model.getIntParam(APPLICATION_OPENED_COUNT, 0);
        model.setParam(APPLICATION_OPENED_COUNT, String.valueOf(launchCount + 1));

        // At most one of these is shown per start, with the welcome videos taking precedence over
        // the tip, and the tip over help generation.
        if (WelcomeVideos.shouldShowWelcomeVideos(model)) {
            WindowUtils.showDialog(model, new WelcomeVideos(model));
        } else if (TipOfTheDayPanel.shouldShowTipOfTheDay(model)) {
            WindowUtils.showDialog(model, new TipOfTheDayPanel(model));
        } else if (HelpGeneratorAction.shouldGenerateHelp(model)) {
            HelpGeneratorAction.generateHelp(model);
        }
    }

    /**
     * Defines JVM start up properties from the resource bundle of the application and the start up arguments.
     * 
     * @param appClass    the application class to use for defining properties from its resource bundle
     * @param startUpArgs the start up arguments of the application
     */
    protected static void defineStartUpProperties(Class appClass, String... startUpArgs) {
        // The bundle name is built from the class, e.g. com.quabelix.foo.Bar loads
        // com.quabelix.foo.resources.Bar. A missing bundle throws here and is reported as a
        // start-up error by startUpApplication.
        ResourceBundle resource = ResourceBundle.getBundle(appClass.getPackageName() + ".resources." + appClass.getSimpleName()); //$NON-NLS-1$

        // The simple class name is used when the bundle has no full name.
        String appFullName = appClass.getSimpleName();
        try {
            appFullName = resource.getString("Application.FullName"); //$NON-NLS-1$
        } catch (Exception e) {
            // Do nothing
        }
        // These properties only take effect if they are set before AWT starts up, which is why
        // this runs before the application instance is created.
        if (System.getProperty("os.name").toLowerCase().startsWith("mac")) { //$NON-NLS-1$
            System.setProperty("apple.laf.useScreenMenuBar", "true"); //$NON-NLS-1$
            System.setProperty("apple.awt.application.name", appFullName); //$NON-NLS-1$
            // Allow toolbar follow Mac dark mode
            System.setProperty("apple.awt.application.appearance", "system"); //$NON-NLS-1$
        }

        try {
            // A missing key throws MissingResourceException, so UI scaling stays off unless the
            // resource explicitly says "true".
            if ("true".equalsIgnoreCase(resource.getString(APPLICATION_UI_SCALE_ALLOWED))) { //$NON-NLS-1$
                UIUtils.defineUiScale(appClass, startUpArgs);
            }
        } catch (Exception e) {
            // No scale allowed
        }

        try {
            if (("true".equalsIgnoreCase(resource.getString(APPLICATION_DISABLE_ASSISTIVE_TECHNOLOGIES))) //$NON-NLS-1$
                    || List.of(startUpArgs).contains("-disableAssistiveTechnologies")) { //$NON-NLS-1$
                // Disable the assistive technologies
                System.setProperty("javax.accessibility.assistive_technologies", "");
            }
        } catch (Exception e2) {
            // No disable
        }
    }

    // START UI INTERFACE

    private void layoutInterface() {
        JComponent mainPanel = (JComponent) mainFrame.getContentPane();

        // getMenuBar is overridable, so subclasses supply the bar here. It is requested again on
        // every refreshUI.
        menuBar = getMenuBar();
        if (menuBar != null) {
            if (!model.getBoolParam(HIDE_MENU)) {
                mainFrame.setJMenuBar(menuBar);
            } else {
                // With the menu hidden, its shortcuts are registered on the content pane so
                // accelerators still work.
                MenuUtils.registerShortcuts(mainPanel, menuBar, true);
                DialogUtils.showMessage(model, "HideMenuMessage"); //$NON-NLS-1$
            }
            model.getChangeListener().removePropertyChangeListener(HIDE_MENU, hideMenuListener);
            hideMenuListener = (evt) -> {
                if (mainFrame.getMenuBar() == null) { // If the menu bar was missing at start up (title bar)
                    mainFrame.setJMenuBar(menuBar);
                    menuBar.revalidate();
                }
                boolean hidden = model.getBoolParam(HIDE_MENU);
                if (hidden) {
                    DialogUtils.showMessage(model, "HideMenuMessage"); //$NON-NLS-1$
                }
                menuBar.setVisible(!hidden);
                MenuUtils.registerShortcuts(mainPanel, menuBar, hidden);
            };
            model.getChangeListener().addPropertyChangeListener(HIDE_MENU, hideMenuListener);
            model.getActionContext().repaintIcons(menuBar);

            // AWT listener to show the menu bar on popup key
            if (!UIUtils.IS_MAC_OS) { // To show menu; Mac does not have mnemoning
                Toolkit.getDefaultToolkit().removeAWTEventListener(showMenuListener);
                showMenuListener = (AWTEvent event) -> {
                    if (model.getBoolParam(HIDE_MENU) && MenuUtils.isShowMenuEvent(event)) {
                        MenuUtils.showPopupMenu(event, this);
                    }
                };
                Toolkit.getDefaultToolkit().addAWTEventListener(showMenuListener, AWTEvent.MOUSE_EVENT_MASK + AWTEvent.KEY_EVENT_MASK);
            }
        }

        toolBar = getToolBar();
        if (toolBar == null) {
            // The content pane's default BorderLayout puts a component added without a constraint
            // in the centre.
            mainPanel.add(userInterface); // BorderLayout.CENTER by default
        } else {
            mainPanel.setLayout(new BorderLayout());
            mainPanel.add(toolBar, BorderLayout.NORTH);
            mainPanel.add(userInterface, BorderLayout.CENTER);
            toolBar.setVisible(!model.getBoolParam(HIDE_TOOL_BAR));
            model.getChangeListener().removePropertyChangeListener(HIDE_TOOL_BAR, hideToolBarListener);
            hideToolBarListener = (evt) -> {
                toolBar.setVisible(!model.getBoolParam(HIDE_TOOL_BAR));
            };
            model.getChangeListener().addPropertyChangeListener(HIDE_TOOL_BAR, hideToolBarListener);
        }

        // Use the settings from the user interface
        WindowUtils.copyProperties(userInterface, mainPanel);

        // Runs after the menu and toolbar are placed so shortcuts for the defined actions are
        // active.
        model.getActionContext().activateAcceleratorForDefinedShortcuts();

        // Show the start up message if the user interface defines one
        if (userInterface.getClientProperty("StartUpMessageId") != null) { //$NON-NLS-1$
            MessagingSystem.showMessage(model, (String) userInterface.getClientProperty("StartUpMessageId")); //$NON-NLS-1$
        }
    }

    /**
     * Refresh the whole UI including the UI panel, the tool and menu bars
     */
    public void refreshUI() throws Exception {
        // Settings are saved before the content is cleared and the interface is rebuilt.
        model.saveSettings();
        Container mainPanel = mainFrame.getContentPane();
        mainPanel.removeAll();
        // Only the colour is reset; the alpha the application had set is kept, e.g. an alpha of
        // 128 stays 128 on the default panel colour.
        if (mainPanel instanceof JPanel && mainPanel.getBackground() != ColorUtils.TRANSPARENT) {
            // Reset to the default background, keeping the Alpha of the background that has been set by the application
            mainPanel.setBackground(ColorUtils.withTransparency(new JPanel().getBackground(), mainPanel.getBackground().getAlpha()));
        }
        // Icons are refreshed before the new interface and bars are created, so they pick up the
        // current theme.
        getModel().getActionContext().refreshIcons(); // Should update the icons of the menus when theme change
        userInterface = createUserInterface();
        layoutInterface();
        // Update UI of menu and toolbars to add the icons
        if (menuBar != null) {
            SwingUtilities.updateComponentTreeUI(menuBar);
        }
        if (toolBar != null) {
            SwingUtilities.updateComponentTreeUI(toolBar);
        }
        mainPanel.setName(userInterface.getName());

        // Data is reloaded into the newly created panel, as at start-up.
        initData();

        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * @return true if this application runs as an applet
     */
    public boolean isApplet() {
        return applet;
    }

    /**
     * @return true if the application is running in a sandbox (generally because the code is not signed)
     */
    public boolean isInSandbox() {
        // Running under CheerpJ always counts as a sandbox.
        return inSandbox || UIUtils.IS_CHEERPJ;
    }

    /**
     * @return the frame of this application
     */
    public JFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * @return the main user interface panel
     */
    public JPanel getUserInterface() {
        return userInterface;
    }

    /**
     * @return true if this application runs as pro otherwise false if running in the free version
     */
    public final boolean isPro() {
        return isPro;
    }

    /**
     * @return true if this application is installed from a App Store like Snap, Windows Store or Apple App Store
     */
    public final boolean isFromStore() {
        // Store installs are recognised only by their install location or, on macOS, by a receipt
        // file in the app directory.
        String appDirPath = IOUtils.getAppDirectory().getAbsolutePath();
        if ((UIUtils.IS_WINDOWS && appDirPath.contains("\\WindowsApps\\"))) { //$NON-NLS-1$
            return true;
        }
        if ((UIUtils.IS_LINUX && appDirPath.contains("/snap/"))) { //$NON-NLS-1$
            return true;
        }
        if ((UIUtils.IS_MAC_OS && new File(IOUtils.getAppDirectory(), "_MASReceipt").exists())) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * @return the start up time of this application
     */
    public final long getStartUpTime() {
        return startUpTime;
    }

    // END UI INTERFACE

    public boolean exit() {
        LogManager.logInfo(getName() + " exited."); //$NON-NLS-1$
        LogManager.flushToFile();

        // Update opened time
        long openedSeconds = (System.currentTimeMillis() - startUpTime) / 1000;
        int currentTotal = model.getIntParam(APPLICATION_OPENED_TIME, 0);
        long newTotal = currentTotal + openedSeconds;
        model.setParam(APPLICATION_OPENED_TIME, Long.toString(newTotal));
        model.setParam(APPLICATION_VERSION, model.getRscString(APPLICATION_VERSION));

        // Save the settings to the default file
        model.saveSettings();

        // Set after the settings are saved, so a shutdown hook firing later skips its own call to
        // exit().
        exited = true; // Prevent shutdown hook to pass through this exit method
        if (shuttingDown) {
            // Calling System.exit or disposing from inside a shutdown hook must not happen here,
            // since System.exit blocks when the JVM is already shutting down, so the hook path
            // stops after saving the settings.
            return true; // Do not exit to let the app be shut down by itself
        }

        if (applet) {
            // The redirect is skipped when this client property is present on the root pane.
            if (getRootPane().getClientProperty("AppletRunnerVersion") != null) { //$NON-NLS-1$
                // No redirection when running inside the AppletRunner
                return true;
            }
            try {
                // Redirect to the application web site
                getAppletContext().showDocument(new URL("https://" + model.getRscString(APPLICATION_WEBSITE)), "_self"); //$NON-NLS-1$
            } catch (Exception e) {
                // Ignore redirection failure
            }
        } else {
            if (mainFrame == null) { // Main frame was not yet created
                // Before the frame exists there is nothing to dispose, so the JVM is ended
                // directly.
                System.exit(0);
            } else {
                mainFrame.dispose();
            }
        }

        return true;
    }

    public Model getModel() {
        return model;
    }

    private String[] getParameterArgs() {
        List<String> args = new ArrayList<>();
        String[] parameterNames = getParameterNames();
        for (String parameterName : parameterNames) {
            String parameterValue = getParameter(parameterName);
            if (parameterValue != null) {
                // Applet parameters are turned into the same "-name:value" form that
                // init(String[]) accepts.
                String arg = "-" + parameterName + ":" + parameterValue;
                args.add(arg);
            }
        }
        return args.toArray(String[]::new);
    }

    @Override
    public String[][] getParameterInfo() {
        String[] params = getParameterNames();
        // One row per parameter: name, type and description, as in JApplet.getParameterInfo.
        String[][] info = new String[params.length][3];

        for (int i = 0; i < info.length; i++) {
            info[i] = new String[] { params[i], "text", "The " + params[i] + " parameter." }; //$NON-NLS-1$
        }
        return info;
    }

    public String[] getParameterNames() {
        // Outside pro, applet and CheerpJ runs, no parameters are declared, so applet parameters
        // and the help list are both empty.
        if (isPro || isApplet() || UIUtils.IS_CHEERPJ) {
            return new String[] { LOOK_AND_FEEL, FLAT_INTELLIJ_THEME_JSON, HIDE_MENU, HIDE_TOOL_BAR, HIDE_AT_START_UP, SHOW_SETTING_IN_TITLE, "ForceDynamicLayout", FULLSCREEN, UI_SCALE, "SettingFile", "Portable" };
        } else {
            return new String[] {};
        }
    }

    /**
     * @return a description of this application with version and company
     */
    @Override
    public String getAppletInfo() {
        String fullName = model.getRscString(APPLICATION_FULL_NAME);
        String version = model.getRscString(APPLICATION_VERSION);
        String description = model.getRscString(APPLICATION_DESCRIPTION);
        String copyright = "Copyright \u00A9 " + model.getRscString(APPLICATION_YEARS); //$NON-NLS-1$
        String company = "Acme Software";
        String website = "https://" + model.getRscString(APPLICATION_WEBSITE);
        String info = fullName + " " + version + "\n" + description + "\n" + copyright + " " + company + "\n" + "info@acme.example" + " \n" + website; //$NON-NLS-1$
        return info;
    }

    /**
     * It starts up the application class calling this method. It assumes a folder "resources" under the calling
     * package. The method must be called from the main method. If the start up fails, it shows the error and allows to
     * generate a correct setting file after restart. Exit on close is activated unless the error occurs before setting
     * up the main frame.
     *
     * @param args the parameters used when calling this method
     */
    @SuppressWarnings("CallToThreadDumpStack")
    protected static void startUpApplication(String... args) {
        try {
            // Get the app class of the caller
            Class appClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();

            // Screenshots are taken first, then normal start-up continues with the same arguments.
            if (args.length > 0 && (args[0].equals("-ScreenshotsLaFs") || args[0].equals("-ScreenshotsThemes"))) { //$NON-NLS-1$
                boolean zoomed = args[0].equals("-ScreenshotsThemes"); //$NON-NLS-1$
                try {
                    IOImage.takeLookAndFeelScreenshots(appClass, zoomed, (app) -> {
                        app.showInterface();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            defineStartUpProperties(appClass, args);
            // The calling class must be an Application subclass with a no-argument constructor;
            // otherwise the resulting exception is shown as a start-up error.
            Application application = (Application) appClass.getDeclaredConstructor().newInstance();
            // Init once the parameters and properties are defined
            application.init(args);

            application.showInterface();
        } catch (Exception e) {
            // Any exception not handled before
            LogManager.showStartUpError(e, e.getMessage());
        } catch (AWTError e) {
            if (StringUtils.containsAny(e.getMessage(), "com.sun.java.accessibility.AccessBridge")) { //$NON-NLS-1$
                // Restart the application again and disable assistive technologies
                Application.startUpApplication(CollectionUtils.addToArray(args, new String[] { "-disableAssistiveTechnologies" })); //$NON-NLS-1$
            }
        } catch (Throwable t) {
            // Any throwable not to be handled, most probably LinkageError
            JOptionPane.showMessageDialog(null, t.getClass().getSimpleName() + ": " + t.getMessage(), "Start up fails, please report", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        }
    }

}
