// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.MapProxyObject: something the
// map shows by itself.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapProxyObject extends ViewObject {
	public enum Type {
		MAP_CARTO_MARKER
	}

	public abstract Type getType();

	@Override
	public ViewObject.Type getBaseType() {
		return ViewObject.Type.PROXY_OBJECT;
	}
}
