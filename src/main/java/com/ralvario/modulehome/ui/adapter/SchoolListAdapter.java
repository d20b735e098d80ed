/*
 * Shows SchoolModel entries from the ArrayAdapter's own item list, one SuperTextView per row with
 * the school name, and reports a tap with that school's position, id, name and profile.
 */
package com.ralvario.modulehome.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allen.library.SuperTextView;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.mvp.m.SchoolModel;

public class SchoolListAdapter extends ArrayAdapter<SchoolModel> {
    private int mItemLayout;

    private OnItemClickListener mOnItemClickListener;

    public SchoolListAdapter(Context context, int item_layout){
        // Items live in ArrayAdapter's internal list and are added through its add methods. The
        // layout id is also kept here because getView is overridden and inflates it itself.
        super(context, item_layout);
        this.mItemLayout = item_layout;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        mOnItemClickListener = itemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call; getItem reads the school from the ArrayAdapter's
        // internal list.
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false);
        final SchoolModel school = getItem(position);
        SuperTextView stvSchool = view.findViewById(R.id.stv_school);
        stvSchool.setCenterString(school.getSchoolName());
        stvSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after the list is shown.
                if (mOnItemClickListener != null){
                    mOnItemClickListener.OnItemClick(position, school.getSchoolId(),
                            school.getSchoolName(), school.getProfile());
                }
            }
        });
        return view;
    }

    public interface OnItemClickListener{
        void OnItemClick(int position, String schoolId, String schoolName, String schoolProfile);
    }
}
