package com.ralvario.librouter;

/**
 * A route: the module and the path inside it, e.g. ("playback", "main").
 */
public class Rule {
    private final String module;
    private final String path;

    public Rule(String module, String path) {
        this.module = module;
        this.path = path;
    }

    @Override
    public String toString() {
        return module + "/" + path;
    }
}
