/*
 * Drives the school-switch flow for an ISchoolView: it fetches the school list, and it moves the
 * user to another school through three chained requests whose results are saved in the
 * "react-native" SharedPreferences. changeSchool asks the mobile API for the user id in the new
 * school. getSchoolUserRole then picks one role for that id, and getSchoolUserInfo stores the
 * profile fields and reports role, role id, nickname and avatar to the view. Each step starts the
 * next only from its SUCCESS branch, and getSchoolUserInfo reads back the role values
 * getSchoolUserRole wrote, so the chain must run in that order. getSchoolUserInfoBySchoolIdUserId
 * repeats the lookup without touching preferences and answers through a callback.
 */
package com.ralvario.modulehome.mvp.p;

import android.content.Context;
import android.content.SharedPreferences;

import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.retrofit.ApiCallback2;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.mvp.m.SchoolModel;
import com.ralvario.modulehome.mvp.m.SchoolUserModel;
import com.ralvario.modulehome.mvp.v.ISchoolView;
import com.ralvario.modulehome.retrofit.ISchoolApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mSharePre, mView, apiStores and apiMobileStores are not declared here; they come from
 * BasePresender, typed by the ISchoolView and ISchoolApi generics.
 */
public class SchoolPresender extends BasePresender<ISchoolView, ISchoolApi> {
    private Context mContext;

    /**
     * Opens the private "react-native" preferences, which every later step writes to, and attaches
     * the view to both the regular and the mobile API store, passing no URL argument.
     */
    public SchoolPresender(ISchoolView view, Context context) {
        mSharePre = context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        attachViewApi(view, ISchoolApi.class);
        attachViewApiMobile(view, ISchoolApi.class);
    }

    /**
     * Same setup, but hands apiMobileStoreUrl to both attach calls, not only the mobile one.
     */
    public SchoolPresender(ISchoolView view, Context context, String apiMobileStoreUrl) {
        mSharePre = context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
        attachViewApi(view, ISchoolApi.class, apiMobileStoreUrl);
        attachViewApiMobile(view, ISchoolApi.class, apiMobileStoreUrl);
    }

    /**
     * 学校列表
     */
    public void getSchoolList(){
        // The request URL is supplied whole by Constant.getSchoolsUrl through @Url rather than as
        // a path relative to a base URL.
        addSubscription(apiStores.getSchoolList(Constant.getSchoolsUrl()),
                new ApiCallback<BaseModel<List<SchoolModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<SchoolModel>> model) {
                        // An empty or missing list is not treated as a failure. The server message
                        // is shown through topSnackBar and getDataFail is not called.
                        if (model.getData() != null && model.getData().size() > 0) {
                            mView.getDataSuccess(model.getData());
                        } else {
                            mView.topSnackBar(model.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d(Constant.getSchoolsUrl() + "getSchoolList onFailure " + msg);
                        mView.getDataFail(msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 切换学校
     * @param schoolId  新的学校id
     * @param oldUserId 旧的用户id
     * @param isHideProgress 是否隐藏进度
     */
    public void changeSchool(String schoolId, String oldUserId, boolean isHideProgress){
        // Only schoolId goes into the map; it is handed to Util.format with the template from
        // Constant.getUserIdUrl to build the request URL, while the old user id travels separately
        // as the old-user-id query parameter.
        Map<String,Object> params = new HashMap<>();
        params.put("schoolId",schoolId);

        String userIdUrl = Util.format(Constant.getUserIdUrl(),params);
        // Goes through apiMobileStores, unlike the role and info requests, which use apiStores.
        addSubscription(apiMobileStores.changeSchool(userIdUrl,oldUserId),
                new ApiCallback<BaseModel<SchoolUserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SchoolUserModel> model) {
                        // Only the literal return code SUCCESS continues the chain; any other code
                        // ends it in the else branch.
                        if (model.getReturncode().equals("SUCCESS")){
                            // 保存学校新的用户id、学校id到配置文件中
                            SharedPreferences.Editor editor = mSharePre.edit();
                            editor.putString("userId", model.getData().getUserId());
                            editor.putString("schoolId", schoolId);
                            // commit writes synchronously, so the new userId and schoolId are
                            // stored before the role request starts.
                            editor.commit();

                            // isHideProgress is passed on so that the whole chain stays silent or
                            // visible together.
                            getSchoolUserRole(model.getData().getUserId(),isHideProgress);

                        } else {
                            if (!isHideProgress) {
                                // With progress shown, a rejected switch still reaches
                                // getChangeSchoolDataSuccess, with role id "0", role "users" and
                                // an empty nickname and avatar, rather than getDataFail; with
                                // progress hidden it is only logged.
                                mView.getChangeSchoolDataSuccess("0", "users", "", "");
                            }
                            Logger.d("切换学校失败,"+model.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("changeSchool onFailure " + msg);
                        // When isHideProgress is true, a failed switch is only logged and the view
                        // gets no callback at all.
                        if (!isHideProgress) {
                            mView.getDataFail(msg);
                        }

                    }

                    @Override
                    public void onFinish() {

                    }
                }
        );
    }

    /**
     * 通过切换学校的id获取角色
     * @param newUserId 切换学校新的用户id
     * @param isHideProgress 是否隐藏进度
     */
    public void getSchoolUserRole(String newUserId, boolean isHideProgress){
        addSubscription(apiStores.getSchoolUserRole(newUserId),
                new ApiCallback<BaseModel<List<SchoolUserModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<SchoolUserModel>> model) {
                        if (model.getReturncode().equals("SUCCESS")) {
                            // 保存角色、角色id到配置文件中
                            String classRole = null;
                            String userRoleId = null;
                            // Picks one role: TEACHER wins at once and stops the loop, STUDENT
                            // replaces a choice that is null, empty or USER, and any other role is
                            // kept only if nothing was chosen yet. For example, [USER, STUDENT,
                            // TEACHER] gives USER, then STUDENT, then TEACHER. An empty list
                            // leaves both values null.
                            for (SchoolUserModel schoolUserModel : model.getData()) {
                                if (schoolUserModel.getRole().equals("TEACHER")) {
                                    classRole = schoolUserModel.getRole();
                                    userRoleId = schoolUserModel.getUserRoleId();
                                    break;
                                } else if (schoolUserModel.getRole().equals("STUDENT")&&
                                        (classRole == null || classRole.equals("USER") || classRole.isEmpty())){
                                    classRole = schoolUserModel.getRole();
                                    userRoleId = schoolUserModel.getUserRoleId();
                                } else if (classRole == null){
                                    classRole = schoolUserModel.getRole();
                                    userRoleId = schoolUserModel.getUserRoleId();
                                }
                            }

                            // putString with a null value removes the key, so for an empty role
                            // list getSchoolUserInfo later reads the defaults "0" and "".
                            SharedPreferences.Editor editor = mSharePre.edit();
                            editor.putString("role",classRole);
                            editor.putString("userRoleId",userRoleId);
                            editor.commit();

                            // Started only after the role values are committed, because
                            // getSchoolUserInfo reports them by reading the preferences back.
                            getSchoolUserInfo(newUserId,isHideProgress);

                        } else {
                            if (!isHideProgress) {
                                // A non-SUCCESS role response stops the chain, but the userId and
                                // schoolId committed by changeSchool stay saved.
                                mView.topSnackBar(model.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("getSchoolUserRole onFailure " + msg);
                        if (!isHideProgress) {
                            mView.getDataFail(msg);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 通过切换学校的id获取用户信息
     * @param newUserId 切换学校新的用户id
     * @param isHideProgress 是否隐藏进度
     */
    public void getSchoolUserInfo(String newUserId, boolean isHideProgress){
        addSubscription(apiStores.getSchoolUserInfo(newUserId),
                new ApiCallback<BaseModel<SchoolUserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SchoolUserModel> model) {
                        if (model.getReturncode().equals("SUCCESS")){
                            // 保存用户名、昵称、头像、创建时间到配置文件中
                            SharedPreferences.Editor editor = mSharePre.edit();
                            String nickName;
                            // A missing nickname falls back to the prefix 学员 followed by the user
                            // id (user id 42 gives 学员42), and this fallback is both saved and
                            // reported.
                            if (model.getData().getNickName() == null){
                                nickName = "学员" + model.getData().getUserId();
                            } else {
                                nickName = model.getData().getNickName();
                            }
                            String avatarUrl = model.getData().getAvatarUrl();

                            editor.putString("username", model.getData().getUserName());
                            editor.putString("nickName", nickName);
                            editor.putString("avatarUrl", avatarUrl);
                            editor.putLong("createTime",model.getData().getCreateTime());
                            editor.commit();

                            // Role and role id are read back from preferences rather than passed
                            // in, so they are what getSchoolUserRole just committed. This success
                            // callback fires even when isHideProgress is true; only the failure
                            // notices are suppressed.
                            mView.getChangeSchoolDataSuccess(mSharePre.getString("userRoleId", "0"),
                                    mSharePre.getString("role", ""),
                                    nickName,
                                    avatarUrl);
                        } else {
                            if (!isHideProgress){
                                mView.topSnackBar(model.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("getSchoolUserInfo onFailure " + msg);
                        if (!isHideProgress) {
                            mView.getDataFail(msg);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }
        );
    }

    /**
     * Resolves the user's id in the given school and fetches that user's nickname and avatar
     * without writing preferences or calling the view. Each path in the shown callbacks ends in
     * one callback.userInfo call, with three nulls on a non-SUCCESS code or a failure.
     */
    public void getSchoolUserInfoBySchoolIdUserId(String schoolId, String userId, final ClassDataPresender.ISchoolUserInfo callback){
        Map<String,Object> params = new HashMap<>();
        params.put("schoolId",schoolId);

        String userIdUrl = Util.format(Constant.getUserIdUrl(),params);
        // Reuses the changeSchool endpoint, with userId as the old-user-id query, only to learn
        // the user id in that school.
        addSubscription(apiMobileStores.changeSchool(userIdUrl,userId),
                new ApiCallback2<BaseModel<SchoolUserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SchoolUserModel> model) {
                        if (model.getReturncode().equals("SUCCESS")) {
                            String newUserId = model.getData().getUserId();

                            // The info request is subscribed only from the first response's
                            // success, so the two requests never overlap.
                            addSubscription(apiStores.getSchoolUserInfo(newUserId),
                                    new ApiCallback2<BaseModel<SchoolUserModel>>() {

                                        @Override
                                        public void onSuccess(BaseModel<SchoolUserModel> model) {
                                            if (model.getReturncode().equals("SUCCESS")){
                                                String nickName;
                                                // Uses the same 学员 plus user id nickname fallback as
                                                // getSchoolUserInfo.
                                                if (model.getData().getNickName() == null){
                                                    nickName = "学员" + model.getData().getUserId();
                                                } else {
                                                    nickName = model.getData().getNickName();
                                                }
                                                String avatarUrl = model.getData().getAvatarUrl();
                                                // Reports the id from the first response, not the
                                                // user id inside the info data.
                                                callback.userInfo(newUserId,nickName,avatarUrl);
                                            } else {
                                                callback.userInfo(null,null,null);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            Logger.d("getSchoolUserInfoBySchoolIdUserId onFailure " + msg);
                                            // Only this second request logs its failure; the outer
                                            // onFailure reports nulls silently.
                                            callback.userInfo(null,null,null);
                                        }

                                    }
                            );
                        } else {
                            callback.userInfo(null,null,null);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.userInfo(null,null,null);
                    }
                }
        );
    }
}
