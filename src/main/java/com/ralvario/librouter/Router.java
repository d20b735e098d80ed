package com.ralvario.librouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a module's screen by route. The screens are named by class name, so each module builds
 * without the others.
 */
public class Router {
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("playback/main", "com.ralvario.moduleplayback.PlaybackActivity");
        ROUTES.put("room/room_main", "com.ralvario.moduleroom.MainActivity");
        ROUTES.put("setting/join_room", "com.ralvario.modulesetting.ui.JoinRoomActivity");
    }

    private Rule rule;
    private Bundle extras;

    public static Router create() {
        return new Router();
    }

    public Router buildRule(Rule rule) {
        this.rule = rule;
        return this;
    }

    public Router withExtra(Bundle extras) {
        this.extras = extras;
        return this;
    }

    /** Starts the route's activity with the extras; an unknown route throws IllegalArgumentException. */
    public void navigate(Context context) {
        String className = ROUTES.get(String.valueOf(rule));
        if (className == null) {
            throw new IllegalArgumentException("no route " + rule);
        }
        Intent intent = new Intent().setClassName(context, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
