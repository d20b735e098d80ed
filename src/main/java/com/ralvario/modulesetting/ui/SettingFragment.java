/*
 * Settings tab that parses a school-user JSON string into a map and fills the name, school, role
 * and avatar views from it. The JSON first comes from the fragment arguments set by newInstance,
 * and update can replace it later. showUser does all the rendering, is called from both
 * onCreateView and update, and returns early until the view exists.
 */
package com.ralvario.modulesetting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvario.modulebase.ui.base.BaseFragment;
import com.ralvario.modulesetting.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;

/**
 * The settings page of the home screen: the signed-in school user (name, school, role) from the
 * school-user JSON it is given.
 */
public class SettingFragment extends BaseFragment {
    /**
     * Only the raw JSON is kept; showUser parses it again on every call.
     */
    private String mSchoolUserJson;

    public static SettingFragment newInstance(String schoolUserJson) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString("schoolUserJson", schoolUserJson);
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows another school user (after a school switch). */
    public void update(String schoolUserJson) {
        // The JSON is stored even before the view exists, because showUser then returns without
        // rendering anything.
        mSchoolUserJson = schoolUserJson;
        showUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the arguments set by newInstance; getArguments is null for an instance
        // built any other way.
        mSchoolUserJson = getArguments().getString("schoolUserJson");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getContext();
        // This runs after super.onCreateView, which this class relies on to provide mView.
        showUser();
        return mView;
    }

    @Override
    protected int getLayout() {
        return R.layout.setting_fragment;
    }

    private void showUser() {
        // Before the view exists there is nothing to fill; onCreateView calls this again once it
        // does.
        if (mView == null) {
            return;
        }
        HashMap user;
        try {
            // The JSON is read into a plain map, so only the keys read below matter. If parsing
            // fails, the trace is printed and the views keep their old text.
            user = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(mSchoolUserJson, HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // String.valueOf turns a missing role into "null", which gets the generic label: TEACHER
        // shows 老师 (teacher), STUDENT shows 学生 (student), and anything else shows 用户 (user).
        String role = String.valueOf(user.get("role"));
        ((TextView) mView.findViewById(R.id.txt_setting_nick_name)).setText(text(user, "nickName"));
        ((TextView) mView.findViewById(R.id.txt_setting_school)).setText(text(user, "schoolName"));
        ((TextView) mView.findViewById(R.id.txt_setting_role)).setText(
                role.equals("TEACHER") ? "老师" : role.equals("STUDENT") ? "学生" : "用户");
        String avatarUrl = text(user, "avatarUrl");
        // A blank or missing URL skips the load and leaves whatever image the view already shows.
        if (!avatarUrl.trim().isEmpty()) {
            Picasso.get().load(avatarUrl).into((ImageView) mView.findViewById(R.id.image_setting_avatar));
        }
    }

    private static String text(HashMap user, String key) {
        Object value = user.get(key);
        // A missing key or a JSON null becomes an empty string; any other value uses its toString.
        return value == null ? "" : value.toString();
    }
}
