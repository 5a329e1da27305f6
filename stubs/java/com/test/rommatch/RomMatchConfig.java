package com.test.rommatch;

import com.test.rommatch.entity.AutoPermission;

import java.util.Map;

import lombok.Getter;

/**
 * Stand-in for the RomMatch SDK's configuration (an outside permission-repair SDK, not served
 * here): keeps the values the app sets.
 */
@Getter
public class RomMatchConfig {
    private boolean debug;
    private boolean enabled;
    private String productId;
    private String channel;
    private String oaid;
    private int mode;
    private Map<Integer, AutoPermission> permissions;

    public static class Builder {
        private final RomMatchConfig config = new RomMatchConfig();

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder setProductId(String productId) {
            config.productId = productId;
            return this;
        }

        public Builder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder setOaid(String oaid) {
            config.oaid = oaid;
            return this;
        }

        public Builder setMode(int mode) {
            config.mode = mode;
            return this;
        }

        public Builder setPermissions(Map<Integer, AutoPermission> permissions) {
            config.permissions = permissions;
            return this;
        }

        public RomMatchConfig build() {
            return config;
        }
    }
}
