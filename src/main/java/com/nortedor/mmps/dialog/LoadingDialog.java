/*
 * Shows a full-screen overlay with an image that spins continuously as a busy indicator. onCreate
 * fills the screen with a shaded background and starts the spin. dismissProgress stops the
 * animation before closing, and resumeRotation restarts it once the view exists.
 */
package com.nortedor.mmps.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.nortedor.mmps.R;

public class LoadingDialog extends Dialog {


    protected ImageView spinnerView;
    private RotateAnimation rotation;

    public LoadingDialog(Context context) {
        super(context, R.style.FullScreenThemeDialog);
    }

    /**
     * The animation is built once and reused. It turns the view a full 0 to 360 degrees about its
     * own centre (0.5 of its width and height) every 1800 ms. The linear interpolator keeps the
     * speed even, and it repeats without end.
     */
    private void startRotation(ImageView view) {
        if (rotation == null)
            rotation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(1800);
        view.startAnimation(rotation);
    }


    /**
     * rotation is assigned only in startRotation, which onCreate calls after binding spinnerView.
     * A non-null rotation therefore means the view is bound and can be cleared.
     */
    public void dismissProgress() {
        if (rotation != null)
            spinnerView.clearAnimation();
        this.dismiss();
    }

    public void resumeRotation() {
        if (rotation != null)
        spinnerView.startAnimation(rotation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_layout);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setBackgroundDrawableResource(R.color.circle_shadow_color);
        spinnerView = (ImageView) findViewById(R.id.iv_rotate_progress_image);
        startRotation(spinnerView);
    }
}
