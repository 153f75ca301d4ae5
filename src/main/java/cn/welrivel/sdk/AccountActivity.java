/*
 * Hosts the account centre. It first fetches the user off the UI thread and stores it in the
 * static user field, then builds the tab the intent asks for and may open a sub page. Pages are
 * views kept in a stack: the first entry is the tab's root page, pages pushed from it go on top,
 * and popping returns to the page below or closes the screen when only the root remains. The
 * bottom tab bar and the tab title belong to the root level, and hideBottom lets a pushed page
 * hide the bar.
 */
package cn.welrivel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.welrivel.sdk.api.ApiCallBack;
import cn.welrivel.sdk.api.ApiClient;
import cn.welrivel.sdk.api.ApiClientAccount;
import cn.welrivel.sdk.entry.User;
import cn.welrivel.sdk.ui.BaseAccountView;
import cn.welrivel.sdk.ui.accountview.AccountPageView;
import cn.welrivel.sdk.ui.accountview.GiftPageView;
import cn.welrivel.sdk.util.ResIdManger;
import cn.welrivel.sdk.util.ToastUitl;

import java.util.ArrayList;

/**
 * The account centre: tab 3 the account page, tab 2 the gift page, a bottom bar between them and
 * a stack of pages (back pops). The user is loaded with userInfo before the pages are built.
 */
public class AccountActivity extends Activity implements View.OnClickListener {
    public static final int TAB_GIFT = 2;
    public static final int TAB_ACCOUNT = 3;

    /**
     * This field is static so that pages can read the loaded user; each load in onCreate
     * overwrites it, possibly with null.
     */
    public static User user;

    /**
     * The back stack of pages: index 0 is the current tab's root, and the last element is the page
     * on screen.
     */
    private final ArrayList<View> stack = new ArrayList<View>();
    private FrameLayout content;
    private TextView title;
    private View bottom;
    private View tabAccount;
    private View tabGift;
    /**
     * The current tab's title, which popView restores when the stack is back at its root.
     */
    private String tabTitle;
    private AccountPageView accountPage;
    private GiftPageView giftPage;

    public static void startAccountActivity(Activity activity, int tab) {
        startAccountActivity(activity, tab, 0, null);
    }

    /**
     * A sub of 1 opens the real-name page and passes scene on, a sub of 2 opens the recharge-limit
     * page, and any other value shows just the tab; the two-argument form passes 0 and null.
     */
    public static void startAccountActivity(Activity activity, int tab, int sub, String scene) {
        Intent intent = new Intent(activity, AccountActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("sub", sub);
        intent.putExtra("scene", scene);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("layout", "welrivel_account_activity"));
        content = (FrameLayout) findViewById(id("id", "welrivel_content"));
        title = (TextView) findViewById(id("id", "welrivel_tv_title"));
        bottom = findViewById(id("id", "welrivel_bottom"));
        tabAccount = findViewById(id("id", "welrivel_tab_account"));
        tabGift = findViewById(id("id", "welrivel_tab_gift"));
        tabAccount.setOnClickListener(this);
        tabGift.setOnClickListener(this);
        findViewById(id("id", "welrivel_back")).setOnClickListener(this);
        // Pages are built only in the callback, after user is set; the request runs on a worker
        // thread and onFinish runs on the UI thread, where views may be touched.
        ApiClient.async(new ApiClient.Call() {
            @Override
            public String run() {
                return ApiClientAccount.getInstance(getApplicationContext()).userInfo();
            }
        }, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                user = User.pareJson(ApiClientAccount.getInstance(getApplicationContext()).parseJsonData(result));
                // A null user means the answer was missing or could not be parsed; the server's
                // msg is shown if the raw answer has one, otherwise a fallback message, and the
                // screen closes.
                if (user == null) {
                    ToastUitl.ToastMessage(AccountActivity.this, ApiClient.msg(result, "网络连接失败"));
                    finish();
                    return;
                }
                Intent intent = getIntent();
                // If the tab extra is absent, the account tab is the default; showTab also treats
                // any value other than TAB_GIFT as the account tab.
                showTab(intent.getIntExtra("tab", TAB_ACCOUNT));
                int sub = intent.getIntExtra("sub", 0);
                // The sub page is pushed on top of the tab's root, so back returns to the tab.
                if (sub == 1) {
                    accountPage.gotoRealNameView(intent.getStringExtra("scene"));
                } else if (sub == 2) {
                    accountPage.gotoRechargeLimitView();
                }
            }
        });
    }

    /**
     * Looks a resource up by type and name at run time; for example, id("id", "welrivel_content")
     * gives the content frame.
     */
    private int id(String type, String name) {
        return ResIdManger.getResId(this, type, name);
    }

    /**
     * Resets the stack to a single root. Each tab's page is created once and then reused, so
     * switching back keeps its state; the selected flags mark the chosen tab, and the bar is shown
     * again.
     */
    private void showTab(int tab) {
        stack.clear();
        BaseAccountView page;
        if (tab == TAB_GIFT) {
            if (giftPage == null) {
                giftPage = new GiftPageView(this);
            }
            page = giftPage;
            tabTitle = "礼包";
        } else {
            if (accountPage == null) {
                accountPage = new AccountPageView(this);
            }
            page = accountPage;
            tabTitle = "账号";
        }
        page.setActivity(this);
        tabAccount.setSelected(page == accountPage);
        tabGift.setSelected(page == giftPage);
        // Because the stack was just cleared, this push leaves the page as the only entry, which
        // is what popView's size checks rely on.
        pushView2Stack(page);
        setTitle(tabTitle);
        bottom.setVisibility(View.VISIBLE);
    }

    public void hideBottom() {
        bottom.setVisibility(View.GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void pushView2Stack(View view) {
        stack.add(view);
        show(view);
    }

    /**
     * Only one page is attached to content at a time; the others stay in the stack, detached, with
     * their state kept.
     */
    private void show(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    /** Pops the page on top; the one below is refreshed. Nothing left to pop closes the centre. */
    public void popView() {
        // With only the root left, or an empty stack before the user has loaded, back closes the
        // activity instead of popping.
        if (stack.size() <= 1) {
            finish();
            return;
        }
        stack.remove(stack.size() - 1);
        View top = stack.get(stack.size() - 1);
        show(top);
        // Back at the root: a pushed page may have changed the title or hidden the bar, so both
        // are restored.
        if (stack.size() == 1) {
            setTitle(tabTitle);
            bottom.setVisibility(View.VISIBLE);
        }
        // The page revealed by the pop is asked to refresh, since it was detached while the popped
        // page was on top.
        if (top instanceof BaseAccountView) {
            ((BaseAccountView) top).refreshView();
        }
    }

    @Override
    public void onBackPressed() {
        popView();
    }

    /**
     * Any view other than the two tabs is the back button, so it acts like the system back key.
     */
    @Override
    public void onClick(View v) {
        if (v == tabAccount) {
            showTab(TAB_ACCOUNT);
        } else if (v == tabGift) {
            showTab(TAB_GIFT);
        } else {
            popView();
        }
    }
}
