package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/user/userInfo.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserData extends BaseModel {
    private UserInfo data;

    @Data
    public static class UserInfo {
        private boolean isNew;
        private boolean showNewRedTips;
        private long todayPoint;
        private long point;
        /** "A" or "B": which branch of the config switches applies to this user. */
        private String userType;
    }
}
