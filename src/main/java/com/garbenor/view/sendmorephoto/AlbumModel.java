/*
 * A plain holder built by AlbumController, which counts photos in through increaseCount, and read
 * by AlbumAdapter. recent is the cover photo's file path and is null for an empty recent album.
 */
package com.garbenor.view.sendmorephoto;

/**
 * A photo album: its name, the number of photos, the newest photo as its cover, and whether it is
 * the album shown now.
 */
public class AlbumModel {

	private String name;
	private int count;
	private String recent;
	private boolean isCheck;

	public AlbumModel(String name, int count, String recent, boolean isCheck) {
		this.name = name;
		this.count = count;
		this.recent = recent;
		this.isCheck = isCheck;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void increaseCount() {
		// Has no upper limit; AlbumController calls it once per photo row.
		count++;
	}

	public String getRecent() {
		return recent;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
