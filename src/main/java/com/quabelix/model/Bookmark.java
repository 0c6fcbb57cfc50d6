package com.quabelix.model;

import com.quabelix.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Bookmark/favorite with original value allowed.
 * Example: Value = C:\Temp name = Temp
 * Used for folders, emails, URLs, filters...
 * The name can be generated from the value with a custom Function
 */
public class Bookmark {
	private String name;
	private String value;
	private Function<String, String> valueToName;
	private long lastAccessedTime;
	private int accessCount;
	private long createdTime;
	private Map<String, String> attributes;
	
	/** The name is generated from the value with the provided function */
	public Bookmark(String value, Function<String, String> valueToName) {
		// The name stays null so getName can build it from the value on first use.
		this(null, value);
		this.valueToName = valueToName;
	}
	
	public Bookmark(String name, String value) {
		this.name = name;
		this.value = value;
		createdTime = System.currentTimeMillis();
		attributes = new LinkedHashMap<>();
	}
	
	/** Generated name if the Function valueToName is not null */
	public String getName() {
		// Computed once and cached. A later setValue does not change an already generated name.
		if (name == null && valueToName != null)
			name = valueToName.apply(value);
		
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/** Raw value such as email or file path, without counting the access */
	public String getRawValue() {
		return value;
	}
	
	/** Increase access counter */
	public String getValue() { 
		// toSaveFormat reads the field directly, so saving does not count as an access.
		countAccess();
		return value;
	}
	
	/** Increase access counter without calling getValue */
	public void countAccess() {
		lastAccessedTime = System.currentTimeMillis();
		accessCount++;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	/** Get the last access time in milliseconds */
	public long getLastAccessedTime() {
		return lastAccessedTime;
	}
	
	/** Get the number of accesses since creation */
	public int getAccessCount() {
		return accessCount;
	}
	
	/** Get the creation time in milliseconds */
	public long getCreatedTime() {
		return createdTime;
	}
	
	/**
	 * Keeps the given map itself, so later setAttribute calls write into the caller's map.
	 */
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
	
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}
	
	public String getAttribute(String key) {
		return attributes.get(key);
	}
	
	/** A map of attributes saved with this bookmark */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		// May be null when there is neither a name nor a naming function.
		return getName();
	}
	
	/** First part is value since it can be a path including part of the separator.
	 * Name follows since it is less likely to include the custom separator "\u00A6" */
	public String toSaveFormat() {
		// Field order must match fromSaveFormat: value, name, last access, count, creation time,
		// then the attributes from index 5 on.
		return value + "\u00A6" + (getName() == null ? "" : getName()) + "\u00A6" + lastAccessedTime + "\u00A6" + accessCount + "\u00A6" + createdTime 
				+ "\u00A6" + StringUtils.toString(attributes, '\u00A6');
	}
	
	public static Bookmark fromSaveFormat(String bookmarkText, Function<String, String> valueToName) {
		// split drops trailing empty pieces, so an empty attribute part adds no entry.
		String[] parts = bookmarkText.split("\u00A6");
		String newValue = parts[0];
		// Without a saved name (none or empty), the name comes from the function, or from the value
		// itself when there is no function.
		String newName = parts.length > 1 && !parts[1].isEmpty() ? parts[1] : (valueToName == null ? newValue : valueToName.apply(newValue));
		Bookmark bookmark = new Bookmark(newName, newValue);
		if (parts.length > 2) { // Optional information
			try {
				// Unparsable numbers keep the defaults: 0 for last access and count, and the load
				// time for creation.
				bookmark.lastAccessedTime = Long.parseLong(parts[2]);
			} catch (NumberFormatException e) {
				// Field parsing problem
			}
		}
		if (parts.length > 3) {
			try {
				bookmark.accessCount = Integer.parseInt(parts[3]);
			} catch (NumberFormatException e) {
				// Field parsing problem
			}
		}
		if (parts.length > 4) {
			try {
				bookmark.createdTime = Long.parseLong(parts[4]);
			} catch (NumberFormatException e) {
				// Field parsing problem
			}
		}
		// Optional attributes saved as attrName=attrValue
		if (parts.length > 5) {
			for (int i = 5; i < parts.length; i++) {
				String attribute = parts[i];
				String attributeName = StringUtils.stringBefore(attribute, "=");
				String attributeValue = StringUtils.stringAfter(attribute, "=");
				// A repeated attribute name keeps its first position but takes the last value.
				bookmark.attributes.put(attributeName, attributeValue);
			}
		}
		return bookmark;
	}
	
	public static Node<Bookmark> getBookmarks(Model model, String root, Function<String, String> valueToName) {
		Node<String> bookmarkNodes = model.getParamNode(root, true);
		return bookmarkNodes.transform(text -> Bookmark.fromSaveFormat(text, valueToName));
	}
	
	public static void saveBookmarks(Model model, Node<Bookmark> bookmarks) {
		model.setParamNode(bookmarks.transform(Bookmark::toSaveFormat), true);
	}
}
