/*
 * Robolectric tests that build DoodleLauncher and check three things it joins to the game: recall
 * and energy alarms set and cancelled through its notification manager, a notification posted when
 * AlarmReceiver gets a broadcast, and the game clock taken from a local HTTP time server. Every
 * test first builds the launcher with createLauncher, which allows only the EGL failure. The tests
 * share the Robolectric application and read alarms and notifications through its shadow system
 * services.
 */
package com.brivolix.galaxyAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivolix.LauncherListener;
import com.brivolix.utils.WebTime;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/** The Android launcher joins the alarms, notifications and server time to the game. */
@RunWith(RobolectricTestRunner.class)
public class DoodleLauncherTest {
	/**
	 * The one Robolectric application for the test; its AlarmManager and NotificationManager
	 * shadows record what the launcher schedules and posts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Robolectric has no EGL, so the launcher's GL view fails in initialize; everything the launcher
	 * joins before it (notifications, alarms, analytics) is in place by then.
	 */
	private static DoodleLauncher createLauncher() {
		ActivityController<DoodleLauncher> controller = Robolectric.buildActivity(DoodleLauncher.class);
		try {
			// create may fail partway through; only a LinkageError whose text mentions EGL is
			// allowed, any other LinkageError fails the assertion, and other exception types
			// propagate.
			controller.create();
		} catch (LinkageError noGl) {
			assertTrue(noGl.toString(), noGl.toString().toLowerCase().contains("egl"));
		}
		// get returns the activity even when create did not finish, so the parts set up before the
		// GL view can still be used.
		return controller.get();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		// Lists only the alarms still scheduled on the shadow AlarmManager, so cancelled alarms
		// drop out of this list.
		return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void launcherSchedulesRecallAndEnergyAlarmsAndCancelsThem() {
		DoodleLauncher launcher = createLauncher();
		LauncherListener.NotificationManager notifications = launcher.getNotificationManager();
		notifications.addRecallNotification();
		long energyEnd = System.currentTimeMillis() + 3600000L;
		notifications.startEnergyAlarm(energyEnd);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms();
		// Seven alarms in all, the energy alarm among them.
		assertEquals(7, scheduled.size());
		long first = Long.MAX_VALUE;
		// Takes the earliest trigger, leaving out the alarm set for exactly energyEnd, to find the
		// first recall alarm.
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			if (alarm.getTriggerAtMs() != energyEnd) {
				first = Math.min(first, alarm.getTriggerAtMs());
			}
		}
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(first);
		// The first recall falls at hour 19 local time and lies in the future, so if the test runs
		// after 19:00 it falls on the next day.
		assertEquals(19, start.get(Calendar.HOUR_OF_DAY));
		assertTrue(first > System.currentTimeMillis());
		// The last recall is a fixed 13 days of milliseconds after the first; for example, a first
		// at 19:00 on day 0 gives a last at 19:00 on day 13.
		long last = first + 13L * 24 * 3600 * 1000;
		assertTrue(scheduled.stream().anyMatch(a -> a.getTriggerAtMs() == last));

		notifications.deleteOldAlarms();
		// After deleteOldAlarms none of the seven is left, the energy alarm included.
		assertEquals(0, alarms().size());
	}

	@Test
	public void firedAlarmPostsItsMessageOnTheChannel() {
		createLauncher();
		// Type 0 is expected to post the jackpot message under notification id 0.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("type", 0));
		android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = Shadows.shadowOf(manager).getNotification(0);
		assertNotNull(notification);
		assertEquals(NotificationManager.CHANNEL_ID, notification.getChannelId());
		assertEquals(app.getString(com.brivolix.galaxy.attack.R.string.jackpot_notification_message),
				Shadows.shadowOf(notification).getContentText().toString());

		// A broadcast without a type posts nothing more.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("other", 1));
		// A count of one shows the broadcast without a type added nothing.
		assertEquals(1, Shadows.shadowOf(manager).size());
	}

	@Test
	public void launcherTakesTheGameClockFromTheTimeServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/time", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Only a body that contains serverTime gets a time, 1700000000 in seconds; any other
			// request gets an empty object.
			byte[] body = (request.contains("serverTime") ? "{\"serverTime\": 1700000000}" : "{}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Set before connectionNet runs, so the launcher's time request is expected to reach this
		// server.
		System.setProperty("galaxy.timeServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/time");
		try {
			createLauncher().connectionNet();
			long end = System.currentTimeMillis() + 10000;
			// Polls for up to 10 seconds; each pass idles the main looper so posted callbacks run,
			// then sleeps so background work can finish.
			while (!WebTime.isOnline() && System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			// Stopped in finally, so the port is released even when the wait throws.
			server.stop(0);
		}
		assertTrue(WebTime.isOnline());
		// The server's seconds become 1700000000000 ms; a tolerance of 60000 ms allows for the
		// clock moving on after it was set.
		assertTrue(Math.abs(WebTime.getNowTime() - 1700000000000L) < 60000);
	}
}
