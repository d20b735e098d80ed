/* Stand-in for React Native's bridge (com.facebook.react), whose real classes need native libraries: only the members this app calls. */
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * What the bridge does with a module: collects its @ReactMethod methods by name (refusing a
 * repeated name, as React Native does) and calls one by name with JavaScript's arguments; only a
 * blocking synchronous method's return value comes back, as in React Native.
 */
public class JavaModuleWrapper {
    private final NativeModule module;
    private final Map<String, Method> methods = new HashMap<>();

    public JavaModuleWrapper(NativeModule module) {
        this.module = module;
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getAnnotation(ReactMethod.class) == null) {
                continue;
            }
            if (methods.put(method.getName(), method) != null) {
                throw new IllegalArgumentException("Java Module " + module.getName()
                        + " method name already registered: " + method.getName());
            }
            method.setAccessible(true);
        }
    }

    public Object invoke(String methodName, Object... args) {
        Method method = methods.get(methodName);
        if (method == null) {
            throw new IllegalArgumentException(module.getName() + " has no method " + methodName);
        }
        try {
            Object result = method.invoke(module, args);
            return method.getAnnotation(ReactMethod.class).isBlockingSynchronousMethod() ? result : null;
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
