// Stand-in for the map/navigation SDK class com.here.android.mpa.common.ApplicationContext.
package com.here.android.mpa.common;

import android.content.Context;

public class ApplicationContext {
	final Context context;

	public ApplicationContext(Context context) {
		this.context = context;
	}
}
