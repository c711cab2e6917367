/*
 * Builds a sync request URL for products, hairstyles or looks and returns the server's response
 * body as a trimmed string. The base address comes from the sync.server system property, or
 * mainServer when it is unset, followed by a per-type path and the token. Invalid arguments throw,
 * while URL or network failures are printed and yield null.
 */
package com.selverel.makeup.base.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class JSONLoader {
    /**
     * Type codes accepted by getJSONStringFor; any other value throws.
     */
    public static final int PRODUCTS = 0;
    public static final int HAIRSTYLES = 1;
    public static final int LOOKS = 2;
    public static final String mainServer = "http://sync.example/databaseServer";

    private static final String TAG = JSONLoader.class.getSimpleName();

    /**
     * Fetches the sync JSON for products, hairstyles or looks starting at the given token.
     * Returns null if the request fails.
     */
    public static String getJSONStringFor(int type, int token)
    {

        if (token < 0) {
            throw new RuntimeException("Token out of bound: " + token);
        }

        String url = System.getProperty("sync.server", mainServer); // a setting points a run at another server

        switch (type) {
            case PRODUCTS:
                url += "/syncProducts?token=";
                break;

            case HAIRSTYLES:
                url += "/syncHairstyles?token=";
                break;

            case LOOKS:
                url += "/syncLooks?token=";
                break;

            default:
                throw new RuntimeException("Type not supported: " + type);
        }
        // For example HAIRSTYLES with token 5 gives the base followed by /syncHairstyles?token=5.
        url += token;

        String strJSON = null;
        InputStream inStream = null;
        try {
            URL urlObj = new URL(url);

            HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();

            inStream = con.getInputStream();
            strJSON = IOUtils.toString(inStream, "UTF-8");
            strJSON = strJSON.trim();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly ignores a null stream, which is what it gets when the connection failed
            // before a stream was opened.
            IOUtils.closeQuietly(inStream);
        }

        return strJSON;

    }
}
