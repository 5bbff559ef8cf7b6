/*
 * Turns the shared-movie text into a list of models. A JSON array gives one model per element and
 * a JSON object gives one. Anything else, including text that fails to parse as JSON, becomes a
 * single model whose url is the text. Gson fills the four fields by name.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A shared movie as customized data 10 describes it: a JSON object or array of objects
 * {"id":1,"url":"...","sourceType":"0","name":"..."} (sourceType "1" is sound only), or a plain
 * url.
 */
public class ShareVideoModel {
    private int id;
    private String url;
    private String sourceType;
    private String name;

    public static List<ShareVideoModel> getShareModelList(String content) {
        List<ShareVideoModel> models = new ArrayList<>();
        // Null or empty text gives an empty list, never null.
        if (TextUtils.isEmpty(content)) {
            return models;
        }
        String trimmed = content.trim();
        try {
            if (trimmed.startsWith("[")) {
                models.addAll(Arrays.asList(new Gson().fromJson(trimmed, ShareVideoModel[].class)));
                return models;
            } else if (trimmed.startsWith("{")) {
                models.add(new Gson().fromJson(trimmed, ShareVideoModel.class));
                return models;
            }
        } catch (JsonParseException e) {
            // not JSON: the content is the url itself
        }
        ShareVideoModel model = new ShareVideoModel();
        // The fallback model keeps id 0 and sourceType 0. Its name is the last path segment, so a
        // path ending in /clip.mp4 gets clip.mp4, and null when there is no segment.
        model.url = trimmed;
        model.sourceType = "0";
        model.name = Uri.parse(trimmed).getLastPathSegment();
        models.add(model);
        return models;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getName() {
        return name;
    }
}
