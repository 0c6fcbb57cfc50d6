/*
 * Stand-in for the Font Awesome 5 (solid) icon codes of jiconfont, which no registry serves. Its icons are drawn
 * with the Font Awesome font of the served jiconfont-font_awesome 4.7.0.1, which has the same code points for them.
 */
package jiconfont.icons.font_awesome;

import jiconfont.IconCode;

public enum FontAwesomeSolid5 implements IconCode {
	ANGLE_DOUBLE_DOWN('\uf103'),
	ANGLE_DOUBLE_UP('\uf102'),
	DOWNLOAD('\uf019');

	private final char unicode;

	FontAwesomeSolid5(char unicode) {
		this.unicode = unicode;
	}

	@Override
	public char getUnicode() {
		return unicode;
	}

	@Override
	public String getFontFamily() {
		return FontAwesome.getIconFont().getFontFamily();
	}
}
