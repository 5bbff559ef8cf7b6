/*
 * Keeps the adapter's items in one list that getCount and getItem read by position. Each add,
 * replace, remove or clear changes that list and then calls notifyDataSetChanged, so an attached
 * list view redraws.
 */
package com.garbenor.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * BaseAdapter over a list of items; every change redraws the attached list.
 */
public abstract class SetBaseAdapter<E> extends BaseAdapter {

	/**
	 * getAllItem hands out this same list, so a caller that changes it directly must call
	 * notifyDataSetChanged itself; only the methods below do so.
	 */
	protected List<E> mListObject = new ArrayList<E>();

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	public List<E> getAllItem() {
		return mListObject;
	}

	public void addItem(E item) {
		mListObject.add(item);
		notifyDataSetChanged();
	}

	public void addAll(Collection<E> collection) {
		mListObject.addAll(collection);
		notifyDataSetChanged();
	}

	public void addAllItem(Collection<E> collection) {
		addAll(collection);
	}

	public void replaceAll(Collection<E> collection) {
		mListObject.clear();
		mListObject.addAll(collection);
		notifyDataSetChanged();
	}

	public void removeItem(E item) {
		// Removes only the first element equal to item, and still notifies when nothing matched.
		mListObject.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mListObject.clear();
		notifyDataSetChanged();
	}
}
