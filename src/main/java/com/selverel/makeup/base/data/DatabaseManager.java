/*
 * Loads three JSON catalogues (looks, hairstyles, products) on a background LoadThread, reading
 * them from a numbered directory under the app's external files and falling back to bundled
 * assets. The parsed lists are then cross-linked and filtered by verifyLooksData. After each load,
 * checkForUpdates may start CheckForUpdateThread, which asks the server for items newer than the
 * highest lastModified tokens seen and, if there are enough, has the delegate ask the user.
 * updateData then runs UpdateThread: it copies the current directory (or the assets) into index+1,
 * downloads fresh JSON and hairstyle images, and on success stores the new index and time in
 * shared preferences. Every delegate callback is posted to the main handler, and the product query
 * methods read the per-category lists built during parsing.
 */
package com.selverel.makeup.base.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.DigestUtils;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.math.NumberUtils;
import com.selverel.math.Vector2D;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;
import com.selverel.utils.Timer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the signal listener so that an "onDestroy" signal interrupts whichever worker threads
 * currently exist.
 */
public class DatabaseManager implements SignalManager.SignalListener {
	// handles loading and updating the looks, hairstyles, and products data from both
	// local and remote resources
	
	public interface Delegate {
		void onLoadFinished(final DatabaseManager dmanager, String hairstylesDir);
		void onAskUserForUpdate(final DatabaseManager dmanager);
		void onUpdateProgressChanged(final DatabaseManager dmanager, final int progress);
		void onUpdateFinished(final DatabaseManager dmanager, final boolean success);
	};

	private static final String TAG = DatabaseManager.class.getSimpleName();
	
	/**
	 * Colour filter choices offered by getProductsColorByCategory; name is the display label,
	 * which for GRAY is spelled "Grey".
	 */
	public static enum EColor {
		LIGHT("Light", Color.rgb(255, 255, 255)),
		MEDIUM("Medium", Color.rgb(210, 160, 80)),
		DARK("Dark", Color.rgb(0, 0, 0)),
		WHITE("White", Color.rgb(255, 255, 255)),
		BLACK("Black", Color.rgb(0, 0, 0)),
		PINK("Pink", Color.rgb(255, 0, 150)),
		RED("Red", Color.rgb(255, 0, 0)),
		ORANGE("Orange", Color.rgb(255, 150, 0)),
		YELLOW("Yellow", Color.rgb(255, 255, 0)),
		PURPLE("Purple", Color.rgb(128, 0, 255)),
		BLUE("Blue", Color.rgb(0, 0, 255)),
		GREEN("Green", Color.rgb(0, 255, 0)),
		CYAN("Cyan", Color.rgb(0, 255, 255)),
		BROWN("Brown", Color.rgb(120, 120, 0)),
		GRAY("Grey", 	Color.rgb(100, 100, 100));
		
		private String name;
		private int color;
		private EColor(final String name, final int color) {
			this.name = name;
			this.color = color;
		}
		
		public int getColor() {
			return color;
		}
		public String getName() {
			return name;
		}
	}
	
	/**
	 * Shared preference keys: PREFS_CURRENT_DIR holds mResCurrentDirIndex and PREFS_LAST_UPDATE
	 * holds the last update or postpone time in milliseconds.
	 */
	protected static final String	PREFS_CURRENT_DIR	= "current_dir";
	protected static final String 	PREFS_LAST_UPDATE	= "last_update";
	protected static final String 	PREFS_NAME_DATABASE	= "database";
	
	/**
	 * Multiplied out in checkForUpdates as 2 * 24 * 3600 * 1000 = 172,800,000 ms, which still fits
	 * in an int.
	 */
	protected static final int		DAYS_UNTIL_UPDATE	= 2;
	/**
	 * Threshold for the total number of items returned by the three change queries in
	 * CheckForUpdateThread.
	 */
	protected static final int		MINIMUM_NUM_CHANGES	= 5;
	/**
	 * 200 MiB = 209,715,200 bytes of free external storage are required before an update check
	 * runs.
	 */
	protected static final long		MINIMUM_MEM_REQUIRED= (1024 * 1024 * 200); // in bytes
	
	/**
	 * Progress runs from 0 to 49 while files are copied, reaches 50 after the copy, moves through
	 * 50..99 while hairstyles download, and is 100 at the end.
	 */
	protected static final int 	PROGRESS_MAX = 100;
	protected static final int	PROGRESS_OFFSET = 50;
	
	Delegate				delegate;
	
	/**
	 * Asset folder that holds the bundled JSON files and the hairstyles image folder.
	 */
	String				mAssetMainDir	= "Database";
	/**
	 * Parent folder under external files; its subfolders are named by integer index.
	 */
	String				mResMainDir		= "res";
	String				mHairstylesDir	= "hairstyles";		// folder for images of this database
	String 				mLooksFilename		= "looks.json";
	String 				mHairstylesFilename	= "hairstyles.json";
	String				mProductsFilename	= "products.json";
	
	/**
	 * Index of the numbered resource directory in use; -1 (the preference default) means no
	 * downloaded directory, so assets are used.
	 */
	int mResCurrentDirIndex;
	String				mCurrentHairstylesDir	= null;
	
	/**
	 * Highest lastModified value seen while parsing each list. These tokens only ever grow and are
	 * sent to the server to ask for newer items.
	 */
	int mLooksToken;
	int mHairstylesToken;
	int mProductsToken;
	
	/**
	 * At most one thread of each kind is tracked; starting a new one interrupts the previous one.
	 */
	CheckForUpdateThread	mCheckThread;
	UpdateThread			mUpdateThread;
	LoadThread 				mLoadThread;
	
	public ArrayList<LooksData> 			mLooksData 				= new ArrayList<LooksData>();
	public ArrayList<HairstylesData> 		mHairstylesData			= new ArrayList<HairstylesData>();
	public ArrayList<ProductsData>			mProductsData			= new ArrayList<ProductsData>();
	
	/**
	 * Ten lists, one per product category index 0..9 from getProductCategoryInt.
	 */
	private ArrayList<ArrayList<String>> mBrandNames = new ArrayList<ArrayList<String>>(10);
	/**
	 * Filled by loadProductsJsonStr with the same category indexing as mBrandNames.
	 */
	private ArrayList<ArrayList<ProductsData>> mProductDataByCategory;
	
	
	public DatabaseManager()
	{
		int i;
		for(i = 0; i<10; ++i)
			mBrandNames.add(new ArrayList<String>());
		mProductDataByCategory = new ArrayList<ArrayList<ProductsData>>(10);
		for(i=0; i<10; ++i)
			mProductDataByCategory.add(new ArrayList<ProductsData>());
		
		// Reads the saved directory index, so AppKeys must already have a context when this object
		// is created.
		mResCurrentDirIndex = getPreference().getInt(PREFS_CURRENT_DIR, -1);
	}
	
	public void setDelegate(Delegate del) {
		this.delegate = del;
	}
	
	/**
	 * HSV saturation (max - min) / max of the RGB channels, ignoring alpha. For example,
	 * rgb(210,160,80) gives (210-80)/210 ≈ 0.619. Greys, including black, return 0 through the
	 * C==0 branch, which also avoids dividing by zero.
	 */
	public static double getSaturation(final int color) {
		int r = (color>>16) & 0xff;
		int g = (color>>8) & 0xff;
		int b = (color) & 0xff;
		double M = Math.max(Math.max(r, g), b);
		double m = Math.min(Math.min(r, g), b);
		double C = M - m;
		double V = M;
		double s;
		if(C==0) {
			s = 0;
		} else
			s = C/V;
		
		return s;
	}
	
	/**
	 * Makes size() random swaps between indices rounded from random * (size-1). An empty list runs
	 * no iterations, and a one-element list always draws a == b == 0.
	 */
	public static <T> void randomize(ArrayList<T> array) {
		int M = array.size()-1;
		for(int i=0;i<array.size();++i) {
			int a = (int) Math.round(Math.random() * M);
			int b = (int) Math.round(Math.random() * M);
			if(a!=b) {
				T tmp = array.get(a);
				array.set(a, array.get(b));
				array.set(b, tmp);
			}
		}
	}
	
	/**
	 * Sorts in place so the most saturated colours come first; equal saturations compare as 0, and
	 * Collections.sort keeps their relative order.
	 */
	public static void sortProductsDataBySaturation(ArrayList<ProductsData> dataArray) {		
		Comparator<ProductsData> comparator = new Comparator<ProductsData>() {
			@Override
			public int compare(ProductsData lhs, ProductsData rhs) {
				double leftS = getSaturation(lhs.color);
				double rightS = getSaturation(rhs.color);
				AssertUtils.assertOn(NumberUtils.isFinite(leftS), "leftS is " + leftS);
				AssertUtils.assertOn(NumberUtils.isFinite(rightS), "rightS is " + rightS);
				return leftS==rightS?0:leftS>rightS?-1:1;
			}
		};
		Collections.sort(dataArray, comparator);
	}
	
	/**
	 * Sorts in place by ascending squared RGB distance from color, so the closest shades come
	 * first. For example, with a pure red reference, (200,0,0) scores 55² = 3025. The largest
	 * possible score is 3 * 255² = 195,075, so the int cannot overflow.
	 */
	public static void sortProductsDataByColor(ArrayList<ProductsData> dataArray, final int color) {		
		Comparator<ProductsData> comparator = new Comparator<ProductsData>() {
			@Override
			public int compare(ProductsData lhs, ProductsData rhs) {
				int refR = (color>>16) & 0xff;
				int refG = (color>>8) & 0xff;
				int refB = color & 0xff;
				
				int leftR = (lhs.color>>16) & 0xff;
				int leftG = (lhs.color>>8) & 0xff;
				int leftB = lhs.color & 0xff;
				
				int rightR = (rhs.color>>16) & 0xff;
				int rightG = (rhs.color>>8) & 0xff;
				int rightB = rhs.color & 0xff;
				
				int leftDiff = (leftR-refR)*(leftR-refR)+(leftG-refG)*(leftG-refG)+(leftB-refB)*(leftB-refB);
				int rightDiff = (rightR-refR)*(rightR-refR)+(rightG-refG)*(rightG-refG)+(rightB-refB)*(rightB-refB);
				return leftDiff==rightDiff?0:leftDiff<rightDiff?-1:1;
			}
		};
		Collections.sort(dataArray, comparator);
	}
	
	
	/**
	 * Interrupting only sets a flag: the old thread still runs to completion, but its
	 * onLoadFinished call returns early because it reports itself as interrupted.
	 */
	public void loadData()
	{
		if(mLoadThread!=null) {
			mLoadThread.interrupt();
		}
		
		mLoadThread = new LoadThread();
		mLoadThread.start();
	}
	
	/**
	 * The thread captures the current directory index and hairstyle token at creation time, and
	 * progress 0 is posted at once.
	 */
	public void updateData() {
		if(mUpdateThread!=null)
			mUpdateThread.interrupt();
		mUpdateThread = new UpdateThread(mResCurrentDirIndex, mHairstylesToken);
		mUpdateThread.start();
		onUpdateProgressChanged(0, false);
	}
	
	/**
	 * Stores the current time as the last update without changing the directory index, so
	 * checkForUpdates waits another two days.
	 */
	public void postponeUpdate() {
		long curTime = System.currentTimeMillis();
		recordUpdate(mResCurrentDirIndex, curTime);
	}
	
	
	protected void checkForUpdates() {
		// No check is made when external storage is short or there is no connection, and the saved
		// time is left untouched in that case.
		if(DeviceInfo.getAvailableExternalMemorySize()<MINIMUM_MEM_REQUIRED)
			return;
		if(!DeviceInfo.isInternetConnected())
			return;
		SharedPreferences prefs = getPreference();
		long curTime = System.currentTimeMillis();
		// The current time is the default, so an absent key compares equal below.
		long lastUpdate = prefs.getLong(PREFS_LAST_UPDATE, curTime);
		if(curTime==lastUpdate) {
			// this is the first time the application runs
			// record the current timestamp
			this.recordUpdate(mResCurrentDirIndex, curTime);
		}
		// On the first run timePassed is 0, so no check starts. For example, a last update three
		// days ago gives 259,200,000 ms, which passes the 172,800,000 ms wait.
		long timePassed = curTime-lastUpdate;
		long minWait = DAYS_UNTIL_UPDATE * 24 * 3600 * 1000;
		if(timePassed>=minWait) {
			if(mCheckThread!=null) {
				mCheckThread.interrupt();
			}
			mCheckThread = new CheckForUpdateThread(mLooksToken, mHairstylesToken, mProductsToken);
			mCheckThread.start();
		}
	}
	
	/**
	 * Returns true only when the current numbered directory holds all three JSON files and a
	 * hairstyles folder whose file count equals exactly three times the number of entries in
	 * hairstyles.json, one thumb, front and alpha image each. For example, 20 entries need 60
	 * files. The count covers every entry, including those later skipped as not visible on mobile.
	 */
	protected boolean checkResourcesReady() {
		boolean ready = false;
		File curDir = getCurrentResDir();
		if(curDir!=null) {
			String[] contents = curDir.list();
			if(contents!=null && contents.length!=0) {
				ready = true;
				File looksFile = new File(curDir, mLooksFilename);
				if(!looksFile.isFile())
					ready = false;
				File hairstylesFile = new File(curDir, mHairstylesFilename);
				if(!hairstylesFile.isFile())
					ready = false;
				File productsFile = new File(curDir, mProductsFilename);
				if(!productsFile.isFile())
					ready = false;
				if(ready) {
					String jsonStr = getJsonStringFromFile(new File(curDir, mHairstylesFilename));
					if(jsonStr==null)
						ready = false;
					File hairDir = new File(curDir, mHairstylesDir);
					if(!hairDir.isDirectory())
						ready = false;
					if(ready) {
						try {
							JSONArray array = new JSONArray(jsonStr);
							int numImages = array.length() * 3;
							File[] files = hairDir.listFiles();
							if(files==null || files.length!=numImages)
								ready = false;
						} catch (JSONException e) {
							e.printStackTrace();
							ready = false;
						}
					}
				}
			}
		}
		return ready;
	}
	
	/**
	 * Replaces mLooksData with the parsed array. Any missing key or wrong type becomes a
	 * RuntimeException, so a bad file stops the loading thread rather than leaving a partial list.
	 */
	protected void loadLooksJsonStr(String jsonStr)
	{
		if(jsonStr==null || jsonStr.length()==0)
			throw new RuntimeException("JSON string must not be null or empty.");
		mLooksData.clear();
		Timer t = new Timer();
		try {
			JSONArray root = new JSONArray(jsonStr);
			int i, j;
			int numItems = root.length();
			for(i=0; i<numItems; ++i) {
				JSONObject item = root.getJSONObject(i);
				LooksData data = new LooksData();
				data.LookId = item.getInt("LookId");
				data.HairStyleId = item.getInt("HairStyleId");
				data.products.clear();
				JSONArray products = item.getJSONArray("products");
				int numProducts = products.length();
				for(j=0; j<numProducts; ++j) {
					JSONObject product = products.getJSONObject(j);
					ProductUsageData subData = new ProductUsageData();
					subData.ProductId = product.getInt("ProductId");
					subData.style = product.getInt("style");
					subData.location = product.getInt("location");
					subData.amount = product.getInt("amount");
					data.products.add(subData);
				}
				// The token is raised but never lowered, so it keeps the maximum across repeated
				// loads.
				int token = item.getInt("lastModified");
				data.lastModified = token;
				if(mLooksToken<token)
					mLooksToken=token;
				mLooksData.add(data);
			}
			Log.d(TAG, "Successfully decoded " + numItems + " looks.  It took " + t.seconds() + " seconds.");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Failed to load looks list.");
		}
	}
	
	/**
	 * Replaces mHairstylesData, skipping entries whose isVisibleOnMobile is not 1. Skipped entries
	 * do not raise mHairstylesToken.
	 */
	protected void loadHairstylesJsonStr(String jsonStr)
	{
		if(jsonStr==null || jsonStr.length()==0)
			throw new RuntimeException("JSON string must not be null or empty.");
		mHairstylesData.clear();
		Timer t = new Timer();
		try {
			JSONArray root = new JSONArray(jsonStr);
			int i, j;
			int numItems = root.length();
			for(i=0; i<numItems; ++i) {
				JSONObject item = root.getJSONObject(i);
				if(item.getInt("isVisibleOnMobile")!=1) {
					Log.d(TAG, "Hairstyle " + item.getInt("HairStyleId") + " is not available on mobile.");
					continue;
				}
				HairstylesData data = new HairstylesData();
				data.HairStyleId = item.getInt("HairStyleId");
				data.name = item.getString("name");
				int token = item.getInt("lastModified");
				data.lastModified = token;
				if(mHairstylesToken<token)
					mHairstylesToken = token;
				// Every hairstyle whose id is divisible by 3 is premium, e.g. ids 3, 6 and 9.
				data.isPremium = (data.HairStyleId%3)==0;
				// Unknown category or colour names are stored as -1.
				data.category = getHairCategoryInt(item.getString("category"));
				data.color = getHairColorInt(item.getString("color"));
				// integers separated by spaces
				String histStr = item.getString("histogram").trim();
				// Values must be separated by single spaces, because each piece goes straight to
				// Integer.parseInt; "3 5 7" becomes {3, 5, 7}.
				String[] valueStrs = histStr.split(" ");
				int numValues = valueStrs.length;
				int[] values = new int[numValues];
				for(j=0; j<numValues; ++j) {
					values[j] = Integer.parseInt(valueStrs[j]);
				}
				data.histogram = values;
				// These names match the files written by updateFromServer and counted by
				// checkResourcesReady.
				data.thumbnail = "thumb_"+data.HairStyleId+".jpg";
				data.front = "front_"+data.HairStyleId+".jpg";
				data.alpha = "alpha_"+data.HairStyleId+".jpg";
				JSONArray points = item.getJSONArray("points");
				int numPoints = points.length();
				data.points = new Vector2D[numPoints];
				for(j=0; j<numPoints; ++j) {
					JSONObject point = points.getJSONObject(j);
					// Only the first point carries the version that is read.
					if(j==0)
						data.version = point.getString("version");
					// The slot comes from the point name after its first two characters, minus
					// one, so a name ending in 3 fills index 2. The names must number 1..count,
					// because the array is sized by the number of points.
					int index = Integer.parseInt(point.getString("name").substring(2))-1;
					Vector2D subData = new Vector2D();
					subData.x = (float)point.getDouble("x");
					subData.y = (float)point.getDouble("y");
					data.points[index] = subData;
				}
				mHairstylesData.add(data);
			}
			// numItems includes hidden entries, so the logged count can exceed the list size.
			Log.d(TAG, "Successfully decoded " + numItems + " new hairstyles.  It took " + t.seconds() + " seconds.");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Failed to load hairstyles list.");
		}
	}
	
	/**
	 * Replaces mProductsData and the per-category lists. It skips products that are hidden by
	 * shadehide or not visible on mobile, and drops those whose category name is unknown.
	 */
	protected void loadProductsJsonStr(String jsonStr) {
		if(jsonStr==null || jsonStr.length()==0)
			throw new RuntimeException("JSON string must not be null or empty.");
		mProductsData.clear();
		for(ArrayList<ProductsData> list: mProductDataByCategory)
			list.clear();
		Timer t = new Timer();
		try {
			JSONArray root = new JSONArray(jsonStr);
			int i;
			int numItems = root.length();
			JSONObject item;
			for(i=0; i<numItems; ++i) {
				item = root.getJSONObject(i);
				if(item.getInt("shadehide")!=0 || item.getInt("isVisibleOnMobile")!=1) {
					continue;
				}
				ProductsData data = new ProductsData();
				data.ProductId = item.getInt("ProductId");
				data.brand = item.getString("brand").trim();
				data.name = item.getString("name");
				data.shade = item.getString("shade");
				int r = item.getInt("r");
				int g = item.getInt("g");
				int b = item.getInt("b");
				// Channels are clamped to 0..255 before packing. For example, r=300, g=-5, b=128
				// becomes 0xFFFF0080, opaque because of the 0xFF alpha byte.
				r = validateColor(r);
				g = validateColor(g);
				b = validateColor(b);
				data.color =   (0xFF<<24) | (r<<16) | (g<<8) | b;
				data.gloss = item.getInt("gloss");
				data.glitter = item.getInt("glitter");
				data.amount = item.getInt("amount");
				data.price = item.getString("price");
				data.imageUrl = item.getString("imageUrl");
				data.vendorUrl = item.getString("vendorUrl");
				// The token is raised even for products that are later dropped for an unknown
				// category.
				int token = item.getInt("lastModified");
				data.lastModified = token;
				if(mProductsToken<token)
					mProductsToken = token;
				int category = getProductCategoryInt(item.getString("category"));
				if(category!=-1) {
					data.category = getProductCategoryInt(item.getString("category"));
					mProductsData.add(data);
					addBrand(category, data.brand);
					mProductDataByCategory.get(category).add(data);
				}
			}
			Log.d(TAG, "Successfully decoded " + mProductsData.size() + " out of " + numItems + " new products.  It took " + t.seconds() + " seconds.");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Failed to load products list.");
		}
	}
	/**
	 * Adds a brand to the category's list unless the same name in another letter case is already
	 * there; the first spelling seen is kept. Returns whether it was added.
	 */
	private boolean addBrand(int category, String brand) {
		ArrayList<String> brands = mBrandNames.get(category);
		boolean contain = false;
		for(String name: brands) {
			if(name.equalsIgnoreCase(brand)) {
				contain = true;
				break;
			}
		}
		if(contain)
			return false;
		else {
			brands.add(brand);
			return true;
		}
	}
	
	/**
	 * Must run after all three lists are parsed, because it links each look to its hairstyle and
	 * products by id. It drops products whose style and location fall outside the allowed range
	 * for their category, then drops looks with no hairstyle or no remaining products. Looks whose
	 * hairstyle was hidden on mobile are removed too, because getHairstylesData cannot find them.
	 */
	protected void verifyLooksData()
	{
		Timer t = new Timer();
		LooksData looks;
		int i, j;
		int origNumLooks = mLooksData.size();
		for(i=0; i<mLooksData.size(); ++i) {
			looks = mLooksData.get(i);
			boolean removeLook = false;
			HairstylesData hair = getHairstylesData(looks.HairStyleId);
			if(hair==null) {
				removeLook = true;
			} else {
				looks.hairData = hair;
				// Every look whose id is divisible by 3 is premium, like hairstyles.
				looks.isPremium = (looks.LookId%3)==0;
			}
			if(!removeLook) {
				ProductUsageData looksProduct;
				for(j=0; j<looks.products.size(); ++j) {
					looksProduct = looks.products.get(j);
					looksProduct.product = getProductsDataById(looksProduct.ProductId);
					boolean removeProduct = false;
					if(looksProduct.product==null) {
						removeProduct = true;
					} else {
						int style = looksProduct.style;
						int location = looksProduct.location;
						// Allowed pairs: categories 1, 2 and 9 accept style 1..4 with location at
						// most 1. Category 0 accepts style 1, 2, 3 or 4 with location at most 1,
						// 2, 3 or 2 respectively. Every other category accepts only style 1 with
						// location at most 1. Lower bounds on location are not checked.
						switch(looksProduct.product.category) {
						case -1:
							removeProduct = true;
							break;
						case 1:
						case 2:
						case 9:
							if(style>0 && style<5) {
								if(location>1)
									removeProduct = true;
							} else
								removeProduct = true;
							break;
						case 0:
							if(style==1) {
								if(location>1)
									removeProduct = true;
							} else if(style==2) {
								if(location>2)
									removeProduct = true;
							} else if(style==3) {
								if(location>3)
									removeProduct = true;
							} else if(style==4) {
								if(location>2)
									removeProduct = true;
							} else
								removeProduct = true;
							break;
						default:
							if(style==1) {
								if(location>1)
									removeProduct = true;
							} else
								removeProduct = true;
						}
						

					}
					// Stepping j back after removal stops the element that shifts into slot j from
					// being skipped.
					if(removeProduct) {
						looks.products.remove(j);
						--j;
					}
				}
				if(looks.products.size()==0)
					removeLook = true;
			}
			// Same index step-back as for products, so the look that shifts into slot i is still
			// checked.
			if(removeLook) {
				mLooksData.remove(i);				
				--i;
			}
		
		}
		Log.d(TAG, "Verified looks data. " + mLooksData.size()+" out of "+origNumLooks+" left. It took "+t.seconds()+" seconds.");
	}
	
	/**
	 * Returns null while no downloaded directory has been recorded (negative index).
	 */
	public File getCurrentResDir() {
		return (mResCurrentDirIndex<0)?null:getResDir(mResCurrentDirIndex);
	}
	
	/**
	 * Creates the numbered directory if it is missing. Returns null when external storage is
	 * unavailable or the path exists as a plain file.
	 */
	public File getResDir(int index) {
		File resDir = getMainResDir();
		if(resDir==null)
			return null;
		File curDir = new File(resDir, Integer.toString(index));
		if(!curDir.exists())
			curDir.mkdir();
		if(!curDir.isDirectory()) {
			Log.e(TAG, "Not a directory: "+curDir.getPath());
			return null;
		}
		return curDir;
	}
	/**
	 * Creates the "res" folder on demand under the app's external files directory; null means
	 * storage is unavailable.
	 */
	public File getMainResDir() {
		File rootDir = AppKeys.getContext().getExternalFilesDir(null);
		if(rootDir==null) {
			Log.e(TAG, "External storage unavailable.");
			return null;
		}
		
		File resDir = new File(rootDir, mResMainDir);
		if(!resDir.exists())
			resDir.mkdir();
		if(!resDir.isDirectory()) {
			Log.e(TAG, "Not a directory: "+resDir.getPath());
			return null;
		}
		return resDir;
	}
	
	public String getCurrentHairstylesDir() {
		return mCurrentHairstylesDir;
	}
	
	/**
	 * Returns null when the path is not a regular file or reading fails. The stream is closed in
	 * every case.
	 */
	protected String getJsonStringFromFile(final File file) {
		if(!file.isFile())
			return null;
		String jsonStr = null;
		
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			jsonStr = IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return jsonStr;
	}
	
	/**
	 * A null path throws; a missing or unreadable asset returns null.
	 */
	protected String getJsonStringFromAsset(final String assetPath) {
		if(assetPath==null)
			throw new NullPointerException("Json file must not be null.");
		
		String jsonStr = null;
		
		InputStream in = null;
		try {
			in = AppKeys.getAssetManager().open(assetPath);
			jsonStr = IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return jsonStr;
	}
	
	protected SharedPreferences getPreference() {
		return AppKeys.getContext().getSharedPreferences(PREFS_NAME_DATABASE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Linear searches that return the first element with a matching id, or null.
	 */
	protected LooksData getLooksData(final int id) {
		for(LooksData data: mLooksData) {
			if(data.LookId == id)
				return data;
		}
		return null;
	}
	
	protected HairstylesData getHairstylesData(final int id) {
		for(HairstylesData data: mHairstylesData) {
			if(data.HairStyleId == id)
				return data;
		}
		return null;
	}
	
	public String[] getProductsBrandsByCategory(final int category) {
		ArrayList<String> brands = mBrandNames.get(category);
		int N = brands.size();
		String[] brandStrs = new String[N];
		for(int i=0;i<N;++i) {
			// Locale.US keeps upper-casing independent of the device language.
			brandStrs[i] = brands.get(i).toUpperCase(Locale.US);
		}
		return brandStrs;
	}
	
	/**
	 * Returns a new list each call. Categories 4, 5, 6 and 9 (lip products and blush) get warm
	 * shades, 7 and 8 (foundation, concealer) get skin tones, and every other index gets the full
	 * palette.
	 */
	public ArrayList<EColor> getProductsColorByCategory(final int category) {
		ArrayList<EColor> colors = new ArrayList<EColor>();
		switch(category) {
		case 4:
		case 5:
		case 6:
		case 9:			
			colors.add(EColor.LIGHT);
			colors.add(EColor.DARK);
			colors.add(EColor.PINK);
			colors.add(EColor.RED);
			colors.add(EColor.ORANGE);
			colors.add(EColor.YELLOW);
			colors.add(EColor.PURPLE);
			break;
		case 7:
		case 8:
			colors.add(EColor.LIGHT);
			colors.add(EColor.MEDIUM);
			colors.add(EColor.DARK);
			colors.add(EColor.PINK);
			break;
		default:
			colors.add(EColor.WHITE);
			colors.add(EColor.BLACK);
			colors.add(EColor.GRAY);
			colors.add(EColor.PINK);
			colors.add(EColor.RED);
			colors.add(EColor.ORANGE);
			colors.add(EColor.YELLOW);
			colors.add(EColor.PURPLE);
			colors.add(EColor.BLUE);
			colors.add(EColor.GREEN);
			colors.add(EColor.CYAN);
			colors.add(EColor.BROWN);
		}
		return colors;
	}
	public ArrayList<ProductsData> getProductsDataByCategory(final int category)
	{
		// Sorts a copy, so the cached category list keeps its parse order.
		ArrayList<ProductsData> dataArray = new ArrayList<ProductsData>(mProductDataByCategory.get(category));
		sortProductsDataBySaturation(dataArray);
		return dataArray;
	}
	
	/**
	 * Matches the brand ignoring case, then sorts by saturation.
	 */
	public ArrayList<ProductsData> getProductsDataByBrand(final int category, final String brand)
	{
		ArrayList<ProductsData> filteredData = new ArrayList<ProductsData>();
		ArrayList<ProductsData> dataArray = mProductDataByCategory.get(category);
		for(ProductsData data: dataArray) {
			if(data.brand.equalsIgnoreCase(brand))
				filteredData.add(data);
		}
		sortProductsDataBySaturation(filteredData);
		return filteredData;
	}
	
	/**
	 * Returns a copy of the whole category with the shades closest to color first.
	 */
	public ArrayList<ProductsData> getProductsDataByColor(final int category, final int color) {
		ArrayList<ProductsData> dataArray = new ArrayList<ProductsData>(mProductDataByCategory.get(category));
		sortProductsDataByColor(dataArray, color);
		return dataArray;
	}
	
	

	protected ProductsData getProductsDataById(final int id) {
		for(ProductsData data: mProductsData) {
			if(data.ProductId == id)
				return data;
		}		
		return null;
	}
	
	/**
	 * A null or empty keyword returns the whole category. Otherwise the trimmed, lower-cased
	 * keyword is matched as a substring of brand, name or shade, so "rose" matches a shade named
	 * "Primrose".
	 */
	public ArrayList<ProductsData> getProductsDataByKeyword(final int category, final String keyword) {
		if(keyword==null || keyword.length()==0)
			return getProductsDataByCategory(category);
		
		ArrayList<ProductsData> filteredData = new ArrayList<ProductsData>();
		String s = keyword.trim().toLowerCase(Locale.US);
		
		ArrayList<ProductsData> dataArray = mProductDataByCategory.get(category);
		for(ProductsData data: dataArray) {
			String brand = data.brand.toLowerCase(Locale.US);
			String name = data.name.toLowerCase(Locale.US);
			String shade = data.shade.toLowerCase(Locale.US);
			if(brand.contains(s) || name.contains(s) || shade.contains(s))
				filteredData.add(data);
					
		}
		sortProductsDataBySaturation(filteredData);
		
		return filteredData;
	}
	
	/**
	 * Case-insensitive name lookups like these return -1 for any unrecognised name.
	 */
	protected int getHairCategoryInt(final String categoryName)
	{
		int length = -1;
		if(categoryName.equalsIgnoreCase("Short"))
			length = 0;
		else if(categoryName.equalsIgnoreCase("Medium"))
			length = 1;
		else if(categoryName.equalsIgnoreCase("Long"))
			length = 2;
		return length;
	}
	
	protected int getHairColorInt(final String colorName)
	{
		int color = -1;
		if(colorName.equalsIgnoreCase("Blonde"))
			color = 0;
		else if(colorName.equalsIgnoreCase("Red"))
			color = 1;
		else if(colorName.equalsIgnoreCase("Brown"))
			color = 2;
		return color;
	}
	
	/**
	 * The returned index selects the slot in mBrandNames and mProductDataByCategory, so it must
	 * stay within 0..9 or be -1.
	 */
	protected int getProductCategoryInt(final String categoryName)
	{
		int product = -1;
		if(categoryName.equalsIgnoreCase("eyeshadow"))
			product = 0;
		else if(categoryName.equalsIgnoreCase("eyeliner"))
			product = 1;
		else if(categoryName.equalsIgnoreCase("mascara"))
			product = 2;
		else if(categoryName.equalsIgnoreCase("eyebrows"))
			product = 3;
		else if(categoryName.equalsIgnoreCase("lipcolor"))
			product = 4;
		else if(categoryName.equalsIgnoreCase("lipgloss"))
			product = 5;
		else if(categoryName.equalsIgnoreCase("lipliner"))
			product = 6;
		else if(categoryName.equalsIgnoreCase("foundation"))
			product = 7;
		else if(categoryName.equalsIgnoreCase("concealer"))
			product = 8;
		else if(categoryName.equalsIgnoreCase("blush"))
			product = 9;
		return product;
	}
	
	protected int validateColor(int value) {
		if(value>255)
			value = 255;
		if(value<0)
			value = 0;
		return value;
	}
	
	/**
	 * commit writes synchronously, so both values are stored together before the method returns.
	 */
	protected void recordUpdate(final int newDirIndex, final long time) {
		SharedPreferences prefs = getPreference();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFS_CURRENT_DIR, newDirIndex);
		editor.putLong(PREFS_LAST_UPDATE, time);
		editor.commit();
	}
	
	
	/**
	 * Runs on the LoadThread. It chooses the image folder from resReady and then checks for
	 * updates on that same background thread.
	 */
	public void onLoadFinished(final boolean resReady, final File curDir, final boolean interrupted) {
		if(interrupted)
			return;			
		if(resReady)
			mCurrentHairstylesDir = curDir.getAbsolutePath()+"/"+mHairstylesDir;
		else
			mCurrentHairstylesDir = "asset://" + mAssetMainDir+"/"+mHairstylesDir;
		
		ThreadUtils.getMainHandler().post(new Runnable() {
			public void run() {
				delegate.onLoadFinished(DatabaseManager.this, mCurrentHairstylesDir);
			}
		});
		checkForUpdates();
	}
	
	/**
	 * The delegate is asked only when the change count reached the threshold and the thread was
	 * not interrupted.
	 */
	public void onCheckForUpdateFinished(boolean update, final boolean interrupted) {
		if(interrupted)
			return;			
		if(update) {
			ThreadUtils.getMainHandler().post(new Runnable() {
				public void run() {
					delegate.onAskUserForUpdate(DatabaseManager.this);
				}
			});
		}
	}
	
	/**
	 * Only a successful update switches to the new directory; a failed one keeps the old index and
	 * leaves the last update time unchanged. Progress 100 is queued before the finished callback,
	 * so the main handler delivers them in that order.
	 */
	public void onUpdateFinished(final boolean success, int newDirIndex, final boolean interrupted) {
		if(interrupted)
			return;
		if(success) {
			long lastUpdate = System.currentTimeMillis();
			mResCurrentDirIndex = newDirIndex;
			recordUpdate(newDirIndex, lastUpdate);
		}
		
		this.onUpdateProgressChanged(100, false);
		ThreadUtils.getMainHandler().post(new Runnable() {
			public void run() {
				delegate.onUpdateFinished(DatabaseManager.this, success);
			}
		});
	}
	
	/**
	 * Synchronized because both the ticker thread and the update thread report progress.
	 */
	protected synchronized void onUpdateProgressChanged(final int progress, final boolean interrupted) {
		if(interrupted)
			return;
		ThreadUtils.getMainHandler().post(new Runnable() {			
			@Override
			public void run() {
				if(delegate!=null)
					delegate.onUpdateProgressChanged(DatabaseManager.this, progress);
			}
		});
	}
	
	/**
	 * An empty string returns false without creating the file. A failed write deletes whatever
	 * partial file was created.
	 */
	protected boolean saveJsonStrToFile(final String jsonStr, final File file) {
		if(jsonStr==null || jsonStr.length()==0)
			return false;
		boolean success = false;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			IOUtils.write(jsonStr, out, "UTF-8");
			success = true;
		} catch (IOException e) {
			e.printStackTrace();			
		} finally {
			IOUtils.closeQuietly(out);
		}
		
		Log.d(TAG, "Saved jason string to file? "+success+" "+file.getName());
		if(!success)
			file.delete();
		return success;
	}
	
	/**
	 * Empties a directory, stopping at the first entry that fails to delete. An empty directory
	 * succeeds, while null or a non-directory fails.
	 */
	protected boolean deleteDirContents(final File dir) {
		boolean success;
		if(dir==null || !dir.isDirectory()) {
			success = false;
		} else {
			success = true;
			
			String[] contents = dir.list();
			int i;
			File file;
			int numContents = contents.length;
			for(i=0; i<numContents & success; ++i) {
				file = new File(dir, contents[i]);
				if(file.isDirectory())
					success = FilePaths.deleteDir(file);
				else
					success = file.delete();
			}
		}
		
		return success;
	}
	

	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		if(signalName.equals("onDestroy")) {
			if(mLoadThread!=null)
				mLoadThread.interrupt();
			if(mCheckThread!=null)
				mCheckThread.interrupt();
			if(mUpdateThread!=null)
				mUpdateThread.interrupt();
			Log.d(TAG, "Stopped all threads upon destroy");
		}
	}
	
	
	/**
	 * Prefers the three files in the current numbered directory and falls back to the bundled
	 * assets when any one of them is missing or empty. If the assets are also empty, the thread
	 * throws. After parsing, it deletes every other integer-named directory under "res", so only
	 * the active one stays.
	 */
	private class LoadThread extends Thread {		
	
		@Override
		public void run() {
			boolean resReady = checkResourcesReady();
			String looksJsonStr = null;
			String hairstylesJsonStr = null;
			String productsJsonStr = null;
			File curDir = getCurrentResDir();
			if(resReady && curDir!=null) {
				File looksFile = new File(curDir, mLooksFilename);
				looksJsonStr = getJsonStringFromFile(looksFile);
				File hairstylesFile = new File(curDir, mHairstylesFilename);
				hairstylesJsonStr = getJsonStringFromFile(hairstylesFile);
				File productsFile = new File(curDir, mProductsFilename);
				productsJsonStr = getJsonStringFromFile(productsFile);
			}
			if(looksJsonStr==null || looksJsonStr.length()==0
					|| hairstylesJsonStr==null || hairstylesJsonStr.length()==0
					|| productsJsonStr==null || productsJsonStr.length()==0) {
				// Falling back marks resources as not ready, so images are then served from the
				// asset path.
				resReady = false;
				String assetPath = mAssetMainDir + "/" + mLooksFilename;
				looksJsonStr = getJsonStringFromAsset(assetPath);
				assetPath = mAssetMainDir + "/" + mHairstylesFilename;
				hairstylesJsonStr = getJsonStringFromAsset(assetPath);
				assetPath = mAssetMainDir + "/" + mProductsFilename;
				productsJsonStr = getJsonStringFromAsset(assetPath);
			}
			if(looksJsonStr==null || looksJsonStr.length()==0)
				throw new RuntimeException("MDFC - Failed to load JSON string for looks. "
							+"resReady = "+resReady);
			if(hairstylesJsonStr==null || hairstylesJsonStr.length()==0)
				throw new RuntimeException("MDFC - Failed to load JSON string for hairstyles. "
							+"resReady = "+resReady);
			if(productsJsonStr==null || productsJsonStr.length()==0)
				throw new RuntimeException("MDFC - Failed to load JSON string for products. "
							+"resReady = "+resReady);
			loadLooksJsonStr(looksJsonStr);
			loadHairstylesJsonStr(hairstylesJsonStr);
			loadProductsJsonStr(productsJsonStr);
			verifyLooksData();
			
			// clean up the resources
			File mainDir = getMainResDir();
			if(mainDir!=null) {
				File[] contents = mainDir.listFiles();
				if(contents!=null && contents.length>0) {					
					for(File dir: contents) {
						// The directory just loaded is kept, and non-integer names are left alone.
						if(curDir!=null && curDir.equals(dir))
							continue;
						if(dir.isDirectory() && NumberUtils.isInteger(dir.getName())) {
							String dirPath = dir.getPath();
							FilePaths.deleteDir(dir);
							Log.d(TAG, "Deleted: "+dirPath);
						}						
					}
				}
			}
			
			onLoadFinished(resReady, curDir, isInterrupted());
		}
	}
	
	
	
	/**
	 * Takes a snapshot of the three tokens, so the query uses the values from when the check
	 * started.
	 */
	private class CheckForUpdateThread extends Thread {
		int looksToken;
		int hairstylesToken;
		int productsToken;
		
		public CheckForUpdateThread(int lt, int ht, int pt) {
			looksToken = lt;
			hairstylesToken = ht;
			productsToken = pt;
		}
		
		/**
		 * Returns 0 for null, empty or unparsable JSON; otherwise it returns the number of array
		 * items.
		 */
		private int getNumberOfJsonObjects(final String jsonStr) {
			int i = 0;
			if(jsonStr!=null && jsonStr.length()!=0) {
				try {
					JSONArray array = new JSONArray(jsonStr);
					i = array.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return i;
		}
		
		@Override
		public void run() {
			int numChange = 0;
			String looksJsonStr = JSONLoader.getJSONStringFor(JSONLoader.LOOKS, looksToken);
			numChange += getNumberOfJsonObjects(looksJsonStr);
			String hairstylesJsonStr = JSONLoader.getJSONStringFor(JSONLoader.HAIRSTYLES, hairstylesToken);
			numChange += getNumberOfJsonObjects(hairstylesJsonStr);
			String productsJsonStr = JSONLoader.getJSONStringFor(JSONLoader.PRODUCTS, productsToken);
			numChange += getNumberOfJsonObjects(productsJsonStr);			
			
			// For example, 2 looks plus 1 hairstyle plus 2 products gives 5 changes, which is
			// enough to ask for an update.
			boolean update = numChange>=MINIMUM_NUM_CHANGES;
			onCheckForUpdateFinished(update, isInterrupted());
		}
	}
	
	/**
	 * Builds the next numbered directory (current index + 1) so the directory in use is never
	 * written during an update.
	 */
	private class UpdateThread extends Thread {
		int curResDirIndex;
		int curHairToken;
		
		public UpdateThread(final int ind, final int hair) {
			curResDirIndex = ind;
			curHairToken = hair;
		}
		
		/**
		 * Empties directory index+1 and copies the bundled asset tree into it. Returns null on any
		 * failure.
		 */
		private File copyAssetsToResources() {
			Timer t = new Timer();
			boolean success = true;
			
			// prepare destination
			File resDir = getResDir(curResDirIndex+1);
			if(resDir==null)
				success = false;
			if(success)
				success = deleteDirContents(resDir);
			
			// copy asset to resources
			if(success)
				success = FilePaths.copyAssetDirToDir(mAssetMainDir, resDir);
			
			if(!success)
				resDir = null;
			
			Log.d(TAG, "Finished copying asset to resources. Success? "+ success
					+" It took "+t.seconds()+" seconds.");
			return resDir;
		}
		
		/**
		 * Empties directory index+1 and copies the current directory into it. Returns null if
		 * either directory is unavailable or a step fails.
		 */
		private File copyCurrentResourcesToNextResources() {
			File curDir = getCurrentResDir();
			File nextDir = getResDir(curResDirIndex+1);
			if(curDir==null || nextDir==null)
				return null;
			
			Timer t = new Timer();
			boolean success = true;
			
			// prepare destination
			if(success)
				success = deleteDirContents(nextDir);
			
			// copy resources to resources
			if(success)
				success = FilePaths.copyDirToDir(curDir, nextDir);
			
			if(!success)
				nextDir = null;
			
			Log.d(TAG, "Finished copying resources to resources. Success? "+ success
					+" It took "+t.seconds()+" seconds.");
			return nextDir;
		}
		
		private boolean downloadFileFromServer(final String urlStr, final File dstFile) {
			
			boolean success = false;
			
			int start = urlStr.lastIndexOf("/") + 1;
			if(start<0) {
				Log.d(TAG, "Failed to obtain MD5 sum.");
				return success;
			}

			String refMD5 = urlStr.substring(start);	// MD5 checksum
			if(refMD5.length() != 32) {
				Log.d(TAG, "Invalide sum: "+refMD5);
				return success;
			}
			
			if(dstFile.isFile()) {
				String curMD5 = DigestUtils.digestMD5(dstFile);
				if(curMD5!=null && curMD5.equalsIgnoreCase(refMD5)){
					Log.d(TAG, "Same file, skipping: "+dstFile.getName());
					return true;
				}
			}
			
			if(urlStr.startsWith("http://")){
				// copy the file from the given url and save it to the given file
				InputStream in = null;
				OutputStream out = null;
				try {
					URLConnection connection = new URL(urlStr).openConnection();

					// 90-second connect and read timeouts.
					connection.setConnectTimeout(90000);
					connection.setReadTimeout(90000);

					in = connection.getInputStream();
					out = new FileOutputStream(dstFile);
					IOUtils.copy(in, out);
					
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (IOException e){
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(out);
				}	
				
				String targetMD5 = DigestUtils.digestMD5(dstFile);
				if (targetMD5 != null
						&& refMD5.equals(targetMD5)) {
					success = true;
				}
			}
			
			Log.d(TAG, "Downloaded: "+dstFile.getName());
			
			if(!success)
				dstFile.delete();
			return success;
		}
		
		/**
		 * Needs a hairstyles folder that is not empty, such as one produced by the copy step. It
		 * saves full lists fetched with token 0, then downloads the three images of every
		 * hairstyle newer than curHairToken. Any failure or interruption deletes the whole target
		 * directory, so no partial update is left behind.
		 */
		private boolean updateFromServer(final File dstDir) {
			boolean success;
			if(dstDir==null || !dstDir.isDirectory())
				return false;
			
			Timer t = new Timer();
			
			success = true;
			File hairDir = new File(dstDir, mHairstylesDir);
			if(!hairDir.isDirectory()){
				success = false;
			}
			String[] contents = hairDir.list();
			if(contents==null || contents.length==0) {
				success = false;
			}
			
			
			if(success) {
				String jsonStr = JSONLoader.getJSONStringFor(JSONLoader.LOOKS, 0);
				File dstFile = new File(dstDir, mLooksFilename);
				success = saveJsonStrToFile(jsonStr, dstFile);
				if(Thread.currentThread().isInterrupted())
					success = false;
			}
			if(success) {
				String jsonStr = JSONLoader.getJSONStringFor(JSONLoader.HAIRSTYLES, 0); // download the full hairstyles list
				File dstFile = new File(dstDir, mHairstylesFilename);
				success = saveJsonStrToFile(jsonStr, dstFile);
				if(Thread.currentThread().isInterrupted())
					success = false;
			}
			if(success) {
				String jsonStr = JSONLoader.getJSONStringFor(JSONLoader.PRODUCTS, 0);
				File dstFile = new File(dstDir, mProductsFilename);
				success = saveJsonStrToFile(jsonStr, dstFile);
				if(Thread.currentThread().isInterrupted())
					success = false;
			}
			
			if(success) {
				boolean containsNewHair = true;
				// The token from before the update selects only new hairstyles, whose images are
				// not yet in the copied folder.
				String jsonStr = JSONLoader.getJSONStringFor(JSONLoader.HAIRSTYLES, curHairToken);
				if(jsonStr==null || jsonStr.length()==0)
					containsNewHair = false;
				if(containsNewHair) {
					try {
						JSONArray array = new JSONArray(jsonStr);
						int numHair = array.length();
						if(numHair==0)
							containsNewHair = false;
						for(int i=0; i<numHair && success; ++i) {
							JSONObject item = array.getJSONObject(i);

							int HairStyleId = item.getInt("HairStyleId");
							JSONArray images = item.getJSONArray("images");
							int numImage = images.length();
							for(int j=0; j<numImage && success; ++j) {
								JSONObject image = images.getJSONObject(j);
								String name = image.getString("name");
								String url = image.getString("location");
								// Each image gets up to three download attempts, and the loop ends
								// as soon as one succeeds.
								int retryCount = 3;
								
								while(retryCount>0) {
								
								
									if(name.equalsIgnoreCase("thumbnail")) {
										File dstFile = new File(hairDir, "thumb_"+HairStyleId+".jpg");
										success = downloadFileFromServer(url, dstFile);
									} else if(name.equalsIgnoreCase("jpegmaskfront")) {
										File dstFile = new File(hairDir, "front_"+HairStyleId+".jpg");
										success = downloadFileFromServer(url, dstFile);
									} else if (name.equalsIgnoreCase("jpegalpha")) {
										File dstFile = new File(hairDir, "alpha_"+HairStyleId+".jpg");
										success = downloadFileFromServer(url, dstFile);
									}
									
									if(success)
										retryCount = 0;
									else
										retryCount--; // retry the download
								}
								if(Thread.currentThread().isInterrupted())
									success = false;
							}
							// Maps hairstyle i of numHair into 50..99; for example, i=5 of 10
							// gives 50 * 0.5 + 50 = 75.
							int progress = (int) (PROGRESS_OFFSET * ((double) i / numHair)) + PROGRESS_OFFSET;
							onUpdateProgressChanged(progress, Thread.currentThread().isInterrupted());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						if(containsNewHair)
							success = false;
					}
				}
				Log.d(TAG, "Contains hair: "+containsNewHair);
			}
			
			if(!success)
				FilePaths.deleteDir(dstDir);
			
			Log.d(TAG, "Finished updating from server. Success? " + success
					+ " It took " + t.seconds() + " seconds.");
			return success;
		}
		
		/**
		 * A ticker thread reports slowly rising progress while files are copied. Then the real
		 * phase begins: copy, progress 50, server download, and finally onUpdateFinished.
		 */
		@Override
		public void run() {
			Timer t = new Timer();
			
			boolean success = false;
			Log.d(TAG, "Update started");
			
			// asset dir is used if resources don't have all files ready
			Thread tickThread = new Thread(
					new Runnable() {
						@Override
						public void run() {
							double progress = 0;
							double max = PROGRESS_OFFSET-1;
							for(boolean interrupted = Thread.currentThread().isInterrupted(); !interrupted && progress<max; interrupted = Thread.currentThread().isInterrupted()) {
								// Adds a random 0..1 every two seconds, capped below 49, so the
								// copy phase stays under the 50 mark.
								progress += Math.random();
								onUpdateProgressChanged((int) progress, false);
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									// Sleep clears the interrupt flag, so it is set again here for
									// the loop condition to see.
									Thread.currentThread().interrupt();
								}			
							}
						}
					}, "UpdateTicker");
			tickThread.start();
			
			// Copies the current downloaded directory when it is complete; otherwise the bundled
			// assets serve as the base.
			boolean resReady = checkResourcesReady();
			
			File targetDir;
			if(resReady)
				targetDir = copyCurrentResourcesToNextResources();
			else {
				targetDir = copyAssetsToResources();
			}
			
			tickThread.interrupt();
			onUpdateProgressChanged(PROGRESS_OFFSET, isInterrupted());
			
			if(targetDir!=null && targetDir.isDirectory() && !this.isInterrupted()) {
				success = updateFromServer(targetDir);
			}
			if(this.isInterrupted()) {
				Log.d(TAG, "Update interupted. Success? " + success
						+ " It took: " + t.seconds()
						+ " seconds.");
			} else {
				Log.d(TAG, "Update finished. Success? " + success
						+ " It took: " + t.seconds()
						+ " seconds.");
			}
			// Always passes index+1, but onUpdateFinished adopts it only when success is true.
			onUpdateFinished(success, curResDirIndex+1, this.isInterrupted());
		}
	}
}
