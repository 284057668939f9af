// Stand-in for the map/navigation SDK class com.here.android.mpa.mapping.AndroidXMapFragment: shows a plain
// view (nothing is rendered) that takes the map gestures and calls the render listeners when it is drawn.
// init answers on the main looper once the view exists.
package com.here.android.mpa.mapping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.OnEngineInitListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidXMapFragment extends Fragment {
	private final Map map = new Map();
	private final List<OnMapRenderListener> renderListeners = new CopyOnWriteArrayList<>();
	private MapGesture mapGesture;
	private OnEngineInitListener initListener;

	private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
		long start = System.currentTimeMillis();
		for (OnMapRenderListener listener : renderListeners) {
			listener.onPreDraw();
		}
		for (OnMapRenderListener listener : renderListeners) {
			// Invalidated is always true and the time only covers the onPreDraw calls, whereas the
			// SDK tells whether the map was redrawn and how long rendering took.
			listener.onPostDraw(true, System.currentTimeMillis() - start);
		}
		return true;
	};

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		map.view = view;
		mapGesture = new MapGesture(map, inflater.getContext());
		view.setOnTouchListener((v, event) -> mapGesture.onTouch(event));
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		if (initListener != null) {
			answerInit();
		}
	}

	@Override
	public void onDestroyView() {
		getView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		map.view = null;
		super.onDestroyView();
	}

	public void init(OnEngineInitListener listener) {
		initListener = listener;
		if (getView() != null) {
			answerInit();
		}
	}

	private void answerInit() {
		OnEngineInitListener listener = initListener;
		initListener = null;
		// Always answers NONE, whereas the SDK's init can report an engine error.
		new Handler(Looper.getMainLooper()).post(() -> listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE));
	}

	public Map getMap() {
		return map;
	}

	public MapGesture getMapGesture() {
		return mapGesture;
	}

	public void addOnMapRenderListener(OnMapRenderListener listener) {
		renderListeners.add(listener);
	}
}
