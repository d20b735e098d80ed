/* Stand-in for React Native's bridge (com.facebook.react), whose real classes need native libraries: only the members this app calls. */
package com.facebook.react.bridge;

/** Implemented by whatever plays the JavaScript side. */
public interface Promise {
    void resolve(Object value);

    /** A failure; whatever plays the JavaScript side overrides this to see it. */
    default void reject(Throwable throwable) {
    }
}
