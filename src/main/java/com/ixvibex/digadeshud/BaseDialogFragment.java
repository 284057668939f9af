package com.ixvibex.digadeshud;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewbinding.ViewBinding;

/**
 * Base of the dialogs shown by an activity of type A. A null inflate gives a dialog without a
 * content view, whose onCreateDialog builds everything.
 */
public abstract class BaseDialogFragment<A extends BaseActivity<?>, B extends ViewBinding> extends DialogFragment {

	private final BaseActivity.Inflate<B> inflate;

	protected A activity;
	protected B binding;

	protected BaseDialogFragment(@Nullable BaseActivity.Inflate<B> inflate) {
		this.inflate = inflate;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		activity = (A) context;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (inflate == null) {
			return null;
		}
		binding = inflate.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		binding = null;
	}
}
