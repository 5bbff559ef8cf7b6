/*
 * Serializable description of a file for listing and selection: it records the path, display name,
 * one of the FILETYPE_ codes and an optional sender and send time, and it captures the size on
 * disk once at construction.
 */
package com.garbenor.gocom;

import java.io.File;
import java.io.Serializable;

@SuppressWarnings("serial")
public class FileItem implements Serializable {

	public static final int FILETYPE_OFFICE = 1;
	public static final int FILETYPE_PDF = 2;
	public static final int FILETYPE_PIC = 3;
	public static final int FILETYPE_VIDEO = 4;
	public static final int FILETYPE_OTHER = 5;
	public static final int FILETYPE_EXCEL = 6;
	public static final int FILETYPE_PPT = 7;
	public static final int FILETYPE_WORD = 8;
	public static final int FILETYPE_ZIP = 9;
	public static final int FILETYPE_XMIND = 10;
	private static final long serialVersionUID = 1L;
	private final long mFileSize;
	private final String mPath;
	private final int mFileType;
	private String mName;
	private boolean mIsSelect;
	private String mSender;
	private String mSendTime;

	public FileItem(final String path, final String name, final int fileType) {
		mName = name;
		mPath = path;
		mFileType = fileType;
		// Size is read once here and never refreshed; File.length gives 0 for a missing path, and
		// later changes to the file are not seen.
		mFileSize = new File(path).length();

	}
	
	public FileItem(final String path, final String name, final int fileType,
			final String sender, final String sendTime) {
		mName = name;
		mPath = path;
		mFileType = fileType;
		mFileSize = new File(path).length();
		mSender = sender;
		mSendTime = sendTime;
	}

	public String getName() {
		// Trims the name to its last path segment and stores the result, so "docs/a/report.pdf"
		// becomes "report.pdf" and later calls skip the work; a null name is returned as null.
		if(mName != null && mName.contains("/")) {
			mName = mName.substring(mName.lastIndexOf("/") + 1);
		}
		return mName;
	}

	public String getPath() {
		return mPath;
	}

	public int getFileType() {
		return mFileType;
	}

	public long getFileSize() {
		return mFileSize;
	}

	/**
	 * Selection is the only mutable state besides the name, while path, type and size stay final.
	 */
	public void setSelect(final boolean select) {
		mIsSelect = select;
	}

	public boolean isSelect() {
		return mIsSelect;
	}

	public String getSender() {
		return mSender;
	}

	public String getSendTime() {
		return mSendTime;
	}
}
