// Stand-in for the Unity engine player's lifecycle callbacks: the host activity hears when the
// player unloads or quits.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
