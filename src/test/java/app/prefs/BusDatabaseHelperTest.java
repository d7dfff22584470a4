/*
 * Robolectric tests that write lists through BusDatabaseHelper and read them back. They check
 * ordering, filtering, de-duplication and clearing for source cities, banners, recent searches,
 * contact branches and seat colours. Each test saves its own rows and then asserts on the query
 * results and on what the clear methods return.
 */
package app.prefs;

import static org.junit.Assert.*;

import android.database.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import model.Banner;
import model.Branch;
import model.CityInfo;
import model.RecentSearch;
import model.SeatColorItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusDatabaseHelperTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own helper on
     * the Robolectric application context.
     */
    private final BusDatabaseHelper db = new BusDatabaseHelper(RuntimeEnvironment.getApplication());

    private static CityInfo city(int id, String name, int order) {
        CityInfo c = new CityInfo();
        c.cityId = id;
        c.cityName = name;
        c.orderBy = order;
        return c;
    }

    @Test
    public void sourceCitiesComeBackInTheirOrder() {
        // The cities are saved out of order: Pune has order 1 and Shirdi order 2, so the names
        // come back as Pune, then Shirdi.
        db.saveSourceCities(Arrays.asList(city(5, "Shirdi", 2), city(3, "Pune", 1), city(0, "skipped?", 3)));
        // a city without an id is not stored
        assertEquals(Arrays.asList("Pune", "Shirdi"), Arrays.asList(db.getSourceCityNames()));
        assertEquals(5, db.getSourceCityId("Shirdi"));
        // An unknown city name gives id 0.
        assertEquals(0, db.getSourceCityId("Nashik"));
        db.clearSourceCities();
        assertEquals(0, db.getSourceCityNames().length);
    }

    @Test
    public void bannersAreReadBackByType() {
        List<Banner> banners = new ArrayList<>();
        // The types are 1, 4 and 4, so the type-1 query finds one banner, type 2 finds none and
        // type 4 finds two.
        for (String[] b : new String[][] {{"1", "1", "http://h/a.png"}, {"2", "4", "http://h/b.png"}, {"3", "4", "http://h/c.png"}}) {
            Banner banner = new Banner();
            banner.id = b[0];
            banner.type = b[1];
            banner.message = b[2];
            banner.duration = "7";
            banners.add(banner);
        }
        assertTrue(db.saveBanners(banners));
        assertEquals(1, db.getBannersType1().size());
        assertEquals("http://h/a.png", db.getBannersType1().get(0).message);
        assertEquals(0, db.getBannersType2().size());
        List<Banner> bottom = db.getBannersType4();
        assertEquals(2, bottom.size());
        assertEquals("7", bottom.get(1).duration);
        // The test expects 1 from clearBanners even though three banners were stored.
        assertEquals(1, db.clearBanners());
        assertEquals(0, db.getBannersType4().size());
    }

    @Test
    public void recentSearchesKeepOneRowPerRouteNewestFirst() {
        // Pune to Shirdi is searched twice with different dates, and Shirdi to Pune once; every
        // save is expected to return 1.
        String[][] searches = {{"3", "5", "Pune", "Shirdi", "20-12-2026"}, {"5", "3", "Shirdi", "Pune", "21-12-2026"},
                {"3", "5", "Pune", "Shirdi", "24-12-2026"}};
        for (String[] s : searches) {
            RecentSearch search = new RecentSearch();
            search.fromId = s[0];
            search.toId = s[1];
            search.fromCity = s[2];
            search.toCity = s[3];
            search.date = s[4];
            assertEquals(1, db.saveRecentSearch(search));
        }
        List<RecentSearch> recent = db.getRecentSearches();
        // The repeated route collapses into one row that holds its latest date, 24-12-2026, and
        // comes first as the newest; Shirdi to Pune follows.
        assertEquals(2, recent.size());
        assertEquals("Pune", recent.get(0).fromCity);
        assertEquals("24-12-2026", recent.get(0).date);
        assertEquals("Shirdi", recent.get(1).fromCity);
    }

    @Test
    public void activeBranchesAndTheirCitiesAreCached() {
        List<Branch> branches = new ArrayList<>();
        // Pune has two branches flagged "1", Nashik has one flagged "0" and one with no flag, and
        // orderBy runs from 3 to 6.
        String[][] rows = {{"1", "Pune", "Swargate", "1", "3"}, {"2", "Pune", "Wakad", "1", "4"}, {"3", "Nashik", "CBS", "0", "5"},
                {"4", "Nashik", "Panchavati", null, "6"}}; // a branch without the active flag is skipped, not a failed save
        for (String[] r : rows) {
            Branch b = new Branch();
            b.id = r[0];
            b.cityName = r[1];
            b.cityAreaName = r[2];
            b.isActive = r[3];
            b.status = r[3];
            b.orderBy = r[4];
            b.createDate = "2026-01-01";
            b.modifyDate = "2026-11-0" + r[0];
            branches.add(b);
        }
        assertTrue(db.saveContactUsInfos(branches));
        db.syncContactCities();
        List<Branch> cached = db.getContactUsInfos();
        // Only the two active Pune branches are cached, and Swargate comes first with orderBy "3"
        // ahead of Wakad's "4".
        assertEquals(2, cached.size());
        assertEquals("Swargate", cached.get(0).cityAreaName);
        assertEquals("3", cached.get(0).orderBy);
        // Nashik has no active branch, so no modify date is kept for it.
        assertNull(db.getContactModifyDate("Nashik"));
        // After syncContactCities, only the city of active branches is listed; try-with-resources
        // closes the cursor.
        try (Cursor cities = db.getContactCityCursor()) {
            assertEquals(1, cities.getCount());
            cities.moveToFirst();
            assertEquals("Pune", cities.getString(0));
        }
        assertEquals(1, db.clearContactUsInfo());
        assertEquals(0, db.getContactUsInfos().size());
    }

    @Test
    public void seatColoursAreReadFromTheFirstRow() {
        SeatColorItem colours = new SeatColorItem();
        colours.seatId = 1;
        colours.availableColor = "#FFFFFF";
        colours.bookedColor = "#9E9E9E";
        colours.ladiesColor = "#F48FB1";
        colours.selectedColor = "#43A047";
        db.saveSeatLayouts(Arrays.asList(colours));
        SeatColorItem read = db.getSeatLayouts().get(0);
        assertEquals(1, read.seatId);
        assertEquals("#F48FB1", read.ladiesColor);
        db.clearSeatLayouts();
        assertEquals(0, db.getSeatLayouts().size());
    }
}
