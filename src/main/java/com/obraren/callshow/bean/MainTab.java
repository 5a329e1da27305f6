package com.obraren.callshow.bean;

import lombok.Data;

/**
 * One tab of the main page, from /callshow-account/api/app/tab/list.
 */
@Data
public class MainTab {
    private int id;
    private String name;
}
