/*
 * Hands out stable integer codes keyed by a string built from caller-supplied objects, so a key
 * asked for again, including after the map is saved and reloaded, gets its earlier code. All state
 * is static: codeMap holds key-to-code pairs and nextCode the next unused value, both guarded by
 * the monitor of the single instance. init creates that instance on first use and immediately
 * fills the map from a serialized file in app storage. A new code marks the instance modified, and
 * after registerWith an onPause signal writes the map back to that file.
 */
package com.selverel.libs;

import android.content.Context;
import android.util.Log;

import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.utils.AppKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class RequestCodes implements SignalManager.SignalListener
{
	private static final String TAG = RequestCodes.class.getSimpleName();
	/**
	 * First code issued when no map was loaded (4883 in decimal), and the floor used when finding
	 * the highest loaded code.
	 */
	private static final int INITIAL_CODE = 0x1313;
	private static final String SAVE_DIRECTORY = "request_codes";
	private static final String SAVE_CODE_MAP = "code_map.dat";
	/**
	 * Never issued: nextCodeInt steps over it.
	 */
	private static final int FAIL_CODE = 11181;

	private static RequestCodes instance = null;
	/**
	 * Starts true but is cleared by the load that init runs, so only codes created after that make
	 * an onPause save happen.
	 */
	private transient boolean isModified = true;

	private static int nextCode = INITIAL_CODE;
	/**
	 * Replaced wholesale by a successful load; its keys are getKey strings.
	 */
	private static HashMap<String, Integer> codeMap = new HashMap<String, Integer>();

	private RequestCodes()
	{
	}

	/**
	 * The instance is assigned before loading because loadCodeMapFromFile calls init itself and
	 * synchronizes on instance; in the reverse order the load would re-enter init with instance
	 * still null and recurse without end.
	 */
	private static void init()
	{
		if (instance == null)
		{
			instance = new RequestCodes();
			loadCodeMapFromFile();
		}
	}

	/**
	 * Returns the counter and advances it, stepping over FAIL_CODE, 64206 and INITIAL_CODE, the
	 * last of which can only recur after the int wraps. Example: with nextCode 11180 it returns
	 * 11180, bumps to 11181, sees FAIL_CODE and leaves 11182. The monitor is reentrant, so calling
	 * this inside nextCodeStr's synchronized block does not deadlock.
	 */
	private static int nextCodeInt()
	{
		init();
		synchronized (instance)
		{
			int ret = nextCode;
			nextCode++;

			// Skip reserved values
			if (nextCode == 64206)
			{
				nextCode++;
			}
			else if (nextCode == INITIAL_CODE)
			{
				nextCode++;
			}
			else if (nextCode == FAIL_CODE)
			{
				nextCode++;
			}

			return ret;
		}
	}

	/**
	 * Returns the key's existing code or assigns a new one. An empty array throws here; a key that
	 * comes out empty, such as from a lone "", throws NullPointerException in nextCodeStr.
	 */
	public static int nextCode(Object... objects)
	{
		if (objects == null || objects.length == 0)
		{
			throw new RuntimeException("Input object array cannot be null or empty");
		}

		String key = getKey(objects);
		return nextCodeStr(key);
	}

	private static int nextCodeStr(String name)
	{
		if (name == null || (name.length() == 0))
		{
			Log.e(TAG, "Failed to retrieve code. Code key is null.");
			throw new NullPointerException("name must be supplied");
		}

		init();
		synchronized (instance)
		{
			int code;
			// A new code is stored and flags the map, so the next onPause signal saves it.
			if (codeMap.containsKey(name))
			{
				code = codeMap.get(name);
			}
			else
			{
				code = nextCodeInt();
				codeMap.put(name, code);
				instance.isModified = true;
			}

			return code;
		}
	}

	/**
	 * Joins one piece per object with no separator: character sequences as-is, Integer and Long as
	 * decimal digits, a Class as its name, anything else as its runtime class name, so two
	 * instances of one class give the same piece. Example: ("Photo", 7, String.class) gives
	 * "Photo7java.lang.String", and ("ab", 1) and ("a", "b1") both give "ab1", sharing one code. A
	 * null element throws at obj.getClass().
	 */
	public static String getKey(Object... objects)
	{
		String key;

		if (objects == null || (objects.length == 0))
		{
			key = null;
		}
		else
		{
			StringBuilder builder = new StringBuilder();
			for (Object obj : objects)
			{
				if (obj instanceof CharSequence)
				{
					builder.append(obj);
				}
				else if (obj instanceof String)
				{
					builder.append(obj);
				}
				else if (obj instanceof Integer)
				{
					builder.append(((Integer)obj).intValue());
				}
				else if (obj instanceof Long)
				{
					builder.append(((Long)obj).longValue());
				}
				else if (obj instanceof Class<?>)
				{
					builder.append(((Class<?>)obj).getName());
				}
				else
				{
					builder.append(obj.getClass().getName());
				}
			}

			key = builder.toString();
		}

		return key;
	}

	/**
	 * Checks for a code without creating one; null or empty input returns false without touching
	 * the map.
	 */
	public static boolean containsCodeFor(Object... objects)
	{
		boolean ret = false;
		if (objects != null && objects.length != 0)
		{
			String key = getKey(objects);
			ret = containsCodeStr(key);
		}
		return ret;
	}

	private static boolean containsCodeStr(String name)
	{
		boolean ret;
		if (name == null || (name.length() == 0))
		{
			ret = false;
		}
		else
		{
			init();
			synchronized (instance)
			{
				ret = codeMap.containsKey(name);
			}
		}
		return ret;
	}

	/**
	 * Logs each pair only for 1 to 29 entries; 30 or more produce one summary line.
	 */
	public static void printCodeMap()
	{
		init();
		synchronized (instance)
		{
			int numItems = codeMap.size();
			if (numItems == 0)
			{
				Log.d(TAG, "codeMap is empty");
			}
			else if (numItems < 30)
			{
				Set<String> keys = codeMap.keySet();
				for (String key : keys)
				{
					Log.d(TAG, "Key: " + key + " Value: " + codeMap.get(key));
				}
			}
			else
			{
				Log.d(TAG, "codeMap contains more than 30 items.");
			}

		}
	}

	/**
	 * Rewrites the whole map to request_codes/code_map.dat under the app's files directory,
	 * creating the directory if absent and deleting any old file first. It returns false and
	 * leaves the modified flag set when the directory cannot be made, the path is not a plain
	 * file, or writing fails; only a completed write clears the flag.
	 */
	public static boolean saveCodeMapToFile()
	{
		RequestCodes.init();
		boolean ret = true;

		synchronized (instance)
		{
			Context context = AppKeys.getContext();

			ObjectOutputStream os = null;
			try
			{
				File saveDir = new File(context.getFilesDir(), SAVE_DIRECTORY);
				if (!saveDir.exists())
				{
					saveDir.mkdir();
				}

				if (saveDir.isDirectory())
				{
					File saveFile = new File(saveDir, SAVE_CODE_MAP);
					if (saveFile.exists())
					{
						if (!saveFile.isFile())
						{
							throw new IOException("File path: " + saveFile.getPath() + " must be a data file.");
						}
						saveFile.delete();
					}

					try
					{
						os = new ObjectOutputStream(new FileOutputStream(saveFile));
						os.writeObject(codeMap);
						os.close();
						instance.isModified = false;
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						ret = false;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						ret = false;
					}
					finally
					{
						IOUtils.closeQuietly(os);
					}
				}
				else
				{
					throw new IOException("File path: " + saveDir.getPath() + " must be a directory.");
				}
			}
			catch (IOException ioEx)
			{
				ioEx.printStackTrace();
				ret = false;
			}

		}

		return ret;

	}

	/**
	 * Replaces codeMap with the stored map and sets nextCode one past the highest stored code,
	 * never below INITIAL_CODE + 1. Once any code has been issued, nextCode is off INITIAL_CODE
	 * and the load is refused, returning false.
	 */
	@SuppressWarnings("unchecked")
	public static boolean loadCodeMapFromFile()
	{
		RequestCodes.init();
		boolean ret = true;

		synchronized (instance)
		{
			Context context = AppKeys.getContext();

			if (nextCode != INITIAL_CODE)
			{
				Log.e(TAG, "loadCodeMapFromFile must be called BEFORE generating a new one.");
				ret = false;
			}

			File saveFile = null;
			File saveDir = new File(context.getFilesDir(), SAVE_DIRECTORY);
			if (saveDir.isDirectory())
			{
				saveFile = new File(saveDir, SAVE_CODE_MAP);
				if (!saveFile.exists() || !saveFile.isFile())
				{
					ret = false;
				}
			}
			else
			{
				Log.e(TAG, "Could not find " + SAVE_DIRECTORY + " directory.");
				ret = false;
			}

			if (ret == true)
			{
				ObjectInputStream is = null;
				try
				{
					is = new ObjectInputStream(new FileInputStream(saveFile));
					codeMap = (HashMap<String, Integer>)is.readObject();
					is.close();
				}
				catch (FileNotFoundException e)
				{
					Log.e(TAG, "Failed to load codeMap.");
					e.printStackTrace();
					ret = false;
				}
				catch (IOException e)
				{
					Log.e(TAG, "Failed to load codeMap.");
					e.printStackTrace();
					ret = false;
				}
				catch (ClassNotFoundException e)
				{
					Log.e(TAG, "Failed to load codeMap.");
					e.printStackTrace();
					ret = false;
				}
				finally
				{
					IOUtils.closeQuietly(is);
				}
			}

			// Example: stored values 4883 and 4890 give nextCode 4891; an empty stored map gives
			// 4884.
			if (ret)
			{
				Set<String> keys = codeMap.keySet();
				int currendCode = INITIAL_CODE;
				int value;
				for (String key : keys)
				{
					value = codeMap.get(key);
					if (value > currendCode)
					{
						currendCode = value;
					}
				}
				nextCode = currendCode + 1;
			}

			// Cleared even when the load fails, so nothing is saved on pause until a new code is
			// assigned.
			instance.isModified = false;
		}

		return ret;
	}

	/**
	 * Registers the singleton with the activity's signals so pause events reach onSignal.
	 */
	public static void registerWith(SignalActivity activity)
	{
		RequestCodes.init();

		synchronized (instance)
		{
			activity.getSignals().registerAll(instance);
		}
	}

	/**
	 * Only an "onPause" signal with unsaved codes writes the file; other signals are ignored.
	 */
	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params)
	{
		if (signalName.equals("onPause") && isModified)
		{
			saveCodeMapToFile();
		}
	}
}
