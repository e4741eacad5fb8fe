/* Stand-in for the web SDK's history of one day: the day, its labels, its count and its first records. */
package com.obbetia.webSDK.webservice.member;

import java.util.List;

public class HistoryOfDay<T> {
    /** yyyy-MM-dd */
    public String date;
    /** "today", "yesterday" or the date */
    public String dateTap;
    /** day of the week, e.g. "Monday" */
    public String dateWeek;
    public int resCount;
    public List<T> resList;
}
