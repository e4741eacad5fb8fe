package com.elraro.user.api.bonuspoint;

import java.io.Serializable;

/** The answer to an add: what it was for, the change and the new total. */
public class BonusPointAddResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public BonusPointItemInfo itemInfo;
    public BonusPointItem thisChange;
    public BonusPointItem total;
}
