package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/user/setDeviceInfo: the device id the server registered.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceData extends BaseModel {
    private String data;
}
