package com.brivolix.unityUtils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a stage file (stage<id>.bin) into a StageSplitBean, in the layout WaveBeanLoader describes.
 */
public class StageSplitBeanLoader {
    public static StageSplitBean decode(DataInputStream in) throws IOException {
        return WaveBeanLoader.read(in, StageSplitBean.class);
    }
}
