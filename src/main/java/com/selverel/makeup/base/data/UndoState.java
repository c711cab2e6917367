/*
 * Holds one snapshot of hairstyle, hair color, 17 makeup entries with their product record, a
 * compressed blemish mask, teeth whitening, eye color and hair mesh id. UndoManager copies states
 * with set and compares them field by field with the isSame methods. Hairstyle and hair color are
 * kept and compared by reference and makeup by value. The blemish mask is kept as deflated pixel
 * bytes that are rebuilt into a new Bitmap on each read.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.selverel.haircolor.ColorData;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.common.CompressionUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

// This class needs to have all the states to render a frame
public class UndoState{
	private static final String TAG = UndoState.class.getSimpleName();
	HairstylesData mHairstyleData;		// hair object
	ColorData mHairColorData;		// hair
	MakeupData[] mMakeupData;		// makeup values for each category
    ProductRecord mProductRecord;
	byte[] mBlemishMask;			// compressed bitmap pixels
	/**
	 * Width, height and config are kept so getBlemishMask can rebuild a bitmap of the same shape;
	 * -1 and null mean no mask.
	 */
	int mBlemishMaskWidth, mBlemishMaskHeight;
	Bitmap.Config mBlemsihMaskConfig;
	
	float mTeethWhitenAmount;
	
	String mEyeColorPath;
	int mEyeColorAlpha;
	
	int mHairMeshId;

	public UndoState(){
		mHairstyleData = null;
		mHairColorData = new ColorData();
		
		// The makeup array length is fixed at 17 here, and setMakeupData throws for an array of
		// any other length.
		final int N = 17;
		mMakeupData = new MakeupData[N];
		for( int i = 0; i < N; ++ i)
			mMakeupData[i] = new MakeupData();

        mProductRecord = new ProductRecord();
		mBlemishMask = null;
		mBlemishMaskWidth = -1;
		mBlemishMaskHeight = -1;
		mBlemsihMaskConfig = null;
		
		mTeethWhitenAmount = 0;
		mEyeColorPath = null;
		mEyeColorAlpha = 127;
		
		mHairMeshId = 0;
	}
	
    public void setHairstyleData( HairstylesData data){
        mHairstyleData = data;
    }
    
    public void setHairColorData( ColorData data){
        mHairColorData = data;
    }
    // Set all data for Makeup
    public void setMakeupData( MakeupData[] data){
    	// Values are copied into the existing entries, so later changes to the caller's array do
    	// not reach this state.
    	if( mMakeupData.length != data.length)
    		throw new RuntimeException("Length must be equal. mMakeupData " + mMakeupData.length + " data " + data.length);
    	
    	final int N = data.length;
    	for( int i = 0; i < N; ++i)
    		mMakeupData[i].set(data[i]);
    }

    public void setProductRecord(ProductRecord data){
        // The record's list is shallow-copied, so usage objects are shared with the source record.
        mProductRecord.set(data);
    }
    
    public void setBlemishMask( Bitmap bmp){
    	if( bmp == null){
    		mBlemishMask = null;
    		mBlemishMaskWidth = -1;
    		mBlemishMaskHeight = -1;
    		mBlemsihMaskConfig = null;
    	}
    	else{
	    	// For example, a 100-row bitmap with 400 bytes per row needs a 40000-byte buffer for
	    	// copyPixelsToBuffer.
	    	int byteSize = bmp.getRowBytes() * bmp.getHeight();
	    	ByteBuffer buffer = ByteBuffer.allocate( byteSize);
	    	bmp.copyPixelsToBuffer( buffer);
	    	buffer.rewind();
	    	byte[] rawOutput = buffer.array();
	    	mBlemishMask = CompressionUtils.deflate(rawOutput);
	    	mBlemishMaskWidth = bmp.getWidth();
	    	mBlemishMaskHeight = bmp.getHeight();
	    	mBlemsihMaskConfig = bmp.getConfig();
    	}
    }	
    
    public void setTeethWhitenAmount(float amount){
    	mTeethWhitenAmount = amount;
    }
    
    public void setEyeColor(String colorPath, int alpha){
    	mEyeColorPath = colorPath;
    	mEyeColorAlpha = alpha;
    }
    
    public void setHairMeshId(int hairMeshId){
    	mHairMeshId = hairMeshId;
    }
    
    public void set(UndoState state){
    	setHairstyleData(state.mHairstyleData);
    	setHairColorData(state.mHairColorData);
    	setMakeupData(state.mMakeupData);
        setProductRecord(state.mProductRecord);

    	// The compressed mask is cloned, while hairstyle and hair color are shared by reference
    	// through their setters.
    	if( state.mBlemishMask == null )
    		mBlemishMask = null;
    	else
    		mBlemishMask = state.mBlemishMask.clone();
    	mBlemishMaskWidth = state.mBlemishMaskWidth;
    	mBlemishMaskHeight = state.mBlemishMaskHeight;
    	mBlemsihMaskConfig = state.mBlemsihMaskConfig;
    	
    	setTeethWhitenAmount(state.mTeethWhitenAmount);
    	setEyeColor(state.mEyeColorPath, state.mEyeColorAlpha);
    	
    	setHairMeshId(state.mHairMeshId);
    }
    
    public HairstylesData getHairstyleData(){
    	return mHairstyleData;
    }
    
    public ColorData getHairColorData(){
    	return mHairColorData;
    }
    
    public MakeupData[] getMakeupData(){
    	return mMakeupData;
    }

    public ProductRecord getProductRecord(){
        return mProductRecord;
    }
    
    public Bitmap getBlemishMask(){
    	Bitmap bmp = null;
    	if( mBlemishMask != null ){
    		try{
        		byte[] jniInput = CompressionUtils.inflate(mBlemishMask);
        		ByteBuffer buffer = ByteBuffer.wrap( jniInput);
        		// A new bitmap is built on every call, so each caller gets its own copy.
        		bmp = BitmapUtils.createBitmap(mBlemishMaskWidth, mBlemishMaskHeight, mBlemsihMaskConfig);
        		bmp.copyPixelsFromBuffer(buffer);
        	} catch(OutOfMemoryError e){
        		Log.e(TAG, "Out of memory occured at getBlemishMask");
        		bmp = null;
        		System.gc();
        	}
    	}
    	return bmp;
    }
    
    public int getEyeColorAlpha(){
    	return mEyeColorAlpha;
    }
    
    public String getEyeColorPath(){
    	return mEyeColorPath;
    }
    
    public float getTeethWhitenAmount(){
    	return mTeethWhitenAmount;
    }
    
    public int getHairMeshId(){
    	return mHairMeshId;
    }
    
    public boolean isSameHairstyleData( UndoState state){
    	// Reference comparison, so a different object counts as a change even with equal contents;
    	// isSameHairColorData works the same way.
    	return mHairstyleData == state.mHairstyleData;
    }
    
    public boolean isSameHairColorData( UndoState state){
    	return (mHairColorData == state.mHairColorData);
    }
    
    public boolean isSameMakeupData( UndoState state){
    	final int N = mMakeupData.length;
    	for( int i = 0; i < N; ++ i){
    		if( !mMakeupData[i].equals(state.mMakeupData[i]))
    			return false;
    	}
    	return true;
    }
    
    public boolean isSameProductRecord( UndoState state){
    	return mProductRecord.equals(state.mProductRecord);
    }
    
    public boolean isSameBlemishMask( UndoState state){
    	// Arrays.equals treats two null masks as equal and a null versus non-null mask as
    	// different.
    	return Arrays.equals(mBlemishMask, state.mBlemishMask);
    }
    
    public boolean isSameTeethWhitenAmount( UndoState state){
    	return mTeethWhitenAmount == state.mTeethWhitenAmount;
    }
    
    public boolean isSameEyeColor( UndoState state){
    	boolean isSame = false;
    	// A null path matches only another null path, and the alpha is compared only when the
    	// paths match.
    	if( mEyeColorPath == null){
    		isSame = (state.mEyeColorPath == null);
    	} 
    	else
    		isSame = mEyeColorPath.equals(state.mEyeColorPath);
    	
    	if( isSame ){
    		isSame = (mEyeColorAlpha == state.mEyeColorAlpha);
    	}
    	
    	return isSame;
    }
    
    public boolean isSameHairMeshId( UndoState state){
    	return mHairMeshId == state.mHairMeshId;
    }
}
