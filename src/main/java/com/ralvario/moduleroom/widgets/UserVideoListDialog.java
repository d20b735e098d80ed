/*
 * Shows, in one shared AlertDialog, a five-column grid of the users whose camera is on, and passes
 * a tap on a user's video image to an IOnItemListener before closing the dialog. getInstance
 * returns the single instance. dialog() must run first, because it builds the adapter that
 * notifyUserList needs; release() drops the dialog, views and context of a given activity.
 * updateList filters each incoming list into mUserVideoList, and the adapter reads every row from
 * that list.
 */
package com.ralvario.moduleroom.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperTextView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.moduleroom.MainActivity;
import com.ralvario.moduleroom.R;
import com.ralvario.moduleroom.mvp.m.UserListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserVideoListDialog implements View.OnClickListener {

    private AlertDialog mDialog;
    private Context mContext;

    private XRecyclerView mUserList;
    private UserListAdapter mUserAdapter = null;
    /**
     * Filtered list read by the adapter; it is cleared and refilled in place, so the adapter
     * always reads the same list object.
     */
    private List<UserListModel.UserListBean> mUserVideoList = new ArrayList<>();

    /**
     * Called with a user's id and name when that user's video image is tapped.
     */
    protected IOnItemListener mItemListener;

    private UserVideoListDialog() {
    }

    public void setOnItemListener(IOnItemListener onItemListener) {
        mItemListener = onItemListener;
    }

    private static UserVideoListDialog instance;

    public static synchronized UserVideoListDialog getInstance() {
        if (instance == null) {
            instance = new UserVideoListDialog();
        }
        return instance;
    }

    /**
     * context must be an Activity, and a MainActivity for binding rows, because both casts are
     * made on it. Any dialog still open is dismissed first, so only one exists at a time, and the
     * instance is returned so calls can be chained.
     */
    public UserVideoListDialog dialog(Context context, List<UserListModel.UserListBean> userList) {

        mContext = context;

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        //只保留开启摄像头的用户
        updateList(userList);

        View view = LayoutInflater.from(context).inflate(R.layout.room_user_video_dialog_view, null);
        ImageButton imageButton = view.findViewById(R.id.image_btn_close);
        mUserList = view.findViewById(R.id.user_recycler);
        mUserList.setLayoutManager(new GridLayoutManager(context, 5));
        mUserList.setPullRefreshEnabled(false);
        mUserList.setLoadingMoreEnabled(false);
        mUserAdapter = new UserListAdapter();
        mUserList.setAdapter(mUserAdapter);
        imageButton.setOnClickListener(this);
        // 创建dialog
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setView(view);
        mDialog.show();
        //设置dialog宽高
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        //参数设置
        params.width = 1 * (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth()) / 2;
        params.height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();

        // The size is applied after show() and makes the window half the display width and the
        // full display height, for example 540 by 1920 on a 1080 by 1920 display.
        mDialog.getWindow().setAttributes(params);

        return this;

    }

    /**
     * 当前dialog点击事件
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        // Close only dismisses the dialog; it and its views stay referenced until release() or the
        // next dialog() call.
        if (view.getId() == R.id.image_btn_close) {
            //关闭dialog
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Closes the dialog of the given activity and lets go of it, its views and its item listener,
     * so the shared instance does not keep a destroyed activity.
     */
    public void release(Context context) {
        // Compared by identity, so only the activity that opened the dialog clears it; a release
        // from any other context leaves it in place.
        if (mContext == context) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = null;
            mContext = null;
            mUserList = null;
            mUserAdapter = null;
        }
        // Cleared only when the given context is itself the listener; a listener of another type
        // is kept.
        if (mItemListener == context) {
            mItemListener = null;
        }
    }

    /**
     * 刷新用户视频列表
     *
     * @param userList 用户列表
     */
    public void notifyUserList(List<UserListModel.UserListBean> userList) {

        // Does nothing, not even refiltering, before dialog() or after release(), because the
        // adapter is null then.
        if (mUserAdapter != null) {

            //只保留开启摄像头的用户
            updateList(userList);
            mUserAdapter.notifyDataSetChanged();
        }

    }

    private void updateList(List<UserListModel.UserListBean> userList) {
        mUserVideoList.clear();
        // A null userList throws NullPointerException; an empty one leaves the grid empty.
        for (UserListModel.UserListBean user : userList) {
            if (user.isCamera()) mUserVideoList.add(user);
        }
    }

    /**
     * 用户视频列表适配器
     */
    class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.VideoViewHolder> {

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_user_video_dialog_view_item, parent, false);
            // Each row fills its grid cell's width and wraps its height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new RecyclerView.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            itemView.setLayoutParams(params);
            return new VideoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position) {

            if (mUserVideoList.get(position).isCamera()) {
                Picasso.get().load(mUserVideoList.get(position).getAvatarUrl()).into(holder.info.getLeftIconIV());
            }
            holder.txtUserName.setText(mUserVideoList.get(position).getUserName());

            // Shows the current user in bold black and the others in the row's own style.
            // getUserId() must be numeric, or parseInt throws NumberFormatException.
            if (((MainActivity) mContext).mUserId == Integer.parseInt(mUserVideoList.get(position).getUserId())) {
                holder.txtUserName.setTextColor(Color.BLACK);
                holder.txtUserName.setTypeface(null, Typeface.BOLD);
            } else {
                // nameColors was read from the newly inflated row, so a recycled holder that was
                // bolded black gets its original colors back.
                holder.txtUserName.setTextColor(holder.nameColors);
                holder.txtUserName.setTypeface(null, Typeface.NORMAL);
            }

            //视频item点击事件
            holder.imageVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        mItemListener.onItemClick(mUserVideoList.get(position).getUserId(), mUserVideoList.get(position).getUserName());
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mUserVideoList.size();
        }

        class VideoViewHolder extends RecyclerView.ViewHolder {

            public ConstraintLayout layoutUserVideo;
            public TextView txtUserName;
            public ImageView imageVideo;
            public SuperTextView info;
            public ColorStateList nameColors;

            public VideoViewHolder(View itemView) {
                super(itemView);
                info = itemView.findViewById(R.id.stv_avatar);
                layoutUserVideo = itemView.findViewById(R.id.layout_user_video);
                txtUserName = itemView.findViewById(R.id.txt_user_name);
                // Saved before any binding changes the color, so onBindViewHolder can restore it.
                nameColors = txtUserName.getTextColors();
                imageVideo = itemView.findViewById(R.id.image_video);
            }
        }
    }

    /**
     * 用户视频列表item的点击事件
     */
    public interface IOnItemListener {
        void onItemClick(String userId, String userName);
    }
}
