// Stand-in for the Unity engine's UnityPlayer, which no registry serves: it only writes each
// message to android.util.Log under the tag "Unity", as GameObject.Method(message).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
