/*
 * Bottom sheet for choosing media: an image from the gallery or camera, a recorded or picked
 * video, or a document. Each choice starts an activity for result on the host activity with its
 * own request code, so that activity's onActivityResult can tell the sources apart. Each choice
 * then dismisses the sheet.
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
import android.view.WindowManager;

import com.nortedor.mmps.R;
import com.nortedor.mmps.utilities.ImagePicker;

public class SelectMediaDialog extends Dialog implements View.OnClickListener {
    Activity activity;
    Context context;


    public SelectMediaDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
    }

    private void openDocumentPicker() {
        Intent pickerIntent = new Intent();
        pickerIntent.setType("*/*");
        pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/*", "text/*"});
        pickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(pickerIntent, "Select Document"), 1008);
    }

    /**
     * Uses the same request code 1005 as the camera choice in SelectFileDialog.
     */
    private void openCamera() {
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(takePicture, 1005);
    }

    /**
     * Picks any video type through a chooser, and the result returns under 1006.
     */
    private void openVideoPicker() {
        Intent videoPickerIntent = new Intent();
        videoPickerIntent.setType("video/*");
        videoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(videoPickerIntent, "Select Video"), 1006);
    }

    /**
     * Uses the system video capture, and the result returns under 1007.
     */
    private void openVideoRecorder() {
        Intent recorderIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        activity.startActivityForResult(recorderIntent, 1007);
    }


    private void bindViews() {
        findViewById(R.id.rlGallery).setOnClickListener(this);
        findViewById(R.id.rlCamera).setOnClickListener(this);
        findViewById(R.id.rlRecord).setOnClickListener(this);
        findViewById(R.id.rlSelectVideo).setOnClickListener(this);
        findViewById(R.id.rlDocument).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_for_select_multi_media_file);
        // The window spans the width, wraps its height, sits at the bottom with a transparent
        // background, and uses the dialog animation style.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        bindViews();
    }

    /**
     * Back only dismisses. A click from an unrecognised view returns early and keeps the sheet
     * open. Each launch runs before dismiss, so its result still goes to the host activity.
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
            case R.id.rlRecord:
                openVideoRecorder();
                break;

            case R.id.rlSelectVideo:
                openVideoPicker();
                break;

            case R.id.rlDocument:
                openDocumentPicker();
                break;
            default:
                return;
        }
        this.dismiss();
    }
}
