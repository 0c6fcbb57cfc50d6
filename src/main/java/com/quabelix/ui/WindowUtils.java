/*
 * Builds and configures Swing windows, mostly dialogs that wrap a caller's panel, from settings
 * looked up first as client properties on the panel and then as Model parameters and resources
 * keyed by the panel name. showDialog picks an owner and optionally wraps the panel with an
 * OK/Cancel bar from createButtonPanel. It then hands off to applyWindowProperties, which sets
 * title, icon, decoration, transparency, always-on-top, focus, size and location, and attaches
 * listeners. Decoration and opacity changes go through setUndecorated, applyTransparency and
 * makeTransparent, which may dispose and re-create the native peer. Acceptance is stored as the
 * ACCEPTED client property on the panel and read by isApproved after a modal dialog returns; two
 * static fields record the last configured window opened and the time one closed.
 */
package com.quabelix.ui;

import com.quabelix.actions.DefaultAction;
import com.quabelix.actions.PropertyAction;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.BetterGlassPane;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MultiResolutionImage;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Utility class to open windows (it can be frames or dialogs).
 */
public final class WindowUtils {

    /**
     * Each key below is read directly as a client property on the panel, or, when the Model is
     * consulted, prefixed with the panel name and a dot; for a panel named "Export" the size is
     * looked up as "Export.Window.Size".
     */
    public static final String ALWAYS_ON_TOP = "Window.AlwaysOnTop";
    public static final String SIZE = "Window.Size";
    public static final String LOCATION = "Window.Location";
    public static final String TITLE = "Window.Title";
    public static final String ACTION = "Window.Action";
    public static final String ICON = "Window.Icon";
    @Deprecated
    public static final String MODEL = "Window.Model";
    /**
     * Defaults to true both in showDialog and in applyWindowProperties, so a dialog without this
     * setting blocks in setVisible.
     */
    public static final String MODAL = "Window.Modal";
    public static final String UNDECORATED = "Window.Undecorated";
    /**
     * Integer percentage; values 1 to 99 make the window undecorated and translucent, and opacity
     * changes on a MainFrame are written back under this unprefixed key.
     */
    public static final String TRANSPARENCY = "Window.Transparency";
    /**
     * Boolean; when true, makeTransparent undecorates the window and clears its background and the
     * opacity of panels and scroll panes.
     */
    public static final String TRANSPARENT = "Window.Transparent";
    public static final String ACCESSIBLE =  "Window.Accessible";
    /**
     * When true, a stored LOCATION and SIZE are restored and a WindowStateListener is attached; it
     * also sets the default for PACK to false.
     */
    public static final String REMEMBER_POPUPS_POSITION_AND_SIZE = "Window.RememberPopupsPositionAndSize";
    /** Pack when opening, only if REMEMBER_POPUP_POSITION_AND_SIZE is set */
    public static final String PACK = "Window.Pack";
    /** Indicates that the window needs to be maximized (frames only) **/
    public static final String MAXIMIZED = "Window.Maximized";
    /** Comes as client properties after clicking on the OK button */
    public static final String ACCEPTED = "Window.Accepted";
    /** May be used to define the relative component to be displayed next (active window by default) */
    public static final String RELATIVE_COMPONENT = "Window.RelativeComponent";
    /** Defines which component, after opening, gets the focus (none by default) */
    public static final String DEFAULT_FOCUS = "Window.DefaultFocus";
    @Deprecated
    public static final String VALIDATION =  "Window.Validation";
    /**
     * A property change event with this name on the panel makes the OK button re-read FORM_ERRORS.
     */
    public static final String VALID_FORM = "Window.ValidForm";
    /**
     * Expected to hold a List of strings; a non-empty list blocks acceptance, disables OK and
     * shows its first entry as the button tooltip.
     */
    public static final String FORM_ERRORS =  "Window.FormErrors";
    /**
     * When empty, the OK text falls back to the Look and Feel's OptionPane.okButtonText.
     */
    public static final String OK_BUTTON_TEXT = "Window.OKButtonText";
    /**
     * Defaults to true; when false the panel becomes the content pane as is and only Escape closes
     * it.
     */
    public static final String OK_CANCEL_BUTTONS = "Window.OKCancelButtons";
    /**
     * Expected to hold a List of Action; PropertyAction entries become form components above the
     * buttons, other actions become buttons beside Cancel and OK.
     */
    public static final String EXTRA_ACTIONS = "Window.ExtraActions";
    
    /**
     * Milliseconds since the epoch at which any window configured by applyWindowProperties last
     * fired windowClosed; zero until the first one closes.
     */
    private static long lastWindowClosed = 0;
    /**
     * Set at the end of applyWindowProperties and reset to null when any configured window closes,
     * not only the one stored here.
     */
    private static Window lastWindowOpened = null;

    private WindowUtils() {
        // Avoid instanciation
    }

    /**
     * Only Frame and Dialog carry a title; any other window type is left unchanged.
     */
    public static void setTitle(Window window, String title) {
        if (window instanceof Frame) {
            ((Frame) window).setTitle(title);
        } else if (window instanceof Dialog) {
            ((Dialog) window).setTitle(title);
        }
    }

    /**
     * Only JFrame and JDialog expose a default close operation; other windows are ignored.
     */
    public static void setDefaultCloseOperation(Window window, int closeOperation) {
        if (window instanceof JFrame) {
            ((JFrame) window).setDefaultCloseOperation(closeOperation);
        } else if (window instanceof JDialog) {
            ((JDialog) window).setDefaultCloseOperation(closeOperation);
        }
    }

    /**
     * Uses the same rule as the OK button: while FORM_ERRORS holds entries nothing happens and the
     * window stays open.
     */
    public static void acceptWindow(JComponent source) {
        if (!hasFormErrors(source)) {
            // Set before closing so that a caller blocked in a modal showDialog sees isApproved
            // return true once setVisible returns.
            source.putClientProperty(ACCEPTED, true);
            closeWindow(source);
        }
    }

    public static void closeWindow(Component source) {
        Window window;
        if ((window = findWindow(source)) != null) {
            // WINDOW_CLOSING is dispatched first so closing listeners run as they would for the
            // title bar close button; dispose then releases the window whatever its default close
            // operation is. Nothing happens when source lies in no window.
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            window.dispose();
        }
    }
    
    /**
     * Returns whether the window is in "undecorated" mode.
     */
    public static boolean isUndecorated(Window window) {
        if (UIUtils.IS_LINUX && LookAndFeelManager.isFlatLnf()) {
            // On Linux with Flat LnF, only transparent windows are undecorated
            return getTransparency(window) > 0;
        }
        // When translucency is unsupported, getTransparency returns zero, so on Linux with Flat
        // LnF the check above always reports a decorated window.
        if (window instanceof Frame) {
            return ((Frame) window).isUndecorated();
        }
        if (window instanceof Dialog) {
            return ((Dialog) window).isUndecorated();
        }
        // Windows that are neither Frame nor Dialog have no decoration flag and are reported as
        // decorated.
        return false;
    }

    /**
     * Change window decorations.
     */
    public static void setUndecorated(Window window, boolean undecorated) {
        // Returning early avoids disposing and re-showing the window when the requested state
        // already holds.
        if (undecorated == isUndecorated(window)) {
            return;
        }
        // Location, size, maximized state and displayability are captured before dispose destroys
        // the native peer, so they can be restored after addNotify.
        Point location = window.getLocation();
        Dimension size = window.getSize();
        boolean maximized = isMaximized(window);
        boolean displayable = window.isDisplayable();
        // Listeners are captured here so the WindowStateListener instances among them can be
        // registered again after the peer is re-created.
        ComponentListener[] listeners = window.getComponentListeners();
        // Frame and Dialog reject setUndecorated while displayable, so a shown window must lose
        // its peer before the flag can change.
        if (displayable) {
            // No other way to undecore
            window.dispose();
        }
        if (!undecorated && window.getOpacity() < 1f) {
            // Reset before switching to decorated window
            setTransparency(window, 0);
        }
        // A decorated window cannot keep a translucent background, so the alpha is raised to 255
        // before switching back to decorated.
        if (window.getBackground().getAlpha() != 255 && undecorated == false) {
            // Change from translucent to opaque
            window.setBackground(ColorUtils.withTransparency(window.getBackground(), 255));
        }
        // On Linux with Flat LnF the flag is left set when decorating; there isUndecorated reports
        // only from the transparency, which was reset above.
        if (!UIUtils.IS_LINUX || undecorated || !LookAndFeelManager.isFlatLnf()) { // Linux cannot switch from undecorated to decorated with Flat LnF
            if (window instanceof Frame) {
                ((Frame) window).setUndecorated(undecorated);
            } else if (window instanceof Dialog) {
                ((Dialog) window).setUndecorated(undecorated);
            }
        }
        // The current glass pane is read before any change so its drag listeners can be removed
        // when returning to decorated mode; getRootPane requires a JFrame or JDialog here.
        JComponent glassPane = (JComponent) getRootPane(window).getGlassPane();
        if (undecorated) {
            // makeDraggable attaches the Shift+Alt move, resize and opacity handlers to a new
            // BetterGlassPane built on this root pane, and registers the transparency shortcuts on
            // the root pane.
            makeDraggable(window, new BetterGlassPane(getRootPane(window)));
        } else {
            if (glassPane != null) {
                // Cleanup
                Stream.of(glassPane.getMouseListeners()).forEach(glassPane::removeMouseListener);
                Stream.of(glassPane.getMouseMotionListeners()).forEach(glassPane::removeMouseMotionListener);
                Stream.of(glassPane.getMouseWheelListeners()).forEach(glassPane::removeMouseWheelListener);
                getRootPane(window).remove(glassPane);
                EventUtils.removeShortcuts(getRootPane(window), "LessTransparency", "MoreTransparency");
            }
        }
        JRootPane rootPane = getRootPane(window);
        // The property is cleared (null) in every case except maximized and undecorated, which
        // restores the default shadow behaviour.
        rootPane.putClientProperty("Window.shadow", maximized && undecorated ? Boolean.FALSE : null); // Otherwise there is a shadow border
        if (displayable) {
            // addNotify re-creates the peer with the new decoration, then the captured location
            // and size are put back.
            window.addNotify();
            window.setLocation(location);
            window.setSize(size);
            // Add the window state listeners again later
            SwingUtilities.invokeLater(() -> {
                // Only the WindowStateListener instances are re-added, both as component and
                // window listeners, matching how applyWindowProperties registers them.
                Stream.of(listeners)
                        .filter(listener -> listener instanceof WindowStateListener)
                        .forEach(listener -> {
                            window.addComponentListener(listener);
                            window.addWindowListener((WindowStateListener) listener);
                        });
            });
            // Done
            window.setVisible(true);        
            window.repaint();
        }
    }

    /**
     * Returns null for windows other than JFrame and JDialog; callers such as setUndecorated and
     * makeDraggable use the result without a check, so they need Swing windows.
     */
    public static JRootPane getRootPane(Window window) {
        if (window instanceof JFrame) {
            return ((JFrame) window).getRootPane();
        } else if (window instanceof JDialog) {
            return ((JDialog) window).getRootPane();
        }
        return null;
    }

    /**
     * Returns null when source is in no window or in a window that is not a JFrame or JDialog.
     */
    public static Container getContentPane(Component source) {
        Window window = findWindow(source);
        JRootPane rootPane = getRootPane(window);
        if (rootPane == null) {
            return null;
        }
        return rootPane.getContentPane();
    }

    /**
     * Find the window of the source component.
     */
    private static Window findWindow(Component source) {
        // Walks up the parent chain; for a popup menu the invoker is followed instead of the
        // parent to reach the window the menu was opened from. A null source or a chain ending
        // without a Window gives null.
        while (!(source instanceof Window) && source != null) {
            if (source instanceof JPopupMenu) {
                source = ((JPopupMenu) source).getInvoker();
            } else {
                source = source.getParent();
            }
        }
        return (Window) source;
    }

    /**
     * Activate undecorated resize and dragging by using ALT+SHIFT.
     */
    public static void makeDraggable(Window window, JComponent component) {
        // A drag starts only if Shift and Alt are held at the press; it records the press point,
        // the window size and whether the press fell in the bottom-right corner square.
        component.addMouseListener(new MouseAdapter() {
            @Override
            public final void mousePressed(MouseEvent me) {
                if (me.isShiftDown() && me.isAltDown()) {
                    component.putClientProperty("DragInitialPoint", me.getPoint());
                    component.putClientProperty("DragInitialSize", window.getSize());
                    // The resize hot spot is the last 10 by 10 pixels; for a 400 by 300 component
                    // it spans x 390 to 399 and y 290 to 299.
                    Rectangle area = new Rectangle(component.getWidth() - 10, component.getHeight() - 10, 10, 10);
                    boolean resize = area.contains(me.getPoint());
                    component.putClientProperty("DragResize", resize);
                    component.setCursor(Cursor.getPredefinedCursor(resize ? Cursor.SE_RESIZE_CURSOR : Cursor.MOVE_CURSOR));
                }
            }

            @Override
            public final void mouseReleased(MouseEvent me) {
                // Releasing the button ends the drag and clears its state even if the modifiers
                // are still held.
                if (component.getClientProperty("DragInitialPoint") != null) {
                    component.putClientProperty("DragInitialPoint", null);
                    component.putClientProperty("DragInitialSize", null);
                    component.putClientProperty("DragResize", null);
                    component.setCursor(Cursor.getDefaultCursor());
                }
            }
        });
        component.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public final void mouseDragged(MouseEvent me) {
                // If Shift or Alt is released mid-drag the window stops following the mouse until
                // both are held again.
                if (me.isShiftDown() && me.isAltDown()) {
                    Point dragInitialPoint = (Point) component.getClientProperty("DragInitialPoint");
                    // A drag that started without the modifiers has no initial point and is
                    // ignored.
                    if (dragInitialPoint == null) {
                        return;
                    }
                    // Offsets are measured in component coordinates from the press point; for a
                    // resize, pressing at (395, 295) on a 400 by 300 window and dragging to (415,
                    // 305) gives 420 by 310.
                    int offsetX = me.getX() - dragInitialPoint.x;
                    int offsetY = me.getY() - dragInitialPoint.y;
                    if ((Boolean) component.getClientProperty("DragResize")) {
                        Dimension initialSize = (Dimension) component.getClientProperty("DragInitialSize");
                        int newW = initialSize.width + offsetX;
                        int newH = initialSize.height + offsetY;
                        // Resizing never goes below 16 by 16 pixels.
                        newW = Math.max(newW, 16);
                        newH = Math.max(newH, 16);
                        window.setSize(newW, newH);
                    } else {
                        // When moving, the window shifts by the pointer's offset, which brings the
                        // pointer back over the press point; a pointer at (53, 20) after pressing
                        // at (50, 20) moves the window 3 pixels right.
                        int newX = window.getX() + offsetX;
                        int newY = window.getY() + offsetY;
                        window.setLocation(newX, newY);
                        // The size is reset to the size at press time so it stays fixed while
                        // moving.
                        window.setSize((Dimension) component.getClientProperty("DragInitialSize"));
                    }
                }
            }

            @Override
            public final void mouseMoved(MouseEvent me) {
                // With the modifiers held, the cursor shows resize inside the corner square and
                // move elsewhere, and it is changed only when its type differs.
                if (me.isShiftDown() && me.isAltDown()) {
                    Rectangle area = new Rectangle(component.getWidth() - 10, component.getHeight() - 10, 10, 10);
                    boolean contains = area.contains(me.getPoint());
                    if (contains && component.getCursor().getType() != Cursor.SE_RESIZE_CURSOR) {
                        component.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                    } else if (!contains && component.getCursor().getType() != Cursor.MOVE_CURSOR) {
                        component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    }
                    // DrawResize is stored as the string "true"; the repaint happens only on the
                    // transition into this state, not on every mouse move.
                    boolean draw = !"true".equals(component.getClientProperty("DrawResize"));
                    component.putClientProperty("DrawResize", "true");
                    if (draw) {
                        component.repaint();
                    }
                } else {
                    // Without the modifiers the flag and cursor are cleared, with a repaint only
                    // if the flag had been set.
                    boolean drawResize = "true".equals(component.getClientProperty("DrawResize"));
                    component.putClientProperty("DrawResize", null);
                    component.setCursor(null);
                    if (drawResize) {
                        component.repaint();
                    }
                }
            }
        });
        // Opacity changes only on undecorated windows, by 0.05 per wheel notch; a positive
        // rotation raises opacity and a negative one lowers it.
        component.addMouseWheelListener(e -> {
            if (e.isShiftDown() && e.isAltDown() && isUndecorated(window)) {
                setWindowOpacity(window.getOpacity() + 0.05f * e.getWheelRotation(), window);
            }
        });
        component.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyReleased(KeyEvent ke) {
                // Releasing Shift or Alt clears the resize hint even without mouse motion; this
                // listener receives keys only while the component has focus.
                if (ke.getKeyCode() == KeyEvent.VK_SHIFT || ke.getKeyCode() == KeyEvent.VK_ALT) {
                    if ("true".equals(component.getClientProperty("DrawResize"))) {
                        component.putClientProperty("DrawResize", null);
                        component.setCursor(null);
                        component.repaint();
                    }
                }
            }
        });
        // Add a shortcut to make the window less transparent
        ActionListener lessTransparency = e -> setWindowOpacity(window.getOpacity() + 0.1f, window);
        // The keypad VK_ADD and the main keyboard VK_PLUS are both bound with Shift+Alt under the
        // same name, so setUndecorated can remove both by name.
        EventUtils.addShortcut(getRootPane(window), JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_ADD, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK, "LessTransparency", lessTransparency);
        EventUtils.addShortcut(getRootPane(window), JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_PLUS, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK, "LessTransparency", lessTransparency);
        // Add a shortcut to make the window more transparent
        ActionListener moreTransparency = e -> setWindowOpacity(window.getOpacity() - 0.1f, window);
        // The minus bindings mirror the plus ones, lowering opacity by 0.1 per press.
        EventUtils.addShortcut(getRootPane(window), JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_SUBTRACT, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK, "MoreTransparency", moreTransparency);
        EventUtils.addShortcut(getRootPane(window), JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_MINUS, InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK, "MoreTransparency", moreTransparency);
    }

    /**
     * Clamps the requested opacity to the range 0.1 to 1 and converts it to a whole transparency
     * percentage, truncating; an opacity of 0.5 gives 50.
     */
    private static void setWindowOpacity(float newOpacity, Window window) {
        float opacity = Math.max(Math.min(newOpacity, 1f), 0.1f);
        // No change is made when the clamped value equals the current opacity, for example when
        // already at a bound.
        if (opacity != window.getOpacity()) {
            int transparency = (int) ((1f - opacity) * 100);
            setTransparency(window, transparency);
            // On the main frame the new value is saved as a string model parameter under the
            // unprefixed TRANSPARENCY key.
            if (window instanceof MainFrame) {
                ((MainFrame) window).getModel().setParam(TRANSPARENCY, "" + transparency);
            }
        }
    }

    /**
     * Make the window transparent or not depending on the transparency
     * @param window
     * @param transparency a percentage of transparency in the range 0 to 99
     */
    public static void applyTransparency(Window window, int transparency) {
        // Zero on an undecorated window resets opacity and then restores decorations; zero on a
        // decorated window, 100 and above, and negative values change nothing.
        if (transparency == 0 && isUndecorated(window)) {
            // Reset transparency before changing to decorated window
            setTransparency(window, 0);
            setUndecorated(window, false);
        } else if (transparency > 0 && transparency < 100) {
            // Window opacity below 1 is only accepted on undecorated windows, so decorations are
            // removed before setting it.
            if (!isUndecorated(window)) {
                setUndecorated(window, true);
            }
            setTransparency(window, transparency);
        }
    }
    
    private static void setTransparency(Window window, int transparency) {
        // Without platform translucency support the call does nothing and the window keeps full
        // opacity.
        if (!isTranslucencySupported()) {
            return;
        }
        // The percentage maps to opacity and is clamped: 30 gives 0.7, 95 gives 0.05 raised to
        // 0.1, and a negative value is capped at 1.
        float opacity = 1f - (float) transparency / 100;
        opacity = Math.min(opacity, 1f);
        opacity = Math.max(opacity, 0.1f); // Keep a minimal opacity
        window.setOpacity(opacity);
        // On Linux, apply the opacity again once the window is activated
        if (UIUtils.IS_LINUX && !window.isActive()) {
            final float opacity2 = opacity;
            // The listener applies the stored opacity on the first activation only and then
            // removes itself.
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowActivated(WindowEvent we) {
                    window.setOpacity(opacity2);
                    window.removeWindowListener(this);
                }
            });
        }
    }

    /**
     * Gets the window transparency.
     * @param window
     */
    public static int getTransparency(Window window) {
        // Without translucency support the window always reports zero transparency.
        if (!isTranslucencySupported()) {
            return 0;
        }
        float opacity = window.getOpacity();
        // The inverse of setTransparency, truncated to an int; an opacity of 0.5 gives 50.
        return (int) ((1f - opacity) * 100);
    }

    /**
     * Makes a window transparent or opaque.
     * @param window
     * @param transparent
     */
    public static void makeTransparent(Window window, boolean transparent) {
        // Decorations are changed first because a translucent background needs an undecorated
        // window; when making transparent without translucency support the method stops after
        // undecorating.
        setUndecorated(window, transparent);
        if (transparent && !isTranslucencySupported()) {
            return;
        }
        // Panels and scroll panes are made non-opaque so they do not paint over the cleared
        // background, or opaque again when restoring.
        setOpaqueRecursively(window, !transparent);
        // Only the alpha changes; the background keeps its RGB value.
        int alpha = transparent ? 0 : 255;
        Color transparentColor = ColorUtils.withTransparency(window.getBackground(), alpha);
        if (transparent) {
            getRootPane(window).putClientProperty("Window.shadow", Boolean.FALSE); // Otherwise there is a shadow border
        } else {
            getRootPane(window).putClientProperty("Window.shadow", null);
        }
        try {
            // A failure to set the background is logged and ignored, leaving the window
            // undecorated with its previous background.
            window.setBackground(transparentColor);
        } catch (Exception e) {
            LogManager.logInfo("Failed to set translucent background: " + e.getMessage());
        }
    }

    /**
     * Only the root pane, JPanel, JScrollPane and its viewport have opacity changed; every other
     * component keeps its own setting but is still descended into because it is a Container.
     */
    private static void setOpaqueRecursively(Container container, boolean opaque) {
        if (container instanceof RootPaneContainer) {
            ((RootPaneContainer) container).getRootPane().setOpaque(opaque);
            // The content pane of a window or root pane container is handled explicitly so it is
            // updated along with its root pane.
            setOpaqueRecursively(((RootPaneContainer) container).getContentPane(), opaque);
        }
        for (Component component : container.getComponents()) {
            if (component instanceof JPanel) {
                ((JPanel) component).setOpaque(opaque);
            }
            if (component instanceof JScrollPane) {
                ((JScrollPane) component).setOpaque(opaque);
                // The viewport background alpha is toggled too, since the viewport paints its own
                // background behind the view.
                JViewport viewport = ((JScrollPane) component).getViewport();
                viewport.setOpaque(opaque);
                // Make the viewport background transparent or opaque
                viewport.setBackground(ColorUtils.withTransparency(viewport.getBackground(), (opaque ? 255 : 0)));
            }
            if (component instanceof Container) {
                setOpaqueRecursively((Container) component, opaque);
            }
        }
    }

    /**
     * Checks if window translucency is supported.
     * @return true if translucency is supported on the platform.
     */
    private static boolean isTranslucencySupported() {
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = environment.getDefaultScreenDevice();
        // Both uniform and per-pixel translucency must be supported by the default screen device;
        // other screens are not consulted.
        if (device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT) &&
            device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
            return true;
        }
        return false;
    }

    /**
     * If using multiple monitors the location may not be accessible anymore when a monitor is removed :-/
     * In that case, position using the main frame.
     */
    private static void setWindowLocation(Model model, Window window, Point location) {
        // A stored location that falls on no connected screen, as after a monitor is removed, is
        // not used.
        if (getScreenBounds(location) == null) {
            if (window instanceof MainFrame || model == null) {
                // The main frame, or any window without a model, is centred on the screen.
                window.setLocationRelativeTo(null);
            } else {
                // Other windows are centred over the application's main frame.
                window.setLocationRelativeTo(model.getApp().getMainFrame().getRootPane());
            }
        } else {
            window.setLocation(location);
        }
    }

    /**
     * Gets screen bounds that contains the location.
     * Handles multiple monitors.
     * @param location
     * @return The screen bounds or null if cannot find
     */
    public static Rectangle getScreenBounds(Point location) {
        // Screens are checked in device order using each default configuration's bounds, which
        // share one virtual coordinate space; the first screen containing the point wins.
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            GraphicsConfiguration configuration = device.getDefaultConfiguration();
            Rectangle bounds = configuration.getBounds();
            if (bounds.contains(location)) {
                return bounds;
            }
        }
        return null;
    }

    /**
     * Detect if the specified window is maximized.
     * @param window
     * @return true if the frame is maximized both ways or vertically
     */
    public static boolean isMaximized(Window window) {
        // Only Frame has an extended state; the comparison is exact, so horizontal-only maximizing
        // or maximized plus another state bit is reported false, and dialogs are always false.
        if (window instanceof Frame) {
            if (((Frame) window).getExtendedState() == Frame.MAXIMIZED_BOTH
                    || ((Frame) window).getExtendedState() == Frame.MAXIMIZED_VERT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a dialog from a DefaultAction.
     * It will get the model from the DefaultAction.
     * @param action
     * @param panel dialog panel
     * @return false if cancelled
     */
    public static boolean showDialog(DefaultAction action, JComponent panel) {
        // Fills only settings the panel lacks, so explicit client properties take precedence over
        // the action's values, except ACTION, which is always overwritten.
        Model model = action.getModel();
        // The panel name becomes the prefix for Model keys, so defaulting it to the action's
        // Action.DEFAULT value ties stored preferences to that action.
        if (panel.getName() == null) {
            panel.setName((String) action.getValue(Action.DEFAULT));
        }
        // Main action that opens the window
        panel.putClientProperty(WindowUtils.ACTION, action.getValue(Action.DEFAULT));
        // Set title
        if (getStringProperty(model, panel, WindowUtils.TITLE).isEmpty()) {
            // The action name is used as title only when neither a client property nor a model
            // parameter or resource supplies one.
            panel.putClientProperty(TITLE, action.getValue(Action.NAME));
        }
        // Set icon
        if (panel.getClientProperty(ICON) == null && action.getValue(Action.SMALL_ICON) != null) {
            panel.putClientProperty(ICON, LookAndFeelManager.getWindowIconImage(action));
        }
        // Set relative component
        if (panel.getClientProperty(WindowUtils.RELATIVE_COMPONENT) == null) {
            // The owner is the window containing the component that fired the action; failing
            // that, the currently active window.
            if (action.getActionEvent() != null && action.getActionEvent().getSource() instanceof JComponent) {
                panel.putClientProperty(WindowUtils.RELATIVE_COMPONENT, SwingUtilities.windowForComponent((JComponent) action.getActionEvent().getSource()));
            } else {
                panel.putClientProperty(WindowUtils.RELATIVE_COMPONENT, KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
            }
        }
        return showDialog(model, panel);
    }

    /**
     * Shows a dialog and wait for user input: close or press OK/Cancel.
     * @param model the data model.
     * @param panel the component to be displayed in the window
     * @return if OK button it clicked or OK in keyboard pressed
     */
    public static boolean showDialog(Model model, JComponent panel) {
        // An anonymous class has an empty simple name; such panels and plain JPanels without a
        // name are logged and keep a null name, so their properties are looked up without a
        // prefix. Any other unnamed panel is named after its class.
        String className = panel.getClass().getSimpleName();
        if (panel.getName() == null && (className.equals("JPanel") || className.isEmpty())) {
            LogManager.logInfo("Missing panel name for '" + className + "'");
        } else if (panel.getName() == null) {
            panel.setName(className);
        }
        Window window = null;
        Component relativeComponent = null;
        if (panel.getClientProperty(RELATIVE_COMPONENT) != null) {
            relativeComponent = (Component) panel.getClientProperty(RELATIVE_COMPONENT);
            // The window containing the relative component becomes the dialog owner.
            window = findWindow(relativeComponent);
        }
        // A relative component outside any Frame or Dialog is replaced by the active window; if
        // that is null or already disposed the dialog has no owner and is centred on the screen.
        if (window == null || (!(window instanceof Frame) && !(window instanceof Dialog))) {
            relativeComponent = window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            if (window != null && !window.isDisplayable()) {
                relativeComponent = window = null;
            }
        }
        // A null owner is allowed and creates a dialog without a parent window.
        JDialog dialog = new JDialog(window);
        // A modal dialog blocks in setVisible until closed, so isApproved below reads the final
        // result; a non-modal one returns at once, usually before ACCEPTED can be set.
        dialog.setModal(getBooleanProperty(model, panel, MODAL, true));
        // With the button bar the panel is wrapped; without it, ACCEPTED is only set by a call to
        // acceptWindow.
        if (getBooleanProperty(model, panel, OK_CANCEL_BUTTONS, true)) {
            JPanel dialogPanel = createButtonPanel(model, panel);
            getRootPane(dialog).setContentPane(dialogPanel);
        } else {
            // Close with ESCAPE
            EventUtils.addShortcut(panel, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_ESCAPE, 0, "close", e -> closeWindow(dialog));
            getRootPane(dialog).setContentPane(panel);
        }
        // Properties are applied after the content pane is set so pack measures the final content.
        applyWindowProperties(model, dialog, panel, relativeComponent);
        dialog.setVisible(true);
        return isApproved(panel);
    }

    /**
     * Creates a window from a panel and defined parameters.
     * @param model the model to get the parameters (nullable if no parameters)
     * @param window
     * @param panel
     * @param relativeComponent
     */
    public static void applyWindowProperties(Model model, Window window, JComponent panel, Component relativeComponent) {
        // Gets the parameters to apply to the window
        setTitle(window, getStringProperty(model, panel, TITLE));
        // Get icons
        Image image = (Image) panel.getClientProperty(ICON);
        // For a panel named "Export" the icon resource key becomes "Export.Window.Icon".
        String prefix = (panel.getName() == null ? "" : panel.getName() + ".");
        // An icon client property wins; otherwise a 16-pixel resource icon is used, with the
        // 32-pixel main frame icon as fallback in applets.
        if (image == null && model != null) {
            ImageIcon icon = model.getRscIcon(prefix + ICON, 16);
            if (icon == null && model.getApp().isApplet()) {
                icon = MainFrame.getIcon(model, 32);
            }
            if (icon != null) {
                image = icon.getImage();
            }
        }
        if (image != null) {
            // All resolution variants are given to the window so the platform can pick the size it
            // needs.
            if (image instanceof MultiResolutionImage) {
                window.setIconImages(((MultiResolutionImage) image).getResolutionVariants());
            } else {
                window.setIconImage(image);
            }
        }
        // DISPOSE_ON_CLOSE makes closing dispose the window, which fires the windowClosed listener
        // added below.
        setDefaultCloseOperation(window, WindowConstants.DISPOSE_ON_CLOSE);
        // A transparency makes the window undecorated
        int transparency = getIntProperty(model, panel, WindowUtils.TRANSPARENCY, 0);
        // TRANSPARENCY is applied first; TRANSPARENT then forces full transparency, and
        // UNDECORATED is only consulted when neither applies, so a translucent window is never
        // re-decorated here.
        if (transparency > 0) {
            WindowUtils.applyTransparency(window, transparency);
        }
        if (getBooleanProperty(model, panel, TRANSPARENT, false)) {
            WindowUtils.makeTransparent(window, true);
        } else if (transparency == 0) {
            setUndecorated(window, getBooleanProperty(model, panel, UNDECORATED, JFrame.isDefaultLookAndFeelDecorated()));
        }
        if (getBooleanProperty(model, panel, ALWAYS_ON_TOP, false)) {
            window.setAlwaysOnTop(true);
        }
        // Make alwaysOnTop by default if parent windows if on top
        if (relativeComponent != null && (UIUtils.IS_MAC_OS || window instanceof JFrame) && findWindow(relativeComponent).isAlwaysOnTop()) {
            // Only on macOS or for frames, a window opened from an always-on-top window is kept on
            // top as well.
            window.setAlwaysOnTop(true);
        }
        // Shortcuts to toggle always on top and undecorated mode, except for modal dialogs
        boolean modalDialog = window instanceof JDialog && getBooleanProperty(model, panel, MODAL, true);
        // modalDialog uses the same default of true, so a dialog without a MODAL setting counts as
        // modal; others get Shift+F12 to toggle always on top and Ctrl+Shift+F12 to toggle
        // decorations.
        if (!modalDialog) {
            EventUtils.addShortcut(getRootPane(window), JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK, "alwaysOnTop",
                    e -> window.setAlwaysOnTop(!window.isAlwaysOnTop()));
            EventUtils.addShortcut(getRootPane(window), JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, "undecoratedMode",
                    e -> setUndecorated(window, !isUndecorated(window)));
        }
        Component defaultFocus = (Component) panel.getClientProperty(DEFAULT_FOCUS);
        if (defaultFocus != null) {
            // The focus request is queued so it runs after the window is shown; a modal setVisible
            // still processes queued events, so this runs while the dialog is open.
            SwingUtilities.invokeLater(() -> defaultFocus.requestFocusInWindow());
        }
        String accessibleDescription = getStringProperty(model, panel, ACCESSIBLE);
        // The accessible description is only set when a non-empty value is found.
        if (!accessibleDescription.isEmpty()) {
            window.getAccessibleContext().setAccessibleDescription(accessibleDescription);
        }
        // Changes also depending on user preferences
        boolean rememberPopups = false;
        if (model != null) {
            // The user preference is read with the resource value, or true, as default; non-modal
            // windows always remember, and the panel or name-prefixed setting on the next line can
            // still override either.
            rememberPopups = model.getBoolParam(REMEMBER_POPUPS_POSITION_AND_SIZE, model.getRscBoolean(REMEMBER_POPUPS_POSITION_AND_SIZE, true));
            rememberPopups = rememberPopups || !modalDialog;
        }
        rememberPopups = getBooleanProperty(model, panel, REMEMBER_POPUPS_POSITION_AND_SIZE, rememberPopups);
        // PACK defaults to the opposite of remembering, so a remembered size is not replaced by
        // the preferred size.
        boolean pack = getBooleanProperty(model, panel, PACK, !rememberPopups);
        String maximize = getStringProperty(model, panel, MAXIMIZED);
        // LOCATION and SIZE are parsed from strings; a null result skips the matching step below.
        Point location = StringUtils.toPoint(getStringProperty(model, panel, LOCATION));
        Dimension size = StringUtils.toDimension(getStringProperty(model, panel, SIZE));

        // Only a Frame is maximized, and only for the values "0" or "true"; size and location are
        // applied first so the window has them when restored from maximized.
        if ((StringUtils.equalsAny(maximize, "0", "true")) && window instanceof Frame) {
            // Maximize if parameter is set (for frames)
            if (pack) {
                window.pack();
            } else if (size != null) {
                window.setSize(size);
            }
            if (location != null) {
                setWindowLocation(model, window, location);
            }
            ((Frame) window).setExtendedState(Frame.MAXIMIZED_BOTH);
        } else {
            // Restoring needs both a stored location and size; a modal dialog gets its stored size
            // but is centred on the relative component rather than placed at the stored location.
            if (rememberPopups && model != null && location != null && size != null) {
                // Restore last window from preferences
                if (pack) {
                    window.pack();
                } else {
                    window.setSize(size);
                }
                if (!modalDialog) {
                    setWindowLocation(model, window, location);
                } else {
                    window.setLocationRelativeTo(relativeComponent);
                }
            } else {
                // Without stored bounds the window takes its preferred size and is centred on the
                // relative component, or on the screen when that is null.
                window.pack();
                if (findWindow(relativeComponent) instanceof AppletFrame) {
                    // For applets, position relative to the applet content pane
                    window.setLocationRelativeTo(((AppletFrame) findWindow(relativeComponent)).getContentPane());
                } else {
                    window.setLocationRelativeTo(relativeComponent);
                }
            }
        }
        Dimension actualSize = window.getSize();
        // Undecorated windows are enlarged to at least 32 by 32 pixels; a 20 by 50 window becomes
        // 32 by 50.
        if (isUndecorated(window) && (actualSize.width < 32 || actualSize.height < 32)) {
            // For tiny undecorated windows, the transparency is not applied :-/
            window.setSize(Math.max(32, actualSize.width), Math.max(32, actualSize.height));
        }
        // Track the window state when popups are remembered or when the panel has no name
        if ((panel.getName() == null || rememberPopups) && model != null) {
            // The listener is registered both as component and window listener, the same pairing
            // setUndecorated restores after re-creating the peer.
            WindowStateListener l = new WindowStateListener(model, panel.getName(), window, rememberPopups);
            window.addComponentListener(l);
            window.addWindowListener(l);
        } else {
            // Otherwise a one-shot windowOpened handler re-creates the peer and revalidates to
            // reset the layout, then removes itself.
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent we) {
                    // Reset layout
                    window.removeWindowListener(this);
                    window.addNotify();
                    window.revalidate();
                }
            });
        }
        // Every configured window stamps the close time and clears lastWindowOpened when closed,
        // then removes this listener.
        window.addWindowListener(new WindowAdapter() {            
            @Override
            public void windowClosed(WindowEvent we) {
                lastWindowClosed = System.currentTimeMillis();
                window.removeWindowListener(this);
                lastWindowOpened = null;
            }
        });
        lastWindowOpened = window;
        String action = getStringProperty(model, panel, WindowUtils.ACTION);
        // The help shortcut is bound only when an action name exists and a non-blank help URL
        // template is defined in resources.
        if (StringUtils.isNotBlank(action) && model != null && StringUtils.isNotBlank(model.getRscString("Action.ActionHelp.url"))) {
            // Only if there is a URL for loading the online help for an action
            String url = model.getRscString("Action.ActionHelp.url");
            // Placeholders are substituted in turn; the template "help/#category#/#default#" with
            // action "Export" whose category resource is "File" yields "help/file/Export".
            String urlWithCategory = url.replace("#category#", model.getRscString("Action." + action + ".category").toLowerCase());
            String urlWithAction = urlWithCategory.replace("#default#", action);
            Action actionHelp = model.getActionContext().getBrowseAction("ActionHelp" + action, urlWithAction);
            // The help action is bound to Ctrl+Shift+F1 on the window's root pane.
            actionHelp.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control shift F1"));
            EventUtils.addShortcut(getRootPane(window), actionHelp);
        }
    }

    private static JPanel createButtonPanel(Model model, JComponent panel) {
        // The wrapper uses a MigLayout without a grid, with the panel filling the area above a
        // button bar docked at the bottom.
        JPanel dialogPanel = new JPanel(new MigLayout("nogrid"));
        // Cancel uses the Look and Feel's OptionPane cancel text, matching JOptionPane dialogs.
        String cancelText = UIManager.getDefaults().getString("OptionPane.cancelButtonText");
        JButton cancel = new JButton(cancelText);
        // Cancel closes without setting ACCEPTED, so isApproved returns false.
        ActionListener onCancel = e -> WindowUtils.closeWindow(cancel);
        cancel.addActionListener(onCancel);
        // Not default-capable, so Cancel can never become the root pane's default button.
        cancel.setDefaultCapable(false);

        String okText = getStringProperty(model, panel, OK_BUTTON_TEXT);
        if (okText.isEmpty()) {
            okText = UIManager.getDefaults().getString("OptionPane.okButtonText");
        }
        JButton ok = new JButton(okText);
        // OK applies the same form error check as acceptWindow before marking the panel accepted
        // and closing.
        ActionListener onOK = e -> {
            if (!hasFormErrors(panel)) {
                panel.putClientProperty(WindowUtils.ACCEPTED, true);
                WindowUtils.closeWindow(ok);
            }
        };
        ok.addActionListener(onOK);
        // Cleared so a reused panel starts out not accepted.
        panel.putClientProperty(WindowUtils.ACCEPTED, null);

        // Escape and Enter are bound for the whole window; Enter runs onOK even while OK is
        // disabled, but onOK checks the form errors again.
        EventUtils.addShortcut(dialogPanel, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_ESCAPE, 0, "close", onCancel);
        EventUtils.addShortcut(dialogPanel, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_ENTER, 0, "ok", onOK);

        // Add panel
        dialogPanel.add(panel, "grow, push, wrap");
        // sg puts all buttons in one size group, and the ok and cancel tags let MigLayout order
        // them by the platform's button order.
        JPanel buttons = new JPanel(new MigLayout("nogrid, fillx, aligny 100%, gapy unrel"));
        // Extra buttons
        List<Action> extraActions = (List<Action>) panel.getClientProperty(WindowUtils.EXTRA_ACTIONS);
        // A missing list is treated as empty, giving just Cancel and OK.
        if (extraActions == null) {
            extraActions = Collections.emptyList();
        }
        for (Action action : extraActions) {
            // Each PropertyAction gets its own full-width row between the panel and the button
            // bar; any other action becomes a same-size button before Cancel and OK.
            if (action instanceof PropertyAction) {
                // Convert to checkbox or combo or ...
                JComponent extraComponent = ParamComponentFactory.createFormComponent((PropertyAction) action);
                dialogPanel.add(extraComponent, "gapx rel, span, wrap");
            } else {
                JButton extra = new JButton(action);
                buttons.add(extra, "sg");
            }
        }
        // Add buttons
        buttons.add(cancel, "sg, tag cancel");
        buttons.add(ok, "sg, tag ok");
        dialogPanel.add(buttons, "dock south");
        // The wrapper copies the panel's opacity and background, and the panel's border moves to
        // the wrapper so it surrounds the buttons too instead of appearing twice.
        dialogPanel.setOpaque(panel.isOpaque());
        dialogPanel.setBackground(panel.getBackground());
        if (panel.getBorder() != null) {
            dialogPanel.setBorder(panel.getBorder());
            panel.setBorder(null);
        }
        updateOkButton(ok, panel); // after adding the panel for propagation
        // The button is refreshed only when a VALID_FORM property change is fired, so changing
        // FORM_ERRORS alone does not update it.
        panel.addPropertyChangeListener(VALID_FORM, e -> updateOkButton(ok, panel));
        return dialogPanel;
    }

    /**
     * Checks if the OK button has been clicked
     * @param panel
     * @return <code>true</code> if the window was accepted
     */
    public static boolean isApproved(JComponent panel) {
        // True only when ACCEPTED holds Boolean.TRUE; null or any other value counts as not
        // accepted.
        return Boolean.TRUE.equals(panel.getClientProperty(WindowUtils.ACCEPTED));
    }

    private static boolean hasFormErrors(JComponent panel) {
        // A missing or empty error list counts as a valid form.
        List<String> errors = (List<String>) panel.getClientProperty(WindowUtils.FORM_ERRORS);
        return errors != null && !errors.isEmpty();
    }

    private static void updateOkButton(JButton ok, JComponent panel) {
        List<String> errors = (List<String>) panel.getClientProperty(WindowUtils.FORM_ERRORS);
        // OK is enabled exactly when there are no form errors; when disabled, the tooltip shows
        // the first error.
        ok.setEnabled(!hasFormErrors(panel));
        if (ok.isEnabled()) {
            ok.setToolTipText(null);
        } else {
            ok.setToolTipText(errors.get(0));
        }
    }

    // ===================================================================================
    // INTERNAL UTILITIES

    // Returns the string to use as property for the panel
    private static String getStringProperty(Model model, JComponent panel, String property) {
        // Lookup order is client property of any type converted with String.valueOf, then the
        // name-prefixed model parameter when non-empty, then the resource string; without a model
        // the result is an empty string.
        Object value = panel.getClientProperty(property);
        if (value != null) {
            return String.valueOf(value);
        }
        if (model == null) {
            return "";
        }
        property = (panel.getName() == null ? property : panel.getName() + "." + property);
        String stringValue = model.getParam(property);
        if (!stringValue.isEmpty()) {
            return stringValue;
        }
        return model.getRscString(property);
    }

    private static boolean getBooleanProperty(Model model, JComponent panel, String property, boolean def) {
        // The client property must be a Boolean; otherwise the model parameter wins, with the
        // resource value and then def as its default.
        Boolean value = (Boolean) panel.getClientProperty(property);
        if (value != null) {
            return value;
        }
        if (model == null) {
            return def;
        }
        property = (panel.getName() == null ? property : panel.getName() + "." + property);
        return model.getBoolParam(property, model.getRscBoolean(property, def));
    }
    
    private static int getIntProperty(Model model, JComponent panel, String property, int def) {
        // The client property must be an Integer; a model parameter is used only when its raw
        // string is non-empty, and a non-numeric resource value makes Integer.parseInt throw
        // NumberFormatException.
        Integer value = (Integer) panel.getClientProperty(property);
        if (value != null) {
            return value;
        }
        if (model == null) {
            return def;
        }
        property = (panel.getName() == null ? property : panel.getName() + "." + property);
        int intValue = model.getIntParam(property, def);
        if (!model.getParam(property).isEmpty()) {
            return intValue;
        }
        // Only from resource if not already in user preferences
        String rscValue = model.getRscString(property);
        if (StringUtils.isNotBlank(rscValue)) {
            return Integer.parseInt(rscValue);
        }
        return def;
    }

    /**
     * Copy some properties from a source to a destination component.
     */
    public static void copyProperties(JComponent source, JComponent destination) {
        // Only these five keys are copied; a null value on the source removes the key from the
        // destination.
        destination.putClientProperty(WindowUtils.TITLE, source.getClientProperty(WindowUtils.TITLE));
        destination.putClientProperty(WindowUtils.PACK, source.getClientProperty(WindowUtils.PACK));
        destination.putClientProperty(WindowUtils.RELATIVE_COMPONENT, source.getClientProperty(WindowUtils.RELATIVE_COMPONENT));
        destination.putClientProperty(WindowUtils.REMEMBER_POPUPS_POSITION_AND_SIZE, source.getClientProperty(WindowUtils.REMEMBER_POPUPS_POSITION_AND_SIZE));
        destination.putClientProperty(WindowUtils.DEFAULT_FOCUS, source.getClientProperty(WindowUtils.DEFAULT_FOCUS));
    }
    
    /**
     * Zero until a window configured by applyWindowProperties has closed.
     */
    public static long getLastWindowClosed() {
        return lastWindowClosed;
    }
    
    /**
     * Null once any configured window has closed, until another is configured.
     */
    public static Window getLastWindowOpened() {
        return lastWindowOpened;
    }
}
