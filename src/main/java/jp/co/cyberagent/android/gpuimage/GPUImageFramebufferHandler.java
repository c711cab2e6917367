/*
 * Tracks the framebuffers one filter reads and writes, and hands its output to downstream filters
 * with reference counting. Each frame, the owner fetches or receives an output framebuffer,
 * activates it and draws. passFramebufferToTargets then gives that framebuffer to each registered
 * target, either as an input slot or as the target's own output, and each hand-off adds a
 * reference. releaseOutputFramebuffer and releaseInputFramebuffers drop references, and a
 * framebuffer whose count reaches zero goes back to the factory cache.
 */
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPUImageFramebufferHandler {

	final static String TAG = GPUImageFramebufferHandler.class.getSimpleName();
	
	/**
	 * For each target, holds the slot indices on which it receives this handler's output. -1 means
	 * the target takes it as its output framebuffer instead of as an input.
	 */
	private Map<GPUImageFramebufferHandler, List<Integer>> mTargetMap;
	private GPUImageFramebuffer[] mInputFramebuffers;
	private GPUImageFramebuffer mOutputFramebuffer;
	
	/**
	 * Set on a handler when another handler registers it at an input index of 0 or more.
	 */
	private boolean mIsChained;
	
	public GPUImageFramebufferHandler() {
		mTargetMap = new HashMap<GPUImageFramebufferHandler, List<Integer>>();
		mIsChained = false;
	}
	
	/**
	 * Grows by copying the existing slots and shrinks by keeping the first size slots; an equal
	 * size leaves the array as it is. Framebuffers in dropped slots are not released here.
	 */
	public void allocateInputFramebuffers(int size) {
		if (mInputFramebuffers == null) {
			mInputFramebuffers = new GPUImageFramebuffer[size];
		} else if (mInputFramebuffers.length < size) {
			GPUImageFramebuffer[] backup = mInputFramebuffers;
			mInputFramebuffers = new GPUImageFramebuffer[size];
			for (int i = 0; i < backup.length; ++i) {
				mInputFramebuffers[i] = backup[i];
			}
		} else if (mInputFramebuffers.length > size) {
			GPUImageFramebuffer[] backup = mInputFramebuffers;
			mInputFramebuffers = new GPUImageFramebuffer[size];
			for (int i = 0; i < size; i++) {
				mInputFramebuffers[i] = backup[i];
			}
		}
	}
	
	public void setOutputFramebuffer(GPUImageFramebuffer fbo) {
		// Only one output per frame is allowed, so releaseOutputFramebuffer must clear it before
		// another is set.
		if (mOutputFramebuffer != null) {
			throw new RuntimeException("OutputFramebuffer has been set.");
		}
		mOutputFramebuffer = fbo;
		// Each holder takes one reference.
		mOutputFramebuffer.incrementReferenceCounter();
	}
	
	public void fetchOutputFramebuffer(int width, int height) {
		if (mOutputFramebuffer != null) {
			throw new RuntimeException("OutputFramebuffer has been set.");
		}
		GPUImageFramebuffer newFBO = GPUImageFramebufferFactory.getInstance().fetchFramebufferForSize(width, height);
		setOutputFramebuffer(newFBO);
	}
	
	public void activateOutputFramebuffer() {
		mOutputFramebuffer.activateFramebuffer();
	}

	public void addTarget(GPUImageFramebufferHandler target, int index) {
		// -1 is the output marker, so only values below it are rejected.
		if (index < -1) {
			throw new IllegalArgumentException("Invalid index " + index);
		}
		
		if (mTargetMap.containsKey(target)) {
			List<Integer> indexList = mTargetMap.get(target);
			boolean alreadyRegistered = false;
			for (Integer i : indexList) {
				// A duplicate registration is logged and ignored. This way a target never receives
				// the same framebuffer twice in one slot, which setInputFramebuffer would reject.
				if (i == index)
					alreadyRegistered = true;
			}
			if (alreadyRegistered) {
				Log.d(TAG, "You already added this target at specified index");
				return;
			} else {
				indexList.add(index);
			}
		} else {
			List<Integer> list = new ArrayList<Integer>();
			list.add(index);
			mTargetMap.put(target, list);
		}
		
		if (index >= 0)
			target.mIsChained = true;
	}
	
	public void passFramebufferToTargets() {
		for (Map.Entry<GPUImageFramebufferHandler, List<Integer>> entry : mTargetMap.entrySet()) {
			GPUImageFramebufferHandler target = entry.getKey();
			List<Integer> list = entry.getValue();
			for (Integer i : list) {
				if (i < 0) {
					// Example: an output with count 1 passed to targets at slots 0 and 1 reaches a
					// count of 3. It returns to the cache only after this handler and both targets
					// release it.
					target.setOutputFramebuffer(mOutputFramebuffer);
				} else {
					target.setInputFramebuffer(mOutputFramebuffer, i);
				}
			}
		}
	}
	
	public void setInputFramebuffer(GPUImageFramebuffer fbo, int index) {
		// A filled slot means the previous frame's inputs were not released yet.
		if (mInputFramebuffers[index] != null) {
			throw new RuntimeException("InputFramebuffer " + index + " has been set.");
		}
		mInputFramebuffers[index] = fbo;
		fbo.incrementReferenceCounter();
	}
	
	public void releaseOutputFramebuffer() {
		if (mOutputFramebuffer != null) {
			int referenceNum = mOutputFramebuffer.decrementReferenceCounter();
			// Zero means no other handler still holds it, so the factory may hand it out again.
			if (referenceNum == 0) {
				GPUImageFramebufferFactory.getInstance().returnFramebufferToCache(mOutputFramebuffer);
			}
			// Cleared even when other references remain, since this handler no longer holds one.
			mOutputFramebuffer = null;
		}
	}
	
	public void releaseInputFramebuffers() {
		int N = mInputFramebuffers.length;
		for (int i = 0; i < N; ++i) {
			if (mInputFramebuffers[i] != null) {
				int referenceNum = mInputFramebuffers[i].decrementReferenceCounter();
				if (referenceNum == 0) {
					GPUImageFramebufferFactory.getInstance().returnFramebufferToCache(mInputFramebuffers[i]);
				}
				mInputFramebuffers[i] = null;
			}
		}
	}
	
	public int getInputTextureId(int index) {
		// Returns -1 when the array or the slot is empty, which callers such as the four-input
		// filter use to pick another texture source. An out-of-range index throws.
		return mInputFramebuffers != null && mInputFramebuffers[index] != null ? mInputFramebuffers[index].getTextureId() : -1;
	}
	
	public boolean isOutputFramebufferSet() {
		return mOutputFramebuffer != null;
	}
	
	public boolean isChained() {
		return mIsChained;
	}
	
	public void printDetails() {
		Log.d(TAG, "=== FBO Handler print START ===");
		if (mOutputFramebuffer == null) {
			Log.d(TAG, "Output FBO is null");
		} else {
			mOutputFramebuffer.printDetails("Output FBO");
		}
		if (mInputFramebuffers == null || mInputFramebuffers.length == 0) {
			Log.d(TAG, "Input FBO is null");
		} else {
			for (int i = 0; i < mInputFramebuffers.length; ++i) {
				GPUImageFramebuffer fbo = mInputFramebuffers[i];
				if (fbo == null) {
					Log.d(TAG, "Input FBO " + i + " is null");
				} else {
					fbo.printDetails("Input FBO " + i);
				}
			}
		}
		Log.d(TAG, "=== FBO Handler print END ===");
	}
	
}
