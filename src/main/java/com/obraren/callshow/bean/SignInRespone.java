package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/signIn/info: the red packet's coin state.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SignInRespone extends BaseModel {
    private DataBean data;

    @Data
    public static class DataBean {
        /** 0: not yet due (count down receiveCoinTimeMillis); otherwise the coins can be taken. */
        private int coinState;
        /** Milliseconds until the coins are due. */
        private long receiveCoinTimeMillis;
    }
}
