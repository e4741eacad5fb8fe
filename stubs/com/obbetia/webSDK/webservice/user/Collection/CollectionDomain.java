/* Stand-in for the web SDK's collection (favourite) record (a plain bean). */
package com.obbetia.webSDK.webservice.user.Collection;

import java.io.Serializable;

public class CollectionDomain implements Serializable {
    private static final long serialVersionUID = 1L;

    private long collectionId;
    private String type;
    private String title;
    private String iconUrl;
    private String url;
    private String urlType;
    private String rsPath;
    private String provider;

    public long getCollectionId() { return collectionId; }
    public void setCollectionId(long collectionId) { this.collectionId = collectionId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUrlType() { return urlType; }
    public void setUrlType(String urlType) { this.urlType = urlType; }
    public String getRsPath() { return rsPath; }
    public void setRsPath(String rsPath) { this.rsPath = rsPath; }
    public String getProvider() { return provider; }
    public void setProvider(String provider) { this.provider = provider; }

    /** The same entry: same rsPath, type and provider. */
    public boolean isSame(CollectionDomain other) {
        return other != null && eq(rsPath, other.rsPath) && eq(type, other.type) && eq(provider, other.provider);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
