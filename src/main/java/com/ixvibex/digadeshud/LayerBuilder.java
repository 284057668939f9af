/*
 * Builds a LayerDrawable by stacking drawable resources in call order, so each new layer sits on
 * top; getDrawable returns the same instance that keeps growing.
 */
package com.ixvibex.digadeshud;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class LayerBuilder {

	private final Context context;
	private final LayerDrawable drawable = new LayerDrawable(new Drawable[0]);

	public LayerBuilder(Context context) {
		this.context = context;
	}

	public void layer(@DrawableRes int resource) {
		drawable.addLayer(ContextCompat.getDrawable(context, resource));
	}

	public LayerDrawable getDrawable() {
		return drawable;
	}
}
