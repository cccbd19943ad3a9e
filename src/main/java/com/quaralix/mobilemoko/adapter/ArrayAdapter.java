package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a List<T>: getView inflates the row layout through newView when there is
 * no row to reuse, then fills it through bindView. The list given to the constructor is used as
 * it is, so the owner may change it and call notifyDataSetChanged(). getFilter() keeps the items
 * whose text (toString()) contains the typed text, ignoring case; an empty text shows all again.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter implements Filterable {

	private final Object lock = new Object();

	private Context context;

	private int resource;

	private LayoutInflater inflater;

	/**
	 * All items: the list given to the constructor.
	 */
	private final List<T> all;

	/**
	 * The items shown: all, or the result of the last filter.
	 */
	private List<T> objects;

	private ArrayFilter filter;

	public ArrayAdapter(Context context, int resource, List<T> objects) {
		this.context = context;
		this.resource = resource;
		this.all = objects;
		this.objects = objects;
		this.inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	public List<T> getObjects() {
		return objects;
	}

	public void addAll(Collection<? extends T> collection) {
		synchronized (lock) {
			all.addAll(collection);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : newView(context, position, parent);
		bindView(v, context, position);
		return v;
	}

	/**
	 * Inflates the row layout given to the constructor.
	 */
	protected View newView(Context context, int position, ViewGroup parent) {
		return inflater.inflate(resource, parent, false);
	}

	/**
	 * Fills the row v with the item at position.
	 */
	protected abstract void bindView(View v, Context context, int position);

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ArrayFilter();
		}
		return filter;
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			ArrayList<T> values;
			synchronized (lock) {
				values = new ArrayList<T>(all);
			}
			if (prefix == null || prefix.length() == 0) {
				results.values = null;
				results.count = values.size();
			} else {
				String text = prefix.toString().toLowerCase();
				ArrayList<T> newValues = new ArrayList<T>();
				for (T value : values) {
					String valueText = String.valueOf(value).toLowerCase();
					if (valueText.contains(text)) {
						newValues.add(value);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			synchronized (lock) {
				objects = results.values != null ? (List<T>) results.values : all;
			}
			notifyDataSetChanged();
		}
	}
}
