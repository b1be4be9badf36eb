package cn.welmefen.common.entry;

/**
 * The user that the server's login answered with.
 */
public class CommonBackLoginInfo {
    private static final CommonBackLoginInfo INSTANCE = new CommonBackLoginInfo();
    //预约是否成功
    public static boolean isYuYueOK = false;
    public String userId;
    public String guid;

    public static CommonBackLoginInfo getInstance() {
        return INSTANCE;
    }
}
