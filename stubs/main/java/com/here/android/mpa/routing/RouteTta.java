// Stand-in for the map/navigation SDK class com.here.android.mpa.routing.RouteTta.
package com.here.android.mpa.routing;

public class RouteTta {
	private final int duration;

	/**
	 * duration in seconds.
	 */
	public RouteTta(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}
}
