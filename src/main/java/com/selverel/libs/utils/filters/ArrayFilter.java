/*
 * Filters an array through an overridable accept test. It returns a new array holding the accepted
 * elements in their original order, or null when none pass; the static factories build subclasses
 * that keep PNG names or non-null elements.
 */
package com.selverel.libs.utils.filters;

import java.lang.reflect.Array;
import java.util.Locale;

public class ArrayFilter<T> {

    public boolean accept(T file) {
        return true;
    }

    @SuppressWarnings("unchecked")
    public T[] filter(T[] input) {
        // There are two passes: the first counts matches so the output can be allocated at exact
        // size, and the second copies them, so accept must answer the same both times.
        int n = 0;
        for (int i = 0; i < input.length; ++i)
            if (accept(input[i]))
                ++n;
        T[] output = null;
        // An empty input or no matches gives null, not an empty array.
        if (n == 0)
            output = null;
        else {
            // The runtime component type of the input is used, so a String[] input yields a real
            // String[].
            output = (T[]) Array.newInstance(input.getClass()
                    .getComponentType(), n);
            n = 0;
            for (int i = 0; i < input.length; ++i)
                if (accept(input[i])) {
                    output[n] = input[i];
                    ++n;
                }
        }
        return output;
    }

    public static ArrayFilter<String> getPNGFilter() {
        return new ArrayFilter<String>() {
            public boolean accept(String file) {
                String pngSuffix = ".png";
                // The match ignores case under Locale.US, so "IMG.PNG" passes; a null name throws
                // NullPointerException.
                return file.toLowerCase(Locale.US).endsWith(pngSuffix);
            }

        };
    }

    /**
     * returns a new array with the nulls of the passed in array removed,
     * or null if no elements remain.
     */
    public static <K> K[] removeNulls(K[] array) {
        // For example, {"a", null, "b"} gives the two-element {"a", "b"}, and an all-null array
        // gives null.
        ArrayFilter<K> f = new ArrayFilter<K>() {
            @Override
            public boolean accept(K file) {
                return file != null;
            }
        };
        return f.filter(array);
    }

}
