// Stand-in for the map/navigation SDK class com.here.android.mpa.guidance.VoicePackage: one voice of the
// map data file.
package com.here.android.mpa.guidance;

public class VoicePackage {
	public enum Gender {
		MALE, FEMALE
	}

	private final long id;
	private final String language;
	private final boolean tts;
	private final Gender gender;
	private final double contentSize;
	boolean local;
	final VoiceSkin skin;

	VoicePackage(long id, String language, boolean tts, Gender gender, double contentSize, boolean local) {
		this.id = id;
		this.language = language;
		this.tts = tts;
		this.gender = gender;
		this.contentSize = contentSize;
		this.local = local;
		skin = new VoiceSkin(id);
	}

	public long getId() {
		return id;
	}

	public boolean isLocal() {
		return local;
	}

	public String getLocalizedLanguage() {
		return language;
	}

	public boolean isTts() {
		return tts;
	}

	public Gender getGender() {
		return gender;
	}

	/** Megabytes. */
	public double getContentSize() {
		return contentSize;
	}
}
