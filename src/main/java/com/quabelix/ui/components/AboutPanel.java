/*
 * Builds a tabbed information dialog with About, Changes, License and System Info tabs, plus
 * Contributions, Ratings and promoted-application tabs when resource strings and usage counters
 * allow them, and a Close button underneath. The constructor calls initUI, which calls getPanels;
 * each tab builder stores the components it creates in fields. Later callbacks (the update-check
 * result, the changes and license toggle buttons, and the what's-new fetch) work on those stored
 * components. The tab builders must therefore run before any of those callbacks can fire. Each
 * toggle button keeps the content it will load next in its action command string.
 */
package com.quabelix.ui.components;

import com.quabelix.actions.QuickAction;
import com.quabelix.io.ConnectionManager;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.model.Bookmark;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.MainFrame;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to show application information.
 */
public class AboutPanel extends JPanel {

   /**
    * Source of every resource string, usage counter, application flag and browse/explore action
    * used by the tabs.
    */
   protected final Model model;
   /**
    * Assigned in initUI; showWhatsNew switches it to the Changes tab by index.
    */
   private JTabbedPane tabbedPane;
   /**
    * Created with the "checking" text in getAboutPanel; onUpdateCheck rewrites it and reveals the
    * download and show-changes buttons as the result requires.
    */
   private JLabel updateLabel;
   private JButton downloadButton;
   private JButton showChangesButton;
   /**
    * Its action command is either "QuabelixAppFrameworkChanges" or "ApplicationChanges" and names
    * the changelog the next click will load into changesArea.
    */
   private JButton changesButton;
   /**
    * Its action command is either "Third-Party libraries" or "Application" and names the text the
    * next click will load into licenseArea.
    */
   private JButton licenseButton;
   private JButton closeButton;
   private JTextArea licenseArea;
   private JTextArea changesArea;
   private JTextArea logArea;

   /**
    * initUI runs from this constructor, so a subclass that overrides getPanels or a tab builder
    * runs that code before its own field initializers have been applied.
    */
   public AboutPanel(Model model) {
      this.model = model;
      initUI();
   }

   protected void initUI() {
      setName("AboutPanel");
      setBorder(new EmptyBorder(5, 5, 5, 5));
      setLayout(new BorderLayout());
      tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
      // Null entries are skipped, so an overriding getPanels may return null for a tab it wants to
      // drop; the tab title comes from the "Title" client property and falls back to the panel
      // name.
      for (JPanel panel : getPanels()) {
         if (panel != null) {
            String title = (String) panel.getClientProperty("Title");
            if (title == null) title = panel.getName();
            tabbedPane.addTab(title, panel);
         }
      }
      add(tabbedPane, BorderLayout.CENTER);
      // MigLayout without a grid, filling the width and pushed to the bottom; "tag ok" lets
      // MigLayout place the Close button where the platform expects a confirm button.
      JPanel buttonPanel = new JPanel(new MigLayout("nogrid, fillx, aligny 100%, gapy unrel"));
      closeButton = new JButton(model.getRscString("Action.Close.text"));
      closeButton.addActionListener(event -> close());
      buttonPanel.add(closeButton, "tag ok");
      add(buttonPanel, BorderLayout.SOUTH);
      // Flags the panel with a false "Window.OKCancelButtons" property because the Close button is
      // its only dismiss control.
      putClientProperty("Window.OKCancelButtons", Boolean.FALSE);
   }

   protected List<JPanel> getPanels() {
      // An empty contributions text means no Contributions tab is inserted.
      String contributions = model.getRscString("Contributions.text");
      // The list must accept inserts, because later panels go in by index. Base order is About,
      // Changes, License, System Info. Contributions then goes in at 2, and Ratings at 3 pushes
      // More Quabelix to 4. Changes always stays at index 1, which showWhatsNew relies on.
      List<JPanel> panels = CollectionUtils.toList(getAboutPanel(), getChangesPanel(), getLicensePanel(), getSystemInfoPanel());
      if (!contributions.isEmpty()) panels.add(2, getContributionsPanel());
      // Add promo panels if they have content
      String application1Name = getMoreQuabelixProperty(0, "Name");
      // Promotional tabs need more use in the pro edition: for example, a pro user needs more than
      // 10 opens and more than 20 actions, so 11 and 21 qualify but 10 and 21 do not; the other
      // edition needs more than 5 and more than 10.
      int minOpen = model.getApp().isPro() ? 10 : 5;
      int minUsed = model.getApp().isPro() ? 20 : 10;
      // The first promoted application's name is only used as a test that any promoted entries
      // exist, and store builds never get this tab.
      if (!model.getApp().isFromStore() && StringUtils.isNotBlank(application1Name)
            && model.getIntParam("Application.OpenedCount", 0) > minOpen
            && model.getIntParam("Application.ActionCount", 0) > minUsed) {
         panels.add(3, getMoreQuabelixPanel());
      }
      String ratings1Url = getRatingsBookmark(0);
      // Ratings are also left out on Linux. When a free processing limit is set, they appear only
      // while that limit has not been reached; a limit of 0 skips that test.
      if (!model.getApp().isFromStore() && !UIUtils.IS_LINUX && StringUtils.isNotBlank(ratings1Url)
            && model.getIntParam("Application.OpenedCount", 0) > minOpen
            && model.getIntParam("Application.ActionCount", 0) > minUsed
            && (LicenseManager.getFreeProcessedLimit() == 0
                  || !LicenseManager.getLicenseManager(model).isLimitReached(false))) {
         panels.add(3, getRatingsPanel());
      }
      return panels;
   }

   protected JPanel getAboutPanel() {
      JPanel aboutPanel;
      // Top
      JPanel headerPanel = ComponentFactory.createHeader(
            model.getRscString("Application.FullName") + " " + model.getRscString("Application.Version"),
            model.getRscString("Application.Description"));
      // The default is the 64-pixel icon. On HiDPI screens, when the main frame has more than one
      // icon at least 64 pixels wide, those icons are reversed into a multi-resolution image. Its
      // first entry becomes the base image that sets the logical size.
      ImageIcon icon = MainFrame.getIcon(model, 64);
      if (UIUtils.hasHiDpi()) {
         List<Image> images = model.getApp().getMainFrame().getIconImages().stream()
                                   .filter(img -> img.getWidth(null) >= 64).collect(Collectors.toList());
         if (images.size() > 1) {
            Collections.reverse(images);
            BaseMultiResolutionImage baseMrImage
                  = new BaseMultiResolutionImage(images.toArray(new Image[]{}));
            icon = new ImageIcon(baseMrImage);
         }
      }
      JLabel logoLabel = new JLabel(icon);
      String copyright = "Copyright \u00A9 " + model.getRscString("Application.Years") + " Vendor Software. All rights reserved.";
      JLabel copyLabel = new JLabel(copyright);
      // Details
      JLabel websiteLabel = new JLabel(model.getRscString("About.About.Website.text"));
      // The same homepage action backs the website link and the download button shown after a
      // newer version is found.
      Action homepage = model.getActionContext().getBrowseAction("Homepage");
      LinkButton websiteButton = new LinkButton(model.getRscString("Application.Website"), homepage);
      JLabel authorLabel = new JLabel(model.getRscString("About.About.Author.text"));
      LinkButton authorButton = new LinkButton(model.getActionContext().getBrowseAction("Quabelix", "https://www.vendor.example"));
      JLabel feedbackLabel = new JLabel(model.getRscString("About.About.Feedback.text"));
      JComponent feedbackEmailLabel = ComponentFactory.createSelectableLabel("info@vendor.example");
      JLabel feedbackOrLabel = new JLabel(model.getRscString("About.About.Feedback.Or.text"));
      Action feedbackAction = model.getActionContext().getBrowseAction("FeedbackForm",
            "https://feedback.vendor.example/form");
      LinkButton feedbackFormButton = new LinkButton(feedbackAction);
      // Both update buttons start hidden; only onUpdateCheck can make them visible.
      updateLabel = new JLabel(model.getRscString("About.About.CheckUpdate.text"));
      showChangesButton = new JButton(new QuickAction(model, "ShowChanges", this::showWhatsNew));
      showChangesButton.setVisible(false);
      downloadButton = new JButton(model.getRscString("About.About.Download.text"));
      downloadButton.setIcon(IconFontSwing.buildIcon(FontAwesomeSolid5.DOWNLOAD));
      downloadButton.addActionListener(homepage);
      downloadButton.setVisible(false);

      // Three columns: labels, growing values, and a fixed 64-pixel column for the logo; rows are
      // separated by an unrelated gap.
      aboutPanel = new JPanel(new MigLayout("wrap", "[left][grow,fill,left][64!]", "[]unrel[]"));
      aboutPanel.setName("About");
      aboutPanel.putClientProperty("Title", model.getRscString("About.About.text"));
      // Create page
      aboutPanel.add(headerPanel, "growx, span 2 3");
      aboutPanel.add(logoLabel, "top,span 1 3");
      aboutPanel.add(copyLabel, "span 2, wrap");
      aboutPanel.add(authorLabel);
      aboutPanel.add(authorButton, "growx 0, wrap");
      aboutPanel.add(websiteLabel);
      aboutPanel.add(websiteButton, "growx 0, wrap");
      aboutPanel.add(feedbackLabel);
      // "split 4" puts the email label, the "or" text, the form link and an empty filler label
      // into one cell; the filler carries the wrap.
      aboutPanel.add(feedbackEmailLabel, "growx 0, split 4");
      aboutPanel.add(feedbackOrLabel, "growx 0, gapx 3");
      aboutPanel.add(feedbackFormButton, "growx 0, gapx 3");
      aboutPanel.add(new JLabel(), "wrap");
      // Updates
      if (!model.getApp().isApplet() && !UIUtils.IS_CHEERPJ && !model.getApp().isFromStore()) {
         aboutPanel.add(updateLabel, "span 3, split 3");
         aboutPanel.add(showChangesButton);
         aboutPanel.add(downloadButton);
         ConnectionManager cm = new ConnectionManager(model);
         cm.checkForUpdate(100, this::onUpdateCheck);
      }
      return aboutPanel;
   }

   /**
    * A null version shows the NoUpdate text and an empty version shows the LastVersion text. A
    * non-empty version whose update the license does not allow only reveals the show-changes
    * button; otherwise the version number is appended to the label and the download and
    * show-changes buttons are both revealed.
    */
   private void onUpdateCheck(String newVersion) {
      if (newVersion == null) {
         updateLabel.setText(model.getRscString("About.About.NoUpdate.text"));
      } else if (newVersion.isEmpty()) {
         updateLabel.setText(model.getRscString("About.About.LastVersion.text"));
      } else if (!LicenseManager.getLicenseManager(model).canUpdate()) { // License expired
         updateLabel.setText(model.getRscString("About.About.NewVersionLicenseExpired.text"));
         showChangesButton.setVisible(true);
      } else {
         updateLabel.setText(model.getRscString("About.About.NewVersion.text") + newVersion);
         downloadButton.setVisible(true);
         showChangesButton.setVisible(true);
      }
   }

   /**
    * Loads "changes-<app name>.txt" relative to the application class, then "changes.txt" if that
    * is missing; if neither exists the area stays empty.
    */
   protected JPanel getChangesPanel() {
      JPanel changesPanel = new JPanel(new BorderLayout());
      changesPanel.setName("Changes");
      changesPanel.putClientProperty("Title", model.getRscString("About.Changes.text"));
      changesButton = new JButton(new QuickAction(model, "Changes", this::toggleChanges));
      changesButton.setActionCommand("QuabelixAppFrameworkChanges");
      changesArea = new JTextArea(10, 20);
      changesArea.setEditable(false);
      InputStream is = IOUtils.getInputStream("changes-" + model.getApp().getName() + ".txt", model.getApp().getClass());
      if (is == null) {
         is = IOUtils.getInputStream("changes.txt", model.getApp().getClass());
      }
      String changes = is == null ? "" : IOUtils.readFully(is);
      changesArea.setText(changes);
      // Moving the caret to 0 keeps the scroll position at the start of the text instead of the
      // end left by setText.
      changesArea.setCaretPosition(0);
      JScrollPane changesPane = new JScrollPane(changesArea);
      changesPane.setPreferredSize(new Dimension(630, 350));
      changesPanel.add(changesButton, BorderLayout.NORTH);
      changesPanel.add(changesPane, BorderLayout.CENTER);
      return changesPanel;
   }

   /**
    * The button is disabled while the text is swapped. The first branch loads the changes.txt
    * found next to the Application class and relabels the button with the full application name
    * substituted for "$fullAppName". The other branch reloads the application's own changelog in
    * the same way as getChangesPanel.
    */
   private boolean toggleChanges() {
      changesButton.setEnabled(false);
      boolean usingAppChanges = changesButton.getActionCommand().equals("QuabelixAppFrameworkChanges");
      if (usingAppChanges) {
         changesButton.setActionCommand("ApplicationChanges");
         InputStream is = Application.class.getResourceAsStream("changes.txt");
         String changes = is == null ? "" : IOUtils.readFully(is);
         changesArea.setText(changes);
         changesArea.setCaretPosition(0);
         changesButton.setText(model.getRscString("Action.Changes.Application.text")
               .replace("$fullAppName", model.getRscString("Application.FullName")));
      } else {
         changesButton.setActionCommand("QuabelixAppFrameworkChanges");
         InputStream is = IOUtils.getInputStream("changes-" + model.getApp().getName() + ".txt", model.getApp().getClass());
         if (is == null) {
            is = IOUtils.getInputStream("changes.txt", model.getApp().getClass());
         }
         String changes = is == null ? "" : IOUtils.readFully(is);
         changesArea.setText(changes);
         changesArea.setCaretPosition(0);
         changesButton.setText(model.getRscString("Action.Changes.text"));
      }
      changesButton.setEnabled(true);
      return true;
   }

   /**
    * Shows a waiting message and switches to the Changes tab at once, then downloads changes.txt
    * from the website host on a SwingWorker background thread.
    */
   private boolean showWhatsNew() {
      final String VERSION = model.getRscString("Application.Version");
      changesArea.setText(model.getRscString("About.About.CheckWhatsNew.text"));
      tabbedPane.setSelectedIndex(1);
      SwingWorker worker = new SwingWorker() {
         @Override
         protected final Object doInBackground() throws Exception {
            return URLUtils.readUrl(new URL("https://" + model.getRscString("Application.Website") + "/changes.txt"));
         }

         // SwingWorker runs done on the event dispatch thread, so changesArea can be updated here.
         @Override
         protected final void done() {
            // Any failure from get leaves changes empty, which shows the NotFound text, the same
            // as an empty download.
            String changes = "";
            try {
               changes = (String) get();
            } catch (Exception ex) {
            }
            if (changes.isEmpty()) {
               changesArea.setText(model.getRscString("About.About.NotFound.text"));
               return;
            }
            String[] lines = changes.split("\n");
            changesArea.setText("");
            changesArea.append(model.getRscString("About.About.WhatsNew.text") + "\n");
            changesArea.append("=================================\n");
            // Only show the changes newer than the running version
            for (String line : lines) {
               if (line.equals(VERSION) || line.startsWith("Version " + VERSION + " ")
                     || line.startsWith("Version " + VERSION + ":")) break;
               changesArea.append(line + "\n");
            }
            changesArea.setCaretPosition(0);
         }
      };
      worker.execute();
      return true;
   }

   /**
    * The initial text is "/license.txt" read from the application class's resources, or empty if
    * it is absent. The button starts on the third-party command, so the first click shows the
    * library licenses.
    */
   protected JPanel getLicensePanel() {
      JPanel licensePanel = new JPanel(new BorderLayout());
      licensePanel.setName("Licenses");
      licensePanel.putClientProperty("Title", model.getRscString("About.License.text"));
      licenseArea = new JTextArea(10, 20);
      licenseArea.setEditable(false);
      InputStream lis = model.getApp().getClass().getResourceAsStream("/license.txt");
      String license = lis == null ? "" : IOUtils.readFully(lis);
      licenseArea.setText(license);
      licenseArea.setCaretPosition(0);
      JScrollPane licensePane = new JScrollPane(licenseArea);
      licensePane.setPreferredSize(new Dimension(630, 350));
      // Added without a constraint, the scroll pane goes to BorderLayout's center.
      licensePanel.add(licensePane);
      licenseButton = new JButton(new QuickAction(model, "License", this::toggleLicense));
      licenseButton.setActionCommand("Third-Party libraries");
      licensePanel.add(licenseButton, BorderLayout.NORTH);
      return licensePanel;
   }

   /**
    * The third-party branch writes a header, the bundled third-party license file and the license
    * files of MemoryMonitor and BetterGlassPane. If a "runtime" folder exists in the application
    * directory, it also adds a Java note pointing to that folder's "legal" directory. The other
    * branch writes the model name underlined with "=" of equal length, followed by the
    * application's license.txt.
    */
   private boolean toggleLicense() {
      licenseButton.setEnabled(false);
      boolean utilLicenses = licenseButton.getActionCommand().equals("Third-Party libraries");
      if (utilLicenses) {
         licenseArea.setText("");
         licenseArea.append("Third-Party libraries licenses:\n");
         licenseArea.append("===============================\n");
         InputStream lis = IOUtils.getInputStream("/third-party-licenses.txt", getClass());
         String license = lis == null ? "" : IOUtils.readFully(lis);
         licenseArea.append(license);
         licenseArea.append(getLicenseText(MemoryMonitor.class));
         licenseArea.append(getLicenseText(BetterGlassPane.class));
         File runtimeDir = new File(IOUtils.getAppDirectory(), "runtime");
         if (runtimeDir.exists()) {
            licenseArea.append("\n");
            licenseArea.append("Java:\n");
            licenseArea.append("=====\n");
            licenseArea.append("Java is licensed under the GPL v2 with classpath exception.\n");
            licenseArea.append("For more details go to " + new File(runtimeDir, "legal").getAbsolutePath());
         }
         licenseButton.setActionCommand("Application");
         licenseButton.setText(model.getRscString("Action.License.Application.text")
               .replace("$fullAppName", model.getRscString("Application.FullName")));
      } else {
         licenseArea.setText("");
         licenseArea.append(model.getName() + ":\n");
         licenseArea.append("=".repeat(model.getName().length()) + "\n");
         InputStream lis = IOUtils.getInputStream("license.txt", model.getApp().getClass());
         String license = lis == null ? "" : IOUtils.readFully(lis);
         licenseArea.append(license);
         licenseButton.setActionCommand("Third-Party libraries");
         licenseButton.setText(model.getRscString("Action.License.text"));
      }
      licenseArea.setCaretPosition(0);
      licenseButton.setEnabled(true);
      return true;
   }

   /**
    * Builds a blank line, the class's simple name, a dash underline of the same length, and the
    * text of the "<SimpleName>.license" resource next to that class. For MemoryMonitor that is
    * "\nMemoryMonitor:\n" followed by 13 dashes and the file contents.
    */
   protected String getLicenseText(Class<?> javaClass) {
      String className = javaClass.getSimpleName();
      StringBuilder text = new StringBuilder();
      text.append("\n");
      text.append(className).append(":\n");
      text.append("-".repeat(className.length())).append("\n");
      text.append(IOUtils.readFully(IOUtils.getInputStream(className + ".license", javaClass)));
      return text.toString();
   }

   protected JPanel getSystemInfoPanel() {
      JLabel osLabel = new JLabel("OS:");
      JLabel osValueLabel = new JLabel(System.getProperty("os.name"));
      JLabel jwLabel = new JLabel("Java:");
      // Shows the specification version followed by the full version in parentheses, for example
      // "17 (17.0.2)".
      JLabel jwValueLabel = new JLabel(System.getProperty("java.specification.version")
            + " (" + System.getProperty("java.version") + ")");
      JLabel lLabel = new JLabel("Locale:");
      JLabel lValueLabel = new JLabel(Locale.getDefault().toString());
      // The software-directory label and link stay null in an applet, and the same applet test
      // below keeps them from being added.
      JLabel softwareLabel = null;
      LinkButton softwareButton = null;
      if (!model.getApp().isApplet()) {
         softwareLabel = new JLabel(model.getRscString("About.SystemInfo.SoftwareDir.text"));
         File softwareDir = IOUtils.getAppDirectory();
         Action softwareAction = model.getActionContext().getExploreAction(softwareDir);
         softwareButton = new LinkButton(softwareAction);
      }
      JLabel dataLabel = new JLabel(model.getRscString("About.SystemInfo.DataDir.text"));
      File dataDir = IOUtils.getDataDirectory(model);
      Action dataAction = model.getActionContext().getExploreAction(dataDir);
      LinkButton dataButton = new LinkButton(dataAction);
      JComponent logSeparator = ComponentFactory.createSeparator(model.getRscString("About.SystemInfo.Logs.text"));
      logArea = new JTextArea();
      DefaultCaret caret = (DefaultCaret) logArea.getCaret();
      caret.setUpdatePolicy(8);
      logArea.setEditable(false);
      List<String> logs = LogManager.getLogs();
      // One row per log entry sets the area's preferred height from the number of entries.
      logArea.setRows(logs.size());
      // Each entry keeps only its message, loses a leading "# " and has literal backslash-n pairs
      // turned into line breaks. For example "t;app;INFO;# Started\\nok" becomes "Started" and
      // "ok" on two lines.
      String logText = logs.stream().map(this::extractLogMessage)
                           .map(log -> log.startsWith("# ") ? log.substring(2) : log)
                           .map(log -> log.replace("\\n", "\n"))
                           .collect(Collectors.joining("\n"));
      logArea.setText(logText);
      JScrollPane logScrollPane = new JScrollPane(logArea);
      logScrollPane.setPreferredSize(new Dimension(630, 50));

      // All together
      JPanel systemPanel = new JPanel(new MigLayout("wrap", "[left][grow,fill,left][right]", "[]unrel[]"));
      systemPanel.setName("System Info");
      systemPanel.putClientProperty("Title", model.getRscString("About.SystemInfo.text"));
      // Create page
      systemPanel.add(osLabel);
      systemPanel.add(osValueLabel);
      systemPanel.add(new MemoryMonitor(), "span 1 4");
      systemPanel.add(jwLabel);
      systemPanel.add(jwValueLabel, "wrap");
      systemPanel.add(lLabel);
      systemPanel.add(lValueLabel, "wrap");
      if (!model.getApp().isApplet()) {
         systemPanel.add(softwareLabel);
         systemPanel.add(softwareButton, "wrap");
      }
      systemPanel.add(dataLabel);
      systemPanel.add(dataButton, "span 2");
      systemPanel.add(logSeparator, "span 3, growx");
      // The log area spans all three columns and takes the remaining height.
      systemPanel.add(logScrollPane, "grow, height 100%, span 3");
      return systemPanel;
   }

   /**
    * Returns the message of the log line "time;app;level;message", or the whole line if there is none.
    */
   private String extractLogMessage(String log) {
      int firstSemiColon = log.indexOf(";");
      if (firstSemiColon == -1) return log;
      int secondSemiColon = log.indexOf(";", firstSemiColon + 1);
      int thirdSemiColon = secondSemiColon == -1 ? -1 : log.indexOf(";", secondSemiColon + 1);
      // Fewer than three semicolons, or a third semicolon as the last character, returns the whole
      // line. For example "a;b;c;" stays unchanged, while "t;app;INFO;Hello" gives "Hello".
      if (thirdSemiColon == -1 || thirdSemiColon >= log.length() - 1) return log;
      return log.substring(thirdSemiColon + 1);
   }

   /**
    * Shows the Contributions resource text read-only and adds a button below it only when a
    * "Contribute" browse action exists.
    */
   public JPanel getContributionsPanel() {
      JPanel panel = new JPanel(new BorderLayout());
      panel.setName("Contributions");
      panel.putClientProperty("Title", model.getRscString("About.Contributions.text"));
      JTextArea contribText = new JTextArea();
      contribText.setEditable(false);
      contribText.setText(model.getRscString("Contributions.text"));
      panel.add(new JScrollPane(contribText));
      Action action = model.getActionContext().getBrowseAction("Contribute");
      if (action != null) {
         panel.add(new JButton(action), BorderLayout.SOUTH);
      }
      return panel;
   }

   /**
    * Reads ratings bookmarks from index 0 upward and stops at the first blank one, so a gap in the
    * numbering hides every later entry. Each bookmark is parsed from its save format into an
    * always-underlined link named by the bookmark and opening its raw value.
    */
   public JPanel getRatingsPanel() {
      JPanel panel = new JPanel(new MigLayout());
      panel.setName("Ratings");
      panel.putClientProperty("Title", model.getRscString("About.Ratings.text"));
      String header = String.format(model.getRscString("About.RatingsHeader.text"), model.getRscString("Application.FullName"));
      panel.add(new JLabel(header), "wrap");
      int i = 0;
      String ratingsBookmark = getRatingsBookmark(i);
      while (StringUtils.isNotBlank(ratingsBookmark)) {
         Bookmark bookmark = Bookmark.fromSaveFormat(ratingsBookmark, Function.identity());
         Action action = model.getActionContext().getBrowseAction(bookmark.getName(), bookmark.getRawValue());
         LinkButton button = new LinkButton(action);
         button.setAlwaysUnderlined(true);
         panel.add(button, "wrap");
         i++;
         ratingsBookmark = getRatingsBookmark(i);
      }
      String footer = String.format(model.getRscString("About.RatingsFooter.text"), model.getRscString("Application.FullName"));
      panel.add(new JLabel(footer), "wrap");
      return panel;
   }

   /**
    * For example, a pro build on Windows asks for "Ratings.Bookmarks.Pro.Windows.0" at index 0;
    * every non-Windows system uses the MacOS keys.
    */
   private String getRatingsBookmark(int i) {
      return model.getRscString("Ratings.Bookmarks." + (model.getApp().isPro() ? "Pro." : "")
            + (UIUtils.IS_WINDOWS ? "Windows." : "MacOS.") + i);
   }

   /**
    * Adds application buttons from index 0 until getApplication returns empty, so as with ratings
    * the indices must be contiguous; the header font is scaled by 1.5.
    */
   public JPanel getMoreQuabelixPanel() {
      JPanel panel = new JPanel(new MigLayout());
      panel.setName("MoreQuabelix");
      panel.putClientProperty("Title", model.getRscString("About.MoreQuabelix.text"));
      JLabel header = new JLabel(model.getRscString("About.MoreQuabelixHeader.text"));
      FontUtils.resizeFont(header, 1.5f);
      panel.add(header, "wrap");
      int i = 0;
      Optional<JComponent> optButton;
      do {
         optButton = getApplication(i);
         optButton.ifPresent(button -> panel.add(button, "growx, wrap"));
         i++;
      } while (optButton.isPresent());
      return panel;
   }

   /**
    * A blank name ends the list. Otherwise the button shows the PNG icon named by the "Icon"
    * property from the application class's "resources" folder, with the name as an HTML heading
    * above the description. Clicking it browses to the URL, which is also shown as the tooltip.
    */
   protected Optional<JComponent> getApplication(int i) {
      String name = getMoreQuabelixProperty(i, "Name");
      if (StringUtils.isBlank(name)) return Optional.empty();
      String icon = getMoreQuabelixProperty(i, "Icon");
      String description = getMoreQuabelixProperty(i, "Description");
      String applicationUrl = getMoreQuabelixProperty(i, "Url");

      // Create button
      JButton button = new JButton();
      URL url = model.getApp().getClass().getResource("resources/" + icon + ".png");
      button.setIcon(new ImageIcon(url));
      button.setText("<html><body><h2 style='margin: 1px;'>" + name + "</h2>" + description + "</body></html>");
      button.addActionListener(action -> DesktopUtils.browse(applicationUrl));
      button.setToolTipText(applicationUrl);
      button.setVerticalTextPosition(SwingConstants.TOP);
      button.setHorizontalAlignment(SwingConstants.LEFT);
      return Optional.of(button);
   }

   /**
    * Keys follow "MoreQuabelix.Application.[Pro.]<index>.<property>"; for example, a non-pro build
    * asking for index 1 "Url" reads "MoreQuabelix.Application.1.Url".
    */
   private String getMoreQuabelixProperty(int i, String name) {
      return model.getRscString("MoreQuabelix.Application." + (model.getApp().isPro() ? "Pro." : "") + i + "." + name);
   }

   /**
    * Close the about box.
    *
    * @return true to order the window to close
    */
   public boolean close() {
      // Closes the window that holds this panel; the Close button's listener calls this.
      WindowUtils.closeWindow(this);
      return true;
   }
}
