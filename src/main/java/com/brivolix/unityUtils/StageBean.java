package com.brivolix.unityUtils;

/**
 * A stage ready to play: its stage file and the waves it names, in the same order.
 */
public class StageBean {
    private final StageSplitBean stageSplitBean;
    private final WaveBean[] waveBeans;

    public StageBean(StageSplitBean stageSplitBean, WaveBean[] waveBeans) {
        this.stageSplitBean = stageSplitBean;
        this.waveBeans = waveBeans;
    }

    public WaveBean[] getWaveBeans() {
        return waveBeans;
    }

    public String[] getWaveIds() {
        return stageSplitBean.getWaveBeanIDs();
    }

    public int getBackgroundId() {
        return stageSplitBean.getBackgroundId();
    }

    public BackgroundBean[] getBackgroundBeans() {
        return stageSplitBean.getBackgroundBeans();
    }

    public float[] getHps() {
        return stageSplitBean.getHps();
    }

    public int[][] getWaveDrops() {
        return stageSplitBean.getWaveDrops();
    }
}
