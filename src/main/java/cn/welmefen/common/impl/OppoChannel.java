/*
 * Optional capability that offers showOppoPage, which takes no arguments.
 */
package cn.welmefen.common.impl;

public interface OppoChannel {

    void showOppoPage();
}
