/*
 * Produces MD5 digests as lowercase hex strings, zero-padded to 32 characters, from a file, a byte
 * array, an int array, a bitmap's pixels or a string. The int and bitmap variants turn values into
 * big-endian bytes and delegate to the byte-array variant. Every path ends in convertToString,
 * which returns null when no hash was computed, so callers get null after an algorithm or I/O
 * failure.
 */
package com.selverel.libs.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

public class DigestUtils {

    public static String digestMD5(File file) {
        byte[] rawHash = null;
        InputStream in = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads the whole file into memory before hashing, so memory use grows with file size.
            byte[] fileData = IOUtils.toByteArray(in);
            rawHash = m.digest(fileData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }

        return convertToString(rawHash, 32);
    }

    public static String digestMD5(byte[] ray) {
        byte[] rawHash = null;
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        rawHash = m.digest(ray);

        return convertToString(rawHash, 32);
    }

    /**
     * Each int becomes four bytes, most significant first, e.g. 0x01020304 hashes the bytes 01 02
     * 03 04; an empty array hashes zero bytes.
     */
    public static String digestMD5(int[] ray) {
        int N = ray.length;
        ByteBuffer buf = ByteBuffer.allocate(N * 4);
        buf.order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < N; i++) {
            buf.putInt(ray[i]);
        }

        byte[] barr = buf.array();
        return digestMD5(barr);
    }

    /**
     * Passing the bitmap width as stride packs the pixels row after row with no gaps. Each pixel
     * is a packed ARGB int, so the digest reflects color and alpha values, not the encoded image
     * file.
     */
    public static String digestMD5AsARGB(Bitmap bmp) {
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return digestMD5(pixels);
    }

    public static String digestMD5(String str) {
        byte[] rawHash = null;
        InputStream in = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            try {
                m.update(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Falls back to the platform default charset only if UTF-8 is unavailable, which
                // would change the digest for non-ASCII text.
                m.update(str.getBytes());
            }
            rawHash = m.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return convertToString(rawHash, 32);
    }

    private static String convertToString(byte[] rawHash, int digits) {
        String hash = null;
        if(rawHash != null) {
            // Signum 1 makes the bytes read as a non-negative number. toString(16) drops leading
            // zeros, e.g. a hash whose first byte is 0x0a yields 31 characters, so the loop below
            // restores the 32-digit width.
            BigInteger bi = new BigInteger(1, rawHash);
            hash = bi.toString(16);
            while (hash.length() < digits) {
                hash = "0" + hash;
            }
        }
        return hash;
    }
}
