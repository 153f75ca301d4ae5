/*
 * Shared base for the SDK's stacked login and registration screens: it inflates a layout by
 * resource name into contentView, checks form input and reports each problem with a toast, and
 * turns server responses into UI steps. Responses are decrypted with decryptResponseResult, stored
 * through ApiClient, then checked against the static WelrivelService session and init config to
 * choose a toast, a real-name step or the login-success callback. Follow-up screens are not opened
 * directly; the class clicks a throwaway View carrying an integer tag, so the caller's
 * OnClickListener routes it like a button. dealSendCode fills the sign and timeout fields that
 * subclasses later pass to their register requests.
 */
package cn.welrivel.sdk.ui.stackview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.kkk.sdk.util.EncoderUtil;
import cn.kkk.sdk.util.Encryption;
import cn.kkk.sdk.util.StrUtil;
import cn.welrivel.sdk.WelrivelService;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.entry.LoginNotice;
import cn.welrivel.sdk.ui.TipsDialog;
import cn.welrivel.sdk.util.DialogHelper;
import cn.welrivel.sdk.util.ResIdManger;
import cn.welrivel.sdk.util.SpUtils;
import cn.welrivel.sdk.util.ToastUitl;
import cn.welrivel.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStackView {

    /**
     * Code signature from the last successful dealSendCode call; null until a code request
     * succeeds, and passed by subclasses into their register requests.
     */
    protected String sign;

    /**
     * Timeout value returned together with the code signature by dealSendCode; set and used
     * alongside sign.
     */
    protected String timeout;
    /**
     * Seconds left on the verification-code countdown, decremented by setWaitTime's runnable and
     * reset to 60 when it reaches zero, so each view instance runs one shared countdown.
     */
    private int waitTime = 60;

    public View contentView;

    /**
     * Gives subclasses that need no layout an empty placeholder View, so contentView is not left
     * null.
     */
    public BaseStackView(Context context) {
        contentView = new View(context);
    }


    public BaseStackView(Activity context, String resName) {
        initView(context, resName);
    }

    /**
     * 设置对应的contentview
     * @param context
     * @param resName
     */
    private void initView(Activity context, String resName) {
        // The layout is found by name at runtime through getIdentifier and inflated with a null
        // root, so the root's own layout params are not applied until the caller attaches the
        // view.
        contentView = LayoutInflater.from(context).
                inflate(context.getResources().getIdentifier(resName, "layout", context.getPackageName()), null);
    }

    /**
     * 处理登陆注册的结果，成功提示，失败提示
     * @param type
     * @param context
     * @param result
     */
    protected boolean dealLoginOrRegisterResult(int type, Activity context, String result, View.OnClickListener listener) {
        // Types 0, 2 and 6 are login flows, 1 and 3 registration, and 4 and 5 real-name
        // registration (see the toast labels). An empty result, or a JSONException from decryption
        // or saving, skips to the failure toast and returns false. With a session present, type 3
        // with getRegUiCfg() == 2 raises log2_8 from, say, 4 to 5 and dispatches tag 19; types 4
        // and 5 match neither branch and go straight to the success toast.
        if (!TextUtils.isEmpty(result)) {
            try {
                String decryptResult = decryptResponseResult(result);
                //本地保存返回数据
                ApiClient.getInstance(context).saveData(type, decryptResult);
                // The session is read right after saveData; if it is still null the method returns
                // false without showing any toast.
                if (WelrivelService.mSession == null) {
                    return false;
                }
                // For login types only loginRealNameCfg matters: any nonzero value hands off to
                // the real-name prompt (tag 23) instead of the success toast and callback.
                if (type == 0 || type == 2 || type == 6) {
                    //登录后需实名时，走实名提示流程
                    if (WelrivelService.mSession.loginRealNameCfg != 0) {
                        dealLoginRealName(context, listener);
                        return true;
                    }
                } else if (type == 1 || type == 3) {
                    if (WelrivelService.initResult != null && WelrivelService.initResult.getRegUiCfg() == 2){//如果注册之后需要实名认证，次数+1
                        int count = SpUtils.getIntValue(context, "log2_8")+1;
                        SpUtils.setIntValue(context, "log2_8", count);
                        //注册后流程进行实名处理
                        dealRealName(1, context, listener);
                        return true;
                    }else if(WelrivelService.mSession.loginRealNameCfg != 0){//登录需实名时，提示请完善个人信息
                        dealLoginRealName(context, listener);
                        return true;
                    }
                }
                // Reached when no real-name step applies; toastSuccessResult also runs
                // notifyLoginSuccess, even for registration types.
                toastSuccessResult(type, context, listener);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Also reached when JSON handling threw above, in which case result is the raw encrypted
        // response rather than an empty string.
        toastFailedResult(type, context, result);
        return false;
    }

    /**
     * 处理失败结果提示
     * @param type
     * @param context
     * @param result
     */
    private void toastFailedResult(int type, Activity context, String result) {
        // The message is built as an optional network prefix, then the type label, then the server
        // msg; e.g. type 3 with a result whose msg is X gives 手机注册失败, X.
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(result)) {
            sb.append("网络异常, ");
        }
        String errorMsg = "";
        try {
            // If result is not JSON or has no msg, the exception is swallowed and errorMsg stays
            // empty, so only the prefix and label are shown.
            JSONObject json = new JSONObject(result);
            errorMsg = ", " + json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A type outside 0 to 6 appends no label, leaving just the prefix and the server message.
        switch (type) {
            case 0:
                sb.append("账号登录失败");
                break;
            case 1:
                sb.append("账号注册失败");
                break;
            case 2:
                sb.append("手机登录失败");
                break;
            case 3:
                sb.append("手机注册失败");
                break;
            case 4:
                sb.append("账户实名注册失败");
                break;
            case 5:
                sb.append("手机实名注册失败");
                break;
            case 6:
                sb.append("自动登录失败");
                break;
        }
        sb.append(errorMsg);
        ToastUitl.ToastMessage(context, sb.toString());
    }


    /**
     * 接口返回成功处理
     *
     * @param type    请求类型
     * @param context 上下文
     */
    private void toastSuccessResult(int type, Activity context, View.OnClickListener listener) {
        // A type outside 0 to 6 leaves success empty, so an empty toast is shown; the
        // login-success notification still runs afterwards.
        String success = "";
        switch (type) {
            case 0:
                success = "账号登录成功";
                break;
            case 1:
                success = "账号注册成功";
                break;
            case 2:
                success = "手机登录成功";
                break;
            case 3:
                success = "手机注册成功";
                break;
            case 4:
                success = "账户实名注册成功";
                break;
            case 5:
                success = "手机实名注册成功";
                break;
            case 6:
                success = "自动登录成功";
                break;
        }
        ToastUitl.ToastMessage(context, success);
        notifyLoginSuccess(context, listener);
    }

    /**
     * 通知登陆成功
     */
    public void notifyLoginSuccess(Activity context, View.OnClickListener listener) {
        //回调登录成功信息
        if (WelrivelService.mSession != null) {
            // Reports success with code 0, the session's oldId as a string, its timestamp and its
            // sign; isLogin is set only when a session exists.
            WelrivelService.loginCallBack.callback(0, WelrivelService.mSession.oldId + "", WelrivelService.mSession.timestamp
                    , WelrivelService.mSession.sign, "登录成功");
            WelrivelService.isLogin = true;
        }
        //实名通知
        if (WelrivelService.mSession != null && WelrivelService.mSession.realNameStatus == 1 && WelrivelService.commonCallBack != null) {
            // The real-name callback fires only when realNameStatus is 1 and a commonCallBack is
            // registered, and it passes the session age.
            WelrivelService.commonCallBack.realNameOnFinish(WelrivelService.mSession.age);
        }
        // With no login notice configured, the hosting Activity is closed here; otherwise it stays
        // open and the notice step is dispatched through the listener.
        if (WelrivelService.initResult == null || WelrivelService.initResult.getLoginNotice() == null) {
            context.finish();
        } else {
            //公告
            dealLoginNotice(context, listener);
        }
    }

    /**
     * 处理公告，自定义展示或者关闭窗口，不影响原登陆流程
     *
     * @param context
     * @param listener
     */
    private void dealLoginNotice(Activity context, View.OnClickListener listener) {
        // A detached View tagged 22 is clicked so the caller's listener handles the notice step
        // the same way it handles tagged buttons; the listener must recognise this tag.
        View loginNoticeView = new View(context);
        loginNoticeView.setTag(22);
        loginNoticeView.setOnClickListener(listener);
        loginNoticeView.performClick();
    }

    /**
     * 公告展示对话窗口
     *
     * @param context 上下文
     */
    public void showLoginNotice(final Activity context) {
        if (WelrivelService.initResult != null && WelrivelService.initResult.getLoginNotice() != null) {
            // Logs the notice display with action 0, the notice id, and the session userId, or 0
            // when no session exists.
            ApiClient.getInstance(context).sendNoticeLog(0, WelrivelService.initResult.getLoginNotice().getId(),
                    WelrivelService.mSession != null ? WelrivelService.mSession.userId : 0);
            String action = "好的, 我知道了";
            LoginNotice loginNotice = WelrivelService.initResult.getLoginNotice();
            // The dialog offers no cancel button, and both confirm and close finish the Activity,
            // so the notice is the last step on this screen.
            TipsDialog tipsDialog =
                    DialogHelper.showTipsOnlyNoCancel(context,
                            loginNotice.getTitle(), loginNotice.getContent(), action);
            tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    context.finish();
                }
            });
            tipsDialog.setOnCloseListener(new TipsDialog.TipsCloseListener() {
                @Override
                public void onClose() {
                    context.finish();
                }
            });
        }
    }

    /**
     * 配置返回结果解密
     *
     * @param result 请求返回数据
     * @return 解密的数据
     * @throws JSONException json解析异常
     */
    public String decryptResponseResult(String result) throws JSONException {
        // Expects data.d (the encrypted payload) and data.ts; if either field is missing, a
        // JSONException propagates to the caller.
        JSONObject json = new JSONObject(result);
        JSONObject data = json.getJSONObject("data");
        String d = data.getString("d");
        String ts = data.getString("ts");
        String md5 = EncoderUtil.encodeByMD5(ts);
        // The key is StrUtil.getEvenStr applied to the MD5 of ts written twice, so it depends only
        // on the ts sent with this same response.
        String key = StrUtil.getEvenStr(md5 + md5);
        return Encryption.decrypt(d, key);
    }

    /**
     * 登录用户名密码规则判断
     *
     * @param context  上下文
     * @param username 用户名
     * @param pwd      密码
     * @return 合法的用户名密码
     */
    protected boolean userNameAndPasswordValidation(int type, Activity context, String username, String pwd) {
        // Checks run in order and stop at the first failure, so at most one toast appears: empty
        // fields, a leading underscore, the username rule (the login rule for type 0, the
        // registration rule for any other type), then the password rule. For example, _abc12 fails
        // on the underscore check and the later rules are never reached.
        boolean result = false;
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            ToastUitl.ToastMessage(context, "用户名密码不能为空");
        } else {
            char begin = username.charAt(0);
            if ("_".equals(String.valueOf(begin))) {
                ToastUitl.ToastMessage(context, "用户名不能以_开头");
            } else {
                if (type == 0) {
                    if (!Utils.usernameValidationForLogin(username)) {
                        ToastUitl.ToastMessage(context, "用户名需为5-20位字母或数字");
                        return result;
                    }
                } else {
                    if (!Utils.usernameValidationForRegister(username)) {
                        ToastUitl.ToastMessage(context, "用户名需为5-20位字母与数字组合");
                        return result;
                    }
                }
                if (!Utils.passwordValidation(pwd)) {
                    ToastUitl.ToastMessage(context, "登录密码需为6-20位字母或数字");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 手机号规则判断
     *
     * @param context 上下文
     * @param phone   手机号
     * @return 手机号是否合法
     */
    protected boolean phoneValidation(Activity context, String phone) {
        // Only emptiness and Utils.phoneValidation are checked; the first failure shows its toast
        // and returns false.
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            ToastUitl.ToastMessage(context, "手机号不能为空");
        } else if (!Utils.phoneValidation(phone)) {
            ToastUitl.ToastMessage(context, "手机号格式错误");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 手机号、短信验证码组合规则判断
     *
     * @param context 上下文
     * @param phone   手机号
     * @param code    短信验证码
     * @return 手机号和验证码是否合法
     */
    protected boolean phoneAndCodeValidation(Activity context, String phone, String code) {
        // An empty phone is reported before an empty code, and the phone format is checked only
        // once both are present; the code itself only has to be non-empty.
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            ToastUitl.ToastMessage(context, "手机号不能为空");
        } else if (TextUtils.isEmpty(code)) {
            ToastUitl.ToastMessage(context, "验证码不能为空");
        } else if (!Utils.phoneValidation(phone)) {
            ToastUitl.ToastMessage(context, "手机号格式错误");
        } else {
            result = true;
        }
        return result;
    }


    /**
     * 根据姓名、身份证号规则判断
     *
     * @param context  上下文
     * @param realName 姓名
     * @param idNumber 身份证号
     * @return 姓名和身份证号是否合法
     */
    protected boolean realNameAndIdNumberValidation(Activity context, String realName, String idNumber) {
        // Name and ID number must both be non-empty; after that only the ID number is
        // format-checked, with Utils.idNumberValidation.
        boolean result = false;
        if (TextUtils.isEmpty(realName)) {
            ToastUitl.ToastMessage(context, "姓名不能为空");
        } else if (TextUtils.isEmpty(idNumber)) {
            ToastUitl.ToastMessage(context, "身份证号不能为空");
        } else if (!Utils.idNumberValidation(idNumber)) {
            ToastUitl.ToastMessage(context, "身份证格式错误");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 验证码倒数读秒
     * @param getCode
     */
    protected void setWaitTime(final TextView getCode) {
        //防止重复点击按钮
        getCode.setTextColor(Color.parseColor("#a9aba9"));
        getCode.setBackgroundResource(ResIdManger.getResId(getCode.getContext(),"drawable","welrivel_gray_shape"));
        getCode.setClickable(false);
        getCode.setText("等待" + waitTime + "s");
        // Each tick runs 1000 ms after the previous one and reposts itself until waitTime reaches
        // zero. The label reads 等待60s, then 59 on the next tick, and about 60 seconds later the
        // counter hits 0, is reset to 60, and the text, colour, background and clickability are
        // restored.
        getCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitTime--;
                if (waitTime <= 0) {
                    waitTime = 60;
                    getCode.setText("获取验证码");
                    getCode.setClickable(true);
                    getCode.setTextColor(getCode.getResources().getColorStateList(ResIdManger.getResId(getCode.getContext(),"drawable", "welrivel_text_color_5_selector")));
                    getCode.setBackgroundResource(ResIdManger.getResId(getCode.getContext(),"drawable","welrivel_org_gray_shape"));
                } else {
                    getCode.setText("等待" + waitTime + "s");
                    getCode.postDelayed(this, 1000L);
                }
            }
        }, 1000L);
        // The success toast appears at once, before the first tick of the countdown.
        ToastUitl.ToastMessage(getCode.getContext(), "验证码发送成功, 请注意查收");
    }

    /**
     * 登陆自定义需实名的提示窗口
     *
     * @param context
     * @param listener
     */
    public void showLoginRealName(final Activity context, final View.OnClickListener listener) {
        // Only loginRealNameCfg values 1 and 2 show a dialog; with any other value, or with no
        // session, nothing is shown and the flow stops here.
        String title = "请完善您的个人信息";
        String content = "根据国家政策要求, 游戏用户需使用";
        String content1 = "有效身份证进行实名制验证";
        String content2 = "请补充提交您的个人信息";
        if (WelrivelService.mSession != null) {
            int type = WelrivelService.mSession.loginRealNameCfg;
            if (type == 1) {//强制弹窗
                String realName = "填写我的实名信息";
                TipsDialog tipsDialog = DialogHelper.showTipsNoCloseAndNoCancel(context, title, content, realName);
                tipsDialog.setContent1Text(content1);
                tipsDialog.setContent2Text(content2);
                tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming asks the listener for the post-login real-name step (tag 20).
                        dealRealName(2, context, listener);
                    }
                });
            } else if (type == 2) {//非强制弹窗，可选择下次再填写
                String realName = "填写信息";
                String nextTime = "下次再说";
                TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoClose(context, title, content, realName, nextTime);
                tipsDialog.setContent1Text(content1);
                tipsDialog.setContent2Text(content2);
                tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                    @Override
                    public void onConfirm() {
                        dealRealName(2, context, listener);
                    }
                });
                // Declining still completes login: notifyLoginSuccess sends the callback, then
                // either finishes the Activity or dispatches the notice.
                tipsDialog.setOnCancelListener(new TipsDialog.TipsCancelListener() {
                    @Override
                    public void onCancel() {
                        //非强制弹窗可关闭，走登陆成功回调
                        notifyLoginSuccess(context, listener);
                    }
                });
            }
        }
    }

    /**
     * 处理实名提交 type 1:注册后实名 2：登录后实名
     *
     * @param context
     * @param listener
     */
    protected void dealRealName(int type, Activity context, View.OnClickListener listener) {
        // Type 1 maps to tag 19 and any other type to tag 20; the detached View is clicked so the
        // listener opens the matching real-name screen.
        View realNameManually = new View(context);
        if (type == 1) {
            realNameManually.setTag(19);
        } else {
            realNameManually.setTag(20);
        }
        realNameManually.setOnClickListener(listener);
        realNameManually.performClick();
    }

    /**
     * 处理登陆后实名制流程，提示窗
     *
     * @param context  上下文
     * @param listener 业务监听
     */
    protected void dealLoginRealName(Activity context, View.OnClickListener listener) {
        // Tag 23 asks the listener for the login real-name prompt; what is shown depends on how
        // the listener handles it.
        View realName = new View(context);
        realName.setTag(23);
        realName.setOnClickListener(listener);
        realName.performClick();
    }

    /**
     * 请求验证码成功，获取code_sign 以及 timeout，并设置读秒倒计时
     *
     * @param context  上下文
     * @param result   返回结果
     * @param getCode  倒计时按钮
     */
    protected void dealSendCode(Activity context, String result, TextView getCode) {
        // On success, sign and timeout are overwritten for the next register request and the
        // countdown starts; on failure both keep their previous values.
        try {
            result = decryptResponseResult(result);
            JSONObject obj = new JSONObject(result);
            sign = obj.getString("code_sign");
            timeout = obj.getString("timeout");
            //读秒；
            setWaitTime(getCode);
        } catch (JSONException e) {
            e.printStackTrace();
            // result holds the decrypted text if decryption succeeded and only code_sign or
            // timeout was missing, and the raw response otherwise, so msg is looked for in
            // whichever string failed.
            String errorMsg = "";
            try {
                JSONObject json = new JSONObject(result);
                errorMsg = ", " + json.getString("msg");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // An empty response is reported as a network error; otherwise the server msg, if any,
            // is appended to the failure text.
            if (TextUtils.isEmpty(result)) {
                ToastUitl.ToastMessage(context, "网络异常, 短信发送失败");
            } else {
                ToastUitl.ToastMessage(context, "发送验证码失败" + errorMsg);
            }
        }
    }
}
