// Stand-in for the map/navigation SDK interface com.here.android.mpa.mapping.OnMapRenderListener. The
// map fragment calls onPreDraw and onPostDraw each time its view is drawn.
package com.here.android.mpa.mapping;

public interface OnMapRenderListener {
	void onPreDraw();

	void onPostDraw(boolean invalidated, long renderTime);

	void onSizeChanged(int width, int height);

	void onGraphicsDetached();

	void onRenderBufferCreated();
}
