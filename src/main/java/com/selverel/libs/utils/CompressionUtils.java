/*
 * Compresses and decompresses byte arrays with java.util.zip's zlib-format Deflater and Inflater.
 * Each direction feeds the whole input at once, then drains the codec through a fixed-size buffer
 * into a ByteArrayOutputStream until the codec reports it is finished. The one-argument overloads
 * use a 1024-byte buffer. Each codec is created per call and released with end(), so no state is
 * shared between calls.
 */
package com.selverel.libs.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.io.IOUtils;

public class CompressionUtils {

    private static final String TAG = CompressionUtils.class.getSimpleName();
    private static final int BUFFER_SIZE = 1024;

    public static byte[] deflate(byte[] raw) {
        return deflate(raw, BUFFER_SIZE);
    }

    public static byte[] deflate(byte[] data, int buffer_size) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish() tells the deflater that no more input is coming; without it finished() would
        // never become true and the loop below would not end.
        deflater.finish();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[buffer_size];

        // Each pass writes at most buffer_size compressed bytes, e.g. 3000 output bytes with the
        // default buffer take three passes (1024, 1024, 952).
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            baos.write(buffer, 0, count);
        }
        deflater.end();

        byte[] compressed = null;
        try {
            baos.close();
            compressed = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(baos);
        }

        return compressed;
    }

    public static byte[] inflate(byte[] compressed) {
        return inflate(compressed, BUFFER_SIZE);
    }

    public static byte[] inflate(byte[] compressed, int buffer_size) {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[buffer_size];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Stops when no progress is possible: a truncated stream leaves needsInput true,
                // or the stream requires a preset dictionary. The bytes inflated so far are still
                // returned.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                baos.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            Log.e(TAG, "Data was not compressed using Deflater.");
            e.printStackTrace();
        }

        inflater.end();
        byte[] raw = null;
        try {
            baos.close();
            raw = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(baos);
        }
        return raw;
    }
}
