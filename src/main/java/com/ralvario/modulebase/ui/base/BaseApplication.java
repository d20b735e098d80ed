package com.ralvario.modulebase.ui.base;

import android.app.Application;

import com.ralvario.modulebase.application.ApplicationService;

/**
 * Lazy singleton via the holder class. Both methods delegate to BaseDebugApplication, so that
 * must be set up before use.
 */
public class BaseApplication implements ApplicationService {

    private static class BaseApplicationHolder {
        private static final BaseApplication INSTANCE = new BaseApplication();
    }

    private BaseApplication() {
    }

    public final static BaseApplication getInstance() {
        return BaseApplicationHolder.INSTANCE;
    }

    @Override
    public void loadModuleApplicationService() {
        BaseDebugApplication.getInstance().loadModuleApplicationService();
    }

    @Override
    public Application getApplication() {
        return BaseDebugApplication.getInstance().getApplication();
    }

}
