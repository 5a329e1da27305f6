/*
 * Immutable-after-build holder of the content SDK's start-up options, a debug flag and a key
 * configuration, which are set on the nested Builder and copied into a new instance by build().
 */
package com.obraren.content;

public final class ContentParams {

    private boolean debug;
    /** 内容配置参数 */
    private ContentKeyConfig contentKeyConfig;

    private ContentParams() {
    }

    public boolean isDebug() {
        return debug;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public ContentKeyConfig getContentKeyConfig() {
        return contentKeyConfig;
    }

    public static class Builder {
        private boolean debug;
        /** 内容配置参数 */
        private ContentKeyConfig contentKeyConfig;

        public Builder() {
        }

        /**
         * 是否开启调试模式
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 内容平台key配置
         */
        public Builder keyConfig(ContentKeyConfig config) {
            this.contentKeyConfig = config;
            return this;
        }

        /**
         * Each call makes a fresh ContentParams, so later Builder changes do not reach instances
         * already built; fields never set stay false or null.
         */
        public ContentParams build() {
            ContentParams params = new ContentParams();
            params.contentKeyConfig = this.contentKeyConfig;
            params.debug = this.debug;
            return params;
        }
    }
}
