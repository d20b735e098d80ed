/*
 * Base activity that binds ButterKnife views and records itself in mActivity in every
 * setContentView overload, registers with AppManager and caches screen size and preferences in
 * onCreate, and in onDestroy cancels tracked Retrofit calls, drops RxJava subscriptions and
 * dismisses the progress dialog before unregistering. Subclasses supply the toolbar title through
 * returnToolBarTitle, applied on each onResume once toolbar is set. It also offers helpers for
 * toasts, one shared progress dialog, confirmation dialogs, top and bottom snackbars and
 * permission checks and requests.
 */
package com.ralvario.modulebase.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.base.system.AppManager;
import com.ralvario.modulebase.ui.base.system.StatusBarCompat;
import com.ralvario.modulebase.ui.widget.BottomSnackbar.BottomSnackBar;
import com.ralvario.modulebase.ui.widget.TopSnackbar.TopSnackBar;
import com.ralvario.modulebase.utils.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Always the BaseActivity name, not the subclass name.
     */
    protected final static String TAG = BaseActivity.class.getCanonicalName();

    /**
     * Opened in onCreate with the same file name BasePresender uses, so both see the same saved
     * "fastNode".
     */
    protected SharedPreferences mSharePre;

    /**
     * Never assigned in this class; a subclass must set it, otherwise titles are skipped and
     * showOrHideToolBarLogo(false) fails.
     */
    protected Toolbar toolbar;
    protected int mDeviceWidth;  //宽
    protected int mDeviceHeight; //高

    /**
     * Assigned only in setContentView, so the toast and dialog helpers that pass mActivity need
     * setContentView called first.
     */
    public Activity mActivity;
    /**
     * ProgressDialog 全局变量
     */
    public ProgressDialog progressDialog;

    /**
     * MaterialDialog 全局变量
     */
    public AlertDialog.Builder materialDialog;

    /**
     * 调用Retrofit接口的call对象集合
     */
    private List<Call> calls;
    /**
     * RxJava添加订阅
     */
    private CompositeSubscription mCompositeSubscription;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding follows super.setContentView because the views must already be in the hierarchy.
        ButterKnife.bind(this);
        mActivity = this;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
        mActivity = this;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(this);
        mActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed at the end of onDestroy; the logged count includes this
        // activity.
        AppManager.getAppManager().addActivity(this);
        Logger.d("当前Activity 栈中有：" + AppManager.getAppManager().getActivityCount() + "个Activity");
        //获取分辨率
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        // Width and height are read once at creation; nothing in this class refreshes them after
        // rotation.
        wm.getDefaultDisplay().getMetrics(dm);
        mDeviceWidth = dm.widthPixels;
        mDeviceHeight = dm.heightPixels;
        mSharePre = getSharedPreferences("react-native", Context.MODE_PRIVATE);
    }

    /**
     * Called through setTitle on every onResume, only when toolbar is non-null.
     */
    public abstract String returnToolBarTitle();

    /**
     * 设置布局前配置
     */
    protected void onBeforeSetContentLayout() {

    }

    /**
     * add:隐藏键盘
     */
    public void hideKeyBoard() {
        // peekDecorView returns null when no decor exists yet; nothing is hidden then.
        View v = getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏工具条
     */
    public void hideToolBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * 显示工具条
     */
    public void showToolBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    /*
     * 显示或隐藏工具栏logo
     */
    public void showOrHideToolBarLogo(boolean isShow) {
        // Only false has an effect; true leaves the current logo.
        if (!isShow) {
            toolbar.setLogo(null);
        }
    }


    /**
     * 自定义statusbar颜色
     */
    public void setStatusBarCompat() {
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorPrimary));
    }

    /**
     * 设置statusbar颜色
     */
    public void setStatusBarCompat(int colorId) {
        // colorId is a color resource id, resolved here, not a color value.
        StatusBarCompat.compat(this, getResources().getColor(colorId));
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // 设置标题
    private void setTitle() {
        if (toolbar != null) {
            String title = returnToolBarTitle();
            toolbar.setTitle(title);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed on pause only when the activity is finishing; otherwise it stays
        // up.
        if (progressDialog != null && isFinishing()) {
            dismissProgressDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the title on each resume picks up a changed returnToolBarTitle after returning
        // to the screen.
        setTitle();
    }

    @Override
    protected void onDestroy() {
        // Requests and subscriptions are stopped before super.onDestroy so their callbacks do not
        // reach the destroyed activity.
        callCancel();
        onUnsubscribe();
        dismissProgressDialog();
        super.onDestroy();

        AppManager.getAppManager().removeActivity(this);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }


    // ############   Retrofit  ############
    public void addCalls(Call call) {
        if (calls == null) {
            calls = new ArrayList<>();
        }
        calls.add(call);
    }

    private void callCancel() {
        if (calls != null && calls.size() > 0) {
            for (Call call : calls) {
                // Calls already cancelled are skipped; the list is then cleared so finished calls
                // are not kept.
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
            calls.clear();
        }
    }

    /**
     * RxJava添加订阅
     */
    public void addSubscription(Observable observable, Subscriber s) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        // Same threading as the presenter: work on an IO thread, Subscriber callbacks on the main
        // thread.
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s));
    }

    /**
     * Takes an already-started Subscription; no scheduler is applied, it is only tracked for
     * onUnsubscribe.
     */
    public void addSubscription(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    public void onUnsubscribe() {
        Logger.d("onUnsubscribe");
        // After this the composite stays unsubscribed, so in RxJava 1 any later addSubscription is
        // unsubscribed immediately.
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home://返回键id

                // super.onBackPressed calls AppCompatActivity's version, so an onBackPressed
                // override in a subclass is skipped for the home button.
                super.onBackPressed();

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }


    }

    /**
     * Toast 弹框
     *
     * @param resId
     */
    public void toastShow(int resId) {
        Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast 弹框
     *
     * @param content
     */
    public void toastShow(String content) {
        Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast 弹框
     *
     * @param content
     * @param time    显示时常
     */
    public void toastShow(String content, int time) {
        Toast.makeText(mActivity, content, time).show();
    }

    /**
     * ProgressDialog 显示
     *
     * @return ProgressDialog
     */
    public ProgressDialog showProgressDialog() {
        // A showing dialog is returned unchanged; otherwise a new one replaces any dismissed one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("加载中");
            progressDialog.setCanceledOnTouchOutside(false); //禁止点击其外部
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * ProgressDialog 显示
     *
     * @param message 显示内容
     * @return ProgressDialog
     */
    public ProgressDialog showProgressDialog(String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false); //禁止点击其外部
            progressDialog.show();
        } else {
            // Only this String overload updates the message of a dialog that is already showing.
            progressDialog.setMessage(message);
        }
        return progressDialog;
    }

    /**
     * ProgressDialog 显示 自定义
     *
     * @param message ProgressDialog需要提示文本
     * @return
     */
    public ProgressDialog showProgressDialog(CharSequence message) {
        // This overload leaves the default touch-outside behavior, unlike the other two.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * 隐藏ProgressDialog
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * MaterialDialog 显示选择是否
     *
     * @param title    标题
     * @param content  内容
     * @param negative 非
     * @param positive 是
     * @return
     */
    public AlertDialog.Builder getMaterialDialog(String title, String content, String negative, String positive,
                                                 DialogInterface.OnClickListener positiveListener,
                                                 DialogInterface.OnClickListener negativeListener) {
        materialDialog = new AlertDialog.Builder(mActivity);
        // title must be non-null; an empty title, or a null or empty negative label, gets a
        // default text, and the positive button is added only for a non-empty label.
        materialDialog.setTitle(title.isEmpty() ? "提示" : title);
        materialDialog.setMessage(content);
        materialDialog.setNegativeButton(negative == null || negative.isEmpty() ? "取消" : negative, negativeListener);
        if (positive != null && !positive.isEmpty()) {
            materialDialog.setPositiveButton(positive, positiveListener);
        }
        // Back press cannot dismiss the dialog; only its buttons can.
        materialDialog.setCancelable(false);
        // The builder is kept in materialDialog and returned, so calling show on it again opens a
        // second dialog.
        materialDialog.show();
        return materialDialog;
    }


    /**
     * 顶部的 snackbar
     *
     * @param msg
     */
    public void topSnackBar(String msg) {
        // Anchored to the window's decor view, with a resource background and a fixed action text
        // color.
        TopSnackBar topSnackBar = TopSnackBar.make(getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT);
        View view = topSnackBar.getView();
        view.setBackgroundResource(R.color.base_top_background);
        topSnackBar.setActionTextColor(Color.parseColor("#FF4081"));
        topSnackBar.show();
    }

    /**
     * 底部的 snackbar
     *
     * @param msg
     */
    public void bottomSnackBar(String msg) {
        BottomSnackBar bottomSnackBar = BottomSnackBar.make(getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT);
        View view = bottomSnackBar.getView();
        view.setBackgroundResource(R.color.base_top_background);
        bottomSnackBar.setActionTextColor(Color.parseColor("#FF4081"));
        bottomSnackBar.show();
    }

    /**
     * 判断权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        // Both checks must grant; PermissionChecker also counts an app-op denial as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 添加权限提示框
     *
     * @param permission
     */
    public void showDialog(String permission, String tittle, String dialogMessage, int requestCode) {
        // The single permission is wrapped in a one-element array, and the result callback does
        // nothing.
        String[] s = new String[1];
        s[0] = permission;
        Util.requestPermission(s, tittle, dialogMessage, requestCode, (type) -> {
        });
    }

    /**
     * 如果没有权限则弹框申请
     *
     * @param instance
     * @param allPermissions
     * @param requestCode
     */
    public void showDialog(Activity instance, String[] allPermissions, int requestCode) {
        // Requests directly without a rationale dialog; the answer goes to instance's
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(instance, allPermissions, requestCode);
    }
}
