/*
 * A Serializable value for one picked or unpicked photo. Identity rests on the path alone, so the
 * checked flag never affects equals or hashCode, and models that differ only in checked state
 * count as the same entry in a list or set.
 */
package com.garbenor.view.sendmorephoto;

import java.io.Serializable;

/**
 * A local photo by its file path, with its checked state in the picker. Two models are equal when
 * their paths are.
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;
	private boolean isChecked;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PhotoModel)) {
			return false;
		}
		String path = ((PhotoModel) o).originalPath;
		// A null path equals only another null path, which matches hashCode's 0 for null.
		return originalPath == null ? path == null : originalPath.equals(path);
	}

	@Override
	public int hashCode() {
		return originalPath == null ? 0 : originalPath.hashCode();
	}
}
