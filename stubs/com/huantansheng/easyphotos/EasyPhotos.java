/*
 * Stand-in for the EasyPhotos library (not served by any registry): its camera call only. Opens
 * the system camera writing to a new file through the given FileProvider authority; a taken photo
 * is handed to onResult, anything else calls onCancel.
 */
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class EasyPhotos {
    private final Activity activity;
    private String authority;

    private EasyPhotos(Activity activity) {
        this.activity = activity;
    }

    /**
     * In this stub useSystemCamera is ignored and the system camera app is always started; the
     * library can also open its own camera screen instead.
     */
    public static EasyPhotos createCamera(Activity activity, boolean useSystemCamera) {
        return new EasyPhotos(activity);
    }

    public EasyPhotos setFileProviderAuthority(String authority) {
        this.authority = authority;
        return this;
    }

    public void start(SelectCallback callback) {
        activity.runOnUiThread(() -> {
            CameraFragment fragment = new CameraFragment();
            fragment.callback = callback;
            fragment.file = new File(activity.getExternalFilesDir(null), "camera/IMG_" + System.currentTimeMillis() + ".jpg");
            fragment.file.getParentFile().mkdirs();
            activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, authority, fragment.file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                fragment.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                fragment.onActivityResult(1, Activity.RESULT_CANCELED, null);
            }
        });
    }

    public static class CameraFragment extends Fragment {
        SelectCallback callback;
        File file;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode == Activity.RESULT_OK && file.length() > 0) {
                ArrayList<Photo> photos = new ArrayList<>();
                photos.add(new Photo(file.getPath()));
                callback.onResult(photos, false);
            } else {
                file.delete();
                callback.onCancel();
            }
        }
    }
}
