/*
 * Shows a thumbnail for each file in a post, choosing how to draw it from the entry's getName()
 * value. Images get an orientation-corrected or downsampled bitmap, videos get an early frame plus
 * a type icon, and listed document and archive types get a bookmark drawable. setFiles swaps the
 * list and redraws all rows.
 */
package com.nortedor.mmps.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.e.UserProfile;
import com.nortedor.mmps.utilities.ImageOrientationFixer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class PostFileAdapter extends RecyclerView.Adapter<PostFileAdapter.FileViewHolder> {

    Context context;
    private ArrayList<UserProfile> files;
    private ImageOrientationFixer orientationFixer;


    public PostFileAdapter(Context context, ArrayList<UserProfile> files) {
        this.context = context;
        this.files = files;
    }


    // Decodes the file with a power-of-two sample size so that it fits within about 200px
    private Bitmap decodeSampledBitmap(File file) {
        try {

            // Stays 1 when both sides are within 200px, or when the bounds pass could not read the
            // image and left the sizes negative.
            int scale = 1;

            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions into o without allocating pixels; that
            // stream is then used up, so a second one is opened for the real decode.
            o.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(file);
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();

            if ((o.outHeight > 200 || o.outWidth > 200)) {

                // For 1000x800, scaleTmp is 0.2, log(0.2)/log(0.5) is about 2.32, and its ceiling
                // 3 gives scale 8 and a 125x100 bitmap; for 400x300, 0.5 gives exactly 1, scale 2
                // and a 200x150 bitmap.
                double scaleTmp = 200/ (double)(Math.max(o.outHeight, o.outWidth)) ;
                scale = (int)Math.pow(2, (int) Math.ceil(Math.log(scaleTmp)/Math.log(0.5)));
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
            stream.close();
            return bitmap;
        } catch (Exception ex) {
            // Any read or decode error is logged and null is returned, which clears the thumbnail
            // when the caller passes it to setImageBitmap.
            ex.printStackTrace();
        }
        return null;
    }

    private void loadVideoThumbnail(ImageView imageView, String filePath) {
        File file = new File(filePath);

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try {

            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            // getFrameAtTime takes microseconds, so this asks for the frame nearest 10 ms into the
            // video, and OPTION_CLOSEST allows a frame that is not a key frame.
            imageView.setImageBitmap(mediaMetadataRetriever.getFrameAtTime(10000, MediaMetadataRetriever.OPTION_CLOSEST));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release runs whether or not a frame was read, which frees the retriever's native
                // resources.
                mediaMetadataRetriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return inflateViewHolder(parent,viewType);

    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final FileViewHolder holderGallery, int position) {

        UserProfile userProfile = files.get(position);

        // Here getName() holds the file type, and equals makes the match case-sensitive.
        if (userProfile.getName().equals("image")) {

                File file = new File(userProfile.getImagePath());

                // The orientation helper is created on the first image bind and reused for later
                // ones.
                if(orientationFixer == null) {
                    orientationFixer = new ImageOrientationFixer();
                }

                // The oriented decode is tried first, and the sampled decode of the same path is
                // the fallback when it returns null.
                Bitmap bitmap = orientationFixer.loadOrientedBitmap(userProfile.getImagePath());

                if(bitmap !=null) {
                    holderGallery.thumbnail.setImageBitmap(bitmap);
                }else{
                    holderGallery.thumbnail.setImageBitmap(decodeSampledBitmap(file));
                }

                holderGallery.fileTypeIcon.setVisibility(View.GONE);

        } else if (userProfile.getName().equals("video")) {
                loadVideoThumbnail(holderGallery.thumbnail, userProfile.getImagePath());
                // Only videos show the type icon; every other branch hides it, which also resets a
                // recycled row.
                holderGallery.fileTypeIcon.setVisibility(View.VISIBLE);
        } else {
                holderGallery.fileTypeIcon.setVisibility(View.GONE);
        }

         // These checks run after the branch above and set the bookmark drawable for the listed
         // document and archive types, none of which match image or video.
         if (userProfile.getName().equals("doc") || userProfile.getName().equals("docx")) {
            holderGallery.thumbnail.setImageResource(R.drawable.bookmark);
        }

        if (userProfile.getName().equals("xls") || userProfile.getName().equals("xlsx")) {
            holderGallery.thumbnail.setImageResource(R.drawable.bookmark);
        }
        if (userProfile.getName().equals("pdf")) {
            holderGallery.thumbnail.setImageResource(R.drawable.bookmark);
        }
        if (userProfile.getName().equals("txt")) {
            holderGallery.thumbnail.setImageResource(R.drawable.bookmark);
        }
        if (userProfile.getName().equals("zip") || userProfile.getName().equals("rar")) {
            holderGallery.thumbnail.setImageResource(R.drawable.bookmark);
        }

    }

    public void setFiles(ArrayList<UserProfile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
       View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_message_row_layout, parent,false);
       return new FileViewHolder(view);
    }


    public class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView fileTypeIcon;

        private FileViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.ivSelectImage);
            fileTypeIcon = (ImageView) view.findViewById(R.id.ivFileType);
        }
    }
}
