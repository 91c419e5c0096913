// Stand-in for Firebase's ComponentContainer (Firebase is not served): what a component factory is handed.
package com.google.firebase.components;

public interface ComponentContainer {
}
