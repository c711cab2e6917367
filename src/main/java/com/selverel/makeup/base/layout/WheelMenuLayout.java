/*
 * Builds and drives a nested set of wheel menus and horizontal option strips for choosing looks,
 * hairstyles, hair colors, eye colors and makeup products, and forwards every choice to one
 * Delegate. init must run once first. It inflates the layout, sizes each wheel from the screen
 * width and pixel density, builds the placement strips and loads the hair color wheel; loadLooks,
 * loadHairstyles and loadProducts fill in the remaining content afterwards. Navigation goes
 * through goToMenu, which hides every wheel and strip, shows the ones for the requested EMenu,
 * sets mCurMakeupCategory and reports the change, while goBack climbs the EMenu parent chain. The
 * Makeup codes index both mTertiaryWheels and the cached intensities in mIntentisyArray, which the
 * slider, product taps, looks and product records all read or write.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.haircolor.ColorData;
import com.selverel.haircolor.HistHandler;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.FontUtils;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.data.AssetLoader;
import com.selverel.makeup.base.data.HairstylesData;
import com.selverel.makeup.base.data.LooksData;
import com.selverel.makeup.base.data.ProductRecord;
import com.selverel.makeup.base.data.ProductUsageData;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.widgets.MakeupLabelView;
import com.selverel.makeup.base.widgets.PremiumButton;
import com.selverel.makeup.base.widgets.placement.PlacementContainerView;
import com.selverel.makeup.base.widgets.placement.PlacementOptionView;
import com.selverel.makeup.base.widgets.wheelmenu.ArcDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.ButtonDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.ColorDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.ImageArcDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.LayerDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.LineDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.OverlayDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.SwatchManager;
import com.selverel.makeup.base.widgets.wheelmenu.TextDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.WheelDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.WheelMenu;
import com.selverel.makeup.base.widgets.wheelmenu.WheelSlider;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WheelMenuLayout extends FrameLayout implements PlacementContainerView.Delegate, WheelMenu.OnClickListener, WheelSlider.WheelSliderListener {
	
	private static final String TAG = WheelMenuLayout.class.getSimpleName();
	/**
	 * Base asset folder for hair color images; loadHairColorDrawables appends a per-type subname
	 * and a running counter to it to form each color's file name.
	 */
	public static final String HAIR_COLORS_DIR = "libs/HairColors";
	
	/**
	 * Receives every selection and menu change. It is dereferenced without a null check in the
	 * click handlers, in goToMenu and in onVisibilityChanged, so setDelegate has to be called
	 * before the view is shown or navigated.
	 */
	Delegate delegate;
	
	/**
	 * Product category codes. Values 0 to 9 index mTertiaryWheels (setupTertiaryWheels assigns the
	 * wheels in this same order) and mIntentisyArray, and LAST sizes that array. Only EYE_SHADOWS,
	 * EYE_LINERS, EYE_MASCARA and FACE_BLUSH have a placement strip; the other categories send
	 * style and location 1.
	 */
	public class Makeup {
		public static final int NOT_SUPPORTED = -1;
		
		public static final int EYE_SHADOWS = 0;
		public static final int EYE_LINERS = 1;
		public static final int EYE_MASCARA = 2;
		public static final int EYE_BROWS = 3;
		public static final int LIP_LIPSTICKS = 4;
		public static final int LIP_LIPGLOSS = 5;
		public static final int LIP_LIPLINER = 6;
		public static final int FACE_FOUNDATION = 7;
		public static final int FACE_CONCEALER = 8;
		public static final int FACE_BLUSH = 9;
		public static final int LAST = 10;
	}
	
	/**
	 * Compared with ColorData.colortype when hair color file names are built, where 0, 1 and 2
	 * also index the per-type file counter. filterHairstyles tests HairstylesData.color against
	 * the same three numbers.
	 */
	public class HairColor {
		public static final int NOCOLOR = -1;
		public static final int BLONDE = 0;
		public static final int RED = 1;
		public static final int BROWN = 2;
	}
	
	/**
	 * These values match the HairstylesData.category numbers that filterHairstyles tests for its
	 * SHORT, MEDIUM and LONG filters.
	 */
	public class HairLength {
		public static final int NOHAIR = -1;
		public static final int SHORT = 0;
		public static final int MEDIUM = 1;
		public static final int LONG = 2;
	}
	
	/**
	 * values() is passed as the id array of the hair filter wheel, so the declaration order must
	 * stay aligned with the option strings listed in setupHairWheels; a clicked slot's id is cast
	 * straight back to this type.
	 */
	enum EHairFilter {
		ALL,
		SHORT,
		MEDIUM,
		LONG,
		BLONDE,
		RED,
		BROWN
	}
	
	/**
	 * values() becomes the id array of the eye color wheel, so this order must match the option
	 * strings in setupEyeColorWheel; filterEyeColors maps each value to name fragments.
	 */
	enum EEyeFilter {
		ALL,
		BLUE,
		BROWN,
		GREEN,
		GREY,
		PURPLE,
		RED
	}
	
	/**
	 * Sizes of the wheel arrays. The tertiary count equals Makeup.LAST, so every category code
	 * below LAST has its own color wheel.
	 */
	public final int NUM_SECONDARY_MENUS = 3;
	public final int NUM_TERTIARY_MENUS = 10;
	
	WheelMenu mMainWheel;
	WheelMenu mBackWheel;
	WheelMenu mEyeColorWheel;
	
	MakeupLabelView mMakeupLabelView;
	WheelMenu mHairColorWheel;
	WheelMenu mHairFilterWheel;
	
	/**
	 * Positions are fixed by setupSecondaryWheels: 0 eyes, 1 lips, 2 face. goToMenu shows exactly
	 * one of them, by position, for EYES, LIPS or FACE.
	 */
	WheelMenu[] mSecondaryWheels;
	WheelMenu[] mTertiaryWheels;
	/**
	 * One slider shared by every makeup category and by eye color opacity; onValueSelected decides
	 * what a change means from mCurMenu and mCurMakeupCategory.
	 */
	WheelSlider mIntensityWheel;
	
	/**
	 * Holds the four placement strips and, when enabled, the eye color scroller. goToMenu makes
	 * the container visible for every makeup category and for eye color, and toggles the children
	 * one by one.
	 */
	LinearLayout mMakeupOptionContainer;
	HorizontalScrollView mLooksHSV;
	LinearLayout mLooksContainer;
	HorizontalScrollView mHairstylesHSV;
	LinearLayout mHairstylesContainer;
	HorizontalScrollView mEyeColorHSV;
	LinearLayout mEyeColorContainer;
	
	/**
	 * Created in code rather than inflated. Each reports its current option and cell as 0-based
	 * indexes, which this class turns into the 1-based style and location sent to the delegate.
	 */
	PlacementContainerView mShadowPlacement;
	PlacementContainerView mEyeLinerPlacement;
	PlacementContainerView mMascaraPlacement;
	PlacementContainerView mBlushPlacement;
	
	/**
	 * Filled by loadHairColorDrawables. Entry i sits at hair color wheel slot i+1, because slot 0
	 * is the "no color" choice.
	 */
	List<ColorData> mHairColors = null;

	/**
	 * Stops init from running twice and turns goToMenu into a no-op until setup has finished.
	 */
	boolean mInitialized = false;
	/**
	 * One-shot request: goToMenu(HAIR) clears it and jumps to HAIR_COLOR instead.
	 */
	boolean mShowHairColor = false;
	boolean mShowEyeColor = false;
	/**
	 * Together with mShowEyeColor, decides whether the eye color wheel and strip exist; onClick
	 * also checks it before opening EYE_COLOR.
	 */
	boolean mIsPremium = false;
	
	/**
	 * Last intensity per Makeup category, 50 after init, reset and resetMakeup. goToMenu loads the
	 * entry for the category it opens into the slider, and product taps, looks, records and slider
	 * moves overwrite it.
	 */
	float[] mIntentisyArray;
	/**
	 * Two dp converted to pixels in init, then used for every wheel border, edge width and
	 * highlight stroke.
	 */
	float mBorderWidth = 0f;
	
	/**
	 * NONE has no parent, so goBack returns false until some other menu has been shown.
	 */
	EMenu mCurMenu = EMenu.NONE;
	/**
	 * -1 except while a makeup menu is showing; goToMenu clears it before choosing the new menu,
	 * so eye color, hair and looks menus never carry a category.
	 */
	int mCurMakeupCategory = -1;
	
	/**
	 * Menu tree walked by goBack through parent; MAIN and NONE are the roots. For children of
	 * MAIN, EYES, LIPS and FACE, index equals the entry's position in the id array that
	 * setupMainWheel or setupSecondaryWheels gives the parent wheel.
	 */
	public enum EMenu {
		MAIN(null, 0),
		NONE(null, 1),
		LOOKS(MAIN, 0),
		EYES(MAIN, 1),
		LIPS(MAIN, 2),
		FACE(MAIN, 3),
		HAIR(MAIN, 4),
		SHADOWS(EYES, 0),
		LINERS(EYES, 1),
		MASCARA(EYES, 2),
		BROWS(EYES, 3),
		EYE_COLOR(EYES, 4),
		LIPSTICK(LIPS, 0),
		LIP_GLOSS(LIPS, 1),
		LIP_LINER(LIPS, 2),
		FOUNDATION(FACE, 0),
		CONCEALER(FACE, 1),
		BLUSH(FACE, 2),
		HAIR_COLOR(HAIR, 0);
		
		EMenu parent;
		int index;
		
		private EMenu(EMenu parent, int index) {
			this.parent = parent;
			this.index = index;
		}
	}

	
	/**
	 * Only passes the context and attributes to FrameLayout; the wheels and strips do not exist
	 * until init runs.
	 */
	public WheelMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * One-time setup. setupWheels must come before setupOptions, because setupOptions reads the
	 * width that setupTertiaryWheels gave mTertiaryWheels[0]. A second call only logs a warning,
	 * so the first call fixes showEyeColor and isPremium for the lifetime of the view.
	 */
	public void init(boolean showEyeColor, boolean isPremium) {
		if (mInitialized) {
			Log.w(TAG, "Already initialized.");
			
		} else {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			inflater.inflate(R.layout.layout_wheel_menu, this);
			
			mShowHairColor = false;
			mShowEyeColor = showEyeColor;
			mIsPremium = isPremium;
			mBorderWidth = DeviceInfo.dpToPixels(2);
			
			// Every category starts at the slider midpoint of 50, the same default that reset,
			// resetMakeup and removal restore.
			mIntentisyArray = new float[Makeup.LAST];
			for (int i = 0; i < Makeup.LAST; ++i) {
				mIntentisyArray[i] = 50.0f;
			}
			
			setupWheels();
			setupOptions();
			mInitialized = true;
		}
	}
	
	public void setDelegate(Delegate del) {
		delegate = del;
	}
	
	/**
	 * Shows or hides eye color buttons by substring match on each button's lowercased tag, which
	 * holds its asset path. It does nothing when the strip was never built. Some filters accept
	 * two fragments: BLUE also matches cyan, BROWN matches hazel, PURPLE has a second fragment,
	 * and ALL (default) shows everything. For example, a tag containing "LightBrown" becomes
	 * "lightbrown", which stays visible under BROWN and is hidden under GREEN.
	 */
	private void filterEyeColors(EEyeFilter filter) {
		if (mEyeColorContainer != null) {
			int numEyes = mEyeColorContainer.getChildCount();
			
			for (int i = 0; i < numEyes; ++i) {
				PremiumButton button = (PremiumButton)mEyeColorContainer.getChildAt(i);
				// Locale.US keeps the lowercasing independent of the device language, so the
				// English fragments below always compare the same way.
				String name = button.getTag().toString().toLowerCase(Locale.US);
				
				switch (filter) {
					case RED:
						if (name.contains("red")) {
							button.setVisibility(VISIBLE);
						} else {
							button.setVisibility(GONE);
						}
						break;
					case BLUE:
						if (name.contains("blue") || name.contains("cyan")) {
							button.setVisibility(VISIBLE);
						} else {
							button.setVisibility(GONE);
						}
						break;
					case BROWN:
						if (name.contains("brown") || name.contains("hazel")) {
							button.setVisibility(VISIBLE);
						} else {
							button.setVisibility(GONE);
						}
						break;
					case GREEN:
						if (name.contains("green")) {
							button.setVisibility(VISIBLE);
						} else {
							button.setVisibility(GONE);
						}
						break;
					case GREY:
						if (name.contains("grey")) {
							button.setVisibility(VISIBLE);
						} else {
							button.setVisibility(GONE);
						}
						break;
					case PURPLE:
						if (name.contains("purple") || name.contains("emethyst")) {
							button.setVisibility(VISIBLE);
						} else {
							button.setVisibility(GONE);
						}
						break;
					default:
						button.setVisibility(VISIBLE);
						break;
				}
			}
		}
	}
	
	/**
	 * Starts at child 1 because child 0 is the "no hairstyle" button that loadHairstyles adds
	 * first; it has no HairstylesData tag and stays visible under every filter. Length filters
	 * test category 0, 1 or 2 and color filters test color 0, 1 or 2, matching HairLength and
	 * HairColor. Before loadHairstyles has run, the loop has nothing to visit.
	 */
	private void filterHairstyles(EHairFilter filter) {		
		int numHairs = mHairstylesContainer.getChildCount();
		
		for (int i = 1; i < numHairs; ++i) {
			PremiumButton button = (PremiumButton)mHairstylesContainer.getChildAt(i);
			HairstylesData data = (HairstylesData)button.getTag();
			
			switch (filter) {
				case SHORT:
					if (data.category == 0) {
						button.setVisibility(VISIBLE);
					} else {
						button.setVisibility(GONE);
					}
					break;
				case MEDIUM:
					if (data.category == 1) {
						button.setVisibility(VISIBLE);
					} else {
						button.setVisibility(GONE);
					}
					break;
				case LONG:
					if (data.category == 2) {
						button.setVisibility(VISIBLE);
					} else {
						button.setVisibility(GONE);
					}
					break;
				case BLONDE:
					if (data.color == 0) {
						button.setVisibility(VISIBLE);
					} else {
						button.setVisibility(GONE);
					}
					break;
				case RED:
					if (data.color == 1) {
						button.setVisibility(VISIBLE);
					} else {
						button.setVisibility(GONE);
					}
					break;
				case BROWN:
					if (data.color == 2) {
						button.setVisibility(VISIBLE);
					} else {
						button.setVisibility(GONE);
					}
					break;
				default:
					button.setVisibility(VISIBLE);
					break;
			}
		}
	}
	
	/**
	 * Parses the hair color plist with the HistHandler SAX handler, gives each entry an asset file
	 * name, builds one wheel slot per color after a leading "no color" slot, and installs the
	 * click handler. XML or I/O failures are only printed, and whatever the handler collected is
	 * used. A missing image, however, throws a RuntimeException and aborts init.
	 */
	private void loadHairColorDrawables() {
		HistHandler hist = new HistHandler();
		
		InputStream stream = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			xr.setContentHandler(hist);
			
			try {
				stream = getContext().getAssets().open("libs/HairColors/haircolor.plist");
				InputSource input = new InputSource(stream);
				xr.parse(input);
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// closeQuietly also copes with the stream still being null when open itself
				// failed.
				IOUtils.closeQuietly(stream);
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		mHairColors = hist.getHairColors();
		
		// Per-type counters starting at 1, indexed by colortype. For example, three blonde entries
		// followed by a red one become libs/HairColors/Blond1.jpg, Blond2.jpg, Blond3.jpg and then
		// Red1.jpg, so plist order decides which image each entry gets.
		int[] types = new int[] { 1, 1, 1 };
		for (ColorData hair: mHairColors) {
			hair.fileName = HAIR_COLORS_DIR;
			
			if (hair.colortype == HairColor.BLONDE) {
				hair.fileName += "/Blond";
			}
			if (hair.colortype == HairColor.RED) {
				hair.fileName += "/Red";
			}
			if (hair.colortype == HairColor.BROWN) {
				hair.fileName += "/Brown";
			}
			
			hair.fileName += types[hair.colortype] + ".jpg";
			types[hair.colortype]++;
		}
		
		// One slot longer than the color list; slot 0 is a plain opaque background with a gray
		// line and stands for "no color".
		final ArcDrawable[] drawables = new ArcDrawable[mHairColors.size() + 1];
		
		LineDrawable lineDr = new LineDrawable();
		lineDr.setColor(Color.GRAY);
		
		ColorDrawable bgDr = new ColorDrawable();
		bgDr.setColor(getResources().getColor(R.color.background_menu_opaque));
		
		drawables[0] = (ArcDrawable)WheelDrawable.combineDrawables(bgDr, lineDr);
	
		// Fetched once and passed to every decode. RGB_565 is used because these images have no
		// transparency to keep.
		int pixelCount = MemoryManager.getPixelCountForLargeIcon();
		for (int i = 0; i < mHairColors.size(); ++i) {
			ColorData colorData = mHairColors.get(i);
			
			try {
				Bitmap bmp = BitmapUtils.decode("asset://" + colorData.fileName,
						Bitmap.Config.RGB_565, false, pixelCount);
				
				ImageArcDrawable imageDr = new ImageArcDrawable(bmp);
				imageDr.center = true;
				imageDr.scaleImage = 1.2f;
				imageDr.fitWithinArc = true;
				
				ButtonDrawable buttonDr = new ButtonDrawable();
				buttonDr.setBaseColor(Color.TRANSPARENT);
				buttonDr.setToColor(getResources().getColor(R.color.highlight_white));
				
				drawables[i+1] = (ArcDrawable)WheelDrawable.combineDrawables(imageDr, buttonDr);
				
			} catch (IOException e) {
				throw new RuntimeException("Could not load " + colorData.fileName, e);
			}	
		}
		
		// No ids are given, so the click handler maps a wheel index back to mHairColors by
		// subtracting one.
		mHairColorWheel.setDrawableOptions(drawables, null);
		mHairColorWheel.setOnClickListener(new WheelMenu.OnClickListener() {
			
			@Override
			public void onClick(WheelMenu wheel, int index, Object id) {
				// Negative indexes are ignored. Index 0 sends a freshly constructed ColorData to
				// mean "no color", and that object's fileName is what gets tracked.
				if (index >= 0) {
					ColorData hairColor;
					
					if (index == 0) {
						hairColor = new ColorData(); // no color
					} else {
						hairColor = mHairColors.get(index-1);
					}
					
					delegate.onHairColorSelected(WheelMenuLayout.this, hairColor);
					FlurryTracking.hairColorSelected(hairColor.fileName);
				}
			}
		});
	}
	
	/**
	 * Appends a square "no look" button and then one button per look, in reverse list order. Each
	 * button's size comes from the container height set in setupOptions, so this must run after
	 * init. A tap on the default button clears all makeup and reports null; a tap on a locked look
	 * only reports onLockedItemSelected.
	 */
	public void loadLooks(String hairstylesDir, ArrayList<LooksData>dataArray, boolean isPremiumVersion) {
		// Padding is 2% of the strip height, truncated. For example, a height of 270 gives defPad
		// 5 and 260 by 260 buttons.
		int defPad = (int)(mLooksContainer.getLayoutParams().height * 0.02);
		
		int height = mLooksContainer.getLayoutParams().height - (2 * defPad);
		int width = height;
		
		// default look option
		String thumbPath = "asset://Layout/NoHairStyle.png";
		
		PremiumButton button = new PremiumButton(getContext());
		button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		button.setImage(thumbPath, null, false, -1);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setPadding(defPad, defPad, defPad, defPad);
		button.setIndex(-1);
		button.setOnClickListener(new PremiumButton.OnClickListener() {
			
			@Override
			public void onClick(PremiumButton caller, View viewClicked, int index, boolean locked) {
				resetMakeup();
				delegate.onLooksSelected(WheelMenuLayout.this, null);
			}
		});
		
		mLooksContainer.addView(button);
		
		// all the rest
		int numLooks = dataArray.size();
		// Walks the list backwards, so the last look appears first, while setIndex(i) still
		// records each look's original list position.
		for (int i = numLooks-1; i >= 0; --i) {
			LooksData data = dataArray.get(i);
			
			thumbPath = hairstylesDir + "/" + data.hairData.thumbnail;
			// A look is locked only when it is premium and this build is not; the lock badge is
			// drawn top-right.
			boolean isLocked = data.isPremium && !isPremiumVersion;
			
			button = new PremiumButton(getContext());
			button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			button.setImage(thumbPath, null, isLocked, Gravity.TOP|Gravity.RIGHT);
			button.setPadding(defPad, defPad, defPad, defPad);
			button.setScaleType(ImageView.ScaleType.CENTER_CROP);
			button.setIndex(i);
			button.setTag(data);
			button.setOnClickListener(new PremiumButton.OnClickListener() {
				
				@Override
				public void onClick(PremiumButton caller, View viewClicked,
						int index, boolean locked) {
					
					if (locked) {
						delegate.onLockedItemSelected(WheelMenuLayout.this);
						
					} else {
						LooksData lookData = (LooksData)caller.getTag();
						
						// resetMakeup clears every cell and intensity first, so the look replaces
						// the current makeup rather than adding to it. Each product's 1-based
						// style and location become 0-based option and cell indexes (style 2,
						// location 1 gives option 1, cell 0). Only the four placement categories
						// get a colored cell, but every category's cached intensity is set from
						// amount.
						resetMakeup();
						for (ProductUsageData data: lookData.products) {
							int category = data.product.category;
							int optionIndex = data.style - 1;
							int cellIndex = data.location - 1;
							int color = data.product.color;
							
							switch (category) {
								case Makeup.EYE_SHADOWS:
									mShadowPlacement.setColor(optionIndex, cellIndex, color);
									mShadowPlacement.setCellSelected(optionIndex, cellIndex);
									break;
								case Makeup.EYE_LINERS:
									mEyeLinerPlacement.setColor(optionIndex, cellIndex, color);
									mEyeLinerPlacement.setCellSelected(optionIndex, cellIndex);
									break;
								case Makeup.EYE_MASCARA:
									mMascaraPlacement.setColor(optionIndex, cellIndex, color);
									mMascaraPlacement.setCellSelected(optionIndex, cellIndex);
									break;
								case Makeup.FACE_BLUSH:
									mBlushPlacement.setColor(optionIndex, cellIndex, color);
									mBlushPlacement.setCellSelected(optionIndex, cellIndex);
									break;
							}
							
							mIntentisyArray[category] = data.amount;
						}
						
						delegate.onLooksSelected(WheelMenuLayout.this, lookData);
						FlurryTracking.looksSelected(lookData.LookId);
					}
				}
			});
			
			mLooksContainer.addView(button);
		}
		
		// Uses the width that setupTertiaryWheels gave the color wheels as trailing padding; this
		// is another reason this method depends on init having run.
		int endPad = mTertiaryWheels[0].getLayoutParams().width;
		mLooksContainer.setPadding(0, defPad, endPad, defPad);
		
		ReloadableBitmapDrawable.makeScrollReloadable(mLooksContainer, true);
	}
	
	/**
	 * Same layout as loadLooks. The default button returns to HAIR, clears the hair color
	 * selection and reports null. Any other unlocked hairstyle clears the color selection, reports
	 * the style and moves on to HAIR_COLOR so a color can be picked for it.
	 */
	public void loadHairstyles(String hairstylesDir, ArrayList<HairstylesData>dataArray, boolean isPremiumVersion) {
		int defPad = (int)(mHairstylesContainer.getLayoutParams().height * 0.02);
		
		int height = mHairstylesContainer.getLayoutParams().height - (2 * defPad);
		int width = height;
		
		HairstylesData blank = new HairstylesData();
		blank.HairStyleId = -1;
		
		// default hair style option
		String thumbPath = "asset://Layout/NoHairStyle.png";
		
		PremiumButton button = new PremiumButton(getContext());
		button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		button.setPadding(defPad, defPad, defPad, defPad);
		button.setImage(thumbPath, null, false, -1);
		button.setIndex(-1);
		button.setOnClickListener(new PremiumButton.OnClickListener() {

			@Override
			public void onClick(PremiumButton caller, View viewClicked, int index, boolean locked) {
				// If setShowHairColor(true) was called earlier, this goToMenu(HAIR) ends up in
				// HAIR_COLOR instead.
				goToMenu(EMenu.HAIR);
				mHairColorWheel.removeSelection();
				delegate.onHairstylesSelected(WheelMenuLayout.this, null);
			}
		});
		
		mHairstylesContainer.addView(button);
		
		// all the rest
		int numHairstyles = dataArray.size();
		for (int i = numHairstyles-1; i >= 0; --i) {
			HairstylesData data = dataArray.get(i);
			
			thumbPath = hairstylesDir + "/" + data.thumbnail;
			boolean isLocked = data.isPremium && !isPremiumVersion;

			button = new PremiumButton(getContext());
			button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			button.setPadding(defPad, defPad, defPad, defPad);
			button.setImage(thumbPath, null, isLocked, Gravity.TOP|Gravity.RIGHT);
			button.setScaleType(ImageView.ScaleType.CENTER_CROP);
			button.setIndex(i);
			button.setTag(data);
			button.setOnClickListener(new PremiumButton.OnClickListener() {
				
				@Override
				public void onClick(PremiumButton caller, View viewClicked,
						int index, boolean locked) {
					if (locked) {
						delegate.onLockedItemSelected(WheelMenuLayout.this);
						
					} else {
						HairstylesData data = (HairstylesData)caller.getTag();

						// The hair color selection is cleared before the new style is reported and
						// the color wheel shown, so no earlier color stays highlighted for the new
						// hairstyle.
						mHairColorWheel.removeSelection();
						delegate.onHairstylesSelected(WheelMenuLayout.this, data);
						FlurryTracking.hairstyleSelected(data.HairStyleId);
						goToMenu(EMenu.HAIR_COLOR);
					}
				}
			});
			
			mHairstylesContainer.addView(button);
		}
		
		int endPad = mTertiaryWheels[0].getLayoutParams().width;
		mHairstylesContainer.setPadding(0, defPad, endPad, defPad);
		
		ReloadableBitmapDrawable.makeScrollReloadable(mHairstylesContainer, true);
	}
	
	/**
	 * Fills mTertiaryWheels[category] with a text slot 0 and one color swatch per product, using
	 * the ProductsData objects as slot ids. Slot 0 reads reset when the list is filtered and shade
	 * finder otherwise. An empty list is only logged and the wheel keeps its old content. category
	 * must lie in 0 to 9 because it indexes the wheel array directly.
	 */
	public void loadProducts(int category, ArrayList<ProductsData> dataArray, boolean filtered) {
		if (dataArray.size() == 0) {
			Log.d(TAG, "Empty product list detected for category: " + category);
			
		} else {
			WheelMenu wheel = mTertiaryWheels[category];
			
			int numData = dataArray.size();
			final ArcDrawable[] drawables = new ArcDrawable[numData + 1];
			final Object[] ids = new Object[numData + 1];
			
			ColorDrawable bgDr = new ColorDrawable();
			bgDr.setColor(getResources().getColor(R.color.background_gray));
			
			TextDrawable textDr = new TextDrawable();
			textDr.setOrientation(0);
			textDr.setAlignment(2);
			
			if (filtered) {
				textDr.setText(getResources().getString(R.string.makeup_reset));
			} else {
				textDr.setText(getResources().getString(R.string.makeup_finder));
			}
			
			textDr.setTextSize(LayoutSizes.textMainMenu * 0.8f);
			textDr.setTypeface(FontUtils.getHeroTypeFace());
			textDr.setTextColor(getResources().getColor(R.color.text_black));
			
			drawables[0] = (ArcDrawable)WheelDrawable.combineDrawables(bgDr, textDr);
			ids[0] = null;
			
			for (int i = 0; i < numData; ++i) {
				ProductsData data = dataArray.get(i);
				
				ButtonDrawable item = new ButtonDrawable();
				OverlayDrawable overlay = new OverlayDrawable(SwatchManager.getSwatch(category));
				
				int baseColor = data.color;
				// The highlight is the base color mixed toward white by the library ButtonDrawable
				// helper, not the wheel ButtonDrawable used for the slot.
				int highlightColor = com.selverel.libs.drawable.ButtonDrawable.mix(baseColor, Color.WHITE, 100);
				
				item.setBaseColor(baseColor);
				item.setToColor(highlightColor);
				
				drawables[i+1] = (ArcDrawable)WheelDrawable.combineDrawables(item, overlay);
				ids[i+1] = data;
			}
			
			wheel.setDrawableOptions(drawables, ids);
			wheel.setOnClickListener(new WheelMenu.OnClickListener() {
	
				@Override
				public void onClick(WheelMenu wheel, int index, Object id) {
					// mCurMakeupCategory, not the category argument, goes to the delegate. The two
					// agree whenever this wheel is visible, since goToMenu shows only the wheel
					// for the current category.
					if (index == 0) {
						// first slot is the reset filter / shade finder button
						wheel.removeSelection();
						
						if (filtered) {
							delegate.onResetFilterClicked(WheelMenuLayout.this, mCurMakeupCategory);
						} else {
							delegate.onShadeFinderClicked(WheelMenuLayout.this, mCurMakeupCategory);
						}
					} else {
						// Style and location come from the placement strip for the four placement
						// categories; for the others they stay 0 and become 1 below.
						int style = 0;
						int location = 0;
						PlacementOptionView curOption = null;
						
						// specific cases
						if (wheel == mTertiaryWheels[Makeup.EYE_SHADOWS]) {
							style = mShadowPlacement.getCurrentOptionIndex();
							location = mShadowPlacement.getCurrentCellIndex();
							curOption = mShadowPlacement.getCurrentOption();
							
						} else if (wheel == mTertiaryWheels[Makeup.EYE_LINERS]) {
							style = mEyeLinerPlacement.getCurrentOptionIndex();
							location = mEyeLinerPlacement.getCurrentCellIndex();
							curOption = mEyeLinerPlacement.getCurrentOption();
							
						} else if (wheel == mTertiaryWheels[Makeup.EYE_MASCARA]) {
							style = mMascaraPlacement.getCurrentOptionIndex();
							location = mMascaraPlacement.getCurrentCellIndex();
							curOption = mMascaraPlacement.getCurrentOption();
							
						} else if (wheel == mTertiaryWheels[Makeup.FACE_BLUSH]) {
							style = mBlushPlacement.getCurrentOptionIndex();
							location = mBlushPlacement.getCurrentCellIndex();
							curOption = mBlushPlacement.getCurrentOption();
						}
						
						// Converts to the 1-based numbering the delegate expects: option 0, cell 2
						// becomes style 1, location 3.
						style++;
						location++;
						
						// notify delegate on the selection
						ProductsData data = (ProductsData)id;
						
						// change the color of the cell in the selected placement option
						if (curOption != null) {
							// Colors the current cell, then advances. style and location were read
							// before advancing, so the delegate learns the cell that was just
							// colored, and the next tap fills the following cell.
							curOption.setColor(data.color);
							curOption.goToNextCell();
						}

						// set the intensity slider to the selected product's amount
						mIntensityWheel.setValue(data.amount);
						
						// remember the intensity for this category
						mIntentisyArray[mCurMakeupCategory] = data.amount;
						
						delegate.onMakeupSelected(WheelMenuLayout.this, data, style, location);
						FlurryTracking.productSelected(data.ProductId);
					}
				}
			});
			
			wheel.invalidate();
		}
	}
	
	/**
	 * Clears makeup state only: slider to 50, every cached intensity to 50, tertiary selections,
	 * and all four placement strips. It leaves the menu, the wheel rotations and the delegate
	 * alone and sends no notification; looks and updateBasedOn call it before applying new
	 * products.
	 */
	private void resetMakeup() {
		int i;
		mIntensityWheel.setValue(50.0);
		// reset the cached intensities
		for (i=0; i < Makeup.LAST; ++i)
		{
			mIntentisyArray[i] = 50.0f;
		}
		
		// remove all the tertiary wheel selections
		for (WheelMenu wheel: mTertiaryWheels) {
			wheel.removeSelection();
		}
		
		mShadowPlacement.reset();
		mEyeLinerPlacement.reset();
		mMascaraPlacement.reset();
		mBlushPlacement.reset();		
	}
	
	/**
	 * Full reset. Every wheel gets resetState rather than just removeSelection, buttons hidden by
	 * the hair or eye filters are made visible again, the strips scroll back to their start, the
	 * placements clear, and goToMenu(MAIN) informs the delegate.
	 */
	public void reset() {
		int i;
		
		mMainWheel.resetState();
		
		mIntensityWheel.setValue(50.0);
		// reset the cached intensities
		for (i=0; i < Makeup.LAST; ++i)
		{
			mIntentisyArray[i] = 50.0f;
		}
		
		for (WheelMenu wheel: mSecondaryWheels) {
			wheel.resetState();
		}
		
		for (WheelMenu wheel: mTertiaryWheels) {
			wheel.resetState();
		}
		
		mHairFilterWheel.resetState();
		mHairColorWheel.resetState();
		
		if (mEyeColorWheel != null) {
			mEyeColorWheel.resetState();
		}
		
		// reset the scroll view for looks, hairstyles, and eyecolor (if applicable)
		int N = mLooksContainer.getChildCount();
		for (i=0; i < N; i++)
		{
			mLooksContainer.getChildAt(i).setVisibility(VISIBLE);
		}
		N = mHairstylesContainer.getChildCount();
		for (i=0; i < N; i++)
		{
			mHairstylesContainer.getChildAt(i).setVisibility(VISIBLE);
		}
		if(mEyeColorContainer != null) {
			N = mEyeColorContainer.getChildCount();
			for (i=0; i < N; i++)
			{
				mEyeColorContainer.getChildAt(i).setVisibility(VISIBLE);
			}
		}
		
		// An x of 0 returns each horizontal strip to its first item.
		mLooksHSV.scrollTo(0, mLooksHSV.getBottom());
		mHairstylesHSV.scrollTo(0, mHairstylesHSV.getBottom());
		if (mEyeColorHSV != null) {
			mEyeColorHSV.scrollTo(0, mEyeColorHSV.getBottom());
		}
		
		mShadowPlacement.reset();
		mEyeLinerPlacement.reset();
		mMascaraPlacement.reset();
		mBlushPlacement.reset();
		
		goToMenu(EMenu.MAIN);
	}
	
	/**
	 * All sizes come from the largest one, which is half the screen width or 5 units of ppc,
	 * whichever is smaller. For example, screen width 1080 and ppc 160 give min(540, 800) = 540,
	 * then 432, 270 and 189 for the medium, small and extra-small sizes. setupHairWheels also
	 * loads the hair color images here, during init.
	 */
	private void setupWheels() {
		// determine the size parameters for each wheel
		int screenW = (int)DeviceInfo.getScreenWidth();
		double ppc = DeviceInfo.ppc();
		int wheelL = (int) Math.min(screenW * 0.5, 5.0 * ppc);
		int wheelM = (int) (wheelL * 0.8);
		int wheelS = (int) (wheelL * 0.5);
		int wheelXS = (int) (wheelL * 0.35);
		float textSize = LayoutSizes.textMainMenu;
		
		setupBackWheel(wheelXS, textSize);
		setupIntensityWheel(wheelS, wheelXS, textSize);
		setupMainWheel(wheelM, textSize);
		setupSecondaryWheels(wheelL, wheelXS, textSize);
		setupTertiaryWheels(wheelL, wheelS);
		setupHairWheels(wheelL, wheelXS, textSize);
		setupEyeColorWheel(wheelL, wheelS, textSize);
	}
	
	/**
	 * Non-rotating inner wheel with a single image-and-text option; a tap calls goBack and ignores
	 * whether anything changed. fitArc runs after setImageOption so it applies to the option just
	 * set.
	 */
	private void setupBackWheel(int wheelSize, float textSize) {
		mBackWheel = (WheelMenu)findViewById(R.id.wheel_back);
		mBackWheel.getLayoutParams().width = wheelSize;
		mBackWheel.getLayoutParams().height = wheelSize;
		mBackWheel.setRotatable(false);
		mBackWheel.setIsInnerWheel(true);
		mBackWheel.setWheelColor(getResources().getColor(R.color.background_menu_opaque),
				getResources().getColor(R.color.background_gray));
		mBackWheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
		
		Bitmap backBmp = null;
		String assetPath = "asset://Layout/wheelBack.png";
		try {
			backBmp = BitmapUtils.decode(assetPath, Bitmap.Config.ARGB_8888, false, -1);
		} catch (IOException e) {
			// The IOException is not kept as a cause, so only the asset path appears in the
			// failure.
			throw new RuntimeException("Failed to load: " + assetPath);
		}
		
		ImageArcDrawable imDr = new ImageArcDrawable(backBmp);
		imDr.center = true;
		imDr.fitWithinArc = true;
		imDr.scaleImage = 0.5f;
		
		TextDrawable textDr = new TextDrawable();
		textDr.setOrientation(2);
		textDr.setAlignment(1);
		textDr.setText(getResources().getString(R.string.makeup_back));
		textDr.setTextPaddingPercent(0.15f);
		textDr.setTextSize(textSize);
		textDr.setTypeface(FontUtils.getHeroTypeFace());
		textDr.setTextColor(getResources().getColor(R.color.text_black));
		
		LayerDrawable comboDr = (LayerDrawable)WheelDrawable.combineDrawables(imDr, textDr);
		mBackWheel.setImageOption(comboDr, null);
		mBackWheel.setOnClickListener(new WheelMenu.OnClickListener() {
			
			@Override
			public void onClick(WheelMenu wheel, int index, Object id) {
				goBack();
			}
		});
		
		mBackWheel.fitArc();
	}
	
	/**
	 * Receives the small size as its own size and the extra-small size as its start radius. It
	 * reports through onValueSelected because this class registers itself as listener.
	 */
	private void setupIntensityWheel(int wheelSize, int startRadius, float textSize) {
		mIntensityWheel = (WheelSlider)findViewById(R.id.wheel_intensity);
		mIntensityWheel.getLayoutParams().height = wheelSize;
		mIntensityWheel.getLayoutParams().width = wheelSize;
		mIntensityWheel.setBackgroundColor(getResources().getColor(R.color.background_menu_opaque));
		mIntensityWheel.setProgressColor(getResources().getColor(R.color.background_gray));
		mIntensityWheel.setStartRadius(startRadius);
		mIntensityWheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
		mIntensityWheel.setRange(100, 0);
		mIntensityWheel.setWheelSliderListener(this);
		
		TextDrawable label = mIntensityWheel.getLabelDrawable();
		label.setText(getResources().getString(R.string.makeup_intensity));
		label.setOrientation(1);
		label.setAlignment(2);
		label.setTextColor(getResources().getColor(R.color.text_black));
		label.setTypeface(FontUtils.getHeroTypeFace());
		label.setTextSize(textSize);
		label.setTextPaddingPercent(0.2f);
	}
	
	/**
	 * Option strings and EMenu ids are listed in the same order, and clicks reach this class's
	 * onClick, which casts the id to EMenu.
	 */
	private void setupMainWheel(int wheelSize, float textSize) {
		mMainWheel = (WheelMenu)findViewById(R.id.wheel_main_menu);
		mMainWheel.getLayoutParams().height = wheelSize;
		mMainWheel.getLayoutParams().width = wheelSize;
		mMainWheel.setRotatable(true);
		mMainWheel.setIsInnerWheel(false);
		mMainWheel.setWheelColor(getResources().getColor(R.color.background_clear),
				getResources().getColor(R.color.highlight_gray));
		mMainWheel.setEdgeWidth((int)mBorderWidth, (int)mBorderWidth);
		mMainWheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
		mMainWheel.setShowHighlight(false);
		
		String[] options = {
				getResources().getString(R.string.makeup_looks),
				getResources().getString(R.string.makeup_eyes),
				getResources().getString(R.string.makeup_lips),
				getResources().getString(R.string.makeup_face), 
				getResources().getString(R.string.makeup_hair)
				};
		
		Object[] ids = { EMenu.LOOKS, EMenu.EYES, EMenu.LIPS, EMenu.FACE, EMenu.HAIR };
		
		mMainWheel.setTextOptions(options, ids, FontUtils.getHeroTypeFace(), 0,
				getResources().getColor(R.color.text_black), textSize);
		mMainWheel.setArcLengthForSegments(options.length);
		mMainWheel.setOnClickListener(this);
	}
	
	/**
	 * All three wheels share this class's click listener, so their ids must be EMenu values. The
	 * eyes wheel gets a fifth EYE_COLOR entry only when eye color is enabled, and each wheel's arc
	 * length is set to its option count.
	 */
	private void setupSecondaryWheels(int wheelSize, int startRadius, float textSize) {
		String[] options;
		Object[] ids;
		
		mSecondaryWheels = new WheelMenu[NUM_SECONDARY_MENUS];
		mSecondaryWheels[0] = (WheelMenu)findViewById(R.id.wheel_eyes_menu);
		mSecondaryWheels[1] = (WheelMenu)findViewById(R.id.wheel_lips_menu);
		mSecondaryWheels[2] = (WheelMenu)findViewById(R.id.wheel_face_menu);
		
		for (WheelMenu wheel: mSecondaryWheels) {
			wheel.getLayoutParams().width = wheelSize;
			wheel.getLayoutParams().height = wheelSize;
			wheel.setRotatable(true);
			wheel.setIsInnerWheel(false);
			wheel.setOnClickListener(this);
			wheel.setStartRadius(startRadius);
			wheel.setWheelColor(getResources().getColor(R.color.background_clear),
					getResources().getColor(R.color.highlight_gray));
			wheel.setEdgeWidth((int)mBorderWidth, (int)mBorderWidth);
			wheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
			wheel.setShowHighlight(false);
		}
		
		if (mShowEyeColor) {
			options = new String[] {
					getResources().getString(R.string.makeup_shadows),
					getResources().getString(R.string.makeup_eyeliners),
					getResources().getString(R.string.makeup_mascara),
					getResources().getString(R.string.makeup_brows),
					getResources().getString(R.string.makeup_eyecolor)
					};
			
			ids = new Object[] { EMenu.SHADOWS, EMenu.LINERS, EMenu.MASCARA, EMenu.BROWS, EMenu.EYE_COLOR };
			
		} else {
			options = new String[] {
					getResources().getString(R.string.makeup_shadows),
					getResources().getString(R.string.makeup_eyeliners),
					getResources().getString(R.string.makeup_mascara),
					getResources().getString(R.string.makeup_brows)
					};
			
			ids = new Object[] { EMenu.SHADOWS, EMenu.LINERS, EMenu.MASCARA, EMenu.BROWS };
		}
		
		mSecondaryWheels[0].setTextOptions(options, ids, FontUtils.getHeroTypeFace(), 0,
				getResources().getColor(R.color.text_black), textSize);
		mSecondaryWheels[0].setArcLengthForSegments(options.length);
		
		options = new String[] {
				getResources().getString(R.string.makeup_lipstick),
				getResources().getString(R.string.makeup_Lipgloss),
				getResources().getString(R.string.makeup_lipliner)
				};
		
		ids = new Object[] { EMenu.LIPSTICK, EMenu.LIP_GLOSS, EMenu.LIP_LINER };
		
		mSecondaryWheels[1].setTextOptions(options, ids, FontUtils.getHeroTypeFace(), 0,
				getResources().getColor(R.color.text_black), textSize);
		mSecondaryWheels[1].setArcLengthForSegments(options.length);
		
		options = new String[] {
				getResources().getString(R.string.makeup_foundation),
				getResources().getString(R.string.makeup_concealer),
				getResources().getString(R.string.makeup_blush),
				};
		
		ids = new Object[] { EMenu.FOUNDATION, EMenu.CONCEALER, EMenu.BLUSH };
		
		mSecondaryWheels[2].setTextOptions(options, ids, FontUtils.getHeroTypeFace(), 0,
				getResources().getColor(R.color.text_black), textSize);
		mSecondaryWheels[2].setArcLengthForSegments(options.length);
	}
	
	/**
	 * The findViewById order must match the Makeup codes, because every other method indexes this
	 * array by category. All wheels share one decoded reset bitmap, but each gets its own
	 * ImageArcDrawable.
	 */
	private void setupTertiaryWheels(int wheelSize, int startRadius) {
		mTertiaryWheels = new WheelMenu[NUM_TERTIARY_MENUS];
		mTertiaryWheels[0] = (WheelMenu)findViewById(R.id.wheel_color_shadows);
		mTertiaryWheels[1] = (WheelMenu)findViewById(R.id.wheel_color_liners);
		mTertiaryWheels[2] = (WheelMenu)findViewById(R.id.wheel_color_mascara);
		mTertiaryWheels[3] = (WheelMenu)findViewById(R.id.wheel_color_brows);
		mTertiaryWheels[4] = (WheelMenu)findViewById(R.id.wheel_color_lipstick);
		mTertiaryWheels[5] = (WheelMenu)findViewById(R.id.wheel_color_lip_gloss);
		mTertiaryWheels[6] = (WheelMenu)findViewById(R.id.wheel_color_lip_liner);
		mTertiaryWheels[7] = (WheelMenu)findViewById(R.id.wheel_color_foundation);
		mTertiaryWheels[8] = (WheelMenu)findViewById(R.id.wheel_color_concealer);
		mTertiaryWheels[9] = (WheelMenu)findViewById(R.id.wheel_color_blush);
		
		Bitmap resetBmp = null;
		String assetPath = "asset://Layout/wheelReset.png";
		try {
			resetBmp = BitmapUtils.decode(assetPath, Bitmap.Config.ARGB_8888, false, -1);
		} catch (IOException e) {
			throw new RuntimeException("Failed to load: " + assetPath);
		}
		
		for (WheelMenu wheel: mTertiaryWheels) {
			wheel.getLayoutParams().width = wheelSize;
			wheel.getLayoutParams().height = wheelSize;
			wheel.setRotatable(true);
			wheel.setIsInnerWheel(false);
			wheel.setStartRadius(startRadius);
			wheel.setArcLengthForSegments(8.0);
			wheel.setEdgeWidth((int)mBorderWidth, (int)mBorderWidth);
			wheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
			wheel.setHighlightFillColor(getResources().getColor(R.color.background_black));
			wheel.setHightlightStrokeWidth(mBorderWidth);
			
			ImageArcDrawable resetDr = new ImageArcDrawable(resetBmp);
			resetDr.center = true;
			resetDr.fitWithinArc = true;
			resetDr.scaleImage = 0.5f;
			wheel.setResetArc(resetDr);
		}
	}
	
	/**
	 * The filter wheel behaves as a row of one-shot buttons: it applies a filter, scrolls the
	 * hairstyle strip back to its start and drops its own selection. The color wheel is filled
	 * immediately through loadHairColorDrawables.
	 */
	private void setupHairWheels(int wheelSize, int startRadius, float textSize) {
		// Hair filters
		mHairFilterWheel = (WheelMenu)findViewById(R.id.wheel_hair_menu);
		mHairFilterWheel.getLayoutParams().width = wheelSize;
		mHairFilterWheel.getLayoutParams().height = wheelSize;
		mHairFilterWheel.setRotatable(true);
		mHairFilterWheel.setIsInnerWheel(false);
		mHairFilterWheel.setWheelColor(getResources().getColor(R.color.background_clear),
				getResources().getColor(R.color.highlight_gray));
		mHairFilterWheel.setEdgeWidth((int)mBorderWidth, (int)mBorderWidth);
		mHairFilterWheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
		mHairFilterWheel.setArcLengthForSegments(5.0);
		mHairFilterWheel.setStartRadius(startRadius);
		
		String[] options = {
				getResources().getString(R.string.hair_all),
				getResources().getString(R.string.hair_short),
				getResources().getString(R.string.hair_medium),
				getResources().getString(R.string.hair_long),
				getResources().getString(R.string.hair_blonde),
				getResources().getString(R.string.hair_red),
				getResources().getString(R.string.hair_brown)
				};
		
		// String order must match EHairFilter declaration order, since the values array supplies
		// the ids.
		mHairFilterWheel.setTextOptions(options, EHairFilter.values(), FontUtils.getHeroTypeFace(), 0,
				getResources().getColor(R.color.text_black), textSize);
		
		mHairFilterWheel.setOnClickListener(new WheelMenu.OnClickListener() {

			@Override
			public void onClick(WheelMenu wheel, int index, Object id) {
				if (index >= 0) {
					EHairFilter filter = (EHairFilter)id;
					filterHairstyles(filter);
					
					mHairstylesHSV.smoothScrollTo(0, mHairstylesHSV.getBottom());
					mHairFilterWheel.removeSelection();
				}
			}
		});
		
		// Hair colors
		mHairColorWheel = (WheelMenu)findViewById(R.id.wheel_color_hair);
		mHairColorWheel.getLayoutParams().width = wheelSize;
		mHairColorWheel.getLayoutParams().height = wheelSize;
		mHairColorWheel.setRotatable(true);
		mHairColorWheel.setIsInnerWheel(false);
		mHairColorWheel.setArcLengthForSegments(7.0);
		mHairColorWheel.setStartRadius(startRadius);
		mHairColorWheel.setEdgeWidth((int)mBorderWidth, (int)mBorderWidth);
		mHairColorWheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
		mHairColorWheel.setHighlightFillColor(getResources().getColor(R.color.background_black));
		mHairColorWheel.setHightlightStrokeWidth(mBorderWidth);
		
		loadHairColorDrawables();
	}
	
	/**
	 * The wheel exists only with eye color enabled and premium; otherwise it is removed from the
	 * layout and the field is nulled, which is why other methods check it for null.
	 * goToMenu(EYE_COLOR) uses it unchecked, but that menu is reachable only through the EYE_COLOR
	 * entry (added only with eye color enabled) after onClick's premium check.
	 */
	private void setupEyeColorWheel(int wheelSize, int startRadius, float textSize) {
		mEyeColorWheel = (WheelMenu)findViewById(R.id.wheel_eye_color);
		
		// only show the eye color filter wheel if eye color is enabled and it's a premium version
		if (!mShowEyeColor || !mIsPremium) {
			removeView(mEyeColorWheel);
			mEyeColorWheel = null;
			
		} else {
			mEyeColorWheel.getLayoutParams().width = wheelSize;
			mEyeColorWheel.getLayoutParams().height = wheelSize;
			mEyeColorWheel.setRotatable(true);
			mEyeColorWheel.setIsInnerWheel(false);
			mEyeColorWheel.setWheelColor(getResources().getColor(R.color.background_clear),
					getResources().getColor(R.color.highlight_gray));
			mEyeColorWheel.setArcLengthForSegments(5.0);
			mEyeColorWheel.setStartRadius(startRadius);
			mEyeColorWheel.setEdgeWidth((int)mBorderWidth, (int)mBorderWidth);
			mEyeColorWheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
			
			String[] options = {
					getResources().getString(R.string.eye_all),
					getResources().getString(R.string.eye_blue),
					getResources().getString(R.string.eye_brown),
					getResources().getString(R.string.eye_green),
					getResources().getString(R.string.eye_grey),
					getResources().getString(R.string.eye_purple),
					getResources().getString(R.string.eye_red)
					};
			
			// String order must match EEyeFilter declaration order, since the values array
			// supplies the ids.
			mEyeColorWheel.setTextOptions(options, EEyeFilter.values(), FontUtils.getHeroTypeFace(), 0,
					getResources().getColor(R.color.text_black), textSize);
			
			mEyeColorWheel.setOnClickListener(new WheelMenu.OnClickListener() {

				@Override
				public void onClick(WheelMenu wheel, int index, Object id) {
					if (index >= 0) {
						EEyeFilter filter = (EEyeFilter)id;
						filterEyeColors(filter);
						
						mEyeColorHSV.smoothScrollTo(0, mEyeColorHSV.getBottom());
						mEyeColorWheel.removeSelection();
					}
				}
			});
		}
	}
	
	/**
	 * Derives strip sizes from screen width and density, then builds the label, the four placement
	 * strips, the optional eye color strip, and the looks and hairstyles containers. For example,
	 * screen width 1080 and ppc 160 give a quarter width of 270, inside the 240 to 480 bounds, so
	 * optHeight is 270, label 54, placement 216, eye buttons 162 and placement padding 16.
	 */
	private void setupOptions() {
		double ppc = DeviceInfo.ppc();
		int screenW = (int) DeviceInfo.getScreenWidth();
		
		int optHeight = (int)LayoutSizes.clampValue(screenW * 0.25, 1.5 * ppc, 3.0 * ppc);
		int labelHeight = (int)(optHeight * 0.2);
		int placementHeight = optHeight - labelHeight;
		int placementPad = (int)(0.1 * ppc);
		int eyeHeight = (int)(placementHeight * 0.75);
		int endPad = mTertiaryWheels[0].getLayoutParams().width;
		
		
		// Makeup label
		mMakeupLabelView = (MakeupLabelView)findViewById(R.id.wheel_label_makeup);
		mMakeupLabelView.getLayoutParams().height = labelHeight;
		mMakeupLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textMainMenu);
		mMakeupLabelView.setOnRemoveClickedListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In the eye color menu the remove button clears the eye color by sending a null
				// path; in a makeup menu it removes the product in the current cell.
				if (mCurMenu == EMenu.EYE_COLOR) {
					delegate.onEyeColorSelected(WheelMenuLayout.this, null);
					
				} else {
					onRemoveMakeupClicked();
				}
			}
		});
		
		// Shadow placement
		mShadowPlacement = new PlacementContainerView(getContext());
		mShadowPlacement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placementHeight));
		mShadowPlacement.setProductCategory(Makeup.EYE_SHADOWS);
		mShadowPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyeshadowplacement1.jpg", placementHeight, placementPad);
		mShadowPlacement.addPlacementOption(2, "asset://libs/PlacementOptions/eyeshadowplacement2.jpg", placementHeight, placementPad);
		mShadowPlacement.addPlacementOption(3, "asset://libs/PlacementOptions/eyeshadowplacement3.jpg", placementHeight, placementPad);
		mShadowPlacement.addPlacementOption(2, "asset://libs/PlacementOptions/eyeshadowplacement4.jpg", placementHeight, placementPad);
		mShadowPlacement.addEndPadding(endPad); // end padding as wide as a color wheel
		mShadowPlacement.setDelegate(this);
		
		// Eye liners placement
		mEyeLinerPlacement = new PlacementContainerView(getContext());
		mEyeLinerPlacement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placementHeight));
		mEyeLinerPlacement.setProductCategory(Makeup.EYE_LINERS);
		mEyeLinerPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyelinerplacement1.jpg", placementHeight, placementPad);
		mEyeLinerPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyelinerplacement2.jpg", placementHeight, placementPad);
		mEyeLinerPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyelinerplacement3.jpg", placementHeight, placementPad);
		mEyeLinerPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyelinerplacement4.jpg", placementHeight, placementPad);
		mEyeLinerPlacement.addEndPadding(endPad); // end padding as wide as a color wheel
		mEyeLinerPlacement.setDelegate(this);
		
		// Mascara placement
		mMascaraPlacement = new PlacementContainerView(getContext());
		mMascaraPlacement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placementHeight));
		mMascaraPlacement.setProductCategory(Makeup.EYE_MASCARA);
		mMascaraPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyemascaraplacement1.jpg", placementHeight, placementPad);
		mMascaraPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyemascaraplacement2.jpg", placementHeight, placementPad);
		mMascaraPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyemascaraplacement3.jpg", placementHeight, placementPad);
		mMascaraPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyemascaraplacement4.jpg", placementHeight, placementPad);
		mMascaraPlacement.addEndPadding(endPad); // end padding as wide as a color wheel
		mMascaraPlacement.setDelegate(this);
		
		// Blush placement
		mBlushPlacement = new PlacementContainerView(getContext());
		mBlushPlacement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placementHeight));
		mBlushPlacement.setProductCategory(Makeup.FACE_BLUSH);
		mBlushPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/blushplacement1.jpg", placementHeight, placementPad);
		mBlushPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/blushplacement2.jpg", placementHeight, placementPad);
		mBlushPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/blushplacement3.jpg", placementHeight, placementPad);
		mBlushPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/blushplacement4.jpg", placementHeight, placementPad);
		mBlushPlacement.addEndPadding(endPad); // end padding as wide as a color wheel
		mBlushPlacement.setDelegate(this);
		
		// Container for the placement views
		mMakeupOptionContainer = (LinearLayout)findViewById(R.id.wheel_container_makeup_option);
		mMakeupOptionContainer.addView(mShadowPlacement);
		mMakeupOptionContainer.addView(mEyeLinerPlacement);
		mMakeupOptionContainer.addView(mMascaraPlacement);
		mMakeupOptionContainer.addView(mBlushPlacement);
		
		// Eye color picker (premium only)
		if (mShowEyeColor && mIsPremium) {		
			mEyeColorContainer = new LinearLayout(getContext());
			mEyeColorContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, eyeHeight));
			mEyeColorContainer.setPadding(0, 0, endPad, 0); // end padding as wide as a color wheel
			AssetLoader.loadEyeColors(mEyeColorContainer, eyeHeight, eyeHeight, false, new PremiumButton.OnClickListener() {
				
				@Override
				public void onClick(PremiumButton caller, View viewClicked, int index,
						boolean locked) {
					
					// The tapped button's tag is its asset path; filterEyeColors matches against
					// the same string.
					String assetPath = caller.getTag().toString();
					delegate.onEyeColorSelected(WheelMenuLayout.this, assetPath);
				}
			});
			
			mEyeColorHSV = new HorizontalScrollView(getContext());
			mEyeColorHSV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mEyeColorHSV.setHorizontalScrollBarEnabled(false);
			mEyeColorHSV.addView(mEyeColorContainer);
			ReloadableBitmapDrawable.makeScrollReloadable(mEyeColorContainer, true);
			
			mMakeupOptionContainer.addView(mEyeColorHSV);
		}
		
		// Looks menu option (horizontal scroll view)
		mLooksHSV = (HorizontalScrollView)findViewById(R.id.wheel_hsv_looks);
		mLooksContainer = (LinearLayout)findViewById(R.id.wheel_container_looks);
		mLooksContainer.getLayoutParams().height = optHeight;
		
		// Hairstyle menu option (horizontal scroll view)
		mHairstylesHSV = (HorizontalScrollView)findViewById(R.id.wheel_hsv_hairstyles);
		mHairstylesContainer = (LinearLayout)findViewById(R.id.wheel_container_hairstyles);
		mHairstylesContainer.getLayoutParams().height = optHeight;
	}
	
	/**
	 * Removes the product at the current placement cell, or the category's product where there is
	 * no placement. It sends the delegate a ProductsData with only ProductId -1 and the category
	 * set, with style and location 1-based (1 and 1 without a placement). The slider and cached
	 * intensity return to 50, and nothing happens when no makeup menu is open.
	 */
	private void onRemoveMakeupClicked() {
		if (mCurMakeupCategory != -1) {
			int style = 0;
			int location = 0;
			PlacementOptionView curOption = null;

			if(mCurMakeupCategory == Makeup.EYE_SHADOWS)
			{
				style = mShadowPlacement.getCurrentOptionIndex();
				location = mShadowPlacement.getCurrentCellIndex();
				curOption = mShadowPlacement.getCurrentOption();
				
			} else if(mCurMakeupCategory == Makeup.EYE_LINERS) {
				style = mEyeLinerPlacement.getCurrentOptionIndex();
				location = mEyeLinerPlacement.getCurrentCellIndex();
				curOption = mEyeLinerPlacement.getCurrentOption();
				
			} else if(mCurMakeupCategory == Makeup.EYE_MASCARA) {
				style = mMascaraPlacement.getCurrentOptionIndex();
				location = mMascaraPlacement.getCurrentCellIndex();
				curOption = mMascaraPlacement.getCurrentOption();
				
			} else if(mCurMakeupCategory == Makeup.FACE_BLUSH) {
				style = mBlushPlacement.getCurrentOptionIndex();
				location = mBlushPlacement.getCurrentCellIndex();
				curOption = mBlushPlacement.getCurrentOption();
			}
			
			// placement option and location index are 1-based as opposed to 0-based
			style = style+1;
			location = location+1;
			
			// notify delegate on the selection
			ProductsData data = new ProductsData();
			// ProductId -1 is how the delegate can tell a removal from a real product in
			// onMakeupSelected.
			data.ProductId = -1;
			data.category = mCurMakeupCategory;
			
			// remove the selection from the cell
			if (curOption != null) {
				curOption.clearCurrentCell();
			}
			
			// remove the selection from the inner wheel
			mTertiaryWheels[mCurMakeupCategory].removeSelection();
			
			// reset the intensity slider back to the default
			mIntensityWheel.setValue(50.0);
			
			// reset the cached intensity selection
			mIntentisyArray[mCurMakeupCategory] = 50.0f;
				
			delegate.onMakeupSelected(WheelMenuLayout.this, data, style, location);	
		}
	}
	
	public EMenu getCurrentMenu() {
		return mCurMenu;
	}
	
	/**
	 * Returns false at MAIN or NONE, which have no parent, and leaves the menu unchanged;
	 * otherwise it shows the parent menu and returns true.
	 */
	public boolean goBack() {
		EMenu parent = mCurMenu.parent;
		boolean handled;
		
		if (parent == null) {
			handled = false;
			
		} else {
			goToMenu(parent);
			handled = true;
		}
		
		return handled;
	}
	
	/**
	 * A null menu throws. Before init nothing happens, not even a delegate call. Otherwise every
	 * wheel and strip is hidden, the back wheel is shown, hair movement is turned off and the
	 * category is cleared; the switch then turns on only what the chosen menu needs.
	 */
	public void goToMenu(EMenu menu) {
		if (menu == null) {
			throw new RuntimeException("Menu cannot be null!");
		}
		
		if (mInitialized) {
			// Hide all views by default
			mIntensityWheel.setVisibility(GONE);
			mMainWheel.setVisibility(GONE);
			for (WheelMenu wheel: mSecondaryWheels) { wheel.setVisibility(GONE); }
			for (WheelMenu wheel: mTertiaryWheels) { wheel.setVisibility(GONE); }
			mHairFilterWheel.setVisibility(GONE);
			mHairColorWheel.setVisibility(GONE);
			if (mEyeColorWheel != null) {
				mEyeColorWheel.setVisibility(GONE);
			}
			mMakeupOptionContainer.setVisibility(GONE);
			
			mShadowPlacement.setVisibility(GONE);
			mEyeLinerPlacement.setVisibility(GONE);
			mMascaraPlacement.setVisibility(GONE);
			mBlushPlacement.setVisibility(GONE);
			
			mHairstylesContainer.setVisibility(GONE);
			mLooksContainer.setVisibility(GONE);
			if (mEyeColorContainer != null) {
				mEyeColorContainer.setVisibility(GONE);
			}
			
			// Show the back button and disable hair movement by default
			mBackWheel.setVisibility(VISIBLE);
			delegate.enableHairMovement(this, false);
			mCurMakeupCategory = -1;
			
			switch (menu) {
				case MAIN:
					mMainWheel.setVisibility(VISIBLE);
					mBackWheel.setVisibility(GONE);
					break;
				// Looks keeps the main wheel up and hides back, so tapping Looks again reaches the
				// toggle in onClick.
				case LOOKS:
					FlurryTracking.wheelMainMenuSelected(EMenu.LOOKS.name());
					mMainWheel.setVisibility(VISIBLE);
					mBackWheel.setVisibility(GONE);
					mLooksContainer.setVisibility(VISIBLE);
					delegate.enableHairMovement(this, true);
					break;
				case EYES:
					FlurryTracking.wheelMainMenuSelected(EMenu.EYES.name());
					mSecondaryWheels[0].setVisibility(VISIBLE);
					break;
				case LIPS:
					FlurryTracking.wheelMainMenuSelected(EMenu.LIPS.name());
					mSecondaryWheels[1].setVisibility(VISIBLE);
					break;
				case FACE:
					FlurryTracking.wheelMainMenuSelected(EMenu.FACE.name());
					mSecondaryWheels[2].setVisibility(VISIBLE);
					break;
				case HAIR:
					FlurryTracking.wheelMainMenuSelected(EMenu.HAIR.name());
					// jump straight to the hair color menu if it was requested
					if (mShowHairColor) {
						mShowHairColor = false;
						goToMenu(EMenu.HAIR_COLOR);
						return;
					}
					
					mHairFilterWheel.setVisibility(VISIBLE);
					mHairstylesContainer.setVisibility(VISIBLE);
					delegate.enableHairMovement(this, true);
					break;
				case SHADOWS:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.SHADOWS.name());
					mCurMakeupCategory = Makeup.EYE_SHADOWS;
					mTertiaryWheels[Makeup.EYE_SHADOWS].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// options
					mShadowPlacement.setVisibility(VISIBLE);
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_shadows);
					break;
				case LINERS:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.LINERS.name());
					mCurMakeupCategory = Makeup.EYE_LINERS;
					mTertiaryWheels[Makeup.EYE_LINERS].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// options
					mEyeLinerPlacement.setVisibility(VISIBLE);
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_eyeliners);
					break;
				case MASCARA:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.MASCARA.name());
					mCurMakeupCategory = Makeup.EYE_MASCARA;
					mTertiaryWheels[Makeup.EYE_MASCARA].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// options
					mMascaraPlacement.setVisibility(VISIBLE);
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_mascara);
					break;
				// Brows has a color wheel but no placement strip, so the option container only
				// carries the label.
				case BROWS:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.BROWS.name());
					mCurMakeupCategory = Makeup.EYE_BROWS;
					mTertiaryWheels[Makeup.EYE_BROWS].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// no options
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_brows);
					break;
				case LIPSTICK:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.LIPSTICK.name());
					mCurMakeupCategory = Makeup.LIP_LIPSTICKS;
					mTertiaryWheels[Makeup.LIP_LIPSTICKS].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// no options
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_lipstick);
					break;
				case LIP_GLOSS:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.LIP_GLOSS.name());
					mCurMakeupCategory = Makeup.LIP_LIPGLOSS;
					mTertiaryWheels[Makeup.LIP_LIPGLOSS].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// no options
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_Lipgloss);
					break;
				case LIP_LINER:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.LIP_LINER.name());
					mCurMakeupCategory = Makeup.LIP_LIPLINER;
					mTertiaryWheels[Makeup.LIP_LIPLINER].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// no options
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_lipliner);
					break;
				case FOUNDATION:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.FOUNDATION.name());
					mCurMakeupCategory = Makeup.FACE_FOUNDATION;
					mTertiaryWheels[Makeup.FACE_FOUNDATION].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// no options
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_foundation);
					break;
				case CONCEALER:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.CONCEALER.name());
					mCurMakeupCategory = Makeup.FACE_CONCEALER;
					mTertiaryWheels[Makeup.FACE_CONCEALER].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// no options
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_concealer);
					break;
				case BLUSH:
					FlurryTracking.wheelMakeupMenuSelected(EMenu.BLUSH.name());
					mCurMakeupCategory = Makeup.FACE_BLUSH;
					mTertiaryWheels[Makeup.FACE_BLUSH].setVisibility(VISIBLE);
					mIntensityWheel.setVisibility(VISIBLE);
					// options
					mBlushPlacement.setVisibility(VISIBLE);
					mMakeupOptionContainer.setVisibility(VISIBLE);
					// label
					mMakeupLabelView.setTextLabel(R.string.makeup_blush);
					break;
				case HAIR_COLOR:
					mHairColorWheel.setVisibility(VISIBLE);
					mHairstylesContainer.setVisibility(VISIBLE);
					delegate.enableHairMovement(this, true);
					break;
				// The delegate keeps opacity as 0 to 255 while the slider shows 0 to 100. For
				// example, 128 becomes 50.19 and truncates to 50. mCurMakeupCategory stays -1, so
				// the restore step after the switch does not overwrite this value.
				case EYE_COLOR: {
					// show opacity slider
					int opacity = delegate.getEyeColorOpacity(this);
					opacity = (int) ((opacity / 255.0) * 100.0);
					
					mIntensityWheel.setValue(opacity);
					mIntensityWheel.setVisibility(VISIBLE);
					mEyeColorWheel.setVisibility(VISIBLE);
					mEyeColorContainer.setVisibility(VISIBLE);
					mMakeupOptionContainer.setVisibility(VISIBLE);
					mMakeupLabelView.setTextLabel(R.string.makeup_eyecolor);
					break;
				}
				// NONE also hides the back wheel and slider, leaving nothing visible.
				case NONE:
				default:
					mBackWheel.setVisibility(GONE);
					mIntensityWheel.setVisibility(GONE);
					break;
			}		
			// restore the most recently shown intensity slider value for this makeup category
			if(mCurMakeupCategory > -1 && mCurMakeupCategory < 10) mIntensityWheel.setValue(mIntentisyArray[mCurMakeupCategory]);
						
			// Recorded only after the views and slider are set, so the delegate sees the finished
			// state in onWheelMenuChanged.
			mCurMenu = menu;
			delegate.onWheelMenuChanged(this, mCurMenu);
		}
	}
	
	/**
	 * Redraws placement cells and cached intensities from a saved product record without notifying
	 * the delegate or changing the menu. Style and location are converted from 1-based to 0-based
	 * as in the look handler, and only the four placement categories get cells.
	 */
	public void updateBasedOn(ProductRecord productRecord) {
		resetMakeup();
		
		ArrayList<ProductUsageData> productArray = productRecord.getRecord();
		
		for (ProductUsageData data: productArray) {
			int category = data.product.category;
			int optionIndex = data.style - 1;
			int cellIndex = data.location - 1;
			int color = data.product.color;
			
			switch (category) {
				case Makeup.EYE_SHADOWS:
					mShadowPlacement.setColor(optionIndex, cellIndex, color);
					mShadowPlacement.setCellSelected(optionIndex, cellIndex);
					break;
				case Makeup.EYE_LINERS:
					mEyeLinerPlacement.setColor(optionIndex, cellIndex, color);
					mEyeLinerPlacement.setCellSelected(optionIndex, cellIndex);
					break;
				case Makeup.EYE_MASCARA:
					mMascaraPlacement.setColor(optionIndex, cellIndex, color);
					mMascaraPlacement.setCellSelected(optionIndex, cellIndex);
					break;
				case Makeup.FACE_BLUSH:
					mBlushPlacement.setColor(optionIndex, cellIndex, color);
					mBlushPlacement.setCellSelected(optionIndex, cellIndex);
					break;
			}
			
			mIntentisyArray[category] = data.amount;
		}
	}
	
	// PlacementContainerView.Delegate
	
	@Override
	public void onOptionChanged(PlacementContainerView caller, int newIndex, int oldIndex) {
		// Converts the strip's 0-based indexes to 1-based options; a container whose category is
		// -1 produces no callback.
		int category = caller.getProductCategory();
		int newOption = newIndex + 1;
		int oldOption = oldIndex + 1;
		
		if (category != -1) {
			delegate.onOptionChanged(this, category, newOption, oldOption);
		}
	}
	
	// WheelMenu.OnClickListener
	
	@Override
	public void onClick(WheelMenu wheel, int index, Object id) {
		// Only the main and secondary wheels use this listener, and their ids are always EMenu
		// values. EYE_COLOR is gated on premium, and Looks toggles back to MAIN when tapped while
		// already open.
		EMenu menu = (EMenu)id;
		
		// tapping Looks while it is already open returns to the main menu
		if (menu == EMenu.LOOKS && mCurMenu == menu) {
			goToMenu(EMenu.MAIN);			
			
		} else if (menu == EMenu.EYE_COLOR) {
			if (mIsPremium) {
				goToMenu(menu);
				
			} else {
				delegate.onLockedItemSelected(this);
			}
			
		} else {
			goToMenu(menu);
		}
	}
	
	// WheelSlider.WheelSliderListener
	
	@Override
	public void onValueSelected(WheelSlider caller, double value) {
		// In the eye color menu the 0 to 100 value becomes a 0 to 255 alpha, truncated (50 becomes
		// 127). Otherwise it updates the current category's cached intensity and reports it with
		// the placement's 1-based style and location. Style and location stay 1 for categories
		// without a strip, and no makeup category means no callback.
		if (mCurMenu == EMenu.EYE_COLOR) {
			// convert the value to a 0 to 255 range
			int alpha = (int)((value / 100.0) * 255.0);
			Log.d(TAG, "value: " + value + " alpha " + alpha);
			delegate.onEyeColorOpacityChanged(WheelMenuLayout.this, alpha);
			
		} else {
			int style = 1;
			int location = 1;
			
			switch (mCurMakeupCategory) {
				case Makeup.EYE_SHADOWS:
					style = mShadowPlacement.getCurrentOptionIndex() + 1;
					location = mShadowPlacement.getCurrentCellIndex() + 1;
					break;
				case Makeup.EYE_LINERS:
					style = mEyeLinerPlacement.getCurrentOptionIndex() + 1;
					location = mEyeLinerPlacement.getCurrentCellIndex() + 1;
					break;
				case Makeup.EYE_MASCARA:
					style = mMascaraPlacement.getCurrentOptionIndex() + 1;
					location = mMascaraPlacement.getCurrentCellIndex() + 1;
					break;
				case Makeup.FACE_BLUSH:
					style = mBlushPlacement.getCurrentOptionIndex() + 1;
					location = mBlushPlacement.getCurrentCellIndex() + 1;
					break;
				}
			
			if(mCurMakeupCategory != -1) // ignore the slider when no makeup category is active
			{
				// keep track of the newly selected intensity value for the current makeup category
				mIntentisyArray[mCurMakeupCategory] = (float)value;
				
				// notify the delegate on the intensity selection
				delegate.onAmountChanged(WheelMenuLayout.this, mCurMakeupCategory, style, location, (float)value);
			}
		}
	}
	
	// View
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Hiding the view always turns hair movement off. Showing it again re-runs goToMenu for
		// the current menu, which restores visibility, the slider value and hair movement, and
		// notifies the delegate again.
		super.onVisibilityChanged(changedView, visibility);
		
		if (visibility != VISIBLE) {
			delegate.enableHairMovement(this, false);
			
		// when shown again, restore the current menu
		} else {
			goToMenu(mCurMenu);
		}
	}
	
	/**
	 * Sets the one-shot flag read by the next goToMenu(HAIR).
	 */
	public void setShowHairColor(boolean show) {
		mShowHairColor = show;
	}
	
	// Delegate
	
	public interface Delegate {
		void onWheelMenuChanged(WheelMenuLayout wheel, EMenu menu);
		void onLockedItemSelected(WheelMenuLayout wheel);
		
		void onMakeupSelected(WheelMenuLayout wheel, ProductsData product, int style, int location);
		void onOptionChanged(WheelMenuLayout wheel, int category, int newOption, int oldOption);
		void onAmountChanged(WheelMenuLayout wheel, int category, int style, int location, float amount);
		
		void onShadeFinderClicked(WheelMenuLayout wheel, int category);
		void onResetFilterClicked(WheelMenuLayout wheel, int category);
		
		void onLooksSelected(WheelMenuLayout wheel, LooksData look);
		void onHairstylesSelected(WheelMenuLayout wheel, HairstylesData hairstyle);
		void onHairColorSelected(WheelMenuLayout wheel, ColorData hairColor);
		
		void onEyeColorSelected(WheelMenuLayout wheel, String assetPath);
		void onEyeColorOpacityChanged(WheelMenuLayout wheel, int alpha);
		int getEyeColorOpacity(WheelMenuLayout wheel);
		
		void enableHairMovement(WheelMenuLayout wheel, boolean enable);
	}
}
