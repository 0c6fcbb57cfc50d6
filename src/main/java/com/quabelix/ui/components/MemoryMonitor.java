package com.quabelix.ui.components;

import javax.swing.JPanel;

/**
 * SKELETON: shows the memory used by the JVM.
 */
public class MemoryMonitor extends JPanel {
}
