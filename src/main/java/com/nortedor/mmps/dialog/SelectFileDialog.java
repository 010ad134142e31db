/*
 * Offers a bottom sheet with gallery, camera and back choices for picking a profile image. Gallery
 * goes through ImagePicker, and camera launches the system capture intent on the host activity for
 * a result. That activity has to handle the returned image. Each of the three choices dismisses
 * the sheet.
 */
package com.nortedor.mmps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nortedor.mmps.R;
import com.nortedor.mmps.utilities.ImagePicker;

public class SelectFileDialog extends Dialog implements View.OnClickListener {

    Activity activity;
    Context context;


    public SelectFileDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
    }


    /**
     * Started on the host activity rather than the dialog, so request code 1005 comes back to that
     * activity's onActivityResult, where it marks a camera capture.
     */
    private void openCamera() {
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(takePicture, 1005);
    }


    private void bindViews() {
        findViewById(R.id.rlGallery).setOnClickListener(this);
        findViewById(R.id.rlCamera).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_for_select_file_layout);
        // The window is full screen, spans the width, wraps its height, sits at the bottom with a
        // transparent background, and uses the dialog animation style.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        bindViews();
    }

    /**
     * Back only reaches the shared dismiss. A click from an unrecognised view returns early and
     * keeps the sheet open. A picker is always launched before dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                break;
            case R.id.rlCamera:
                openCamera();
                break;
            case R.id.rlGallery:
                new ImagePicker().openImagePicker(activity);
                break;
            default:
                return;
        }
        this.dismiss();
    }
}
