package com.test.rommatch.entity;

import lombok.Data;

/**
 * Stand-in for the RomMatch SDK's permission entry (an outside permission-repair SDK, not served
 * here): one system permission the SDK would guide the user to, with its icon and title.
 */
@Data
public class AutoPermission {
    private int type;
    private int iconRes;
    private String title;
}
