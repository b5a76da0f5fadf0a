// Stand-in for Unity's engine, which a Unity build brings: a plain Activity to host the library.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's class, which creates and shows the player.
 */
public class UnityPlayerActivity extends Activity {
}
