package com.obraren.callshow.base.base;

import lombok.Data;

/**
 * The envelope of every server reply: {"code": 0, "msg": "...", "data": ...}; a code other than 0
 * is a failure.
 */
@Data
public class BaseModel {
    private int code = -1;
    private String msg;

    public boolean isFailure() {
        return code != 0;
    }
}
