/* Stand-in for the web SDK's history service: keeps each user's records in memory (for the JVM's
 * life), one per rsPath, assigns ids, pages newest first and groups records by day. */
package com.obbetia.webSDK.webservice.user.History;

import com.obbetia.webSDK.webservice.member.HistoryOfDay;
import com.obbetia.webSDK.webservice.member.HistoryResultList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryService {
    /** uid (null allowed) -> that user's records */
    private static final Map<String, List<HistoryDomain>> records = new HashMap<String, List<HistoryDomain>>();
    private static long nextHid = 1;

    private final String server;

    public HistoryService(String server) {
        this.server = server;
    }

    /** Stores a copy under a new id, replacing the user's record with the same rsPath. */
    public AddResult addHistory(String uid, HistoryDomain domain) {
        if (domain == null) {
            return null;
        }
        synchronized (records) {
            List<HistoryDomain> list = listOf(uid);
            for (Iterator<HistoryDomain> it = list.iterator(); it.hasNext();) {
                if (eq(it.next().getRsPath(), domain.getRsPath())) {
                    it.remove();
                }
            }
            HistoryDomain stored = copy(domain);
            stored.setHistoryId(nextHid++);
            if (stored.getCreateTime() <= 0) {
                stored.setCreateTime(System.currentTimeMillis());
            }
            list.add(stored);
            return new AddResult(stored.getHistoryId());
        }
    }

    /** Page pageIndex (from 0) of the user's records of that type, newest first. */
    public List<HistoryDomain> getHistoryList(String uid, String type, int pageIndex, int pageSize) {
        synchronized (records) {
            return page(matching(uid, type, null), pageIndex, pageSize);
        }
    }

    /** The matching records grouped by day (newest day first); total = number of days, result =
     * page pageIndex (from 0) of pageSize days, each with its first perDaySize records. */
    public HistoryResultList<HistoryOfDay<HistoryDomain>> getHistoryByPage(String uid, String type,
            String provider, int pageIndex, int pageSize, int perDaySize) {
        Map<String, List<HistoryDomain>> days;
        synchronized (records) {
            days = byDay(matching(uid, type, provider));
        }
        List<HistoryOfDay<HistoryDomain>> all = new ArrayList<HistoryOfDay<HistoryDomain>>();
        for (Map.Entry<String, List<HistoryDomain>> e : days.entrySet()) {
            List<HistoryDomain> dayRecords = e.getValue();
            HistoryOfDay<HistoryDomain> day = new HistoryOfDay<HistoryDomain>();
            day.date = e.getKey();
            day.dateTap = dateTap(e.getKey());
            day.dateWeek = new SimpleDateFormat("EEEE", Locale.US).format(new Date(dayRecords.get(0).getCreateTime()));
            day.resCount = dayRecords.size();
            day.resList = page(dayRecords, 0, perDaySize);
            all.add(day);
        }
        HistoryResultList<HistoryOfDay<HistoryDomain>> result = new HistoryResultList<HistoryOfDay<HistoryDomain>>();
        result.total = all.size();
        result.result = page(all, pageIndex, pageSize);
        return result;
    }

    /** The matching records of day date (yyyy-MM-dd), newest first, pageSize of them from index pageIndex. */
    public List<HistoryDomain> getHistoryByLine(String uid, String type, String provider, int pageIndex,
            int pageSize, String date) {
        List<HistoryDomain> day;
        synchronized (records) {
            day = byDay(matching(uid, type, provider)).get(date);
        }
        if (day == null) {
            return new ArrayList<HistoryDomain>();
        }
        if (pageIndex < 0 || pageSize <= 0 || pageIndex >= day.size()) {
            return new ArrayList<HistoryDomain>();
        }
        return new ArrayList<HistoryDomain>(day.subList(pageIndex, Math.min(day.size(), pageIndex + pageSize)));
    }

    /** 1 when the user's record was removed, else 0. */
    public int deleteHistory(String uid, long hid) {
        synchronized (records) {
            List<HistoryDomain> list = records.get(uid);
            if (list != null) {
                for (Iterator<HistoryDomain> it = list.iterator(); it.hasNext();) {
                    if (it.next().getHistoryId() == hid) {
                        it.remove();
                        return 1;
                    }
                }
            }
            return 0;
        }
    }

    /** Sets the play point (and the time to now) of record hid; 1 when found, else 0. */
    public int updatePoint(long hid, String point) {
        synchronized (records) {
            for (List<HistoryDomain> list : records.values()) {
                for (HistoryDomain d : list) {
                    if (d.getHistoryId() == hid) {
                        d.setPoint(point);
                        d.setCreateTime(System.currentTimeMillis());
                        return 1;
                    }
                }
            }
            return 0;
        }
    }

    /** Removes the user's records of that type and provider (null, "" or "all": any). */
    public boolean clearHistory(String uid, String type, String provider) {
        synchronized (records) {
            List<HistoryDomain> list = records.get(uid);
            if (list != null) {
                for (Iterator<HistoryDomain> it = list.iterator(); it.hasNext();) {
                    HistoryDomain d = it.next();
                    if (matches(type, d.getType()) && matches(provider, d.getProvider())) {
                        it.remove();
                    }
                }
            }
            return true;
        }
    }

    private static List<HistoryDomain> listOf(String uid) {
        List<HistoryDomain> list = records.get(uid);
        if (list == null) {
            list = new ArrayList<HistoryDomain>();
            records.put(uid, list);
        }
        return list;
    }

    /** Copies of the user's matching records, newest first (ties: the later added first). */
    private static List<HistoryDomain> matching(String uid, String type, String provider) {
        List<HistoryDomain> out = new ArrayList<HistoryDomain>();
        List<HistoryDomain> list = records.get(uid);
        if (list != null) {
            for (HistoryDomain d : list) {
                if (matches(type, d.getType()) && matches(provider, d.getProvider())) {
                    out.add(copy(d));
                }
            }
        }
        Collections.sort(out, new Comparator<HistoryDomain>() {
            @Override
            public int compare(HistoryDomain a, HistoryDomain b) {
                if (a.getCreateTime() != b.getCreateTime()) {
                    return a.getCreateTime() > b.getCreateTime() ? -1 : 1;
                }
                return a.getHistoryId() > b.getHistoryId() ? -1 : (a.getHistoryId() == b.getHistoryId() ? 0 : 1);
            }
        });
        return out;
    }

    /** Records (already newest first) by local calendar day, newest day first. */
    private static Map<String, List<HistoryDomain>> byDay(List<HistoryDomain> sorted) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Map<String, List<HistoryDomain>> days = new LinkedHashMap<String, List<HistoryDomain>>();
        for (HistoryDomain d : sorted) {
            String day = fmt.format(new Date(d.getCreateTime()));
            List<HistoryDomain> list = days.get(day);
            if (list == null) {
                list = new ArrayList<HistoryDomain>();
                days.put(day, list);
            }
            list.add(d);
        }
        return days;
    }

    private static String dateTap(String date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar cal = Calendar.getInstance();
        if (fmt.format(cal.getTime()).equals(date)) {
            return "today";
        }
        cal.add(Calendar.DAY_OF_MONTH, -1);
        if (fmt.format(cal.getTime()).equals(date)) {
            return "yesterday";
        }
        return date;
    }

    private static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
        List<T> out = new ArrayList<T>();
        if (pageIndex < 0 || pageSize <= 0) {
            return out;
        }
        long from = (long) pageIndex * pageSize;
        for (long i = from; i < list.size() && i < from + pageSize; i++) {
            out.add(list.get((int) i));
        }
        return out;
    }

    /** A filter of null, "" or "all" matches anything; otherwise one of its "|" or ","
     * separated values must equal the value. */
    private static boolean matches(String filter, String value) {
        if (filter == null || filter.isEmpty() || "all".equalsIgnoreCase(filter)) {
            return true;
        }
        for (String f : filter.split("[|,]")) {
            if (f.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static HistoryDomain copy(HistoryDomain d) {
        HistoryDomain c = new HistoryDomain();
        c.setHistoryId(d.getHistoryId());
        c.setType(d.getType());
        c.setTitle(d.getTitle());
        c.setIconUrl(d.getIconUrl());
        c.setUrl(d.getUrl());
        c.setUrlType(d.getUrlType());
        c.setPoint(d.getPoint());
        c.setTotalLength(d.getTotalLength());
        c.setExtraInfo(d.getExtraInfo());
        c.setCreateTime(d.getCreateTime());
        c.setRsPath(d.getRsPath());
        c.setIndex(d.getIndex());
        c.setProvider(d.getProvider());
        return c;
    }
}
