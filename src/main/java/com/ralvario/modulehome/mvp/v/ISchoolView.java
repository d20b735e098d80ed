package com.ralvario.modulehome.mvp.v;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.modulehome.mvp.m.SchoolModel;

import java.util.List;

public interface ISchoolView extends IBaseView {
    void getDataSuccess(List<SchoolModel> listSchool);

    void getDataFail(String msg);

    /**
     * SchoolPresender passes "0" and "users" when the switch is rejected.
     */
    void getChangeSchoolDataSuccess(String userRoleId, String role, String nickName, String avatarUrl);
}
