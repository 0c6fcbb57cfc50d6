/*
 * Samples the JVM memory once when built, then each second while shown, since the timer runs from
 * addNotify to removeNotify. Each sample adds the used/total ratio, sets the tooltip to "used MB /
 * total MB" and repaints. Painting draws each ratio as a 2-pixel bar above the text line, with the
 * newest on the right, then a frame and the tooltip text.
 */
package com.quabelix.ui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Shows the memory used by the JVM: the used and total memory in MB, over a graph of the last samples taken each
 * second while the monitor is shown.
 */
public class MemoryMonitor extends JPanel {

	private static final int MB = 1024 * 1024;
	private final LinkedList<Float> usedRatios = new LinkedList<>();
	private final Timer timer = new Timer(1000, e -> sample());

	public MemoryMonitor() {
		setPreferredSize(new Dimension(150, 80));
		sample();
	}

	private void sample() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		usedRatios.add((float) used / runtime.totalMemory());
		// With the 150-pixel preferred width, this keeps at most 75 samples, whose 2-pixel bars
		// fill that width, and drops the oldest.
		if (usedRatios.size() > getPreferredSize().width / 2) {
			usedRatios.removeFirst();
		}
		setToolTipText(used / MB + " MB / " + runtime.totalMemory() / MB + " MB");
		repaint();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	@Override
	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int height = getHeight() - g.getFontMetrics().getHeight();
		g.setColor(Color.GREEN.darker());
		// x starts so that the last bar ends at the right edge: a width of 150 with 75 samples
		// gives 0.
		int x = getWidth() - 2 * usedRatios.size();
		for (float ratio : usedRatios) {
			int barHeight = Math.round(ratio * height);
			g.fillRect(x, height - barHeight, 2, barHeight);
			x += 2;
		}
		g.setColor(UIManager.getColor("Label.foreground"));
		g.drawRect(0, 0, getWidth() - 1, height - 1);
		g.drawString(getToolTipText(), 2, getHeight() - g.getFontMetrics().getDescent());
	}
}
