// Stand-in for the Tencent COS SDK (not served): service settings. The region is either a COS region (uploads go to
// https://<bucket>.cos.<region>.myqcloud.com/<key>) or, as the server stand-in hands out, a base
// URL with its scheme (uploads go to <base>/<bucket>/<key>).
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region;
    private final boolean https;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        https = builder.https;
    }

    public String getRegion() {
        return region;
    }

    public boolean isHttps() {
        return https;
    }

    public static class Builder {
        private String region;
        private boolean https = true;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
