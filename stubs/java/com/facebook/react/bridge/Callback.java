/* Stand-in for React Native's bridge (com.facebook.react), whose real classes need native libraries: only the members this app calls. */
package com.facebook.react.bridge;

/** Implemented by whatever plays the JavaScript side. */
public interface Callback {
    void invoke(Object... args);
}
