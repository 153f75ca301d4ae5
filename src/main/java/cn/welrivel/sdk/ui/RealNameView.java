/*
 * Account page for identity verification. It requires a non-empty name and an ID that passes
 * Utils.idNumberValidation before calling realName with type 3, so input that fails either check
 * is never sent. On a code-0 answer it marks both the cached user and the shared WelrivelService
 * session as verified, copies the age from the answer's data when present, and locks the form.
 */
package cn.welrivel.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.welrivel.sdk.AccountActivity;
import cn.welrivel.sdk.WelrivelService;
import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.ApiClientAccount;
import cn.welrivel.sdk.util.ToastUitl;
import cn.welrivel.sdk.util.Utils;

import org.json.JSONObject;

/** 实名认证: name and ID number (realName); the scene, when given, is shown above the fields. */
public class RealNameView extends BaseAccountView {

    public RealNameView(final Context context, AccountActivity accountActivity, String scene) {
        super(context);
        setActivity(accountActivity);
        inflate("welrivel_real_name");
        // An empty or null scene leaves the label hidden by the next line.
        find("welrivel_tv_scene").setText(scene);
        find("welrivel_tv_scene").setVisibility(TextUtils.isEmpty(scene) ? GONE : VISIBLE);
        refreshView();
        onSubmit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = text("welrivel_et_real_name");
                final String id = text("welrivel_et_id_number");
                if (TextUtils.isEmpty(name)) {
                    ToastUitl.ToastMessage(context, "姓名不能为空");
                } else if (!Utils.idNumberValidation(id)) {
                    ToastUitl.ToastMessage(context, "身份证格式错误");
                } else {
                    submit(new ApiClient.Call() {
                        @Override
                        public String run() {
                            return ApiClientAccount.getInstance(context.getApplicationContext()).realName(name, id, 3);
                        }
                    }, new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            AccountActivity.user.setRealName(true);
                            WelrivelService.mSession.realNameStatus = 1;
                            // Reading the age is kept apart from the flags above. A missing or
                            // malformed age leaves the session's earlier age in place, while the
                            // verified state still changes.
                            try {
                                WelrivelService.mSession.age = new JSONObject(ApiClientAccount.getInstance(
                                        context.getApplicationContext()).parseJsonData(result)).getInt("age");
                            } catch (Exception e) {
                                // no age in the answer: the session keeps its own
                            }
                            refreshView();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void refreshView() {
        // Once the user is verified, both fields are disabled and the button hidden, so the page
        // cannot submit again.
        boolean done = AccountActivity.user.isRealName();
        find("welrivel_et_real_name").setEnabled(!done);
        find("welrivel_et_id_number").setEnabled(!done);
        find("welrivel_btn_submit").setVisibility(done ? View.GONE : View.VISIBLE);
    }
}
