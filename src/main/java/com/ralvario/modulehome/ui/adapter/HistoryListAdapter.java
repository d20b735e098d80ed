/*
 * Binds a list of SessionModel entries to RecyclerView rows for past sessions. Each row has a join
 * button, a download button and a status text. onCreateViewHolder inflates the caller-chosen
 * layout, and MainListViewHolder looks up the row's child views once. onBindViewHolder fills those
 * views for each position and attaches click handlers that pass the position to the two listener
 * interfaces. The button handlers read their listener when clicked. The row tap handlers are only
 * wired if a listener was set before the row was bound.
 */
package com.ralvario.modulehome.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.MainListViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows and no row is bound.
     */
    private List<SessionModel> sessionList;

    /**
     * Layout resource inflated for every row; it must contain every id looked up in
     * MainListViewHolder.
     */
    private int itemLayout;

    /**
     * Label written onto the join button of every row on each bind.
     */
    private String mBtnText;

    private OnItemClickListener mOnItemClickListener;
    private OnClickListener mOnClickListener;
    /**
     * Used to resolve the app-specific external files directory and string resources during
     * binding.
     */
    private Context mContext;

    private MainListViewHolder mHolder;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to it appear only after
     * the caller notifies the adapter.
     */
    public HistoryListAdapter(Context context, List<SessionModel> sessionList, int itemLayout, String btnText) {
        this.sessionList = sessionList;
        this.itemLayout = itemLayout;
        this.mBtnText = btnText;
        this.mContext=context;
    }

        private View mView;
        @Override
        public MainListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // attachToRoot is false because the parent only supplies layout params here;
            // RecyclerView attaches the row itself.
            mView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            // Replaces the inflated params with full-width, content-height params so every row
            // spans the list regardless of the layout's root settings.
            mView.setLayoutParams(new RelativeLayout.LayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            return mHolder = new MainListViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(final MainListViewHolder holder, final int position) {
            holder.mBtnJoinClassRoom.setText(mBtnText);
            if (sessionList != null) {
                // Per-room download folder under the app's external files directory, e.g.
                // <dir>/1234/ for room number 1234; the re-download click deletes it.
                final String path = mContext.getExternalFilesDir(null) + File.separator
                        + sessionList.get(position).getRoomNo() + File.separator;
                // Recording status 2 shows the status text with a fixed label and hides the
                // download button; any other value does the reverse. Both branches set both views
                // because recycled rows would otherwise keep the previous item's visibility.
                if (sessionList.get(position).getRecordingStatus().getValue() == 2) {
                    holder.mTxtDownloadDone.setVisibility(View.VISIBLE);
                    holder.mBtnDownload.setVisibility(View.GONE);
                    holder.mTxtDownloadDone.setText("生成回放...");
                } else{
                    holder.mBtnDownload.setVisibility(View.VISIBLE);
                    holder.mTxtDownloadDone.setVisibility(View.GONE);
                }
                holder.mTxtType.setText(sessionList.get(position).getSessionGroup().getName());
                holder.mTxtSessionTime.setText(Util.timeStamp2Date(sessionList.get(position).getStartTime(),
                        sessionList.get(position).getEndTime()));
                String teacherName = sessionList.get(position).getTeacherName();
                if (teacherName != null) {
                    holder.mTxtCourseName.setText("老师：" + teacherName);
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous item's
                    // teacher.
                    holder.mTxtCourseName.setText("");
                }
                // With no course name the title is the session name alone; otherwise course and
                // session are joined by a full-width colon, e.g. course "Math" and session "Unit
                // 3" give "Math：Unit 3".
                if (sessionList.get(position).getCourseName() == null
                        || sessionList.get(position).getCourseName().length() == 0) {
                    holder.mTxtClassName.setText(sessionList.get(position).getSessionName());
                } else {
                    holder.mTxtClassName.setText(sessionList.get(position).getCourseName()+"："+sessionList.get(position).getSessionName());
                }
                Picasso.get().load(sessionList.get(position).getTeacherAvatar()).into(holder.mImageTeacher);

                // The status text acts as a button only for two labels. The re-download resource
                // string deletes the room folder and then requests a download. The fixed resume
                // label only requests a download. Any other text, or no listener, ignores the
                // click.
                holder.mTxtDownloadDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnClickListener != null){
                            if (holder.mTxtDownloadDone.getText().equals(mContext.getString(R.string.home_re_download))) {
                                FileUtils.delete(path);
                                mOnClickListener.onDownload(position);
                            } else if (holder.mTxtDownloadDone.getText().equals("继续下载")) {
                                mOnClickListener.onDownload(position);
                            }
                        }
                    }
                });
            }
            // Tap and long-press handlers are attached only if a listener exists at bind time, and
            // they report the position captured then rather than the row's current position.
            if (mOnItemClickListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.ItemOnClick(position);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mOnItemClickListener.ItemOnLongClick(position);
                        // Returning true consumes the long press so the plain tap handler does not
                        // also fire.
                        return true;
                    }
                });
            }

            holder.mBtnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnClickListener != null){
                        mOnClickListener.onDownload(position);
                    }
                }
            });

            holder.mBtnJoinClassRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null){
                        mOnClickListener.btnJoinClassRoomClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return sessionList != null ? sessionList.size() : 0;
        }

        /**
         * Caches the row's child views once per inflated layout so binding does not repeat
         * findViewById.
         */
        class MainListViewHolder extends RecyclerView.ViewHolder {
            public TextView mTxtType;
            public TextView mTxtCourseName;
            public TextView mTxtSessionTime;
            public TextView mTxtClassName;
            public TextView mTxtDownloadDone;
            public CircleImageView mImageTeacher;
            public Button mBtnJoinClassRoom;
            public ImageButton mBtnDownload;

            public MainListViewHolder(View itemView) {
                super(itemView);
                mTxtType = itemView.findViewById(R.id.txt_type);
                mTxtCourseName = itemView.findViewById(R.id.txt_course_name);
                mTxtSessionTime = itemView.findViewById(R.id.txt_session_time);
                mTxtClassName = itemView.findViewById(R.id.txt_class_name);
                mTxtDownloadDone = itemView.findViewById(R.id.txt_download_finish);
                mImageTeacher = itemView.findViewById(R.id.image_teacher);
                mBtnJoinClassRoom = itemView.findViewById(R.id.btn_join_class_room);
                mBtnDownload = itemView.findViewById(R.id.btn_download);
            }
        }

    /**
     * Row tap and long-press callbacks, each given the position the row was bound at.
     */
    public interface OnItemClickListener {
        void ItemOnClick(int position);
        void ItemOnLongClick(int position);
    }

    /**
     * onDownload serves both the download button and the status text; btnJoinClassRoomClick serves
     * the join button.
     */
    public interface OnClickListener {
        void onDownload(int position);
        void btnJoinClassRoomClick(int position);
    }
}
