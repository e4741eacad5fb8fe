/* Stand-in for the web SDK's paged result: total count and one page of items. */
package com.obbetia.webSDK.webservice.member;

import java.util.List;

public class HistoryResultList<T> {
    public int total;
    public List<T> result;
}
