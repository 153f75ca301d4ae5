/*
 * Base for account-centre pages: a vertical LinearLayout that inflates a named layout into itself
 * and looks up views by resource name through ResIdManger. It wraps server calls so that each
 * answer is toasted and only a code-0 answer reaches the page's success callback. Subclasses call
 * inflate first and then find, text or onSubmit, since those look up views inside the inflated
 * layout. activity is set only through setActivity, and refreshView does nothing unless a subclass
 * overrides it.
 */
package cn.welrivel.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welrivel.sdk.AccountActivity;
import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.util.ResIdManger;
import cn.welrivel.sdk.util.ToastUitl;

import org.json.JSONObject;

/** A page of the account centre; AccountActivity refreshes it when it comes back on top. */
public class BaseAccountView extends LinearLayout {
    protected AccountActivity activity;

    public BaseAccountView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BaseAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /** Runs the call off the UI thread, toasts the server's msg, and on code 0 hands on the answer. */
    protected void submit(ApiClient.Call call, final ApiCallBack onOk) {
        // The message is toasted for every answer, whatever its code, with the fallback text
        // handed to msg.
        ApiClient.async(call, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                ToastUitl.ToastMessage(getContext(), ApiClient.msg(result, "网络连接失败"));
                if (code(result) == 0) {
                    onOk.onFinish(result);
                }
            }
        });
    }

    /**
     * Unparseable text or a missing code key gives -1, so submit treats a failed request as an
     * error and never as success.
     */
    static int code(String result) {
        try {
            return new JSONObject(result).getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    protected void inflate(String layout) {
        LayoutInflater.from(getContext()).inflate(ResIdManger.getResId(getContext(), "layout", layout), this);
    }

    protected TextView find(String id) {
        return (TextView) view(id);
    }

    protected View view(String id) {
        return findViewById(ResIdManger.getResId(getContext(), "id", id));
    }

    /**
     * Trims surrounding whitespace. It fails if the name does not resolve to a TextView in the
     * inflated layout, because find casts the view.
     */
    protected String text(String id) {
        return find(id).getText().toString().trim();
    }

    /** The (only) button of the page. */
    protected void onSubmit(View.OnClickListener listener) {
        find("welrivel_btn_submit").setOnClickListener(listener);
    }

    public void setActivity(AccountActivity activity) {
        this.activity = activity;
    }

    public void refreshView() {
    }
}
