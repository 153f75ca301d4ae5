/*
 * Runs the login flow as a stack of screen views, each given this activity as its click listener;
 * clicks arrive here and are dispatched by the clicked view's Integer tag. Pushing a view replaces
 * the whole content view, and back restores the one below or finishes. When the screen finishes
 * and WelrivelService.isLogin is still false, the stored login callback is told the login was
 * cancelled.
 */
package cn.welrivel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.welrivel.sdk.ui.stackview.BaseStackView;
import cn.welrivel.sdk.ui.stackview.PhoneLoginView;
import cn.welrivel.sdk.ui.stackview.PhoneRealNameRegisterView;
import cn.welrivel.sdk.ui.stackview.PhoneRegisterView;
import cn.welrivel.sdk.ui.stackview.RealNameEntryView;
import cn.welrivel.sdk.util.DialogHelper;

import java.util.ArrayList;

/**
 * The login screen: a stack of views, the phone login first. It is the listener of their tagged
 * actions. Back pops a view; closing the screen before a login reports code 1.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Index 0 is the first phone-login view, and the last element is the one on screen.
     */
    private final ArrayList<BaseStackView> stack = new ArrayList<BaseStackView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        push(new PhoneLoginView(this, this));
    }

    /**
     * This needs a non-empty stack, which onCreate ensures by pushing before any click can arrive.
     */
    private BaseStackView top() {
        return stack.get(stack.size() - 1);
    }

    private void push(BaseStackView view) {
        stack.add(view);
        setContentView(view.contentView);
    }

    @Override
    public void onBackPressed() {
        if (stack.size() > 1) {
            stack.remove(stack.size() - 1);
            setContentView(top().contentView);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing excludes destroys that precede a recreation, so a cancel is reported only
        // when the screen really closes and no login has succeeded.
        if (isFinishing() && !WelrivelService.isLogin && WelrivelService.loginCallBack != null) {
            WelrivelService.loginCallBack.callback(1, "", "", "", "取消登录");
        }
    }

    @Override
    public void onClick(View v) {
        BaseStackView top = top();
        // Each clickable view must carry an Integer tag, because the unboxing throws otherwise;
        // unknown tags are ignored.
        switch ((Integer) v.getTag()) {
            case 2:
                push(new PhoneLoginView(this, this));
                break;
            case 3:
                // A register UI config of 1 picks the register view with real-name fields; a null
                // init result or any other value picks the plain one.
                if (WelrivelService.initResult != null && WelrivelService.initResult.getRegUiCfg() == 1) {
                    push(new PhoneRealNameRegisterView(this, this));
                } else {
                    push(new PhoneRegisterView(this, this));
                }
                break;
            case 7:
                DialogHelper.showTipsOnlyNoCancel(this, "帮助", "手机号注册或登录: 填写手机号, 获取短信验证码后提交", "好的");
                break;
            case 12:
                // The code request goes to whichever phone view is on top; any other view ignores
                // tag 12.
                if (top instanceof PhoneLoginView) {
                    ((PhoneLoginView) top).waitCode(this);
                } else if (top instanceof PhoneRegisterView) {
                    ((PhoneRegisterView) top).waitCode(this);
                } else if (top instanceof PhoneRealNameRegisterView) {
                    ((PhoneRealNameRegisterView) top).waitCode(this);
                }
                break;
            // Tags 14 and 18 require the matching register view to be on top, because the cast
            // throws otherwise.
            case 14:
                ((PhoneRegisterView) top).phoneRegister(this);
                break;
            case 18:
                ((PhoneRealNameRegisterView) top).realNameRegister(this);
                break;
            case 19:
            case 20:
                // Tag 19 opens the real-name entry in mode 1, and tag 20 opens it in mode 2.
                push(new RealNameEntryView(this, this, (Integer) v.getTag() == 19 ? 1 : 2));
                break;
            case 22:
                top.showLoginNotice(this);
                break;
            case 23:
                top.showLoginRealName(this, this);
                break;
        }
    }
}
