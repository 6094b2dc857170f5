/*
 * Stand-in for the XXPermissions library (not served by any registry): checks runtime permissions
 * and asks the user for the missing ones through a headless fragment. The callback gets the
 * granted permissions; when the user grants none it is not called.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        activity.runOnUiThread(() -> {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            fragment.callback = callback;
            activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
            fragment.requestPermissions(denied.toArray(new String[0]), 1);
        });
    }

    public static class RequestFragment extends Fragment {
        List<String> permissions;
        OnPermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> granted = new ArrayList<>();
            for (String permission : permissions) {
                if (isGranted(getActivity(), permission)) {
                    granted.add(permission);
                }
            }
            if (callback != null && !granted.isEmpty()) {
                callback.onGranted(granted, granted.size() == permissions.size());
            }
        }
    }
}
