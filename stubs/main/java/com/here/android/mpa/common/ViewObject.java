// Stand-in for the map/navigation SDK class com.here.android.mpa.common.ViewObject: something shown on
// the map that a tap can select.
package com.here.android.mpa.common;

public abstract class ViewObject {
	public enum Type {
		PROXY_OBJECT, USER_OBJECT
	}

	public abstract Type getBaseType();
}
