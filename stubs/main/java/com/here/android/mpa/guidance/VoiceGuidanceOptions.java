// Stand-in for the map/navigation SDK class com.here.android.mpa.guidance.VoiceGuidanceOptions.
package com.here.android.mpa.guidance;

public class VoiceGuidanceOptions {
	private VoiceSkin voiceSkin;

	public boolean setVoiceSkin(VoiceSkin voiceSkin) {
		this.voiceSkin = voiceSkin;
		return true;
	}
}
