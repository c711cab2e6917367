package com.selverel.makeup.base.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.io.IOUtils;

/**
 * Round-trips zlib-format data through Deflater and Inflater in chunks of buffer_size bytes.
 */
public class CompressionUtils
{
	private static final String TAG =
		CompressionUtils.class.getSimpleName();

	private static final int BUFFER_SIZE = 1024;

	public static byte[]
	deflate(byte[] raw)
	{
		return deflate(raw, BUFFER_SIZE);
	}

	public static byte[]
	deflate(byte[] data, int buffer_size)
	{
		// Create the compressor with the default compression level.
		Deflater deflater = new Deflater();

		// Give the compressor the data to compress
		deflater.setInput(data);

		// finish() marks the input as complete. Without it finished() never turns true and the
		// loop below never ends.
		deflater.finish();

		// Create an expandable byte array to hold the compressed data.
		// You cannot use an array that's the same size as the original
		// because there is no guarantee that the compressed data
		// will be smaller than the original.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Compress the data
		byte[] buffer = new byte[buffer_size];
		int count;
		while (!deflater.finished()) {
			count = deflater.deflate(buffer);
			baos.write(buffer, 0, count);
		}
		// Frees the native zlib state. The deflater cannot be used after this.
		deflater.end();

		byte[] compressed_data = null;

		try
		{
			baos.close();
			compressed_data = baos.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			IOUtils.closeQuietly(baos);
		}

		// ByteArrayOutputStream.close() has no effect, so this is null only if close throws.
		return compressed_data;
	}

	public static byte[]
	inflate(byte[] compressed)
	{
		return inflate(compressed, BUFFER_SIZE);
	}

	public static byte[]
	inflate(byte[] compressed, int buffer_size)
	{
		// Create the decompressor.
		Inflater inflater = new Inflater();

		// Give the decompressor the data to decompress
		inflater.setInput(compressed);

		// Create an expandable byte array to hold the decompressed data.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			// Decompress the data
			byte[] buffer = new byte[buffer_size];
			int count;
			while (!inflater.finished()) {
				count = inflater.inflate(buffer);
				// Stop on empty or truncated input instead of looping forever
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				baos.write(buffer, 0, count);
			}
		}
		catch (DataFormatException e)
		{
			Log.e(TAG, "Data was not compressed using Deflater.");
			e.printStackTrace();
		}
		// This also runs after a DataFormatException, so corrupt input returns whatever was
		// inflated before the error, possibly empty, not null.
		inflater.end();

		byte[] raw_data = null;

		try
		{
			baos.close();
			raw_data = baos.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			IOUtils.closeQuietly(baos);
		}

		return raw_data;
	}
}
