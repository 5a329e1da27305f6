/*
 * Parsed reply whose data object holds mainTab, the list of MainTab entries; Lombok @Data gives
 * the accessors.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.List;

import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/app/tab/list.
 */
@lombok.Data
@EqualsAndHashCode(callSuper = true)
public class TabData extends BaseModel {
    private Data data;

    @lombok.Data
    public static class Data {
        private List<MainTab> mainTab;
    }
}
