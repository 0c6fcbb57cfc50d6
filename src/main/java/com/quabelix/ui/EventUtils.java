package com.quabelix.ui;

import com.quabelix.actions.QuickAction;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.DefaultFormatter;

/**
 * Static methods related to events.
 */
public final class EventUtils {

    private EventUtils() {
    }

    /**
     * Register an action to be executed on ListModel changes.
     *
     * @param model    The list model to listen.
     * @param onChange the action run on changes.
     * @return The listener instance of the model changes.
     */
    public static ListDataListener onListDataChange(ListModel model, Runnable onChange) {
        // Every kind of list change runs the same action. The listener is returned so it can be
        // removed from the model later.
        ListDataListener l = new ListDataListener() {
            @Override
            public final void intervalAdded(ListDataEvent e) {
                onChange.run();
            }

            @Override
            public final void intervalRemoved(ListDataEvent e) {
                onChange.run();
            }

            @Override
            public final void contentsChanged(ListDataEvent e) {
                onChange.run();
            }

        };
        model.addListDataListener(l);
        return l;
    }

    /**
     * Remove some keystrokes associated to a component. That will prevent the component to react to
     * those keystrokes.
     *
     * @param component the component to unregister the keystrokes.
     * @param keys      the keystrokes (accelerator is possible) to be removed.
     */
    public static void removeKeyStrokes(JComponent component, String... keys) {
        InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (inputMap.getParent() != null) {
            // Only one parent level is used. Any other component sharing that parent map loses
            // these keys too, not just this one.
            inputMap = inputMap.getParent();
        }
        for (String key : keys) {
            inputMap.remove(KeyStroke.getKeyStroke(key));
        }
    }

    /**
     * Add a shortcut to a component. The shortcut will be active when the focus is on the
     * component.
     *
     * @param component the component where the shortcut is bound to
     * @param keyCode   the key constant.
     * @param modifier  all modifiers.
     * @param command   the command used to identify the shortcut action.
     * @param method    the method to run when shortcut is activated.
     */
    public static void addShortcut(JComponent component, int keyCode, int modifier, String command,
            ActionListener method) {
        // WHEN_FOCUSED binds the key only while this component itself has focus.
        addShortcut(component, JComponent.WHEN_FOCUSED, keyCode, modifier, command, method);
    }

    /**
     * Add a shortcut to a component for the given input map condition.
     *
     * @param component the component where the shortcut is bound to
     * @param when      0=WHEN_FOCUSED, 1=WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
     *                  2=WHEN_IN_FOCUSED_WINDOW
     * @param keyCode   the key constant.
     * @param modifier  all modifiers.
     * @param command   the command used to identify the shortcut action.
     * @param method    the method to run when shortcut is activated.
     */
    public static void addShortcut(JComponent component, int when, int keyCode, int modifier, String command,
            ActionListener method) {
        KeyStroke key = KeyStroke.getKeyStroke(keyCode, modifier);
        // Input map
        component.getInputMap(when).put(key, command);
        // Action map
        QuickAction action = new QuickAction(command, method);
        // The command string links the keystroke to the action. Reusing a command on the same
        // component replaces the earlier action.
        component.getActionMap().put(command, action);
    }

    /**
     * Add a shortcut to a component for an action registered in the external model. When =
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT.
     *
     * @param model     the model for internal (or parent) action
     * @param component the container where to bind the shortcut.
     * @param command   the command of the action to look up.
     */
    public static void addShortcut(Model model, JComponent component, String command) {
        // A command not found in the model or its parent is logged and left unbound.
        addShortcuts(model, component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, command);
    }

    /**
     * Add some shortcuts to a component for actions registered in the external model. Stops at the
     * first action not found.
     *
     * @param model     the model for internal (or parent) action
     * @param component the container where to bind the shortcut.
     * @param when      0=WHEN_FOCUSED, 1=WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
     *                  2=WHEN_IN_FOCUSED_WINDOW
     * @param commands  all actions to lookup
     */
    public static void addShortcuts(Model model, JComponent component, int when, String... commands) {
        // The lookup checks the model, then only its direct parent. The first missing command
        // stops the loop, so later commands stay unbound.
        for (String command : commands) {
            Action action = model.getActionContext().getAction(command);
            if (action == null && model.getParent() != null) {
                action = model.getParent().getActionContext().getAction(command);
            }
            if (action == null) {
                LogManager.logInfo("Action " + command + " not found");
                return;
            }
            bindAction(component, when, action);
        }
    }

    /**
     * Add a shortcut to a component from an existing action.
     *
     * @param component the container where to bind the shortcut.
     * @param action    the action to be bind
     */
    public static void addShortcut(JComponent component, Action action) {
        bindAction(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, action);
    }

    /**
     * Add a shortcut to a component from an existing action.
     *
     * @param component The container where to bind the shortcut.
     * @param when      0=WHEN_FOCUSED, 1=WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
     *                  2=WHEN_IN_FOCUSED_WINDOW
     * @param action    The action to be bind.
     */
    private static void bindAction(JComponent component, int when, Action action) {
        // The Action.DEFAULT value is the key that joins the input map entry to the action map
        // entry. The action is still put in the action map when no accelerator exists.
        String command = (String) action.getValue(Action.DEFAULT);
        KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (key == null) {
            LogManager.logInfo("No keystroke/accelerator for action " + command);
        } else {
            // Input map
            component.getInputMap(when).put(key, command);
        }
        // Action map
        component.getActionMap().put(command, action);
    }

    /**
     * Remove some shortcuts associated to a component. That will prevent the component keystrokes
     * and actions.
     *
     * @param component the component to unregister the keystrokes.
     * @param commands  the commands to be removed.
     */
    public static void removeShortcuts(JComponent component, String... commands) {
        // List.of throws NullPointerException if any command is null, before anything is removed.
        List<String> commandList = List.of(commands);
        // Remove the action
        commandList.forEach(command -> component.getActionMap().remove(command));
        // Remove the keystroke
        for (int when : new int[] {
            JComponent.WHEN_FOCUSED,
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            JComponent.WHEN_IN_FOCUSED_WINDOW
        }) {
            InputMap inputMap = component.getInputMap(when);
            // keys() returns only this map's own keys as a new array, so removing entries inside
            // the loop is allowed. Bindings held in parent maps are left in place.
            if (inputMap != null && inputMap.keys() != null) {
                for (KeyStroke key : inputMap.keys()) {
                    // The match uses equals against the bound value, so only bindings whose value
                    // equals one of the command strings are removed.
                    if (commandList.contains(inputMap.get(key))) {
                        inputMap.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Convert a keystroke to a shortuct string to display in menus.
     *
     * @param keyStroke the keystroke to be converted
     * @return the shortcut for the keystroke
     */
    public static String toShortcut(KeyStroke keyStroke) {
        // A keystroke whose string is "ctrl pressed S" becomes "ctrl s" here and is then returned
        // as "ctrl S", which KeyStroke.getKeyStroke parses back.
        String accelerator = keyStroke.toString().toLowerCase().replace(" pressed ", " ").replace("control",
                "ctrl");
        // Uppercase only the key part when it contains a space, otherwise everything
        return accelerator.contains(" ") ? accelerator.substring(0, accelerator.lastIndexOf(" "))
                + accelerator.substring(accelerator.lastIndexOf(" ")).toUpperCase() : accelerator.toUpperCase();
    }

    /**
     * Executes action on an item selection.
     *
     * @param toggle     the toggle button
     * @param onSelected the action to execute on selection
     */
    public static void onSelect(JToggleButton toggle, Runnable onSelected) {
        toggle.addItemListener(ev -> {
            // Item listeners get both SELECTED and DESELECTED events, and only SELECTED runs the
            // action.
            if (ev.getStateChange() == ItemEvent.SELECTED) {
                onSelected.run();
            }
        });
    }

    /**
     * Executes action on an item selection or deselection.
     *
     * @param toggle the toggle button
     * @param action receives if selected or not
     */
    public static void onSelect(JToggleButton toggle, Consumer<Boolean> action) {
        // Runs for both selection and deselection, with true only for SELECTED.
        toggle.addItemListener(ev -> action.accept(ev.getStateChange() == ItemEvent.SELECTED));
    }

    /**
     * Executes action on a combo box item selection.
     *
     * @param <T>        Type of the dropdown value.
     * @param dropDown   the combo box
     * @param onSelected the action to execute on selection
     */
    public static <T> void onSelect(JComboBox<T> dropDown, Consumer<T> onSelected) {
        dropDown.addItemListener(ev -> {
            if (ev.getStateChange() == ItemEvent.SELECTED) {
                ((Consumer) onSelected).accept(dropDown.getSelectedItem());
            }
        });
    }

    /**
     * Executes action on mouse click.
     *
     * @param component the component to listen
     * @param onClick   the action to execute on click
     */
    public static void onClick(Component component, Consumer<MouseEvent> onClick) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent me) {
                onClick.accept(me);
            }
        });
    }

    /**
     * Executes action on UI component single click when not a popup trigger. When double-click or
     * ctrl/alt/shift click, action is not executed.
     *
     * @param component the component to listen
     * @param onClick   the action to execute on click
     */
    public static void onSingleClick(JComponent component, Consumer<MouseEvent> onClick) {
        // Add a Mouse listener to the component
        component.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent me) {
                // Mark multiple clicks so that a pending single click action is canceled
                if (me.getClickCount() >= 2) {
                    // A second click sets this flag, and the timer started by the first click sees
                    // it and skips the single click action.
                    component.putClientProperty("MULTI_CLICKS", Boolean.TRUE);
                }
                // Any held modifier key or extra button mask makes getModifiersEx nonzero, so such
                // clicks never start the timer.
                if (!me.isPopupTrigger() && me.getClickCount() == 1 && me.getModifiersEx() == 0
                        && me.getButton() == MouseEvent.BUTTON1) {
                    // To be execute on first click only without any modifiers
                    // Re-Init the property to prepare for double click
                    component.putClientProperty("MULTI_CLICKS", null);
                    // Set a timer to execute the single click action only if no double-click are detected
                    int interval = (Integer) Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
                    // The single click action waits one multi-click interval plus 10 ms. With an
                    // interval of 500 it runs at 510 ms unless a second click has set MULTI_CLICKS
                    // before then.
                    Timer timer = new Timer(interval + 10, ev -> {
                        Boolean multiClicks = (Boolean) component.getClientProperty("MULTI_CLICKS");
                        // Re-Init the property for next event
                        component.putClientProperty("MULTI_CLICKS", null);
                        // After interval, if a double-click has happenned, stop there
                        if (multiClicks == null) {
                            // If no double-click, need to execute the single click
                            // Action on UI component
                            onClick.accept(me);
                        }
                    });
                    // Start the timer to get activated at the timer end
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        });
    }

    /**
     * Executes action on UI component double click (when not a popup trigger).
     *
     * @param component the component to listen
     * @param onClick   the action to execute on click
     */
    public static void onDoubleClick(Component component, Consumer<MouseEvent> onClick) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent me) {
                // Only the second click of a left-button sequence triggers. Third and later clicks
                // in the same sequence are ignored.
                if (!me.isPopupTrigger() && me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1) {
                    onClick.accept(me);
                }
            }
        });
    }

    /**
     * Executes Action on UI component double click (when not a popup trigger).
     *
     * @param component the component to listen
     * @param action    the action to execute on double-click
     */
    public static void onDoubleClick(Component component, Action action) {
        // The action receives an ActionEvent whose source is the clicked component.
        onDoubleClick(component, ev -> action.actionPerformed(new ActionEvent(ev.getSource(),
                ActionEvent.ACTION_PERFORMED, ev.paramString())));
    }

    /**
     * Executes the action on popup trigger (platform-dependent). This method handles both right
     * click and menu key.
     *
     * @param component the component to listen
     * @param onClick   the action to execute on popup trigger
     */
    public static void onPopupTrigger(Component component, Consumer<MouseEvent> onClick) {
        // Mouse listener
        component.addMouseListener(new MouseAdapter() {
            @Override
            public final void mousePressed(MouseEvent me) {
                // isPopupTrigger is true on press on some platforms and on release on others, so
                // both handlers check it.
                if (me.isPopupTrigger() && !me.isAltDown() && !me.isShiftDown()) {
                    // Avoid showing right-click popup when ALT or SHIFT pressed
                    onClick.accept(me);
                }
            }

            @Override
            public final void mouseReleased(MouseEvent me) {
                if (me.isPopupTrigger() && !me.isAltDown() && !me.isShiftDown()) {
                    // Avoid showing right-click popup when ALT or SHIFT pressed
                    onClick.accept(me);
                }
            }
        });

        // Menu key listener, only when no modifiers are pressed
        component.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyPressed(KeyEvent ke) {
                // Only this exact key code with no modifiers opens the popup. The synthetic event
                // is marked as a popup trigger at (10,10) inside the component, so callers can
                // place the menu with their mouse popup code.
                if (ke.getKeyCode() == KeyEvent.VK_CONTEXT_MENU && ke.getModifiersEx() == 0) {
                    // whatever the component location, get inner component location to place the menu
                    MouseEvent me = new MouseEvent(ke.getComponent(), ke.getID(), ke.getWhen(), ke.getModifiersEx(),
                            10, 10, 1, true);
                    onClick.accept(me);
                }
            }
        });
    }

    /**
     * Executes the action on keystroke detected. Similar to Action/KeyStroke but avoid forgetting
     * to consume the key
     *
     * @param component the component to listen to keystrokes
     * @param key       the keycode to catch
     * @param modifier  the extended modifiers
     * @param onTyped   the action to execute on keystroke entered
     */
    public static void onKeyTyped(Component component, int key, int modifier, Consumer<KeyEvent> onTyped) {
        // Key listener
        component.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyPressed(KeyEvent ke) {
                // keyPressed is used because keyTyped events carry no key code. The modifier must
                // equal the extended modifiers exactly, for example CTRL_DOWN_MASK alone.
                if (ke.getKeyCode() == key && ke.getModifiersEx() == modifier) {
                    onTyped.accept(ke);
                }
            }
        });
    }

    /**
     * Executes action when resizing of a component has ended. Useful to reflect form resizing to
     * organizer layout. Note that resizing end cannot be perfectly guessed: only after next resize
     * in the delay, an event can be throw. Move while resizing is not thrown. JInternalFrame can be
     * resized without changing its size. This won't fire any event.
     *
     * @param component the component to full resize.
     * @param onResize  the action to be executed by the time out when resize is not done.
     * @param delay     the time in ms after the end of a resize when the action is executed. 100 is a
     *                  good value.
     * @return the component listener used
     */
    public static ComponentListener onResizeFinished(final JComponent component, final ActionListener onResize, final int delay) {
        ComponentAdapter al = new ComponentAdapter() {
            private Dimension lastSize;

            @Override
            public final void componentResized(ComponentEvent ce) {
                Dimension size = ce.getComponent().getSize();
                // lastSize starts null, so the first resize event always schedules the action.
                // Events that report an unchanged size are ignored.
                if (lastSize == null || !lastSize.equals(size)) {
                    // Resizing
                    fireAfterDelay(component, onResize, delay);
                }
                lastSize = size;
            }
        };
        // Fires action if the component has no size yet
        if (component.getSize().equals(new Dimension(0, 0))) {
            // The stamp key is shared with fireAfterDelay and the other resize and move helpers on
            // this component, so events from any of them postpone the others' pending actions.
            component.putClientProperty("LastTimestampEvent", System.currentTimeMillis());
            // Wait that the whole UI has been created to know the size of the components
            SwingUtilities.invokeLater(() -> fireAfterDelay(component, onResize, delay));
        }
        // Add component listener to component
        component.addComponentListener(al);
        return al;
    }

    /**
     * Executes action when resizing of a component in width has ended. Useful to reflect form
     * resizing in UI components (combo boxes, scroll panes...).
     *
     * @param component the component to full resize
     * @param onResize  action to executed when resizing is not done
     * @param delay     the time in ms after the end of a resize when the action is executed. 100 is a
     *                  good value.
     * @return the component listener used
     */
    public static ComponentListener onResizeWidthFinished(final JComponent component, final ActionListener onResize, final int delay) {
        ComponentAdapter al = new ComponentAdapter() {
            // lastWidth starts at 0, so the first resize to a nonzero width schedules the action.
            // A resize that keeps the width is ignored.
            private int lastWidth;

            @Override
            public final void componentResized(ComponentEvent ce) {
                int width = ce.getComponent().getSize().width;
                if (lastWidth != width) {
                    // Resized in width
                    fireAfterDelay(component, onResize, delay);
                }
                lastWidth = width;
            }
        };
        // Fires action if the component has no size yet
        if (component.getSize().equals(new Dimension(0, 0))) {
            component.putClientProperty("LastTimestampEvent", System.currentTimeMillis());
            // Wait that the whole UI has been created to know the size of the components
            SwingUtilities.invokeLater(() -> fireAfterDelay(component, onResize, delay));
        }
        // Add component listener to component
        component.addComponentListener(al);
        return al;
    }

    /**
     * Executes action when moving of a component has ended.
     *
     * @param component the component to full move
     * @param onMove    the action to execute by the time out score when move is not done
     * @param delay     the time in ms after the end of a resize when the action is executed. 100 is a
     *                  good value.
     * @return the window listener used
     */
    public static ComponentListener onMoveFinished(final JComponent component, final ActionListener onMove, final int delay) {
        ComponentAdapter al = new ComponentAdapter() {
            @Override
            public final void componentMoved(ComponentEvent ce) {
                fireAfterDelay(component, onMove, delay);
            }
        };
        // Listens to the window once the UI has been created
        SwingUtilities.invokeLater(() -> {
            // The window is looked up after pending UI work, because moving the window does not
            // move the component inside its parent. If the component has no window at that point,
            // no listener is ever added.
            Window w = SwingUtilities.windowForComponent(component);
            if (w != null) {
                w.addComponentListener(al);
            }
        });
        return al;
    }

    /**
     * Execute the action only after a delay. The goal is to avoid executing the action every time
     * if it is triggered by tightly spaced events (bounds change, moves, mouse wheel scrolling,
     * typing, editing...). The action is executed only when the expected execution time is reached.
     *
     * @param component the component storing the timestamp of the last event
     * @param onCooled  the action to be executed when cooling time is over
     * @param delay     the time in ms after the end of continuous events when the action is executed. 100
     *                  is a good value.
     */
    private static void fireAfterDelay(JComponent component, ActionListener onCooled, int delay) {
        // Put a time at the same time stamp to know based on last event
        component.putClientProperty("LastTimestampEvent", System.currentTimeMillis());
        // Fires action after a delay. When event is tightly spaced, no action is executed
        Timer timer = new Timer(delay, ev -> {
            Long timestamp = (Long) component.getClientProperty("LastTimestampEvent");
            // Each call stamps the time and starts its own one-shot timer, so only the timer that
            // fires at least delay ms after the latest stamp runs the action. With delay 100 and
            // events at 0, 50 and 80 ms, the timers at 100 and 150 ms see 20 and 70 ms and skip,
            // and the one at 180 ms sees 100 and runs.
            if (timestamp != null && System.currentTimeMillis() - timestamp >= delay) {
                // Action can be executed
                component.putClientProperty("LastTimestampEvent", null);
                // Action on UI component
                onCooled.actionPerformed(ev);
            }
        });
        // One-shot timer. Each event creates its own timer rather than restarting a shared one.
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Adds a listener that will execute the action when one of the components loses the focus.
     *
     * @param focusLost   the action to execute
     * @param inComponent the components to listen
     * @return the shared focus listener used
     */
    public static FocusListener onComponentExit(Consumer<FocusEvent> focusLost, JComponent... inComponent) {
        // Shared listener for all the components
        FocusAdapter listener = new FocusAdapter() {
            @Override
            public final void focusLost(FocusEvent fe) {
                focusLost.accept(fe);
            }
        };
        // One listener instance is shared by all components and returned so it can be removed from
        // each.
        for (JComponent component : inComponent) {
            component.addFocusListener(listener);
        }
        return listener;

    }

    /**
     * Scan the toolbar buttons and bind their action to the component.
     *
     * @param component the main component where to register the keystrokes (the root pane if the main panel) for all actions in the toolbar
     * @param toolBar   the toolbar containing buttons with actions
     */
    public static void registerKeyStrokes(JComponent component, JToolBar toolBar) {
        // Only direct children of the toolbar are scanned. Buttons nested in other containers are
        // not bound.
        for (Component comp : toolBar.getComponents()) {
            if (comp instanceof AbstractButton) {
                // Bind the button action
                bindToolbarAction(component, ((AbstractButton) comp).getAction());
                // Bind the drop down button actions
                List<Action> dropdownActions = (List<Action>) ((AbstractButton) comp).getClientProperty("DropdownActions");
                if (dropdownActions != null) {
                    dropdownActions.forEach(action -> bindToolbarAction(component, action));
                }
            }
        }
    }

    /**
     * Binds a toolbar action to the component to be executed when keystroke is pressed. Skip null
     * actions and accelerator.
     *
     * @param component the main component where to register the keystrokes (the root pane if the main
     *                  panel)
     * @param action    the action to register
     */
    private static void bindToolbarAction(JComponent component, Action action) {
        // Actions without an accelerator are skipped entirely, including the action map entry.
        if (action != null && action.getValue(Action.ACCELERATOR_KEY) != null) {
            KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
            String command = (String) action.getValue(Action.DEFAULT);
            component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, command);
            component.getActionMap().put(command, action);
        }
    }

    /**
     * Assigns action when item has been selected, the value changed or spinner spined
     *
     * @param action the action to be executed in case of change
     * @param root   all components in the root to check if radio or drop down
     */
    public static void onValueChanged(Consumer<EventObject> action, JComponent... root) {
        for (JComponent component : root) {
            if (component instanceof JRadioButton) {
                ((JRadioButton) component).addItemListener(e -> {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // invokeLater runs the action after all item listeners have finished, so
                        // it sees the updated selection. Deselection events are ignored.
                        SwingUtilities.invokeLater(() -> action.accept(e));
                    }
                });
            }
            if (component instanceof JComboBox) {
                ((JComboBox) component).addItemListener(e -> {
                    // Listen only on select
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        SwingUtilities.invokeLater(() -> action.accept(e));
                    }
                });
            }
            if (component instanceof JSpinner) {
                JSpinner spinner = (JSpinner) component;
                // This requires the spinner editor to be a DefaultEditor with a DefaultFormatter,
                // otherwise the casts throw ClassCastException.
                JFormattedTextField textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
                DefaultFormatter formatter = (DefaultFormatter) textField.getFormatter();
                // Update the model at each character typed
                formatter.setCommitsOnValidEdit(true);
                // With commits on valid edit, every valid keystroke updates the model and fires a
                // change event, not only Enter or focus loss.
                spinner.addChangeListener(e -> SwingUtilities.invokeLater(() -> action.accept(e)));
            }
        }
    }

    /**
     * Executes the action when monitor of component changed (move to another monitor, screen layout
     * changed, cloning removed...).
     *
     * @param component the component move to another monitor
     * @param onChange  the to execute on change
     */
    public static void onMonitorChanged(JComponent component, Runnable onChange) {
        // Only check once the move has finished
        onMoveFinished(component, ev -> {
            // The monitor ID is stored on the component. The first check only records it and does
            // not call onChange.
            String oldMonitorID = (String) component.getClientProperty("MonitorID");
            Window window = SwingUtilities.windowForComponent(component);
            // Without a window there is no device to compare, so the stored ID is kept.
            if (window == null) {
                // might be disposed or hidden
                return;
            }
            String monitorID = window.getGraphicsConfiguration().getDevice().getIDstring();
            if (!monitorID.equals(oldMonitorID)) {
                component.putClientProperty("MonitorID", monitorID);
                if (oldMonitorID != null) {
                    // 1st Run not executed
                    onChange.run();
                }
            }
        }, 300);
    }

    /**
     * Executes the action when focus is gained or lost on a component.
     *
     * @param component the component to check focus
     * @param onChange  the action to be executed on change
     */
    public static void onFocusChanged(JComponent component, Consumer<Boolean> onChange) {
        component.addFocusListener(new FocusListener() {
            @Override
            public final void focusGained(FocusEvent fe) {
                onChange.accept(Boolean.TRUE);
            }

            @Override
            public final void focusLost(FocusEvent fe) {
                onChange.accept(Boolean.FALSE);
            }
        });
    }

    /**
     * Executes the action when focus is gained.
     *
     * @param component the component to check focus
     * @param onGained  the action to be executed on gaining focus
     */
    public static void onFocusGained(JComponent component, Runnable onGained) {
        component.addFocusListener(new FocusListener() {
            @Override
            public final void focusGained(FocusEvent fe) {
                onGained.run();
            }

            @Override
            public final void focusLost(FocusEvent fe) {
            }
        });
    }

}
