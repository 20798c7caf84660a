/*
 * Checks PluginTool's battery, asset, storage, dialog and system calls against a Robolectric
 * device, one test per area. Each test gets a fresh activity, which is published through
 * UnityPlayer.currentActivity before a new tool is built. Broadcasts, clipboard writes and dialog
 * clicks take effect only once the main looper is idled, which the battery and click helpers do.
 * Messages that the plug-in sends back to the game land in the log under the tag Unity through the
 * stub, and unityLines reads them back in order.
 */
package com.evdevo.plugintool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginToolTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Activity activity;
	private PluginTool tool;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This is set before the tool is built, because a tool made while it is null returns false
		// from Init.
		UnityPlayer.currentActivity = activity;
		tool = new PluginTool();
	}

	/**
	 * Sends a sticky ACTION_BATTERY_CHANGED with temperature 305 in tenths of a degree and level
	 * 45 of 100, which the tool reports as 30.5℃ and 45%. It then idles the main looper so that
	 * receivers have the broadcast before the test reads it.
	 */
	private void battery(int health, int status)
	{
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_STATUS, status));
		ShadowLooper.idleMainLooper();
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Returns, in order, every message logged under the tag Unity; the stub writes one such
	 * message per UnitySendMessage call, as obj.method(arg).
	 */
	private static List<String> unityLines()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			lines.add(item.msg);
		}
		return lines;
	}

	/**
	 * Clicks a button on the latest dialog, then idles the main looper so that anything the click
	 * posts has run before the caller checks the log.
	 */
	private static AlertDialog click(int button)
	{
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void batteryStatus()
	{
		assertTrue(tool.Init());
		battery(BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("30.5℃", tool.GetBatTemperature());
		assertEquals("45%", tool.GetBatLevel());
		assertTrue(tool.GetBatIsCharge());
		// Overheat gives 2 in the tool's own numbering, not the BatteryManager constant.
		assertEquals(2, tool.GetBatHealth());
	}

	@Test
	public void batteryWithoutActivityOrListedHealth()
	{
		UnityPlayer.currentActivity = null;
		PluginTool idle = new PluginTool();
		assertFalse(idle.Init());
		UnityPlayer.currentActivity = activity;
		assertTrue(tool.Init());
		battery(BatteryManager.BATTERY_HEALTH_UNKNOWN, BatteryManager.BATTERY_STATUS_CHARGING);
		// The broadcast came after idle's Init failed, and idle still has no level.
		assertNull(idle.GetBatLevel());
		// An unknown health on the first reading gives -1.
		assertEquals(-1, tool.GetBatHealth());
		battery(BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_STATUS_CHARGING);
		battery(BatteryManager.BATTERY_HEALTH_UNKNOWN, BatteryManager.BATTERY_STATUS_FULL);
		// After GOOD and then UNKNOWN the value stays 1, so an unlisted health keeps the last
		// listed one; FULL counts as not charging.
		assertEquals(1, tool.GetBatHealth());
		assertFalse(tool.GetBatIsCharge());
	}

	@Test
	public void assetChecks()
	{
		assertTrue(tool.DataExist("data"));
		assertFalse(tool.DataExist("missing"));
		assertTrue(tool.FileExist("data/a.txt"));
		assertFalse(tool.FileExist("data/missing.txt"));
		assertTrue(tool.CheckAssetsFileExist("data/readme"));
		assertFalse(tool.CheckAssetsFileExist("data/missing"));
	}

	@Test
	public void copyAssetFolder() throws Exception
	{
		File dir = temp.newFolder();
		// The folder's files go straight into the target, without the data prefix that
		// CopyAllFiles keeps.
		tool.CopyAssets("data", dir.getPath());
		assertEquals("alpha\n", read(new File(dir, "a.txt")));
		assertEquals("bravo\n", read(new File(dir, "b.dat")));
	}

	@Test
	public void copyAssetFolderGoesOnPastAFailingEntry() throws Exception
	{
		File dir = temp.newFolder();
		// A directory named a.txt makes writing that one file fail.
		new File(dir, "a.txt/taken").mkdirs();
		tool.CopyAssets("data", dir.getPath());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("错误", dialog.getTitle());
		assertTrue(dialog.getMessage().toString().contains("a.txt"));
		// The failure is reported in a dialog naming the entry, and the copy still goes on to
		// b.dat.
		assertEquals("bravo\n", read(new File(dir, "b.dat")));
	}

	@Test
	public void stepByStepCopyListsExtensionlessFilesAndEndsWithEmptyName() throws Exception
	{
		// Returns the number of files found, 3 here, each listed with its folder prefix, in no
		// fixed order.
		assertEquals(3, tool.BeginCopyDataFiles("data"));
		List<String> names = Arrays.asList(tool.GetNeedCopyFileName(0), tool.GetNeedCopyFileName(1), tool.GetNeedCopyFileName(2));
		assertTrue(names.containsAll(Arrays.asList("data/a.txt", "data/b.dat", "data/readme")));
		// An index past the last file gives an empty string.
		assertEquals("", tool.GetNeedCopyFileName(3));
		File target = new File(temp.getRoot(), "sub/readme");
		// The sub folder does not exist yet, so CopyAFile must create the parent directories.
		tool.CopyAFile("data/readme", target.getPath());
		tool.EndCopyDataFiles();
		assertEquals("charlie\n", read(target));
		// An empty folder name lists entries from the asset root.
		tool.BeginCopyDataFiles("");
		assertTrue(tool.CheckAssetsFileExist(tool.GetNeedCopyFileName(0)));
	}

	@Test
	public void copyAllFilesCopiesEachFileToItsOwnPath() throws Exception
	{
		File dir = temp.newFolder();
		// Each file lands at the target plus its full asset path, so data/a.txt ends up in
		// dir/data/a.txt.
		tool.CopyAllFiles("data", dir.getPath() + "/");
		assertEquals("alpha\n", read(new File(dir, "data/a.txt")));
		assertEquals("bravo\n", read(new File(dir, "data/b.dat")));
		assertEquals("charlie\n", read(new File(dir, "data/readme")));
	}

	@Test
	public void installApk()
	{
		// As a device does for apps that target Android 7 or later.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
		tool.InstallApk("/sdcard/game.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The URI is built from the provider authority, the path name root and the absolute path,
		// so /sdcard/game.apk becomes …/root/sdcard/game.apk.
		assertEquals("content://com.evdevo.plugintool.fileprovider/root/sdcard/game.apk", intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
	}

	@Test
	public void openUrl()
	{
		tool.OpenUrl("https://example.com/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());
	}

	@Test
	public void cpuInformation()
	{
		// /proc/cpuinfo and cpufreq differ between machines; /system/bin/cat is missing on each.
		assertNotNull(tool.GetCpuInfo());
		assertEquals("N/A", tool.getMaxCpuFreq());
		assertEquals("N/A", tool.getMinCpuFreq());
		assertTrue(tool.getCurCpuFreq().matches("N/A|\\d+"));
	}

	@Test
	public void appIdentity()
	{
		assertEquals("com.evdevo.plugintool", tool.GetPackageName());
		assertEquals("com.evdevo.plugintool", tool.GetBundleId());
		assertEquals("1.0", tool.GetBundleVersion());
	}

	@Test
	public void storage()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sd = Environment.getExternalStorageDirectory().getPath();
		// ShadowStatFs takes total, free and available block counts and uses 4096-byte blocks.
		ShadowStatFs.registerStats(sd, 2000, 1500, 1000);
		assertEquals(sd, tool.GetSDCardPath());
		assertEquals("/system", tool.GetSysPath());
		// Free size counts available blocks: 1000 × 4096 = 4,096,000 bytes, from the card path
		// directly and from both calls while the card is mounted.
		assertEquals(1000L * 4096, tool.GetSDFreeSize(sd));
		assertEquals(1000L * 4096, tool.GetFreeSize());
		assertEquals(1000L * 4096, tool.GetInstallAssetsSDCardSize());
	}

	@Test
	public void storageWithoutSdCard()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowStatFs.registerStats("/system", 100, 50, 20);
		assertNull(tool.GetSDCardPath());
		// Free size falls back to /system, giving 20 × 4096 = 81,920 bytes, while the asset
		// install size is 0.
		assertEquals(20L * 4096, tool.GetFreeSize());
		assertEquals(0, tool.GetInstallAssetsSDCardSize());
	}

	@Test
	public void clipboard()
	{
		((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
		assertNull(tool.GetTextFromClipboard());
		tool.CopyTextToClipboard("hello");
		// The clipboard write takes effect only once the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals("hello", tool.GetTextFromClipboard());
	}

	@Test
	public void keepScreenOn()
	{
		tool.EnableLockScreen();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void memory()
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 1500000000L;
		info.totalMem = 4000000000L;
		info.threshold = 200000000L;
		shadowOf((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals("memInfo.availMem = 1500000000, lowMemory = false, threshold = 200000000", tool.GetMemInfo());
		assertEquals(Formatter.formatFileSize(activity, 1500000000L), tool.GetAvailMemory());
		assertEquals(Formatter.formatFileSize(activity, 4000000000L), tool.GetTotalMemory());
	}

	@Test
	public void messageDialog()
	{
		tool.Mess("Title", "Text", "OK", "Obj:Method:arg");
		AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Text", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Obj:Method:arg is split on colons and sent as UnitySendMessage(Obj, Method, arg), which
		// logs one line.
		assertEquals(Arrays.asList("Obj.Method(arg)"), unityLines());
	}

	@Test
	public void dialogCallbackWithoutArgumentOrCallback()
	{
		tool.Mess("Title", "Text", "OK", "Obj:Method");
		click(DialogInterface.BUTTON_POSITIVE);
		tool.Mess("Title", "Text", "OK", null);
		click(DialogInterface.BUTTON_POSITIVE);
		// Without a third part the argument is empty; a null callback sends nothing, so only one
		// line is logged.
		assertEquals(Arrays.asList("Obj.Method()"), unityLines());
	}

	@Test
	public void twoButtonDialog()
	{
		tool.MessDoubleButton("Title", "Text", "Yes", "No", "Obj:Delete:7", "Obj:Keep");
		click(DialogInterface.BUTTON_POSITIVE);
		tool.MessDoubleButton("Title", "Text", "Yes", "No", "Obj:Delete:7", "Obj:Keep");
		click(DialogInterface.BUTTON_NEGATIVE);
		// The positive button runs the first callback and the negative button the second.
		assertEquals(Arrays.asList("Obj.Delete(7)", "Obj.Keep()"), unityLines());
	}

	@Test
	public void screenBrightness()
	{
		tool.startAutoBrightness();
		assertTrue(tool.isAutoBrightness());
		tool.stopAutoBrightness();
		assertFalse(tool.isAutoBrightness());
		tool.saveBrightness(activity.getContentResolver(), 200);
		assertEquals(200, tool.getScreenBrightness());
		tool.startAutoBrightness();
		tool.setBrightness(128);
		ShadowLooper.idleMainLooper();
		// setBrightness turns automatic mode off and, after the looper runs, sets the window
		// brightness to 128 / 255 ≈ 0.502.
		assertFalse(tool.isAutoBrightness());
		assertEquals(0.502f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void volume()
	{
		tool.setVolume(5);
		assertEquals(5, tool.getVolume());
	}

	private void install(String name, int flags)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void appIsInstalled()
	{
		install("com.example.other", 0);
		assertTrue(tool.AppIsInstall("com.example.other"));
		assertFalse(tool.AppIsInstall("com.example.missing"));
	}

	@Test
	public void appIsInstalledIgnoresSystemPackages()
	{
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
		// A package flagged FLAG_SYSTEM is reported as not installed.
		assertFalse(tool.AppIsInstall("com.example.system"));
	}

	@Test
	public void restartApplication() throws Exception
	{
		ComponentName launcher = new ComponentName(activity, Activity.class);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		tool.restartApplication();
		// The kill can come after restartApplication returns, so the test polls up to 100 × 50 ms,
		// about five seconds.
		for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(activity.isFinishing());
		assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void phoneSign()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSimSerialNumber("8986001234567890");
		// With the permission granted and a device ID set, true returns the device ID even though
		// a SIM serial exists.
		assertEquals("356938035643809", tool.getPhoneSign(true));
	}

	@Test
	public void phoneSignWithoutPermissionOrImei()
	{
		TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("");
		shadowOf(tm).setSimSerialNumber("8986001234567890");
		// Without READ_PHONE_STATE the result is empty, not the SIM serial.
		assertEquals("", tool.getPhoneSign(true));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// With the permission but an empty device ID, the result falls back to the SIM serial.
		assertEquals("8986001234567890", tool.getPhoneSign(true));
		shadowOf(tm).setDeviceId("356938035643809");
		// false gives the SIM serial even when a device ID is set.
		assertEquals("8986001234567890", tool.getPhoneSign(false));
	}
}
