/*
 * Stores a label list, a department id and a domain as given. getSelectedItem returns the first
 * label as the text of the step.
 */
package com.garbenor.view.breadcrumbs.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a breadcrumb trail: the department shown by its (first) label, with its id and
 * domain.
 */
public class BreadcrumbItem {

	private List<String> mItems;
	private String mDepartId;
	private String mDomain;

	public BreadcrumbItem(List<String> items, String departId, String domain) {
		// The list is stored by reference, not copied. A null list makes getSelectedItem throw.
		mItems = items;
		mDepartId = departId;
		mDomain = domain;
	}

	public static BreadcrumbItem createSimpleItem(String title, String departId, String domain) {
		List<String> items = new ArrayList<String>();
		items.add(title);
		return new BreadcrumbItem(items, departId, domain);
	}

	public String getSelectedItem() {
		// Returns null for an empty label list; BreadcrumbsView then shows null as the label text.
		return mItems.isEmpty() ? null : mItems.get(0);
	}

	public String getDepartId() {
		return mDepartId;
	}

	public String getDomain() {
		return mDomain;
	}
}
