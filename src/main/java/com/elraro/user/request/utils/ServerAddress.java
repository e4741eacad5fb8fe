/*
 * Resolves the base addresses of three servers (passport, main entry point and one more). Each is
 * read from a general property on first use, falls back to a built-in host when the property is
 * empty, and is cached in a static field. Once a value is cached it is never read from properties
 * again. Only the passport address gets a scheme added. The two path constants are the prefixes
 * that the request classes append to the passport address.
 */
package com.elraro.user.request.utils;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.properties.SkyGeneralProperties;

public class ServerAddress {
    /**
     * Prefix for the sky-api user endpoints. WebThirdUser and WebUser append it to the passport
     * address.
     */
    public static final String SKY_API_USER = "/skyapi/user";
    /**
     * Prefix for the plain user API. WebAddress and WebUser append it to the passport address.
     */
    public static final String API_USER = "/api/user";
    /**
     * Cached addresses. Null or empty means not yet resolved.
     */
    private static String entryPoint;
    private static String passportServer;
    private static String tcServerAddr;

    public static String getPassportServer() {
        // TextUtils.isEmpty treats null and "" alike. Because the fallback is never empty, this
        // lookup runs only on the first call.
        if (TextUtils.isEmpty(passportServer)) {
            String netEntryPoint = SkyGeneralProperties.getProperty(SkyGeneralProperties.GeneralPropKey.CURRENT_PASSPORT_SERVER);
            if (!TextUtils.isEmpty(netEntryPoint)) {
                passportServer = netEntryPoint;
            } else {
                passportServer = "login-service.example";
            }

            // Default to https when no scheme is configured
            if (!passportServer.startsWith("http")) {
                passportServer = "https://" + passportServer;
            }

            SkyLogger.d("TCUser", "gqw-u, passportServer = " + passportServer);
        }
        return passportServer;
    }

    /**
     * Same lazy pattern as the passport address, but the value is returned without adding a
     * scheme.
     */
    public static String getEntryPoint() {
        if (TextUtils.isEmpty(entryPoint)) {
            String netEntryPoint = SkyGeneralProperties.getProperty(SkyGeneralProperties.GeneralPropKey.CURRENT_SERVER);
            if (!TextUtils.isEmpty(netEntryPoint)) {
                entryPoint = netEntryPoint;
            } else {
                entryPoint = "main-service.example";
            }
            SkyLogger.d("TCUser", "gqw-u, entryPoint = " + entryPoint);
        }
        return entryPoint;
    }

    /**
     * Same pattern again, keyed on CURRENT_TC_SERVER.
     */
    public static String getTCServer() {
        if (TextUtils.isEmpty(tcServerAddr)) {
            String netEntryPoint = SkyGeneralProperties.getProperty(SkyGeneralProperties.GeneralPropKey.CURRENT_TC_SERVER);
            if (!TextUtils.isEmpty(netEntryPoint)) {
                tcServerAddr = netEntryPoint;
            } else {
                tcServerAddr = "extra-service.example";
            }
            SkyLogger.d("TCUser", "gqw-u, entryPoint = " + tcServerAddr);
        }
        return tcServerAddr;
    }
}
