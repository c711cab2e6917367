/*
 * Declares same-type arithmetic plus copying and assignment between values.
 */
package com.selverel.libs.math.types;

public interface BasicArithmetic<T extends BasicArithmetic> {
    public T add(T a);
    public T mult(T a);
    public T sub(T a);
    public T div(T a);
    public T newCopy();
    public T set(T a);
}
