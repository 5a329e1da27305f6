package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/openapi/business/back_award: whether a returning user got the award.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserReturnData extends BaseModel {
    private UserReturnInfo data;

    @Data
    public static class UserReturnInfo {
        private boolean status;
        private long point;
    }
}
