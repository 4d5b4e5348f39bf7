package com.brivolix;

/**
 * Tags a video ad request passed to showVideoAds, and is what getPendingAction returns.
 */
public enum PendingAction {
    none,//无
    shop201,//开始游戏弹窗点击商店
    revive,//继续游戏弹窗点击复活
    finishGold,//完成wave后领取金币翻倍
    cleanUpBossCD,//boss选关弹窗看视频
    slot,//转盘弹窗,双倍领取
    battleSpin,//战场转转转
    bossAllClearReward,//boss挑战通关后双倍翻倍
    energy,//能量达到通知的功能，点击领取
    spin,//前两次轮盘转用来领取上一次的奖励盒
    adsSmallChest,
    adsMiddleChest,
    adsDiamondPaper,
    dailyReward,// double daily reward after a video
    eventAd,// special event video
    unlockDrone,// a video towards unlocking a drone
    coinAd,// coins for a video
    dailyAdsItem// a daily ads item of the item source dialog
}
