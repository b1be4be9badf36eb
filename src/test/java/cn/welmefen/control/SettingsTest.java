/*
 * Checks ChannelConfig's reading of channel settings and its fallbacks, and three CommonUtil
 * helpers: the time-range check, the saved-update round trip, and spotting an incomplete file.
 */
package cn.welmefen.control;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import cn.welmefen.common.entry.AppUpdate;
import cn.welmefen.common.util.ChannelConfig;
import cn.welmefen.common.util.CommonUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the settings and of CommonUtil. */
public class SettingsTest extends SdkTestBase {

    @Test
    public void settingsAreReadAndAMissingNumberIsMinusOne() {
        ChannelConfig config = new ChannelConfig();
        assertEquals(1001, config.getGameId(activity));
        assertEquals(2001, config.getFromId(activity));
        assertEquals("demo", config.getCallbackPrefix(activity));
        assertTrue(config.hasLogo(activity));
        // With these two settings removed, a missing number reads as -1 and a missing string as an
        // empty one.
        setSetting(ChannelConfig.PLATFORM_ID, null);
        setSetting(ChannelConfig.CALLBACK_PREFIX, null);
        assertEquals(-1, config.getPlatformId(activity));
        assertEquals("", config.getCallbackPrefix(activity));
    }

    @Test
    public void unreadableTimesSavedUpdateAndCutFiles() throws Exception {
        // The start has no time of day while the end does; false is expected even though the
        // present moment lies between the two dates.
        assertFalse(CommonUtil.isInTimeRange("2000-01-01", "2999-01-01 00:00:00"));
        AppUpdate update = new AppUpdate();
        update.last_app_version = "1.0";
        update.update_url = "http://file.example/game.apk";
        update.task_id = 7;
        CommonUtil.saveUpdate(activity, update);
        AppUpdate saved = CommonUtil.getSavedUpdate(activity);
        assertEquals(update.toJson(update), saved.toJson(saved));
        File cut = new File(temp.getRoot(), "cut.apk");
        // Five bytes starting with the ZIP local-header signature PK\3\4: an archive cut off
        // inside its first header.
        Files.write(cut.toPath(), new byte[]{'P', 'K', 3, 4, 0});
        assertFalse(CommonUtil.isFileComplete(cut));
    }
}
