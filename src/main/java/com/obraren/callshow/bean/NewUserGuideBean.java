package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/feature/config: the new-user red envelope pop and the ring ad
 * switches.
 */
@lombok.Data
@EqualsAndHashCode(callSuper = true)
public class NewUserGuideBean extends BaseModel {
    private Data data;

    @lombok.Data
    public static class Data {
        private Pop newUserRedEnvelopePop;
        private boolean ringSetAdSwitch;
        private boolean ringSearchAdSwitch;
    }

    @lombok.Data
    public static class Pop {
        private boolean pop;
    }
}
