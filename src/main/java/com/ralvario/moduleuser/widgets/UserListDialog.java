package com.ralvario.moduleuser.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralvario.moduleuser.R;
import com.ralvario.moduleuser.adapter.UserListAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 描述：参会人员列表
 */
public class UserListDialog implements View.OnClickListener{
    private static UserListDialog instance = null;
    private UserListAdapter mUserAdapter =null;
    private Context mContext;
    private ListView mUserList;
    private AlertDialog mDialog;

    /**
     * Synchronized lazy singleton. The single instance keeps the context, list and dialog from the
     * latest dialog() call until release() lets go of them.
     */
    public synchronized static UserListDialog getInstance(){
        if(instance == null){
            instance = new UserListDialog();
        }
        return  instance;
    }

    private UserListDialog(){}

    public void dialog(Context context,List<HashMap> userList){
        mContext = context;
        // Only one list is shown at a time: any dialog still showing is dismissed before the new
        // one is built.
        if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.user_list_dialog_view,null);
        ImageButton closeBtn = dialogView.findViewById(R.id.image_btn_close);
        mUserList = dialogView.findViewById(R.id.user_list );
        mUserAdapter = new UserListAdapter(LayoutInflater.from(context),userList);
        mUserList.setAdapter(mUserAdapter);
        closeBtn.setOnClickListener(this);
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setView(dialogView);
        mDialog.show();

        // The context must be an Activity, or the casts below throw ClassCastException. Width is
        // half the display and height is the full display, so 1920x1080 gives 960x1080.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // 宽度
        lp.width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth()*1/2;
        //高度
        lp.height = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
        mDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_btn_close){//关闭参会人员列表
            if(mDialog!=null)
                mDialog.dismiss();
        }
    }

    /**
     * Closes the list of the given activity and lets go of it and its views, so the shared
     * instance does not keep a destroyed activity.
     */
    public void release(Context context){
        if(mContext == context){
            if(mDialog!=null)
                mDialog.dismiss();
            mDialog = null;
            mContext = null;
            mUserList = null;
            mUserAdapter = null;
        }
    }

    /**
     * 刷新参会人员列表显示数据
     */
    public void notifyUserList(List<HashMap> userList){
        // Does nothing until dialog() has run once. The adapter keeps its own copy of the list, so
        // joins and leaves need a new one.
        if(mUserAdapter!=null) {
            mUserAdapter = new UserListAdapter(LayoutInflater.from(mContext), userList);
            mUserList.setAdapter(mUserAdapter);
        }
    }
}
