/*
 * Builds the per-user and per-chat folder paths for message files, and creates the folders when
 * they are asked for. initial must run before any path getter, because every path starts from
 * mMessageFolderPath.
 */
package com.garbenor.im;

import android.content.Context;

import java.io.File;

/**
 * Where the signed-in user's message files live: one folder per user, one sub-folder per chat
 * (the other side's id or the group's id). A message's files are named after its id; a received
 * file after the server's message id.
 */
public class IMFilePathManager {

	private static IMFilePathManager sInstance;

	private String mMessageFolderPath;

	public static IMFilePathManager getInstance() {
		if (sInstance == null) {
			sInstance = new IMFilePathManager();
		}
		return sInstance;
	}

	private IMFilePathManager() {
	}

	public void initial(Context context, String user) {
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// files dir is used then.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		// A user "a@b" gets <root>/a_b/message.
		mMessageFolderPath = root.getAbsolutePath() + File.separator + user.replace("@", "_")
				+ File.separator + "message";
	}

	public String getMessageFolderPath() {
		// mkdirs runs on every call and its result is ignored, so the path comes back even when
		// the folder could not be made.
		new File(mMessageFolderPath).mkdirs();
		return mMessageFolderPath;
	}

	/** The folder of one chat's files. */
	public String getMessageFolderPath(String id) {
		if (id == null) {
			return getMessageFolderPath();
		}
		// '@' and '/' become '_', so a chat id stays one folder level: "g/1@x" gives
		// .../message/g_1_x.
		String path = mMessageFolderPath + File.separator + id.replace("@", "_").replace("/", "_");
		new File(path).mkdirs();
		return path;
	}

	/** The file of a message under the server's id of the message. */
	public String getMessageIdOfServerFilePath(XMessage msg, String serverMsgId) {
		return getMessageFolderPath(msg.getOtherSideId()) + File.separator + serverMsgId;
	}

	/** A group file fetched from the group's file list. */
	public String getGrpFileListPath(String fileTag, String groupId, String fileName, String fileMsgId) {
		return getMessageFolderPath(groupId) + File.separator + fileMsgId + "_list_" + fileName;
	}

	/** A group file received in the group chat: the file of the message with that server id. */
	public String getGrpFileListPathById(String groupId, String fileMsgId) {
		return getMessageFolderPath(groupId) + File.separator + fileMsgId;
	}
}
