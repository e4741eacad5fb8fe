/* Stand-in for the web SDK's collection service: keeps each user's collections in memory (for the
 * JVM's life), newest first, assigns ids and filters by type and provider. */
package com.obbetia.webSDK.webservice.user.Collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionService {
    /** uid (null allowed) -> that user's collections, newest first */
    private static final Map<String, List<CollectionDomain>> records = new HashMap<String, List<CollectionDomain>>();
    private static long nextId = 1;

    private final String server;

    public CollectionService(String server) {
        this.server = server;
    }

    /** Stores a copy under a new id and answers the id; an entry the user already has (isSame)
     * answers that entry's id. 0 for a null entry. */
    public long addCollection(String uid, CollectionDomain domain) {
        if (domain == null) {
            return 0;
        }
        synchronized (records) {
            List<CollectionDomain> list = records.get(uid);
            if (list == null) {
                list = new ArrayList<CollectionDomain>();
                records.put(uid, list);
            }
            for (CollectionDomain c : list) {
                if (c.isSame(domain)) {
                    return c.getCollectionId();
                }
            }
            CollectionDomain stored = copy(domain);
            stored.setCollectionId(nextId++);
            list.add(0, stored);
            return stored.getCollectionId();
        }
    }

    /** Page pageIndex (from 0) of the user's collections of that type and provider (null, "" or
     * "all": any), newest first. */
    public List<CollectionDomain> getCollection(String uid, String type, String provider, int pageIndex, int pageSize) {
        List<CollectionDomain> out = new ArrayList<CollectionDomain>();
        if (pageIndex < 0 || pageSize <= 0) {
            return out;
        }
        synchronized (records) {
            List<CollectionDomain> list = records.get(uid);
            if (list != null) {
                long skip = (long) pageIndex * pageSize;
                for (CollectionDomain c : list) {
                    if (matches(type, c.getType()) && matches(provider, c.getProvider())) {
                        if (skip > 0) {
                            skip--;
                        } else if (out.size() < pageSize) {
                            out.add(copy(c));
                        }
                    }
                }
            }
        }
        return out;
    }

    /** 1 when the user's collection was removed, else 0. */
    public int deleteCollection(String uid, long cid) {
        synchronized (records) {
            List<CollectionDomain> list = records.get(uid);
            if (list != null) {
                for (Iterator<CollectionDomain> it = list.iterator(); it.hasNext();) {
                    if (it.next().getCollectionId() == cid) {
                        it.remove();
                        return 1;
                    }
                }
            }
            return 0;
        }
    }

    /** Removes the user's collections of that type and provider (null, "" or "all": any). */
    public boolean clearCollection(String uid, String type, String provider) {
        synchronized (records) {
            List<CollectionDomain> list = records.get(uid);
            if (list != null) {
                for (Iterator<CollectionDomain> it = list.iterator(); it.hasNext();) {
                    CollectionDomain c = it.next();
                    if (matches(type, c.getType()) && matches(provider, c.getProvider())) {
                        it.remove();
                    }
                }
            }
            return true;
        }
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

    private static CollectionDomain copy(CollectionDomain d) {
        CollectionDomain c = new CollectionDomain();
        c.setCollectionId(d.getCollectionId());
        c.setType(d.getType());
        c.setTitle(d.getTitle());
        c.setIconUrl(d.getIconUrl());
        c.setUrl(d.getUrl());
        c.setUrlType(d.getUrlType());
        c.setRsPath(d.getRsPath());
        c.setProvider(d.getProvider());
        return c;
    }
}
