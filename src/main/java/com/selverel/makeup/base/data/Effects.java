/*
 * Keeps the face-editing state the native renderer draws with: three enhancement strengths, one
 * MakeupData slot per makeup tool, a filter index and a ProductRecord of the applied products.
 * Setters change the Java-side fields and then call updateJNI, except setContainFace, which posts
 * its own call. updateJNI posts a Runnable to VirtualMakeoverGLView's render thread that pushes
 * all of this state through its jni calls. The Runnable reads the fields when it runs, so the
 * render thread sees whatever the last setter left. getToolOptionPair turns a category, style and
 * location into the slot to write and the option to send.
 */
package com.selverel.makeup.base.data;

import android.util.Log;

import com.selverel.makeup.base.layout.VirtualMakeoverGLView;

import java.util.ArrayList;

public class Effects
{
	/**
	 * Values sent as the option of a tool slot: four styles each for blush, liner, mascara and
	 * shadow. LAST is the count.
	 */
	public static class MakeupOption
	{
		public static final int BLUSH_1	= 0;
		public static final int BLUSH_2  = 1;
		public static final int BLUSH_3  = 2;
		public static final int BLUSH_4  = 3;
		
		public static final int LINER_1  = 4;
		public static final int LINER_2  = 5;
		public static final int LINER_3  = 6;
		public static final int LINER_4  = 7;
		
		public static final int MASCARA_1  = 8;
		public static final int MASCARA_2  = 9;
		public static final int MASCARA_3  = 10;
		public static final int MASCARA_4  = 11;
		
		public static final int SHADOW_1   = 12;
		public static final int SHADOW_2   = 13;
		public static final int SHADOW_3   = 14;
		public static final int SHADOW_4   = 15;
		
		public static final int LAST = 16;
	}
	
	/**
	 * Indices into mMakeupArray, also passed as the first argument of jniSetMakeupValues. LAST is
	 * the array length.
	 */
	public static class MakeupTool
	{
		public static final int FOUNDATION 			= 0;

		public static final int BLUSH 				= 1;
		public static final int CONCEALER			= 2;
		
		public static final int LIP_COLOR			= 3;
		public static final int LIP_GLOSS			= 4;
		public static final int LIP_LINER 			= 5;

		public static final int LINERS 				= 6;
  
		public static final int MASCARA				= 7;	
  
		public static final int BROWS  				= 8;
   
	    // Shadow
		public static final int SHADOW_1_1 			= 9;
		/**
		 * Shadow slots are per style and location: style 1 has one slot, styles 2 and 4 have two,
		 * and style 3 has three, matching getToolOptionPair.
		 */
		public static final int SHADOW_2_1 			= 10;
		public static final int SHADOW_2_2 			= 11;
		public static final int SHADOW_3_1 			= 12;
		public static final int SHADOW_3_2	 		= 13;
		public static final int SHADOW_3_3 			= 14;
		public static final int SHADOW_4_1 			= 15;
		public static final int SHADOW_4_2 			= 16;
		
		public static final int LAST				= 17;
	}
	
	/**
	 * Indices into mSlowFaceEnhancement, each sent through jniSetSlowEnhancementValue.
	 */
	public static class SlowFaceEnhance
	{
		public static final int FACELIFT 		= 0;
		public static final int EYE_BRIGHTEN 	= 1;
		public static final int TEETH_WHITENING = 2;
		
		public static final int LAST 	    = 3;
	}
	
	/**
	 * Result of getToolOptionPair. A value of -1 in either field means there is no mapping, and
	 * callers skip the work when tool is negative.
	 */
	public static class ToolOptionPair
	{
		public int tool;
		public int option;
		
		public ToolOptionPair()
		{
			tool = -1;
			option = -1;
		}
	}
	
	private final String TAG = Effects.class.getSimpleName();
	
	//Data
	VirtualMakeoverGLView mGLView;
	boolean mContainFace;
	/**
	 * Strengths indexed by SlowFaceEnhance, zero until they are set.
	 */
	float mSlowFaceEnhancement[];
	/**
	 * One entry per MakeupTool index. The array is allocated in the constructor and then changed
	 * in place; it is never replaced.
	 */
	MakeupData mMakeupArray[];
	int mFilterIndex;	
	int mCoverIndex;
	/**
	 * Applied products, kept by the category, style and location that its add and remove calls
	 * receive.
	 */
	ProductRecord mProductRecord;
	
	public Effects(VirtualMakeoverGLView glView)
	{
		mGLView = glView;
		// mGLView must be assigned before this call, because setContainFace posts to it.
		setContainFace(false);
		
		mSlowFaceEnhancement = new float[SlowFaceEnhance.LAST];
		mMakeupArray = new MakeupData[MakeupTool.LAST];
        for(int i = 0; i < MakeupTool.LAST; i++)
          	mMakeupArray[i] = new MakeupData();
        mFilterIndex = 0;

        mProductRecord = new ProductRecord();
	}

	/**
	 * Clears every tool slot and the product record, but keeps the enhancement strengths and the
	 * filter index; resetValues clears those as well.
	 */
	public void resetMakeupValues()
	{
        for(int i = 0; i < MakeupTool.LAST; i++)
          	mMakeupArray[i].reset();
        
        mProductRecord.clear();
        
        updateJNI();
	}
	
	public void resetValues()
	{
		for(int i = 0; i < SlowFaceEnhance.LAST; i++)
			mSlowFaceEnhancement[i] = 0.0f;

        for(int i = 0; i < MakeupTool.LAST; i++)
          	mMakeupArray[i].reset();
        
        mProductRecord.clear();
        
        mFilterIndex = 0;
        updateJNI();
	}
	
	//Data Access
   
   public void setContainFace(boolean contain)
   {
     mContainFace = contain;
     // The Runnable reads mContainFace when it runs, so two quick calls both send the later value.
     mGLView.postOnRenderThread(new Runnable()
     {
       public void run()
       {
         mGLView.jniSetContainFace(mContainFace ? 1 : 0);
       }
     });
   }
   
   public boolean getContainFace()
   { return mContainFace; }
    
    public ArrayList<ProductsData> getProductList()
    { return mProductRecord.getProductList(); }

    public ProductRecord getProductRecord()
    { return mProductRecord; }
    
    /**
     * Returns the live array; changes made through it reach the renderer only on the next
     * updateJNI.
     */
    public MakeupData[] getMakeupArray()
    { return mMakeupArray; }

    public int getFilterIndex()
    { return mFilterIndex; }

    public void setFilterIndex(int filterIndex)
    {
        mFilterIndex = filterIndex;
        updateJNI();
    }

    /**
     * Applies a list of product usages in one pass and posts a single update at the end. Each
     * product overwrites its slot's color, gloss and glitter, takes its intensity from the usage
     * amount and its option from the mapping, and is added to the record. A usage with no tool
     * mapping is logged and skipped.
     */
    public void setMakeupValues(ArrayList<ProductUsageData> listData)
    {
        for (ProductUsageData data : listData)
        {
            ToolOptionPair pair = getToolOptionPair(data.product.category, data.style, data.location);

            if(pair.tool < 0)
            {
                Log.e(TAG, "Unsupported makeup category");
                continue;
            }

            MakeupData makeup = mMakeupArray[pair.tool];
            makeup.color = data.product.color;
            makeup.intensity = data.amount;
            makeup.gloss = data.product.gloss;
            makeup.glitter = data.product.glitter;
            makeup.option = pair.option;

            mProductRecord.add(data.product, data.style, data.location, data.amount);
        }        
        
        updateJNI();
    }
    
    public void setMakeupValues(MakeupData[] newArray, ProductRecord productRecord)
    {
    	// A newArray longer than MakeupTool.LAST throws ArrayIndexOutOfBoundsException; a shorter
    	// one leaves the remaining slots as they were.
    	int N = newArray.length;//assume each list is of equal size
    	for(int i = 0; i < N; i++)
    	{
      		MakeupData next = newArray[i];
      		mMakeupArray[i].set(next);
    	}

        mProductRecord.set(productRecord);
        
    	updateJNI();
    }
    
    /**
     * Writes one product into its slot. A negative ProductId removes the record entry for this
     * category, style and location, but the slot still takes the product's color, amount, gloss
     * and glitter.
     */
    public void setMakeupValue(ProductsData data, int style, int location)
    {
        int makeupCategory = data.category;
        ToolOptionPair pair = getToolOptionPair(makeupCategory, style, location);

        if(pair.tool < 0)
        {
            Log.e(TAG, "Unsupported makeup category");
            return;
        }

        MakeupData makeup = mMakeupArray[pair.tool];
        makeup.color = data.color;
        makeup.intensity = data.amount;
        makeup.gloss = data.gloss;
        makeup.glitter = data.glitter;
        makeup.option = pair.option;

        if(data.ProductId < 0)
        {
            mProductRecord.remove(data.category, style, location);
        }
        else
        {
            mProductRecord.add(data, style, location, data.amount);
        }

        updateJNI();
    }
    
    /**
     * Moves a category's makeup from oldStyle to newStyle for locations 1 to 4. Each location that
     * the old style maps has its slot reset and its record entry removed. If a product was
     * recorded there and the new style maps the same location, the old values move to the new slot
     * with the new option. For shadow 3 to 2, locations 1 and 2 move to SHADOW_2_1 and SHADOW_2_2
     * and location 3 is dropped. Categories 3 to 8 have no option, so they are left untouched.
     */
    public void setMakeupValue(int category, int newStyle, int oldStyle)
    {
    	//for each makeup tool in the category
    	final int numLocations = 4;//max
        for (int loc = 1; loc <= numLocations; loc++)
        {
            ToolOptionPair oldpair = getToolOptionPair(category, oldStyle, loc);
            ToolOptionPair newpair = getToolOptionPair(category, newStyle, loc);

            if (oldpair.option < 0 || oldpair.tool < 0)
            {
                continue;
            }

            MakeupData oldmakeup = mMakeupArray[oldpair.tool];
            // The copy is taken before reset because liner, mascara and blush map every style to
            // the same slot. The old and new slot can then be one object, and reset would wipe the
            // values before they are copied.
            MakeupData oldmakeup_copy = oldmakeup.copy();
            oldmakeup.reset();
            
            // Read before remove, since remove drops the entry being looked up.
            ProductsData product = mProductRecord.getProductsData(category, oldStyle, loc);
            
            mProductRecord.remove(category, oldStyle, loc);
            
            if(product != null && newpair.option >= 0 && newpair.tool >= 0)//if it was in use on an opt->opt style change
            {
              	MakeupData newmakeup = mMakeupArray[newpair.tool];
              		
              	newmakeup.set(oldmakeup_copy);
              	newmakeup.option = newpair.option;
                
              	mProductRecord.add(product, newStyle, loc, newmakeup.intensity);
            }
    	}
        
    	updateJNI();
    }
    
    /**
     * Changes intensity only; color, option and the product record stay as they were.
     */
    public void setMakeupValue(int category, int style, int location, float value)
    {
        ToolOptionPair pair = getToolOptionPair(category, style, location);

        if(pair.tool < 0)
        {
            Log.e(TAG, "Unsupported makeup category");
            return;
        }

        MakeupData makeup = mMakeupArray[pair.tool];
        makeup.intensity = value;
		            	
        updateJNI();
    }

    public void setSlowEnhancementValue(int category, float value)
    {
        // category must be a SlowFaceEnhance index from 0 to 2; any other value throws
        // ArrayIndexOutOfBoundsException.
        mSlowFaceEnhancement[category] = value;
    	updateJNI();
    }
    
	/**
	 * Each call posts one Runnable that resends the full state, whatever changed: every
	 * enhancement value, all MakeupTool.LAST slots, then the filter index.
	 */
	public void updateJNI() //updates all shared data with JNI
	{
		if(mGLView == null)
			throw new NullPointerException("Reference to mGLView is null.");

        mGLView.postOnRenderThread(new Runnable() {
            public void run() {
                for(int i = 0; i < SlowFaceEnhance.LAST; i++)
                    mGLView.jniSetSlowEnhancementValue(i, mSlowFaceEnhancement[i]);

                for (int i = 0; i < MakeupTool.LAST; i++) {
                    MakeupData makeup = mMakeupArray[i];

                    int color = makeup.color;
                    // Below intensity 0.01 the top byte is cleared, so 0xFF336699 goes out as
                    // 0x00336699 and a near-zero slot is sent with zero alpha.
                    if (makeup.intensity < .01)
                        color = color & 0x00ffffff; //strip alpha value

                    mGLView.jniSetMakeupValues(i, color, makeup.intensity, makeup.gloss, makeup.glitter, makeup.option);
                }

                mGLView.jniSetFilterIndex(mFilterIndex);

            }
        });
	}
    

    /**
     * Category 0 (shadow) sets the option for styles 1 to 4 even when the location has no slot. So
     * (0, 2, 3) gives option SHADOW_2 with tool -1, while (0, 3, 3) gives SHADOW_3_3 with option
     * SHADOW_3. Categories 1, 2 and 9 need location 1 and a style of at most 4; a style of 0 or
     * below sets the tool but leaves option at -1. Categories 3 to 8 set only the tool, for any
     * style and location, and other categories get -1 for both.
     */
    public static ToolOptionPair getToolOptionPair(int makeupCategory, int makeupStyle, int makeupLocation)
    {
    	ToolOptionPair data = new ToolOptionPair();
    	
        // shadow
        if (makeupCategory == 0) {

            // if we have a style 1 shadow
            if (makeupStyle == 1) {
                // then we use shadow1 options
                data.option = MakeupOption.SHADOW_1;

                // and we only operate on the first face feature
                if (makeupLocation == 1)
                    data.tool = MakeupTool.SHADOW_1_1;
            }

            // if we have a style two shadow
            else if (makeupStyle == 2) {
                data.option = MakeupOption.SHADOW_2;

                // do all the tool settings as necessary
                if (makeupLocation == 1)
                    data.tool = MakeupTool.SHADOW_2_1;

                else if (makeupLocation == 2)
                    data.tool = MakeupTool.SHADOW_2_2;
            }

            // if we have a style three shadow
            else if (makeupStyle == 3) {
                data.option = MakeupOption.SHADOW_3;

                if (makeupLocation == 1)
                    data.tool = MakeupTool.SHADOW_3_1;

                else if (makeupLocation == 2)
                    data.tool = MakeupTool.SHADOW_3_2;

                else if (makeupLocation == 3)
                    data.tool = MakeupTool.SHADOW_3_3;
            }

            // if we have a style four shadow
            else if (makeupStyle == 4) {
                data.option = MakeupOption.SHADOW_4;

                if (makeupLocation == 1)
                    data.tool = MakeupTool.SHADOW_4_1;

                else if (makeupLocation == 2)
                    data.tool = MakeupTool.SHADOW_4_2;
            }
        }

        // if liners
        else if (makeupCategory == 1)
        {
            // check for style
            if (makeupStyle <= 4)
            {
                // single face feature for liners
                if (makeupLocation == 1)
                {
                    // set the option based on the makeup style
                    if (makeupStyle == 1)
                        data.option = MakeupOption.LINER_1;
                    else if (makeupStyle == 2)
                        data.option = MakeupOption.LINER_2;
                    else if (makeupStyle == 3)
                        data.option = MakeupOption.LINER_3;
                    else if (makeupStyle == 4)
                        data.option = MakeupOption.LINER_4;

                    // options are same, tools are different
                    data.tool = MakeupTool.LINERS;
                }

            }
        }

        // if mascara
        else if (makeupCategory == 2)
        {
            if (makeupStyle <= 4)
            {
                // single face feature for mascara
                if (makeupLocation == 1)
                {
                    if (makeupStyle == 1)
                        data.option = MakeupOption.MASCARA_1;
                    else if (makeupStyle == 2)
                        data.option = MakeupOption.MASCARA_2;
                    else if (makeupStyle == 3)
                        data.option = MakeupOption.MASCARA_3;
                    else if (makeupStyle == 4)
                        data.option = MakeupOption.MASCARA_4;

                    // One mascara slot serves all four styles; only the option tells them apart.
                    data.tool = MakeupTool.MASCARA;
                }
            }
        }

        // if brows
        else if (makeupCategory == 3)
            data.tool = MakeupTool.BROWS;

        else if (makeupCategory == 4)
            data.tool = MakeupTool.LIP_COLOR;

        else if (makeupCategory == 5)
            data.tool = MakeupTool.LIP_GLOSS;

        else if (makeupCategory == 6)
            data.tool = MakeupTool.LIP_LINER;

        // if foundation
        else if (makeupCategory == 7)
            data.tool = MakeupTool.FOUNDATION;

        // if concealer
        else if (makeupCategory == 8)
            data.tool = MakeupTool.CONCEALER;

        // if blush, use the blush options
        else if (makeupCategory == 9) {
            if (makeupStyle <= 4) {
                // single face feature for blush
                if (makeupLocation == 1) {

                    // set the option & the tool
                    if (makeupStyle == 1)
                        data.option = MakeupOption.BLUSH_1;
                    else if (makeupStyle == 2)
                        data.option = MakeupOption.BLUSH_2;
                    else if (makeupStyle == 3)
                        data.option = MakeupOption.BLUSH_3;
                    else if (makeupStyle == 4)
                        data.option = MakeupOption.BLUSH_4;

                    data.tool = MakeupTool.BLUSH;
                }
            }
        }

    	return data;
    }
}
