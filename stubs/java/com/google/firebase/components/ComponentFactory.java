// Stand-in for Firebase's ComponentFactory (Firebase is not served): builds one component.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
