/*
 * Settings dialog with three on/off switches for sound, music and vibration. Each switch flips its
 * flag in Configuration.settingData and calls update, which shows a switch's "switch_on" child
 * while its flag is true. Closing reports the three current values to DDNAManager once.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.DDNAManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.CocosUtil;

public class SettingDialog extends BaseDialog {
	public SettingDialog(Group group, BaseScreen screen) {
		super(group, screen);
		TAG = "settingDialog";
	}

	@Override
	protected void initButtons() {
		super.initButtons();

		CocosUtil.findActor(group, "sound_switch", Touchable.enabled).addListener(
				new LClickListener() {
					@Override
					public void touchUpEffect() {
						super.touchUpEffect();
						// Flips the stored flag, then update redraws all three switches from the
						// settings.
						Configuration.settingData.setSound(!Configuration.settingData.isSound());
						update();
					}
				});

		CocosUtil.findActor(group, "music_switch", Touchable.enabled).addListener(
				new LClickListener() {
					@Override
					public void touchUpEffect() {
						super.touchUpEffect();
						Configuration.settingData.setMusic(!Configuration.settingData.isMusic());
						update();
					}
				});

		CocosUtil.findActor(group, "vibrate_switch", Touchable.enabled).addListener(
				new LClickListener() {
					@Override
					public void touchUpEffect() {
						super.touchUpEffect();
						Configuration.settingData.setVibrate(!Configuration.settingData.isVibrate());
						update();
					}
				});


		// This button only closes the dialog, which sends the settings report in close.
		CocosUtil.findActor(group, "btn_rate", Touchable.enabled).addListener(
				new SoundButtonListener() {
					@Override
					public void touchUpEffect() {
						super.touchUpEffect();

						close();
					}
				});
	}

	@Override
	public void update() {
		super.update();
		((Group) group.findActor("sound_switch")).findActor("switch_on").setVisible(Configuration.settingData.isSound());

		((Group) group.findActor("music_switch")).findActor("switch_on").setVisible(Configuration.settingData.isMusic());

		((Group) group.findActor("vibrate_switch")).findActor("switch_on").setVisible(Configuration.settingData.isVibrate());
	}

	@Override
	public void close() {
		// The report is sent only while the dialog is still open; super.close is called either
		// way.
		if (!isClosed()) {
			boolean sound = Configuration.settingData.isSound();
			boolean music = Configuration.settingData.isMusic();
			boolean vibrate = Configuration.settingData.isVibrate();
			DDNAManager.getInstance().onUserCloseSettingDialog(sound,
					music, vibrate);
		}

		super.close();
	}
}
