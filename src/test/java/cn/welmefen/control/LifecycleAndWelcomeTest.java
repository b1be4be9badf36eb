/*
 * Checks that SdkManager's lifecycle calls are forwarded to the channel, which logs each under the
 * "commonsdk" tag, and that onDestroy removes one registered receiver. It also covers the welcome
 * flow. WelcomeAcitivity shows the logo and starts the game, and showWelcome answers the game
 * through the recorder when no logo is set or a service or mi channel is configured. Platform 13
 * finishes an activity that was brought to the front.
 */
package cn.welmefen.control;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.draritro.commonsdk.WelcomeAcitivity;
import cn.welmefen.common.api.ResultCallback;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.util.ChannelConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lifecycle and welcome. */
public class LifecycleAndWelcomeTest extends SdkTestBase {
    /**
     * CopyOnWriteArrayList, so the callback can append from any thread while the test reads the
     * list.
     */
    private final List<String> welcome = new CopyOnWriteArrayList<>();
    private final ResultCallback recorder = new ResultCallback() {
        public void onSuccess(String result) { welcome.add("go on"); }
        public void onFailure(String msg, int code) { welcome.add(msg); }
    };

    @Test
    public void lifecycleReachesTheChannelAndDestroyUnregistersTheReceiver() {
        SdkManager manager = initialized(SdkFlag.KKK);
        // Counted after init, so the difference isolates the receiver that onDestroy removes.
        int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        manager.onStart(activity);
        manager.onRestart(activity);
        manager.onResume(activity);
        manager.onPause(activity);
        manager.onStop(activity);
        // Request code 7 is what the log check below expects, as "onActivityResult 7".
        manager.onActivityResult(activity, 7, 0, null);
        manager.onNewIntent(activity, new Intent());
        manager.onDestroy(activity);
        // logged matches substrings, so each entry only has to appear inside some commonsdk log
        // line.
        for (String call : new String[]{"onStart", "onRestart", "onResume", "onPause", "onStop", "onActivityResult 7", "onNewIntent", "onDestroy"})
            assertTrue(call, logged("channel stub: " + call));
        assertEquals(receivers - 1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void welcomeFadesTheLogoInThenOpensTheGame() {
        WelcomeAcitivity activity = Robolectric.buildActivity(WelcomeAcitivity.class).setup().get();
        ImageView logo = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Compares the drawable's resource id with the logo in this package's resources.
        assertEquals(cn.welmefen.control.R.drawable.commonsdk_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // The game activity is expected to have started, and the welcome to be finishing, right
        // after setup with no waiting.
        assertEquals("cn.welmefen.example.GameActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLogoTheGameGoesOnAtOnce() {
        // Without the logo meta-data, showWelcome calls onSuccess at once.
        setSetting(ChannelConfig.LOGO, null);
        manager(SdkFlag.KKK).showWelcome(activity, recorder);
        assertEquals(List.of("go on"), welcome);
    }

    @Test
    public void channelWelcomesAnswerTheGame() {
        // Each manager() call builds a fresh SdkManager, so the changed platform id is read again.
        setSetting(ChannelConfig.PLATFORM_ID, DefaultChannelFactory.PLATFORM_SERVICE);
        manager(SdkFlag.KKK).showWelcome(activity, recorder);
        assertTrue(logged("channel service: showWelcome"));
        setSetting(ChannelConfig.PLATFORM_ID, DefaultChannelFactory.PLATFORM_MI);
        manager(SdkFlag.KKK).showWelcome(activity, recorder);
        assertTrue(logged("channel mi: showWelcome"));
        // One "go on" per welcome: both channels answer with success.
        assertEquals(List.of("go on", "go on"), welcome);
    }

    @Test
    public void platform13ClosesARelaunchBroughtToFront() {
        // setSetting stores the number as the string "13".
        setSetting(ChannelConfig.PLATFORM_ID, 13);
        activity.setIntent(new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        manager(SdkFlag.KKK).showWelcome(activity, recorder);
        assertTrue(activity.isFinishing());
        // No log line contains "hasLogo", so the welcome stops before the logo check.
        assertFalse(logged("hasLogo"));
    }
}
