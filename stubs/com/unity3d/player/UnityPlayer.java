// A plain stand-in for Unity's UnityPlayer, which is not rebuilt here: it holds the game's activity and
// logs each message that the plug-in sends to the game, under the tag "Unity". It is left out of the jar.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	/**
	 * No game object receives anything here, unlike Unity, which calls the named method on the
	 * named GameObject with the argument.
	 */
	public static void UnitySendMessage(String obj, String method, String arg)
	{
		Log.i("Unity", obj + "." + method + "(" + arg + ")");
	}
}
