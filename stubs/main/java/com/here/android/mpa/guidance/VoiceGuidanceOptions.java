// Stand-in for the map/navigation SDK class com.here.android.mpa.guidance.VoiceGuidanceOptions.
package com.here.android.mpa.guidance;

public class VoiceGuidanceOptions {
	private VoiceSkin voiceSkin;

	public VoiceSkin getVoiceSkin() {
		return voiceSkin;
	}

	public boolean setVoiceSkin(VoiceSkin voiceSkin) {
		this.voiceSkin = voiceSkin;
		return true;
	}
}
