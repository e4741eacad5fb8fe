/* Stand-in for the web SDK's play-history record (a plain bean). */
package com.obbetia.webSDK.webservice.user.History;

import java.io.Serializable;

public class HistoryDomain implements Serializable {
    private static final long serialVersionUID = 1L;

    private long historyId;
    private String type;
    private String title;
    private String iconUrl;
    private String url;
    private String urlType;
    private String point;
    private String totalLength;
    private String extraInfo;
    private long createTime;
    private String rsPath;
    private int index;
    private String provider;

    public long getHistoryId() { return historyId; }
    public void setHistoryId(long historyId) { this.historyId = historyId; }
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
    public String getPoint() { return point; }
    public void setPoint(String point) { this.point = point; }
    public String getTotalLength() { return totalLength; }
    public void setTotalLength(String totalLength) { this.totalLength = totalLength; }
    public String getExtraInfo() { return extraInfo; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getRsPath() { return rsPath; }
    public void setRsPath(String rsPath) { this.rsPath = rsPath; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getProvider() { return provider; }
    public void setProvider(String provider) { this.provider = provider; }
}
