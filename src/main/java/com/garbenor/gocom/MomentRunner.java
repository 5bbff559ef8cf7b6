/*
 * Both calls share request, which appends the JSON, URL-encoded, as the code parameter of the blog
 * service path on the server that GoComConnection names. The body the server returns is not read
 * here.
 */
package com.garbenor.gocom;

import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * What the moments server missed telling while the user was offline: it is asked (GET, the
 * request JSON in "code", as the other moments calls) and answers with the IM pushes it sends
 * online, the blog "update" (new moments) and "notify" (replies and likes), which GCIMSystem
 * handles.
 */
public class MomentRunner {

	private static final String BLOG_SERVICE = "/WorkShare/service/Blog/";

	/** json: blogid (the newest moment the user has) and userid */
	public static void getHasNewBlogs(String json) {
		request("getHasNewBlogs", json);
	}

	/** json: userid and globaltimestamp (of the newest notification the user has) */
	public static void getMyBlogsNotify(String json) {
		request("getMyBlogsNotify", json);
	}

	private static void request(String call, String json) {
		try {
			// For example, {"userid":"u1"} goes out as code=%7B%22userid%22%3A%22u1%22%7D.
			HttpUtils.doGetString(GoComConnection.getBlogIpPort() + BLOG_SERVICE + call + "?code="
					+ URLEncoder.encode(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
	}
}
