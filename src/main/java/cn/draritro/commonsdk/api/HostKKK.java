/*
 * Holds the network endpoints the SDK uses as public static String fields that every caller
 * shares. The channel notify and partner URLs get their values when the class loads. The 23
 * environment fields stay null until changeHostDemo, changeHostTest or changeHostOnline writes
 * them. Each of those methods overwrites the same 23 fields, so whichever ran last decides the
 * environment. The two version strings and the company name are final constants that no method
 * changes.
 */
package cn.draritro.commonsdk.api;

/**
 * All members are static, so every part of the program reads and writes one shared copy of each
 * URL rather than a per-instance one.
 */
public class HostKKK {

    /**
     * None of the fields from here to NOTIFI_URL_BIND_PHONE are final, and none of the three
     * changeHost methods touches them, so they keep their class-load values in every environment
     * unless other code reassigns them.
     */
    public static  String NOTIFI_URL_360 = "https://pay.example/?channel=360&ac=notify";
    public static  String NOTIFI_URL_ANFAN = "https://pay.example/?channel=anfan&ac=notify";
    public static  String NOTIFI_URL_UC = "https://pay.example/?channel=uc&ac=notify";
    /**
     * Unlike the other channel URLs here, this one adds api_type=uc after the notify action, so it
     * carries three query parameters rather than two.
     */
    public static  String NOTIFI_URL_WANDOUJIA = "https://pay.example/?channel=wandou&ac=notify&api_type=uc";
    /**
     * This field and the three other .php fields below notify through a named script path instead
     * of a channel query parameter, so they cannot be built from the channel=...&ac=notify
     * pattern.
     */
    public static  String NOTIFY_URL_LENOVO = "https://pay.example/lenovo_notify.php";
    public static  String NOTIFY_URL_htc = "https://pay.example/?channel=jolo&ac=notify";
    public static  String NOTIFY_URL_LEWAN = "https://pay.example/?channel=lewan&ac=notify";
    public static  String NOTIFY_URL_MOMO = "https://pay.example/?channel=momo&ac=notify";
    public static  String NOTIFY_URL_samsungyx = "https://pay.example/samsungyx_notify.php";
    public static  String NOTIFY_URL_samsung = "https://pay.example/samsung_notify.php";
    public static  String NOTIFY_URL_letv = "https://pay.example/letv_notify.php";
    public static  String NOTIFI_URL_3K_FISH = "https://pay.example/?channel=fish&ac=notify";
    public static  String NOTIFI_URL_3K_JCPlay = "https://pay.example/?channel=jc&ac=notify";
    /**
     * Although named like the notify URLs, this field and the next point at the user host with
     * ct=user and differ only in ac: check_bind_phone versus bind_phone.
     */
    public static  String NOTIFI_URL_CHECK_BIND_PHONE = "https://user.example/?ct=user&ac=check_bind_phone";
    public static  String NOTIFI_URL_BIND_PHONE = "https://user.example/?ct=user&ac=bind_phone";

    // ================== 基础地址开始 ========================

    public static  String BASIC_URL_ORDER;
    /**
     * BASIC_URL_ORDER above and every field down to BASIC_URL_YYB_HUNHE_3K_PAY have no
     * initializer, so each reads null until one of the changeHost methods runs; code that reads
     * them first gets null, not a default URL.
     */
    public static  String BASIC_URL_ORDER_INCOME_WAY;
    public static  String BASIC_URL_USER_LOGIN;
    public static  String BASIC_URL_ROLD_ADD;
    public static  String BASIC_URL_ROLD_LOGIN;
    public static  String BASIC_URL_ROLD_LEVEL;
    public static  String BASIC_URL_ERRORAPI;
    public static  String BASIC_URL_REFRESH_TOKEN;
    public static  String BASIC_URL_INIT_SDK;
    public static  String BASIC_URL_DOWN_STATISTICS;
    public static  String BASIC_URL_DOWNTIME;
    public static  String BASIC_URL_GM_URL;
    public static  String BASIC_URL_GAME_SERVER_URL;
    public static  String BASIC_URL_EVENT;
    /**
     * In every changeHost method, the nine fields from here down point at the pay host of the
     * chosen environment, unlike the fixed notify URLs at the top of the class.
     */
    public static  String NOTIFI_URL_KKK;
    public static  String NOTIFI_URL_BILIBILI;
    public static  String NOTIFI_URL_SHIYUE;
    public static  String NOTIFI_URL_BAIDU_3K_CPS;
    public static  String NOTIFI_URL_BLUESTACKS;
    public static  String NOTIFI_URL_YESHEN;
    public static  String BASIC_URL_TX_PAY;
    public static  String BASIC_URL_TX_HUNHE_3K_PAY;
    public static  String BASIC_URL_YYB_HUNHE_3K_PAY;

    /**
     * 前端调用接口时统一传递的前端版本号
     */
    public static final String SDK_VERSION = "4.7.4.2";

    /**
     * 服务端版本号
     */
    public static final String SERVER_VERSION = "1.2.3";

    // ================== 基础地址结束  ========================

    public static final String HUAWEI_COMPANY_NAME = "Example Company";

    // ================== 合作方接口 ======================

    //Svip 查询接口
    public static  String BASIC_URL_QUXUAN_SVIP = "http://support.partner.example/api/check_svip.php";
    //微信公众号关注状态接口
    public static  String BASIC_URL_QUXUAN_WECHAT_STATE = "http://wechat.partner.example/api/check_subscribe.php";
    //微信公众号二维码接口
    public static  String BASIC_URL_QUXUAN_QRCODE_STATE = "http://wechat.partner.example/api/create_qrcode.php";
    //邀请状态接口
    public static  String BASIC_URL_QUXUAN_INVITE_STATE = "http://common.partner.example/api/check_invite_status.php";
    //邀请功能接口
    public static  String BASIC_URL_QUXUAN_INVITE_FUNC = "http://common.partner.example/account_invite/index.php";

    // ======================测试demo环境 开始=======================

    public static void changeHostDemo() {
        // Assigns the same 23 fields as changeHostTest and changeHostOnline: 14 basic URLs and 9
        // pay URLs. A field added to only one of the three methods keeps the value from the
        // environment set before it, or null, after a switch. All demo hosts are reached on port
        // 82.
        HostKKK.BASIC_URL_ORDER = "http://pay-demo.example:82/?ct=pay&ac=make_order";
        HostKKK.BASIC_URL_ORDER_INCOME_WAY = "http://pay-demo.example:82/?ct=pay&ac=income_way";
        HostKKK.BASIC_URL_USER_LOGIN = "http://user-demo.example:82/?ct=user&ac=login";
        HostKKK.BASIC_URL_ROLD_ADD = "http://role-demo.example:82/?ct=role&ac=add";
        HostKKK.BASIC_URL_ROLD_LOGIN = "http://role-demo.example:82/?ct=role&ac=login";
        HostKKK.BASIC_URL_ROLD_LEVEL = "http://role-demo.example:82/?ct=role&ac=level";
        HostKKK.BASIC_URL_ERRORAPI = "http://log-demo.example:82/?ct=monitor&ac=error";
        HostKKK.BASIC_URL_REFRESH_TOKEN = "http://sdk-demo.example:82/?ct=init&ac=refresh_token";
        // INIT_SDK stops at ct=init with no ac parameter, while REFRESH_TOKEN on the line above
        // shares ct=init and adds ac=refresh_token; the test and online methods repeat the same
        // pairing.
        HostKKK.BASIC_URL_INIT_SDK = "http://sdk-demo.example:82/?ct=init";
        HostKKK.BASIC_URL_DOWN_STATISTICS = "http://log-demo.example:82/?ct=monitor&ac=sdk_update";
        // This is a static JSON file on the file host, reached over https with no port named. Only
        // its file name, notice.demo.json, sets it apart from the test and online files.
        HostKKK.BASIC_URL_DOWNTIME = "https://file.example/sdk/notice.demo.json";
        HostKKK.BASIC_URL_GM_URL = "http://role-demo.example:82/?ct=role&ac=csc";
        HostKKK.BASIC_URL_GAME_SERVER_URL = "http://role-demo.example:82/?ct=role&ac=get_channel_server_id";
        HostKKK.BASIC_URL_EVENT = "http://log-demo.example:82/?ct=monitor&ac=event";

        HostKKK.BASIC_URL_TX_PAY = "http://pay-demo.example:82/?ct=pay&ac=notify";
        HostKKK.NOTIFI_URL_KKK = "http://pay-demo.example:82/?ct=notify&channel=3k";
        // The two HUNHE URLs share ct=notify and income_way=3k and differ only in channel, qq3k
        // versus yyb3k.
        HostKKK.BASIC_URL_TX_HUNHE_3K_PAY = "http://pay-demo.example:82/?ct=notify&channel=qq3k&income_way=3k";
        HostKKK.BASIC_URL_YYB_HUNHE_3K_PAY = "http://pay-demo.example:82/?ct=notify&channel=yyb3k&income_way=3k";
        // The notify key differs by field: BAIDU_3K_CPS sends ac=notify while the next four send
        // ct=notify, so a URL copied from one of them carries that field's key, not the other.
        HostKKK.NOTIFI_URL_BAIDU_3K_CPS = "http://pay-demo.example:82/?channel=bdcps&ac=notify";
        HostKKK.NOTIFI_URL_BILIBILI = "http://pay-demo.example:82/?channel=bilibili&ct=notify";
        HostKKK.NOTIFI_URL_SHIYUE = "https://pay-demo.example:82/?channel=shiyue&ct=notify";
        HostKKK.NOTIFI_URL_BLUESTACKS = "http://pay-demo.example:82/?channel=bluestacks&ct=notify";
        HostKKK.NOTIFI_URL_YESHEN = "http://pay-demo.example:82/?channel=yeshen&ct=notify";
    }

    // ======================测试demo环境 结束=======================

    // ======================测试环境 开始=======================

    public static void changeHostTest() {
        // No test URL names a port, so each uses the default port of its scheme.
        HostKKK.BASIC_URL_ORDER = "http://pay-test.example/?ct=pay&ac=make_order";
        HostKKK.BASIC_URL_ORDER_INCOME_WAY = "http://pay-test.example/?ct=pay&ac=income_way";
        HostKKK.BASIC_URL_USER_LOGIN = "http://user-test.example/?ct=user&ac=login";
        HostKKK.BASIC_URL_ROLD_ADD = "http://role-test.example/?ct=role&ac=add";
        HostKKK.BASIC_URL_ROLD_LOGIN = "http://role-test.example/?ct=role&ac=login";
        HostKKK.BASIC_URL_ROLD_LEVEL = "http://role-test.example/?ct=role&ac=level";
        HostKKK.BASIC_URL_ERRORAPI = "http://log-test.example/?ct=monitor&ac=error";
        HostKKK.BASIC_URL_REFRESH_TOKEN = "http://sdk-test.example/?ct=init&ac=refresh_token";
        HostKKK.BASIC_URL_INIT_SDK = "http://sdk-test.example/?ct=init";
        HostKKK.BASIC_URL_DOWN_STATISTICS = "http://log-test.example/?ct=monitor&ac=sdk_update";
        // The test notice file is fetched over http as notice.test.json; demo and online use https
        // with notice.demo.json and notice.json.
        HostKKK.BASIC_URL_DOWNTIME = "http://file.example/sdk/notice.test.json";
        HostKKK.BASIC_URL_GM_URL = "http://role-test.example/?ct=role&ac=csc";
        // This is one of three https URLs in the test method, with NOTIFI_URL_BILIBILI and
        // NOTIFI_URL_SHIYUE below; the rest use http.
        HostKKK.BASIC_URL_GAME_SERVER_URL = "https://role-test.example/?ct=role&ac=get_channel_server_id";
        HostKKK.BASIC_URL_EVENT = "http://log-test.example/?ct=monitor&ac=event";

        HostKKK.BASIC_URL_TX_PAY = "http://pay-test.example/?ct=pay&ac=notify";
        HostKKK.NOTIFI_URL_KKK = "http://pay-test.example/?ct=notify&channel=3k";
        HostKKK.BASIC_URL_TX_HUNHE_3K_PAY = "http://pay-test.example/?ct=notify&channel=qq3k&income_way=3k";
        HostKKK.BASIC_URL_YYB_HUNHE_3K_PAY = "http://pay-test.example/?ct=notify&channel=yyb3k&income_way=3k";
        HostKKK.NOTIFI_URL_BAIDU_3K_CPS = "http://pay-test.example/?channel=bdcps&ac=notify";
        HostKKK.NOTIFI_URL_BILIBILI = "https://pay-test.example/?channel=bilibili&ct=notify";
        HostKKK.NOTIFI_URL_SHIYUE = "https://pay-test.example/?channel=shiyue&ct=notify";
        HostKKK.NOTIFI_URL_BLUESTACKS = "http://pay-test.example/?channel=bluestacks&ct=notify";
        HostKKK.NOTIFI_URL_YESHEN = "http://pay-test.example/?channel=yeshen&ct=notify";

    }
    // ======================测试环境 结束=======================

    // ======================正式环境开始=======================

    public static void changeHostOnline() {
        // Every online URL uses https and a bare host name. For example, after changeHostTest then
        // changeHostOnline, BASIC_URL_ORDER keeps its query ct=pay&ac=make_order and only moves
        // from the pay-test host over http to the pay host over https.
        HostKKK.BASIC_URL_ORDER = "https://pay.example/?ct=pay&ac=make_order";
        // The 23 writes are separate plain stores to non-volatile fields, so another thread
        // reading during this method can see some URLs from the previous environment and some from
        // this one.
        HostKKK.BASIC_URL_ORDER_INCOME_WAY = "https://pay.example/?ct=pay&ac=income_way";
        HostKKK.BASIC_URL_USER_LOGIN = "https://user.example/?ct=user&ac=login";
        HostKKK.BASIC_URL_ROLD_ADD = "https://role.example/?ct=role&ac=add";
        HostKKK.BASIC_URL_ROLD_LOGIN = "https://role.example/?ct=role&ac=login";
        HostKKK.BASIC_URL_ROLD_LEVEL = "https://role.example/?ct=role&ac=level";
        HostKKK.BASIC_URL_ERRORAPI = "https://log.example/?ct=monitor&ac=error";
        HostKKK.BASIC_URL_REFRESH_TOKEN = "https://sdk.example/?ct=init&ac=refresh_token";
        HostKKK.BASIC_URL_INIT_SDK = "https://sdk.example/?ct=init";
        HostKKK.BASIC_URL_DOWN_STATISTICS = "https://log.example/?ct=monitor&ac=sdk_update";
        HostKKK.BASIC_URL_DOWNTIME = "https://file.example/sdk/notice.json";
        HostKKK.BASIC_URL_GM_URL = "https://role.example/?ct=role&ac=csc";
        HostKKK.BASIC_URL_GAME_SERVER_URL = "https://role.example/?ct=role&ac=get_channel_server_id";
        HostKKK.BASIC_URL_EVENT = "https://log.example/?ct=monitor&ac=event";

        HostKKK.BASIC_URL_TX_PAY = "https://pay.example/?ct=pay&ac=notify";
        // This URL shares its host with the fixed notify URLs at the top of the class but puts the
        // key first, as ct=notify&channel=3k, instead of channel=...&ac=notify.
        HostKKK.NOTIFI_URL_KKK = "https://pay.example/?ct=notify&channel=3k";
        HostKKK.BASIC_URL_TX_HUNHE_3K_PAY = "https://pay.example/?ct=notify&channel=qq3k&income_way=3k";
        HostKKK.BASIC_URL_YYB_HUNHE_3K_PAY = "https://pay.example/?ct=notify&channel=yyb3k&income_way=3k";
        HostKKK.NOTIFI_URL_BAIDU_3K_CPS = "https://pay.example/?channel=bdcps&ac=notify";
        HostKKK.NOTIFI_URL_BILIBILI = "https://pay.example/?channel=bilibili&ct=notify";
        // NOTIFI_URL_SHIYUE is the only one of the 23 fields that uses https in all three
        // environments; in the demo method it keeps port 82 with it.
        HostKKK.NOTIFI_URL_SHIYUE = "https://pay.example/?channel=shiyue&ct=notify";
        HostKKK.NOTIFI_URL_BLUESTACKS = "https://pay.example/?channel=bluestacks&ct=notify";
        HostKKK.NOTIFI_URL_YESHEN = "https://pay.example/?channel=yeshen&ct=notify";

    }

    // ======================正式环境结束=======================

}
