/*
 * Extends AdListener with a loaded AnyThink reward video notice and a reward verification event.
 */
package com.example.caption.ad.callback;

import com.anythink.rewardvideo.api.ATRewardVideoAd;

public interface RewardVideoListener extends AdListener {

    void onRewardVideoLoaded(ATRewardVideoAd rewardVideoAd);

    void onRewardVerify();
}
