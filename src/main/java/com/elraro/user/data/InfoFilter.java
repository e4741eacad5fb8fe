package com.elraro.user.data;

/**
 * Matches an item's type and provider; a filter value that is empty or "all" matches any.
 */
public class InfoFilter {

    public enum InfoType {
        APP,
        WEBSITE,
        DTV,
        VIDEO,
        AUDIO,
    }

    private String type;
    private String provider;

    public InfoFilter(String type, String provider) {
        this.type = type;
        this.provider = provider;
    }

    public boolean match(String type, String provider) {
        return (ByteUtil.isAllType(this.type) || this.type.equals(type))
                && (ByteUtil.isAllType(this.provider) || this.provider.equals(provider));
    }
}
