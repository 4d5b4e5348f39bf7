package com.brivolix.unityUtils;

/**
 * One stage file: the ids of its wave files in play order and the stage-wide data.
 */
public class StageSplitBean {
    private String[] waveBeanIDs;
    private int backgroundId;                   // 0 keeps the difficulty's background
    private BackgroundBean[] backgroundBeans;
    private float[] hps;                        // hp factor of each wave's enemies, or null
    private int[][] waveDrops;                  // per wave: flat (kill, type, value) triples, or null

    public String[] getWaveBeanIDs() {
        return waveBeanIDs;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public BackgroundBean[] getBackgroundBeans() {
        return backgroundBeans;
    }

    public float[] getHps() {
        return hps;
    }

    public int[][] getWaveDrops() {
        return waveDrops;
    }
}
