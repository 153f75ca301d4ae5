/*
 * Connects a game to a channel SDK that a subclass supplies, and wraps each channel step with
 * calls to a common backend. initModule saves the game listener and activity, then calls the
 * subclass's initChannel. When the channel reports success, connectServer runs on a worker thread:
 * it checks the network, fetches a downtime record, calls the init API and then sets hasInit.
 * login, pay, submitData and logout are gated on the hasInit and hasLogin flags. Background
 * results reach the game listener through UIUtil.runUI, while dialogs and payment launches go
 * through a main-looper Handler keyed by message type.
 */
package naf.sdk.common.abs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import naf.sdk.common.ReleasePro;
import naf.sdk.common.abs.innercallbacks.IDialogListener;
import naf.sdk.common.abs.innercallbacks.IinitListener;
import naf.sdk.common.abs.innercallbacks.IloginStateListener;
import naf.sdk.common.abs.innercallbacks.IpayListener;
import naf.sdk.common.abs.innercallbacks.IverifyListener;
import naf.sdk.common.api.CommonApiUtil;
import naf.sdk.common.api.CommonApis;
import naf.sdk.common.api.HttpRequest;
import naf.sdk.common.bean.BaseOrderId;
import naf.sdk.common.bean.DownTime;
import naf.sdk.common.bean.IOrder;
import naf.sdk.common.bean.InitResult;
import naf.sdk.common.bean.ServerLoginResult;
import naf.sdk.common.components.NafChaActivity;
import naf.sdk.common.ui.NoticeDialog;
import naf.sdk.common.utils.misc.FLogger;
import naf.sdk.common.utils.misc.GsonUtil;
import naf.sdk.common.utils.misc.NetWorkUtils;
import naf.sdk.common.utils.misc.ThreadManager;
import naf.sdk.common.utils.misc.TimeUtils;
import naf.sdk.common.utils.misc.UIUtil;
import naf.sdk.shell.callback.INafsdkListener;
import naf.sdk.shell.module.ICommonInterface;
import naf.sdk.shell.proxy.NafPayParams;
import naf.sdk.shell.proxy.NafUserExtraData;

import org.json.JSONObject;

/**
 * 可继承的基类
 */

public abstract class AbsChannelSdk implements ICommonInterface {

    /**
     * 当前游戏的log. 默认是naf_sdk, 若继承的话, 可自行改.
     */
    protected static String TAG = "naf_sdk";

    /**
     * The game's listener. Init, login, logout, pay and exit results end here, posted to the UI
     * thread. It is assigned only in initModule, so initModule must run before any other entry
     * point.
     */
    protected INafsdkListener globalListener;
    /**
     * The activity captured in initModule. Worker-thread toasts, the handler's dialogs and payment
     * launches all use it, even when a method was passed a different activity.
     */
    private Activity activity;
    /**
     * Set to this in initModule and handed to CommonApiUtil, DataDispatcher and NafChaActivity as
     * the module behind each request.
     */
    private ICommonInterface commonInterface;

    /**
     * Message codes switched on in handler. TYPE_CHA_PAY is protected and has the same value, 200,
     * as the request code passed to startActivityForResult for the NafChaActivity launch.
     */
    private static final int TYPE_SHOW_DOWNTIME_DIALOG = 100;
    private static final int TYPE_SHOW_INIT_DIALOG = 101;
    protected static final int TYPE_CHA_PAY = 200;
    private static final int TYPE_PAY_CHANNEL = 300;

    /**
     * Written by connectServer's worker thread and read by login and by the handler. It stays null
     * until the first init request finishes, and login treats null as "init not finished".
     */
    private InitResult initResult;

    private String moduleName;

    /**
     * Only exceptions thrown synchronously by initChannel are caught here. They produce a log line
     * and a toast, but no globalListener callback.
     */
    @Override
    public void initModule(Activity activity, INafsdkListener listener) {
        try {
            FLogger.d(TAG, "开始初始化sdk");
            globalListener = listener;
            commonInterface = this;
            this.activity = activity;
            // Passing initListener chains the two init stages: the channel's initSuc is what
            // starts connectServer.
            initChannel(activity, initListener);
        } catch (Exception e) {
            FLogger.e(TAG, " init error... " + e.getMessage());
            UIUtil.toastShortOnMain(activity, "初始化异常." + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs three checks in a fixed order: network, downtime, then the init API. Each failing stage
     * reports initFailed on the UI thread and returns early, leaving hasInit as it was. login also
     * calls this again when the last init result is marked as banned.
     */
    protected void connectServer() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!NetWorkUtils.isNetworkAvailable(activity)) {
                    UIUtil.toastShortOnMain(activity, "检测到无网络...");
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            globalListener.initFailed("无网络");
                        }
                    });

                    return;
                }

                // 1. 查询宕机情况,是宕机状态的话直接退出
                DownTime downTime = null;
                // Makes at most three attempts with no delay between them. If all three return
                // null, downTime stays null and the branch below fails init.
                for (int i = 0; i < 3; i++) {
                    downTime = HttpRequest.get(CommonApis.BASIC_URL_DOWNTIME, null, DownTime.class);
                    if (downTime != null)
                        break;
                    FLogger.d(TAG, "第:" + (i + 1) + " 次查询宕机情况失败");
                }
                if (downTime == null) {
                    UIUtil.toastShortOnMain(activity, "静态文件不存在，可能服务器宕机...");
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            globalListener.initFailed("发行渠道宕机中...");
                        }
                    });
                    return;
                }
                // When checkDownTime returns true for the record's start and end times, the
                // downtime text is shown in a dialog and init is reported as failed. No init
                // request is made in that case.
                boolean isDownTile = TimeUtils.checkDownTime(downTime.getStart_time(),
                        downTime.getEnd_time());
                if (isDownTile) {
                    Message message = new Message();
                    message.what = TYPE_SHOW_DOWNTIME_DIALOG;
                    // The content may be empty; the handler then substitutes a default downtime
                    // message.
                    message.obj = downTime.getContent();
                    handler.sendMessage(message);
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            globalListener.initFailed("发行渠道宕机中...");
                        }
                    });
                    return;
                }
                // 2. 调基础接口初始化 3次重试

                for (int i = 0; i < 3; i++) {
                    initResult = CommonApiUtil.postNafCommonApi(commonInterface,
                            CommonApis.BASIC_URL_INIT_SDK,
                            getChannelInitSpecialParam(), InitResult.class);
                    if (initResult.getCode() == CommonApiUtil.SUCESS_CODE)
                        break;
                    FLogger.e(TAG, "第:" + (i + 1) + " 次初始化失败");
                }


                if (initResult.getCode() != CommonApiUtil.SUCESS_CODE) {
                    FLogger.v(TAG, "initResult.getCode() :" + initResult.getCode());
                    UIUtil.toastShortOnMain(activity, "平台初始化失败,请检查网络重启再试");
                    FLogger.i(TAG, "回调cp 初始化接口请求失败");
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            globalListener.initFailed("初始化接口请求失败");
                        }
                    });

                    return;
                }
                // 3. 请求起服返回值
                FLogger.d(TAG, "initResult:" + initResult);
                // The flag is set on the worker thread before initSuc is posted. That way the
                // game's initSuc callback, running later on the UI thread, already sees hasInit as
                // true if it calls login.
                hasInit = true;
                notifyInitSuc();
                // The notice is optional. Init has already been reported as successful, so a
                // missing notice only skips the dialog.
                if (initResult.getInit_notice() == null) {
                    FLogger.v(TAG, "没有配置公告 init_notice == null");
                    return;
                }
                // No payload is attached. The handler reads initResult.getInit_notice() itself on
                // the main thread.
                Message message = new Message();
                message.what = TYPE_SHOW_INIT_DIALOG;
                handler.sendMessage(message);
            }

        });
    }

    private void notifyInitSuc() {
        FLogger.i(TAG, "回调cp  sdk初始化成功");
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                globalListener.initSuc("");
            }
        });
    }

    /**
     * Bridges channel init to server init. The ext map from the channel is only logged; failure is
     * forwarded to the game with a prefix.
     */
    private IinitListener initListener = new IinitListener() {
        @Override
        public void initSuc(Map<String, String> ext) {
            FLogger.i(TAG, "渠道sdk初始化成功 :"
                    + (ext != null ? ext.toString() : "null"));
            connectServer();
        }

        @Override
        public void initFailed(final String errMsg) {
            FLogger.i(TAG, "回调cp 渠道sdk初始化失败:" + errMsg);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.initFailed("渠道初始化失败:" + errMsg);
                }
            });
        }
    };

    /**
     * The subclass must eventually call initSuc or initFailed on the given listener. Without
     * initSuc, connectServer never runs and hasInit stays false.
     */
    protected abstract void initChannel(Activity activity, IinitListener initListener);

    /**
     * 用户指定的初始化接口特殊参数,默认为null
     */
    @Deprecated
    protected Map<String, String> getChannelInitSpecialParam() {
        return null;
    }

    /**
     * This private flag is assigned true only in connectServer; nothing in this class sets it back
     * to false.
     */
    private boolean hasInit = false;
    /**
     * Bound to the main looper, so dialogs and the payment activity launch run on the UI thread
     * whichever thread sent the message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_SHOW_DOWNTIME_DIALOG:
                    String downtime_content = (String) msg.obj;
                    if (TextUtils.isEmpty(downtime_content))
                        downtime_content = "服务器停机中...";
                    NoticeDialog dialog = new NoticeDialog(activity, "公告",
                            downtime_content, "", null);
                    dialog.show(NoticeDialog.TYPE_NORMAL);
                    break;
                case TYPE_SHOW_INIT_DIALOG:
                    // getInit_notice() is not null-checked here because connectServer sends this
                    // message only after seeing a non-null notice. An empty title or content
                    // suppresses the dialog.
                    final InitResult.InitNotice notice = initResult.getInit_notice();
                    String title = notice.getTitle();
                    String content = notice.getContent();
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content))
                        return;
                    // A banned init result uses the warning dialog style; otherwise the normal
                    // style is used.
                    int type = initResult.isBan() ? NoticeDialog.TYPE_WARNING : NoticeDialog.TYPE_NORMAL;
                    NoticeDialog dialog2 = new NoticeDialog(activity, title,
                            content, "", null);
                    dialog2.show(type);
                    break;
                case TYPE_CHA_PAY:
                    // The array layout is fixed by pay: index 0 is the url, 1 the backend order
                    // id, and 2 the game's order id.
                    String[] param = (String[]) msg.obj;
                    // The static setters run before the launch, so NafChaActivity already has the
                    // listener and module when it starts.
                    NafChaActivity.setINafsdkListener(globalListener);
                    NafChaActivity.setICommonInterface(commonInterface);

                    try {
                        Intent intent = new Intent(activity, NafChaActivity.class);
                        intent.putExtra("url",param[0]);
                        intent.putExtra("naf_orderId",param[1]);
                        intent.putExtra("cp_orderId",param[2]);
                        activity.startActivityForResult(intent, 200);
                    } catch (Exception e) {
                        FLogger.Ex(TAG, e);
                    }

                    break;
                case TYPE_PAY_CHANNEL:
                    NafPayParams params = (NafPayParams) msg.obj;
                    // The channel payment starts on the main thread. Its listener is bound to the
                    // game's order id, so every pay callback echoes that id back.
                    payChannel(activity, params, new MyPayListener(params.getOrderId()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The checks run in order. First, a null initResult means init is still pending. Next, a
     * banned result reruns connectServer instead of logging in, so the game must call login again
     * afterwards. Then hasInit and hasLogin are checked, and only if all pass does the channel
     * login start.
     */
    @Override
    public void login(Activity activity) {
        if (initResult == null) {
            UIUtil.toastShortOnMain(activity, "初始化未完成,请等待...");
        } else if (initResult.isBan()) {
            FLogger.i(TAG, "拦截登录请求,重新请求服务器查看是否拦截");
            connectServer();
        } else if (!hasInit) {
            FLogger.e(TAG, "未初始化成功...");
            UIUtil.toastShortOnMain(activity, "未初始化成功,请检查网络重启!");
        } else if (hasLogin) {
            UIUtil.toastShortOnMain(activity, "已处于登录状态,请先登出...");
        } else {
            loginChannel(activity, iloginStateListener);
        }
    }

    /**
     * The subclass reports the channel outcome through iloginStateListener. onLoginSuc passes
     * channel data and an optional verify listener.
     */
    protected abstract void loginChannel(Activity activity,
                                         IloginStateListener iloginStateListener);

    /**
     * Becomes true only after backend verification succeeds. It is cleared on channel login
     * failure, on logout and when exit is confirmed.
     */
    private boolean hasLogin = false;

    private IloginStateListener iloginStateListener = new IloginStateListener() {

        @Override
        public void onLoginSuc(final Map<String, String> result, IverifyListener listener) {
            FLogger.i(TAG, "渠道登录成功,开始验证...");
            // A channel success does not set hasLogin by itself; only a passed backend
            // verification does.
            loginVerify(result, listener);
        }

        @Override
        public void onLoginFailed(final String msg) {
            hasLogin = false;
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onLoginFailed("渠道登录失败:" + msg);
                }
            });
            // Clearing user_id means the next verification of the same account is not skipped as a
            // duplicate.
            user_id = "";
        }

        @Override
        public void onLogout(final boolean isCallChannel) {
            hasLogin = false;
            FLogger.d(TAG, "回调 cp登出:" + isCallChannel);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onLogout(isCallChannel);
                }
            });
            user_id = "";
        }
    };

    /**
     * Null or empty channel data ends the attempt with only a log entry; no listener is called.
     * Otherwise the whole map becomes one JSON string under the single key "data". For example,
     * {token=abc} is sent as data={"token":"abc"}.
     */
    private void loginVerify(Map<String, String> result,
                             IverifyListener listener) {
        if (result == null || result.isEmpty()) {
            FLogger.e(TAG, "参数为空,停止验证");
            return;
        }
        // 登陆验证
        String data_gson = GsonUtil.GsonToString(result);
        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("data", data_gson);// 验证接口传值为 data 的数据
        ThreadManager.getInstance().execute(
                new loginVerify(datamap, listener));
    }


    /**
     * 登录验证进程
     */
    class loginVerify implements Runnable {
        Map<String, String> datamap;
        private IverifyListener listener;

        public loginVerify(HashMap<String, String> datamap,
                           IverifyListener listener) {
            this.datamap = datamap;
            this.listener = listener;
        }

        @Override
        public void run() {
            ServerLoginResult loginResult = CommonApiUtil.postNafCommonApi(commonInterface,
                    CommonApis.BASIC_URL_USER_LOGIN, datamap, ServerLoginResult.class);

            FLogger.d(TAG, "验证结果:" + loginResult);
            // A non-success code shows the server's message in a toast and reports onLoginFailed.
            // hasLogin keeps its previous value.
            if (loginResult.getCode() != CommonApiUtil.SUCESS_CODE) {
                UIUtil.toastShortOnMain(activity,
                        "验证失败:" + loginResult.getMsg());
                FLogger.i(TAG, "回调 cp 验证失败 code is not 0");
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onLoginFailed("验证失败 code is not 0!");
                    }
                });
                return;
            }
            if (TextUtils.isEmpty(loginResult.getUser_id())) {
                FLogger.i(TAG, "回调 cp 验证失败 uid is null");
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onLoginFailed("验证失败  uid is null!");
                    }
                });
                return;
            }
            final String userId = loginResult.getUser_id();
            // The same user id as the current one returns without any callback, so re-verifying an
            // account already logged in yields no second onLoginSuc. user_id starts as null, so
            // the first comparison is always false.
            if (userId.equals(user_id)) {
                FLogger.d(TAG, "cur_userid is equals userid");
                return;
            }
            user_id = userId;
            hasLogin = true;
            notifyLoginSuc(loginResult, listener);
        }
    }

    /**
     * Null before the first login and "" after a failure or logout. It is sent as user_id in
     * orders and in submitted role data.
     */
    private String user_id;

    public String getUser_id() {
        return user_id;
    }

    /**
     * Runs on the verification thread, so the listener's onVerifySuccess runs on a worker thread
     * too. Its extra entries are added last and overwrite any standard key of the same name. The
     * resulting JSON string is delivered through onLoginSuc on the UI thread.
     */
    private void notifyLoginSuc(final ServerLoginResult loginResult,
                                IverifyListener listener) {
        final Map<String, String> resultMap = new HashMap<String, String>();// 返回给回调cp的信息
        resultMap.put("userId", user_id);
        resultMap.put("new_sign", loginResult.getNew_sign());
        resultMap.put("channelId", "" + this.getChannelId());
        resultMap.put("channelName", getChannelName());
        resultMap.put("channelVersion", getChannelVersion());
        resultMap.put("packageId", CommonParams.getInstance().getNafPackageId());
        resultMap.put("timestamp", loginResult.getTimestamp());
        resultMap.put("guid", loginResult.getGuid());
        resultMap.put("cp_ext", loginResult.getCp_ext());

        // 添加一个自定义的参数
        Map<String, String> onVerifySuccessSpecialParam = null;
        if (listener != null)
            onVerifySuccessSpecialParam = listener.onVerifySuccess(loginResult);

        if (listener != null && onVerifySuccessSpecialParam != null)
            resultMap.putAll(onVerifySuccessSpecialParam);
        final String resultJson = GsonUtil.GsonToString(resultMap);
        FLogger.w(TAG, "回调cp 登录验证成功:" + resultJson);
        UIUtil.runUI(activity, new Runnable() {

            @Override
            public void run() {
                globalListener.onLoginSuc(resultJson);
            }
        });

    }

    /**
     * hasLogin is cleared only when the channel calls onLogout on iloginStateListener, not in
     * logout itself.
     */
    protected abstract void logoutChannel(Activity activity,
                                          boolean isCallChannel);

    /**
     * Does nothing but log when no verified login exists.
     */
    @Override
    public void logout(Activity activity, boolean isCallChannel) {
        if (!hasLogin) {
            FLogger.e(TAG, "还未登录!");
            return;
        }
        FLogger.i(TAG, "开始渠道sdk登出...");
        logoutChannel(activity, isCallChannel);
    }

    /**
     * @param activity activity
     * @param params   用户信息
     */
    @Override
    public void submitData(final Activity activity, final NafUserExtraData params) {
        // Requires init but not login, so data may be submitted while user_id is still null.
        if (!hasInit) {
            FLogger.e(TAG, "has not init ");
            return;
        }

        final int dataType = params.getDataType();

        // Types 2, 3 and 4 are also sent to the backend on a background thread. Every type then
        // goes to submitChannelData right away, without waiting for that send.
        if (dataType == 2
                || dataType == 3
                || dataType == 4) {
            ThreadManager.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    String submitRoleResult = DataDispatcher.sendData2(commonInterface, params, user_id, dataType);
                    FLogger.e("naf_sdk", submitRoleResult);
                    // The backend reply is parsed only when SHOW_LOG is on, and only to show a
                    // success toast. A reply that fails to parse is just logged.
                    if (ReleasePro.SHOW_LOG) {
                        try {
                            JSONObject jsonObject = new JSONObject(submitRoleResult);
                            int code = jsonObject.getInt("code");

                            if (code == CommonApiUtil.SUCESS_CODE) {
                                UIUtil.runUI(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "大千融合提交角色信息成功！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            FLogger.e("naf_sdk", e.toString());
                        }
                    }
                }
            });
        }

        FLogger.i(TAG, "start submitChannelData!");
        submitChannelData(activity, params);
    }


    protected abstract void submitChannelData(Activity activity,
                                              NafUserExtraData params);

    /**
     * Final so that the init/login gate and the backend order step cannot be bypassed. On the
     * worker thread it builds the order request, creates the order, then hands off to the handler.
     */
    @Override
    public final void pay(final Activity activity, final NafPayParams params) {
        if (!hasInit) {
            UIUtil.toastShortOnMain(activity, "未初始化成功，停止支付!");
            FLogger.d(TAG, "未初始化成功,停止支付!");
            return;
        }

        if (!hasLogin) {
            UIUtil.toastShortOnMain(activity, "未登录成功，停止支付!");
            FLogger.d(TAG, "未登录成功,停止支付!");
            return;
        }
        ThreadManager.getInstance().execute(new Runnable() {


            @Override
            public void run() {
                Map<String, String> paramMap = new HashMap<String, String>();
                // The JSON form of getChannelOrderSpecialParam goes under "ext". Subclasses
                // override that method, not this one, to add order fields.
                paramMap.put("ext", GsonUtil.GsonToString(getChannelOrderSpecialParam(params)));
                //============ 六个标准参数=======================================
                paramMap.put("user_id", user_id);
                paramMap.put("server_id", "" + params.getServerId());
                paramMap.put("server_name", params.getServerName());
                paramMap.put("role_id", params.getRoleId());
                paramMap.put("role_name", params.getRoleName());
                paramMap.put("role_level", "" + params.getRoleLevel());
                //============ 三个必需参数========================================
                paramMap.put("amount", "" + params.getTotalPrice());
                paramMap.put("notify_url", params.getCallBackUrl());
                paramMap.put("callback_info", params.getExtension());
                //============ 三个商品参数=======================================
                paramMap.put("productId",params.getProductId());
                paramMap.put("productName",params.getProductName());
                paramMap.put("productDesc",params.getProductDesc());

                // getOrderClass decides which IOrder type the response is parsed into.
                IOrder iorder = CommonApiUtil.postNafCommonApi(commonInterface, CommonApis.BASIC_URL_ORDER, paramMap, getOrderClass());
                FLogger.e(TAG, "下单前的TotalPrice:" + params.getTotalPrice());

                // 支付
                if (iorder.getCode() != CommonApiUtil.SUCESS_CODE) {
                    FLogger.e(TAG, "订单获取失败 code:" + iorder.getMsg());
                    UIUtil.toastShortOnMain(activity,
                            "订单获取失败 :" + iorder.getMsg());
                    return;
                }

                FLogger.i(TAG, "order:" + iorder);
                // The order is stored on params so NafChaActivity.get_url and payChannel can both
                // read it.
                params.setNafOrder(iorder);
                Message message = new Message();
                // isChapy selects between the NafChaActivity url flow and the subclass's
                // payChannel.
                if (iorder.isChapy() ) {
                    String url = NafChaActivity.get_url(AbsChannelSdk.this, params);
                    String[] cha = new String[3];
                    cha[0] = url;
                    cha[1] = params.getNafOrder().getOrder_id();
                    cha[2] = params.getOrderId();
                    message.what = TYPE_CHA_PAY;
                    message.obj = cha;
                } else {
                    // 渠道支付
                    message.what = TYPE_PAY_CHANNEL;
                    message.obj = params;
                }
                handler.sendMessage(message);
            }
        });

    }

    /**
     * 订单除外的特殊参数, 若有需要, 可在此添加
     */
    protected Map<String, String> getChannelOrderSpecialParam(final NafPayParams
                                                                    params) {
        return null;
    }

    /**
     * Called from the handler on the main thread after the backend order exists, so
     * params.getNafOrder() is already set.
     */
    protected abstract void payChannel(Activity activity,
                                       NafPayParams params, IpayListener ipayListener);

    /**
     * Subclasses return their own IOrder type when the order response has extra fields.
     */
    protected Class<? extends IOrder> getOrderClass() {
        return BaseOrderId.class;
    }

    /**
     * hasLogin is cleared only when the player confirms exit, just before onExit is posted. Cancel
     * and dismiss are only logged.
     */
    @Override
    public void exit(Activity activity) {
        final IDialogListener exitListener = new IDialogListener() {

            @Override
            public void clickConfirm() {
                hasLogin = false;
                FLogger.d(TAG, "回调cp 点击了确认退出");
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onExit();
                    }
                });
            }

            @Override
            public void clickCancel() {
                FLogger.d(TAG, "点击了取消退出");
            }

            @Override
            public void onDismiss() {
                FLogger.d(TAG, "退出对话框消失");
            }
        };
        // Short-circuit evaluation skips exitChannel before init. Either that case or exitChannel
        // returning false shows the built-in exit dialog wired to the same listener.
        if (!hasInit || !exitChannel(activity, exitListener)) {
            FLogger.d(TAG, "exitNormal");
            NoticeDialog dialog = new NoticeDialog(activity, "确认退出", "继续游戏",
                    "退出游戏", exitListener);
            dialog.show(NoticeDialog.TYPE_EXIT);
        }

    }

    /**
     * 渠道的退出,可定制
     *
     * @param activitiy
     * @param iDialogListener
     * @return true 若渠道用自己的服务, CP不显示出现的界面. false, 若只是渠道一个退出广告,然后需弹出CP的退出界面
     * call the CP exit window
     */
    protected abstract boolean exitChannel(Activity activitiy,
                                           IDialogListener iDialogListener);

    @Override
    public String getGamePackageId() {
        return CommonParams.getInstance().getNafPackageId();
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Binds the game's order id, taken from params.getOrderId(), to the channel's pay result so
     * both callbacks can report it.
     */
    private class MyPayListener implements IpayListener {

        private String orderId;

        public MyPayListener(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void onPaySuc(final String msg) {
            FLogger.w(TAG, "回调cp 支付成功:" + msg);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onPaySuc(getRmsg(msg));
                }
            });
        }

        @Override
        public void onPayFail(final String msg) {
            FLogger.w(TAG, "回调cp 支付失败:" + msg);
            UIUtil.runUI(activity, new Runnable() {
                @Override
                public void run() {
                    globalListener.onPayFail(getRmsg(msg));
                }
            });

        }

        // 将orderId返回给cp
        protected String getRmsg(String ext) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", orderId);
                jsonObject.put("ext", ext);
            } catch (Exception e) {
                FLogger.Ex(TAG, e);
            }
            return jsonObject.toString();
        }

    }

}
