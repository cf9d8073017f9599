/*
 * Robolectric tests drive BellaBroadcastReceiver through real broadcasts on the test application.
 * Each PEP line is sent as the EXTRA_TEXT of a pepdata intent, and the main looper is drained so
 * onReceive runs. fields() then joins the parsed values back into one colon-separated string to
 * compare with the line.
 */
package com.cylera.bella.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BellaBroadcastReceiverTest {
	/**
	 * SHORT has 19 colon-separated tokens, which line up with fields() up to RestTimeMax, and
	 * ADVANCED adds the 15 remaining ones, for 34 in all.
	 */
	private static final String SHORT = "DATA:Running:7:2:1:5:1:2:1:14:5:11:19:3:6:2:5:65:110";
	/**
	 * The date-time token uses commas so it stays one token in a colon-split line, and
	 * receivesLongLineIntoEveryField expects that field to come back with colons in their place.
	 */
	private static final String ADVANCED = ":3:28:2:2:0.2:2026-12-16 09,30,00:85:12:70:10:14:18:4:5:7";
	private static final String DEFAULT_ADVANCED = ":2:30:1:1:0.1:2014-09-24 15:40:20:0:0:0:12:15:20:6:6:6";

	private final Application app = RuntimeEnvironment.getApplication();
	private final BellaBroadcastReceiver plugin = new BellaBroadcastReceiver(app);

	private void broadcast(String line) {
		Intent intent = new Intent("com.spotsolution.bella.pepdata");
		if (line != null) intent.putExtra(Intent.EXTRA_TEXT, line);
		app.sendBroadcast(intent);
		// Robolectric queues the broadcast on the paused main looper, and idling it runs onReceive
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The parsed fields in the order of the PEP data line. */
	private String fields() {
		BellaBroadcastReceiver p = plugin;
		return String.join(":", p.getPEPData(), p.Status, p.BreathCount, p.SetCount, p.BreathIsGood,
				p.BreathCountGood, p.SetIsGood, p.SetCountGood, p.SessionIsGood, p.Breaths, p.Sets,
				p.ExhalePressureMin, p.ExhalePressureMax, p.InhaleTimeMin, p.InhaleTimeMax, p.ExhaleTimeMin,
				p.ExhaleTimeMax, p.RestTimeMin, p.RestTimeMax, p.ExhalePressureThresholdMin,
				p.ExhalePressureThresholdMax, p.ExhaleTimeThreshold, p.InhaleTimeThreshold, p.TimeSensitivity,
				p.LastSessionDateTime, p.LastSessionSuccessLevel, p.SessionCount, p.SessionSuccessLevelAvg,
				p.BreathsMin, p.BreathsTarget, p.BreathsMax, p.SetsMin, p.SetsTarget, p.SetsMax);
	}

	@Test
	public void receivesLongLineIntoEveryField() {
		plugin.registerService();
		broadcast(SHORT + ADVANCED);
		assertEquals(SHORT + ADVANCED.replace(',', ':'), fields());
	}

	@Test
	public void shortMissingAndCutLinesKeepFieldsTheyLack() {
		plugin.registerService();
		broadcast(SHORT);
		assertEquals(SHORT + DEFAULT_ADVANCED, fields());
		broadcast(null);
		assertEquals(SHORT + DEFAULT_ADVANCED, fields());
		// Only the tokens present are replaced, so Status becomes Stopped and BreathCount becomes
		// 4, while every other field keeps its value from SHORT or its default.
		broadcast("DATA:Stopped:4");
		assertEquals(SHORT.replace("Running:7", "Stopped:4") + DEFAULT_ADVANCED, fields());
	}

	@Test
	public void unregisteredIgnoresBroadcasts() {
		plugin.registerService();
		plugin.unregisterService();
		broadcast(SHORT + ADVANCED);
		assertEquals("", plugin.getPEPData());
	}

	@Test
	public void launchesCompanionApp() {
		assertEquals("App launched.", plugin.launchBAService());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.cylera.bella.app/.MainActivity", started.getComponent().flattenToShortString());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals(true, started.hasCategory(Intent.CATEGORY_LAUNCHER));
		// Comparing getFlags with assertEquals means NEW_TASK must be the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
	}

	@Test
	public void launchWithoutCompanionAppReturnsError() {
		// With activity checking on, startActivity throws when no activity resolves the intent, so
		// launchBAService must return that exception's message instead of throwing.
		shadowOf(app).checkActivities(true);
		// Robolectric's ActivityNotFoundException has the intent's action as its message
		assertEquals(Intent.ACTION_MAIN, plugin.launchBAService());
	}

	@Test
	public void sendsMessage() {
		assertEquals("Message sent.", plugin.sendMessage("start"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The list keeps every intent the application sent, so only the newest one is checked.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.spotsolution.bella.plugin", last.getAction());
		assertEquals("start", last.getStringExtra(Intent.EXTRA_TEXT));
	}
}
