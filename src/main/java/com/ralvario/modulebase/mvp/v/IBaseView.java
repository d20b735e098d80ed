/*
 * Callbacks a presenter uses to show snackbar messages and loading indicators.
 */
package com.ralvario.modulebase.mvp.v;

public interface IBaseView {
    void topSnackBar(String msg);

    void bottomSnackBar(String msg);

    void showLoading(String message);

    void showLoading();

    void hideLoading();
}
