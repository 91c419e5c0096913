// Stand-in for Firebase's Provider (Firebase is not served): a value made on demand.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
