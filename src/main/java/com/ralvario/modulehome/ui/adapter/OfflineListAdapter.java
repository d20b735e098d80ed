/*
 * Lists downloaded and downloading recordings (DownloadInfo) in a RecyclerView whose rows are
 * SlidingButtonViews that slide to reveal a delete button. Binding shows the size of the room
 * folder on disk, session details, a progress bar and a speed/paused toggle. Tapping the toggle
 * starts or pauses the download through the hosting OfflinePlaybackActivity's manager. The adapter
 * is also every row's sliding listener and remembers the last opened row in mMenu. It closes that
 * row when another row is touched or when the content is tapped.
 */
package com.ralvario.modulehome.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.modulebase.db.DownloadInfo;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.ui.activity.OfflinePlaybackActivity;
import com.ralvario.modulehome.utils.SlidingButtonView;
import com.ralvario.modulehome.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public class OfflineListAdapter extends RecyclerView.Adapter<OfflineListAdapter.MainListViewHolder> implements SlidingButtonView.IonSlidingButtonListener {

    private List<DownloadInfo> sessionList;

    private int itemLayout;

    private String mBtnText;

    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    /**
     * Preferences file whose watchRoomNo entry is compared with each row's room id on every bind.
     */
    protected SharedPreferences mSharePre;

    /**
     * Delete-button callback; it is attached to rows only if it was set before they were bound.
     */
    private IonSlidingViewClickListener mIDeleteBtnClickListener;

    /**
     * Last row whose menu opened, or null when none is open; menuIsOpen only tests this reference.
     */
    private SlidingButtonView mMenu = null;


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnClickListener(IonSlidingViewClickListener listener) {
        this.mIDeleteBtnClickListener = listener;
    }

    public OfflineListAdapter(Context context, List<DownloadInfo> sessionList, int itemLayout, String btnText) {
        this.mContext = context;
        this.sessionList = sessionList;
        this.itemLayout = itemLayout;
        this.mBtnText = btnText;
        // Opened in private mode; the adapter only reads from it.
        mSharePre = context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
    }


    @Override
    public MainListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

        return new MainListViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final MainListViewHolder holder, final int position) {
        // Content width is forced to the screen width on each bind, so the content covers a full
        // screen width and the delete button lies beyond it until the row slides.
        holder.mLayoutContent.getLayoutParams().width = Utils.getScreenWidth(mContext);

        if (sessionList != null) {
            // Room folder under the app's external files directory; its total size on disk is
            // shown in a human-readable unit.
            String path = mContext.getExternalFilesDir(null) + File.separator
                    + sessionList.get(position).getRoomId() + File.separator;
            File offlineFile = new File(path);
            holder.mTxtOfflineSize.setText(Utils.byte2FitMemorySize(Util.getFolderSize(offlineFile)));

            holder.mTxtType.setText(sessionList.get(position).getType());
            // Start and end times are stored as strings and parsed as longs; a non-numeric value
            // throws NumberFormatException during binding.
            holder.mTxtSessionTime.setText(Util.timeStamp2Date(Long.parseLong(sessionList.get(position).getStartTime()),
                    Long.parseLong(sessionList.get(position).getEndTime())));
            String teacherName = sessionList.get(position).getTeacherName();
            // The teacher line is written only when a name is present.
            if (teacherName != null) {
                holder.mTxtCourseName.setText("老师：" + teacherName);
            }
            if (sessionList.get(position).getCourseName() == null
                    || sessionList.get(position).getCourseName().length() == 0) {
                holder.mTxtClassName.setText(sessionList.get(position).getSessionName());
            } else {
                holder.mTxtClassName.setText(sessionList.get(position).getCourseName() + "：" + sessionList.get(position).getSessionName());
            }

            // getString defaults to an empty string when the key is absent. The marker shows only
            // for a finished download whose room id equals the stored one.
            if (mSharePre.getString("watchRoomNo", "").equals(sessionList.get(position).getRoomId())
                    && sessionList.get(position).isFinished()
            ) {
                holder.mTxtWatchRoomNo.setVisibility(View.VISIBLE);
            } else {
                holder.mTxtWatchRoomNo.setVisibility(View.GONE);
            }

            // For unfinished rows, the selected state of mTxtProcess records running (true) or
            // paused (false). The progress-layout click reads that state to choose between start
            // and pause.
            if (!sessionList.get(position).isFinished()) {
                holder.mLayoutProgress.setVisibility(View.VISIBLE);
                if(sessionList.get(position).getDownloadProgress() != null){
                    holder.mTxtProcess.setSelected(true);
                    holder.mTxtProcess.setText(Utils.byte2FitMemorySizeMB(sessionList.get(position).getDownloadProgress())+"/s");
                }else{
                    holder.mTxtProcess.setText("暂停");
                    holder.mTxtProcess.setSelected(false);
                }
                // 更新进度下载
            }else{
                holder.mLayoutProgress.setVisibility(View.GONE);
            }

            // Percentage is computed as (float) ready / total * 100 and cast to int. For example,
            // 30,000,000 of 120,000,000 bytes gives 25, and 999 of 1000 truncates to 99. A zero
            // total skips the division and resets the bar to 0, and both branches set it so
            // recycled rows do not keep an old value.
            if(sessionList.get(position).getDownloadSize() != 0){

                long totalSize = sessionList.get(position).getDownloadSize();
                long currentSize = sessionList.get(position).getDownloadReadySize();

                int process = (int) (( (float)currentSize / totalSize ) * 100);
                holder.mProgressBar.setProgress(process);
            } else {
                holder.mProgressBar.setProgress(0);
            }

            // Picasso loads only a non-blank avatar URL; otherwise the row's pending load is
            // cancelled and it shows the default avatar.
            if(sessionList.get(position).getImageTeacher() != null &&
                    !sessionList.get(position).getImageTeacher().trim().isEmpty()){
                Picasso.get().load(sessionList.get(position).getImageTeacher()).into(holder.mImageTeacher);
            } else {
                Picasso.get().cancelRequest(holder.mImageTeacher);
                holder.mImageTeacher.setImageResource(R.drawable.home_ic_avatar);
            }
        }

        // Attached only if a delete listener was set before this row was bound.
        if (mIDeleteBtnClickListener != null) {
            holder.mBtnDelete.setOnClickListener(v -> {
                //获取最新的position,更新后的
                mIDeleteBtnClickListener.onDeleteBtnCilck(v, holder.getLayoutPosition());
            });
        }

        // A tap while any row's menu is open only closes that menu. Otherwise the item callback
        // fires only for finished downloads, so in-progress rows ignore taps.
        holder.mLayoutContent.setOnClickListener(v -> {
            if (menuIsOpen()) {
                closeMenu();//如果有菜单打开,关闭菜单
            } else {
                if (mOnItemClickListener != null && sessionList.get(position).isFinished()) {
                    mOnItemClickListener.ItemOnClick(position);
                }
            }
        });

        // Always consumes the long press, even when no listener is set.
        holder.mLayoutContent.setOnLongClickListener(v -> {
            if(mOnItemClickListener != null){
                mOnItemClickListener.ItemOnLongClick(position);
            }
            return true;
        });

        // Flips the label and selected state immediately, then calls the manager: start with room
        // id and user id as a string, or pause with the room id. mContext must be an
        // OfflinePlaybackActivity or the cast throws ClassCastException.
        holder.mLayoutProgress.setOnClickListener(v -> {
            if(!holder.mTxtProcess.isSelected()){
                holder.mTxtProcess.setText("下载中...");
                holder.mTxtProcess.setSelected(true);
                ((OfflinePlaybackActivity) mContext).mManager.start(sessionList.get(position).getRoomId(), String.valueOf(sessionList.get(position).getUserId()));
            } else{
                holder.mTxtProcess.setText("暂停");
                holder.mTxtProcess.setSelected(false);
                ((OfflinePlaybackActivity) mContext).mManager.pause(sessionList.get(position).getRoomId());
            }
        });
    }

    /**
     * Called by a row when its menu opens; records that row as the open one.
     */
    @Override
    public void onMenuIsOpen(View view) {
        mMenu = (SlidingButtonView) view;
    }

    /**
     * A touch on a different row closes the open menu first; touches on the open row itself leave
     * it open.
     */
    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        if (menuIsOpen() && mMenu != slidingButtonView) {
            closeMenu();
        }
    }

    /***
     * 关闭菜单
     */
    public void closeMenu() {
        // mMenu is dereferenced, so callers must check menuIsOpen first; clearing it afterwards
        // marks that no menu is open.
        mMenu.closeMenu();
        mMenu = null;
    }


    /**
     * Returns a boxed Boolean that is true whenever a row is recorded as open.
     */
    public Boolean menuIsOpen() {
        if (mMenu != null) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return sessionList != null ? sessionList.size() : 0;
    }

    /**
     * Caches every child view of a sliding row once per inflated layout.
     */
    class MainListViewHolder extends RecyclerView.ViewHolder {
        public TextView mBtnDelete;
        public RelativeLayout mLayoutContent;

        public TextView mTxtType;
        public TextView mTxtCourseName;
        public TextView mTxtSessionTime;
        public TextView mTxtClassName;
        public CircleImageView mImageTeacher;
        public TextView mTxtOfflineSize;
        public TextView mTxtProcess;
        public ProgressBar mProgressBar;
        public LinearLayout mLayoutProgress;
        public TextView mTxtWatchRoomNo;

        public MainListViewHolder(View itemView) {
            super(itemView);
            mBtnDelete = itemView.findViewById(R.id.tv_delete);
            mLayoutContent = itemView.findViewById(R.id.layout_content);
            mTxtType = itemView.findViewById(R.id.txt_type);
            mTxtCourseName = itemView.findViewById(R.id.txt_course_name);
            mTxtSessionTime = itemView.findViewById(R.id.txt_session_time);
            mTxtClassName = itemView.findViewById(R.id.txt_class_name);
            mImageTeacher = itemView.findViewById(R.id.image_teacher);
            mTxtOfflineSize = itemView.findViewById(R.id.txt_offline_size);
            mTxtProcess = itemView.findViewById(R.id.txt_process);
            mProgressBar = itemView.findViewById(R.id.progressBar);
            mLayoutProgress = itemView.findViewById(R.id.layout_progress);
            mTxtWatchRoomNo = itemView.findViewById(R.id.txt_watch_roomNo);

            ((SlidingButtonView) itemView).setSlidingButtonListener(OfflineListAdapter.this);
        }
    }

    /**
     * Row tap (finished downloads only) and long-press callbacks, given the bind-time position.
     */
    public interface OnItemClickListener {
        void ItemOnClick(int position);

        void ItemOnLongClick(int position);
    }

    /**
     * Delete callback receiving the clicked view and the row's layout position at click time.
     */
    public interface IonSlidingViewClickListener {
        void onDeleteBtnCilck(View view, int position);
    }

}
