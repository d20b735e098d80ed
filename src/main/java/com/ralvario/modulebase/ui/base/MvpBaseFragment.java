/*
 * Extends the base fragment with a presenter of type P that lives as long as the fragment's view:
 * it is created right after the base class inflates and binds the layout, and detached when the
 * view is destroyed. Loading helpers wrap the base progress dialog with a delayed hide, and
 * measureView measures a view that has not yet been laid out.
 */
package com.ralvario.modulebase.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvario.modulebase.mvp.p.BasePresender;

public abstract class MvpBaseFragment<P extends BasePresender> extends BaseFragment {
    protected P mvpPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Created after inflation and binding, so the presenter may touch bound views from its
        // constructor or createPresenter.
        mvpPresenter = createPresenter();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached with the view rather than the fragment, and a fresh presenter is created if the
        // view is built again.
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
        // As in the activity, dismissal is posted 500 ms later on the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 500);
    }

    /**
     * 测量View
     */
    protected void measureView(View view) {
        // Width spec uses parent spec 0 (UNSPECIFIED, size 0) and no padding: an exact width such
        // as 200 px becomes EXACTLY 200, while MATCH_PARENT or WRAP_CONTENT leave the width
        // unconstrained.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without params the view is treated as full width and wrap-content height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        // A positive height such as 120 px becomes EXACTLY 120; MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) fall to UNSPECIFIED, so getMeasuredHeight afterwards reports the view's natural
        // height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    protected abstract P createPresenter();
}
