/* Stand-in for React Native's bridge (com.facebook.react), whose real classes need native libraries: only the members this app calls. */
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);
}
