/*
 * Contract exposing the Android Application object plus a module-loading hook.
 */
package com.ralvario.modulebase.application;

import android.app.Application;

public interface ApplicationService {

    public Application getApplication();

    void  loadModuleApplicationService();
}
