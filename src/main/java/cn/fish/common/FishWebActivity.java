package cn.fish.common;

import cn.welmefen.control.WebActivity;

/**
 * The FISH SDK's web page.
 */
public class FishWebActivity extends WebActivity {
}
