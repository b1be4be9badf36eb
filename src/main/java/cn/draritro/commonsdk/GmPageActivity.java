package cn.draritro.commonsdk;

import cn.welmefen.control.WebActivity;

/**
 * The KKK SDK's web page.
 */
public class GmPageActivity extends WebActivity {
}
