/*
 * Robolectric tests that values saved through PreferenceStore, BookingPrefs and ReturnBookingPrefs
 * can be read back by fresh instances on the same activity. They cover the search choices, the
 * ordered activity flags, the ID-proof lists stored as JSON, and the separate onward and return
 * pickup points.
 */
package app.prefs;

import static org.junit.Assert.*;

import android.app.Activity;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    @Test
    public void searchIsSavedAndReadBack() {
        PreferenceStore store = new PreferenceStore(activity);
        store.saveFromCity(3, "Pune");
        store.saveToCity(7, "Shirdi");
        store.saveOnwardJourney("2026-12-20", "Sunday");
        store.saveReturnJourney("2026-12-22", "Tuesday");
        store.setReturnTrip(1);

        // A new instance shows the values come from storage and not from fields of the first
        // object.
        PreferenceStore again = new PreferenceStore(activity);
        assertEquals(3, again.getFromCityId());
        assertEquals("Pune", again.getFromCityName());
        assertEquals(7, again.getToCityId());
        assertEquals("Shirdi", again.getToCityName());
        assertEquals("2026-12-20", again.getOnwardJourneyDate());
        assertEquals("Sunday", again.getOnwardJourneyDay());
        assertEquals("2026-12-22", again.getReturnJourneyDate());
        assertEquals("Tuesday", again.getReturnJourneyDay());
        assertEquals(1, again.getReturnTrip());
    }

    @Test
    public void activityFlagsAreSummarisedInOrder() {
        PreferenceStore store = new PreferenceStore(activity);
        // With nothing saved, each of the 19 flags reads 1.
        assertEquals("1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1", store.getActivityPrefsSummary());
        // Each argument is "number:value"; the zeros for 1, 4, 11 and 18 appear at those positions
        // in the comma-joined summary.
        store.saveActivityPrefs("1:0", "2:1", "3:1", "4:0", "5:1", "6:1", "7:1", "8:1", "9:1", "10:1",
                "11:0", "12:1", "13:1", "14:1", "15:1", "16:1", "17:1", "18:0", "19:1");
        assertEquals("0,1,1,0,1,1,1,1,1,1,0,1,1,1,1,1,1,0,1", store.getActivityPrefsSummary());
    }

    @Test
    public void idProofListsGoThroughJson() {
        PreferenceStore store = new PreferenceStore(activity);
        // Before any save, the list is null rather than empty.
        assertNull(store.getDocumentIds());
        // The quotes in the second name check that escaping survives the JSON round trip.
        store.saveDocuments(Arrays.asList("1", "2"), Arrays.asList("Aadhaar Card", "PAN \"Card\""));
        List<String> ids = store.getDocumentIds();
        assertEquals(Arrays.asList("1", "2"), ids);
        assertEquals(Arrays.asList("Aadhaar Card", "PAN \"Card\""), store.getDocumentNames());
    }

    @Test
    public void onwardAndReturnLegsKeepTheirOwnPoints() {
        // Saving the return pickup point afterwards must not overwrite the onward one, id 11 at
        // 21:30.
        new BookingPrefs(activity).savePickupPoint("Swargate", 11, "Swargate", "21:30");
        new ReturnBookingPrefs(activity).savePickupPoint("Shirdi Bus Stand", 42, "Shirdi Bus Stand", "06:15");
        assertEquals(11, new BookingPrefs(activity).getPickupId());
        assertEquals("21:30", new BookingPrefs(activity).getPickupTime());
        assertEquals(42, new ReturnBookingPrefs(activity).getPickupId());
        assertEquals("06:15", new ReturnBookingPrefs(activity).getPickupTime());
    }
}
