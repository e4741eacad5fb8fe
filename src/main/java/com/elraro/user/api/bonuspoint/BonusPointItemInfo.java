package com.elraro.user.api.bonuspoint;

import java.io.Serializable;

/** What points were given for. */
public class BonusPointItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String itemName;
    public String itemTag;
}
