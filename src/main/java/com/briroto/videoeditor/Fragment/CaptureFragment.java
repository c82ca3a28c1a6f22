/*
 * Lets the user pick a moment in the current video and save that frame as an image. setupFragment
 * registers this fragment with the activity as its FFMpegCallback and loads Utils.m_strVideo into
 * a VideoView. It starts playback, pauses it shortly after, and ties the seek bar to the playback
 * position in milliseconds. Tapping the bottom bar builds an ffmpeg command for the chosen time
 * and hands it to MainActivity.ProcessVideo. FFMpegCompleted then saves the image on success and
 * returns to ToolFragment, while m_bProcessing blocks a second run and the way back.
 */
package com.briroto.videoeditor.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlafen.VideoEditorPlus.R;
import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;

public class CaptureFragment extends BaseFragment implements FFMpegCallback {
    VideoView   m_video;
    SeekBar     m_seekbar;
    TextView    m_txtPlayTime;
    TextView    m_txtTotalTime;
    /**
     * Chosen frame time in milliseconds, read back from the VideoView after a user seek; it stays
     * 0 until the user moves the seek bar.
     */
    int         m_nCurrentTime;
    String      m_strVideoPath;
    /**
     * True from MakeCommand until FFMpegCompleted; while it is set, Done taps and BackTo are
     * ignored.
     */
    boolean     m_bProcessing;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_capture, null);
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }
    void setupFragment(View parent) {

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
                    MakeCommand(m_nCurrentTime);
            }
        });
        m_nCurrentTime = 0;
        m_bProcessing = false;

        m_strVideoPath = Utils.m_strVideo;
        // Registers this fragment with the activity before any command can be started from the
        // Done button.
        MainActivity.m_instance.setCallback(this);

        m_video = (VideoView)parent.findViewById(R.id.videoView);

        m_txtPlayTime = (TextView) parent.findViewById(R.id.txt_playtime);
        m_txtTotalTime = (TextView) parent.findViewById(R.id.txt_totaltime);

        m_seekbar = (SeekBar) parent.findViewById(R.id.progress_play);
        m_seekbar.setProgress(0);
        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes such as setProgress(0) at setup are ignored; only drags by
                // the user seek the video.
                if(fromUser)
                {
                    // Progress is in milliseconds because the prepared listener sets the maximum
                    // to the media duration, so progress 12500 seeks to 12.5 s.
                    m_video.seekTo(progress);
                    m_nCurrentTime = m_video.getCurrentPosition();
                    m_txtPlayTime.setText(Utils.getFomattedTime(m_nCurrentTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        prepareVideo(m_strVideoPath);
        // Pause playback shortly after it has been started
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(m_video != null)
                    m_video.pause();
            }
        }, 500);
    }
    void prepareVideo(String strFilePath) {

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int nDuration = m_video.getDuration();
                // Matching the maximum to the duration in milliseconds lets seek bar progress be
                // passed straight to seekTo.
                m_seekbar.setMax(mp.getDuration());
                m_txtTotalTime.setText(Utils.getFomattedTime(nDuration));
            }
        });

        m_video.setVideoPath(strFilePath);
        // Before preparation the duration may not be known yet; the prepared listener rewrites
        // this label once it is.
        m_txtTotalTime.setText(Utils.getFomattedTime(m_video.getDuration()));
        m_video.start();
    }
    public void MakeCommand(int nMilliSec)
    {
        m_bProcessing = true;

        // -ss seeks to the formatted time before the input is read, -vframes 1 writes a single
        // frame, and -q:v 2 asks for high image quality on ffmpeg's scale, where lower is better.
        String strCommand = String.format("ffmpeg -ss %s -i %s -vframes 1 -q:v 2 %s", Utils.getFomattedTime(m_nCurrentTime), Utils.m_strVideo, Utils.getTempImageName());
        MainActivity.m_instance.ProcessVideo(strCommand);
    }
    @Override
    public void FFMpegCompleted(boolean bComplete, String strOutFile) {
        // The flag must be cleared before BackTo, which otherwise returns without leaving.
        m_bProcessing = false;
        // Only a run that wrote the image is saved; ProcessVideo tells the user of a failed one.
        if(bComplete)
            Utils.saveTempImage();
        BackTo();
    }

    void BackTo()
    {
        // Back taps do nothing while a command runs; navigation works again once FFMpegCompleted
        // clears the flag.
        if(m_bProcessing)
            return;
        ToolFragment toolFragment = new ToolFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Custom animations apply to the operations added after them, so they are set before
        // replace.
        transaction.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
        transaction.replace(R.id.fragment_container, toolFragment);
        transaction.commit();
    }
}
