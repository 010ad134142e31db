/*
 * A full-screen DialogFragment that pages through a message's attachments. onCreate reads the file
 * list from the arguments, keeping an empty list when there are none. onCreateView builds a
 * ViewPager over that list through the child fragment manager. onStart stretches the window to
 * full screen. previewMode is read only in onCreateView.
 */
package com.nortedor.mmps.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nortedor.mmps.R;
import com.nortedor.mmps.adapters.FilePreviewPagerAdapter;
import com.nortedor.mmps.e.UserProfile;

import java.util.ArrayList;

/**
 * A full-screen pager over a message's attachments, one MultimediaPreviewFragment per file. The
 * files come in the "fileList" argument as an ArrayList of UserProfile.
 */
public class MessagePreviewFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Not stored in the arguments or the saved state. A recreated fragment falls back to false and
     * hides the close view.
     */
    private boolean previewMode;
    /**
     * Starts empty, so the pager always gets a non-null list.
     */
    private ArrayList<UserProfile> files = new ArrayList<>();

    /**
     * The fragment framework needs an empty public constructor to recreate the fragment.
     */
    public MessagePreviewFragment() {
    }

    /**
     * In preview mode the close view is shown; otherwise only the back key closes the pager. Set
     * before show.
     */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because the style must be set before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenThemeDialog);
        // The cast is unchecked, so the caller must store an ArrayList of UserProfile under this
        // key.
        if (getArguments() != null && getArguments().getSerializable("fileList") != null) {
            files = (ArrayList<UserProfile>) getArguments().getSerializable("fileList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the view itself.
        View rootView = inflater.inflate(R.layout.dialog_message_preview_layout, container, false);

        // The pages are children of this dialog, so they go away with it.
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.vpFilePreview);
        pager.setAdapter(new FilePreviewPagerAdapter(getChildFragmentManager(), files));

        View closeView = rootView.findViewById(R.id.ivClose);
        // With GONE, the back key is the only way to close the pager.
        closeView.setVisibility(previewMode ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // In onStart the dialog's window already exists, so the size set here takes effect.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivClose)
            dismiss();
    }
}
