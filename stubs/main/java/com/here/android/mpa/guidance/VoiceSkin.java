// Stand-in for the map/navigation SDK class com.here.android.mpa.guidance.VoiceSkin: the installed form
// of a voice package. Nothing is spoken.
package com.here.android.mpa.guidance;

public class VoiceSkin {
	final long id;

	VoiceSkin(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
