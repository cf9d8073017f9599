// Stand-in for the companion app (package com.cylera.bella.app), which runs the PEP session with its device.
// Neither the app nor its device is rebuilt: this only prints the plug-in's messages and broadcasts given PEP data lines.
package com.cylera.bella.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CompanionApp extends BroadcastReceiver {
	private final Context context;

	public CompanionApp(Context context) {
		this.context = context;
		context.registerReceiver(this, new IntentFilter("com.spotsolution.bella.plugin"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("companion app received: " + intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	public void broadcastPepData(String line) {
		context.sendBroadcast(new Intent("com.spotsolution.bella.pepdata").putExtra(Intent.EXTRA_TEXT, line));
	}
}
