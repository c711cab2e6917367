/*
 * Declares scaling by a double factor, which mean uses to divide by the count.
 */
package com.selverel.libs.math.types;

public interface Scalable<T extends Scalable> {
    public T mult(double scalar);
    public T div(double scalar);
}
