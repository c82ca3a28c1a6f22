/*
 * Lets the user draw a crop rectangle over a still frame, then crops the current video to it with
 * ffmpeg. setupFragment registers this fragment as the activity's FFMpegCallback and shows the
 * image at Utils.m_strFrame in a CropImageView with default CropParam settings. Tapping the bottom
 * bar turns the selected rectangle into an ffmpeg crop command for MainActivity.ProcessVideo.
 * FFMpegCompleted saves the result on success and returns to ToolFragment, while m_bProcessing
 * blocks a second run and the way back.
 */
package com.briroto.videoeditor.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlafen.VideoEditorPlus.R;
import com.briroto.videoeditor.Crop.CropImageView;
import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;

public class CropFragment extends BaseFragment implements FFMpegCallback {
    CropImageView   m_cropView;
    /**
     * Set by MakeCommand and cleared only in FFMpegCompleted.
     */
    boolean         m_bProcessing;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_crop, null);
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }
    void setupFragment(View parent) {
        m_bProcessing = false;
        MainActivity.m_instance.setCallback(this);
        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackTo();
            }
        });

        FrameLayout btnDone = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!m_bProcessing)
                    MakeCommand();
            }
        });

        CropImageView.CropParam params = new CropImageView.CropParam();
        // decodeFile returns null if the frame file is missing or unreadable, and the bitmap is
        // passed to the crop view as is.
        Bitmap bitmap = BitmapFactory.decodeFile(Utils.m_strFrame);

        m_cropView = (CropImageView) parent.findViewById(R.id.CropWindow);
        m_cropView.initialize(bitmap, params);
    }
    public void MakeCommand()
    {
        // The rectangle is taken in the coordinates CropImageView reports, before the processing
        // flag is set.
        Rect    rt = m_cropView.getCropRect();
        m_bProcessing = true;

        // The crop filter takes width:height:x:y, so a rect from (10,20) to (330,260) gives
        // crop=320:240:10:20. -c:a copy keeps the audio stream unchanged, while -q:v 8 sets the
        // video quality.
        String strCommand = String.format("ffmpeg -i %s -q:v 8 -vf crop=%d:%d:%d:%d -c:a copy %s", Utils.m_strVideo, rt.width(), rt.height(), rt.left, rt.top, Utils.getTempVideoName());
        MainActivity.m_instance.ProcessVideo(strCommand);
    }
    @Override
    public void FFMpegCompleted(boolean bComplete, String strOutFile) {
        // Cleared before BackTo, which returns early while the flag is set.
        m_bProcessing = false;
        // Only a run that wrote its output is saved; ProcessVideo tells the user of a failed one.
        if(bComplete)
            Utils.saveTempVideo();
        BackTo();
    }

    void BackTo()
    {
        if(m_bProcessing)
            return;
        ToolFragment toolFragment = new ToolFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
        transaction.replace(R.id.fragment_container, toolFragment);
        transaction.commit();
    }

}
