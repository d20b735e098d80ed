/*
 * Binds SessionModel entries to RecyclerView rows showing session type, time, teacher, title and
 * avatar, with a join button and no download controls. onCreateViewHolder inflates the given
 * layout, and MainListViewHolder caches its views. onBindViewHolder fills the views and passes
 * join taps, row taps and long presses to the two listener interfaces by position.
 */
package com.ralvario.modulehome.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.MainListViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so no row is bound.
     */
    private List<SessionModel> sessionList;

    private int itemLayout;

    private String mBtnText;

    private OnItemClickListener mOnItemClickListener;
    private OnClickListener mOnClickListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public HomeListAdapter(List<SessionModel> sessionList, int itemLayout, String btnText) {
        this.sessionList = sessionList;
        this.itemLayout = itemLayout;
        this.mBtnText = btnText;
    }

    @Override
    public MainListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View mView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // Forces full-width, content-height params on every row regardless of the layout's root
        // settings.
        mView.setLayoutParams(new RelativeLayout.LayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));

        return new MainListViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final MainListViewHolder holder, final int position) {
        // Set outside the null check, so the join label is applied on every bind.
        holder.mBtnJoinClassRoom.setText(mBtnText);
        if (sessionList != null) {

            // getSessionGroup is dereferenced directly, so every item must carry a non-null
            // session group.
            holder.mTxtType.setText(sessionList.get(position).getSessionGroup().getName());
            holder.mTxtSessionTime.setText(Util.timeStamp2Date(sessionList.get(position).getStartTime(),
                    sessionList.get(position).getEndTime()));
            String teacherName = sessionList.get(position).getTeacherName();
            if (teacherName != null) {
                holder.mTxtCourseName.setText("老师：" + teacherName);
            } else {
                // Cleared so a recycled row does not keep the previous item's teacher line.
                holder.mTxtCourseName.setText("");
            }
            // Empty or null course name leaves the session name alone; otherwise, e.g., "Math" and
            // "Unit 3" become "Math：Unit 3".
            if (sessionList.get(position).getCourseName() == null
                    || sessionList.get(position).getCourseName().length() == 0) {
                holder.mTxtClassName.setText(sessionList.get(position).getSessionName());
            } else {
                holder.mTxtClassName.setText(sessionList.get(position).getCourseName()+"："+sessionList.get(position).getSessionName());
            }
            // Picasso loads the avatar URL into the circular image; a new into() call on the same
            // view replaces any earlier request for it.
            Picasso.get().load(sessionList.get(position).getTeacherAvatar()).into(holder.mImageTeacher);

            holder.mBtnJoinClassRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set after rows are bound.
                    if (mOnClickListener != null){
                        mOnClickListener.btnJoinClassRoomClick(position);
                    }
                }
            });
        }

        // Checked at bind time: rows bound before a listener is set get no tap handlers until they
        // are rebound.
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
                    // Consumes the long press so the tap handler is not also triggered.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return sessionList != null ? sessionList.size() : 0;
    }

    class MainListViewHolder extends RecyclerView.ViewHolder {
        public TextView mTxtType;
        public TextView mTxtCourseName;
        public TextView mTxtSessionTime;
        public TextView mTxtClassName;
        public CircleImageView mImageTeacher;
        public Button mBtnJoinClassRoom;

        public MainListViewHolder(View itemView) {
            super(itemView);
            mTxtType = itemView.findViewById(R.id.txt_type);
            mTxtCourseName = itemView.findViewById(R.id.txt_course_name);
            mTxtSessionTime = itemView.findViewById(R.id.txt_session_time);
            mTxtClassName = itemView.findViewById(R.id.txt_class_name);
            mImageTeacher = itemView.findViewById(R.id.image_teacher);
            mBtnJoinClassRoom = itemView.findViewById(R.id.btn_join_class_room);
        }
    }

    /**
     * Row tap and long-press callbacks receiving the bind-time position.
     */
    public interface OnItemClickListener {
        void ItemOnClick(int position);
        void ItemOnLongClick(int position);
    }

    /**
     * Single callback for the join button, given the bind-time position.
     */
    public interface OnClickListener {
        void btnJoinClassRoomClick(int position);
    }
}
