/*
 * Runs the plug-in end to end from the command line. The message and the semicolon-separated PEP
 * lines come from system properties. The companion app is launched and sent the message, then each
 * line is broadcast through CompanionApp and the parsed fields are printed after it.
 */
package com.cylera.bella.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.cylera.bella.app.CompanionApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host app's part: mvn -B -q test -Dtest=HostExample -Dmessage=... -Dpep='line;line' */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		CompanionApp companion = new CompanionApp(context);
		BellaBroadcastReceiver plugin = new BellaBroadcastReceiver(context);
		plugin.registerService();
		System.out.println(plugin.launchBAService());
		System.out.println(plugin.sendMessage(System.getProperty("message", "")));
		shadowOf(Looper.getMainLooper()).idle();
		// With no pep property, splitting the empty string still yields one empty line, which is
		// broadcast once.
		for (String line : System.getProperty("pep", "").split(";")) {
			companion.broadcastPepData(line);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("PEPData=" + plugin.getPEPData() + " Status=" + plugin.Status
					+ " BreathCount=" + plugin.BreathCount + " SetCount=" + plugin.SetCount
					+ " SessionIsGood=" + plugin.SessionIsGood + " Breaths=" + plugin.Breaths
					+ " Sets=" + plugin.Sets + " LastSessionDateTime=" + plugin.LastSessionDateTime
					+ " SessionCount=" + plugin.SessionCount);
		}
		plugin.unregisterService();
	}
}
