/*
 * Real-input test using java.awt.Robot. It makes a JFrame undecorated through WindowUtils and
 * checks that the frame then carries a BetterGlassPane, and that a plain click still reaches the
 * button beneath. It also checks that dragging with Shift+Alt held moves the window from its body
 * and resizes it from the bottom-right corner. Robot positions are screen pixels, so the frame is
 * placed at 100,100 with a size of 300x200, and every expected bound follows from those numbers
 * and the drag distances.
 */
package com.quabelix.ui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.ui.Ui;
import com.quabelix.ui.WindowUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class BetterGlassPaneTest {

	@Test
	void undecoratedWindowMovesAndResizesWithShiftAltAndStillTakesPlainClicks() throws Exception {
		AtomicInteger clicks = new AtomicInteger();
		JFrame frame = Ui.onEdt(() -> {
			JFrame window = new JFrame();
			JButton button = new JButton("Button");
			button.addActionListener(e -> clicks.incrementAndGet());
			window.add(button);
			window.setBounds(100, 100, 300, 200);
			window.setVisible(true);
			WindowUtils.setUndecorated(window, true);
			return window;
		});
		Robot robot = new Robot();
		robot.setAutoDelay(40);
		robot.waitForIdle();
		// waitForIdle lets the frame appear and the glass pane be installed before it is checked.
		assertTrue(Ui.onEdt(() -> frame.getRootPane().getGlassPane() instanceof BetterGlassPane));

		// 250,200 lies inside the frame, which spans 100..400 by 100..300, and on the button that
		// fills its content.
		robot.mouseMove(250, 200);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		assertEquals(1, clicks.get());

		drag(robot, new Point(250, 200), new Point(290, 230));
		// The drag moved the mouse by 40,30, so the location goes from 100,100 to 140,130.
		assertEquals(new Point(140, 130), Ui.onEdt(frame::getLocation));
		// After the move the frame spans 140..440 by 130..330, so 437,327 is three pixels inside
		// the bottom-right corner. A drag of 50,30 gives 300+50 = 350 by 200+30 = 230.
		drag(robot, new Point(437, 327), new Point(487, 357));
		assertEquals(new Dimension(350, 230), Ui.onEdt(frame::getSize));
		// the resize corner drawn while the keys were held is gone once they are released
		assertNull(Ui.onEdt(() -> ((JComponent) frame.getGlassPane()).getClientProperty("DrawResize")));
		// Neither Shift+Alt drag reached the button, so the count is still 1.
		assertEquals(1, clicks.get());
		Ui.onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	/** Drag the mouse with Shift+Alt held */
	private static void drag(Robot robot, Point from, Point to) {
		robot.keyPress(KeyEvent.VK_SHIFT);
		robot.keyPress(KeyEvent.VK_ALT);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Five steps in integer arithmetic end exactly on the target; from x 250 to 290 they give
		// 258, 266, 274, 282, 290.
		for (int i = 1; i <= 5; i++) {
			robot.mouseMove(from.x + (to.x - from.x) * i / 5, from.y + (to.y - from.y) * i / 5);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The button is released before the keys, and the keys in reverse order of pressing.
		robot.keyRelease(KeyEvent.VK_ALT);
		robot.keyRelease(KeyEvent.VK_SHIFT);
		robot.waitForIdle();
	}
}
