/*
 * Empty login request; the example game passes a fresh instance.
 */
package cn.welmefen.common.entry;

public class SdkLoginInfo {
}
