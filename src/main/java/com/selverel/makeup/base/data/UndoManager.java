/*
 * Records editing states for hairstyle, hair color, makeup, blemish mask, teeth whitening, eye
 * color and hair mesh id, and restores them through caller-supplied callbacks. Each register
 * method pushes the current state onto a fixed-size ring buffer, then edits a copy that becomes
 * the new current state. undo pops the previous state, compares it with the current one field by
 * field and calls back only for fields that differ. A single redraw follows when makeup, blemish,
 * teeth or eye color changed. When the buffer is full, the oldest state is overwritten.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.selverel.haircolor.ColorData;

public class UndoManager {
	private static final String TAG = UndoManager.class.getSimpleName();
	
	public static interface UndoFunctions {
		public void undoHairstyles(UndoManager undoManager, HairstylesData data);
		public void undoHairColor(UndoManager undoManager, ColorData data);
        public void undoMakeup(UndoManager undoManager, MakeupData[] makeups, ProductRecord productRecord);
		public void undoBlemish(UndoManager undoManager, Bitmap mask);
    	public void undoTeethWhiten(UndoManager undoManager, float amount);
    	public void undoHairMesh(UndoManager undoManager, int meshId);
    	public void undoEyeColor(UndoManager undoManager, String path, int alpha);
    	public void redraw(UndoManager undoManager);			// redraw is needed when makeup/blemish/teeth/eye color is changed
	}
	
	private static final int DEFAULT_STACK_SIZE = 20;
	int mStackSize;
	/**
	 * The state describing what is shown now; it is never itself held in mUndoStack.
	 */
	UndoState mCurrentState;
	UndoState[] mUndoStack;
    /**
     * Index of the newest stored state, -1 after construction or reset; together with
     * mNumStatesStored, which is capped at mStackSize, it defines the ring contents.
     */
    int mLastStateIndex;
    int mNumStatesStored;
    UndoFunctions mUndoFunctions;

    public UndoManager(UndoFunctions fns){
    	this(DEFAULT_STACK_SIZE, fns);
    }

    public UndoManager(int stackSize, UndoFunctions fns){
        mCurrentState = new UndoState();
        mLastStateIndex = -1;
        mNumStatesStored = 0;
        
        mStackSize = stackSize;
        mUndoStack = new UndoState[mStackSize];
        
        if(fns != null)
        	mUndoFunctions = fns;
        else
        	throw new NullPointerException("Must set undo functions");
    }

    /**
     * With capacity 20, the 21st push moves the index from 19 back to 0 and overwrites the oldest
     * state, while the count stays at 20.
     */
    private void pushState(UndoState state){
    	++mLastStateIndex;
    	if( mLastStateIndex >= mStackSize){
    		mLastStateIndex = 0;
    	}
    	
    	++mNumStatesStored;
    	if( mNumStatesStored > mStackSize)
    		mNumStatesStored = mStackSize;
    	
    	mUndoStack[mLastStateIndex] = state;
    	Log.d(TAG, "Pushed state. Last index: " + mLastStateIndex + " # states: " + mNumStatesStored);
    }

    private UndoState popState(){
    	if( mNumStatesStored == 0 )
    		throw new RuntimeException("Too many pop.");
    	
    	UndoState lastState = mUndoStack[mLastStateIndex];
    	mUndoStack[mLastStateIndex] = null;
    	--mLastStateIndex;
    	
    	// Stepping back from 0 wraps to the last slot, which holds the next older state once the
    	// ring has wrapped.
    	if( mLastStateIndex < 0)
    		mLastStateIndex = mStackSize - 1;
    	
    	--mNumStatesStored;
    	Log.d(TAG, "Popped state. Last index: " + mLastStateIndex + " # states: " + mNumStatesStored);
    	return lastState;
    }

    private UndoState peekState(){
    	if( mNumStatesStored == 0)
    		return null;
    	else
    		return mUndoStack[mLastStateIndex];
    }

    public boolean canUndo(){
    	return mNumStatesStored > 0;
    }
    
    /**
     * Pushes the current state object itself and continues with a copy, so the stored snapshot
     * keeps the values from before the change the caller is about to apply.
     */
    private void prepareForNewState(){
    	UndoState newState = new UndoState();
    	newState.set(mCurrentState);
    	pushState(mCurrentState);
    	mCurrentState = newState;
    }

    // set up new values for new hairstyle
    public void registerNewHairstyle( HairstylesData data){
        prepareForNewState();

        mCurrentState.setHairstyleData( data);

        // a new hairstyle starts with a reset hair color
        mCurrentState.setHairColorData( new ColorData());
        // Bumping the mesh id makes undo see a different id and call undoHairMesh.
        int hairId = mCurrentState.getHairMeshId();
        ++hairId;
        mCurrentState.setHairMeshId(hairId);
    }
    
    public void registerNewHairColor( ColorData data){
        prepareForNewState();
        mCurrentState.setHairColorData( data);
    }
    
    public void registerNewMakeup( MakeupData[] makeups, ProductRecord productRecord){
        prepareForNewState();
        mCurrentState.setMakeupData(makeups);
        mCurrentState.setProductRecord(productRecord);
    }
    
    public void registerNewLook( HairstylesData data, MakeupData[] makeup, ProductRecord productRecord){
        prepareForNewState();

        //set up the hairstyle
        mCurrentState.setHairstyleData( data);
        // A fresh ColorData differs by identity from the previous one, so undo will restore the
        // old hair color.
        mCurrentState.setHairColorData( new ColorData());
        int hairId = mCurrentState.getHairMeshId();
        ++hairId;
        mCurrentState.setHairMeshId(hairId);
        
        //set up the makeup data
        mCurrentState.setMakeupData(makeup);
        mCurrentState.setProductRecord(productRecord);
    }

    public void registerNewBlemishMask(Bitmap mask){
    	prepareForNewState();
    	mCurrentState.setBlemishMask(mask);
    }
    
    public void registerNewTeethWhitenAmount(float amount){
    	prepareForNewState();
    	mCurrentState.setTeethWhitenAmount(amount);
    }
    
    public void registerNewEyeColor(String path, int alpha){
    	prepareForNewState();
    	mCurrentState.setEyeColor(path, alpha);
    }

    public void registerNewHairMeshId(){		//this call should be used when new hair mesh id is loaded.	
    	prepareForNewState();
    	int hairId = mCurrentState.getHairMeshId();
        ++hairId;
        mCurrentState.setHairMeshId(hairId);
    }
    
    public void undo(){
    	if( canUndo() ){
    		Log.d(TAG, "Undo called.");
    		UndoState oldState = mCurrentState;
    		// The old current state is dropped, and the popped state, saved before the last
    		// register call, becomes current.
    		mCurrentState = popState();
    		boolean needRedraw = false;
    		
    		boolean isSame = oldState.isSameHairstyleData(mCurrentState);
    		if( !isSame ){
    			mUndoFunctions.undoHairstyles(this, mCurrentState.getHairstyleData());
    		}
    		Log.d(TAG, "Same hairstyles? " + isSame);
    		
    		isSame = oldState.isSameHairColorData(mCurrentState);
    		if( !isSame){
    			mUndoFunctions.undoHairColor(this, mCurrentState.getHairColorData());
    		}
    		Log.d(TAG, "Same hair color? " + isSame);
    		
    		// Only MakeupData values are compared here; the product record is passed along but
    		// does not itself trigger the callback.
    		isSame = oldState.isSameMakeupData(mCurrentState);
    		if( !isSame){
    			mUndoFunctions.undoMakeup(this, mCurrentState.getMakeupData(), mCurrentState.getProductRecord());
    			needRedraw = true;
    		}
    		Log.d(TAG, "Same makeup? " + isSame);
    		
    		// Masks are compared as compressed bytes, and getBlemishMask may pass null when no
    		// mask is stored or decoding ran out of memory.
    		isSame = oldState.isSameBlemishMask(mCurrentState);
    		if( !isSame){
    			mUndoFunctions.undoBlemish(this, mCurrentState.getBlemishMask());
    			needRedraw = true;
    		}
    		Log.d(TAG, "Same blemish? " + isSame);
    		
    		isSame = oldState.isSameTeethWhitenAmount(mCurrentState);
    		if( !isSame){
    			mUndoFunctions.undoTeethWhiten(this, mCurrentState.getTeethWhitenAmount());
    			needRedraw = true;
    		}
    		Log.d(TAG, "Same teeth whiten? " + isSame);
    		
    		isSame = oldState.isSameEyeColor(mCurrentState);
    		if( !isSame){
    			mUndoFunctions.undoEyeColor(this, mCurrentState.getEyeColorPath(), mCurrentState.getEyeColorAlpha());
    			needRedraw = true;
    		}
    		Log.d(TAG, "Same eye color? " + isSame);
    		
    		isSame = oldState.isSameHairMeshId(mCurrentState);
    		if( !isSame){
    			mUndoFunctions.undoHairMesh(this, mCurrentState.getHairMeshId());
    		}
    		Log.d(TAG, "Same hair mesh? " + isSame);
    		
    		// Hairstyle, hair color and mesh changes do not set needRedraw; only makeup, blemish,
    		// teeth and eye color changes do, and redraw runs once after all callbacks.
    		if(needRedraw)
    			mUndoFunctions.redraw(this);
    	}
    }
    
    public void removeLastUndo(){	// Remove the last undo operation without applying it
    	if( !canUndo() ){
    		Log.w(TAG, "removeLastUndo called but no undo found");
    	}
    	else{
    		// Unlike undo, no callbacks run, and the popped state replaces the current one,
    		// discarding the last registered change.
    		mCurrentState = popState();
    		Log.d(TAG, "Last undo operation was REMOVED");
    	}
    }
    
    /**
     * Empties the history and replaces the current state with defaults without calling any
     * callbacks.
     */
    public void reset(){
    	mLastStateIndex = -1;
    	mNumStatesStored = 0;
    	mCurrentState = new UndoState();
    	mUndoStack = new UndoState[mStackSize];
    }
}
