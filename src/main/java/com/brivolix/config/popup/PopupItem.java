package com.brivolix.config.popup;

/**
 * A sale popup: the trigger (and the value it needs, 0 for any) that starts it, the A/B group it
 * is for (0 for all), how many seconds it runs, its animation and background regions (the third
 * names the home button icon).
 */
public class PopupItem {
	private int id;
	private int trigger;
	private int triggerValue;
	private int abGroup;
	private int duration;
	private String ani_name;
	private String[] backgrounds;

	public int getId() {
		return id;
	}

	public int getTrigger() {
		return trigger;
	}

	public int getTriggerValue() {
		return triggerValue;
	}

	public int getAbGroup() {
		return abGroup;
	}

	public int getDuration() {
		return duration;
	}

	public String getAni_name() {
		return ani_name;
	}

	public String[] getBackgrounds() {
		return backgrounds;
	}
}
