/*
 * Provides a base fragment that, in onCreateView, inflates the subclass's layout, binds its views
 * with ButterKnife, and stores the screen size, context and a private preferences file in
 * protected fields. The toast, progress dialog, alert dialog, keyboard and snackbar helpers rely
 * on what onCreateView sets up, so call them only after that point. The show and dismiss helpers
 * share the single progressDialog field. That dialog is dismissed and the ButterKnife binding
 * released when the view is destroyed.
 */
package com.ralvario.modulebase.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.widget.BottomSnackbar.BottomSnackBar;
import com.ralvario.modulebase.ui.widget.TopSnackbar.TopSnackBar;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected SharedPreferences mSharePre;
    protected int mDeviceWidth;
    protected int mDeviceHeight;
    protected View mView;
    public ProgressDialog progressDialog;
    public AlertDialog.Builder materialDialog;
    private Unbinder unbinder;
    protected static final String TAG = BaseFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pixel size comes from the host activity's default display, so it covers the whole
        // screen rather than this fragment's container; an attached activity is required.
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mDeviceWidth = dm.widthPixels;
        mDeviceHeight = dm.heightPixels;
        mContext = getContext();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; ButterKnife binds against this inflated view so annotated fields are
        // ready before subclasses use them.
        mView = inflater.inflate(getLayout(), container, false);
        //注册butterkinfe
        unbinder = ButterKnife.bind(this, mView);
        // The file is opened by name in private mode, so any component of the app that opens the
        // same name reads and writes the same values.
        mSharePre = getActivity().getSharedPreferences("react-native", Context.MODE_PRIVATE);
        return mView;
    }

    /**
     * 显示Toast
     *
     * @param resID
     */
    public void toastShow(int resID) {
        Toast.makeText(mContext, resID, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     *
     * @param string
     */
    public void toastShow(String string) {
        Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Subclasses return the layout resource id that onCreateView inflates.
     */
    protected abstract int getLayout();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed before the binding is released, so it does not stay on screen
        // after the view it was shown over is gone.
        dismissProgressDialog();
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a finishing activity closes the dialog here; an ordinary pause, such as another
        // screen opening on top, leaves it showing.
        if (progressDialog != null && getActivity().isFinishing())
            dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public ProgressDialog showProgressDialog() {
        // A new dialog is created only when none exists or the last one is hidden, so repeated
        // calls during one load keep one dialog and return it unchanged.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("加载中");
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * Same reuse rule as the default variant: while a dialog is showing, the passed message is
     * ignored and the existing dialog is returned.
     */
    public ProgressDialog showProgressDialog(CharSequence message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so extra calls have no
     * effect.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideKeyBoard() {
        // peekDecorView returns null while the window has no decor yet; then there is no window
        // token to pass and the keyboard is left alone.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An empty title falls back to a default, and a null or empty negative label falls back to a
     * default cancel label; the negative button has no listener, so it only closes the dialog. The
     * positive button is added only for a non-empty label, and only it receives dialogListener.
     * The builder is shown at once and also kept in materialDialog.
     */
    public AlertDialog.Builder getMaterialDialog(String titText, String content, String negative, String positive, DialogInterface.OnClickListener dialogListener) {
        materialDialog = new AlertDialog.Builder(mContext);
        materialDialog.setTitle(titText.isEmpty() ? "提示" : titText);
        materialDialog.setMessage(content);
        materialDialog.setNegativeButton(negative == null || negative.isEmpty() ? "取消" : negative, null);
        if (positive != null && !positive.isEmpty()) {
            materialDialog.setPositiveButton(positive, dialogListener);
        }
        materialDialog.show();
        return materialDialog;
    }

    public void topSnackBar(String msg) {
        // Anchored to the activity's decor view so the bar spans the whole window rather than just
        // this fragment.
        TopSnackBar mTopSnackbar = TopSnackBar.make(getActivity().getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT);
        mTopSnackbar.getView().setBackgroundResource(R.color.base_top_background);
        mTopSnackbar.setActionTextColor(Color.parseColor("#FF4081"));
        mTopSnackbar.show();
    }

    public void topSnackBarSuccess(String msg) {
        TopSnackBar mTopSnackbar = TopSnackBar.make(getActivity().getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT);
        // The action listener is empty, so the button only adds a visible action; a click runs no
        // code of its own.
        mTopSnackbar.setAction("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTopSnackbar.getView().setBackgroundColor(Color.GREEN);
        mTopSnackbar.setActionTextColor(Color.parseColor("#FF4081"));
        mTopSnackbar.show();
    }

    public void bottomSnackBar(String msg) {
        // Same anchor and colours as the top bar, shown through the bottom variant.
        BottomSnackBar mBottomSnackBar = BottomSnackBar.make(getActivity().getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT);
        mBottomSnackBar.getView().setBackgroundResource(R.color.base_top_background);
        mBottomSnackBar.setActionTextColor(Color.parseColor("#FF4081"));
        mBottomSnackBar.show();
    }
}
