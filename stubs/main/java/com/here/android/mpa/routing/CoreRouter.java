// Stand-in for the map/navigation SDK class com.here.android.mpa.routing.CoreRouter: one route of
// straight legs through the plan's waypoints, answered on the main looper as the SDK answers later.
// Without a connected network the calculation fails with NO_CONNECTIVITY.
package com.here.android.mpa.routing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.internal.AppProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoreRouter {
	public interface Listener {
		void onProgress(int percent);

		void onCalculateRouteFinished(List<RouteResult> results, RoutingError error);
	}

	public void calculateRoute(RoutePlan plan, Listener listener) {
		List<RouteWaypoint> waypoints = new ArrayList<>(plan.waypoints);
		RouteOptions options = plan.options;
		NetworkInfo network = ((ConnectivityManager) AppProcess.context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (network == null || !network.isConnected()) {
				listener.onCalculateRouteFinished(Collections.emptyList(), RoutingError.NO_CONNECTIVITY);
			} else if (waypoints.size() < 2) {
				listener.onCalculateRouteFinished(Collections.emptyList(), RoutingError.INVALID_PARAMETERS);
			} else {
				listener.onProgress(100);
				listener.onCalculateRouteFinished(Collections.singletonList(new RouteResult(new Route(waypoints, options))),
						RoutingError.NONE);
			}
		});
	}
}
