package com.ixvibex.digadeshud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the bottom sheets shown by an activity of type A. The sheet's content comes from the
 * binding B, which is null while the sheet has no view.
 */
public abstract class BaseBottomSheetDialogFragment<A extends BaseActivity<?>, B extends ViewBinding> extends BottomSheetDialogFragment {

	private final BaseActivity.Inflate<B> inflate;

	protected A activity;
	protected B binding;
	protected SharedPreferences preferences;

	protected BaseBottomSheetDialogFragment(BaseActivity.Inflate<B> inflate) {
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
}
