package cn.welmefen.common.entry;

/**
 * A server answer: code 0 is success, data is the answer's data as JSON text.
 */
public class ResultInfo {
    public int code;
    public String msg;
    public String data;
}
