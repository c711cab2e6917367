/*
 * Runs the whole makeover editor. It builds the screen in two phases around a logo splash, then
 * loads a photo or model. The user applies makeup, hair, looks, addons, crayons, blemish and teeth
 * edits, then moves through a finalize step (filters and covers) to a summary, where the result is
 * saved, emailed or shared. Three bottom-bar states, an extra-tools bar and a finalize sub-menu
 * are switched by the goToMenuBar family, which also drops the images tied to the state being
 * left. Most edits go from a delegate callback into ImageProcessor or the GL view, followed by a
 * redraw and an UndoManager registration. GL work is posted to the render thread and its UI
 * follow-up comes back through runOnUiThread.
 */
package com.selverel.makeup.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.ImageSharer;
import com.selverel.glView;
import com.selverel.haircolor.ColorData;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.ads.AdmobBannerAd;
import com.selverel.libs.ads.AdmobInterstitialAd;
import com.selverel.libs.ads.AdmobUtils;
import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.drawable.SimpleProgressDrawable;
import com.selverel.libs.flurry.Flurry;
import com.selverel.libs.helper.ScrollZoomAnimator;
import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.selverel_chartboost.ChartBoostUtils;
import com.selverel.libs.modipage.ModiPage;
import com.selverel.libs.modipage.ModiPageConfig;
import com.selverel.libs.modipage.SmartDrawerLayout;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.thread.RunnableWaiter;
import com.selverel.libs.utils.AppRater;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.widget.AddonView;
import com.selverel.libs.widget.BitmapPaintView;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.CameraView;
import com.selverel.libs.widget.PremiumPopup;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.libs.widget.logoview.IOLogoView;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.GeneralUtility;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.data.AssetLoader;
import com.selverel.makeup.base.data.DatabaseManager;
import com.selverel.makeup.base.data.HairstylesData;
import com.selverel.makeup.base.data.ImageProcessor;
import com.selverel.makeup.base.data.LooksData;
import com.selverel.makeup.base.data.MakeupData;
import com.selverel.makeup.base.data.ProductRecord;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.data.UndoManager;
import com.selverel.makeup.base.drawable.CropDrawable;
import com.selverel.makeup.base.layout.ClosableLayout;
import com.selverel.makeup.base.layout.DrawingToolLayout;
import com.selverel.makeup.base.layout.LoadingLayout;
import com.selverel.makeup.base.layout.NewPhoto;
import com.selverel.makeup.base.layout.ShadeFinderLayout;
import com.selverel.makeup.base.layout.SummaryView;
import com.selverel.makeup.base.layout.VirtualMakeoverGLView;
import com.selverel.makeup.base.layout.WheelMenuLayout;
import com.selverel.makeup.base.widgets.FaceDetectView;
import com.selverel.makeup.base.widgets.FinalizeView;
import com.selverel.makeup.base.widgets.LabelledSeekBar;
import com.selverel.makeup.base.widgets.PremiumButton;
import com.selverel.makeup.base.widgets.adjustview.AdjustView;
import com.selverel.makeup.base.widgets.blemish.BlemishView;
import com.selverel.math.MFRect;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.acra.ACRA;
import org.apache.commons.io.IOUtils;

/**
 * Implements every delegate its child views and helpers call back into, so this activity is the
 * one place where their events meet and are turned into calls on the other components.
 */
public class VirtualMakeoverActivity extends SignalActivity implements
        AdjustView.Delegate,
        BlemishView.Delegate,
        CameraView.Delegate,
        DatabaseManager.Delegate,
        DrawingToolLayout.Delegate,
        ImageSharer.Delegate,
        FaceDetectView.Delegate,
        glView.Delegate,
        ImageProcessor.Delegate,
        LoadingLayout.Delegate,
        ModiPage.Delegate,
        NewPhoto.Delegate,
        ShadeFinderLayout.Delegate,
        UndoManager.UndoFunctions,
        VirtualMakeoverGLView.Delegate,
        WheelMenuLayout.Delegate {

    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult; requestPermission also takes them as the name of the action to
     * run once access is granted.
     */
    public static final int PERMISSIONS_FOR_TAKE_PHOTO = 0;
    public static final int PERMISSIONS_FOR_GALLERY = 1;
    public static final int PERMISSIONS_FOR_MIRROR = 2;
    public static final int PERMISSIONS_FOR_SAVE = 3;

    final String TAG = VirtualMakeoverActivity.class.getSimpleName();
    /**
     * Bundle keys read back in onCreate; the first holds NewPhoto's state and is written in
     * onSaveInstanceState, the second is only read.
     */
    static final String INSTANCE_STATE_GETTING_PHOTO = "getting_photo";
    static final String INSTANCE_STATE_SAVED_PROGRESS = "saved_progress";

    /**
     * Which bottom bar is showing: MAIN for editing, FINALIZE for filters and covers, SUMMARY for
     * the finished result and sharing. Only goToMenuBar assigns it.
     */
    enum EMenu {
        MAIN,
        FINALIZE,
        SUMMARY,
    }

    /**
     * Finalize sub-menu; goToMenuBar first sets it to HIDDEN on every switch, so the finalize view
     * is hidden unless FINALIZE re-opens the filter strip.
     */
    enum EMenuFinalize {
        HIDDEN,
        FILTERS,
        COVERS
    }

    /**
     * Extra-tools bar state. HIDDEN means the wheel menu is showing instead; MAIN is the row of
     * tool buttons; every other value opens one tool panel. Only the end of goToExtraMenuBar
     * assigns it.
     */
    enum EMenuExtra {
        HIDDEN,
        MAIN,
        BLEMISH,
        TEETH,
        SUNGLASSES,
        JEWELRY,
        CRAYONS,
        CAMERA
    }

    // @formatter:off
    JNIHelper mJNIHelper;
    ImageSharer mImageSharer;
    NewPhoto mNewPhoto;
    ShadeFinderLayout mShadeFinder;
    Flurry mFlurry;
    AppRater mAppRater;
    /**
     * Fans one matrix out to several views: the addon, before and crayon views are added to it,
     * and onRender pushes the GL view's current matrix through it so overlays pan and zoom with
     * the photo.
     */
    SynchMatrixListener mSynchMatrixListener;
    /**
     * Stays null when setupModiPage skips the drawer for the SlideME store, which is why the key
     * and back handlers check it.
     */
    SmartDrawerLayout mModiPageDrawer;
    PremiumPopup mPremiumPopup;

    /**
     * Both stay null when isPremium is true, because setupAdmob returns before creating them.
     */
    AdmobBannerAd mAdmobBannerMain;
    AdmobInterstitialAd mAdmobInterstitial;

    VirtualMakeoverGLView mGLView;
    BitmapView mBeforeView;
    BitmapPaintView mCrayonView;
    ImageButton mBeforeButton;
    ScrollZoomAnimator mZoomAnimator;

    IOLogoView mLogoView;

    CameraView mCameraView;

	ProgressBar mUpdateProgress;
	TextView mProductLabel;

    DatabaseManager mDatabase;
    ImageProcessor mImageProcessor;

    WheelMenuLayout mWheelMenu;
    UndoManager mUndoManager;
    DrawingToolLayout mCrayonMenu;

    FinalizeView mFinalizeView;
    SummaryView mSummaryView;

    /**
     * Current menu states; the click and back handlers compare against these to decide what a
     * press does.
     */
    EMenu mCurrentMenu;
    EMenuFinalize mCurrentFinalizeMenu;
    EMenuExtra mCurrentExtraMenu;

    LoadingLayout mLoadingView;
    AdjustView mAdjustView;
    FaceDetectView mFaceDetectView;
    AddonView mAddonView;
    BlemishView mBlemishView;
    LabelledSeekBar mTeethWhitenSlider;

    Animation mProductLabelFadeIn;
    Animation mProductLabelFadeOut;
	
	/**
	 * Premium gate read throughout setup and in goToExtraMenuBar; returns false here, and being
	 * public it can be overridden to unlock the blemish and teeth tools and locked items, and to
	 * skip ads.
	 */
	public boolean isPremium() { return false; }

    boolean mSupportCamera;

    public String getAppName() { return getString(R.string.app_name); }

	/**
	 * Null here; passed to ModiPage and the premium popup only when isPremium is false.
	 */
	public String getPremiumPackageName() { return null; }
	
    public boolean allowMutlipleAttachments() {
    	return true;
    }
    
    public boolean includeEmailExtras() {
    	return true;
    }
    
    public boolean showEyeColor() {
        return false;
    }
	
	/**
	 * Builds an HTML email body: an intro line naming the app, then, when includeEmailExtras is
	 * true, one line per applied product from the effects' product list. A product with a
	 * non-empty vendorUrl becomes a link wrapped around its text; otherwise the text is appended
	 * plain. With an empty product list the body ends after the second intro paragraph.
	 */
	public String getEmailBody() {
		StringBuilder emailBody = new StringBuilder();
		emailBody.append(getString(R.string.share_email_body_part1));
		emailBody.append(" ") ;
		emailBody.append(getAppName());
		emailBody.append(". ");
		emailBody.append("<br />");
		emailBody.append("<br />");

        if (includeEmailExtras()) {
            emailBody.append(getString(R.string.share_email_body_part2));
            emailBody.append("<br />");
            emailBody.append("<br />");
            ArrayList<ProductsData> list = mImageProcessor.mEffects.getProductList();
            for (ProductsData product : list) {

                String urlStr = product.vendorUrl;
                String productStr = product.name;
                // The shade is appended only when non-empty: name "Gloss" with shade "Coral" gives
                // "Gloss in Coral", with shade "" it stays "Gloss".
                if ( product.shade!=null && product.shade.length()>0 ) {
                    productStr += " in " + product.shade;
                }

                if (urlStr != null && urlStr.length() != 0) {
                    emailBody.append("<a href=\"");
                    emailBody.append(urlStr);
                    emailBody.append("\">");
                    emailBody.append(productStr);
                    emailBody.append("</a>");
                    emailBody.append("<br />");
                } else {
                    emailBody.append(productStr);
                    emailBody.append("<br />");
                }
            }
        }

        return emailBody.toString();
	}
    // @formatter:on

    boolean mLoadSavedProgress;
    /**
     * Set when a user photo is loaded so the GL view is fitted only after the face adjustment
     * ends, in onAdjustmentComplete, rather than straight away.
     */
    boolean mNeedToFitContents;
    /**
     * Set when a hairstyle is applied while the loading view is up; onLoadingFinished then runs
     * zoomToFace, which clears it.
     */
    boolean mNeedToZoomToFace;
    /**
     * False until onLoadFinished; the reset methods reload the default product trays only once
     * this is true, because the database has no product data before then.
     */
    boolean mDatabaseReady;
    /**
     * False until init has finished; while false onActivityResult stores results instead of
     * dispatching them and onBackPressed ignores the key.
     */
    boolean mActivityReady = false;

    /**
     * ChartBoost location names; index 0 is shown after Finalize when the interstitial is not
     * shown.
     */
    ArrayList<String> mChartBoostLocations;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Startup runs in two phases: doBeforeLogoScreen builds the base layout, GL view, ads and
		// helpers now, and init builds everything else after the logo view has drawn once, so the
		// splash is on screen before the heavy setup runs.
		super.onCreate(savedInstanceState);

		mActivityReady = false;
		doBeforeLogoScreen();
		
		// Check if we should load previous photo on resume
		if ( savedInstanceState==null ) {
			// The rater was created in doBeforeLogoScreen just above; only fresh launches are
			// counted, not recreations that arrive with a saved bundle.
			mAppRater.appLaunched(); // Count this as an event.
            mPreviousNewPhotoState = 0;
            mLoadSavedProgress = false;
        } else {
            // Store these, we'll restore these variables later.
            mPreviousNewPhotoState = savedInstanceState.getInt(INSTANCE_STATE_GETTING_PHOTO, 0);
            mLoadSavedProgress = savedInstanceState.getBoolean(INSTANCE_STATE_SAVED_PROGRESS, false);
		}

        // Show logo view
        mLogoView = new IOLogoView(this, findViewById(android.R.id.content));

        // Restored sessions show a loading indicator rather than the branding logo, since a photo
        // is about to be reloaded.
        if (mPreviousNewPhotoState > 0 || mLoadSavedProgress) {
            mLogoView.showDefaultLoading();
        } else {
            mLogoView.showDefaultLogo();
        }

        mLogoView.delegate = new IOLogoView.Delegate() {
            @Override
            public void onFirstDraw(IOLogoView ioLogo) {
                // Post a delay before running init
                mLogoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLogoView.forceFront();
                        mLogoView.bringToFront();

                        init();

                        // Tell logo view the init is done
                        mLogoView.doneIniting();
                    }
                }, 50);
            }

            @Override
            public void onFadeOutStart(IOLogoView ioLogo) {
                // The photo is fitted to the GL view as the logo fades, so the editor appears
                // correctly sized; the banner ad is refreshed at the same moment for non-premium
                // builds.
                mGLView.fitContents();
                if (mAdmobBannerMain != null && !isPremium()) mAdmobBannerMain.refreshAd();
            }

            @Override
            public void onFadeOutDone(IOLogoView ioLogo) {

            }
        };
	}

    static final String PREFS_AD_PLACEMENT = "ad_placement";
	
	/**
	 * First phase of startup, run in onCreate before the logo appears. The GL view is created here
	 * rather than in init because init and the logo callbacks use mGLView at once; the rater and
	 * sharer must also exist before onCreate continues.
	 */
	void doBeforeLogoScreen() {
        setContentView(R.layout.main);

        MemoryManager.loadMemoryMultiplier();
        mSynchMatrixListener = new SynchMatrixListener();
		mJNIHelper = JNIHelper.init(this);
		mImageSharer = new ImageSharer(getAppName(), this, this);
        mImageSharer.setAllowMultipleAttachments(allowMutlipleAttachments());
		mAppRater = new AppRater(this);

        RequestCodes.registerWith(this);

		setupModiPage();
        setupGLView();
        mFlurry = new Flurry(this);

		setupChartBoost();
        setupAdmob();
	}
	
	/**
	 * Second phase of startup, run from the logo's first-draw callback. Order matters: the
	 * continued layout must be inflated before any of its views are looked up, setupLoadingView
	 * must precede setupDatabase (which shows the loading view), and setupExtraMenuBar builds the
	 * crayon view that setupAddonView's siblings later size. It ends by marking the activity ready
	 * and either replaying a stored result or starting the default model.
	 */
	void init() {
        setContentViewContinued();

        mGLView.setBackgroundGLColor(getResources().getColor(R.color.background_light_gray));

        setupLoadingView();
		setupDatabase();

        setupWheelMenu();
        setupMenuBar();
        setupExtraMenuBar();

        setupFilters();
        setupCovers();

        setupAddonView();
        setupBeforeView();
        setupFinalizeView();
        setupSummaryView();
        setupAdjustView();
        setupFaceDetectView();
        setupBlemishView();
        setupShadeFinder();
        setupPremiumPopup();
        setupProductAppliedLabel();
        setupBeforeButton();
        setupPremiumButton();
        setupImageProcessor();
        setupNewPhoto();
        setupCamera();
        setupUndoManager();

        mNeedToFitContents = false;
        mNeedToZoomToFace = false;
        mFailCounter = 0;
        mActivityReady = true;
        
        // Replays only when the activity was recreated mid photo-pick and the stored result was
        // RESULT_OK. For state 1 the default model is started first, then the stored result goes
        // through onActivityResult, which now dispatches because mActivityReady is already true.
        if ( mPreviousNewPhotoState > 0 &&
        		mActivityResultBackup!=null &&
        		mActivityResultBackup.resultCode == Activity.RESULT_OK )
        {
        	Log.d(TAG, "Redo onActivityResult");
        	if ( mPreviousNewPhotoState == 1 ) {
        		mNewPhoto.startDefaultModel();
        	}
        	onActivityResult(mActivityResultBackup.requestCode, mActivityResultBackup.resultCode, mActivityResultBackup.data);
        } else {
        	mNewPhoto.startDefaultModel();
        }

        // Dropped after the replay decision so a stored result is dispatched at most once.
        mActivityResultBackup = null;
	}

    /*************************************************
     * 
     * Getters and Handlers
     * 
     *************************************************/

    void setContentViewContinued() {
        // Continue setting the layout, we'll be adding stuff onto this!
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.vm_layout_main);
        // Inflates main_continued into the existing vm_layout_main instead of replacing the
        // content view, so the views added in doBeforeLogoScreen, such as the GL container, stay
        // in place.
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.main_continued, layout);
    }

    /**
     * Linear search of the addon display for the item whose user data is KEYWORD_SUNGLASSES;
     * returns null when none matches. At most one such item exists because addSunglasses gives an
     * existing tagged item a new bitmap instead of adding a second one.
     */
    ItemDisplay.Item getSunglassesItem() {
        ItemDisplay.Item item = null;
        ItemDisplay display = mAddonView.getItemDisplay();
        int N = display.getItemCount();
        for (int i = 0; i < N; i++) {
            ItemDisplay.Item it = display.getItem(i);
            if (it.getUserData() != null) {
                if (it.getUserData().equals(KEYWORD_SUNGLASSES)) {
                    item = it;
                    break;
                }
            }
        }

        return item;
    }
    
    /**
     * Adds one jewelry bitmap as a movable addon. The limit is MemoryManager.numAddons, raised by
     * one when a sunglasses item exists because sunglasses share the same item display. Example:
     * numAddons 5 with sunglasses present allows 6 items in total, still 5 pieces of jewelry; at
     * the limit a toast is shown and nothing is decoded.
     */
    void addJewelry(String assetPath) {
    	// Closes the before view so the user sees the edited image when the new item appears.
    	hideBeforeView();
    	
        int maxItemCount = MemoryManager.numAddons;
    	if ( getSunglassesItem()!=null ) {
    		maxItemCount++;
    	}
    	
    	ItemDisplay jewelryCollection = mAddonView.getItemDisplay();
    	if ( jewelryCollection.getItemCount() >= maxItemCount ) {
    		DialogUtils.makeToast(R.string.toast_addon_limit_message);
    	} else {
    		Bitmap bmp = null;
    		
    		try {
                // Decoded within the addon pixel budget; a failed read leaves bmp null and nothing
                // is added, while out-of-memory is reported to MemoryManager instead of crashing
                // the activity.
                bmp = BitmapUtils.decode(assetPath, Bitmap.Config.ARGB_8888, false, MemoryManager.getPixelCountForAddon());
                MemoryManager.printBitmapInfo(bmp, "Jewelry");
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (OutOfMemoryError e) {
				bmp = null;
				MemoryManager.onOutOfMemoryDetected(false);
			}
    		if ( bmp!=null ) {
                mAddonView.addItem(bmp);
    		}
    	}
    }

    static final String KEYWORD_SUNGLASSES = "sunglasses";

    /**
     * Places a sunglasses bitmap over the eyes. Only one pair is kept: a later pair replaces the
     * bitmap of the existing tagged item. The item's matrix is rebuilt on every call, so any
     * manual move of the earlier pair is replaced.
     */
    void addSunglasses(String assetPath) {
        hideBeforeView();

        Bitmap bmp = null;
        try {
            bmp = BitmapUtils.decode(assetPath, Bitmap.Config.ARGB_8888, false, MemoryManager.getPixelCountForAddon());
            MemoryManager.printBitmapInfo(bmp, "sunglasses");
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (OutOfMemoryError e) {
            bmp = null;
            MemoryManager.onOutOfMemoryDetected(false);
        }

        if (bmp != null) {

            ItemDisplay.Item item = getSunglassesItem();
            if (item == null) {
                item = mAddonView.addItem(bmp);
                item.setUserData(KEYWORD_SUNGLASSES);
            } else {
                item.setBitmap(bmp);
            }

            // The eye region expanded by 1.3 is the target box; the scale takes the larger ratio
            // so the glasses cover the whole box, then they are centred and moved down by a tenth
            // of their scaled height. Example: box 260x130 at (100,200), bitmap 520x200: scale =
            // max(0.5, 0.65) = 0.65, size 338x130, tx = 100 - 39 = 61, ty = 200 + 0 + 13 = 213.
            RectF rect = new RectF();
            mImageProcessor.mFacePoints.getEyeRegion(rect);
            GeneralUtility.expandRectF(rect, 1.3f);

            int bitmapW = bmp.getWidth();
            int bitmapH = bmp.getHeight();
            float scale = Math.max(rect.width() / (float) bitmapW, rect.height() / (float) bitmapH);
            // Compound assignment on an int truncates the scaled size, so 520 * 0.65 is stored as
            // 338.
            bitmapW *= scale;
            bitmapH *= scale;

            float tx = rect.left + (rect.width() - bitmapW) / 2;
            float ty = rect.top + (rect.height() - bitmapH) / 2;
            ty += bitmapH * 0.1;

            // preTranslate followed by preScale gives translate times scale, so bitmap points are
            // scaled first and then moved to (tx, ty).
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.preTranslate(tx, ty);
            matrix.preScale(scale, scale);

            item.setMatrix(matrix);
        }
    }

    /**
     * NewPhoto's state taken from the bundle; 0 on a fresh launch. init compares it with 0 and 1
     * to decide how to replay a stored result.
     */
    int mPreviousNewPhotoState;

    /**
     * Every overlay layer is resized to the new photo's pixel size; the crayon view allocates its
     * paint buffer again at this size.
     */
    void adjustToNewPhotoSize(int w, int h) {
    	mAddonView.setContentSize(w, h);
    	mFinalizeView.setContentSize(w, h);
    	mCrayonView.allocate(w, h);
    	mGLView.setContesntSize(w, h);
    }

    /**
     * Yes runs resetPhoto, which clears edits but keeps the photo and its face points; No just
     * closes the dialog.
     */
    void askClearPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_clearphoto_title)
                .setMessage(R.string.dialog_clearphoto_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPhoto();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /** Ask user if they want to save a model or not. */
    void askSaveNewModel() {
        // The answer sets ImageProcessor's save-model flag, which onAdjustmentComplete reads to
        // decide whether to store the photo and its face points; dismissing the dialog is treated
        // like No.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_savephoto_title)
                .setMessage(R.string.dialog_savephoto_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mImageProcessor.setSaveModel(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mImageProcessor.setSaveModel(false);
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mImageProcessor.setSaveModel(false);
                    }
                }).show();
    }

    /** Asks user which app to share on. */
    void askShareOption() {

        // The Samsung store build skips the chooser and goes straight to the generic share.
        if (AppKeys.getShared().appStore == AppKeys.AppStore.Samsung) {
            mImageSharer.share();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Labels come from NewPhoto.DialogChoices and the handler matches by label text, so
            // CANCEL only closes the dialog, though it is still logged with the other choices.
            final String[] items = new String[]
                    {
                       NewPhoto.DialogChoices.FACEBOOK.getName(),
                       NewPhoto.DialogChoices.OTHER.getName(),
                       NewPhoto.DialogChoices.CANCEL.getName()
                    };

            builder.setTitle(R.string.dialog_share_title)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String whichStr = items[which];
                            if ( whichStr.equals(NewPhoto.DialogChoices.FACEBOOK.getName()) ) {
                                mImageSharer.facebook();
                            } else if ( whichStr.equals(NewPhoto.DialogChoices.OTHER.getName()) ) {
                                mImageSharer.share();
                            }

                            FlurryTracking.shareOptionSelected(whichStr);
                        }
                    })
                    .show();
        }
    }

    /**
     * Guard used by menu handlers: while the loading view is up it shows a toast and returns true
     * so the caller stops.
     */
    boolean checkIsLoading() {
        if ( mLoadingView.isLoading() ) {
            DialogUtils.makeToast(R.string.toast_loading_message);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both undo stacks are cleared together so UndoManager entries never refer to GL hair states
     * that were removed.
     */
    void clearUndoStack() {
        mUndoManager.reset();
        mGLView.resetUndoStack();
    }

    ActivityResultBackup mActivityResultBackup;

    void hideAdjustView() {
        mAdjustView.finishAdjustment();
    }
	
	/**
	 * Does nothing unless the before button is selected; the drawable is also cleared, dropping
	 * the view's reference to the original-image wrapper while hidden.
	 */
	void hideBeforeView() {
		if ( mBeforeButton!=null && mBeforeButton.isSelected() ) {
			mBeforeView.setVisibility(View.GONE);
			mBeforeView.setDrawable( null );
			mBeforeButton.setSelected(false);
		}
	}

	/**
	 * Keeps the loading view up until the render thread reaches this runnable, after the GL work
	 * posted before it. On the render thread the same runnable re-posts itself to the UI thread,
	 * where the thread check passes and the view is hidden.
	 */
	void hideLoadingViewAfterGLOperations() {
		mGLView.postOnRenderThread(new Runnable() {
			@Override
			public void run() {
				if (ThreadUtils.isUIThread()) {
					mLoadingView.hide();
				} else {
					runOnUiThread(this);
				}
			}
		});
	}
	
    /**
     * Flattens the current edit into the processed image: reads back the GL frame, then draws eye
     * color, addons and crayon strokes on top, and copies the result into the filtered image that
     * filters work on. Returns false on out-of-memory after clearing the filtered image. A null
     * processed image throws, since there is nothing to render into.
     */
    boolean renderBitmapForFinalize() {
        Bitmap bmp = mImageProcessor.mImageData.getProcessedImage();
        Bitmap filtered = mImageProcessor.mImageData.getFilteredImage();

        if ( bmp==null ) {
            throw new NullPointerException("Processed image cannot be null.");
        }

        boolean success = false;

        try {
            mGLView.getOpenGLDisplayedImage(bmp);
            mImageProcessor.mEyeColor.drawEyeColor(bmp, mImageProcessor.mFacePoints);

            Canvas canvas = new Canvas(bmp);
            mAddonView.drawFinal(canvas);
            mCrayonView.drawBitmap(canvas);

            // Recreate the filtered if resize occurred.
            if ( filtered == null ||
                 bmp.getWidth() != filtered.getWidth() ||
                 bmp.getHeight() != filtered.getHeight() )
            {
                // Sizes differ when a different photo was loaded since the last finalize; the new
                // ARGB_8888 bitmap is stored back on ImageData so the finalize view and filters
                // use it.
                filtered = BitmapUtils.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                mImageProcessor.mImageData.setFilteredImage(filtered);
            }

            Canvas filterCanvas = new Canvas(filtered);
            filterCanvas.drawBitmap(bmp, 0, 0, null);
            success = true;
        } catch (OutOfMemoryError e) {
            mImageProcessor.mImageData.setFilteredImage(null);
            MemoryManager.reduceForLowMemory();
            MemoryManager.onOutOfMemoryDetected(false);
        }

        return success;
    }

	/** Ensure that the final image is updated before calling this method. */
    boolean renderBitmapForSummary() {
        boolean success = false;
        // The finalize view supplies the filtered image with any cover; when it returns null the
        // final image stays unset and goToMenuBar(SUMMARY) must not be called, since it throws
        // without a final image.
        Bitmap bmp = mFinalizeView.getFinalBitmap();
        if ( bmp==null ) {
            Log.d(TAG, "Failed to render bitmap for summary.");
        } else {
            mImageProcessor.mImageData.setFinalImage(bmp);
            success = true;// Success!
        }

        return success;
    }

    /**
     * Sends a silent report tagged with the photo size and memory figures; the custom keys are
     * removed right after so they are not attached to unrelated later reports.
     */
    void reportActivityFinishBadPhoto(int w, int h) {
    	ACRA.getErrorReporter().putCustomData("file_size", w + " x " + h);
		ACRA.getErrorReporter().putCustomData("memory", DeviceInfo.getMemoryClass() + " / " + DeviceInfo.getMaxMemory());
		ACRA.getErrorReporter().putCustomData("memory_multiplier", MemoryManager.getMemoryMultiplier() + "");
		ACRA.getErrorReporter().handleSilentException(new OutOfMemoryError("Failed to load photo"));
		ACRA.getErrorReporter().removeCustomData("memory_multiplier");
		ACRA.getErrorReporter().removeCustomData("memory");
		ACRA.getErrorReporter().removeCustomData("file_size");
    }

    /**
     * Common first step of bottom-bar clicks: closes the before view and clears selection on all
     * three bars.
     */
    void resetForMenuClick() {
        hideBeforeView();
        unselectAllMenuButtons();
    }

    /**
     * Full reset before a different photo is loaded: main menu, wheel and default trays, cleared
     * addons and crayons, processor, blemish and GL state, both undo stacks. Unlike resetPhoto it
     * resets the processor and GL view for a new image and does not redraw, since the new image is
     * drawn after loading.
     */
    void resetForNewPhoto() {
        goToMenuBar(EMenu.MAIN);
        mWheelMenu.reset();

        // Restore default tray
        if (mDatabaseReady) {
            // Ten tray categories, indices 0 to 9, are reloaded from the database with the search
            // flag false so any shade-finder result is replaced by the default list.
            for (int index = 0; index < 10; index++) {
                ArrayList<ProductsData> array = mDatabase.getProductsDataByCategory(index);
                mWheelMenu.loadProducts(index, array, false);
            }
        }

        hideBeforeView();
        mAddonView.clearAll();
        mCrayonView.clearAll();
        mImageProcessor.resetForNewPhoto();
        mBlemishView.resetForNewPhoto();
        mGLView.resetForNewPhoto();
        clearUndoStack();
        System.gc();
    }

    /**
     * Clears every edit on the current photo but keeps the image and its face points: effects,
     * facelift and eye color are reset, hair removed and undo cleared, then the effects are
     * redrawn and the view fitted again.
     */
    void resetPhoto() {
        goToMenuBar(EMenu.MAIN);
        mWheelMenu.reset();

        // Restore default tray
        if (mDatabaseReady) {
            for (int index = 0; index < 10; index++) {
                ArrayList<ProductsData> array = mDatabase.getProductsDataByCategory(index);
                mWheelMenu.loadProducts(index, array, false);
            }
        }

        hideBeforeView();
        mAddonView.clearAll();
        mCrayonView.clearAll();
        mImageProcessor.mEffects.resetValues();
        mImageProcessor.mFaceLift.reset();
        mImageProcessor.mEyeColor.reset();
        mBlemishView.resetForNewPhoto();
        mGLView.removeHair();
        clearUndoStack();

        mImageProcessor.drawEffects();
        mGLView.fitContents();
    }

    /**
     * Switches the bottom bar. Everything is hidden first, including the extra and finalize menus
     * and the summary's images, then only the target is shown. Entering MAIN drops the filtered
     * and final images and sets the filter back to 0; FINALIZE drops only the final image. SUMMARY
     * needs both the original and a final image, which renderBitmapForSummary sets, and throws
     * otherwise.
     */
    void goToMenuBar(EMenu menu) {
        LinearLayout vMain = (LinearLayout) findViewById(R.id.vm_menu_main);
        LinearLayout vFilter = (LinearLayout) findViewById(R.id.vm_menu_filter);
        LinearLayout vFinal = (LinearLayout) findViewById(R.id.vm_menu_finalize);

        vMain.setVisibility(View.GONE);
        vFilter.setVisibility(View.GONE);
        vFinal.setVisibility(View.GONE);

        goToExtraMenuBar(EMenuExtra.HIDDEN);
        goToFinalizeMenu(EMenuFinalize.HIDDEN);

        mSummaryView.setVisibility(View.GONE);
        mSummaryView.setImage(null);
        mSummaryView.setImages(null, null);
        mSummaryView.setProductList(null);
        mWheelMenu.setVisibility(View.GONE);

        Log.d(TAG, "goToMenuBar " + menu);
        switch (menu) {
            case MAIN:
                vMain.setVisibility(View.VISIBLE);
                mWheelMenu.setVisibility(View.VISIBLE);
                mFinalizeView.reset();
                mImageProcessor.mImageData.setFilteredImage(null);
                mImageProcessor.mImageData.setFinalImage(null);
                mImageProcessor.mEffects.setFilterIndex(0);
                break;

            case FINALIZE:
                vFilter.setVisibility(View.VISIBLE);
                goToFinalizeMenu(EMenuFinalize.FILTERS);
                mImageProcessor.mImageData.setFinalImage(null);
                break;

            case SUMMARY:

                vFinal.setVisibility(View.VISIBLE);

                Bitmap before = mImageProcessor.mImageData.getOriginalImage();
                Bitmap after = mImageProcessor.mImageData.getFinalImage();

                if ( before==null ) {
                    throw new RuntimeException("Original image is null.");
                } else if ( after==null ) {
                    throw new RuntimeException("Final image was not rendered properly. Did you call renderBitmapFor");
                }

                // With a cover overlay the summary shows the result alone; without one it offers
                // the before and after comparison.
                if ( mFinalizeView.isOverlaySet() ) {
                    mSummaryView.setImage(after);
                    mSummaryView.showCompare(false);
                } else {
                    mSummaryView.setImages(before, after);
                    mSummaryView.showCompare(true);
                }

                mSummaryView.setProductList(mImageProcessor.mEffects.getProductList());
                mSummaryView.setVisibility(View.VISIBLE);
                break;
        }

        mCurrentMenu = menu;
    }

    /**
     * Hiding takes effect at once, but showing goes through the camera permission request, whose
     * PERMISSIONS_FOR_MIRROR branch makes the container and camera visible. Nothing happens
     * without a front camera or before the camera and GL views exist.
     */
    protected void setCameraVisibility(boolean visible) {
        if (mSupportCamera && mCameraView != null && mGLView != null) {
            FrameLayout container = (FrameLayout) findViewById(R.id.vm_container_camera);

            if (visible) {
                requestPermission(PERMISSIONS_FOR_MIRROR);
            } else {
                container.setVisibility(View.GONE);
                mGLView.showCamera(false);
            }
        }
    }

    /**
     * Switches the extra-tools bar. All panels are hidden, addon and crayon touch turned off and
     * the mirror closed first, so leaving a tool always disables its input. Locked or unavailable
     * tools fall back to MAIN through a recursive call and return, so mCurrentExtraMenu then holds
     * MAIN rather than the requested value. HIDDEN brings the wheel menu back.
     */
    void goToExtraMenuBar(EMenuExtra menu) {
        LinearLayout vRoot = (LinearLayout) findViewById(R.id.vm_menu_extra);
        ClosableLayout vTeeth = (ClosableLayout) findViewById(R.id.vm_menu_teeth_whiten);
        ClosableLayout vSun = (ClosableLayout) findViewById(R.id.vm_menu_sunglasses);
        ClosableLayout vJewlery = (ClosableLayout) findViewById(R.id.vm_menu_jewelry);
        ClosableLayout vCrayon = (ClosableLayout) findViewById(R.id.vm_menu_crayons);

        hideBeforeView();

        // Reset tools
        vRoot.setVisibility(View.GONE);
        vTeeth.setVisibility(View.GONE);
        vSun.setVisibility(View.GONE);
        vJewlery.setVisibility(View.GONE);
        vCrayon.setVisibility(View.GONE);
        mWheelMenu.setVisibility(View.GONE);
        mAddonView.enableTouchEvent(false);
        mAddonView.setAllowMovement(false);
        mCrayonView.enableTouchEvent(false);
        mCrayonView.stealSingleTouch = false;

        setCameraVisibility(false);

        Log.d(TAG, "goToExtraMenuBar " + menu);
        switch (menu) {
            case MAIN:
                vRoot.setVisibility(View.VISIBLE);
                break;

            case BLEMISH:
                if (!isPremium()) {
                    showPremiumPopup();
                    goToExtraMenuBar(EMenuExtra.MAIN);
                    return;
                }
                showBlemishView();
                break;

            case TEETH:
                if (!isPremium()) {
                    showPremiumPopup();
                    goToExtraMenuBar(EMenuExtra.MAIN);
                    return;
                } else if (mImageProcessor.mFacePoints.getIsMouthOpen()) {
                    vTeeth.setVisibility(View.VISIBLE);
                } else {
                    DialogUtils.showOk(this,
                            R.string.dialogok_teeth_title,
                            R.string.dialogok_teeth_message);
                    goToExtraMenuBar(EMenuExtra.MAIN);
                    return;
                }
                break;

            case SUNGLASSES:
                vSun.setVisibility(View.VISIBLE);
                mAddonView.enableTouchEvent(true);
                mAddonView.setAllowMovement(true);
                break;

            case JEWELRY:
                vJewlery.setVisibility(View.VISIBLE);
                mAddonView.enableTouchEvent(true);
                mAddonView.setAllowMovement(true);
                break;

            case CRAYONS:
                // Crayons open only when the paint view can paint and the crayon menu reports
                // ready; otherwise a toast is shown and the bar falls back to the tool row.
                boolean showCrayon = mCrayonView.canPaint() && mCrayonMenu.isReady();

                if (showCrayon) {
                    vCrayon.setVisibility(View.VISIBLE);
                    mCrayonView.enableTouchEvent(true);
                    mCrayonView.stealSingleTouch = true;
                } else {
                    DialogUtils.makeToast(R.string.toast_nocrayon_message);
                    goToExtraMenuBar(EMenuExtra.MAIN);
                    return;
                }
                break;

            case CAMERA:
                if (mSupportCamera) {
                    setCameraVisibility(true);
                    // The tool row stays visible while the mirror is on, so the mirror button can
                    // be tapped again to close it.
                    vRoot.setVisibility(View.VISIBLE);
                } else {
                    DialogUtils.makeToast(R.string.toast_nomirror_message);
                    goToExtraMenuBar(EMenuExtra.MAIN);
                    return;
                }
                break;

            case HIDDEN:
                mWheelMenu.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        mCurrentExtraMenu = menu;
    }

    /**
     * Shows the filter or cover strip together with the finalize view; HIDDEN leaves both strips
     * and the finalize view hidden.
     */
    void goToFinalizeMenu(EMenuFinalize menu) {
        HorizontalScrollView vFM = (HorizontalScrollView) findViewById(R.id.vm_hsv_filters);
        HorizontalScrollView vCM = (HorizontalScrollView) findViewById(R.id.vm_hsv_covers);
        vFM.setVisibility(View.GONE);
        vCM.setVisibility(View.GONE);
        mFinalizeView.setVisibility(View.GONE);

        Log.d(TAG, "gotoFilterMenu " + menu);
        switch (menu) {
            case FILTERS:
                vFM.setVisibility(View.VISIBLE);
                mFinalizeView.setVisibility(View.VISIBLE);
                break;

            case COVERS:
                vCM.setVisibility(View.VISIBLE);
                mFinalizeView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        mCurrentFinalizeMenu = menu;
    }

    /**
     * Premium builds get no ads and leave both ad fields null. The banner uses the first
     * configured banner id, and the interstitial is given a minimum wait of 90 between showings.
     */
    void setupAdmob() {
        if ( isPremium() ) return; // Do not show ads if premium!

        AdmobUtils.disableTesting = false;

        // Setup admob banner
        int layoutId = R.id.admob_sandwich_banner;
        mAdmobBannerMain = AdmobUtils.createBannerAd(this, layoutId, AppKeys.getShared().admobBannerIds[ 0 ]);

        // Setup admob interstitial
        mAdmobInterstitial = AdmobUtils.setupInterstitial(this);
        mAdmobInterstitial.setMinimumWaitTime(90);
    }

	void setupAddonView() {
		mAddonView = (AddonView) findViewById(R.id.vm_av_addon);
        mAddonView.setMinZoom(LayoutSizes.minZoom);
        mAddonView.setMaxZoom(LayoutSizes.maxZoom);
        // Addon pans and zooms are passed on to the GL view unless canUpdateMatrix is false;
        // onRender clears that flag while it pushes the GL matrix out, so this listener does not
        // write that same matrix back.
        mAddonView.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(ScrollZoomView who, Matrix matrix) {
                if (mGLView.canUpdateMatrix) mGLView.setInnerMatrix(matrix);
            }
        });
		mSynchMatrixListener.add(mAddonView);

        // The close badge drawn on addon items; if decoding runs out of memory the items simply
        // have no badge.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.addon_close);
            ItemDisplay display = mAddonView.getItemDisplay();
            display.setCloseBitmap(bmp);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            MemoryManager.onOutOfMemoryDetected(true);
        }

        // zoomToFace animates this view; its matrix changes reach the GL view through the listener
        // above.
        mZoomAnimator = new ScrollZoomAnimator(mAddonView);
    }
	
	void setupAdjustView() {
        mAdjustView = (AdjustView) findViewById(R.id.vm_av_adjust);
        mAdjustView.setDelegate(this);
        mAdjustView.setMinZoom(LayoutSizes.minZoom);
        mAdjustView.setMaxZoom(LayoutSizes.maxZoom);

        // Set adjust iris
        if ( showEyeColor() && isPremium() ) {
            mAdjustView.setAdjustIris(true);
        } else {
            mAdjustView.setAdjustIris(false);
        }
    }

	void setupBeforeButton() {
		mBeforeButton = (ImageButton) findViewById(R.id.vm_btn_before);
		
		// Same asset and gray tint for pressed and selected states, so the button stays
		// highlighted while the before view is open.
		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(
				"asset://Layout/buttonCompare.png");
        dr.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
        dr.setHasState(true);
		dr.getPressPaint().setColorFilter(
				new PorterDuffColorFilter(getResources().getColor(
						R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
		dr.getSelectPaint().setColorFilter(
				new PorterDuffColorFilter(getResources().getColor(
						R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
		mBeforeButton.setImageDrawable( dr );
		mBeforeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles: a selected button closes the before view; otherwise the original is
				// shown unless loading is in progress.
				if ( v.isSelected() ) {
					hideBeforeView();
				} else if ( !mLoadingView.isLoading() ) {
					showBeforeImage();
				}
			}
		});
	}
	
	// Before view controls
	void setupBeforeView() {
		mBeforeView = (BitmapView) findViewById(R.id.vm_bv_before);
		mBeforeView.setMaxZoom(LayoutSizes.maxZoom);
		mBeforeView.setMinZoom(LayoutSizes.minZoom);
		mBeforeView.setVisibility(View.GONE);
		mBeforeView.autoFitMethod = 6;
		// On panes where the before image would cover the tool in use (crayons, mirror, and the
		// hair, hair color and looks wheels) any touch closes it and is consumed; elsewhere the
		// listener returns false and touches pass to the views below.
		mBeforeView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				
				boolean hideForThisPane = false;
				if ( mCurrentExtraMenu == EMenuExtra.CRAYONS ) hideForThisPane = true;
				if ( mCurrentExtraMenu == EMenuExtra.CAMERA ) hideForThisPane = true;
				
				WheelMenuLayout.EMenu curWheelMenu = mWheelMenu.getCurrentMenu();
				if ( mWheelMenu.getVisibility()==View.VISIBLE &&
						(curWheelMenu == WheelMenuLayout.EMenu.HAIR ||
						curWheelMenu == WheelMenuLayout.EMenu.HAIR_COLOR || 
						curWheelMenu == WheelMenuLayout.EMenu.LOOKS) ) {
					hideForThisPane = true;
				} 
				
				if ( hideForThisPane ) {
					hideBeforeView();
					consumed = true;
				}
				
				return consumed;
			}
		});
		mSynchMatrixListener.add(mBeforeView);
	}
	
	void setupBlemishView() {
        mBlemishView = (BlemishView) findViewById(R.id.vm_bv_blemish);
		mBlemishView.setDelegate(this);
        mBlemishView.setMinZoom( LayoutSizes.minZoom);
        mBlemishView.setMaxZoom( LayoutSizes.maxZoom );
	}

    /**
     * The camera view exists only with a front camera; otherwise mCameraView stays null and the
     * mirror button only shows a toast.
     */
    void setupCamera() {
        mSupportCamera = DeviceInfo.hasFrontFacingCamera();
        if (mSupportCamera) {
            mCameraView = new CameraView(this);
            mCameraView.setDelegate(this, true);
            mCameraView.setEnableOnePixelTrick();

            FrameLayout container = (FrameLayout) findViewById(R.id.vm_container_camera);
            container.addView(mCameraView);
            container.setVisibility(View.GONE);

            mGLView.setCameraAllowSwitch(mCameraView.canSwitch());

            getSignals().registerAll(mCameraView);
        }
    }

    /**
     * Registers the one ChartBoost location, which the Finalize handler shows when no interstitial
     * is displayed.
     */
    protected void setupChartBoost() {
        ChartBoostUtils.setupAd(this);

        mChartBoostLocations = new ArrayList<String>();
        mChartBoostLocations.add("Finalize Clicked");

        for (String s : mChartBoostLocations) {
            ChartBoostUtils.registerLocation(s);
        }
    }

    /**
     * Cover buttons are three quarters of the option menu height wide. Index 0 clears the cover;
     * others decode the asset path kept in the button's tag within the photo pixel budget. Locked
     * items open the premium popup instead.
     */
    void setupCovers() {
        HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.vm_hsv_covers);
        hsv.getLayoutParams().height = LayoutSizes.optnMenuHeight;

        LinearLayout container = (LinearLayout) findViewById(R.id.vm_container_covers);
        int w = (int) (LayoutSizes.optnMenuHeight * 0.75);
        AssetLoader.loadCovers(container, w, -1, isPremium(), new PremiumButton.OnClickListener() {
            @Override
            public void onClick(PremiumButton caller, View viewClicked, int index, boolean isPremium) {
                if (isPremium) {
                    showPremiumPopup();
                } else {
                    if (index == 0) {
                        mFinalizeView.setOverlayImage(null);
                    } else {
                        String fullAssetPath = caller.getTag().toString();
                        Log.d(TAG, "Cover: " + fullAssetPath);

                        Bitmap bmp = null;
                        try {
                            bmp = BitmapUtils.decode(fullAssetPath, Bitmap.Config.ARGB_8888, false, MemoryManager.getPixelCountForPhoto());
                            MemoryManager.printBitmapInfo(bmp, "Cover");
                        } catch(IOException e) {
                            e.printStackTrace();
                        } catch(OutOfMemoryError oome) {
                            bmp = null;
                            MemoryManager.reduceForLowMemory();
                            MemoryManager.onOutOfMemoryDetected(false);
                        }
                        // A failed decode leaves bmp null, so the overlay is cleared in that case
                        // as well.
                        mFinalizeView.setOverlayImage(bmp);
                    }
                }
            }
        });

        ReloadableBitmapDrawable.makeScrollReloadable(container, true);
    }

	/**
	 * Called from setupExtraMenuBar, so mCrayonView exists before init reaches the later view
	 * setups. The panel's first callback returns to the tool row, the second hides the extra bar.
	 */
	void setupCrayons() {
		mCrayonView = (BitmapPaintView) findViewById(R.id.vm_bpv_crayon);
		mCrayonView.setMinZoom(LayoutSizes.minZoom);
		mCrayonView.setMaxZoom(LayoutSizes.maxZoom);
		mSynchMatrixListener.add(mCrayonView);

        ClosableLayout container = (ClosableLayout) findViewById(R.id.vm_menu_crayons);
        container.getLayoutParams().height = LayoutSizes.optnMenuHeight;

        mCrayonMenu = new DrawingToolLayout(this);
        mCrayonMenu.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCrayonMenu.setDelegate(this);

		container.addView(mCrayonMenu, false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToExtraMenuBar(EMenuExtra.MAIN);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToExtraMenuBar(EMenuExtra.HIDDEN);
			}
		});

        mCrayonMenu.resetCrayons(0);
	}

    /**
     * Loading starts here and the loading view is shown at the end; onLoadFinished later fills the
     * wheel menu, sets mDatabaseReady and hides it. The progress bar tracks data updates on a 0 to
     * 100 scale.
     */
    void setupDatabase() {
        mDatabase = new DatabaseManager();
        mDatabase.setDelegate(this);
        getSignals().registerAll(mDatabase);
        mDatabaseReady = false;
        mDatabase.loadData();

        // Set up the update progress bar
        mUpdateProgress = (ProgressBar) findViewById(R.id.vm_progress_update);

        SimpleProgressDrawable pdrawable = new SimpleProgressDrawable();
        pdrawable.setBackgroundColor(getResources().getColor(R.color.slider_bgfill));
        pdrawable.setFgColor(getResources().getColor(R.color.slider_progress));
        mUpdateProgress.setProgressDrawable(pdrawable);
        mUpdateProgress.setBackgroundDrawable(null);
        mUpdateProgress.setMax(100);
        mUpdateProgress.setProgress(0);
        mUpdateProgress.setMinimumHeight(0);

        mLoadingView.show(R.string.loading_prepare);
    }

	/**
	 * Menu height drives button padding: 5% at the sides and four times that at top and bottom.
	 * Example: height 200 gives padding 10 left and right and 40 top and bottom. Each tool button
	 * is wired, with a panel setup call placed after most of them.
	 */
	void setupExtraMenuBar() {
		// First, assign menu height
		LinearLayout vMainButtons = (LinearLayout) findViewById(R.id.vm_menu_extra);
		vMainButtons.getLayoutParams().height = LayoutSizes.mainMenuHeight;

		int padding = (int) (LayoutSizes.mainMenuHeight * 0.05);
		ImageButton btnBlemish = (ImageButton) findViewById(R.id.vm_btn_blemish);
		setupExtraMenuButton(btnBlemish, padding, "asset://Layout/buttonExtra_01.png",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToExtraMenuBar(EMenuExtra.BLEMISH);
                        FlurryTracking.extraMenuSelected("Blemish");
                    }
                });

		ImageButton btnTeeth = (ImageButton) findViewById(R.id.vm_btn_teeth_whiten);
        setupExtraMenuButton(btnTeeth, padding, "asset://Layout/buttonExtra_02.png",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToExtraMenuBar(EMenuExtra.TEETH);
                        FlurryTracking.extraMenuSelected("Teeth");
                    }
                });
		setupTeethWhiten();

		ImageButton btnSunglasses = (ImageButton) findViewById(R.id.vm_btn_sunglasses);
        setupExtraMenuButton(btnSunglasses, padding, "asset://Layout/buttonExtra_03.png",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToExtraMenuBar(EMenuExtra.SUNGLASSES);
                    }
                });
		setupJewelry();

		ImageButton btnJewelry = (ImageButton) findViewById(R.id.vm_btn_jewelry);
        setupExtraMenuButton(btnJewelry, padding, "asset://Layout/buttonExtra_05.png",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToExtraMenuBar(EMenuExtra.JEWELRY);
                        FlurryTracking.extraMenuSelected("Jewelry");
                    }
                });
		setupSunglasses();

		ImageButton btnCrayons = (ImageButton) findViewById(R.id.vm_btn_crayons);
        setupExtraMenuButton(btnCrayons, padding, "asset://Layout/buttonExtra_04.png",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToExtraMenuBar(EMenuExtra.CRAYONS);
                        FlurryTracking.extraMenuSelected("Crayons");
                    }
                });
		setupCrayons();

		ImageButton btnCamera = (ImageButton) findViewById(R.id.vm_btn_mirror);
        setupExtraMenuButton(btnCamera, padding, "asset://Layout/buttonExtra_06.png",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mirror button toggles; a second tap returns to the tool row, and
                        // goToExtraMenuBar closes the camera on the way.
                        if (mCurrentExtraMenu == EMenuExtra.CAMERA) {
                            goToExtraMenuBar(EMenuExtra.MAIN);
                        } else {
                            goToExtraMenuBar(EMenuExtra.CAMERA);
                            FlurryTracking.extraMenuSelected("Camera");
                        }
                    }
                });
	}

    /**
     * The gray press tint uses SRC_ATOP so only the icon's opaque pixels are tinted; the button
     * background is made transparent so only the icon shows.
     */
    void setupExtraMenuButton(ImageButton button, int padding, String assetPath, OnClickListener clickListener) {
        ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(assetPath);
        dr.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
        dr.setHasState(true);
        dr.getPressPaint().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.highlight_gray),
                        PorterDuff.Mode.SRC_ATOP));
        button.setImageDrawable(dr);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(padding, padding * 4, padding, padding * 4);
        button.setOnClickListener(clickListener);
    }
	
	void setupFaceDetectView() {
		mFaceDetectView = (FaceDetectView) findViewById(R.id.vm_fdv_multifaces);
		mFaceDetectView.setDelegate(this);
	}

    /**
     * Filter buttons are three quarters of the option menu height wide, and each tag holds its
     * FilterData; a click applies that filter index through the image processor and logs the
     * filter name.
     */
    void setupFilters() {
        HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.vm_hsv_filters);
        hsv.getLayoutParams().height = LayoutSizes.optnMenuHeight;

        LinearLayout container = (LinearLayout) findViewById(R.id.vm_container_filters);
        int w = (int) (LayoutSizes.optnMenuHeight * 0.75);
        AssetLoader.loadFilters(container, w, -1, isPremium(), new PremiumButton.OnClickListener() {
            @Override
            public void onClick(PremiumButton caller, View viewClicked, int index, boolean isPremium) {
                AssetLoader.FilterData data = (AssetLoader.FilterData) caller.getTag();
                Log.d(TAG, "filter index = " + data.index);
                mImageProcessor.applyFilter(data.index);

                FlurryTracking.filterSelected(data.name);
            }
        });

        ReloadableBitmapDrawable.makeScrollReloadable(container, true);
    }

	void setupFinalizeView() {
		mFinalizeView = (FinalizeView) findViewById(R.id.vm_fv_finalize);
		mFinalizeView.setMinZoom( LayoutSizes.minZoom );
		mFinalizeView.setMaxZoom( LayoutSizes.maxZoom );
	}

    /**
     * Created in doBeforeLogoScreen so it is in the layout before init; the activity is both its
     * VirtualMakeoverGLView delegate and its glView delegate, so it gets onRender as well as the
     * hair and camera callbacks.
     */
    void setupGLView() {
        mGLView = new VirtualMakeoverGLView(this);
        mGLView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mGLView.setMaxZoom(LayoutSizes.maxZoom);
        mGLView.setMinZoom(LayoutSizes.minZoom);

        FrameLayout container = (FrameLayout) findViewById(R.id.vm_container_glview);
        container.addView(mGLView);

        mGLView.setDelegate(this);
        mGLView.setglViewDelegate(this);
        getSignals().registerAll(mGLView);
    }

	/**
	 * The processor wraps the GL view, so setupGLView must already have run.
	 */
	void setupImageProcessor() {
		mImageProcessor = new ImageProcessor(mGLView);
        mImageProcessor.setDelegate(this);
	}

    /**
     * Jewelry buttons are square at the main menu height with 2.5% padding, so a 200 px menu gives
     * 5 px; a click passes the tag's asset path to addJewelry.
     */
    void setupJewelry() {
        ClosableLayout container = (ClosableLayout) findViewById(R.id.vm_menu_jewelry);
        container.getLayoutParams().height = LayoutSizes.mainMenuHeight;

        HorizontalScrollView hsv = new HorizontalScrollView(this);
        hsv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hsv.setHorizontalScrollBarEnabled(false);

        LinearLayout items = new LinearLayout(this);
        items.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        items.setOrientation(LinearLayout.HORIZONTAL);

        int w = LayoutSizes.mainMenuHeight;
        int pad = (int) (w * 0.025);
        AssetLoader.loadJewelries(items, w, -1, pad, isPremium(), new PremiumButton.OnClickListener() {
            @Override
            public void onClick(PremiumButton caller, View viewClicked, int index, boolean isPremium) {
                String assetPath = caller.getTag().toString();
                addJewelry(assetPath);
            }
        });
        hsv.addView(items);
        ReloadableBitmapDrawable.makeScrollReloadable(items, true);

        container.addView(hsv, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToExtraMenuBar(EMenuExtra.MAIN);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToExtraMenuBar(EMenuExtra.HIDDEN);
            }
        });
    }

    void setupLoadingView() {
        mLoadingView = (LoadingLayout) findViewById(R.id.vm_lv_loading);
        mLoadingView.setDelegate(this);
    }

	/**
	 * Wires the three bottom bars. Main: photo, adjust, finalize, undo, extras. Filter bar: back,
	 * filters, covers, next. Finalize bar: back, save, email, share. Each handler checks
	 * mCurrentMenu, so a click that arrives for a bar that is no longer current does nothing.
	 */
	void setupMenuBar() {
        // Set menu height
        LinearLayout vMenu1 = (LinearLayout) findViewById(R.id.vm_menu_main);
        vMenu1.getLayoutParams().height = LayoutSizes.mainMenuHeight;

        LinearLayout vMenu2 = (LinearLayout) findViewById(R.id.vm_menu_filter);
        vMenu2.getLayoutParams().height = LayoutSizes.mainMenuHeight;

        LinearLayout vMenu3 = (LinearLayout) findViewById(R.id.vm_menu_finalize);
        vMenu3.getLayoutParams().height = LayoutSizes.mainMenuHeight;

        // Setup menu 1 buttons
        setupMenuButton(R.id.vm_btn_photo, "asset://Layout/buttonMain_01.png", R.string.menu_photo,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkIsLoading()) return;
                        resetForMenuClick();
                        hideAdjustView();
                        // The new-photo dialog opens only from the main menu.
                        if (mCurrentMenu == EMenu.MAIN) mNewPhoto.askNewPhotoOption();
                    }
                });

        setupMenuButton(R.id.vm_btn_adjust, "asset://Layout/buttonMain_02.png", R.string.menu_adjust,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkIsLoading()) return;
                        if ( mCurrentMenu == EMenu.MAIN ) {
                            // Selection is read before resetForMenuClick clears it, so a second
                            // tap only closes the adjust view instead of reopening it.
                            boolean isSelected = v.isSelected();
                            resetForMenuClick();
                            hideAdjustView();
                            if ( !isSelected ) {
                                showAdjustView();
                            }
                        }
                    }
                });

        setupMenuButton(R.id.vm_btn_finalize, "asset://Layout/buttonMain_03.png", R.string.menu_finalize,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkIsLoading()) return;
                        resetForMenuClick();
                        hideAdjustView();
                        // Clean up some memory
                        MemoryManager.triggerGC();

                        // Finalize flattens the edit, switches to FINALIZE and shows the filtered
                        // copy fitted to the view. For non-premium builds an interstitial is tried
                        // and ChartBoost is shown when it is not.
                        if ( mCurrentMenu == EMenu.MAIN ) {
                            boolean success = renderBitmapForFinalize();
                            if (success) {
                                goToMenuBar(EMenu.FINALIZE);
                                mFinalizeView.setFinalizeImage(
                                        mImageProcessor.mImageData.getFilteredImage());
                                mFinalizeView.fitContents();

                                if (!isPremium() && mAdmobInterstitial != null) {
                                    if (!mAdmobInterstitial.showInterstitial()) {
                                        ChartBoostUtils.showAd(mChartBoostLocations.get(0));
                                    }
                                }
                            } else {
                                Log.d(TAG, "failed to render finalize image.");
                            }
                        }
                    }
                });

        setupMenuButton(R.id.vm_btn_undo, "asset://Layout/buttonMain_04.png", R.string.menu_undo,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetForMenuClick();
                        hideAdjustView();
                        if (mCurrentMenu == EMenu.MAIN) {
                            // Undo shows loading and hides it once the render thread has handled
                            // the GL work the undo posted.
                            if (!mUndoManager.canUndo()) {
                                DialogUtils.makeToast(R.string.toast_noundo_message);
                            } else {
                                mLoadingView.show(R.string.loading_default);
                                mUndoManager.undo();
                                hideLoadingViewAfterGLOperations();
                            }
                        }
                    }
                });

        setupMenuButton(R.id.vm_btn_extras, "asset://Layout/buttonMain_05.png", R.string.menu_extras,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetForMenuClick();
                        hideAdjustView();
                        if (mCurrentMenu == EMenu.MAIN) {
                            // Flip between hidden/extra main
                            if (mCurrentExtraMenu == EMenuExtra.HIDDEN) {
                                goToExtraMenuBar(EMenuExtra.MAIN);
                            } else {
                                goToExtraMenuBar(EMenuExtra.HIDDEN);
                            }
                        }
                    }
                });

        // Setup menu 2 buttons
        setupMenuButton(R.id.vm_btn_back_1, "asset://Layout/buttonFilter_01.png", R.string.menu_back,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetForMenuClick();
                        // Clean up some memory
                        MemoryManager.triggerGC();
                        // Effects are redrawn before going back, and goToMenuBar(MAIN) then resets
                        // the filter to 0 and drops the filtered and final images.
                        if (mCurrentMenu == EMenu.FINALIZE) {
                            mImageProcessor.drawEffects();
                            goToMenuBar(EMenu.MAIN);
                        }
                    }
                });

        setupMenuButton(R.id.vm_btn_filters, "asset://Layout/buttonFilter_02.png", R.string.menu_filters,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetForMenuClick();
                        if (mCurrentMenu == EMenu.FINALIZE) {
                            goToFinalizeMenu(EMenuFinalize.FILTERS);
                        }
                    }
                });

        setupMenuButton(R.id.vm_btn_covers, "asset://Layout/buttonFilter_03.png", R.string.menu_covers,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetForMenuClick();
                        if (mCurrentMenu == EMenu.FINALIZE) {
                            goToFinalizeMenu(EMenuFinalize.COVERS);
                        }
                    }
                });

        setupMenuButton(R.id.vm_btn_next, "asset://Layout/buttonFilter_04.png", R.string.menu_next,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkIsLoading()) return;
                        resetForMenuClick();

                        // Summary path: clears the sharer's save record, takes the final image
                        // from the finalize view, then shows SUMMARY and may prompt for a rating.
                        if (mCurrentMenu == EMenu.FINALIZE) {
                            // Reset saves
                            mImageSharer.resetSaves();

                            // Clean up some memory
                            MemoryManager.triggerGC();

                            // Before showing summary, let's do some final rendering
                            boolean success = renderBitmapForSummary();
                            if (success) {
                                goToMenuBar(EMenu.SUMMARY);
                                mAppRater.askRateApp();
                            } else {
                                Log.d(TAG, "failed to render summary image.");
                            }
                        }
                    }
                });

        // Setup menu 3 buttons
        setupMenuButton(R.id.vm_btn_back_2, "asset://Layout/buttonFinalize_01.png", R.string.menu_back,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetForMenuClick();
                        // Clean up some memory
                        MemoryManager.triggerGC();
                        if (mCurrentMenu == EMenu.SUMMARY)
                            goToMenuBar(EMenu.FINALIZE);
                    }
                });

        setupMenuButton(R.id.vm_btn_save, "asset://Layout/buttonFinalize_02.png", R.string.menu_save,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetForMenuClick();
                        if (mCurrentMenu == EMenu.SUMMARY) {
                            // Saving runs through the storage permission check; requestPermission
                            // saves at once when access is already granted.
                            requestPermission(PERMISSIONS_FOR_SAVE);
                            FlurryTracking.shareOptionSelected("Gallery");
                        }
                    }
                });

        setupMenuButton(R.id.vm_btn_email, "asset://Layout/buttonFinalize_03.png", R.string.menu_email,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetForMenuClick();
                        if (mCurrentMenu == EMenu.SUMMARY) {
                            mImageSharer.email(getString(R.string.share_email_subject), getEmailBody());
                            FlurryTracking.shareOptionSelected("Email");
                        }
                    }
                });

        setupMenuButton(R.id.vm_btn_share, "asset://Layout/buttonFinalize_04.png", R.string.menu_share,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetForMenuClick();
                        if (mCurrentMenu == EMenu.SUMMARY) {
                            askShareOption();
                        }
                    }
                });
	}

    /**
     * Expects the layout to hold the icon at child 0 and the label at child 1; returns the layout
     * so callers can keep it.
     */
    LinearLayout setupMenuButton(int buttonId, String assetPath, int textId, OnClickListener clickListener) {
        LinearLayout l = (LinearLayout) findViewById(buttonId);
        ImageView image = (ImageView) l.getChildAt(0);
        TextView tv = (TextView) l.getChildAt(1);

        ReloadableBitmapDrawable fgDr = new ReloadableBitmapDrawable(assetPath);
        fgDr.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
        image.setImageDrawable(fgDr);

        ButtonDrawable bgDr = new ButtonDrawable();
        bgDr.toColor = getResources().getColor(R.color.highlight_gray);
        l.setBackgroundDrawable(bgDr);

        l.setOnClickListener(clickListener);

        tv.setText(textId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textMainMenu);
        tv.setTypeface(FontUtils.getHeroTypeFace());

        return l;
    }

    /**
     * Skipped for the SlideME store, leaving mModiPageDrawer null. Non-premium builds also pass
     * the premium package name to the drawer.
     */
    void setupModiPage() {
        AppKeys keys = AppKeys.getShared();

        if ( keys.appStore != AppKeys.AppStore.SlideME ) {//<-- allows exclusion of Modipage
            ModiPageConfig config = new ModiPageConfig();
            config.appName = getAppName();
            config.delegate = this;
            config.highlightColor = getResources().getColor(R.color.highlight_gray);
            if (!isPremium()) {
                config.premiumPackageName = getPremiumPackageName();
            }

            mModiPageDrawer = SmartDrawerLayout.basicSetup(this, config);
        }
    }

    void setupNewPhoto() {
        mNewPhoto = new NewPhoto(this);
        getSignals().registerAll(mNewPhoto);
    }

    void setupPremiumButton() {
        ImageButton b = (ImageButton) findViewById(R.id.vm_btn_premium);

        if (isPremium()) {
            b.setVisibility(View.GONE);// Hide if already premium
        } else {
            ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(
                    "asset://Layout/storestar.png");
            dr.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
            dr.setHasState(true);
            dr.getPressPaint().setColorFilter(
                    new PorterDuffColorFilter(getResources().getColor(
                            R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
            b.setImageDrawable(dr);
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPremiumPopup();
                }
            });
        }
    }

    void setupPremiumPopup() {
        mPremiumPopup = (PremiumPopup) findViewById(R.id.vm_popup_premium);
        if (!isPremium())
            mPremiumPopup.setPremiumPackageName(getPremiumPackageName());
    }

    /**
     * A two-step label: when the fade-in ends the label is made visible and the fade-out starts
     * after a 1000 ms offset; when the fade-out ends the label is hidden and emptied.
     * showProductLabel restarts the sequence with new text.
     */
    void setupProductAppliedLabel() {
        mProductLabel = (TextView) findViewById(R.id.vm_tv_product_label);
        mProductLabelFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        mProductLabelFadeIn.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mProductLabel.setVisibility(View.VISIBLE);
                mProductLabel.startAnimation(mProductLabelFadeOut);
            }
        });

        mProductLabelFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        mProductLabelFadeOut.setStartOffset(1000);
        mProductLabelFadeOut.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mProductLabel.setVisibility(View.INVISIBLE);
                mProductLabel.setText("");
            }
        });
    }

    void setupShadeFinder() {
        mShadeFinder = (ShadeFinderLayout) findViewById(R.id.vm_sf_finder);
        mShadeFinder.setDelegate(this);
    }

    void setupSummaryView() {
		mSummaryView = (SummaryView) findViewById(R.id.vm_sv_summary);
		mSummaryView.setBackgroundColor(Color.WHITE);
        mSummaryView.setMinZoom(LayoutSizes.minZoom);
        mSummaryView.setMaxZoom(LayoutSizes.maxZoom);
	}
	
	void  setupSunglasses() {
		ClosableLayout container = (ClosableLayout) findViewById(R.id.vm_menu_sunglasses);
		container.getLayoutParams().height = LayoutSizes.mainMenuHeight;
		
		HorizontalScrollView hsv = new HorizontalScrollView(this);
		hsv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hsv.setHorizontalScrollBarEnabled(false);

        LinearLayout items = new LinearLayout(this);
        items.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        items.setOrientation(LinearLayout.HORIZONTAL);

        int w = LayoutSizes.mainMenuHeight;
        int pad = (int) (w * 0.025);
        AssetLoader.loadSunglasses(items, w, -1, pad, isPremium(), new PremiumButton.OnClickListener() {
            @Override
            public void onClick(PremiumButton caller, View viewClicked, int index, boolean isPremium) {
                String assetPath = caller.getTag().toString();
                addSunglasses(assetPath);
            }
        });
        hsv.addView(items);
        ReloadableBitmapDrawable.makeScrollReloadable(items, true);

        container.addView(hsv, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToExtraMenuBar(EMenuExtra.MAIN);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToExtraMenuBar(EMenuExtra.HIDDEN);
            }
        });
    }

    /**
     * The slider applies only when the thumb is released, not on every progress change, so the
     * slow enhancement runs once per drag and one undo entry is recorded.
     */
    void setupTeethWhiten() {
        ClosableLayout container = (ClosableLayout) findViewById(R.id.vm_menu_teeth_whiten);
        container.getLayoutParams().height = LayoutSizes.mainMenuHeight;

        mTeethWhitenSlider = new LabelledSeekBar(this, getString(R.string.slider_label_teeth_whiten), LayoutSizes.textMainMenu);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutSizes.sliderWidthL, LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTeethWhitenSlider.setLayoutParams(rlp);
		mTeethWhitenSlider.setPadding((int)getResources().getDimension(R.dimen.padding_s),
				(int)getResources().getDimension(R.dimen.padding_s),
				(int)getResources().getDimension(R.dimen.padding_s),
				(int)getResources().getDimension(R.dimen.padding_s));
		mTeethWhitenSlider.setOnSeekBarChangeListener(new LabelledSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(LabelledSeekBar view, int progress) {
				float amount = view.getPercentProgress(progress);
				// 2 selects the teeth whitening enhancement
				mImageProcessor.applySlowFaceEnhancement(2, amount);
				mUndoManager.registerNewTeethWhitenAmount(amount);
			}

			@Override
			public void onStartTrackingTouch(LabelledSeekBar view, int progress) {
			}

			@Override
			public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser) {
			}
		});
        container.addView(mTeethWhitenSlider, false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToExtraMenuBar(EMenuExtra.MAIN);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToExtraMenuBar(EMenuExtra.HIDDEN);
            }
        });
    }

    /**
     * The GL hair undo stack gets the same size as UndoManager's, since hair states are recorded
     * in both.
     */
    void setupUndoManager() {
        mUndoManager = new UndoManager(MemoryManager.undoStackSize, this);
        mGLView.setupUndoStack(MemoryManager.undoStackSize);
    }

    /**
     * Eye color and premium flags are passed at init, and the wheel opens on its main menu.
     */
    void setupWheelMenu() {
    	mWheelMenu = (WheelMenuLayout) findViewById(R.id.vm_menu_wheel);
        mWheelMenu.init(showEyeColor(), isPremium());
        mWheelMenu.setDelegate(this);
        mWheelMenu.goToMenu(WheelMenuLayout.EMenu.MAIN);
    }

    /**
     * goToExtraMenuBar(HIDDEN) makes the wheel visible again, so the wheel is hidden after that
     * call; reversing the two lines would leave the wheel over the adjust view.
     */
    void showAdjustView() {
        findViewById(R.id.vm_btn_adjust).setSelected(true);
        mAdjustView.show(mImageProcessor.mImageData.getOriginalImage(),
                mImageProcessor.mFacePoints);
        goToExtraMenuBar(EMenuExtra.HIDDEN);
        mWheelMenu.setVisibility(View.GONE);
    }

    /**
     * Shows the original photo over the edit; does nothing when no image is loaded yet.
     */
    void showBeforeImage() {
        Bitmap bmp = mImageProcessor.mImageData.getOriginalImage();
        if ( bmp!=null ) {
            CropDrawable dr = new CropDrawable( bmp );
            dr.setBackgroundColor(getResources().getColor(R.color.background_light_gray));
            mBeforeView.setDrawable( dr );
            mBeforeView.setVisibility(View.VISIBLE);
            mBeforeButton.setSelected( true );
        }
    }

    /**
     * If the blemish view needs a full reset, the facelifted face is first recomputed on the
     * render thread, then the blemish view is rebuilt on the UI thread from the original image,
     * that face and its face box. Out-of-memory in either step hides loading, lowers memory use
     * and returns to the tool row without showing the view. Without a reset the view is still
     * shown only after a pass through the render thread.
     */
    void showBlemishView() {
        // Reset
        final boolean needUpdate = mBlemishView.checkRequireCompleteReset();
        if (needUpdate) mLoadingView.show(R.string.loading_default);

        mGLView.postOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if (needUpdate) {
                    try {
                        mImageProcessor.updateFaceliftFace();
                    } catch (OutOfMemoryError e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.hide();
                                MemoryManager.reduceForLowMemory();
                                MemoryManager.onOutOfMemoryDetected(false);
                                goToExtraMenuBar(EMenuExtra.MAIN);
                            }
                        });
                        return;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (needUpdate) {
                            try {
                                mBlemishView.doCompleteReset(mImageProcessor.mImageData.getOriginalImage(),
                                        mImageProcessor.mFaceLift.getFaceliftedFace(),
                                        mImageProcessor.mFaceLift.getFacebox(), 0, 0);
                                mLoadingView.hide();
                            } catch (OutOfMemoryError e) {
                                mLoadingView.hide();
                                MemoryManager.reduceForLowMemory();
                                MemoryManager.onOutOfMemoryDetected(false);
                                goToExtraMenuBar(EMenuExtra.MAIN);
                                return;
                            }
                        }

                        mBlemishView.show();
                    }
                });
            }
        });
    }

    void showPremiumPopup() {
        mPremiumPopup.show();
    }
    
    void showProductLabel(String text) {
    	mProductLabel.setText(text);
    	mProductLabel.startAnimation( mProductLabelFadeIn );
    }

    /**
     * Clears the selected state of every child of the three bottom bars.
     */
    void unselectAllMenuButtons() {
        LinearLayout vMenu = (LinearLayout) findViewById(R.id.vm_menu_main);
        int N = vMenu.getChildCount();
        for (int i = 0; i < N; i++) {
            vMenu.getChildAt(i).setSelected(false);
        }

        vMenu = (LinearLayout) findViewById(R.id.vm_menu_filter);
        N = vMenu.getChildCount();
        for (int i = 0; i < N; i++) {
            vMenu.getChildAt(i).setSelected(false);
        }

        vMenu = (LinearLayout) findViewById(R.id.vm_menu_finalize);
        N = vMenu.getChildCount();
        for (int i = 0; i < N; i++) {
            vMenu.getChildAt(i).setSelected(false);
        }
    }

    /******************************************
     * 
     * Delegate Handlers
     * 
     ******************************************/
    public void updateCamera() {
        // Camera number 0 counts as the first camera; any other number is passed to the GL view as
        // the second.
        if (mSupportCamera && mCameraView != null && mGLView != null) {
            boolean isSecondCamera = !(mCameraView.getCameraNumber() == 0);
            mGLView.performCameraAdjustment(isSecondCamera);
        }
    }

    /**
     * Clears the deferred flag first so onLoadingFinished does not zoom again. The bounds of all
     * face points are stretched with factors (0.5, 1, 0.5, 1), limited by the original image size,
     * and the addon view is animated there with duration 500.
     */
    void zoomToFace() {
        mNeedToZoomToFace = false;

        MFRect rect = new MFRect(mImageProcessor.mFacePoints.getAllFacePoints());
        rect.stretchBy(0.5f, 1, 0.5f, 1,
                mImageProcessor.mImageData.getOriginalImage().getWidth(),
                mImageProcessor.mImageData.getOriginalImage().getHeight());
        RectF dst = new RectF();
        rect.convertTo(dst);
        mZoomAnimator.zoomTo(dst, 500);
    }

    /*******************************************
     * Overrides
     *******************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Since && binds tighter than ||, the menu key is consumed on key down whenever the drawer
    	// exists, pairing with onKeyUp which opens it; any other key goes to the superclass.
    	return keyCode == KeyEvent.KEYCODE_MENU && mModiPageDrawer != null || super.onKeyDown(keyCode, event);
    }
    
    /**
     * The drawer opens on key up of the menu key; without a drawer the key is left to the
     * superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean handled;
    	if ( keyCode == KeyEvent.KEYCODE_MENU && mModiPageDrawer != null ) {
    		mModiPageDrawer.openDrawer();
    		handled = true;
    	} else {
    		handled = super.onKeyUp(keyCode, event);
    	}
    	return handled;
    }

    /**
     * Ignored until init finishes or when ChartBoost takes the press. The checks run in order:
     * drawer, premium popup, face detection, loading, blemish view, shade finder, then menu
     * levels: summary to finalize, finalize to main with a redraw, a tool panel to the tool row to
     * hidden, the wheel's own back step, the adjust view, and lastly the exit prompt.
     */
    @Override
    public void onBackPressed() {
        if (mActivityReady && !ChartBoostUtils.tryOnBackPressed()) {
            if (mModiPageDrawer != null &&
                    mModiPageDrawer.isDrawerOpen()) {
                mModiPageDrawer.closeDrawer();
            } else if (mPremiumPopup.onBackPressed()) {
                // Handled by the premium popup
            } else if (mFaceDetectView.cancel()) {
                // Do nothing...
            } else if (mLoadingView.isLoading()) {
                // Do nothing...
            } else if ( mBlemishView.isShown() ) {
            	//Nothing...
            } else if (mShadeFinder.isSearchBarShown()) {
                mShadeFinder.hide();
            } else if (mCurrentMenu == EMenu.SUMMARY) {
                goToMenuBar(EMenu.FINALIZE);
            } else if (mCurrentMenu == EMenu.FINALIZE) {
                mImageProcessor.drawEffects();
                goToMenuBar(EMenu.MAIN);
            } else {
                if (mCurrentExtraMenu != EMenuExtra.HIDDEN) {
                    if (mCurrentExtraMenu == EMenuExtra.MAIN)
                        goToExtraMenuBar(EMenuExtra.HIDDEN);
                    else
                        goToExtraMenuBar(EMenuExtra.MAIN);
                } else if (mWheelMenu.goBack()) {
                    // Do nothing, has already handled an action.
                } else {
                    if (mAdjustView.isShown()) {
                        hideAdjustView();
                    } else {
                        DialogUtils.askExit(this);
                    }
                }
            }
        }
    }

    /**
     * Before init has finished only one result is held, so a second early result replaces the
     * first; afterwards the superclass passes results on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult Called! request code: " + requestCode);
        if (!mActivityReady) {
            // Keep the result until init has finished
            mActivityResultBackup = new ActivityResultBackup();
            mActivityResultBackup.requestCode = requestCode;
            mActivityResultBackup.resultCode = resultCode;
            mActivityResultBackup.data = data;
        } else {
            Log.d(TAG, "Propagating activity result to subscribed classes!");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only once init has built the photo helpers; onCreate reads it back with a default
        // of 0.
        if (mNewPhoto != null && mImageProcessor != null) {
            int photoState = mNewPhoto.getState();
            outState.putInt(INSTANCE_STATE_GETTING_PHOTO, photoState);
            Log.d(TAG, "onSaveInstanceState - getting photo state " + photoState);
        }
    }

    /*******************************************
     * Delegates
     *******************************************/  
    @Override
    public Bitmap getShareBitmap(ImageSharer caller) {
    	return mImageProcessor.mImageData.getFinalImage();
    }
    
    @Override
    public ArrayList<Bitmap> getShareBitmaps(ImageSharer caller) {
    	// Original first, then the final image.
    	ArrayList<Bitmap> images = new ArrayList<Bitmap>();
    	images.add( mImageProcessor.mImageData.getOriginalImage() );
    	images.add( mImageProcessor.mImageData.getFinalImage() );
    	return images;
    }
    
    @Override
    public Activity getActivity(NewPhoto caller) {
    	return this;
    }
    
    @Override
    public void loadFacepointsFor(NewPhoto caller, String filePath, float scale) {
        String filePathWithoutExtension = FilePaths.removeExtension(filePath);
        if ( filePathWithoutExtension.startsWith("asset://") ) {
            Log.d(TAG, "load facepoints for models");

            // The model index is the last number in the path
            String[] parts = filePathWithoutExtension.replaceAll("[^0-9]+", " ").split(" ");
            int modelIndex = Integer.parseInt(parts[ parts.length-1 ]);

            mImageProcessor.mFacePoints.load("asset://Models/ModelCoordinates.plist", modelIndex);
            mImageProcessor.setSaveModel(false);
            mImageProcessor.setSavedFilename(null);
        } else {
            Log.d(TAG, "load facepoints for user photo");

            String facepointsPath = filePathWithoutExtension + ".dat";
            boolean success = false;

            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(facepointsPath);
                DataInputStream dataIn = new DataInputStream(fileIn);
                mImageProcessor.mFacePoints.load(dataIn);
                success = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fileIn);
            }

            if (!success) {
                throw new RuntimeException(
                        "Failed to load facepoints. " + facepointsPath);
            }

            // The base name without extension is kept as the saved filename, so a later adjustment
            // saves only the points for this photo.
            String filenameNoExt = FilePaths.removeExtension(FilePaths.getBaseName(facepointsPath));
            mImageProcessor.setSaveModel(true);
            mImageProcessor.setSavedFilename(filenameNoExt);
        }

        mImageProcessor.mFacePoints.scalePoints(scale);
        mImageProcessor.updateFacepoints();
    }
    
    @Override
    public void onAdjustSelected(NewPhoto caller) {
    }
    
    /**
     * Falls back to the default model only when no image is loaded yet; otherwise the current
     * image stays.
     */
    @Override
    public void onBadPhotoSelected(NewPhoto caller) {
    	boolean isImageSet = mImageProcessor.mImageData.isImageSet();
    	Log.d(TAG, "onBadPhotoSelected, is bitmap selected? " + isImageSet );
    	if ( !isImageSet ) {
    		mNewPhoto.startDefaultModel();
    	}
    }
    
    int mFailCounter;
    
    /**
     * Resets all state, then hands the bitmap to ImageData. On failure the bitmap is recycled and
     * the default model is tried instead. The counter allows four such retries: at counts 0, 1, 2
     * and 3 the check passes and the count rises; a failure at 4 throws with the size and memory
     * info. A success after earlier failures shows a dialog and resets the count.
     */
    @Override
    public void onBitmapSelected(NewPhoto caller, Bitmap bmp, float scale, boolean isModel) {
    	if ( bmp == null ) {
    		throw new NullPointerException("Input bitmap must not be null.");
    	}

        MemoryManager.printBitmapInfo(bmp, "New Photo");

    	resetForNewPhoto();

        boolean success = mImageProcessor.mImageData.setNewImage(bmp, scale);
        if ( !success ) {
        	if ( mFailCounter>3 ) {
        		String error = "MDFC - Device out of memory. " +
    				bmp.getWidth() + " x " + bmp.getHeight() + " " +
    				MemoryManager.getMemoryInfo();
        		throw new RuntimeException(error);
        	}

            bmp.recycle();
            System.gc();
        	
        	mFailCounter++;
            mNewPhoto.startDefaultModel();
    	} else {
            if (mFailCounter != 0) {
	    		DialogUtils.showOk(this,
	    				R.string.dialogok_nomem_photo_title,
	    				R.string.dialogok_nomem_photo_message);
    		}
    		mFailCounter = 0;

            // The GL view displays the processed image, and the overlays take the loaded bitmap's
            // size.
            mGLView.setImage(mImageProcessor.mImageData.getProcessedImage());
            adjustToNewPhotoSize(bmp.getWidth(), bmp.getHeight());

            mImageProcessor.mEffects.setContainFace(true);

            // Models draw their effects and fit at once; user photos run face detection on the
            // bitmap instead, which continues in onFacePointsDetected and the adjust view.
            if (isModel) {
                mImageProcessor.drawEffects();
                mGLView.fitContents();
            } else {
                mImageProcessor.setSaveModel(false);
                mImageProcessor.setSavedFilename(null);
	    		mFaceDetectView.detect(bmp, mImageProcessor.mFacePoints);
	    		
	    		// Re-fit once the adjustment is complete, not here.
	    		mNeedToFitContents = true;
            }
    	}
    }
    
    @Override
    public void onResetSelected(NewPhoto caller) {
    	askClearPhoto();
    }

    /** Retrieve matrix from gl view for addon view. */
    @Override
    public void onRender(glView view) {
        // The flag is off while the GL matrix goes out to the synced views, so the addon view's
        // change listener does not send it back to the GL view.
        mGLView.canUpdateMatrix = false;
        mSynchMatrixListener.setMatrix(mGLView.getCurrentMatrix());
        mGLView.canUpdateMatrix = true;
    }
    
    @Override
    public void onRenderBegan(glView view) { };
    
    @Override
    public void onFaceDetectionStarted(FaceDetectView caller) {
    	mLoadingView.showFull( R.string.loading_detect );
    }
    
    /**
     * After detection the user is asked whether to keep the photo, and the adjust view opens for
     * correcting the points.
     */
    @Override
    public void onFacePointsDetected(FaceDetectView caller) {
    	mLoadingView.hideFull();
        askSaveNewModel();
        showAdjustView();
    }
    
    /**
     * Runs when the user finishes adjusting. Undo is cleared. If saving was chosen, a photo not
     * yet saved is stored with its points, or only the points are written for one saved before.
     * The points are then pushed to the processor, teeth mode is left if the mouth is now closed,
     * the blemish view is flagged for rebuild and effects are redrawn; a fit deferred by
     * onBitmapSelected happens here.
     */
    @Override
    public void onAdjustmentComplete(AdjustView caller) {
        clearUndoStack();
    	findViewById(R.id.vm_btn_adjust).setSelected(false);
    	mWheelMenu.setVisibility(View.VISIBLE);
    	
    	if ( mImageProcessor.getSaveModel() ) {
    		String filename = mImageProcessor.getSavedFilename();
    		if ( filename==null ) {
    			filename = mNewPhoto.saveUserPhoto(mImageProcessor.mImageData.getOriginalImage(), mImageProcessor.mFacePoints, mImageProcessor.mImageData.getOriginalVsLoadedScale());
				mImageProcessor.setSavedFilename(filename);
    		} else {
    			mNewPhoto.saveFacepointsOnly(filename,
    					mImageProcessor.mFacePoints,
    					mImageProcessor.mImageData.getOriginalVsLoadedScale());
    		}
    	}
    	
    	mImageProcessor.updateFacepoints();

        if ( mCurrentExtraMenu==EMenuExtra.TEETH && !mImageProcessor.mFacePoints.getIsMouthOpen() ) {
    		goToExtraMenuBar( EMenuExtra.MAIN );
    	}

        mBlemishView.requestCompleteReset();
        mImageProcessor.drawEffects();
        if ( mNeedToFitContents ) {
        	mGLView.fitContents();
        	mNeedToFitContents = false;
        }
    }
    
    @Override
    public void imageCaptured(CameraView caller, Bitmap bmp) {}
    
    @Override
    public void willCapture(CameraView caller) {}
    
    @Override
    public void cancelCapture(CameraView caller) {}
    
    @Override
    public void previewFailed(CameraView caller) {}
    
    @Override
    public void onCloseButtonSelected(CameraView caller) {}

    /**
     * Carries one camera frame to the render thread; a single instance is reused for every frame.
     * data is cleared after the upload so the frame array is not held, and super.run() is called
     * last so RunnableWaiter's own run logic follows the upload.
     */
    class PreviewRunnable extends RunnableWaiter {
        byte[] data;
        int width;
        int height;

        public void run() {
            mGLView.updateCamera(data, width, height);
            data = null;

            super.run();
        }
    };
    PreviewRunnable previewRunnable;

    /**
     * The reused runnable's fields are written between lock() and unlockOnSignal(), around the
     * post. The loading view shown when the mirror opened is hidden once the render thread has
     * handled this frame.
     */
    @Override
    public void onPreviewFrame(CameraView caller, byte[] data, int width, int height) {
        if (previewRunnable == null) {
            previewRunnable = new PreviewRunnable();
        }
        previewRunnable.lock();
        previewRunnable.data = data;
        previewRunnable.width = width;
        previewRunnable.height = height;
        mGLView.postOnRenderThread(previewRunnable);
        previewRunnable.unlockOnSignal();
        hideLoadingViewAfterGLOperations();
    }

    @Override
    public void switchCamera(VirtualMakeoverGLView caller) {
        mCameraView.nextCamera();
        updateCamera();
    }

    @Override
    public void closeCamera(VirtualMakeoverGLView caller) {
        goToExtraMenuBar(EMenuExtra.MAIN);
    }
    
    /**
     * Called on the GL thread, while zooming must run on the UI thread. If loading is showing, the
     * zoom waits for onLoadingFinished.
     */
    @Override
	public void onHairstyleApplied(VirtualMakeoverGLView caller) {
    	mGLView.assertOnGLThread();
    	
    	runOnUiThread( new Runnable() {
			@Override
			public void run() {
                if (mLoadingView.isLoading()) {
                    mNeedToZoomToFace = true;
                } else {
                    zoomToFace();
                }
			}
    	});
    }
    
    /**
     * Keeps UndoManager in step with the GL view's hair undo stack: each saved state adds an entry
     * and each removed state drops the last one.
     */
    @Override
    public void onHairStateSaved(VirtualMakeoverGLView caller) {
    	mUndoManager.registerNewHairMeshId();
    }

    @Override
    public void onLastHairStateRemoved(VirtualMakeoverGLView caller) {
    	mUndoManager.removeLastUndo();
    }
    
    /**
     * The size index maps to a diameter: 0 is 2 dp, 1 is 4 dp, 2 is 8 dp, any other value 4 dp.
     * The eraser paints transparent at double size, so size 2 becomes 16 dp.
     */
    @Override
	public void onPenSelected(DrawingToolLayout caller, int color, int size, boolean isEraser) {
		int diameter = 0;
		switch ( size ) {
		case 0:
			diameter = DeviceInfo.dpToPixels(2);
			break;
		case 1:
			diameter = DeviceInfo.dpToPixels(4);
			break;
		case 2:
			diameter = DeviceInfo.dpToPixels(8);
			break;
		default:
			diameter = DeviceInfo.dpToPixels(4);
			break;
		}
		
		if ( isEraser ) {
			color = Color.TRANSPARENT;
			diameter *= 2;
		}
		
		mCrayonView.setErase(isEraser);
		mCrayonView.setBrushColor(color);
		mCrayonView.setBrushSize(diameter);
        FlurryTracking.crayonSizeSelected(size);
	}

    @Override
	public void onCancelClicked(BlemishView caller) {
		goToExtraMenuBar(EMenuExtra.MAIN);
	}
	
	// Regardless of whether user has blemished or not
	// simply generate the mask.
    @Override
	public void onSaveClicked(BlemishView caller) {
		// Returns to the tool row, redraws with the blemish result, then records the current mask
		// for undo.
		goToExtraMenuBar(EMenuExtra.MAIN);
		
		mImageProcessor.drawEffects();

		mUndoManager.registerNewBlemishMask(mBlemishView.getAlphaMask());
	}
    
    @Override
    public BlemishView getBlemishView(ImageProcessor caller) {
    	return mBlemishView;
    }

    @Override
	public void onEffectSelected(ImageProcessor caller) {
		hideBeforeView();
		mLoadingView.show(R.string.loading_default);
	}
	
    /**
     * Asserted to run on the GL thread; the loading view can only be hidden on the UI thread.
     */
    @Override
	public void onEffectApplied(ImageProcessor caller) {
    	mGLView.assertOnGLThread();
    	
		runOnUiThread(new Runnable() {
    		@Override
        	public void run() {
    			mLoadingView.hide();
        	}
    	});
	}
	
    @Override
	public void onFilterSelected(ImageProcessor caller) {
    	mLoadingView.show(R.string.loading_default);
	}
    
    /**
     * The finalize view is invalidated on the UI thread so it redraws with the filtered image.
     */
    @Override
    public void onFilterApplied(ImageProcessor caller) {
    	runOnUiThread(new Runnable() {
    		@Override
        	public void run() {
    			mFinalizeView.invalidate();
    			mLoadingView.hide();
        	}
    	});
	}
    
    /**
     * Yes starts the update and shows a toast, Later postpones it; each choice, including
     * dismissing the dialog, is logged.
     */
    @Override
    public void onAskUserForUpdate(DatabaseManager caller) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_update_title)
              .setMessage(R.string.dialog_update_message)
              .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            	 @Override
        	     public void onClick(DialogInterface dialog, int which) {
            	 	mDatabase.updateData();
                    DialogUtils.makeToast(R.string.toast_update_message);
                    FlurryTracking.updateOptionSelected("Yes");
        	     }
              })
              .setNegativeButton(R.string.dialog_later, new DialogInterface.OnClickListener() {
            	 @Override
            	 public void onClick(DialogInterface dialog, int which) {
            		  mDatabase.postponeUpdate();
                      FlurryTracking.updateOptionSelected("Later");
            	 }
               })
               .setOnCancelListener(new OnCancelListener() {
                   @Override
                   public void onCancel(DialogInterface dialogInterface) {
                       FlurryTracking.updateOptionSelected("Cancel");
                   }
               })
               .show();
    }

    /** Callback when the database is ready to be loaded. */
    @Override
    public void onLoadFinished(DatabaseManager caller, String hairstylesDir) {
        // Fills looks and hairstyles from the given directory and the ten default trays, marks the
        // database ready, and hides the loading view shown in setupDatabase after pending GL work.
        Log.d(TAG, "hairstyleDir: " + hairstylesDir);
        mWheelMenu.loadLooks(hairstylesDir, mDatabase.mLooksData, isPremium());
        mWheelMenu.loadHairstyles(hairstylesDir, mDatabase.mHairstylesData, isPremium());
        for (int index = 0; index < 10; index++) {
            ArrayList<ProductsData> array = mDatabase.getProductsDataByCategory(index);
            mWheelMenu.loadProducts(index, array, false);
        }

        mDatabaseReady = true;
        hideLoadingViewAfterGLOperations();
    }

    @Override
    public void onUpdateFinished(DatabaseManager caller, boolean success) {
        if (success) {
            DialogUtils.showOk(this,
                    R.string.dialogok_update_title,
                    R.string.dialogok_update_success_message);
        } else {
            DialogUtils.showOk(this,
                    R.string.dialogok_update_title,
                    R.string.dialogok_update_failure_message);
        }
    }

    @Override
    public void onUpdateProgressChanged(DatabaseManager caller, int progress) {
        Log.d(TAG, "Update progress: " + progress);
        mUpdateProgress.setProgress(progress);
        // The bar is visible while an update is in progress and disappears at exactly 100.
        if (progress == 100) {
            mUpdateProgress.setVisibility(View.GONE);
        } else {
            mUpdateProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a product label only for real products, with a non-negative id and a name. Example:
     * brand "rose", name "Gloss", shade "Pink" gives "ROSE\nGloss in Pink"; the brand is
     * uppercased with Locale.US so the result does not depend on the device locale. The makeup
     * value is then set, drawn, and the full makeup array and product record are recorded for
     * undo.
     */
    @Override
    public void onMakeupSelected(WheelMenuLayout caller, ProductsData data, int style, int location) {
    	if ( data.ProductId>=0 && data.name!=null ) {
    		String productStr = "";
    		if ( data.brand!=null && data.brand.length()>0 ) {
    			productStr += data.brand.toUpperCase(Locale.US) + "\n";
    		}
    		productStr += data.name;
    		if ( data.shade!=null && data.shade.length()>0 ) {
    			productStr += " in " + data.shade;
    		}
    		showProductLabel(productStr);
    	}
        mImageProcessor.mEffects.setMakeupValue(data, style, location);
        mImageProcessor.drawEffects();
        mUndoManager.registerNewMakeup(
                mImageProcessor.mEffects.getMakeupArray(),
                mImageProcessor.mEffects.getProductRecord());
    }
    
    @Override
    public void onOptionChanged(WheelMenuLayout caller, int makeup, int style, int location) {
    	// Same flow as a product pick, without a label: set, redraw, record the whole makeup state
    	// for undo.
    	mImageProcessor.mEffects.setMakeupValue(makeup, style, location);
    	mImageProcessor.drawEffects();
    	mUndoManager.registerNewMakeup(
    			mImageProcessor.mEffects.getMakeupArray(),
    			mImageProcessor.mEffects.getProductRecord());
    }
    
    @Override
    public void onAmountChanged(WheelMenuLayout caller, int makeup, int style, int location, float amount) {
    	// Amount changes record the full makeup state as well, so undo restores the previous
    	// amount.
    	mImageProcessor.mEffects.setMakeupValue(makeup, style, location, amount);
    	mImageProcessor.drawEffects();
    	mUndoManager.registerNewMakeup(
    			mImageProcessor.mEffects.getMakeupArray(),
    			mImageProcessor.mEffects.getProductRecord());
    }
    
    /**
     * One undo entry per hair color, with loading kept up until the GL change has been handled.
     */
    @Override
    public void onHairColorSelected(WheelMenuLayout caller, ColorData color) {
    	mLoadingView.show(R.string.loading_default);
    	hideBeforeView();
    	mGLView.setHairColor(color);
    	mUndoManager.registerNewHairColor(color);
    	hideLoadingViewAfterGLOperations();
    }

    @Override
    public void onHairstylesSelected(WheelMenuLayout caller, HairstylesData data) {
        mLoadingView.show(R.string.loading_default);
        hideBeforeView();
        // The current hair is saved before the new style is set, so the GL undo stack can return
        // to it.
        mGLView.saveForUndo();
        mGLView.setHairstyle(mDatabase.getCurrentHairstylesDir(), data);
        mUndoManager.registerNewHairstyle(data);
        hideLoadingViewAfterGLOperations();
    }
    
    /**
     * A look replaces both hair and makeup: the hair is removed and the makeup reset first. Null
     * data clears to no look, and the undo entry then holds null hair. Hair color options are
     * shown only when a look is applied.
     */
    @Override
    public void onLooksSelected(WheelMenuLayout caller, LooksData data) {
    	mLoadingView.show(R.string.loading_default);
    	mGLView.saveForUndo();
        mGLView.removeHair();
        mImageProcessor.mEffects.resetMakeupValues();
        
        HairstylesData hairData = null;
        
        if ( data!=null ) {
            hairData = data.hairData;
        	mGLView.setHairstyle(mDatabase.getCurrentHairstylesDir(), hairData);
        	mImageProcessor.mEffects.setMakeupValues(data.products);
        	mWheelMenu.setShowHairColor(true);
        }
        mImageProcessor.drawEffects();
        mUndoManager.registerNewLook(hairData,
                mImageProcessor.mEffects.getMakeupArray(),
                mImageProcessor.mEffects.getProductRecord());
        hideLoadingViewAfterGLOperations();
    }
    
    @Override
    public void onEyeColorSelected(WheelMenuLayout caller, String path) {
    	mLoadingView.show(R.string.loading_default);
    	
    	// A null or empty path removes the eye color. Redraw and undo happen only on success,
    	// while loading is hidden either way.
    	boolean success = true;
    	if ( path==null || path.length()==0 ) {
    		mImageProcessor.mEyeColor.removeEyeColor();
    	} else {
    		success = mImageProcessor.mEyeColor.setEyeColor(path);
    	}
    	
    	if ( success ) {
    		mImageProcessor.drawEffects();
    		mUndoManager.registerNewEyeColor(
    				mImageProcessor.mEyeColor.getAssetPath(),
    				mImageProcessor.mEyeColor.getOpacity());
    	}
    	
    	hideLoadingViewAfterGLOperations();
    }
    
    @Override
    public void onEyeColorOpacityChanged(WheelMenuLayout caller, int alpha ) {
    	// Ignored when no eye color is set, so the slider alone cannot create an undo entry.
    	if ( mImageProcessor.mEyeColor.isEyeColorSet() ) {
    		mLoadingView.show(R.string.loading_default);
    		mImageProcessor.mEyeColor.setOpacity(alpha);
    		mImageProcessor.drawEffects();
			mUndoManager.registerNewEyeColor(
    				mImageProcessor.mEyeColor.getAssetPath(),
    				mImageProcessor.mEyeColor.getOpacity());
    		hideLoadingViewAfterGLOperations();
    	}
    }
    
    @Override
    public int getEyeColorOpacity(WheelMenuLayout caller) {
    	return mImageProcessor.mEyeColor.getOpacity();
    }
  
    @Override
    public void enableHairMovement(WheelMenuLayout caller, boolean enable) {
        mGLView.setHairMoveEnabled(enable);
    }
    
    @Override
    public void onWheelMenuChanged(WheelMenuLayout caller, WheelMenuLayout.EMenu newMenu) {
    	hideBeforeView();
    }
    
    @Override
    public void onLockedItemSelected(WheelMenuLayout caller) {
    	showPremiumPopup();
    }
    
    /*************************************************************
     * 
     * UndoManager::UndoFunctions
     * 
     *************************************************************/
    
    @Override
    public void undoHairstyles(UndoManager caller, HairstylesData data) {
    	// Undo callbacks restore one kind of state each; UndoManager then calls redraw where
    	// needed.
    	mGLView.setHairstyle( mDatabase.getCurrentHairstylesDir(), data );
    }
    
    @Override
    public void undoHairColor(UndoManager caller, ColorData data) {
    	mGLView.setHairColor(data);
    }
    
    @Override
    public void undoMakeup(UndoManager caller, MakeupData[] data, ProductRecord productRecord) {
    	// The wheel is updated from the restored product record so its selection matches the
    	// makeup shown.
    	mImageProcessor.mEffects.setMakeupValues(data, productRecord);
        mWheelMenu.updateBasedOn(productRecord);
    }
    
    @Override
    public void undoBlemish(UndoManager caller, Bitmap mask) {
    	mBlemishView.setBlemishMask(mask);
    }
    
    @Override
    public void undoTeethWhiten(UndoManager caller, float amount) {
    	// The slider is moved to the restored amount so it matches the image.
    	mImageProcessor.applySlowFaceEnhancement(2, amount);
    	mTeethWhitenSlider.setProgressPercent(amount);
    }
    
    @Override
    public void undoEyeColor(UndoManager caller, String path, int alpha) {
    	// Restores path and opacity; if the eye color menu is open it is entered again so its
    	// controls show the restored values.
    	if ( path==null || path.length()==0 ) {
    		mImageProcessor.mEyeColor.removeEyeColor();
    	} else {
    		mImageProcessor.mEyeColor.setEyeColor(path);
    	}
    	mImageProcessor.mEyeColor.setOpacity(alpha);
    	if ( mWheelMenu.getCurrentMenu()==WheelMenuLayout.EMenu.EYE_COLOR ) {
    		mWheelMenu.goToMenu(WheelMenuLayout.EMenu.EYE_COLOR);
    	}
    }
    
    @Override
    public void undoHairMesh(UndoManager caller, int meshId) {
    	// meshId is not used; the GL view steps back through its own hair stack.
    	mGLView.performUndo();
    }
    
    @Override
    public void redraw(UndoManager caller) {
    	mImageProcessor.drawEffects();
    }
    
    /*******************************************
     * 
     * Shade Finder delegates
     * 
     *******************************************/
    
    @Override
    public void onShadeFinderClicked(WheelMenuLayout caller, int category) {
    	mShadeFinder.start(category);
    }
    
    @Override
    public void onResetFilterClicked(WheelMenuLayout caller, int category) {
    	// Restores the category's default tray after a shade-finder search.
    	ArrayList<ProductsData> dataArray = mDatabase.getProductsDataByCategory(category); 
    	mWheelMenu.loadProducts( category, dataArray, false );
    }
    
    @Override
    public void searchForKeyword(ShadeFinderLayout caller, int category, String keyword) {
    	// A null or empty keyword, or no results, shows the not-found dialog and keeps the tray;
    	// otherwise the results replace the tray with the search flag true and the finder closes.
    	boolean badSearch = false;
    	
    	ArrayList<ProductsData> result = null;
    	if ( keyword==null || keyword.length()==0 ) {
    		badSearch = true;
    	} else {
    		result = mDatabase.getProductsDataByKeyword(category, keyword);
    	}
    	
    	if ( badSearch || result == null || result.size()==0 ) {
    		DialogUtils.showOk(this,
    				R.string.dialogok_notfound_title,
    				R.string.dialogok_notfound_message );
    	} else {
    		mWheelMenu.loadProducts(category, result, true); 
    		mShadeFinder.hide();
    	}
    }
    
    @Override
    public Activity getActivity(ShadeFinderLayout caller) {
    	return this;
    }
    
    @Override
    public String[] getBrandNames(ShadeFinderLayout caller, int category) {
    	return mDatabase.getProductsBrandsByCategory(category);
    }
    
    @Override
    public ArrayList<DatabaseManager.EColor> getColors(ShadeFinderLayout caller, int category) {
    	return mDatabase.getProductsColorByCategory(category);
    }
    
    @Override
    public void searchForColor(ShadeFinderLayout caller, int category, int color) {
    	ArrayList<ProductsData> dataArray = mDatabase.getProductsDataByColor(category, color);
    	mWheelMenu.loadProducts( category, dataArray, true );
    }
    
    @Override
    public void searchForBrand(ShadeFinderLayout caller, int category, String brand) {
    	ArrayList<ProductsData> dataArray = mDatabase.getProductsDataByBrand(category, brand);
    	mWheelMenu.loadProducts(category, dataArray, true);
    }

    /*******************************************
     *
     * Other Delegates
     *
     *******************************************/
    @Override
    public void onLoadingFinished(LoadingLayout caller) {
        // Zoom to face if it was deferred while loading.
        if (mNeedToZoomToFace) {
            zoomToFace();
        }
    }

    @Override
    public void onRateSelected(ModiPage caller) {
        mAppRater.disableReminder();
    }

    /*******************************************
     *
     * Permissions Delegates
     *
     *******************************************/
    @Override
    public void requestPermission(int permissionRequested) {
        // For each action the needed permissions are checked; if any is missing they are requested
        // with the same code and the action waits, otherwise it runs now. Taking a photo needs
        // camera and storage, gallery and save need storage, and the mirror needs the camera.
        switch (permissionRequested) {
            case PERMISSIONS_FOR_TAKE_PHOTO:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{ Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            PERMISSIONS_FOR_TAKE_PHOTO);
                } else {
                    mNewPhoto.startCamera();
                }
                break;
            case PERMISSIONS_FOR_GALLERY:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            PERMISSIONS_FOR_GALLERY);
                } else {
                    mNewPhoto.startGallery();
                }
                break;
            case PERMISSIONS_FOR_MIRROR:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{ Manifest.permission.CAMERA },
                            PERMISSIONS_FOR_MIRROR);
                } else {
                    FrameLayout container = (FrameLayout) findViewById(R.id.vm_container_camera);

                    // The loading view stays up until the first preview frame's GL work hides it
                    // in onPreviewFrame.
                    mLoadingView.show(R.string.loading_camera);
                    container.setVisibility(View.VISIBLE);
                    mGLView.showCamera(true);
                    updateCamera();
                }
                break;
            case PERMISSIONS_FOR_SAVE:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_FOR_SAVE);
                } else {
                    mImageSharer.save();
                }
                break;
        }
    }

    /**
     * The actual permission state is checked again instead of grantResults, and the action is
     * repeated only when access is now granted; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_FOR_TAKE_PHOTO:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // Try again now, it should work!
                    mNewPhoto.startCamera();
                }
                break;
            case PERMISSIONS_FOR_GALLERY:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // Try again now, it should work!
                    mNewPhoto.startGallery();
                }
                break;
            case PERMISSIONS_FOR_MIRROR:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    // Try again now, it should work!
                    FrameLayout container = (FrameLayout) findViewById(R.id.vm_container_camera);

                    mLoadingView.show(R.string.loading_camera);
                    container.setVisibility(View.VISIBLE);
                    mGLView.showCamera(true);
                    updateCamera();
                }
                break;
            case PERMISSIONS_FOR_SAVE:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // Try again now, it should work!
                    mImageSharer.save();
                }
                break;
        }
    }

    /**
     * Holds one onActivityResult call that arrived before init finished, so init can replay it.
     */
    static class ActivityResultBackup {
        int requestCode;
        int resultCode;
        Intent data;
    }
}
