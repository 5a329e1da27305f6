package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.ThemeData;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/app/material/list: the themes of one classify.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ThemeListData extends BaseModel {
    private List<ThemeData> data;
}
