// Stand-in for the ad SDK (an ad service that is not rebuilt here): what is known of a shown ad.
package com.anythink.core.api;

public class ATAdInfo {
    private final int networkFirmId;

    ATAdInfo(int networkFirmId) {
        this.networkFirmId = networkFirmId;
    }

    /** The network that filled the ad: StandIn.networkFirmId when the ad loaded. */
    public int getNetworkFirmId() {
        return networkFirmId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{networkFirmId=" + networkFirmId + "}";
    }
}
