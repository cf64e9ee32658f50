/*
 * Blocks the screen until the phone-state permission and then the storage permissions have each
 * been asked for once, then starts the CoinSdk token services and finishes. checkNextPermission
 * walks the two permissions in order, showing a message over the layout and issuing one request at
 * a time. Each result marks that permission handled and calls checkNextPermission again. The
 * nested SimplePermissionActivity is a separate screen with no layout that requests a caller's
 * permissions and passes the raw result back through a static callback.
 */
package com.ralbevik.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.lorsalin.coin.sdk.CoinSdk;

public class PermissionActivity extends Activity {

    public static class SimplePermissionActivity extends Activity {

        /**
         * Static so that start() can hand them to the new instance. Only one request can be
         * pending at a time, because a second start() replaces both fields.
         */
        private static String[] permissions;
        private static PermissionCallback callback;

        public interface PermissionCallback {
            void onResult(@NonNull String[] permissions, @NonNull int[] grantResults);
        }

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when started from a non-activity context, which Android
         * requires for starting an activity from outside one.
         */
        public static void start(Context context, String[] permissions, PermissionCallback cb) {
            SimplePermissionActivity.permissions = permissions;
            SimplePermissionActivity.callback = cb;
            Intent intent = new Intent(context, SimplePermissionActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A request is made only when start() has set both fields. A screen recreated while the
            // request is pending (a rotation) gets that request's result instead.
            if (savedInstanceState == null && permissions != null && callback != null) {
                ActivityCompat.requestPermissions(this, permissions, 512);
            }
        }

        @Override
        protected void onDestroy() {
            // Kept for the screen recreated while the request is pending; a screen that finishes
            // before a result arrives drops the callback.
            if (isFinishing()) {
                callback = null;
                permissions = null;
            }
            super.onDestroy();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only a result for request code 512 with a live callback is delivered. The callback
            // runs once, and both static fields are cleared before the screen finishes.
            if (requestCode == 512 && callback != null) {
                callback.onResult(permissions, grantResults);
                callback = null;
                SimplePermissionActivity.permissions = null;
                finish();
            }
        }
    }

    /**
     * Static, so it counts calls to checkNextPermission across every instance in the process; once
     * it passes 3, the screen stops asking and proceeds.
     */
    public static int requestCount = 0;

    private boolean phoneStatePermitted = false;
    private boolean storagePermitted = false;
    private View permissionView;
    private TextView messageText;

    /**
     * Below Android 6.0 there are no runtime permission requests, so it proceeds at once. A
     * permission counts as handled when GameRewardManager records it as asked before or when it is
     * granted. The first unhandled one is requested with code 100, and the method returns to wait
     * for the result. Calls made while requestCount is 0 to 3 may request; the fifth call skips.
     */
    private void checkNextPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionView.setVisibility(View.GONE);
            CoinSdk.getInstance().initTokenServices();
            finish();
            return;
        }

        if (requestCount > 3) {
            permissionView.setVisibility(View.GONE);
            CoinSdk.getInstance().initTokenServices();
            finish();
            return;
        }
        requestCount++;

        if (!phoneStatePermitted) {
            if (GameRewardManager.getInstance().hasPermissionRequested(Manifest.permission.READ_PHONE_STATE) ||
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                phoneStatePermitted = true;
            } else {
                permissionView.setVisibility(View.VISIBLE);
                messageText.setText(R.string.N);
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
                return;
            }
        }

        if (!storagePermitted) {
            // Storage counts as granted only when both read and write are granted, and the write
            // permission's marker stands for both.
            if (GameRewardManager.getInstance().hasPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                storagePermitted = true;
            } else {
                permissionView.setVisibility(View.VISIBLE);
                messageText.setText(R.string.M);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
        }
        permissionView.setVisibility(View.GONE);
        CoinSdk.getInstance().initTokenServices();
        finish();
    }

    /**
     * Back is ignored, so the user cannot leave while a request is on screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h);

        permissionView = findViewById(R.id.P);
        messageText = findViewById(R.id.Q);
        checkNextPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String per : permissions) {
            if (Manifest.permission.READ_PHONE_STATE.equals(per)) {
                phoneStatePermitted = true;
                GameRewardManager.getInstance().savePermissionRequested(Manifest.permission.READ_PHONE_STATE);
                continue;
            }
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(per) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)) {
                storagePermitted = true;
                GameRewardManager.getInstance().savePermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // Once both are handled, the screen starts the token services and finishes; otherwise the
        // next check asks for the remaining one.
        if (requestCode == 100) {
            if (!phoneStatePermitted || !storagePermitted) {
                checkNextPermission();
            } else {
                permissionView.setVisibility(View.GONE);
                CoinSdk.getInstance().initTokenServices();
                finish();
            }
        }
    }
}
