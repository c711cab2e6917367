/*
 * Mutable double wrapper whose arithmetic changes value in place and returns this, so calls chain
 * and a shared instance must be copied before it is changed.
 */
package com.selverel.libs.math.types;

public class RealDouble implements Integral<RealDouble>, Comparable<RealDouble> {
    public double value;
    
    public RealDouble() { }
    public RealDouble(double v) { value = v; }
    public RealDouble(RealDouble a) {
        set(a);
    }
    public RealDouble add(RealDouble o) { value += o.value;  return this; }
    public RealDouble mult(RealDouble o) { value *= o.value;  return this; }
    public RealDouble sub(RealDouble o) { value -= o.value;  return this; }
    public RealDouble div(RealDouble o) { value /= o.value;  return this; }
    /**
     * Object.clone throws CloneNotSupportedException unless the class implements Cloneable, which
     * neither this class nor its interfaces do, so the copy comes from the copy constructor.
     */
    public RealDouble newCopy() {
        RealDouble rd;
        try {
            rd = (RealDouble)super.clone();
        } catch (CloneNotSupportedException e) {
            rd = new RealDouble(this);
        }
        return rd;
    }
    public RealDouble set(RealDouble a) {
        value = a.value;
        return this;
    }
    public RealDouble mult(double scalar) {
        value *= scalar;
        return this;
    }
    public RealDouble div(double scalar) {
        value /= scalar;
        return this;
    }
    public double doubleValue() {
        return value;
    }
    public float floatValue() {
        return (float)value;
    }

    @Override
    public int compareTo(RealDouble another) {
        // Double.compare orders NaN above every number and -0.0 below 0.0.
        return Double.compare(value, another.value);
    }
}
