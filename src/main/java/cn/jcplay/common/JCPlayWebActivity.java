package cn.jcplay.common;

import cn.welmefen.control.WebActivity;

/**
 * The JCPLAY SDK's web page.
 */
public class JCPlayWebActivity extends WebActivity {
}
