/*
 * Callback interface reporting whether the continue view and the direct view should be enabled.
 */
package com.ralbevik.sdk;

public interface ButtonStateListener {
    void onContinueViewEnable(boolean enable);
    void onDirectViewEnable(boolean enable);
}
