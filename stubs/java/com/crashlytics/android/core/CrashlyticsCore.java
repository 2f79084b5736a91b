// Stand-in for Crashlytics (com.crashlytics.android.core.CrashlyticsCore): the core settings (only
// whether reporting is disabled).
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            disabled = isDisabled;
            return this;
        }

        /**
         * Only keeps the flag; unlike Crashlytics, nothing gets reported.
         */
        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
