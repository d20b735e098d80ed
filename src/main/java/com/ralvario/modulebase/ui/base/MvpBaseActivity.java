/*
 * Extends the base activity with a presenter of type P: onCreate loads shared constants and then
 * asks the subclass for its presenter, and onDestroy detaches the presenter's view. The loading
 * helpers wrap the base progress dialog, with hiding delayed.
 */
package com.ralvario.modulebase.ui.base;

import android.os.Bundle;
import android.os.Handler;

import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.system.Constant;

public abstract class MvpBaseActivity<P extends BasePresender> extends BaseActivity {
    protected P mvpPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取常量
        Constant.getConstant(this);
        // Created after super.onCreate and the constants load, so createPresenter can use both.
        mvpPresenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }

    public void showLoading() {
        showProgressDialog();
    }

    public void showLoading(String message) {
        showProgressDialog(message);
    }

    public void hideLoading() {
        // The dismiss runs 500 ms later on the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 500);
    }

    protected abstract P createPresenter();
}
