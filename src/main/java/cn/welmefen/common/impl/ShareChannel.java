/*
 * Optional capability for sharing with a title and a logo image string.
 */
package cn.welmefen.common.impl;

import android.app.Activity;

public interface ShareChannel {

    void share(Activity activity, String title, String logoImg);
}
