package com.ixvibex.digadeshud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A list adapter whose rows are the binding B, filled by bind with one item of type T each. A tap
 * on a row's root goes to the listener, unless bind gives the root a click listener of its own.
 * The listener must be set before the rows are bound.
 */
public abstract class BaseAdapter<T, B extends ViewBinding> extends RecyclerView.Adapter<BaseAdapter.BindingHolder<B>> {

	public static class BindingHolder<B extends ViewBinding> extends RecyclerView.ViewHolder {
		public final B binding;

		public BindingHolder(B binding) {
			super(binding.getRoot());
			this.binding = binding;
		}
	}

	private final BaseActivity.Inflate<B> inflate;
	private List<T> items = new ArrayList<>();
	private Consumer<T> listener;

	protected final Context context;

	protected BaseAdapter(Context context, BaseActivity.Inflate<B> inflate) {
		this.context = context;
		this.inflate = inflate;
	}

	protected abstract void bind(BindingHolder<B> holder, B binding, T item, int position);

	@NonNull
	@Override
	public BindingHolder<B> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new BindingHolder<>(inflate.inflate(LayoutInflater.from(context), parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull BindingHolder<B> holder, int position) {
		T item = items.get(position);
		// Set before bind, so that a listener bind sets on the root replaces this one.
		if (listener != null) {
			holder.binding.getRoot().setOnClickListener(v -> listener.accept(item));
		}
		bind(holder, holder.binding, item, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Returns the live list. A caller that changes it must notify the adapter itself.
	 */
	public List<T> getItems() {
		return items;
	}

	/**
	 * Keeps items itself, not a copy, so later changes by the caller show after a notify.
	 */
	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		items.add(item);
		notifyItemInserted(items.size() - 1);
	}

	/**
	 * Appends a copy of the items, so the caller's list is not tied to the adapter.
	 */
	public void addItems(List<T> items) {
		int start = this.items.size();
		this.items.addAll(items);
		notifyItemRangeInserted(start, items.size());
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Starts a new empty list, so a list handed to setItems is left as it was.
	 */
	public void clearItems() {
		items = new ArrayList<>();
		notifyDataSetChanged();
	}

	/**
	 * Receives the item of a tapped row.
	 */
	public void setListener(Consumer<T> listener) {
		this.listener = listener;
	}
}
