package com.brivolix.loader.beans;

/**
 * What buying energy with diamonds or ads gives and costs, from gain_energy_config.json.
 */
public class GainEnergyConfig {
    public int[] diamondCost;
    public int diamondGain;
    public int maxAdTime;
    public int adGain;
    public int firstDayEnergyThreshold;
    public int energyGuaranteeLevel;
}
