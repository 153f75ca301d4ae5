/*
 * Account page for profile details. It fills the sex spinner locally and loads provinces with
 * their cities, and the occupation list, from the server in two independent calls. It refills the
 * city spinner whenever a province is picked, and sends the selected province, city, birthday
 * text, sex and occupation to updateInfo. zones holds the last zone list so the province listener
 * can look up cities by position.
 */
package cn.welrivel.sdk.ui;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.ApiClientAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 完善信息: province and city (getZone), birthday, sex, occupation (getOccupation); saved by updateInfo. */
public class UserInfoUpdateView extends BaseAccountView {
    /**
     * Starts as an empty array rather than null, and is replaced whole when the zone answer
     * arrives.
     */
    private JSONArray zones = new JSONArray();

    public UserInfoUpdateView(final Context context) {
        super(context);
        inflate("welrivel_user_info_update_page");
        final Spinner province = (Spinner) view("welrivel_sp_province");
        final Spinner city = (Spinner) view("welrivel_sp_city");
        final Spinner sex = (Spinner) view("welrivel_sp_sex");
        final Spinner occupation = (Spinner) view("welrivel_sp_occupation");
        fill(sex, new JSONArray().put("男").put("女"));
        ApiClient.async(new ApiClient.Call() {
            @Override
            public String run() {
                return ApiClientAccount.getInstance(context.getApplicationContext()).getZone();
            }
        }, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                // A failed or malformed answer yields an empty array through list(), which leaves
                // the province spinner empty.
                zones = list(result);
                JSONArray names = new JSONArray();
                for (int i = 0; i < zones.length(); i++) {
                    // Entry i of names matches entry i of zones, which lets the listener map a
                    // spinner position back to its cities. For example, picking position 2 reads
                    // the cities of zones entry 2.
                    names.put(zones.optJSONObject(i).optString("name"));
                }
                fill(province, names);
            }
        });
        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
                // A missing cities key gives null, which fill turns into an empty city list.
                fill(city, zones.optJSONObject(position).optJSONArray("cities"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ApiClient.async(new ApiClient.Call() {
            @Override
            public String run() {
                return ApiClientAccount.getInstance(context.getApplicationContext()).getOccupation();
            }
        }, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                fill(occupation, list(result));
            }
        });
        onSubmit(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // getSelectedItem returns null on an empty spinner, so any field whose list failed
                // to load is sent as null.
                final String p = (String) province.getSelectedItem();
                final String c = (String) city.getSelectedItem();
                final String b = text("welrivel_et_birthday");
                final String s = (String) sex.getSelectedItem();
                final String o = (String) occupation.getSelectedItem();
                submit(new ApiClient.Call() {
                    @Override
                    public String run() {
                        return ApiClientAccount.getInstance(context.getApplicationContext()).updateInfo(p, c, b, s, o);
                    }
                }, new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                    }
                });
            }
        });
    }

    /** The "list" of a cfg answer's data. */
    private JSONArray list(String result) {
        try {
            // Any parse error or missing list key gives an empty array instead of throwing.
            return new JSONObject(ApiClientAccount.getInstance(getContext().getApplicationContext()).parseJsonData(result)).getJSONArray("list");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void fill(Spinner spinner, JSONArray items) {
        List<String> names = new ArrayList<String>();
        // The null check sits in the loop condition, so a null array yields an empty adapter
        // rather than an exception. optString turns non-string items into their text.
        for (int i = 0; items != null && i < items.length(); i++) {
            names.add(items.optString(i));
        }
        spinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, names));
    }
}
