/*
 * Both hooks are empty by default, so a subclass overrides only the ones it needs. BreadcrumbsView
 * only ever calls onNavigateBack.
 */
package com.garbenor.view.breadcrumbs;

/**
 * Told when the user goes back along a breadcrumb trail, or picks another location in it.
 */
public abstract class DefaultBreadcrumbsCallback<T> {

	/**
	 * The item at position was tapped; the items after it are gone.
	 */
	public void onNavigateBack(T item, int position) {
	}

	/**
	 * Empty by default; no code in this package calls it.
	 */
	public void onNavigateNewLocation(T newItem, int changedPosition) {
	}
}
