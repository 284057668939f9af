// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.PositionIndicator.
package com.here.android.mpa.mapping;

public class PositionIndicator {
	private boolean visible;

	public PositionIndicator setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
