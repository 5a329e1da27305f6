package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/video/point/info and of the coin tasks: the user's coin info.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AddCoinData extends BaseModel {
    private AddCoinInfo data;

    @Data
    public static class AddCoinInfo {
        /** Coins the first call-show set earns. */
        private long firstPoints;
        /** Whether the first-set coins are still to be earned. */
        private boolean firstPoint;
        /** Whether the user has yet to set a call show for the first time. */
        private boolean firstSetCallshow;
        /** Coins this reply granted. */
        private long point;
        private long coinDetailId;
        private int coinDetailType;
        private int doubleBusinessType;
    }
}
