/*
 * Account page that loads the allowed daily limits once and builds one radio button per option,
 * tagged with its amount. It checks the button whose amount equals the data's count, and later
 * sends the chosen amount through chargeLimit. A failed load toasts the server message and leaves
 * the group empty. Pressing submit with nothing checked sends nothing.
 */
package cn.welrivel.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.ApiClientAccount;
import cn.welrivel.sdk.util.ToastUitl;

import org.json.JSONArray;
import org.json.JSONObject;

/** 充值限额: the server's daily limits (getChargeLimit) as choices; the one chosen is set (chargeLimit). */
public class RechargeLimitView extends BaseAccountView {

    public RechargeLimitView(final Context context) {
        super(context);
        inflate("welrivel_recharge_limit");
        final RadioGroup group = (RadioGroup) view("welrivel_rg_limit");
        ApiClient.async(new ApiClient.Call() {
            @Override
            public String run() {
                return ApiClientAccount.getInstance(context.getApplicationContext()).getChargeLimit();
            }
        }, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject o = new JSONObject(ApiClientAccount.getInstance(context.getApplicationContext()).parseJsonData(result));
                    JSONArray options = o.getJSONArray("options");
                    for (int i = 0; i < options.length(); i++) {
                        RadioButton button = new RadioButton(context);
                        // Ids 1..n give each button a distinct id, so the group's exclusive
                        // checking and getCheckedRadioButtonId can tell them apart. For example,
                        // options [100, 500] become ids 1 and 2 with tags 100 and 500.
                        button.setId(i + 1);
                        button.setTag(options.getInt(i));
                        button.setText(options.getInt(i) + "元/天");
                        group.addView(button);
                        // With count 500 and options [100, 500], only the second button ends up
                        // checked. If no option equals count, none is checked.
                        button.setChecked(options.getInt(i) == o.optInt("count"));
                    }
                } catch (Exception e) {
                    ToastUitl.ToastMessage(context, ApiClient.msg(result, "网络连接失败"));
                }
            }
        });
        onSubmit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                if (checked != null) {
                    // The tag holds the Integer set when the button was built, so unboxing gives
                    // the amount itself.
                    final int count = (Integer) checked.getTag();
                    submit(new ApiClient.Call() {
                        @Override
                        public String run() {
                            return ApiClientAccount.getInstance(context.getApplicationContext()).chargeLimit(count);
                        }
                    }, new ApiCallBack() {
                        // Nothing more to do on success, since submit has already toasted the
                        // answer.
                        @Override
                        public void onFinish(String result) {
                        }
                    });
                }
            }
        });
    }
}
