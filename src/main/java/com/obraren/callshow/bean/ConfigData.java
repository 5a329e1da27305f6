package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/sys/confList: config key to its value (nested maps by "15210",
 * user type "A"/"B" and "New"/"Old").
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ConfigData extends BaseModel {
    private Map<String, Object> data;
}
