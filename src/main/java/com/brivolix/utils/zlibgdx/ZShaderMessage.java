package com.brivolix.utils.zlibgdx;

/** Uniform values for a ShaderGroup draw: attributeValues[i] (1 to 4 floats) is set to attributeNames[i]. */
public class ZShaderMessage {
    public final String name;
    public final String[] attributeNames;
    public final float[][] attributeValues;

    public ZShaderMessage(String name, String[] attributeNames, float[][] attributeValues) {
        this.name = name;
        this.attributeNames = attributeNames;
        this.attributeValues = attributeValues;
    }
}
