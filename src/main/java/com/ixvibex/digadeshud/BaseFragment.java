package com.ixvibex.digadeshud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.connection.HUDDevice;
import com.ixvibex.digadeshud.connection.HUDManager;

/**
 * Base of the fragments shown by an activity of type A. The view comes from the binding B, which
 * is null while the fragment has no view.
 */
public abstract class BaseFragment<A extends BaseActivity<?>, B extends ViewBinding> extends Fragment {

	private final BaseActivity.Inflate<B> inflate;

	protected A activity;
	protected B binding;
	protected SharedPreferences preferences;

	protected BaseFragment(BaseActivity.Inflate<B> inflate) {
		this.inflate = inflate;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		activity = (A) context;
		preferences = activity.preferences;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = inflate.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		binding = null;
	}

	protected void showToast(int resId) {
		activity.showToast(resId);
	}

	/**
	 * Called by HomeActivity when the connection changes. manager is null while the device is not
	 * connected.
	 */
	protected void updateDevice(HUDDevice device, HUDManager manager) {
	}
}
