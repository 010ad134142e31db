/*
 * Launches a system picker limited to JPEG images from the given activity, and the choice comes
 * back in that activity's onActivityResult. Before KitKat it wraps a GET_CONTENT intent in a
 * chooser and uses request code 1004. From KitKat on it uses OPEN_DOCUMENT limited to openable
 * content and uses code 1003.
 */
package com.nortedor.mmps.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class ImagePicker {
    public void openImagePicker(Activity activity) {
        Intent intent;
        int requestCode;
        // the request code tells the caller which picker returned the result
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setType("image/jpeg");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent = Intent.createChooser(intent, "Select image");
            requestCode = 1004;
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/jpeg");
            requestCode = 1003;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
