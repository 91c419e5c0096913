// Stand-in for Google's datatransport Transformer (Firebase, not served): turns an event into its payload.
package com.google.android.datatransport;

public interface Transformer<T, U> {
    U apply(T input);
}
