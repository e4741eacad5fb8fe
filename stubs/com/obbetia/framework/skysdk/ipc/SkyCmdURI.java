/* Stand-in for the platform's command bus address: "elraro://<pkg>/<pkg.Class>?cmd=<cmd>", or a
 * general broadcast address that has a command but no target. */
package com.obbetia.framework.skysdk.ipc;

import java.net.URI;
import java.net.URISyntaxException;

public class SkyCmdURI {
    private static final String SCHEME = "elraro";

    private final String target;
    private final String cmd;

    public SkyCmdURI(String uri) throws URISyntaxException, SkyCmdPathErrorException {
        if (uri == null) {
            throw new SkyCmdPathErrorException("uri is null");
        }
        URI parsed = new URI(uri);
        if (!SCHEME.equals(parsed.getScheme())) {
            throw new SkyCmdPathErrorException("not an " + SCHEME + ":// uri: " + uri);
        }
        String authority = parsed.getAuthority();
        String path = parsed.getPath();
        if (authority == null || authority.isEmpty() || path == null || path.length() <= 1) {
            throw new SkyCmdPathErrorException("no target (pkg/pkg.Class) in " + uri);
        }
        String foundCmd = null;
        String query = parsed.getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("cmd=")) {
                    foundCmd = pair.substring(4);
                }
            }
        }
        if (foundCmd == null || foundCmd.isEmpty()) {
            throw new SkyCmdPathErrorException("no cmd in " + uri);
        }
        this.target = authority + path;
        this.cmd = foundCmd;
    }

    private SkyCmdURI(String target, String cmd) {
        this.target = target;
        this.cmd = cmd;
    }

    /** A broadcast address: no target, delivered to every listener on the bus. */
    public static SkyCmdURI generalBroadcastCmdUri(String cmd) {
        return new SkyCmdURI(null, cmd);
    }

    /** "pkg/pkg.Class", or null for a broadcast address. */
    public String getTarget() {
        return target;
    }

    public String getCmd() {
        return cmd;
    }

    @Override
    public String toString() {
        return SCHEME + "://" + (target == null ? "*" : target) + "?cmd=" + cmd;
    }

    public static class SkyCmdPathErrorException extends Exception {
        private static final long serialVersionUID = 1L;

        public SkyCmdPathErrorException(String message) {
            super(message);
        }
    }
}
