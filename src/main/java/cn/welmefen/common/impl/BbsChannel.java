/*
 * Optional capability that offers showBbs, which takes no arguments.
 */
package cn.welmefen.common.impl;

public interface BbsChannel {

    void showBbs();
}
