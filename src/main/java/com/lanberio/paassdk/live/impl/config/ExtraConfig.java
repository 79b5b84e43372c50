/*
 * Holds two stream options, a dual-stream type (default 0) and a stream-option flag (default
 * true), set through the nested Builder and copied into a new instance by build().
 */
package com.lanberio.paassdk.live.impl.config;

public class ExtraConfig {
    private int dualStreamTyp = 0;
    private boolean streamOptionDefault = true;

    /**
     * Private, so instances come only from Builder.build; values are copied, so later builder
     * changes leave an already built config unchanged.
     */
    private ExtraConfig(Builder builder) {
        dualStreamTyp = builder.dualStreamTyp;
        streamOptionDefault = builder.streamOptionDefault;
    }

    public static class Builder{

        int dualStreamTyp = 0;
        boolean streamOptionDefault = true;

        /**
         * 大小流主流推流类型，默认为0
         */
        public Builder setDualStreamTypeDefault(int dualStreamTyp) {
            this.dualStreamTyp = dualStreamTyp;
            return this;
        }

        /**
         * 大小流设置，默认为true
         */
        public Builder setStreamOptionDefault(boolean streamOptionDefault) {
            this.streamOptionDefault = streamOptionDefault;
            return this;
        }

        public ExtraConfig build() {
            return new ExtraConfig(this);
        }
    }
}
