package com.brivolix.loader.beans;

/**
 * Energy regain settings from game_config.json; durations are in milliseconds.
 */
public class EnergyConfig {
    public long energyRegainDuration;
    public int maxRegainEnergy;
    public long unlimitedEnergyDuration;
}
