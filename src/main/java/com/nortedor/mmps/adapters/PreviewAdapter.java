/*
 * Lists a message's attachments as previews loaded with Glide, with a rotating spinner shown until
 * each load ends and a type icon on every entry whose name is neither image nor empty. Tapping a
 * preview that has a user id opens a dialog fragment in preview mode that receives the whole list,
 * not just the tapped entry. The spinner animation lives in one field shared by all rows, so once
 * startProgress has run on any row, stopProgress can clear any other.
 */
package com.nortedor.mmps.adapters;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nortedor.mmps.R;
import com.nortedor.mmps.dialog.MessagePreviewFragment;
import com.nortedor.mmps.e.UserProfile;

import java.util.ArrayList;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
    /**
     * Replaced by each startProgress call; it is null only until the first spinner starts, and
     * stopProgress does nothing while it is null.
     */
    private RotateAnimation progressAnimation;
    private AppCompatActivity activity;
    private ArrayList<UserProfile> previews;


    public PreviewAdapter(ArrayList<UserProfile> previews, AppCompatActivity activity) {
        this.activity = activity;
        this.previews = previews;
    }

    /**
     * Preview mode is set on the dialog before it is shown under the tag "fragment", and the list
     * goes into the arguments bundle as a Serializable under fileList.
     */
    private void openFileList(ArrayList<UserProfile> files) {
        MessagePreviewFragment messagePreviewFragment = new MessagePreviewFragment();
        messagePreviewFragment.setPreviewMode(true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileList", files);
        messagePreviewFragment.setArguments(bundle);
        messagePreviewFragment.show(activity.getSupportFragmentManager(), "fragment");
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        bindPreview(holder, position);
    }

    private void startProgress(ImageView imageView, LinearLayout linearLayout) {
        // Pivots at the view's centre and turns 360 degrees every 1800 ms at constant speed,
        // repeating until the view's animation is cleared.
        progressAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        progressAnimation.setRepeatCount(Animation.INFINITE);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setDuration(1800);
        imageView.startAnimation(progressAnimation);
        linearLayout.setVisibility(View.VISIBLE);
    }

    public void stopProgress(ImageView imageView, LinearLayout linearLayout) {
        // Clears only the given row's view and keeps the shared animation object.
        if (progressAnimation != null) {
            imageView.clearAnimation();
            linearLayout.setVisibility(View.GONE);
        }
    }

    public void bindPreview(final PreviewViewHolder holder, int position) {
        final UserProfile preview = previews.get(position);
        try {
            // An empty name is treated like an image, so no type icon shows.
            if (preview.getName().equals("image") || preview.getName().equals("")) {
                holder.fileTypeIcon.setVisibility(View.GONE);
            } else {
                holder.fileTypeIcon.setVisibility(View.VISIBLE);
            }
            // Rows with an empty user id get no spinner, no image and no click listener, and lose
            // those of the item the row held before.
            if (preview.getUserId().length() > 0) {
                // The spinner starts before the load so it covers the whole Glide request, and
                // each listener callback stops it.
                startProgress(holder.progressImage, holder.progressLayout);

                Glide.with(activity)
                        .load(preview.getImagePath())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                stopProgress(holder.progressImage, holder.progressLayout);
                                // Returning false lets Glide go on to set the loaded resource on
                                // the view as usual.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(activity, "No Resource found", Toast.LENGTH_LONG).show();
                                stopProgress(holder.progressImage, holder.progressLayout);
                                // Returning false lets Glide apply its normal failure handling to
                                // the target after the toast.
                                return false;
                            }
                        })
                        .thumbnail(0.5f)
                        .into(holder.previewImage);

                // Set on every bind with a non-empty user id, replacing whatever listener the
                // recycled view had.
                holder.previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFileList(previews);
                    }
                });
            } else {
                stopProgress(holder.progressImage, holder.progressLayout);
                // Clearing through Glide cancels any load still running for this view and clears
                // its image, so a late result from the row's previous item cannot appear here.
                Glide.with(activity).clear(holder.previewImage);
                holder.previewImage.setOnClickListener(null);
            }

        } catch (Exception e) {
            // Any binding error, such as a null name or user id, is only logged.
            e.printStackTrace();
        }
    }

    public PreviewViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_message_row, parent, false);
        return new PreviewViewHolder(view);
    }


    public class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public ImageView fileTypeIcon;
        public ImageView progressImage;
        public LinearLayout progressLayout;

        private PreviewViewHolder(View view) {
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.ivImagePreview);
            fileTypeIcon = (ImageView) view.findViewById(R.id.ivFileType);
            progressImage = (ImageView) view.findViewById(R.id.iv_rotate_progress_image);
            progressLayout = (LinearLayout) view.findViewById(R.id.llProgressLayout);

        }
    }
}
