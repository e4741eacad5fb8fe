package com.elraro.user.api.bonuspoint;

import java.io.Serializable;

/** Coins and points of one client (or their total). */
public class BonusPointItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String clientName;
    public int coins;
    public int points;
}
