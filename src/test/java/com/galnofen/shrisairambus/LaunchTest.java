/*
 * Launches SplashScreen, follows it to SelectJourneyActivity, closes the discount popup and checks
 * that the source-city field's suggestions include two cities that come from the server.
 */
package com.galnofen.shrisairambus;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import com.galnofen.shrisairambus.activity.SelectJourneyActivity;
import com.galnofen.shrisairambus.activity.SplashScreen;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule public final AppRun app = new AppRun();

    @Test
    public void launchReachesHomeWithTheServersCities() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SelectJourneyActivity home = AppRun.next(splash, SelectJourneyActivity.class);
        // the discount popup shows the type-1 banner first; the cities load when it is closed
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // performClick returns true only when a click listener ran, so this also proves the close
        // button is wired up.
        assertTrue(popup.findViewById(R.id.btnClose).performClick());
        AutoCompleteTextView source = home.findViewById(R.id.actv_SourceCity);
        // The city list is filled asynchronously after the popup closes, so the test waits for a
        // non-empty adapter before reading it.
        AppRun.waitFor(() -> source.getAdapter() != null && source.getAdapter().getCount() > 0);
        ListAdapter cities = source.getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < cities.getCount(); i++) names.add(cities.getItem(i));
        // The list's toString is the failure message, so a miss shows which names actually
        // arrived.
        assertTrue(names.toString(), names.contains("Chennai") && names.contains("Hyderabad"));
    }
}
