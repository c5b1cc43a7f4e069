/*
 * Stand-in for FastBle's scan rule (com.clj.fastble), which no registry here serves: whether
 * connections wait for the device (autoConnect of connectGatt) and how long a scan runs.
 */
package com.clj.fastble.scan;

/**
 * Only autoConnect and the timeout here; FastBle's rule also filters scans by service UUID, name
 * and MAC.
 */
public class BleScanRuleConfig {
    private boolean autoConnect = false;
    private long scanTimeOut = 10000;

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
