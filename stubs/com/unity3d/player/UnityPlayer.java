// Stand-in for Unity's engine, which a Unity build brings: logs what the scene would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs, whereas Unity invokes the named method on the scene's GameObject.
        Log.i("Unity", "SendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
