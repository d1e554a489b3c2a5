/*
 * Drives AnalyticsBridge over an in-memory zzdy client. It checks that each call lands in the
 * client's state and that queries come back through the bridge. The calls cover ad exposure
 * timing, a screen_view event setting the current screen, event ids, conditional and user
 * properties, and the ids given to the client.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
    @Test
    public void callsReachTheClientAndAnswersComeBack() {
        zzdy client = new zzdy("instance-1", "1:123:android:abc");
        AnalyticsBridge bridge = new AnalyticsBridge(client);
        bridge.beginAdUnitExposure("banner");
        bridge.endAdUnitExposure("banner");
        assertTrue(client.exposureTotals.containsKey("banner"));
        Bundle screen = new Bundle();
        screen.putString("screen_name", "Home");
        screen.putString("screen_class", "HomeActivity");
        bridge.logEvent("app", "screen_view", screen);
        assertEquals("Home", bridge.getCurrentScreenName());
        assertEquals("HomeActivity", bridge.getCurrentScreenClass());
        // Java evaluates the left operand first, so the second id must be exactly one more than
        // the first.
        assertEquals(bridge.generateEventId() + 1, bridge.generateEventId());

        Bundle property = new Bundle();
        property.putString("origin", "app");
        property.putString("name", "tier");
        property.putString("value", "gold");
        bridge.setConditionalUserProperty(property);
        List found = bridge.getConditionalUserProperties("app", "tier");
        assertEquals("gold", ((Bundle) found.get(0)).getString("value"));
        // ti is a name prefix, so tier matches, and false leaves out names that start with _.
        assertEquals("gold", bridge.getUserProperties("app", "ti", false).get("tier"));
        bridge.clearConditionalUserProperty("app", "tier", null);
        // Clearing removes the conditional property together with its user property.
        assertTrue(bridge.getConditionalUserProperties("app", "tier").isEmpty());
        assertTrue(bridge.getUserProperties("app", null, true).isEmpty());
        assertEquals("instance-1", bridge.getAppInstanceId());
        assertEquals("1:123:android:abc", bridge.getGmpAppId());
    }
}
