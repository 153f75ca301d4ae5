/*
 * Hosts an H5 payment page in a WebView and reports the payment outcome to a static listener. A
 * caller builds the page address with get_url and starts this activity with the url, naf_orderId
 * and cp_orderId extras. onCreate finds the views, applies the WebView settings, then installs the
 * url interceptor and loads the page. Wallet scheme urls are handed to other apps through
 * ACTION_VIEW intents, and the page calls back through a JavaScript object named webView. If the
 * page reported a pay click, destroying the activity queues an order query five seconds later
 * whose result picks onPaySuc or onPayFail.
 */
package naf.sdk.common.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import naf.sdk.common.abs.AbsChannelSdk;
import naf.sdk.common.abs.CommonParams;
import naf.sdk.common.api.CommonApiUtil;
import naf.sdk.common.api.CommonApis;
import naf.sdk.common.bean.OrderStatus;
import naf.sdk.common.utils.encode.Encryption;
import naf.sdk.common.utils.encode.MD5Provider;
import naf.sdk.common.utils.encode.UrlEncoder;
import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.common.utils.misc.GsonUtil;
import naf.sdk.common.utils.misc.PhoneInfo;
import naf.sdk.common.utils.misc.ThreadManager;
import naf.sdk.common.utils.misc.UIUtil;
import naf.sdk.shell.callback.INafsdkListener;
import naf.sdk.shell.module.ICommonInterface;
import naf.sdk.shell.proxy.NafCommonSdk;
import naf.sdk.shell.proxy.NafPayParams;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class NafChaActivity extends Activity {

    private static final String TAG = "naf_sdk";
    
    /**
     * Receives the pay result from query. It is static and must be set through setINafsdkListener
     * before the activity closes after a pay click, or the callback dereferences null.
     */
    public static INafsdkListener globalListener;
    
    /**
     * Passed to CommonApiUtil.postNafCommonApi for the delayed order query. Like globalListener,
     * it is static and is set once for all instances.
     */
    public static ICommonInterface iCommonInterface;
    
    private Activity activity;
    
    /**
     * Bound to the main looper so the five-second delay in query still fires after this activity
     * has been destroyed.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    
    private String naf_orderId;
    private String cp_orderId;
    /**
     * Set only from JavaScript through payClick. onDestroy reads it to decide whether to query the
     * order, so closing without a pay click sends no callback at all.
     */
    private boolean hasClickPay = false;

    String url;
    WebView webview;

    ImageView button_close;

    Map<String, String> wxExtraHeaders = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(getResources().getIdentifier("naf_commonsdk_cut", "layout", getPackageName()));

        activity = this;
        // All three extras come from the starting intent. A missing url leaves the field null and
        // it is then passed to loadUrl as is.
        url = getIntent().getStringExtra("url");
        naf_orderId = getIntent().getStringExtra("naf_orderId");
        cp_orderId = getIntent().getStringExtra("cp_orderId");
        FLogger.d(TAG, "切pa:" + url);

        // The order matters: initView assigns webview, which initSettings and interParce both
        // dereference.
        initView();

        initSettings();

        interParce();
        
    }

    /**
     * 拦截支付相关的
     */
    private void interParce() {
        
        // Decides which urls leave the WebView. Returning true keeps the WebView from loading the
        // url, and returning false lets it load the url itself.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                FLogger.d(TAG, "准备加载:" + url);
                // WeChat pay urls are always consumed here, whether or not an app could open them.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        FLogger.d(TAG, "准备调起微信..");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // A missing handler app shows up as an exception whose message contains
                        // "No Activity found". In either branch a failure toasts and closes the
                        // page, which still triggers onDestroy and, after a pay click, the order
                        // query.
                        if(e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(activity, "微信未安装或者版本太低.");
                            activity.finish();
                        }else {
                            UIUtil.toastShortOnMain(activity, "支付异常");
                            activity.finish();
                            FLogger.Ex(TAG, e);
                        }
                    }
                    return true;
                } else if (parseScheme(url)) {
                    FLogger.d(TAG, "准备调起支付宝..");
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        if(e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(activity, "支付宝未安装或者版本太低.");
                        }
                        FLogger.Ex(TAG, e);
                        return true;
                    }
                }
                return false;
            }

        });
        // The User-Agent header is sent only with this first load. Navigations that the WebView
        // follows on its own do not carry it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("User-Agent", "Android");

        /** 加载页面 */
        webview.loadUrl(url, map);
        // This client only logs load progress; alerts keep the default handling.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                FLogger.d(TAG, "进度.." + newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {

        WebSettings webSettings = webview.getSettings();
        // Mixed-content mode exists from Lollipop on, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // JavaScript must be on for the webView bridge added below to be callable.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load of the order page go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);
        DaqianCutJS cutJS = new DaqianCutJS(this);
        // Exposes cutJS to page scripts as window.webView, so the page can call PayConfirm,
        // payClick and anLog.
        webview.addJavascriptInterface(cutJS, "webView");
    }

    /**
     * 插入JS
     */
    public class DaqianCutJS {
        private Activity mContext;

        public DaqianCutJS(Activity context) {
            mContext = context;
        }

        /**
         * Lets the page close the activity. The normal onDestroy logic runs, so any earlier
         * payClick still leads to a status query.
         */
        @JavascriptInterface
        public void PayConfirm() {

            mContext.finish();
        }

        /**
         * Runs on a WebView binder thread rather than the UI thread, and only raises the flag that
         * onDestroy checks.
         */
        @JavascriptInterface
        public void payClick() {
            FLogger.i(TAG, "payClick");
            hasClickPay = true;
        }

        /**
         * Forwards page-side log text into the SDK log under the same tag.
         */
        @JavascriptInterface
        public void anLog(String msg) {
            FLogger.i(TAG, "from js:" + msg);
        }
    }

    private void initView() {
        // The view ids are looked up by name at runtime, so the host app's naf_commonsdk_cut
        // layout must define daqian_webview and daqian_img_btn_close.
        webview = (WebView) findViewById(getResources().getIdentifier("daqian_webview", "id", getPackageName()));

        button_close = (ImageView) findViewById(getResources().getIdentifier("daqian_img_btn_close", "id", getPackageName()));
        button_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 设置结果并关闭
                setResult(1);
                NafChaActivity.this.finish();
            }
        });
    }

    /**
     * 解析scheme协议
     *
     * @param url
     * @return true 拦截; false 不拦截
     */
    public boolean parseScheme(String url) {
        // A url is claimed if it starts with "alipay" ("alipays:" also matches that prefix). On
        // API levels above 23, it is also claimed if it contains both "platformapi" and "startapp"
        // anywhere, in that exact case.
        if (url.startsWith("alipays:") || url.startsWith("alipay")
                || (Build.VERSION.SDK_INT > 23 /* 6.0 */ && url.contains("platformapi") && url.contains("startapp"))) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds the H5 order page address. Order and player fields are gathered into a map and
     * signed, the map is serialized to JSON, encrypted with a key derived from the current second,
     * and appended as the p and ts query parameters.
     */
    public static String get_url(AbsChannelSdk iChaSdk, NafPayParams nafPayParams) {
        // The map returned by getHeadInfo is filled in place. Keys set below replace any entry of
        // the same name that it already holds.
        Map<String, String> param = CommonApiUtil.getHeadInfo(iChaSdk);
        param.put("uid", iChaSdk.getUser_id());
        param.put("server_id", "" + nafPayParams.getServerId());
        param.put("server_name", nafPayParams.getServerName());
        param.put("role_id", nafPayParams.getRoleId());
        param.put("user_name", nafPayParams.getRoleName());
        param.put("fee", "" + nafPayParams.getTotalPrice());
        // The order id of the SDK order goes out as callback_info, and the game's own order id
        // goes out as cpOrderId.
        param.put("callback_info", nafPayParams.getNafOrder().getOrder_id());
        param.put("app_package", NafCommonSdk.getInstance().getContext().getPackageName());
        param.put("app_name", CommonParams.getInstance().getNafGameName());
        param.put("device", PhoneInfo.getInstance(NafCommonSdk.getInstance().getContext()).deviceInfo);
        param.put("platform", iChaSdk.getChannelVersion());
        param.put("system_language", PhoneInfo.getInstance(NafCommonSdk.getInstance().getContext()).lang);
        param.put("timestamp", "" + System.currentTimeMillis());
        param.put("sdk", "android");
        param.put("cpOrderId", nafPayParams.getOrderId());
        param.put("game_id", CommonParams.getInstance().getNafAppId());

        param.put("is_majia", "0");
        param.put("productId", nafPayParams.getProductId());
        param.put("productName", nafPayParams.getProductName());
        param.put("productDesc", nafPayParams.getProductDesc());
        param.put("notify_url", CommonApis.BASIC_URL_DAQIAN_H5);
        // The signature is an MD5 over the fixed sequence uid, server_id, server_name, role_id,
        // callback_info, notify_url and timestamp, followed by the app key. Any change to the
        // order or to one of these values changes the digest.
        String sign = MD5Provider.md5string(
                param.get("uid")
                + param.get("server_id") + param.get("server_name") + param.get("role_id")
                + param.get("callback_info") + param.get("notify_url") + param.get("timestamp")
                + CommonParams.getInstance().getNafAppKey());
        param.put("sign", sign);

        String json = GsonUtil.GsonToString(param);
        FLogger.d(TAG, "参数加密前:" + json);
        // The key uses seconds while the timestamp field above uses milliseconds. This seconds
        // value is also sent as ts.
        String time = "" + System.currentTimeMillis() / 1000;
        String time_md5 = MD5Provider.md5string(time);
        // The digest is doubled and then quadrupled, so tempstr holds eight copies of it.
        String tempstr = time_md5 + time_md5;
        tempstr = tempstr + tempstr + tempstr + tempstr;
        String aesKey = "";
        int length = tempstr.length();
        // 每隔7个字符取一位，拼出16位密钥
        for (int i = 0; i <= length - 1; i += 7) {
            if (aesKey.length() < 16) {
                aesKey = aesKey + tempstr.charAt(i);
            } else {
                break;
            }
        }
        String p = Encryption.encrypt(json, aesKey);

        StringBuffer stringBuffer = new StringBuffer();
        // The p value is URL-encoded because the encrypted text is put straight into the query
        // string.
        stringBuffer.append(CommonApis.BASIC_URL_H5ORDER).append("&p=" + UrlEncoder.getInstance().encode(p)).append("&ts=" + time);
        return stringBuffer.toString();
    }
    
    /**
     * Stores the listener that query reports to. It has to be set before a paid page closes.
     */
    public static void setINafsdkListener(INafsdkListener iNafsdkListener) {
        globalListener = iNafsdkListener;
    }
    
    /**
     * Stores the interface that query uses to call the order status API.
     */
    public static void setICommonInterface(ICommonInterface commonInterface) {
        iCommonInterface = commonInterface;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a prior payClick from the page, closing ends the flow silently and no listener
        // method is called.
        if(hasClickPay) {
            query(naf_orderId, cp_orderId);
        }else {
            FLogger.i(TAG, "NOT click");
        }
    }
    
    /** 延时查询订单状态并回调给CP */
    private static void query(final String naf_orderId, final String cp_orderId) {
        
        // The five-second delay on the main looper comes first; the network call is then moved to
        // a ThreadManager worker so it never runs on the UI thread.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
               
               ThreadManager.getInstance().execute(new Runnable() {
                
                @Override
                public void run() {
                    
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("order_id", naf_orderId);
                    paramMap.put("cp_order_id", cp_orderId);
                    
                    // The query sends both order ids. The result is used without a null check, so
                    // a null return throws here, outside the try block.
                    OrderStatus orderStatus = CommonApiUtil.postNafCommonApi(iCommonInterface, CommonApis.BASIC_URL_ORDER_QUERY, paramMap, OrderStatus.class);
                    FLogger.d(TAG, orderStatus.toString());
                    try {
                        JSONObject resutJson = new JSONObject();
                        // The payload always holds the game order id under orderId and a Chinese
                        // status text under ext.
                        resutJson.put("orderId", cp_orderId);
                        // Any status other than success, including a pending order, is reported
                        // through onPayFail.
                        if(orderStatus.isStauts()) {
                            resutJson.put("ext", "支付成功");
                            FLogger.w(TAG, "回调cp 支付成功:"+resutJson.toString());
                            globalListener.onPaySuc(resutJson.toString());
                        }else {
                            resutJson.put("ext", "支付失败");
                            FLogger.w(TAG, "回调cp 支付失败:"+resutJson.toString());
                            globalListener.onPayFail(resutJson.toString());
                        }
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
            });
            }
        }, 5000);
    }
}
