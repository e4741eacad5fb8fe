/*
 * Plain JUnit checks, without Robolectric, of the helpers the history queries rest on:
 * ByteUtil.cutRsPathTail, InfoFilter.match, and HistoryTree's grouping, paging, per-day lines and
 * removal. tree() builds one fixture of eight records on days 0, 1, 2 and 5 ago. show renders a
 * tree or a day as one string, so each expectation fits in one assertEquals. Dates come from day()
 * with the current clock, so expected dates and labels follow the day the test runs.
 */
package com.elraro.user.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetia.webSDK.webservice.user.History.HistoryDomain;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The rules the history queries rest on: the cut rsPath, the filter, day grouping, paging. */
public class HistoryRulesTest {

    @Test
    public void cutRsPathDropsOnlyANumericThirdSegment() {
        // The numeric third segment is dropped: "12/tv/3" becomes "12/tv".
        assertEquals("12/tv", ByteUtil.cutRsPathTail("12/tv/3"));
        assertEquals("com.x.app/APP", ByteUtil.cutRsPathTail("com.x.app/APP/0"));
        // These stay unchanged: two segments, a non-numeric or empty tail, and null. In the URLs
        // the extra slashes mean the number is not the third segment.
        for (String same : new String[] {"12/tv", "12/tv/x3", "12/tv/", "http://w.example/3", "http://w.example", null}) {
            assertEquals(same, ByteUtil.cutRsPathTail(same));
        }
    }

    @Test
    public void filterValueNullEmptyOrAllMatchesAny() {
        // A null, empty or "all" value (in any case) matches anything, even a null type or
        // provider.
        assertTrue(new InfoFilter(null, "all").match("VIDEO", "p"));
        assertTrue(new InfoFilter("", "ALL").match(null, null));
        assertTrue(new InfoFilter("VIDEO", "p").match("VIDEO", "p"));
        assertFalse(new InfoFilter("VIDEO", null).match("APP", "p"));
        // The null type matches anything, but provider p does not match q.
        assertFalse(new InfoFilter(null, "p").match("VIDEO", "q"));
    }

    @Test
    public void treeGroupsByDayNewestFirst() {
        HistoryTree tree = tree();
        // Days are listed newest first, and within a day records are ordered by hour, latest
        // first: a2 at 10 before a1 at 9, and d3 (13), d2 (12), d1 (11). Days 0 and 1 show "today"
        // and "yesterday"; older days repeat their date.
        assertEquals("4 [" + day(0) + " today 2 [a2, a1], " + day(1) + " yesterday 2 [b2, b1], " + day(2) + " " + day(2)
                + " 1 [c1], " + day(5) + " " + day(5) + " 3 [d3, d2, d1]]", show(tree));
        Calendar five = Calendar.getInstance();
        five.add(Calendar.DAY_OF_MONTH, -5);
        // dateWeek is the English weekday name, checked here on the fourth day, which is 5 days
        // ago.
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(five.getTime()), tree.subTree.get(3).dateWeek);
    }

    @Test
    public void pageTakesRowSizeMatchingDaysWithColumnSizeRecordsEach() {
        HistoryTree tree = tree();
        // Page 1 of 2-day pages starts at the third day (1 × 2 = index 2). d1 is cut by the
        // 2-record limit, while resCount keeps the day's full 3.
        assertEquals("4 [" + day(2) + " " + day(2) + " 1 [c1], " + day(5) + " " + day(5) + " 3 [d3, d2]]", show(tree.getPage("all", null, 1, 2, 2)));
        // only days holding a match count, and a day's count is its matches
        assertEquals("3 [" + day(0) + " today 1 [a1]]", show(tree.getPage("VIDEO", "p", 0, 5, 1)));
        // With one day per page, page 2 is the third matching day, day 5, holding d3 and d1.
        assertEquals("3 [" + day(5) + " " + day(5) + " 2 [d3, d1]]", show(tree.getPage("VIDEO", "p", 2, 5, 1)));
        // A page past the end is empty but keeps the dayCount of 3.
        assertEquals("3 []", show(tree.getPage("VIDEO", "p", 3, 5, 1)));
        assertEquals("0 []", show(tree.getPage("AUDIO", null, 0, 5, 5)));
    }

    @Test
    public void lineTakesSizeMatchesOfADayFromIndex() {
        HistoryTree tree = tree();
        // Starting at index 1 and taking one record gives d2, while resCount stays the day's total
        // of 3.
        assertEquals(day(5) + " " + day(5) + " 3 [d2]", show(tree.getLine(null, null, day(5), 1, 1)));
        // With the filter, day 5 holds d3 and d1, so index 1 is d1 and resCount is 2.
        assertEquals(day(5) + " " + day(5) + " 2 [d1]", show(tree.getLine("VIDEO", "p", day(5), 1, 5)));
        assertEquals(day(5) + " " + day(5) + " 3 []", show(tree.getLine(null, null, day(5), 3, 5)));
        // A day without records gives null, not an empty line.
        assertNull(tree.getLine(null, null, day(3), 0, 5));
    }

    @Test
    public void removeDropsTheRecordsOfACutPathAndAnEmptiedDay() {
        HistoryTree tree = tree();
        // c1's rsPath is "c1/p/9", and its cut form "c1/p" removes it. That empties day 2, which
        // is dropped, and dayCount falls to 3.
        tree.remove("c1/p");
        tree.remove("d2/q");
        assertEquals("3 [" + day(0) + " today 2 [a2, a1], " + day(1) + " yesterday 2 [b2, b1], " + day(5) + " " + day(5)
                + " 2 [d3, d1]]", show(tree));
    }

    /** Records on days 0, 1, 2 and 5 ago, added out of order. */
    private static HistoryTree tree() {
        HistoryTree tree = new HistoryTree();
        // The records are added out of date and hour order, so the expected order shows that the
        // tree sorts them itself.
        tree.addDomain(rec("d2", "WEBSITE", "q", 5, 12));
        tree.addDomain(rec("a1", "VIDEO", "p", 0, 9));
        tree.addDomain(rec("c1", "VIDEO", "p", 2, 9));
        tree.addDomain(rec("d3", "VIDEO", "p", 5, 13));
        tree.addDomain(rec("b2", "APP", null, 1, 20));
        tree.addDomain(rec("a2", "APP", null, 0, 10));
        tree.addDomain(rec("d1", "VIDEO", "p", 5, 11));
        tree.addDomain(rec("b1", "VIDEO", "q", 1, 8));
        return tree;
    }

    public static HistoryDomain rec(String title, String type, String provider, int daysAgo, int hour) {
        HistoryDomain d = new HistoryDomain();
        d.setTitle(title);
        d.setType(type);
        d.setProvider(provider);
        // The hour becomes a numeric third segment, so cutting "d2/q/12" gives "d2/q". A null
        // provider gives "b2/null/20".
        d.setRsPath(title + "/" + provider + "/" + hour);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Only the hour is set; minutes stay as they are now. Hours are distinct within each day,
        // so they alone fix the order.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        d.setCreateTime(cal.getTimeInMillis());
        return d;
    }

    public static String day(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // The "yyyy-MM-dd" form in US locale is the string the expected dates compare against.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /** "dayCount [date dateTap resCount [titles], ...]" */
    public static String show(HistoryTree tree) {
        List<String> days = new ArrayList<String>();
        for (HistorySubTree s : tree.subTree) {
            days.add(show(s));
        }
        return tree.dayCount + " " + days;
    }

    public static String show(HistorySubTree s) {
        List<String> t = new ArrayList<String>();
        for (HistoryDomain d : s.resList) {
            t.add(d.getTitle());
        }
        return s.date + " " + s.dateTap + " " + s.resCount + " " + t;
    }
}
