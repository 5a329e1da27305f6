/*
 * Parsed reply whose data object, Counts, holds the theme's templateId with its likeCount and
 * useCount; Lombok @Data gives the accessors.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of /callshow-account/api/app/material/addlikeorusecount: the theme's counts after the action.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AddLikeOrUseCountData extends BaseModel {
    private Counts data;

    @Data
    public static class Counts {
        private long templateId;
        private int likeCount;
        private int useCount;
    }
}
