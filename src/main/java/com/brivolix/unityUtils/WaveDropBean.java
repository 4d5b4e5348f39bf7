package com.brivolix.unityUtils;

/**
 * A prop dropped when the wave's kill count reaches kill. type: 0 level up, 1 level max,
 * 2 plane (value = plane id), 3 drone (value = drone id).
 */
public class WaveDropBean {
    private int kill;
    private int type;
    private int value;

    private WaveDropBean() {
    }

    public WaveDropBean(int kill, int type, int value) {
        this.kill = kill;
        this.type = type;
        this.value = value;
    }

    public int getKill() {
        return kill;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
