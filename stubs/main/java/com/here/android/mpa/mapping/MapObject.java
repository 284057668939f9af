// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.MapObject: something the app
// puts on the map.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapObject extends ViewObject {
	public enum Type {
		MARKER, ROUTE
	}

	public abstract Type getType();

	@Override
	public ViewObject.Type getBaseType() {
		return ViewObject.Type.USER_OBJECT;
	}
}
