/*
 * Stand-in for the lazy font icon of jiconfont-swing, which no registry serves: an image icon whose image is built
 * when it is first needed, and built again after invalidate() (for instance with the colours of a new theme).
 */
package jiconfont.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.util.function.Supplier;

import javax.swing.ImageIcon;

public class LazyIcon extends ImageIcon {

	private final Supplier<Image> builder;
	private boolean built;

	public LazyIcon(Supplier<Image> builder) {
		this.builder = builder;
	}

	/** The image is built again the next time it is needed */
	public synchronized void invalidate() {
		built = false;
	}

	@Override
	public synchronized Image getImage() {
		if (!built) {
			built = true;
			setImage(builder.get());
		}
		return super.getImage();
	}

	@Override
	public int getIconWidth() {
		return getImage().getWidth(null);
	}

	@Override
	public int getIconHeight() {
		return getImage().getHeight(null);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.drawImage(getImage(), x, y, c);
	}
}
