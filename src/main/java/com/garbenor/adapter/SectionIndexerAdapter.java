/*
 * Presents several ListAdapters to a ListView as one adapter. Every positional call walks
 * mAdapters in order, subtracting each child's count until the position falls inside one child,
 * and passes that child the local position. One shared observer is registered on each distinct
 * child, so child changes come out as this adapter's own notifications. Child view types are
 * remapped into one shared table, so the list recycles rows only within a child class and type.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Joins the added adapters one after the other into one list. A section added with a key starts an
 * index entry: getPositionForSection(i) is the first row of the i-th keyed section.
 */
public class SectionIndexerAdapter extends BaseAdapter {

	/**
	 * May hold the same adapter more than once, and its rows then appear once per entry.
	 */
	private List<ListAdapter> mAdapters = new ArrayList<ListAdapter>();

	/**
	 * Only adapters added with a key, in the order added; a position in this list is a section
	 * index for getPositionForSection.
	 */
	private List<ListAdapter> mSectionAdapters = new ArrayList<ListAdapter>();

	private static final int MAX_VIEW_TYPES = 16;

	/**
	 * Maps "child class name#child type" to a merged type, which is its index here. clear never
	 * empties it, so merged types stay stable for the life of this adapter.
	 */
	private List<String> mViewTypes = new ArrayList<String>();

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addSection(ListAdapter adapter) {
		if (!mAdapters.contains(adapter)) {
			// Registering the same observer twice on a BaseAdapter throws, so an adapter added
			// again is not registered again.
			adapter.registerDataSetObserver(mObserver);
		}
		mAdapters.add(adapter);
		notifyDataSetChanged();
	}

	public void addSection(String key, ListAdapter adapter) {
		mSectionAdapters.add(adapter);
		addSection(adapter);
	}

	public void clear() {
		// The HashSet drops duplicates, so each child is unregistered once, matching the single
		// registration.
		for (ListAdapter adapter : new HashSet<ListAdapter>(mAdapters)) {
			adapter.unregisterDataSetObserver(mObserver);
		}
		mAdapters.clear();
		mSectionAdapters.clear();
		notifyDataSetChanged();
	}

	/**
	 * Redraws every section, e.g. after check states changed elsewhere.
	 */
	public void notifyDataSetChangedList() {
		for (ListAdapter adapter : mAdapters) {
			// Only BaseAdapter children can be told to refresh. Each of their notifications also
			// reaches mObserver, so this adapter notifies once per such child and once more at the
			// end.
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter adapter : mAdapters) {
			count += adapter.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter adapter : mAdapters) {
			int count = adapter.getCount();
			if (position < count) {
				return adapter.getItem(position);
			}
			position -= count;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are merged positions rather than the children's own ids, so they change when rows
		// shift.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter adapter : mAdapters) {
			int count = adapter.getCount();
			if (position < count) {
				return adapter.isEnabled(position);
			}
			position -= count;
		}
		return false;
	}

	/**
	 * Rows are recycled only among rows of the same adapter class and type, so a section never gets
	 * another section's row. The count stays fixed because the list reads it once in setAdapter.
	 */
	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPES;
	}

	@Override
	public int getItemViewType(int position) {
		for (ListAdapter adapter : mAdapters) {
			int count = adapter.getCount();
			if (position < count) {
				int type = adapter.getItemViewType(position);
				// Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unmapped.
				if (type < 0) {
					return type;
				}
				// Trace: class A with type 0 first gives key "A#0" and index 0, and class B with
				// type 0 then gets index 1. The 17th distinct key gets IGNORE_ITEM_VIEW_TYPE, and
				// those rows are not recycled.
				String key = adapter.getClass().getName() + "#" + type;
				int index = mViewTypes.indexOf(key);
				if (index < 0) {
					if (mViewTypes.size() == MAX_VIEW_TYPES) {
						return IGNORE_ITEM_VIEW_TYPE;
					}
					mViewTypes.add(key);
					index = mViewTypes.size() - 1;
				}
				return index;
			}
			position -= count;
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : mAdapters) {
			int count = adapter.getCount();
			if (position < count) {
				// convertView comes from the pool for the same merged type, so the same child
				// class made it with the same type.
				return adapter.getView(position, convertView, parent);
			}
			position -= count;
		}
		return null;
	}

	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= mSectionAdapters.size()) {
			// An index out of range gives 0, the first row, instead of throwing.
			return 0;
		}
		ListAdapter section = mSectionAdapters.get(sectionIndex);
		int position = 0;
		for (ListAdapter adapter : mAdapters) {
			// When a keyed adapter was added more than once, its first occurrence decides the
			// position.
			if (adapter == section) {
				return position;
			}
			position += adapter.getCount();
		}
		return 0;
	}
}
