/*
 * onCreate reads the extras and asks AdTopManager for the video. The listener callbacks then show
 * the tips and pass each stage to AdLauncher, and finish publishes one value on AdLauncher's
 * result subject and completes it. adShown is the only state the load callback and finish share.
 * Tip stages "1", "2" and "3" go to RewardTipsManager on show, click and reward.
 */
package com.example.caption.java.expand.widgets;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.example.caption.ad.callback.RewardVideoListener;
import com.example.caption.ad.model.ShowInfo;
import com.example.caption.ad2.AdLauncher;
import com.example.caption.ad2.AdTopManager;
import com.example.caption.ad2.RewardTipsManager;
import com.inane.conspectus.caption.R;

/**
 * Reward video host, started by AdLauncher with the extras id, scene, tips, gravity and delaySecond.
 * Progress shows while the video loads. Every exit passes through finish(), which reports the outcome.
 */
public class RewardActivity extends AppCompatActivity implements RewardVideoListener {
    private RequstView requstView;
    /**
     * Becomes true only when a video is about to show; finish reads it to choose between a
     * ShowInfo and null.
     */
    private boolean adShown = false;
    private String scene;
    private String tips;
    private int gravity;
    private int delaySecond;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        requstView = findViewById(R.id.requst_view);
        requstView.showProgress("加载中...");
        scene = getIntent().getStringExtra("scene");
        tips = getIntent().getStringExtra("tips");
        // An int extra that is missing reads as 0, and a string extra that is missing reads as
        // null.
        gravity = getIntent().getIntExtra("gravity", 0);
        delaySecond = getIntent().getIntExtra("delaySecond", 0);
        // A cached video can answer within this call, before onCreate returns, as the cache test
        // shows with the progress already hidden after create.
        AdTopManager.getInstance().loadRewardVideo(getIntent().getStringExtra("id"), scene, this);
    }

    @Override
    public void onRewardVideoLoaded(ATRewardVideoAd rewardVideoAd) {
        // A load that arrives after the activity started finishing is ignored.
        if (isFinishing()) {
            return;
        }
        if (rewardVideoAd == null) {
            // adShown is still false at this point, so the result subject receives null.
            finish();
            return;
        }
        requstView.hideProgress("");
        // Set before show(), so any finish from here on reports a ShowInfo, even one caused by a
        // later onError.
        adShown = true;
        rewardVideoAd.show(this);
        // onSuccess runs after show() returns; in the tests onShow has already fired by then,
        // which is why Dart sees didShow before didSuccess.
        AdLauncher.getInstance().onSuccess();
    }

    @Override
    public void onShow() {
        // The ad source is reported before the tips appear; the tips text, gravity and delay come
        // from the launching intent.
        AdLauncher.getInstance().onAdSource(scene);
        RewardTipsManager.getInstance().showTips(this, gravity, delaySecond, tips);
        RewardTipsManager.getInstance().showAdTips("1");
    }

    @Override
    public void onClick() {
        AdLauncher.getInstance().onClick();
        // Stage 2 marks a click and stage 3, below, marks reward verification; stage 1 was sent on
        // show.
        RewardTipsManager.getInstance().showAdTips("2");
    }

    @Override
    public void onRewardVerify() {
        AdLauncher.getInstance().onRewardVerify();
        RewardTipsManager.getInstance().showAdTips("3");
    }

    @Override
    public void onError(int errorCode, String errorMsg, String adSource) {
        // The error reaches AdLauncher before finish, so it is known before the result subject
        // emits.
        AdLauncher.getInstance().onError(errorCode, errorMsg, adSource);
        finish();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void finish() {
        // super.finish runs first, so isFinishing is already true when the tips are hidden and
        // when subscribers of the result run.
        super.finish();
        RewardTipsManager.getInstance().hideTips(this);
        // The result is null unless an ad was shown; its title is the network's source key, which the
        // reward task reads.
        if (adShown) {
            ShowInfo closeInfo = new ShowInfo();
            closeInfo.setTitle(AdLauncher.getInstance().getAdSource());
            AdLauncher.getInstance().getResultSubject().onNext(closeInfo);
        } else {
            AdLauncher.getInstance().getResultSubject().onNext(null);
        }
        // Completes after one onNext in each finish, so a subscriber gets one outcome for the run.
        AdLauncher.getInstance().getResultSubject().onCompleted();
    }
}
