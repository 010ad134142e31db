/*
 * Previews one media file passed through the arguments "fileType" and "filePath". An image type,
 * or an empty one, is loaded from filePath into the ImageView with Glide. Any other type switches
 * to the VideoView. The video plays from the local media folder if a file of that name is there;
 * otherwise S3Downloader fetches it and reports back through onDownloaded or onDownloadFailed. A
 * shared LoadingDialog covers both image loads and downloads.
 */
package com.nortedor.mmps.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nortedor.mmps.R;
import com.nortedor.mmps.callbacks.ProgressCallback;
import com.nortedor.mmps.dialog.LoadingDialog;
import com.nortedor.mmps.utilities.S3Downloader;
import com.nortedor.mmps.utilities.StorageHelper;

import java.io.File;

public class MultimediaPreviewFragment extends Fragment implements ProgressCallback {

    protected ImageView imageView;
    protected VideoView videoView;
    String fileType;
    String filePath;
    StorageHelper storagePaths;
    S3Downloader downloader;
    LoadingDialog progressDialog;

    /**
     * The dialog is created once and reused for every later load or download.
     */
    private void showProgress() {
        if(progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgress() {
        if(progressDialog != null) {
            progressDialog.dismissProgress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_multimedia_message_preview_layout, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.ivPreviewImage);
        videoView = (VideoView) rootView.findViewById(R.id.videoView);

        // onCreate defaults a missing argument to "", which takes the image branch. A null type,
        // when there were no arguments at all, falls through to the video branch.
        if(fileType != null && (fileType.equals("image") || fileType.equals(""))) {
            if(filePath != null && filePath.length() > 0) {

                showProgress();
                Glide.with(getActivity())
                .load(filePath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        hideProgress();
                        // Returning false lets Glide go on and place the image, or the error
                        // state, into the target as usual.
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        Toast.makeText(getActivity(), "No Resource found", Toast.LENGTH_LONG).show();
                        hideProgress();
                        return false;
                    }
                })
                .thumbnail(0.5f)
                .into(imageView);
            }
        } else {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            // Only the last path segment is used, both as the local cache file name and as the
            // name passed to the downloader.
            String fileName = new File(filePath).getName();

            if(storagePaths == null) {
                storagePaths = new StorageHelper();
            }

            String storagePath = storagePaths.getMediaPath() + fileName;
            File mediaFile = new File(storagePath);
            // A cached copy plays at once; otherwise the progress dialog stays up until a download
            // callback arrives.
            if(mediaFile.exists()) {
                videoView.setVideoURI(Uri.parse(storagePath));
                videoView.start();
            } else {
                showProgress();
                if(downloader == null) {
                    downloader = new S3Downloader(getActivity());
                }
                downloader.download(fileName, this);
            }

        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so these fields are set by the time the view branches
        // on them.
        if(getArguments() != null) {
            fileType = getArguments().getString("fileType", "");
            filePath = getArguments().getString("filePath", "");
        }

    }

    /**
     * On failure only the dialog is hidden; the video view stays visible but empty, and the
     * message is not shown.
     */
    @Override
    public void onDownloadFailed(String message, String fileName) {

        hideProgress();
    }

    @Override
    public void onDownloaded(String fileName) {

        hideProgress();
        // storagePaths was set in onCreateView before the download began, and the path is built
        // the same way as the cache check there.
        String storagePath = storagePaths.getMediaPath() + fileName;

        videoView.setVideoURI(Uri.parse(storagePath));
        videoView.requestFocus();
        videoView.start();
    }
}
