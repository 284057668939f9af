// Stand-in for the map/navigation SDK class com.here.android.mpa.common.Image. Nothing is drawn: a
// resource image is only named, a bitmap image knows its size.
package com.here.android.mpa.common;

import android.graphics.Bitmap;

import java.io.IOException;

public class Image {
	private int resource;
	private Bitmap bitmap;

	public void setImageResource(int resource) throws IOException {
		this.resource = resource;
		bitmap = null;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public long getWidth() {
		return bitmap != null ? bitmap.getWidth() : 0;
	}

	public long getHeight() {
		return bitmap != null ? bitmap.getHeight() : 0;
	}
}
