/*
 * Keeps history as day buckets sorted newest first, each holding its records sorted newest first.
 * addDomain inserts a record in place, remove drops records by cut rsPath, and getPage and getLine
 * build new filtered HistoryTree or HistorySubTree objects for the caller. Every method that reads
 * or changes subTree locks on that list, so other threads see it whole. dayCount is the number of
 * days held, except in a page, where it counts every matching day.
 */
package com.elraro.user.data;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * History grouped by the day of its create time, newest day and newest record first, the way the
 * history service answers by page. dayCount is the number of days a page was cut from.
 */
public class HistoryTree implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * subTree is also the lock for every method; replacing the list instead of changing it in
     * place would leave threads locking different objects.
     */
    public List<HistorySubTree> subTree = new ArrayList<HistorySubTree>();
    public int dayCount;

    /**
     * Appends without sorting and without touching dayCount, so days stay newest first only when
     * the page's days are older than those already held.
     */
    public void addPage(List<HistorySubTree> page) {
        synchronized (subTree) {
            subTree.addAll(page);
        }
    }

    public void clear() {
        synchronized (subTree) {
            subTree.clear();
            dayCount = 0;
        }
    }

    public void addDomain(HistoryDomain domain) {
        // Formatted in the device's default time zone, so a record is filed under its local day.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(domain.getCreateTime()));
        synchronized (subTree) {
            int pos = 0;
            // yyyy-MM-dd strings compare in date order, so this skips every newer day. With days
            // for the 5th, 3rd and 1st, a record from the 3rd stops at index 1 and joins that day;
            // one from the 4th also stops at 1, finds the 3rd there and gets a new day inserted at
            // 1.
            while (pos < subTree.size() && subTree.get(pos).date.compareTo(date) > 0) {
                pos++;
            }
            HistorySubTree day;
            if (pos < subTree.size() && subTree.get(pos).date.equals(date)) {
                day = subTree.get(pos);
            } else {
                // The new day starts at count 0; the increment below makes it 1.
                day = new HistorySubTree(date, getDateTap(date),
                        new SimpleDateFormat("EEEE", Locale.US).format(new Date(domain.getCreateTime())), 0);
                subTree.add(pos, day);
                dayCount++;
            }
            int i = 0;
            // Using >= puts the record after those with the same create time, so equal times keep
            // insertion order.
            while (i < day.resList.size() && day.resList.get(i).getCreateTime() >= domain.getCreateTime()) {
                i++;
            }
            day.resList.add(i, domain);
            day.resCount++;
        }
    }

    /**
     * Days index * rowSize on, rowSize of them, among the days that hold a match; each keeps its
     * match count and its first columnSize matches.
     */
    public HistoryTree getPage(String type, String provider, int index, int columnSize, int rowSize) {
        HistoryTree page = new HistoryTree();
        // index 2 with rowSize 3 gives start 6: the 7th, 8th and 9th matching days go into the
        // page.
        int start = index * rowSize;
        synchronized (subTree) {
            for (HistorySubTree day : subTree) {
                List<HistoryDomain> matches = match(day, type, provider);
                // Days without a match are not counted, so paging runs over matching days only.
                if (matches.isEmpty()) {
                    continue;
                }
                // page.dayCount is the running count of matching days; after the loop it holds all
                // of them, letting the caller work out how many pages there are.
                if (page.dayCount >= start && page.dayCount < start + rowSize) {
                    HistorySubTree pageDay = new HistorySubTree(day.date, day.dateTap, day.dateWeek, matches.size());
                    // addLine copies the matches into the page's own list, so the page's lists are
                    // separate from the tree's, though the HistoryDomain objects themselves are
                    // shared.
                    pageDay.addLine(matches.subList(0, Math.min(columnSize, matches.size())));
                    page.subTree.add(pageDay);
                }
                page.dayCount++;
            }
        }
        return page;
    }

    /**
     * The matches of that day from index on, size of them; null when the day holds none.
     */
    public HistorySubTree getLine(String type, String provider, String date, int index, int size) {
        synchronized (subTree) {
            for (HistorySubTree day : subTree) {
                if (day.date.equals(date)) {
                    List<HistoryDomain> matches = match(day, type, provider);
                    HistorySubTree line = new HistorySubTree(day.date, day.dateTap, day.dateWeek, matches.size());
                    // An index past the end gives a line with the day's match count but no
                    // records, and a known day with no match gives a line with count 0; null comes
                    // back only for a date the tree does not hold.
                    if (index < matches.size()) {
                        line.addLine(matches.subList(index, Math.min(index + size, matches.size())));
                    }
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Drops the records whose cut rsPath is the given one, and a day they leave empty.
     */
    public void remove(String cutRsPath) {
        synchronized (subTree) {
            Iterator<HistorySubTree> days = subTree.iterator();
            while (days.hasNext()) {
                HistorySubTree day = days.next();
                Iterator<HistoryDomain> it = day.resList.iterator();
                while (it.hasNext()) {
                    // Each record's rsPath is cut the same way, so "12/tv" drops "12/tv/3" and
                    // "12/tv/5"; a null rsPath stays null and is kept.
                    String rsPath = ByteUtil.cutRsPathTail(it.next().getRsPath());
                    if (rsPath != null && rsPath.equals(cutRsPath)) {
                        it.remove();
                        day.resCount--;
                    }
                }
                // A day emptied here is dropped and dayCount lowered with it, keeping dayCount
                // equal to the days held.
                if (day.resList.isEmpty()) {
                    days.remove();
                    dayCount--;
                }
            }
        }
    }

    public byte[] getBytes() {
        // Serializing under the lock stops another thread from changing subTree while it is
        // written.
        synchronized (subTree) {
            return SkyObjectByteSerialzie.toBytes(this);
        }
    }

    private static List<HistoryDomain> match(HistorySubTree day, String type, String provider) {
        InfoFilter filter = new InfoFilter(type, provider);
        List<HistoryDomain> matches = new ArrayList<HistoryDomain>();
        for (HistoryDomain domain : day.resList) {
            if (filter.match(domain.getType(), domain.getProvider())) {
                matches.add(domain);
            }
        }
        return matches;
    }

    private static String getDateTap(String date) {
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The label is computed from the clock when the day is created, so a day labelled "today"
        // keeps that label after the date changes.
        if (format.format(day.getTime()).equals(date)) {
            return "today";
        }
        day.add(Calendar.DAY_OF_YEAR, -1);
        return format.format(day.getTime()).equals(date) ? "yesterday" : date;
    }
}
