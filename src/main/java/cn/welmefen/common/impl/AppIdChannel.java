/*
 * Optional capability for a channel that exposes an app id.
 */
package cn.welmefen.common.impl;

public interface AppIdChannel {

    String getAppId();
}
