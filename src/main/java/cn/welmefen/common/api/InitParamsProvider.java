package cn.welmefen.common.api;

import android.app.Activity;

import java.util.HashMap;

/**
 * A channel that adds its own parameters to the SDK's init request.
 */
public interface InitParamsProvider {

    HashMap<String, String> getInitParams(Activity activity, Object extra);
}
