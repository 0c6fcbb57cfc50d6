/*
 * Stand-in for the Font Awesome 5 (regular) icon codes of jiconfont, which no registry serves. Its icons are drawn
 * with the Font Awesome font of the served jiconfont-font_awesome 4.7.0.1, which has the same code point for them.
 */
package jiconfont.icons.font_awesome;

import jiconfont.IconCode;

public enum FontAwesome5 implements IconCode {
	FOLDER_OPEN('\uf07c');

	private final char unicode;

	FontAwesome5(char unicode) {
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
