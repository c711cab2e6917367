/*
 * Holds one value at a chosen strength: a plain field for hard, or a SoftReference or
 * WeakReference so the garbage collector may drop it for soft or weak. At most one of the three
 * fields is set at a time, and mRefType picks which one. set() clears all three before storing,
 * and get() reads only the field that matches the current type. setRefType reads the current value
 * and stores it again at the new strength.
 */
package com.selverel.libs.data;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class Reference<T> {
    private T mHard;
    private SoftReference<T> mSoft;
    private WeakReference<T> mWeak;
    /**
     * Soft is the strength used by every constructor that is not given a type.
     */
    private RefType mRefType = RefType.soft;

    public static enum RefType {
        hard, soft, weak
    }

    public Reference(T data, RefType type) {
        // The type must be assigned before set(), because set() chooses the field from it.
        this.mRefType = type;
        set(data);
    }

    public Reference() {
        this((T) null, RefType.soft);
    }

    public Reference(RefType type) {
        this((T) null, type);
    }

    public Reference(T data) {
        this(data, RefType.soft);
    }

    public void setRefType(RefType refType) {
        // If the collector already dropped a soft or weak value, tmp is null and the reference
        // stays empty after the switch.
        T tmp = getFromRef();
        clear();
        mRefType = refType;
        set(tmp);
    }

    private T getFromRef() {
        Object output = null;
        switch (mRefType) {
            case hard:
                output = mHard;
                break;
            case soft:
                // Null when nothing was set or clear() ran; get() then returns null.
                if (mSoft != null)
                    output = mSoft.get();
                break;
            case weak:
                if (mWeak != null)
                    output = mWeak.get();
                break;
            default:
                throw new IllegalStateException();
        }
        return (T) output;
    }

    public void clear() {
        mHard = null;
        mSoft = null;
        mWeak = null;
    }

    public void set(T data) {
        clear();

        // A null value leaves all three fields cleared, so get() returns null whatever the type.
        if (data != null) {
            switch (mRefType) {
                case hard:
                    mHard = data;
                    break;
                case soft:
                    mSoft = new SoftReference<T>(data);
                    break;
                case weak:
                    mWeak = new WeakReference<T>(data);
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    public T get() {
        T output = getFromRef();
        return output;
    }
}
