/*
 * Gives Unity-side code one Java object for reading device state and driving Android features:
 * battery values cached by a broadcast receiver, checks and copies of packaged assets, storage,
 * memory and CPU figures, the clipboard, screen brightness, volume, dialogs that call back into
 * Unity, APK install, app restart and phone identifiers. Most methods first take the activity from
 * UnityPlayer.currentActivity when the shared reference is still null, so they work without Init.
 * The battery getters only change after Init registers the receiver. The bulk asset copy shares
 * one path list: BeginCopyDataFiles fills it, GetNeedCopyFileName reads it and EndCopyDataFiles
 * drops it, so calls must come in that order. Dialog, clipboard and window changes are posted to
 * the main thread and finish after the calling method returns.
 */
package com.evdevo.plugintool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PluginTool
{
	/**
	 * Filled lazily from UnityPlayer.currentActivity by nearly every method, and then reused for
	 * all later calls on this instance.
	 */
	private Activity mActivity = null;

	/**
	 * Asset paths relative to the asset root, collected by GetDataFiles; it becomes null after
	 * EndCopyDataFiles, and BeginCopyDataFiles recreates it.
	 */
	private List<String> mCopyFiles = new ArrayList<String>(128);

	/**
	 * The battery fields stay null, false or -1 until the receiver gets its first broadcast, and
	 * the getters return them as they are.
	 */
	private String mBat_temperature = null;
	private String mBat_Level = null; // 百分比
	private boolean mBat_ischarge = false;

	/*
	 * 电池健康状态 1 良好 2 过热 3 没电 4 电压过高 5 未知错误 6 过冷，-1 为尚未获取
	 */
	private int mBat_Health = -1;

	/**
	 * Base context of the activity, set by Init and used only to register the battery receiver.
	 */
	private Context con = null;

	/**
	 * Writes the battery fields on every ACTION_BATTERY_CHANGED broadcast; the getters only read
	 * what it last stored.
	 */
	private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int curTem = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

			// The extra is in tenths of a degree, so 315 becomes "31.5℃".
			mBat_temperature = String.format("%d.%d℃", curTem / 10, curTem % 10);

			int cur = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

			// Level is scaled against EXTRA_SCALE, so 3 of 4 gives 75; if the scale extra is 0, a
			// level of 0 gives NaN, cast to 0, and a positive level gives Infinity, cast to
			// Integer.MAX_VALUE.
			int percent = (int)(((float)cur / total * 100));

			mBat_Level = percent + "%";

			// A health value with no case here, such as BATTERY_HEALTH_UNKNOWN, leaves mBat_Health
			// at its previous value.
			switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN))
			{
			case BatteryManager.BATTERY_HEALTH_GOOD:
				mBat_Health = 1;
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				mBat_Health = 2;
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				mBat_Health = 3;
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				mBat_Health = 4;
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				mBat_Health = 5;
				break;
			case BatteryManager.BATTERY_HEALTH_COLD:
				mBat_Health = 6;
				break;
			}

			// An unknown status matches no case and keeps the previous charging flag; a full
			// battery counts as not charging.
			switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN))
			{
			case BatteryManager.BATTERY_STATUS_CHARGING:
				// 充电中
				mBat_ischarge = true;
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				// 充电完成
				mBat_ischarge = false;
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				mBat_ischarge = false;
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				mBat_ischarge = false;
				// 设备没有电源
				break;
			}
		}
	};

	/**
	 * Returns false only when no activity is available yet; a true result means the receiver is
	 * registered.
	 */
	public boolean Init()
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		if (mActivity == null)
		{
			Log.d("Unity", "mActivity == null");
			return false;
		}

		con = mActivity.getBaseContext();

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the last broadcast is delivered right after
		// registration and the battery fields are filled without waiting for a change.
		con.registerReceiver(mBatteryReceiver, filter);
		return true;
	}

	public String GetBatTemperature()
	{
		return mBat_temperature;
	}

	public String GetBatLevel()
	{
		return mBat_Level;
	}

	public boolean GetBatIsCharge()
	{
		return mBat_ischarge;
	}

	public int GetBatHealth()
	{
		return mBat_Health;
	}

	/**
	 * Listing a file path or a missing folder gives an empty array, so this is true only for an
	 * asset folder with at least one entry.
	 */
	public boolean DataExist(String assetDir)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}
		String[] files;
		try
		{
			files = mActivity.getResources().getAssets().list(assetDir);
		}
		catch (IOException e)
		{
			 e.printStackTrace();
			return false;
		}

		return (files.length != 0);
	}

	/*
	 * fileExist() @desc 檢查文件是否存在 @param filePath 文件路徑 @return boolen 是否存在
	 */
	public boolean FileExist(String filePath)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}
		boolean bRet = false;

		try
		{
			// Only a file can be opened, so an asset folder name returns false here.
			InputStream in = mActivity.getResources().getAssets().open(filePath);
			if (in != null)
			{
				in.close();
			}
			bRet = true;

		}
		catch (IOException e)
		{
			bRet = false;
		}

		return bRet;
	}

	public void InstallApk(String filename)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// From Android 7 a file URI may not leave the app, so the installer gets a content URI from
		// the FileProvider that the manifest declares, with read access granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			intent.setDataAndType(FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(filename)), type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else
		{
			intent.setDataAndType(Uri.fromFile(new File(filename)), type);
		}
		mActivity.startActivity(intent);
	}

	public void OpenUrl(String url)
	{
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		UnityPlayer.currentActivity.startActivity(it);

	}

	/**
	 * Names with a dot are copied as files and names without one are treated as folders and copied
	 * recursively into a matching subfolder under dir. A failed copy shows an error dialog and the
	 * loop goes on with the next entry.
	 */
	public void CopyAssets(String assetDir, String dir)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		String[] files;
		try
		{
			files = mActivity.getResources().getAssets().list(assetDir);
		}
		catch (IOException e1)
		{
			Mess("错误", "assetDir检测失败", "确定", null);
			return;
		}

		File workingPath = new File(dir);
		if (!workingPath.exists())
		{

			workingPath.mkdirs();
		}
		for (int i = 0; i < files.length; i++)
		{
			try
			{
				String fileName = files[i];
				if (fileName.contains("."))
				{
					File outFile = new File(workingPath, fileName);
					// An existing target is deleted first, so each copy replaces the whole file.
					if (outFile.exists())
					{
						outFile.delete();
					}
					InputStream in = null;
					// An empty assetDir means the asset root, which is opened without a leading
					// slash.
					if (assetDir.length() != 0)
					{
						in = mActivity.getResources().getAssets().open(assetDir + "/" + fileName);
					}
					else
					{
						in = mActivity.getResources().getAssets().open(fileName);
					}
					OutputStream out = new FileOutputStream(outFile);

					byte[] buffer = new byte[1024];
					int read;
					while ((read = in.read(buffer)) > 0)
					{
						out.write(buffer, 0, read);
					}
					in.close();
					out.close();
				}
				else
				{
					if (assetDir.length() == 0)
					{
						// At the root the subfolder name is appended straight to dir, so dir is
						// expected to end with a separator.
						CopyAssets(fileName, dir + fileName + "/");
					}
					else
					{
						CopyAssets(assetDir + "/" + fileName, dir + "/" + fileName + "/");
					}
				}
			}
			catch (FileNotFoundException fe)
			{
				Mess("错误", fe.toString(), "确定", null);

				fe.printStackTrace();
			}
			catch (IOException e)
			{
				Mess("错误", e.toString(), "确定", null);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the text after the colon on the first line that contains "hardware" in any case;
	 * "Hardware : ABC" gives " ABC" with its leading space. Returns "" if no line matches.
	 */
	public String GetCpuInfo()
	{
		String line = "";
		String[] fields;
		String res = "";
		try
		{
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);

			while ((line = reader.readLine()) != null)
			{
				if (!line.toLowerCase().contains("hardware"))
				{
					continue;
				}

				fields = line.split(":");
				// The pieces after the first split are joined without their colons, so a value
				// that itself holds colons comes back with them removed.
				for (int i = 1; i < fields.length; i++)
				{
					res += fields[i];
				}
				break;
			}

			reader.close();
		}
		catch (IOException e)
		{
			// line is "" if the file could not be opened.
			return line;
		}

		return res;
	}

	public String GetPackageName()
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}
		return mActivity.getPackageName();
	}

	public String GetBundleId()
	{
		return GetPackageName();
	}

	/**
	 * Returns "" when the package lookup throws, since the exception is only printed.
	 */
	public String GetBundleVersion()
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		String versionName = "";
		try
		{
			PackageManager pckMan = mActivity.getPackageManager();
			String packageName = GetPackageName();
			PackageInfo packageInfo = pckMan.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Returns null when external storage is not mounted; GetFreeSize uses that null to fall back
	 * to the system partition.
	 */
	public String GetSDCardPath()
	{
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (!sdCardExist)
		{
			return null;
		}

		File sdDir = Environment.getExternalStorageDirectory(); // 获取根目录

		return sdDir.getPath();
	}

	public String GetSysPath()
	{
		File sysDir = Environment.getRootDirectory(); // 获取系统根目录

		return sysDir.getPath();
	}

	/**
	 * SuppressLint silences the lint check for calls newer than the minimum SDK; the long-valued
	 * StatFs getters are such calls.
	 */
	@SuppressLint("NewApi")
	public long GetSDFreeSize(String path)
	{
		StatFs fs = new StatFs(path);
		long blockSize = fs.getBlockSizeLong(); // 获取block的SIZE
		long availableBlockCount = fs.getAvailableBlocksLong(); // 可使用的Block的数量
		// Free bytes are blocks times block size, so 1000 available blocks of 4096 bytes give
		// 4,096,000.
		return availableBlockCount * blockSize;
	}

	public long GetFreeSize()
	{
		String path = GetSDCardPath();

		if (path == null)
		{
			return GetSDFreeSize(GetSysPath());
		}
		else
		{
			return GetSDFreeSize(path);
		}
	}

	/**
	 * Starts a bulk copy: empties or recreates the path list and fills it. The returned count is
	 * the valid index range for GetNeedCopyFileName.
	 */
	public int BeginCopyDataFiles(String assetDir)
	{
		if (mCopyFiles == null)
		{
			mCopyFiles = new ArrayList<String>(128);
		}
		mCopyFiles.clear();
		return GetDataFiles(assetDir);
	}

	/**
	 * Adds the asset paths under assetDir to mCopyFiles, depth first, and returns how many it
	 * added, recursion included. For "data" holding "a.txt" and a folder "sub" with "b.bin", the
	 * list gets "data/a.txt" and "data/sub/b.bin" and the result is 2.
	 */
	public int GetDataFiles(String assetDir)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		int len = 0;

		String[] files;
		try
		{
			files = mActivity.getResources().getAssets().list(assetDir);
		}
		catch (IOException e1)
		{
			Mess("错误", "assetDir检测失败", "确定", null);
			return len;
		}

		for (int i = 0; i < files.length; i++)
		{
			String fileName = files[i];
			String dir = assetDir.length() == 0 ? fileName : assetDir + "/" + fileName;

			if (fileName.contains("."))
			{
				mCopyFiles.add(dir);
				++len;
			}
			else
			{
				// A dot-less name that opens as a file is kept as a file; only names that fail to
				// open are walked into as folders.
				if (!CheckAssetsFileExist(dir))
				{
					len += GetDataFiles(dir);
				}
				else
				{
					mCopyFiles.add(dir);
					++len;
				}

			}
		}

		return len;
	}

	/**
	 * Opening succeeds only for files, so asset folders give false, and their exception is printed
	 * on the way.
	 */
	public boolean CheckAssetsFileExist(String filePath)
	{
		try
		{
			if (mActivity == null)
			{
				mActivity = UnityPlayer.currentActivity;
			}

			InputStream in = mActivity.getResources().getAssets().open(filePath);
			in.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Indexes past the end give "", but the list must not have been dropped by EndCopyDataFiles.
	 */
	public String GetNeedCopyFileName(int index)
	{
		if (mCopyFiles.size() <= index)
		{
			return "";
		}
		return mCopyFiles.get(index);
	}

	/**
	 * The output path is dir followed by the asset path, so dir "/x/" and asset "data/a.txt" give
	 * "/x/data/a.txt"; dir must end with a separator. The list is released at the end.
	 */
	public void CopyAllFiles(String assetDir, String dir)
	{
		int len = BeginCopyDataFiles(assetDir);
		for (int i = 0; i < len; i++)
		{

			String p = mCopyFiles.get(i);

			String out = dir + p;

			CopyAFile(p, out);
		}

		EndCopyDataFiles();
	}

	/**
	 * Replaces any file at toPath and creates its parent folders before copying, because CopyFile
	 * only opens the output stream.
	 */
	public void CopyAFile(String fromPath, String toPath)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		File outFile = new File(toPath);
		if (outFile.exists())
		{
			outFile.delete();
		}

		File outDir = outFile.getParentFile();

		if (!outDir.exists())
		{
			outDir.mkdirs();
		}

		CopyFile(fromPath, toPath);
	}

	public void EndCopyDataFiles()
	{
		if (mCopyFiles != null)
		{
			mCopyFiles.clear();
			mCopyFiles = null;
		}
	}

	/**
	 * Static, so every instance shares it; CopyTextToClipboard sets it on the main thread and
	 * GetTextFromClipboard fills it if it is still null.
	 */
	static public ClipboardManager clipboard;

	public void CopyTextToClipboard(final String str)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		// The clip is set later on the main thread, so the text may not be on the clipboard yet
		// when this method returns.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("data", str));
			}
		});

	}

	public String GetTextFromClipboard()
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}
		if (clipboard == null)
		{
			clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		}

		// Returns the first item's text only for a plain-text clip; an empty clipboard or any
		// other type gives null.
		if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
		{
			return clipboard.getPrimaryClip().getItemAt(0).getText().toString();

		}

		return null;
	}

	public void EnableLockScreen()
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		// Keeps the screen from turning off while this activity's window is shown.
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void CopyFile(String fromPath, String toPath)
	{

		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		try
		{
			// Uses a 1 MiB buffer; any failure is only logged under tag "cm", so callers cannot
			// tell that a copy failed.
			final int bufferSize = 1024 * 1024;
			FileOutputStream os = new FileOutputStream(toPath);
			byte[] b = new byte[bufferSize];
			InputStream in = mActivity.getResources().getAssets().open(fromPath);

			int read;
			while ((read = in.read(b)) > 0)
			{
				os.write(b, 0, read);
			}
			in.close();
			os.close();

		}
		catch (Exception e1)
		{
			Log.d("cm", e1.toString());
		}

	}

	/**
	 * Unlike GetFreeSize, gives 0 when external storage is not mounted and does not fall back to
	 * the system partition.
	 */
	public long GetInstallAssetsSDCardSize()
	{
		long rst = 0;
		String path = GetSDCardPath();
		if (path != null)
		{
			rst = GetSDFreeSize(path);
		}

		return rst;
	}

	public String GetMemInfo()
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		ActivityManager activityManager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);

		return "memInfo.availMem = " + memInfo.availMem + ", lowMemory = " + memInfo.lowMemory + ", threshold = " + memInfo.threshold;

	}

	/**
	 * Shows a one-button alert on the UI thread that cannot be dismissed by tapping outside it;
	 * pressing the button sends cancelDelegate to Unity.
	 */
	public void Mess(final String titleInfo, final String messageInfo, final String positiveButton, final String cancelDelegate)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		mActivity.runOnUiThread(new Runnable()
		{
			public void run()

			{

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				OnClickListener okListener = new OnClickListener()

				{

					public void onClick(DialogInterface dialog, int whichButton)

					{
						// 格式 "对象名:方法名[:参数]"，回调到Unity
						if (cancelDelegate != null)
						{
							// Parts past the third are dropped, so "Obj:M:a:b" sends "a"; a string
							// with no colon sends nothing.
							String[] args = cancelDelegate.split(":");
							if (args.length == 2)
							{
								UnityPlayer.UnitySendMessage(args[0], args[1], "");
							}
							else if (args.length >= 3)
							{
								UnityPlayer.UnitySendMessage(args[0], args[1], args[2]);
							}
						}

					}

				};

				AlertDialog.Builder ad = builder.setTitle(titleInfo).setMessage(messageInfo).setPositiveButton(positiveButton, okListener);
				if (ad != null)
				{
					ad = ad.setPositiveButton(positiveButton, okListener);
				}

				AlertDialog dialog = ad.show();

				if (dialog != null)
				{
					dialog.setCanceledOnTouchOutside(false);
				}

			}

		});

	}

	/**
	 * Same as Mess but with two buttons: the positive button sends delFun and the negative button
	 * sends otherFun, each parsed as "Obj:Method[:arg]".
	 */
	public void MessDoubleButton(final String titleInfo, final String messageInfo, final String positiveButton, final String negativeButton, final String delFun, final String otherFun)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		mActivity.runOnUiThread(new Runnable()
		{
			public void run()

			{
				OnClickListener okListener = new OnClickListener()

				{

					public void onClick(DialogInterface dialog, int whichButton)

					{
						if (delFun != null)
						{
							String[] args = delFun.split(":");
							if (args.length == 2)
							{
								UnityPlayer.UnitySendMessage(args[0], args[1], "");
							}
							else if (args.length >= 3)
							{
								UnityPlayer.UnitySendMessage(args[0], args[1], args[2]);
							}
						}

					}

				};

				OnClickListener no = new OnClickListener()

				{

					public void onClick(DialogInterface dialog, int whichButton)

					{
						if (otherFun != null)
						{
							String[] args = otherFun.split(":");
							if (args.length == 2)
							{
								UnityPlayer.UnitySendMessage(args[0], args[1], "");
							}
							else if (args.length >= 3)
							{
								UnityPlayer.UnitySendMessage(args[0], args[1], args[2]);
							}
						}

					}

				};

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

				AlertDialog.Builder ad = builder.setTitle(titleInfo).setMessage(messageInfo).setPositiveButton(positiveButton, okListener);

				if (ad != null)
				{
					ad = ad.setNegativeButton(negativeButton, no);
				}

				AlertDialog dialog = ad.show();

				if (dialog != null)
				{
					dialog.setCanceledOnTouchOutside(false);
				}

			}

		});

	}

	public String GetAvailMemory()
	{// 获取android当前可用内存大小
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		ActivityManager am = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// formatFileSize turns the byte count into a short unit string for display.
		return Formatter.formatFileSize(mActivity.getBaseContext(), mi.availMem);// 将获取的内存大小规格化
	}

	@SuppressLint("NewApi")
	public String GetTotalMemory()
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		ActivityManager am = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		return Formatter.formatFileSize(mActivity.getBaseContext(), mi.totalMem);

	}

	/**
	 * Reads the system-wide brightness mode; if the setting is missing, the exception is printed
	 * and the result is false.
	 */
	public boolean isAutoBrightness()
	{
		boolean autoBrightness = false;
		try
		{

			if (mActivity == null)
			{
				mActivity = UnityPlayer.currentActivity;
			}

			autoBrightness = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		return autoBrightness;
	}

	/**
	 * Writes the system brightness mode; failures, such as lacking permission to write system
	 * settings, are only printed.
	 */
	public void stopAutoBrightness()
	{
		try
		{

			if (mActivity == null)
			{
			 	mActivity = UnityPlayer.currentActivity;
			}

			Settings.System.putInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

		}
		catch (Exception e)
		{
			e.printStackTrace();
 		}
	}

	public void startAutoBrightness()
	{
		try
		{

			if (mActivity == null)
			{
			 	mActivity = UnityPlayer.currentActivity;
			}


			Settings.System.putInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the system brightness setting, or 0 when it cannot be read.
	 */
	public int getScreenBrightness()
	{
		int nowBrightnessValue = 0;
		try
		{

			if (mActivity == null)
			{
			 	mActivity = UnityPlayer.currentActivity;
			}

			nowBrightnessValue = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	/**
	 * Switches the system mode to manual first, then overrides brightness for this activity's
	 * window only.
	 */
	public void setBrightness(final int brightness)
	{

		try {

			if (mActivity == null)
			{
			 	mActivity = UnityPlayer.currentActivity;
			}


			if (isAutoBrightness()) {
				stopAutoBrightness();
			}

			WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();

			// For example, 128 gives about 0.502 and 255 gives 1.0.
			layoutParams.screenBrightness = brightness * 0.003921569F;// 将0到255的亮度范围对应到0.0到1.0范围
			Handler handler = new Handler(Looper.getMainLooper());

			// Window attributes are applied on the main thread, so the change shows after this
			// method returns.
			handler.post(new Runnable() {
				public void run() {
					mActivity.getWindow().setAttributes(layoutParams);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the system-wide brightness value and notifies observers of that setting's URI so they
	 * see the new value.
	 */
	public void saveBrightness(ContentResolver resolver, int brightness)
	{
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		// 保存亮度值
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		resolver.notifyChange(uri, null);
	}

	/**
	 * Returns the music stream's volume, or -1 if the lookup throws.
	 */
	public int getVolume()
	{
		int res = -1;
		try
		{
			if (mActivity == null)
			{
			 	mActivity = UnityPlayer.currentActivity;
			}

			AudioManager audioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);

			res = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}

	public void setVolume(int volume)
	{
		try
		{
			if (mActivity == null)
			{
			 	mActivity = UnityPlayer.currentActivity;
			}


			AudioManager audioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);

			// FLAG_PLAY_SOUND makes the system play its feedback sound at the new level.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Runs cat as a child process to read cpu0's maximum frequency, appending each 24-byte read
	 * and trimming the result; an I/O error gives "N/A".
	 */
	public String getMaxCpuFreq()
	{
		String result = "";
		ProcessBuilder cmd;
		try
		{
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1)
			{
				result = result + new String(re);
			}
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "N/A";
		}
		return result.trim();
	}

	/**
	 * Same as getMaxCpuFreq but reads cpu0's minimum frequency.
	 */
	public String getMinCpuFreq()
	{
		String result = "";
		ProcessBuilder cmd;
		try
		{
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1)
			{
				result = result + new String(re);
			}
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "N/A";
		}
		return result.trim();
	}

	/**
	 * Reads cpu0's current scaling frequency straight from the file; "N/A" stays when the file
	 * cannot be opened or read.
	 */
	public String getCurCpuFreq()
	{
		String result = "N/A";
		try
		{
			FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			result = text.trim();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only non-system packages are compared, so a system app with that package name gives false.
	 */
	public boolean AppIsInstall(String appPackageName)
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		PackageManager pm = mActivity.getPackageManager();
		boolean installed = false;
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++)
		{
			PackageInfo packageInfo = packages.get(i);
			// 只检查非系统应用
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
			{
				String packageName = packageInfo.packageName;
				if (packageName.equals(appPackageName))
				{
					installed = true;
					break;
				}

			}
		}
		return installed;
	}

	/**
	 * A background thread starts the app's launch intent and then kills this process, while the
	 * calling thread finishes the current activity.
	 */
	public void restartApplication()
	{
		if (mActivity == null)
		{
			mActivity = UnityPlayer.currentActivity;
		}

		new Thread()
		{
			public void run()
			{
				Intent intent = mActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		}.start();

		mActivity.finish();

	}

	/**
	 * Returns "" without READ_PHONE_STATE. Otherwise it tries the device ID when includeImei is
	 * true, then the SIM serial, and returns the first non-empty one or "". A null includeImei
	 * throws when unboxed, and the catch turns that into "".
	 */
	public String getPhoneSign(Boolean includeImei)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			if (mActivity == null)
			{
				mActivity = UnityPlayer.currentActivity;
			}

			TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);

			if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			{
				return "";
			}

			if (includeImei)
			{
				String imei = tm.getDeviceId();
				if (!TextUtils.isEmpty(imei))
				{
					sb.append(imei);
					return sb.toString();
				}

			}

			String simSerialNumber = tm.getSimSerialNumber();
			if (!TextUtils.isEmpty(simSerialNumber))
			{
				sb.append(simSerialNumber);
				return sb.toString();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

}
