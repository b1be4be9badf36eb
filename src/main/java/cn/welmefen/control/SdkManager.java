/*
 * Wraps one per-channel SDK implementation, which the constructor picks through a factory keyed by
 * sdkFlag, and adds backend requests made through ApiClient around most calls that it forwards to
 * that channel. initSdk starts the channel and then, on a worker thread, checks for server
 * downtime, posts the init request, and drives an optional APK update and a startup notice. The
 * flags initialized, initInProgress, hasReservation and serverMaintenance carry the outcome of
 * that thread to login, charge and hasExitView. Charging fetches an order on a pool thread with a
 * nine-second timeout and hands the result to chargeHandler, which calls the channel's charge.
 * Role reports and GM-page requests reuse the host from initInfo and the last role data kept in
 * extendData, so initSdk must run before them.
 */
package cn.welmefen.control;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.welmefen.common.api.ApplicationSdk;
import cn.welmefen.common.api.ChannelSdk;
import cn.welmefen.common.api.InfoCallback;
import cn.welmefen.common.api.InitCallback;
import cn.welmefen.common.api.InitListener;
import cn.welmefen.common.api.InitParamsProvider;
import cn.welmefen.common.api.LifecycleSdk;
import cn.welmefen.common.api.ResultCallback;
import cn.welmefen.common.api.RoleInfoReporter;
import cn.welmefen.common.api.StatusCallback;
import cn.welmefen.common.api.WelcomeSdk;
import cn.welmefen.common.download.DownloadListener;
import cn.welmefen.common.download.DownloadTask;
import cn.welmefen.common.entry.AppUpdate;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.ResultInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkExtendData;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.impl.AppIdChannel;
import cn.welmefen.common.impl.BbsChannel;
import cn.welmefen.common.impl.CustomerServiceChannel;
import cn.welmefen.common.impl.MiChannel;
import cn.welmefen.common.impl.OppoChannel;
import cn.welmefen.common.impl.ShareChannel;
import cn.welmefen.common.util.AdDialog;
import cn.welmefen.common.util.ChannelConfig;
import cn.welmefen.common.util.CommonUtil;
import cn.welmefen.common.util.Logger;
import cn.welmefen.common.util.MessageDialog;
import cn.welmefen.common.util.ScreenUtil;
import cn.welmefen.common.util.ToastUtil;
import cn.welmefen.common.util.UpdateDialog;
import cn.welmefen.control.net.ApiClient;
import cn.welmefen.control.util.BuglyHelper;
import cn.welmefen.control.util.LaunchReporter;
import cn.welmefen.control.util.LoadingDialog;
import cn.welmefen.control.util.ThreadManager;
import cn.draritro.commonsdk.WelcomeAcitivity;
import cn.draritro.commonsdk.api.HostKKK;
import cn.draritro.commonsdk.entry.CommonEvent;
import cn.draritro.data.DataManager;
import cn.draritro.data.bean.EventBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the same interfaces a channel offers, so callers can treat it as the channel; each
 * interface method either forwards to channelImpl or adds backend calls around it.
 */
public class SdkManager implements LifecycleSdk, ChannelSdk, RoleInfoReporter, WelcomeSdk {

    /**
     * Source of per-game settings read here: platform id, game id, from id, callback prefix and
     * whether a logo is shown.
     */
    private ChannelConfig channelConfig;
    /**
     * Most recent Activity passed to initSdk, login, charge and similar calls; background threads,
     * handlers and dialogs all read this field, so it changes whenever a newer Activity calls in.
     */
    private Activity activity;
    //渠道号
    public String channelId = "";
    //平台id
    public int platformType = -1;
    //渠道版本号
    public String platformVersion = "0.0";
    /**
     * Callback handed to initSdk; login also reports its failures through it.
     */
    private InitCallback initCallback;
    /**
     * Holds the host object whose channel and platformVersion fields initSdk fills in, and which
     * every ApiClient request here sends.
     */
    private SdkInitInfo initInfo;
    /**
     * Created once by createImpl and cached; stays null when sdkFlag matches no factory case or
     * the factory returns null, and initSdk then fails.
     */
    private ChannelSdk channelImpl;
    /**
     * Set by reportRoleLogin or reportRoleCreate; when it is still false, charge only shows a
     * toast and carries on.
     */
    private boolean roleLoginCalled = false;
    /**
     * Loading dialog shown while an order is fetched; a previous one still showing is cancelled
     * before a new charge shows another.
     */
    private Dialog chargeDialog;
    /**
     * Set false at the start of each order request and true after it ends; the timeout task sends
     * its failure message only while it is false.
     */
    private boolean chargeFinished = false;
    //初始化是否完成
    private boolean initialized = false;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs
     * SdkManager. Message codes: 1 starts the channel init, 100 triggers install of the downloaded
     * APK, 101 carries a speed value in obj, and 102 shows a download failure toast only while
     * downloading is true.
     */
    private Handler initHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                Logger.log("init sdk");
                initialized = true;//初始化完成，可登录
                // Reached only when the init thread finds initialized still false; it repeats the
                // same channel initSdk call that initSdk makes directly.
                channelImpl.initSdk(activity, initInfo, initCallback, new ChannelInitListener(activity, initCallback, channelImpl, initInfo.getHost(),platformType));
            } else if (msg.what == 100) {
                // The dialog is null until downloadApk builds it, so messages 100 and 101 are
                // dropped before that.
                if (updateNotification != null)
                    updateNotification.installApk(null);
            } else if (msg.what == 101) {
                if (updateNotification != null)
                    updateNotification.setSpeed((long) msg.obj);
            } else if (msg.what == 102) {
                if (downloading)
                    ToastUtil.show(activity, "下载失败，请检查存储权限是否为允许");
            }
        }
    };
    private boolean serverMaintenance = false;//服务器停机维护
    /**
     * Starts true, so login is deferred from construction until the init thread reaches its end or
     * an update dialog is cancelled; it stays true after a failed init request.
     */
    private boolean initInProgress = true;//初始化、强更进行中，此时调用login会延迟登录
    private Dialog noticeDialog;       //公告弹窗
    /**
     * Set true just before a reservation notice is shown and back to false only by the close paths
     * that allow entry; while true, login fails at once.
     */
    private boolean hasReservation = false;//有预约公告
    /**
     * Assigned only in initApplication, so reportEvent does nothing unless initApplication ran
     * first.
     */
    private boolean dataEnabled = false;//数据统计开关
    /**
     * With the default "0", closing a reservation notice ends the process unless the notice's ext
     * payload supplies another is_into_game value.
     */
    String isIntoGame = "0";//预约公告关闭后是否允许进入游戏，1允许进入，0不允许即关闭游戏
    /**
     * Parsed from the init response by parseAppUpdate; downloadApk and the update dialog's cancel
     * handler read it later.
     */
    private AppUpdate appUpdate;//更新信息
    private UpdateDialog updateNotification;//弹窗
    /**
     * Chooses which factory createImpl uses, and is passed to every dialog built here.
     */
    public SdkFlag sdkFlag;
    /**
     * reportEvent reads channelConfig and version from it; initSdk checks its sdkFlag against KKK
     * before reporting the install and init events.
     */
    SdkConfig sdkConfig;
    /**
     * Filled by createImpl with a prefix for the chosen flag plus a version number, then handed to
     * BuglyHelper in initSdk.
     */
    String sdkVersion = "";//SDK版本号

    /**
     * 获取SdkManager对象
     */
    public SdkManager(Context context, SdkFlag sdkFlag, SdkConfig config, ChannelConfig channelConfig) {

        // sdkFlag must be assigned before createImpl, which switches on it; a null flag would make
        // that switch throw NullPointerException.
        this.sdkFlag = sdkFlag;
        this.channelConfig = channelConfig;
        this.sdkConfig = config;
        // Creating the channel here lets initApplication and initPluginApplication reach it before
        // any Activity exists; createImpl returns this cached instance on later calls.
        this.channelImpl = createImpl(context, channelConfig);
    }

    /**
     * Last role data from any reportRole* call; handleGmUrl builds its GM request from it and only
     * logs an error while it is still null.
     */
    private SdkExtendData extendData;

    /**
     * SDK初始化
     */
    @Override
    public void initSdk(Activity activity, SdkInitInfo initInfo, InitCallback initCallback, InitListener initListener) {
        Log.d("commonsdk", "initChannel···");

        this.activity = activity;
        this.initCallback = initCallback;
        this.initInfo = initInfo;

        // Once the downtime check of an earlier initSdk has set serverMaintenance, every later
        // call fails here without touching the channel.
        if (serverMaintenance) {
            this.initCallback.onInitFailed("已经停机，停止初始化init", -1);
            return;
        }

        // Retries creation in case the constructor's attempt left channelImpl null; a second null
        // is reported to the user as a platform id error.
        if (channelImpl == null)
            channelImpl = createImpl(activity, channelConfig);
        if (channelImpl == null) {
            this.initCallback.onInitFailed("初始化失败", -1);
            ToastUtil.show(activity,"平台id参数错误，请检查配置清单");
            return;
        }
        // Registered on the application context, matching the unregister in onDestroy; the
        // receiver lets NetworkReceiver pause and resume the APK download when connectivity
        // changes.
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        this.activity.getApplicationContext().registerReceiver(networkReceiver, networkFilter);

        // Set before the backend init request runs, so during that request login and charge are
        // held back by initInProgress rather than by this flag.
        initialized = true;//初始化完成，可登录
        channelImpl.initSdk(activity, this.initInfo, initCallback, new ChannelInitListener(activity, initCallback, channelImpl, this.initInfo.getHost(),platformType));
        // Channel and version are read after the channel's initSdk, then copied into the host so
        // every later ApiClient request carries them.
        channelId = channelImpl.getChannel();
        platformVersion = channelImpl.getPlatformVersion();
        Logger.log(channelId + "|" + platformVersion);
        if (initInfo.getHost() != null) {//给host赋值
            initInfo.getHost().channel = channelId;
            initInfo.getHost().platformVersion = platformVersion;
        }

        // LaunchReporter takes its Activity and host through static fields, which must be set
        // before report is called.
        LaunchReporter.activity = activity;
        LaunchReporter.host = initInfo.getHost();
        LaunchReporter.report();
        //Bugly设置应用信息
        if (channelImpl != null && CommonUtil.isBuglyEnabled(activity)) {
            Logger.log("设置Bugly应用信息");
            try {
                BuglyHelper.setAppInfo(activity, channelImpl, sdkVersion,
                        channelConfig.getGameId(activity) + "", channelConfig.getFromId(activity) + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Once the static CommonUtil.eventsReported flag is set, later initSdk calls skip these
        // events; it is set even for flags other than KKK, which do not report them.
        if (!CommonUtil.eventsReported) {//统计安装初始化事件
            if (sdkConfig.sdkFlag == SdkFlag.KKK) {
                reportEvent(activity, CommonEvent.SDK_INSTALL.name().toLowerCase(), null);
                reportEvent(activity, CommonEvent.SDK_INIT.name().toLowerCase(), null);
            }

            CommonUtil.eventsReported = true;
        }

        // Looper.prepare gives this worker thread a message queue, which Android requires before a
        // Handler or Toast can be created on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                //停机维护判断
                try {
                    // downTime returns a JSON string with start_time, end_time and content; an
                    // empty result only logs, and init continues as if no downtime were set.
                    String downTimeNotice = ApiClient.getInstance(SdkManager.this.activity).downTime(SdkManager.this.initInfo.getHost());
                    Logger.log("downTime=" + downTimeNotice);
                    if (!TextUtils.isEmpty(downTimeNotice)) {
                        JSONObject object = new JSONObject(downTimeNotice);
                        String start_time = object.getString("start_time");
                        String end_time = object.getString("end_time");
                        // Only a window containing the current time counts; the dialog's only
                        // button dismisses it, finishes the Activity and ends the process.
                        if (CommonUtil.isInTimeRange(start_time, end_time)) {
                            String content = object.getString("content");
                            Logger.log("服务器维护中 content=" + content);
                            serverMaintenance = true;
                            if (SdkManager.this.activity != null && !SdkManager.this.activity.isFinishing()) {
                                noticeDialog = MessageDialog.create(SdkManager.this.activity, null, "公告", content, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        noticeDialog.dismiss();
                                        SdkManager.this.activity.finish();
                                        System.exit(0);
                                    }
                                }, null, sdkFlag, null);
                                noticeDialog.show();
                            }
                        }
                    } else
                        Log.e("commonsdk", "宕机公告出现异常");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("commonsdk", "宕机公告出现异常");
                }

                // After maintenance is detected init fails and the thread stays in its looper;
                // initInProgress remains true, so login calls keep being deferred.
                if (serverMaintenance) {
                    SdkManager.this.initCallback.onInitFailed("服务器维护", -1);
                    Looper.loop();
                } else {
                    //发送初始化请求
                    HashMap<String, String> extmap = null;
                    // Only channels implementing InitParamsProvider add extra init parameters;
                    // others start with a null map.
                    if (channelImpl instanceof InitParamsProvider) {
                        extmap = ((InitParamsProvider) channelImpl).getInitParams(SdkManager.this.activity, null);//渠道初始化附加信息
                    }
                    // A saved update record is sent back as ext_update only once the installed
                    // version name differs from the one stamped when it was saved. Example: saved
                    // while 1.0 ran and the app now reports 1.1, so the record is attached; still
                    // 1.0, and nothing is added.
                    AppUpdate savedUpdate = CommonUtil.getSavedUpdate(SdkManager.this.activity);
                    if (savedUpdate != null) {
                        if (extmap == null)
                            extmap = new HashMap<>();
                        if (!savedUpdate.last_app_version.equals(ScreenUtil.getVersionName(SdkManager.this.activity))) {
                            extmap.put("ext_update", savedUpdate.toJson(savedUpdate));
                        }
                    }
                    initResult = ApiClient.getInstance(SdkManager.this.activity).sdkInit(SdkManager.this.initInfo.getHost(), extmap);
                    // Any non-zero code replaces the server message with a fixed text and stops
                    // here; initInProgress is left true, so deferred logins keep waiting.
                    if (initResult.code != 0) {
                        initResult.msg = "融合sdk初始化失败";
                        Logger.log("融合sdk初始化失败");
                        ToastUtil.show(SdkManager.this.activity, initResult.msg);
                        Looper.loop();
                    } else {
                        //判断是否更新
                        appUpdate = parseAppUpdate(initResult);
                        if (appUpdate != null && appUpdate.is_update == 1) {//需要更新
                            initInProgress = true;
                            if (appUpdate.content != null) {
                                // Paragraph tags become font tags plus a line break, e.g.
                                // "<p>New</p>" turns into "<font>New</font><br/>".
                                appUpdate.content = appUpdate.content.replace("<p", "<font");
                                appUpdate.content = appUpdate.content.replace("</p>", "</font><br/>");
                            }
                            //弹窗采集
                            reportUpdateStat(1, appUpdate);
                            //判断手机内存是否足够
                            boolean lowmemoryflag = false;
                            // The threshold is 400 * 1024 * 1024 = 419,430,400; below it a forced
                            // update shows only a warning dialog and no download is offered.
                            if (CommonUtil.getAvailableMemory(SdkManager.this.activity) < 400 * 1024 * 1024) {
                                lowmemoryflag = true;
                            }
                            // update_type 1 is treated as forced, 2 as optional and offered only
                            // when CommonUtil.checkEnabled passes, and any other value also calls
                            // startUpdate. None of the branches that offer the update reach the
                            // line that clears initInProgress, so the notice and login wait on the
                            // update dialog's cancel handler.
                            if (appUpdate.update_type == 1) {//强更
                                if (lowmemoryflag) {//内存不足
                                    MessageDialog.create(SdkManager.this.activity, null, "注意", "手机内存不足，请及时清理内存更新到新版本", null, "", sdkFlag, null).show();
                                    Looper.loop();
                                } else {
                                    startUpdate();
                                    Looper.loop();
                                }
                                return;
                            } else if (appUpdate.update_type == 2) {//弱更
                                // When checkEnabled is false the optional update is skipped and
                                // init continues to the notice as if no update existed.
                                if (CommonUtil.checkEnabled(SdkManager.this.activity)) {
                                    startUpdate();
                                    Looper.loop();
                                    return;
                                }
                            } else {
                                startUpdate();
                                Looper.loop();
                                return;
                            }
                        }
                        // Reached when no update is offered or an optional one is skipped;
                        // clearing initInProgress here releases any login waiting in the polling
                        // thread.
                        initInProgress = false;
                        showNotice();
                        // initSdk already set initialized before starting this thread, so message
                        // 1 is sent only if it is false at this point.
                        if (!initialized) {
                            initHandler.sendEmptyMessage(1);
                        }
                        Looper.loop();
                    }
                }
            }
        }).start();

    }

    /**
     * Reads the init_update object from the init response data. Returns null when data is empty,
     * the key is absent, is_update is 0, or a required key is missing or mistyped (JSONException).
     * Otherwise it fills an AppUpdate, stamps it with the running version name, replaces an empty
     * or literal "null" title or content with fixed texts, and saves it through
     * CommonUtil.saveUpdate for the ext_update check on a later launch.
     */
    private AppUpdate parseAppUpdate(ResultInfo initResult) {
        AppUpdate appUpdate = null;
        if (initResult != null && !TextUtils.isEmpty(initResult.data)) {

            try {
                JSONObject object = new JSONObject(initResult.data);
                if (object.has("init_update")) {
                    JSONObject innerObj = object.getJSONObject("init_update");
                    int isUpdate = innerObj.getInt("is_update");
                    if (isUpdate == 0)
                        return null;
                    appUpdate = new AppUpdate();
                    appUpdate.last_app_version = ScreenUtil.getVersionName(activity);
                    appUpdate.is_update = isUpdate;
                    appUpdate.update_url = innerObj.getString("update_url");
                    appUpdate.is_auto_cfg = innerObj.getInt("is_auto_cfg");
                    appUpdate.update_type = innerObj.getInt("update_type");
                    appUpdate.task_id = innerObj.getInt("task_id");
                    appUpdate.title = innerObj.getString("title");
                    appUpdate.content = innerObj.getString("content");
                    if (appUpdate.title == null || appUpdate.title.isEmpty() || appUpdate.title.equals("null"))
                        appUpdate.title = "注意";
                    if (appUpdate.content == null || appUpdate.content.isEmpty() || appUpdate.content.equals("null"))
                        appUpdate.content = "有新版本发布，是否更新至新版本";
                    CommonUtil.saveUpdate(activity, appUpdate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("commonsdk", "融合apk更新解析出现异常");
                return null;
            }
        }
        return appUpdate;
    }

    /**
     * Reports the init-ok event, then shows at most one notice from init_notice in the init
     * response. type_id "4" builds a reservation dialog that blocks login through hasReservation;
     * other types show a text dialog, or an image dialog when image is non-empty. getString throws
     * when any listed key is missing, which the catch turns into a log line and no notice.
     */
    private void showNotice() {
        reportEvent(activity, CommonEvent.SDK_EVENT_SDK_INIT_OK.name().toLowerCase(), null);
        if (initResult != null && !TextUtils.isEmpty(initResult.data)) {
            try {
                JSONObject object = new JSONObject(initResult.data);
                if (object.has("init_notice")) {
                    JSONObject innerObj = object.getJSONObject("init_notice");
                    // The dialog needs a live Activity; when it is gone or finishing, nothing is
                    // parsed or shown.
                    if (activity != null && !activity.isFinishing()) {
                        String title = innerObj.getString("title");
                        String content = innerObj.getString("content");
                        String urltype = innerObj.getString("url_type");
                        String url = innerObj.getString("url");
                        String image_land = innerObj.getString("image_land");
                        String image = innerObj.getString("image");
                        innerObj.getString("id");
                        String noticetype_id = innerObj.getString("type_id");
                        String show_count = innerObj.getString("show_count");
                        String ext = null;
                        if (innerObj.has("ext"))
                            ext = innerObj.getString("ext");
                        // A show_count of "1" defers to CommonUtil.shouldShowNotice for that
                        // type_id; any other value shows the notice every time this method runs.
                        boolean showNoticeDialog = show_count.equals("1") ? CommonUtil.shouldShowNotice(activity, noticetype_id) : true;
                        if (showNoticeDialog) {
                            if (noticetype_id.equals("4")) {//预约公告

                                // ext must hold all five reservation keys; is_order "0" means not
                                // yet reserved and gets the order button text, any other value
                                // gets the ordered one.
                                JSONObject extobject = new JSONObject(ext);
                                String order_url = extobject.getString("order_url");
                                String ordered_url = extobject.getString("ordered_url");
                                String is_order = extobject.getString("is_order");
                                String order_btn_msg = extobject.getString("order_btn_msg");
                                String ordered_btn_msg = extobject.getString("ordered_btn_msg");
                                if (extobject.has("is_into_game"))
                                    isIntoGame = extobject.getString("is_into_game");
                                Logger.log("NoticeDialog do 4");
                                if (is_order.equals("0")) {
                                    noticeDialog = MessageDialog.create(activity, order_url, title, content, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // When the static CommonBackLoginInfo.isYuYueOK flag
                                            // is true, the button only shows a toast and opens
                                            // nothing.
                                            if (CommonBackLoginInfo.isYuYueOK) {
                                                ToastUtil.show(activity, "您已预约成功，游戏开服后会有短信通知，请留意短信");
                                            } else {
                                                // With no order_url the order button acts as a
                                                // close: it ends the process when isIntoGame is "0",
                                                // otherwise clears hasReservation so login can
                                                // proceed, and dismisses.
                                                if (order_url == null || order_url.isEmpty()) {
                                                    if (isIntoGame.equals("0")) {
                                                        Logger.log("1公告关闭，退出游戏");
                                                        System.exit(0);
                                                        return;
                                                    } else {
                                                        hasReservation = false;
                                                        Logger.log("1公告关闭");
                                                        noticeDialog.dismiss();
                                                        return;
                                                    }
                                                }
                                                ((MessageDialog) noticeDialog).openLink(activity, order_url, urltype);
                                            }

                                        }
                                    }, urltype, sdkFlag, order_btn_msg);
                                } else {
                                    noticeDialog = MessageDialog.create(activity, order_url, title, content, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // An empty ordered_url leaves the button as a toast;
                                            // otherwise the link opens with the notice's url_type.
                                            if (TextUtils.isEmpty(ordered_url)) {
                                                ToastUtil.show(activity, "您已预约，敬请期待开服");
                                            } else {
                                                ((MessageDialog) noticeDialog).openLink(activity, ordered_url, urltype);
                                            }
                                        }
                                    }, urltype, sdkFlag, ordered_btn_msg);
                                }
                                ((MessageDialog) noticeDialog).setCloseButton(true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        noticeDialog.dismiss();
                                        if (isIntoGame.equals("0")) {
                                            Logger.log("2公告关闭，退出游戏");
                                            System.exit(0);
                                        }else {
                                            hasReservation = false;
                                            Logger.log("2公告关闭");
                                        }
                                    }
                                });
                                // Set just before showing, so any login arriving while this dialog
                                // is open fails with the reservation message.
                                hasReservation = true;
                                noticeDialog.show();
                            } else {

                                // Without an image a text dialog links to url; with one, the
                                // current orientation picks image for portrait and image_land
                                // otherwise.
                                if (TextUtils.isEmpty(image)) {
                                    Logger.log("newNoticeDialog");
                                    noticeDialog = MessageDialog.create(activity, url, title, content, null, urltype, sdkFlag, null);
                                    noticeDialog.show();
                                } else {
                                    Logger.log("newNoticeAdDialog");
                                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        noticeDialog = AdDialog.show(activity, image, url, title, urltype, sdkFlag);
                                    } else {
                                        noticeDialog = AdDialog.show(activity, image_land, url, title, urltype, sdkFlag);
                                    }
                                    noticeDialog.show();
                                }
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("commonsdk", "融合公告解析出现异常");
            }

        }
    }


    /**
     * Creates channelImpl once and caches it; later calls return the cached value even with
     * another context or config. A call that creates also sets platformType from the config and
     * sdkVersion from the flag's case. For a flag with no case here channelImpl stays null and the
     * next call tries again.
     */
    public ChannelSdk createImpl(Context context, ChannelConfig channelConfig) {

        if (channelImpl == null) {
            platformType = channelConfig.getPlatformId(context);
            switch (sdkFlag) {
                case KKK:
                    channelImpl = DefaultChannelFactory.create(context, platformType, channelConfig);
                    sdkVersion = "Acme融合" + HostKKK.SDK_VERSION;
                    break;
                case FISH:
                    channelImpl = LiteChannelFactory.create(platformType);
                    sdkVersion = "Nova融合" + "1.5.0";
                    break;
                case JCPLAY:
                    channelImpl = PartnerChannelFactory.create(context, platformType, channelConfig);
                    sdkVersion = "Orbit融合" + "1.2.0";
                    break;
            }
        }
        return channelImpl;
    }

    /**
     * Same as initPluginApplication with a null Application, so an ApplicationSdk channel receives
     * null as its application.
     */
    public void initWithContext(Context context) {

        initPluginApplication(null, context);
    }

    public void initPluginApplication(Application application, Context context) {

        // Only channels implementing ApplicationSdk get attachBaseContext; the second createImpl
        // call returns the instance cached by the first.
        if (createImpl(context, channelConfig) instanceof ApplicationSdk) {
            ((ApplicationSdk) createImpl(context, channelConfig)).attachBaseContext(application, context);
        }
    }

    /**
     * Runs Application-level setup only in the main process, detected by the process name
     * equalling the package name; other processes skip BuglyHelper, the channel's
     * onApplicationCreate and data collection. It is the only place dataEnabled is set.
     */
    public void initApplication(Application application) {

        Logger.log("application initGamesApi Running Process is " + CommonUtil.getProcessName(application));
        if (!application.getPackageName().equals(CommonUtil.getProcessName(application))) {
            Logger.log("return initGamesApi");
            return;
        }
        if (CommonUtil.isBuglyEnabled(application)) {//bugly初始化
            Logger.log("初始化Bugly");
            BuglyHelper.init(application);
        }
        if (createImpl(application, channelConfig) instanceof ApplicationSdk) {
            ((ApplicationSdk) createImpl(application, channelConfig)).onApplicationCreate(application);
        }
        dataEnabled = CommonUtil.checkEnabled(application);
        if (dataEnabled) {
            DataManager.getInstance().applicationOnCreate(application);
        }
    }

    /**
     * 渠道login
     */
    @Override
    public void login(final Activity activity, final SdkLoginInfo loginInfo) {

        Log.d("commonsdk", "LoginFunc···");
        this.activity = activity;

        // Checks run in this order: init not done, then an open reservation notice, then init
        // still running; only when all pass is the channel's login called.
        if (!initialized) {
            ToastUtil.show(activity, "初始化失败，停止登录");
            Log.e("commonsdk", "初始化失败，停止登录");
            return;
        }
        if (hasReservation) {
            Log.e("commonsdk", "有预约公告，停止登录");
            initCallback.onLoginFailed("有预约公告，停止登录", -1);
            return;
        }
        // The caller still receives onLoginFailed for this attempt; one polling thread, guarded by
        // loginPending, re-enters login on the UI thread once initInProgress turns false. Example:
        // three calls during init give three failure callbacks but one retry, using the loginInfo
        // of the first. The retry passes every check again, so a reservation notice shown
        // meanwhile makes it fail.
        if (initInProgress) {
            Log.e("commonsdk", "登录调用过快或dialog还未关闭，延迟登录，强更：" + initInProgress + "，预约：" + hasReservation);
            initCallback.onLoginFailed("初始化接口还在进行中或强更dialog还未关闭，延迟登录", -1);
            if (!loginPending) {
                loginPending = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sleeps 2000 ms between checks; an interrupt is only printed and the wait
                        // goes on.
                        while (initInProgress) {
                            try {
                                Log.e("commonsdk", "公告接口还在执行，延迟2秒后自动登录，强更：" + initInProgress + "，预约：" + hasReservation);
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        loginPending = false;
                        // The retry uses the Activity held in the field at that moment, which may
                        // be newer than the one that called login.
                        SdkManager.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("commonsdk", "发起登录");
                                login(SdkManager.this.activity, loginInfo);
                            }
                        });
                    }
                }).start();
            }
            return;
        }

        if (channelImpl != null)
            channelImpl.login(activity, loginInfo);
    }

    /**
     * True while a polling thread from login is alive, so repeated early logins start only one
     * retry thread.
     */
    boolean loginPending = false;

    /**
     * Fetches an order id and signature on a pool thread, then chargeHandler passes the filled
     * SdkChargeInfo to the channel's charge; a loading dialog covers the request.
     */
    @Override
    public void charge(final Activity activity, final SdkChargeInfo chargeInfo) {

        Log.d("commonsdk", "ChargeFunc···");

        if (!initialized) {
            ToastUtil.show(activity, "初始化失败，停止充值");
            Log.e("commonsdk", "初始化失败，停止充值");
            return;
        }

        this.activity = activity;

        // Network is checked before any dialog appears; without it the call ends with a toast.
        if (!ScreenUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, "请检查您的网络配置，稍后重试！");
            return;
        }

        // Only a warning: the charge proceeds even when no role report has been made.
        if (!roleLoginCalled) {
            ToastUtil.show(activity, "角色登录等统计接口没有调用");
        }

        if (chargeDialog != null && chargeDialog.isShowing()) {
            chargeDialog.cancel();
        }
        chargeDialog = LoadingDialog.show(SdkManager.this.activity, "正在玩命加载充值信息，请稍等...");

        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                // The timer fires the failure message at 1000 * 9 = 9000 ms; when the order
                // returns earlier, task.cancel() below stops it.
                chargeFinished = false;
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {

                        if (!chargeFinished) {
                            chargeHandler.sendEmptyMessage(-1);
                        }
                    }
                };
                timer.schedule(task, 1000 * 9);
                ResultInfo result = null;
                String uid = CommonBackLoginInfo.getInstance().userId;
                // Without a logged-in uid no request is made and the expiry message stays;
                // otherwise state false and a generic message are preset so any path that does not
                // succeed falls back to them.
                if (TextUtils.isEmpty(uid)) {
                    chargeInfo.setState(false);
                    chargeInfo.setMsg("用户信息过期，请重新登录");
                } else {
                    chargeInfo.setUid(uid);

                    chargeInfo.setState(false);
                    chargeInfo.setMsg("获取充值信息失败，请稍后再试");
                    // 这些平台由渠道自行下单
                    if (platformType == 9 || platformType == 22 || platformType == 53 || platformType == 33 ||
                            platformType == 86 || platformType == 20 || platformType == 128 ||
                            platformType == 32 || platformType == 174 || platformType == 182 || platformType == 145 || platformType == 171 || platformType == 204) {
                        // For the listed platform ids the channel creates the order itself; every
                        // other id goes through createOrder in this class, which posts to
                        // ApiClient.orderCreate.
                        result = channelImpl.createOrder(chargeInfo, activity);
                    } else {
                        result = createOrder(chargeInfo, activity);
                    }
                }

                // code 0 with data sets order_id, order_sign and, when present and non-empty,
                // channel_product_id; a missing order key keeps state false. code 0 with empty
                // data keeps the preset failure message. A non-zero code uses the server's msg, or
                // a fixed text when msg is null.
                if (result != null) {
                    if (result.code == 0) {//成功
                        if (!TextUtils.isEmpty(result.data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.data);
                                chargeInfo.setOrderId(jsonObject.getString("order_id"));
                                chargeInfo.setOrderSign(jsonObject.getString("order_sign"));
                                if (jsonObject.has("channel_product_id") && !jsonObject.getString("channel_product_id").isEmpty())
                                    chargeInfo.setProductId(jsonObject.getString("channel_product_id"));
                                chargeInfo.setState(true);
                            } catch (JSONException e) {
                                chargeInfo.setState(false);
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (result.msg != null) {
                            chargeInfo.setState(false);
                            chargeInfo.setMsg(result.msg);
                        } else {
                            chargeInfo.setState(false);
                            chargeInfo.setMsg("获取充值信息异常,请稍后重试");
                        }
                    }
                } else if (!TextUtils.isEmpty(uid)) {
                    chargeInfo.setState(false);
                    chargeInfo.setMsg("获取充值信息失败,请稍后重试");
                }

                Message msg = new Message();
                msg.what = 0;
                msg.obj = chargeInfo;
                // TimerTask.cancel returns true only when the task had not run yet.
                if (task.cancel())//超时已提示失败时不再处理结果
                    chargeHandler.sendMessage(msg);
                timer.cancel();
                // Set after cancel, so the timeout task sees false only if it ran before this
                // point.
                chargeFinished = true;
            }
        });
    }

    /**
     * Runs on the looper of the thread that built SdkManager. what 0 carries the SdkChargeInfo
     * from charge; any other value is the nine-second timeout. Both paths close the loading dialog
     * first.
     */
    private Handler chargeHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                SdkChargeInfo info = (SdkChargeInfo) msg.obj;
                if (chargeDialog != null && chargeDialog.isShowing()) {
                    chargeDialog.cancel();
                }

                if (!info.isState()) {
                    ToastUtil.show(SdkManager.this.activity, info.getMsg());
                } else {
                    try {
                        // Callback info is the configured prefix, two bars and the order id, built
                        // before the braces are stripped. Example: prefix "g1" and order id "{A7}"
                        // give callback "g1||{A7}" and order id "A7". An empty prefix leaves the
                        // callback equal to the raw id. A failure here is only printed, and the
                        // channel charge still runs.
                        if (!TextUtils.isEmpty(channelConfig.getCallbackPrefix(activity))) {
                            info.setCallBackInfo(channelConfig.getCallbackPrefix(activity) + "||" + info.getOrderId());
                        } else {
                            info.setCallBackInfo(info.getOrderId());
                        }
                        info.setOrderId(info.getOrderId().replace("{", ""));
                        info.setOrderId(info.getOrderId().replace("}", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.log("order====" + info.getCallBackInfo());
                    channelImpl.charge(activity, info);
                }

            } else {
                if (chargeDialog != null && chargeDialog.isShowing()) {
                    chargeDialog.cancel();
                }
                ToastUtil.show(SdkManager.this.activity, "获取充值信息失败,请稍后重试");
            }
        }
    };

    /**
     * Default order creation used by charge for platforms that do not create orders themselves; it
     * runs on the caller's thread and needs initInfo from initSdk.
     */
    @Override
    public ResultInfo createOrder(final SdkChargeInfo chargeInfo, Activity activity) {

        return ApiClient.getInstance(activity).orderCreate(initInfo.getHost(), chargeInfo, null);
    }

    /**
     * Returns false when no channel exists; also records the Activity for later background work,
     * as hasAccountCenter does.
     */
    @Override
    public boolean hasUserCenter(Activity activity) {

        this.activity = activity;
        if (channelImpl != null) {
            return channelImpl.hasUserCenter(activity);
        }
        return false;
    }

    @Override
    public void switchAccount(Activity activity, SdkLoginInfo loginInfo) {

        this.activity = activity;

        if (channelImpl != null) {
            channelImpl.switchAccount(activity, loginInfo);
        }
    }

    @Override
    public boolean hasAccountCenter(Activity activity) {

        this.activity = activity;
        if (channelImpl != null) {
            return channelImpl.hasAccountCenter(activity);
        }
        return false;
    }

    @Override
    public void setFloatViewVisible(Activity activity, boolean isVisible) {

        if (channelImpl != null) {
            channelImpl.setFloatViewVisible(activity, isVisible);
        }
    }

    /**
     * Stores the role data and marks role reporting as done even when the channel has no user id
     * yet; in that case it returns before both the backend report and the channel's own
     * reportRoleLogin.
     */
    @Override
    public void reportRoleLogin(final Activity activity, final SdkExtendData data) {

        roleLoginCalled = true;
        this.extendData = data;
        if (TextUtils.isEmpty(channelImpl.getUserId())) {
            Log.d("commonsdk", "mImpl.getUserId() is null or ''");
            return;
        }
        // quitSafely before loop makes loop return once messages already due are handled, so this
        // thread ends after the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                ApiClient.getInstance(activity).roleLogin(initInfo.getHost(), data, null);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
        {
            // The channel's report runs on the calling thread, alongside the backend request.
            Logger.log("进入游戏上报数据 : " + data.toString());
            ToastUtil.showDebug(activity, data.toString());
            channelImpl.reportRoleLogin(this.activity, data);
        }
    }

    /**
     * Unlike reportRoleLogin, this does not check the channel's user id. The empty-creation-time
     * warning is a toast only; the reports still go out with the data as given.
     */
    public void reportRoleCreate(final Activity activity, final SdkExtendData data) {

        roleLoginCalled = true;
        this.extendData = data;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // 提示信息
                if (TextUtils.isEmpty(data.getRoleCTime())) {
                    ToastUtil.show(activity, "RoleCTime角色创建时间不能为空！");
                }
            }
        });

        // submitRoleInfo forwards to the channel only when it implements RoleInfoReporter.
        submitRoleInfo(activity, data);

        {
            new Thread(new Runnable() {


                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        // roleCreate goes before roleLogin on the same thread; an exception from
                        // roleCreate skips roleLogin and is only printed.
                        ApiClient.getInstance(activity).roleCreate(initInfo.getHost(), data, null);
                        ApiClient.getInstance(activity).roleLogin(initInfo.getHost(), data, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();
            Logger.log("创建角色上报数据 : " + data.toString());
            ToastUtil.showDebug(activity, data.toString());
        }
    }

    /**
     * Updates extendData, forwards the level to the channel, and posts roleLevelUpdate on the
     * shared ThreadManager pool rather than a new thread. It does not set roleLoginCalled.
     */
    public void reportRoleLevelUp(final Activity activity, SdkExtendData data) {

        this.extendData = data;
        submitRoleLevel(activity, data);
        {
            ThreadManager.getInstance().execute(new Runnable() {

                @Override
                public void run() {

                    try {
                        ApiClient.getInstance(activity).roleLevelUpdate(initInfo.getHost(), data, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Logger.log("升级角色上报数据 : " + data.toString());
            ToastUtil.showDebug(activity, data.toString());
        }
    }

    /**
     * Sends a named event with no role parameters, using the most recently stored Activity.
     */
    public void logEvent(String eventName) {
        reportEvent(activity, eventName, null);
    }

    /**
     * These lifecycle methods forward only when the channel implements LifecycleSdk; otherwise
     * they do nothing.
     */
    @Override
    public void onStart(Activity activity) {

        if (channelImpl instanceof LifecycleSdk) {
            ((LifecycleSdk) channelImpl).onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {

        if (channelImpl instanceof LifecycleSdk) {
            ((LifecycleSdk) channelImpl).onStop(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {

        if (channelImpl instanceof LifecycleSdk) {
            ((LifecycleSdk) channelImpl).onResume(activity);
            Log.i("commonsdk", "sdk.onResume");
        }
    }

    @Override
    public void onPause(Activity activity) {

        if (channelImpl instanceof LifecycleSdk) {
            ((LifecycleSdk) channelImpl).onPause(activity);
            Log.i("commonsdk", "sdk.onPause");
        }
    }

    @Override
    public void onRestart(Activity activity) {

        if (channelImpl instanceof LifecycleSdk) {
            ((LifecycleSdk) channelImpl).onRestart(activity);
        }
    }

    /**
     * Unlike the other lifecycle methods this calls the channel without a type check. The receiver
     * is removed from the application context it was registered on, and the field is cleared so a
     * second onDestroy does not unregister it again.
     */
    @Override
    public void onDestroy(Activity activity) {

        channelImpl.onDestroy(activity);
        if (this.activity != null && networkReceiver != null) {
            this.activity.getApplicationContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (channelImpl instanceof LifecycleSdk) {
            ((LifecycleSdk) channelImpl).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

        if (channelImpl instanceof LifecycleSdk) {
            ((LifecycleSdk) channelImpl).onNewIntent(activity, intent);
        }
    }

    /**
     * Both role forwarding methods do nothing for channels that do not implement RoleInfoReporter.
     */
    @Override
    public void submitRoleInfo(Activity activity, SdkExtendData info) {

        if (channelImpl instanceof RoleInfoReporter) {
            ((RoleInfoReporter) channelImpl).submitRoleInfo(activity, info);
        }
    }

    @Override
    public void submitRoleLevel(Activity activity, SdkExtendData info) {

        if (channelImpl instanceof RoleInfoReporter) {
            ((RoleInfoReporter) channelImpl).submitRoleLevel(activity, info);
        }
    }

    /**
     * These three getters read straight from channelImpl and expect it to exist.
     */
    @Override
    public String getUserId() {

        return channelImpl.getUserId();
    }

    @Override
    public String getPlatformVersion() {
        return channelImpl.getPlatformVersion();
    }

    @Override
    public String getChannel() {

        return channelImpl.getChannel();
    }

    /**
     * Before initSdk has set initialized this returns false without asking the channel.
     */
    @Override
    public boolean hasExitView() {

        if (!initialized) {
            Log.d("commonsdk", "初始化失败，hasExitView return false");
            return false;
        }
        return channelImpl.hasExitView();
    }

    /**
     * For platform id 13, a welcome Activity started with FLAG_ACTIVITY_BROUGHT_TO_FRONT is
     * finished at once and this method does not call the callback. A WelcomeSdk channel takes over
     * the splash; a MiChannel gets a null callback after success has already fired. Otherwise a
     * configured logo fades from 0.3 to full opacity over 1500 ms before success, which requires
     * the Activity to be a WelcomeAcitivity; without a logo success fires immediately.
     */
    @Override
    public void showWelcome(final Activity activity, final ResultCallback callback) {

        if (channelConfig.getPlatformId(activity) == 13) {
            Logger.log("WelcomeAcitivity oncreate to uc");
            if ((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                Logger.log("WelcomeAcitivity uc onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
                activity.finish();
                return;
            }

        }
        if (channelImpl instanceof WelcomeSdk) {
            if (channelImpl instanceof MiChannel) {
                Logger.log("mImpl instanceof mi");
                callback.onSuccess(null);
                ((WelcomeSdk) channelImpl).showWelcome(activity, null);
            } else {
                Logger.log("mImpl instanceof other");
                ((WelcomeSdk) channelImpl).showWelcome(activity, callback);
            }
        } else {

            boolean hasLogo = channelConfig.hasLogo(activity);
            Logger.log("hasLogo: " + hasLogo);
            if (hasLogo) {
                Animation alpha = new AlphaAnimation(0.3f, 1f);
                alpha.setDuration(1500);
                alpha.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        callback.onSuccess(null);
                    }
                });

                ((WelcomeAcitivity) activity).setView(alpha);
            } else {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Sends the stored guid to ApiClient.queryStatus on a new thread. On code 0 the status integer
     * from data becomes a string for onSuccess, e.g. {"status":2} gives "2"; a parse failure or
     * null data gives onFailure with -1. Any other code passes the server's msg and code through.
     * Callbacks run on this worker thread.
     */
    public void queryStatus(final ResultCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                String guid = CommonBackLoginInfo.getInstance().guid;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("guid", guid);
                ResultInfo result = ApiClient.getInstance(activity).queryStatus(initInfo.getHost(), channelImpl.getChannel(), map);
                if (result.code == 0) {
                    try {
                        int status = new JSONObject(result.data).getInt("status");
                        callback.onSuccess(status + "");
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                        callback.onFailure("状态数据解析异常", -1);
                    }
                } else {
                    callback.onFailure(result.msg, result.code);
                }
                Looper.loop();
            }
        }).start();

    }

    /**
     * Same request pattern as queryStatus, but the raw response string goes to onSuccess and a
     * null response is treated as a network failure.
     */
    public void queryInfo(final ResultCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                String guid = CommonBackLoginInfo.getInstance().guid;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("guid", guid);
                String result = ApiClient.getInstance(activity).queryInfo(initInfo.getHost(), channelImpl.getChannel(), map);
                if (result == null)//请求失败
                    callback.onFailure("网络异常，请稍后重试", -1);
                else
                    callback.onSuccess(result);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Requires a channel implementing AppIdChannel; any other channel makes the cast throw
     * ClassCastException.
     */
    public String getAppId() {

        return ((AppIdChannel) channelImpl).getAppId();
    }

    /**
     * Response of the init request; showNotice reads its data later, including when an optional
     * update is cancelled.
     */
    private ResultInfo initResult;
    /**
     * Registered in initSdk and cleared in onDestroy after unregistering.
     */
    private NetworkReceiver networkReceiver;
    /**
     * Assigned only when the user starts the download, so NetworkReceiver ignores connectivity
     * changes before that.
     */
    private DownloadTask apkDownloader;

    /**
     * opt_type is 1 when the prompt is shown, 2 when the download starts and 3 when it finishes;
     * the update's url, auto-config flag, type and task id go with it on a new thread.
     */
    public void reportUpdateStat(final int type, final AppUpdate update) {
        Logger.log("发送下载统计 typd = " + type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                HashMap<String, String> params = new HashMap<>();
                params.put("opt_type", type + "");
                params.put("update_url", update.update_url);
                params.put("is_auto_cfg", update.is_auto_cfg + "");
                params.put("update_type", update.update_type + "");
                params.put("task_id", update.task_id + "");
                ApiClient.getInstance(activity).reportUpdate(initInfo.getHost(), params);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * downloadApk builds dialogs, so it is posted to the UI thread of the stored Activity.
     */
    public void startUpdate() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        });
    }

    public void downloadApk() {
        // Does nothing unless a parsed update with is_update 1 is present.
        if (appUpdate != null && appUpdate.is_update == 1) {
            //开启apk下载
            String downfilename;
            String url = appUpdate.update_url;
            // Takes the last path segment, drops ".apk" and appends "_.apk"; e.g.
            // ".../game_v2.apk" becomes "game_v2_.apk".
            downfilename = url.substring(url.lastIndexOf("/") + 1, url.length()).replace(".apk", "") + "_.apk";
            File file;
            // Without external storage the file goes into the cache directory; otherwise into the
            // app's external "apks" folder, created with mkdirs when absent.
            if (!CommonUtil.isExternalStorageAvailable()) {
                file = activity.getCacheDir();
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(file, downfilename);
            } else {
                file = activity.getExternalFilesDir("apks");
                if (!file.exists() || file.isFile())
                    file.mkdirs();
                file = new File(file, downfilename);
            }

            Logger.log("apk downfile " + file.getAbsolutePath());
            // Forced updates open the prompt with type 1, others with type 3; type 2 is used once
            // the download is under way or the file is already complete.
            int notifyType = appUpdate.update_type == 1 ? 1 : 3;
            final DownloadTask downloader = new DownloadTask(activity, appUpdate.update_url, file, 1);
            downloader.setMode(1);
            downloader.setTitle("游戏更新");
            downloader.setListener(new DownloadListener() {

                @Override
                public void onProgress(DownloadTask upgradeDownload, long speed) {
                    Logger.log("apk downloading " + speed);
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = speed;
                    initHandler.sendMessage(msg);
                    updateNotification.updateProgress(upgradeDownload.getProgress());
                    if (upgradeDownload.getProgress() == 100) {
                        Logger.log("down downloading 100% progress");
                    }
                }

                @Override
                public void onStateChanged(DownloadTask upgradeDownload, int state) {
                    Logger.log("apk onDownloadStateChanged state=" + state);
                    // Completion triggers install through message 100 and reports opt_type 3;
                    // failure only posts 102, whose toast appears only while downloading is true.
                    if (state == DownloadTask.STATE_FINISHED) {//下载完成
                        if (initHandler != null)
                            initHandler.sendEmptyMessageDelayed(100, 0);

                        reportUpdateStat(3, appUpdate);

                    } else if (state == DownloadTask.STATE_FAILED) {//下载失败

                        if (initHandler != null)
                            initHandler.sendEmptyMessageDelayed(102, 0);

                    }
                }
            });

            // A complete file from an earlier download skips the download and shows the dialog at
            // 100 percent with install started.
            if (CommonUtil.isFileComplete(file)) {//文件已存在，直接安装
                updateNotification = new UpdateDialog(activity);
                updateNotification.setContent(appUpdate.title, appUpdate.content);
                updateNotification.updateProgress(100);
                updateNotification.installApk(file);
                updateNotification.showWithType(2);//dialog
            } else {
                updateNotification = new UpdateDialog(activity);
                updateNotification.setContent(appUpdate.title, appUpdate.content);
                updateNotification.setApkFile(file);
                updateNotification.setButtonListeners(new View.OnClickListener() {//开始下载
                    @Override
                    public void onClick(View v) {
                        updateNotification.showWithType(2);//dialog
                        apkDownloader = downloader;//开始下载后，网络变化才暂停、续传
                        apkDownloader.start();
                        // Marks the task as running so a connectivity broadcast does not start it
                        // a second time.
                        downloading = true;
                        reportUpdateStat(2, appUpdate);
                    }
                }, new View.OnClickListener() {//取消更新
                    @Override
                    public void onClick(View v) {
                        updateNotification.dismiss();
                        // Clearing initInProgress releases any login waiting in the polling thread
                        // before the forced or optional branch runs.
                        initInProgress = false;
                        if (appUpdate.update_type == 1) {//强更点取消，退出游戏
                            activity.finish();
                            System.exit(0);
                        } else {//弱更点取消，显示公告弹窗
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNotice();
                                }
                            });

                        }
                    }
                });
                updateNotification.showWithType(notifyType);
            }
        }
    }

    private boolean downloading;//true：下载进行中，断网暂停后为false

    /**
     * Acts only after apkDownloader is set: when the network returns and the task is not marked
     * downloading it restarts it, and when the network drops it pauses it, clears downloading and
     * shows a status line in the update dialog.
     */
    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (activity != null) {
                if (ScreenUtil.isNetworkAvailable(activity)) {
                    if (apkDownloader != null && !downloading) {
                        downloading = true;
                        apkDownloader.start();
                    }

                } else {
                    if (apkDownloader != null) {
                        apkDownloader.pause();
                        downloading = false;
                        updateNotification.showStatus("网络已断开，请联网重试");
                    }
                }
            }
        }

    }

    /**
     * "bbs" opens the channel's BBS when it implements BbsChannel. A CustomerServiceChannel maps
     * "svip" and "QXvplus" to their pages and every other value, empty included, to showQuesPage.
     * Otherwise "oppo" opens the OppoChannel page, and any other value fetches a GM URL built from
     * the last role data, stores it in the intent and starts it.
     */
    public void handleGmUrl(final Context context, final Intent intent) {

        String gmUrl = intent.getStringExtra("gm_url");
        Log.i("commonsdk", "gmurl = " + gmUrl);
        if (gmUrl != null && gmUrl.equals("bbs")) {
            if (channelImpl instanceof BbsChannel) {
                ((BbsChannel) channelImpl).showBbs();
            }
        } else {
            if (channelImpl instanceof CustomerServiceChannel) {
                if (TextUtils.isEmpty(gmUrl)) {
                    CustomerServiceChannel.openPage("showQuesPage");
                } else if (gmUrl.equals("svip"))
                    CustomerServiceChannel.openPage("svip");
                else if (gmUrl.equals("QXvplus"))
                    CustomerServiceChannel.openVipPlus();
                else
                    CustomerServiceChannel.openPage("showQuesPage");
            } else {
                if (gmUrl != null && gmUrl.equals("oppo")) {
                    if (channelImpl instanceof OppoChannel) {
                        ((OppoChannel) channelImpl).showOppoPage();
                    }
                } else {
                    if (extendData == null) {
                        Log.e("commonsdk", "角色接口还未调用");
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                // The thread reads extendData as of when it runs, so a role report
                                // made in between changes the values sent.
                                SdkExtendData data = extendData;
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("server_id", data.getServceId());
                                map.put("server_name", data.getServceName());
                                map.put("role_id", data.getRoleId());
                                map.put("role_name", data.getRoleName());
                                map.put("role_level", data.getRoleLevel());
                                map.put("balance", data.getUserMoney());
                                map.put("vip_level", data.getVipLevel());
                                map.put("guild_name", data.getPartyname());
                                map.put("guild_id", data.getPartyid());
                                map.put("fighting", data.getPower());
                                ResultInfo info = ApiClient.getInstance(activity).getGmUrl(initInfo.getHost(), map);
                                // The intent is started whether or not a URL came back; on failure
                                // it keeps the gm_url extra it arrived with.
                                if (info != null && !TextUtils.isEmpty(info.data)) {
                                    try {
                                        JSONObject object = new JSONObject(info.data);
                                        String gmUrl = object.getString("url");
                                        intent.putExtra("gm_url", gmUrl);
                                    } catch (JSONException e) {
                                        Log.e("commonsdk", "解析gm url异常");
                                        e.printStackTrace();
                                    }
                                }
                                context.startActivity(intent);
                                Looper.loop();
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * The share and customer-service methods forward only to channels implementing the matching
     * interface and do nothing otherwise.
     */
    public void share(Activity activity, String title, String logoImg) {

        if (channelImpl instanceof ShareChannel) {
            Logger.log("mImpl share begin...");
            ((ShareChannel) channelImpl).share(activity, title, logoImg);
        }
    }

    public void showPage(final Activity activity, final String page, final StatusCallback listener) {

        if (channelImpl instanceof CustomerServiceChannel) {
            ((CustomerServiceChannel) channelImpl).showPage(activity, page, listener);
        }
    }

    public void setInfoCallback(InfoCallback infoCallback) {

        if (channelImpl instanceof CustomerServiceChannel) {
            ((CustomerServiceChannel) channelImpl).setInfoCallback(infoCallback);
        }
    }

    public void showCustomerService() {

        if (channelImpl instanceof CustomerServiceChannel) {
            ((CustomerServiceChannel) channelImpl).showCustomerService();
        }
    }

    public void setStatusCallback(StatusCallback statusCallback) {

        if (channelImpl instanceof CustomerServiceChannel) {
            ((CustomerServiceChannel) channelImpl).setStatusCallback(statusCallback);
        }
    }

    /**
     * Does nothing unless initApplication enabled data collection. Builds an EventBean from
     * config, device, channel, SDK version and login info, using "" for a missing channel, user id
     * or guid. Role fields are filled only when extparams is given, each as "" when its key is
     * absent. Exceptions from DataManager are printed and not rethrown.
     */
    public void reportEvent(Activity activity, String eventName, Map<String, String> extparams) {
        if (dataEnabled) {
            EventBean eventBean = new EventBean();
            eventBean.gameId = sdkConfig.channelConfig.getGameId(activity);
            eventBean.utma = ScreenUtil.getUtma(activity);
            eventBean.channel = channelImpl != null ? channelImpl.getChannel() : "";
            eventBean.fromId = "" + sdkConfig.channelConfig.getFromId(activity);
            eventBean.gameVersion = ScreenUtil.getVersionName(activity);
            eventBean.platformVersion = channelImpl != null ? channelImpl.getPlatformVersion() : "";
            eventBean.version = sdkConfig != null ? sdkConfig.version : "";
            eventBean.userId = CommonBackLoginInfo.getInstance().userId != null ? CommonBackLoginInfo.getInstance().userId : "";
            eventBean.guid = CommonBackLoginInfo.getInstance().guid != null ? CommonBackLoginInfo.getInstance().guid : "";
            if (extparams != null) {
                eventBean.serverId = extparams.containsKey("serverId") ? extparams.get("serverId") : "";
                eventBean.serverName = extparams.containsKey("serverName") ? extparams.get("serverName") : "";
                eventBean.roleId = extparams.containsKey("roleId") ? extparams.get("roleId") : "";

                eventBean.roleName = extparams.containsKey("roleName") ? extparams.get("roleName") : "";
                eventBean.roleLevel = extparams.containsKey("roleLevel") ? extparams.get("roleLevel") : "";
                eventBean.vipLevel = extparams.containsKey("vipLevel") ? extparams.get("vipLevel") : "";
                eventBean.balance = extparams.containsKey("balance") ? extparams.get("balance") : "";
            }
            try {
                DataManager.getInstance().event(activity, eventName, eventBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
