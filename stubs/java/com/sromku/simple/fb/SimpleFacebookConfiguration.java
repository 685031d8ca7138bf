// Stand-in for the Simple Facebook library (com.sromku.simple.fb): small own code written from its
// callers, not the real library.
package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

public class SimpleFacebookConfiguration {
    String appId;
    Permission[] permissions = new Permission[0];
    DefaultAudience audience;
    boolean allAtOnce;

    public static class Builder {
        private final SimpleFacebookConfiguration c = new SimpleFacebookConfiguration();

        public Builder setAppId(String appId) { c.appId = appId; return this; }
        public Builder setPermissions(Permission[] permissions) { c.permissions = permissions; return this; }
        public Builder setDefaultAudience(DefaultAudience audience) { c.audience = audience; return this; }
        public Builder setAskForAllPermissionsAtOnce(boolean allAtOnce) { c.allAtOnce = allAtOnce; return this; }
        public SimpleFacebookConfiguration build() { return c; }
    }
}
