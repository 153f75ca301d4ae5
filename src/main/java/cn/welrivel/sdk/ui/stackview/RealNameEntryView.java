/*
 * Shows the real-name form and, on submit, checks the name and ID number before running
 * ApiClientAccount.realName through ApiClient.async behind a progress dialog the user cannot
 * cancel. The callback dismisses the dialog. dealResult then decrypts the answer, copies the
 * real-name status and age into the shared session, and finishes the login through
 * notifyLoginSuccess. When anything in that parse fails, a toast is shown instead and the login is
 * not finished.
 */
package cn.welrivel.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import cn.welrivel.sdk.WelrivelService;
import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.ApiClientAccount;
import cn.welrivel.sdk.util.DialogHelper;
import cn.welrivel.sdk.util.ResIdManger;
import cn.welrivel.sdk.util.ToastUitl;

import org.json.JSONObject;

/** Name and ID number of the player just registered (pos 1) or logged in (pos 2); then the login ends. */
public class RealNameEntryView extends BaseStackView {

    public RealNameEntryView(final Activity context, final View.OnClickListener listener, final int pos) {
        super(context, "welrivel_real_name_entry");
        final EditText name = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_real_name_entry_name"));
        final EditText idNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_real_name_entry_id_number"));
        contentView.findViewById(ResIdManger.getResId(context, "id", "welrivel_real_name_entry_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once at click time into finals, so the request uses the values as they were
                // when submit was pressed.
                final String realName = name.getText().toString();
                final String id = idNumber.getText().toString();
                // On a failed check the method returns before any dialog or request.
                if (!realNameAndIdNumberValidation(context, realName, id)) {
                    return;
                }
                final Dialog dialog = DialogHelper.showProgress(context, "", false);
                ApiClient.async(new ApiClient.Call() {
                    @Override
                    public String run() {
                        // pos from the constructor is passed through to realName unchanged.
                        return ApiClientAccount.getInstance(context.getApplicationContext()).realName(realName, id, pos);
                    }
                }, new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        dialog.dismiss();
                        dealResult(context, result, listener);
                    }
                });
            }
        });
    }

    private void dealResult(Activity context, String result, View.OnClickListener listener) {
        try {
            // Any failure lands in the catch: a response that does not decrypt to JSON, a missing
            // key, or a value that is not an int.
            JSONObject data = new JSONObject(decryptResponseResult(result));
            // The status is written before age is read, so an answer with real_name_status but no
            // usable age still changes the session before the toast shows.
            WelrivelService.mSession.realNameStatus = data.getInt("real_name_status");
            WelrivelService.mSession.age = data.getInt("age");
        } catch (Exception e) {
            String msg = ApiClient.msg(result, null);
            // An empty result gives "网络异常, 实名认证失败"; a non-empty result whose message is "x" gives
            // "实名认证失败, x".
            ToastUitl.ToastMessage(context, (result.isEmpty() ? "网络异常, 实名认证失败" : "实名认证失败")
                    + (msg == null ? "" : ", " + msg));
            return;
        }
        // Reached only when both session fields were set.
        notifyLoginSuccess(context, listener);
    }
}
