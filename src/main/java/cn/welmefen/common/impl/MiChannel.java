package cn.welmefen.common.impl;

/**
 * Marks the Mi channel: its welcome lets the game go on at once.
 */
public interface MiChannel {
}
