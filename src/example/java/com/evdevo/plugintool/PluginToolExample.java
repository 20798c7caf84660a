/*
 * Prints a short PluginTool session to standard output in the order a game would make the calls.
 * The activity comes first, then Init and the app's identity, the battery, asset copying, and
 * finally a dialog whose button press sends a message back to the game.
 */
package com.evdevo.plugintool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Does Unity's part, with Robolectric as the device: gives PluginTool the game's activity and calls a
 * few jobs the way a game script does. Run it with: mvn -B test -Dtest=PluginToolExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginToolExample
{
	@Test
	public void run() throws Exception
	{
		// This must be set before the tool is built and initialised, because Init returns false
		// while no activity is set.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginTool tool = new PluginTool();
		System.out.println("Init: " + tool.Init());
		System.out.println("Package: " + tool.GetPackageName() + " " + tool.GetBundleVersion());

		// The device's battery broadcast.
		UnityPlayer.currentActivity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// The sticky broadcast reaches receivers only when the main looper runs, so the battery
		// values are read after this.
		ShadowLooper.idleMainLooper();
		System.out.println("Battery: " + tool.GetBatLevel() + (tool.GetBatIsCharge() ? ", charging" : ""));

		System.out.println("Asset data/a.txt exists: " + tool.FileExist("data/a.txt"));
		File dir = Files.createTempDirectory("plugintool").toFile();
		tool.CopyAssets("data", dir.getPath());
		String[] written = dir.list();
		// dir.list gives no fixed order.
		Arrays.sort(written);
		System.out.println("Copied to " + dir + ": " + Arrays.toString(written));

		tool.Mess("Hello", "From the plug-in", "OK", "GameManager:OnDialogClosed:ok");
		// This is set before the click so that the stub's log line,
		// GameManager.OnDialogClosed(ok), appears on standard output; the line is built from the
		// colon-split callback.
		ShadowLog.stream = System.out;
		((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
