/*
 * Shows a contact dialog with four tappable icons and routes each tap through one shared click
 * listener. dialog() inflates the layout once per instance and wires every icon to that listener,
 * which then closes the dialog, opens a chat, copies an account name or starts dialing. mContext
 * is set by dialog() and is used later by every action, so dialog() must run before any tap. It is
 * cast to Activity for permission requests and snackbars, so it must be an Activity.
 */
package com.ralvario.modulebase.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.base.BaseActivity;
import com.ralvario.modulebase.ui.widget.TopSnackbar.TopSnackBar;
import com.ralvario.modulebase.utils.ClipboardUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class ServiceDialog {

    /**
     * Holds the most recently created instance; getInstance() replaces it on each call, so a
     * cached mDialog never carries over between calls.
     */
    private static ServiceDialog instance;
    private Context mContext;
    private AlertDialog mDialog;
    private static final String QQ = "100000001";

    /**
     * Dials directly only when CALL_PHONE is already granted; otherwise it only asks for the
     * permission with request code 1 and returns without dialing.
     */
    public void checkPermissions() {
        if (!BaseActivity.hasPermission(mContext, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            callPhone();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but leaves placing the call to the
     * user.
     */
    private void callPhone() {
        Intent mIntent = new Intent(Intent.ACTION_DIAL);
        mIntent.setData(Uri.parse("tel:00000000000"));
        mContext.startActivity(mIntent);
    }

    // Always hands out a fresh instance, dropping any previous one
    public static synchronized ServiceDialog getInstance() {
        if (instance != null) {
            instance = null;
        }
        instance = new ServiceDialog();
        return instance;
    }

    /**
     * One listener serves all four icons and picks the action by comparing the clicked view's id
     * with the layout ids.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PackageManager packageManager = mContext.getPackageManager();
            if (v.getId() == R.id.image_btn_close) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            } else if (v.getId() == R.id.image_qq) {
                // The launch intent is used only as an installed-app check: null means the package
                // is absent, so a snackbar is shown instead.
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                if (intent != null) {
                    // The QQ constant is inserted as the uin query parameter of this chat URI.
                    String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + QQ + "&version=1";
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
                } else {
                    ServiceDialog.this.topSnackBar("未安装应用程序");
                }
            } else if (v.getId() == R.id.image_call) {
                ServiceDialog.this.checkPermissions();
            } else if (v.getId() == R.id.image_wechat) {
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                if (intent != null) {
                    // The account name goes to the clipboard before the app is opened, so the user
                    // can paste it there.
                    ClipboardUtils.copyText(WECHAT);
                    ServiceDialog.this.topSnackBar("微信号已复制至粘贴板");
                    // Give the user time to read the hint before switching to WeChat
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Starts the launch intent found at the check above, which the inner
                            // Runnable captures because it is effectively final.
                            mContext.startActivity(intent);
                        }
                    }, 1500);

                } else {
                    ServiceDialog.this.topSnackBar("未安装应用程序");
                }
            }
        }
    };

    private static final String WECHAT = "service-account";

    /**
     * On later calls to the same instance the built dialog is shown again as it is, so the view is
     * inflated and wired only once.
     */
    public void dialog(Context context) {
        mContext = context;
        if (mDialog != null) {
            mDialog.show();
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.user_service_dialog_view, null);
            ImageButton mImageBtnClose = view.findViewById(R.id.image_btn_close);
            CircleImageView mImageQq = view.findViewById(R.id.image_qq);
            CircleImageView mImageCall = view.findViewById(R.id.image_call);
            CircleImageView mImageWechat = view.findViewById(R.id.image_wechat);
            mImageQq.setOnClickListener(onClickListener);
            mImageCall.setOnClickListener(onClickListener);
            mImageWechat.setOnClickListener(onClickListener);
            mImageBtnClose.setOnClickListener(onClickListener);
            mDialog = new AlertDialog
                    .Builder(context)
                    .create();
            mDialog.setView(view);
            mDialog.show();
        }
    }

    /**
     * Anchors the snackbar to the Activity window's decor view, so a non-Activity context fails at
     * the cast.
     */
    public void topSnackBar(String msg){
        TopSnackBar topSnackBar=TopSnackBar.make(((Activity) mContext).getWindow().getDecorView()
                ,msg, Snackbar.LENGTH_SHORT);
        topSnackBar.getView().setBackgroundResource(R.color.base_top_background);
        topSnackBar.setActionTextColor(Color.parseColor("#FF4081"));
        topSnackBar.show();
    }
}
