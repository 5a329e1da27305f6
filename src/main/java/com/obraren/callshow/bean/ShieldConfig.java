/*
 * Lombok @Data gives the accessors; DataBean holds the two switches, advertShield and iconShow,
 * read from the reply's data object.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/feature/shieldConfig.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ShieldConfig extends BaseModel {
    private DataBean data;

    @Data
    public static class DataBean {
        private boolean advertShield;
        private boolean iconShow;
    }
}
