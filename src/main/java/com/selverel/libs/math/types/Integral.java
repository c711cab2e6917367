/*
 * Combines same-type arithmetic with scaling by a double factor.
 */
package com.selverel.libs.math.types;

public interface Integral<T extends Integral> extends BasicArithmetic<T>, Scalable<T> {
}
