package cn.welrivel.sdk.ui;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.welrivel.sdk.AccountActivity;
import cn.welrivel.sdk.api.ApiClientAccount;
import cn.welrivel.sdk.util.ToastUitl;

import org.json.JSONArray;
import org.json.JSONObject;

/** 充值限额: the server's daily limits (getChargeLimit) as choices; the one chosen is set (chargeLimit). */
public class RechargeLimitView extends BaseAccountView {

    public RechargeLimitView(Context context) {
        super(context);
        inflate("welrivel_recharge_limit");
        RadioGroup group = (RadioGroup) view("welrivel_rg_limit");
        request(() -> ApiClientAccount.getInstance(context).getChargeLimit(), result -> {
            try {
                JSONObject o = new JSONObject(ApiClientAccount.getInstance(context).parseJsonData(result));
                JSONArray options = o.getJSONArray("options");
                for (int i = 0; i < options.length(); i++) {
                    RadioButton button = new RadioButton(context);
                    button.setId(i + 1);
                    button.setTag(options.getInt(i));
                    button.setText(options.getInt(i) + "元/天");
                    group.addView(button);
                    button.setChecked(options.getInt(i) == o.optInt("count"));
                }
            } catch (Exception e) {
                ToastUitl.ToastMessage(context, AccountActivity.msg(result));
            }
        });
        onSubmit(v -> {
            RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
            if (checked != null) {
                int count = (Integer) checked.getTag();
                submit(() -> ApiClientAccount.getInstance(context).chargeLimit(count), result -> {
                });
            }
        });
    }
}
