/*
 * Queries the external image store for the file path and bucket name columns, newest first.
 * getCurrent lists all photo paths, and getAlbum lists those of one bucket. getAlbums walks all
 * rows once, counting every photo into the recent album and into its bucket's album. Because rows
 * come newest first, the first row seen for an album gives its cover.
 */
package com.garbenor.view.sendmorephoto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.gocom.zhixuntong.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos from the media store, newest first: all of them, one album, or the
 * list of albums (led by the "recent photos" album of all photos).
 */
public class AlbumController {

	/**
	 * Column order matters: index 0 is the file path and index 1 is the bucket name.
	 */
	private static final String[] PROJECTION = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
	private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

	private Context mContext;
	private ContentResolver mResolver;

	public AlbumController(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
	}

	public List<PhotoModel> getCurrent() {
		return query(null, null);
	}

	public List<PhotoModel> getAlbum(String name) {
		// The name is passed as a bind argument, so the album name needs no quoting.
		return query(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { name });
	}

	public List<AlbumModel> getAlbums() {
		List<AlbumModel> albums = new ArrayList<AlbumModel>();
		// LinkedHashMap keeps albums in the order their first, and newest, photo was seen.
		Map<String, AlbumModel> map = new LinkedHashMap<String, AlbumModel>();
		AlbumModel recent = null;
		Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, ORDER);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					String bucket = cursor.getString(1);
					if (recent == null) {
						// Created on the first row, so its cover is the newest photo overall; it
						// is the album marked as shown.
						recent = new AlbumModel(mContext.getString(R.string.recent_photos), 0, path, true);
					}
					recent.increaseCount();
					AlbumModel album = map.get(bucket);
					if (album == null) {
						// The count starts at 0, and the next increaseCount brings it to 1 for
						// this first photo.
						album = new AlbumModel(bucket, 0, path, false);
						map.put(bucket, album);
					}
					album.increaseCount();
				}
			} finally {
				// Closed in finally so that a failing read does not leave the cursor open.
				cursor.close();
			}
		}
		if (recent == null) {
			// With no photos or no cursor, the list still starts with the recent album, with count
			// 0 and no cover.
			recent = new AlbumModel(mContext.getString(R.string.recent_photos), 0, null, true);
		}
		albums.add(recent);
		albums.addAll(map.values());
		return albums;
	}

	private List<PhotoModel> query(String selection, String[] args) {
		List<PhotoModel> photos = new ArrayList<PhotoModel>();
		// With both selection and args null, the query returns all images.
		Cursor cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args,
				ORDER);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					photos.add(new PhotoModel(cursor.getString(0)));
				}
			} finally {
				cursor.close();
			}
		}
		return photos;
	}
}
