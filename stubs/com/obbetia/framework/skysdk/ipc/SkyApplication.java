/* Stand-in for the platform's command bus: an in-process bus that delivers a command to the
 * listener registered under the URI's target, and keeps every command and broadcast sent. */
package com.obbetia.framework.skysdk.ipc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SkyApplication {

    public interface SkyCmdConnectorListener {
        String getCmdClassName();

        byte[] onHandler(String from, String cmd, byte[] body);

        void onResult(String from, String cmd, byte[] body);
    }

    /** One command or broadcast as it was sent; target is null for a broadcast, from is the
     * sender's bus name ("unknown/unknown" for an unregistered sender). */
    public static class Sent {
        public final String from;
        public final String target;
        public final String cmd;
        public final byte[] body;

        Sent(String from, String target, String cmd, byte[] body) {
            this.from = from;
            this.target = target;
            this.cmd = cmd;
            this.body = body;
        }

        @Override
        public String toString() {
            return from + " -> " + (target == null ? "broadcast" : target) + " " + cmd + " ("
                    + (body == null ? "no body" : body.length + " bytes") + ")";
        }
    }

    private static final String PREFIX = "elraro://";
    private static final String UNKNOWN = "unknown/unknown";
    private static final SkyApplication INSTANCE = new SkyApplication();

    /** Every command and broadcast sent through the bus, in order. */
    public static final List<Sent> sent = new CopyOnWriteArrayList<Sent>();

    private static final Map<String, SkyCmdConnectorListener> listeners =
            new LinkedHashMap<String, SkyCmdConnectorListener>();

    public static SkyApplication getApplication() {
        return INSTANCE;
    }

    /** name is the URI target form "pkg/pkg.Class"; a later registration under it replaces the first. */
    public void register(String name, SkyCmdConnectorListener l) {
        synchronized (listeners) {
            listeners.put(name, l);
        }
    }

    public byte[] sendCommand(SkyCmdConnectorListener from, SkyCmdURI uri, byte[] body) {
        String fromName = nameOf(from);
        sent.add(new Sent(fromName, uri.getTarget(), uri.getCmd(), body));
        SkyCmdConnectorListener to;
        synchronized (listeners) {
            to = listeners.get(uri.getTarget());
        }
        if (to == null) {
            return null;
        }
        return to.onHandler(PREFIX + fromName, uri.getCmd(), body);
    }

    public void broadcastCmd(SkyCmdConnectorListener from, SkyCmdURI uri, byte[] body) {
        String fromName = nameOf(from);
        sent.add(new Sent(fromName, null, uri.getCmd(), body));
        List<SkyCmdConnectorListener> to;
        synchronized (listeners) {
            to = new ArrayList<SkyCmdConnectorListener>(listeners.values());
        }
        for (SkyCmdConnectorListener l : to) {
            if (l != from) {
                l.onHandler(PREFIX + fromName, uri.getCmd(), body);
            }
        }
    }

    private String nameOf(SkyCmdConnectorListener l) {
        if (l != null) {
            synchronized (listeners) {
                for (Map.Entry<String, SkyCmdConnectorListener> e : listeners.entrySet()) {
                    if (e.getValue() == l) {
                        return e.getKey();
                    }
                }
            }
        }
        return UNKNOWN;
    }
}
