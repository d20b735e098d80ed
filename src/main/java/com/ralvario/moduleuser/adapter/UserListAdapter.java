/*
 * Backs a list widget with rows built from maps of user fields. The constructor copies the given
 * maps but drops any whose "userId" equals that of a map already kept, so the first occurrence
 * wins and input order is preserved. getCount reports the size after this filtering, and getView
 * reads the map at a position to fill in the role subtitle, avatar, name and the camera and
 * microphone icons. getItem returns null and getItemId returns 0 for every position.
 */
package com.ralvario.moduleuser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.ralvario.moduleuser.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty so that getCount returns 0 when the constructor receives null.
     */
    private List<HashMap> mUserListMap = new ArrayList<>();

    public UserListAdapter(LayoutInflater layoutInflater, List<HashMap> userListMap) {

        this.mLayoutInflater = layoutInflater;

        if (userListMap != null) {
            List<HashMap> uniqueUserListMap = new ArrayList<>();
            for (HashMap hashMap : userListMap) {
                // 检查是否存在相同userId的HashMap
                boolean isDuplicate = false;
                // Each incoming map is compared with every kept map, so the cost grows with the
                // square of the list size. For example, ids A, B, A keep the first A and B, giving
                // a count of 2. Each kept map needs a non-null "userId", because equals is called
                // on it.
                for (HashMap hashMapUnique : uniqueUserListMap) {
                    if (hashMapUnique.get("userId").equals(hashMap.get("userId"))) {
                        isDuplicate = true;
                        break;
                    }
                }
                // 如果不存在相同userId的HashMap，则添加到新的列表中
                if (!isDuplicate) {
                    uniqueUserListMap.add(hashMap);
                }
            }
            mUserListMap = uniqueUserListMap;
        }
    }

    @Override
    public int getCount() {
        return mUserListMap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the recycled convertView is never reused.
        convertView = mLayoutInflater.inflate(R.layout.user_list_dialog_view_item,null);

        TextView subTitleTV = convertView.findViewById(R.id.sub_title);
        SuperTextView userNameTV = convertView.findViewById(R.id.stv_txt);
        ImageView isCameraOpenIV = convertView.findViewById(R.id.image_video);
        ImageView isMicrophoneOpenIV = convertView.findViewById(R.id.image_microphone);
        ImageView image_brush = convertView.findViewById(R.id.image_brush);

        // A position past the end returns null, after the row has already been inflated.
        if (mUserListMap.size() <= position)
            return null;

        // The subtitle is only filled and shown when the role is non-empty; otherwise it keeps the
        // visibility set in the layout.
        if (mUserListMap.get(position).get("role") != null &&
                mUserListMap.get(position).get("role").toString().length() != 0) {
            subTitleTV.setText(mUserListMap.get(position).get("role").toString());
            subTitleTV.setVisibility(View.VISIBLE);
        }

        if (mUserListMap.get(position).get("avatarUrl") != null &&
                mUserListMap.get(position).get("avatarUrl").toString().length() != 0) {
            // Picasso loads the image asynchronously into the SuperTextView's left icon.
            Picasso.get().load(mUserListMap.get(position).get("avatarUrl").toString()).into(userNameTV.getLeftIconIV());
        }
        userNameTV.setLeftString(mUserListMap.get(position).get("userName").toString());

        // The value is turned into a string and parsed, so only "true" in any letter case shows
        // the icon. For example, "TRUE" shows it, while "1" or "yes" hides it with GONE.
        isCameraOpenIV.setVisibility(
                Boolean.parseBoolean(mUserListMap.get(position).get("camera").toString()) ?
                        View.VISIBLE : View.GONE);
        isMicrophoneOpenIV.setVisibility(
                Boolean.parseBoolean(mUserListMap.get(position).get("microphone").toString()) ?
                        View.VISIBLE : View.GONE);

        return convertView;
    }
}
