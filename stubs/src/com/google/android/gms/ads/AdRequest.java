// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which no registry serves
// here: the request that AdView.loadAd takes, with the builder calls the screens make.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
