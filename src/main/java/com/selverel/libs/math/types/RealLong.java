/*
 * Mutable long counterpart of RealDouble with the same in-place, chaining arithmetic.
 */
package com.selverel.libs.math.types;

public class RealLong implements Integral<RealLong>, Comparable<RealLong> {
    public long value;

    public RealLong() { }
    public RealLong(long v) { value = v; }
    public RealLong(RealLong a) {
        set(a);
    }
    public RealLong add(RealLong o) { value += o.value;  return this; }
    public RealLong mult(RealLong o) { value *= o.value;  return this; }
    public RealLong sub(RealLong o) { value -= o.value;  return this; }
    /**
     * Integer division truncates toward zero, and a zero divisor throws ArithmeticException.
     */
    public RealLong div(RealLong o) { value /= o.value;  return this; }
    /**
     * As in RealDouble, clone throws here and the copy constructor makes the copy.
     */
    public RealLong newCopy() {
        RealLong rl;
        try {
            rl = (RealLong)super.clone();
        } catch (CloneNotSupportedException e) {
            rl = new RealLong(this);
        }
        return rl;
    }
    public RealLong set(RealLong a) {
        value = a.value;
        return this;
    }
    /**
     * The compound assignment casts the double product back to long, dropping the fraction: 7 *
     * 0.5 gives 3.
     */
    public RealLong mult(double scalar) {
        value *= scalar;
        return this;
    }
    /**
     * Truncates the same way, so a mean over [1, 2] is 3 / 2.0 = 1.
     */
    public RealLong div(double scalar) {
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
    public int compareTo(RealLong another) {
        // Both values are widened to double before comparing.
        return Double.compare(value, another.value);
    }
}
