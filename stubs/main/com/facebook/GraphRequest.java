/*
 * Stand-in for the Facebook Android SDK 4.x (not served) and a small working replacement of the Graph API server,
 * which can't be had. It answers from the image files of one local folder, named by the system property
 * "facebook.graph.photos" (no folder: the user has no photos):
 *   /me/photos    (limit, after)  -> {"data":[{"id":...}], "paging":{"cursors":{"after":...}[, "next":...]}}
 *   /<id>         (fields=images) -> {"id":..., "images":[{"source":<file URI>}]}
 * Answers are computed off the UI thread and delivered on the main thread, as the SDK does.
 */
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

public class GraphRequest {
    public static final String PHOTOS_DIR_PROPERTY = "facebook.graph.photos";
    private static final int DEFAULT_LIMIT = 25;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final Callback mCallback;

    /**
     * The HTTP method argument is ignored in this stub and every path is answered as a read, while
     * the SDK sends the request with the given method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mCallback = callback;
    }

    /**
     * Returns nothing here, unlike the SDK, whose executeAsync returns the GraphRequestAsyncTask
     * running the request.
     */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = new GraphResponse(answer());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onCompleted(response);
                        }
                    }
                });
            }
        });
    }

    private JSONObject answer() {
        try {
            if (mAccessToken == null) {
                return error("An active access token must be used to query information about the current user.");
            }
            String path = mGraphPath.startsWith("/") ? mGraphPath.substring(1) : mGraphPath;
            if (path.equals("me/photos")) {
                return photos();
            }
            File photo = new File(photosDir(), path);
            if (path.contains("/") || !photo.isFile()) {
                return error("Unsupported get request.");
            }
            return image(photo);
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
    }

    private static File photosDir() {
        String dir = System.getProperty(PHOTOS_DIR_PROPERTY);
        return dir == null ? null : new File(dir);
    }

    private static String[] photoIds() {
        File dir = photosDir();
        String[] names = dir == null ? null : dir.list();
        if (names == null) {
            return new String[0];
        }
        names = Arrays.stream(names)
                .filter(n -> n.toLowerCase().matches(".*\\.(jpe?g|png)"))
                .sorted()
                .toArray(String[]::new);
        return names;
    }

    private JSONObject photos() throws JSONException {
        String[] ids = photoIds();
        int limit = mParameters.containsKey("limit") ? mParameters.getInt("limit") : DEFAULT_LIMIT;
        int start = 0;
        String after = mParameters.getString("after");
        if (after != null) {
            start = Arrays.asList(ids).indexOf(after) + 1;
        }
        int end = Math.min(ids.length, start + limit);
        JSONArray data = new JSONArray();
        for (int i = start; i < end; i++) {
            data.put(new JSONObject().put("id", ids[i]));
        }
        JSONObject cursors = new JSONObject();
        if (end > start) {
            cursors.put("before", ids[start]).put("after", ids[end - 1]);
        }
        JSONObject paging = new JSONObject().put("cursors", cursors);
        if (end < ids.length) {
            // This next link is a path relative to the Graph root, while the Graph API gives a
            // full URL.
            paging.put("next", "/me/photos?after=" + ids[end - 1]);
        }
        return new JSONObject().put("data", data).put("paging", paging);
    }

    private static JSONObject image(File photo) throws JSONException {
        JSONObject image = new JSONObject().put("source", photo.toURI().toString());
        return new JSONObject().put("id", photo.getName()).put("images", new JSONArray().put(image));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message));
    }
}
