// Stand-in for the map/navigation SDK class com.here.android.mpa.search.AutoSuggest.
package com.here.android.mpa.search;

/**
 * A suggestion's fixed title and type.
 */
public class AutoSuggest {
	public enum Type {
		PLACE
	}

	private final String title;
	private final Type type;

	AutoSuggest(String title, Type type) {
		this.title = title;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public Type getType() {
		return type;
	}
}
