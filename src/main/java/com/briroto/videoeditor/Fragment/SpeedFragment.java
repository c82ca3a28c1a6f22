/*
 * Lets the user pick a playback speed on a seek bar, previews the current video, and re-encodes it
 * at that speed through an ffmpeg command handed to MainActivity. Setup registers the fragment as
 * the activity's FFMpegCallback, so the result arrives in FFMpegCompleted, which saves the output
 * on success and returns to ToolFragment. m_bProcessing is set when a command starts and cleared
 * on completion; while it is set, the export button and back navigation do nothing.
 */
package com.briroto.videoeditor.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.util.Locale;

public class SpeedFragment extends BaseFragment implements FFMpegCallback, SeekBar.OnSeekBarChangeListener{

    VideoView m_video;

    SeekBar  m_seekBar;
    float       m_fSpeed;
    TextView    m_txtSpeed;

    boolean     m_bProcessing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_speed,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(final View parent)
    {
        // Registered here so that the outcome of ProcessVideo reaches FFMpegCompleted below.
        MainActivity.m_instance.setCallback(this);

        ImageView imgView = (ImageView) parent.findViewById(R.id.btn_back);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackTo();
            }
        });

        FrameLayout lay = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a command is running; otherwise the preview is paused and
                // rewound before the export starts.
                if(!m_bProcessing) {
                    completeVideo();
                    MakeCommand(m_fSpeed);
                }
            }
        });

        m_video = (VideoView) parent.findViewById(R.id.videoView);
        m_bProcessing = false;
        m_fSpeed = 1.0f;

        m_txtSpeed = (TextView) parent.findViewById(R.id.txtSpeed);
        m_seekBar = (SeekBar) parent.findViewById(R.id.seekBar);
        m_seekBar.setOnSeekBarChangeListener(this);
        m_seekBar.setMax(100);
        // The listener is already attached, so moving from 0 to the midpoint fires
        // onProgressChanged, which puts 1.0X in the label.
        m_seekBar.setProgress(50);
        prepareVideo();
    }

    void prepareVideo()
    {
        if (m_video.isPlaying()) {
            m_video.seekTo(0);
        }

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo();
            }
        });

        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                playVideo();
                return false;
            }
        });


        m_video.setVideoPath(Utils.m_strVideo);
        // playVideo toggles, so this starts playback and the delayed call toggles again 500 ms
        // later, pausing the preview if it is playing by then.
        playVideo();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }

    void playVideo() {
        if (m_video.isPlaying()) {
            m_video.pause();
        } else {
            m_video.start();
        }
    }

    void completeVideo() {
        m_video.pause();
        m_video.seekTo(0);
    }

    public void MakeCommand(float fSpeed){

        m_bProcessing = true;
        // setpts scales every timestamp by 1/speed: at 2.0X it becomes setpts=0.500000*PTS,
        // halving the length. Locale.US keeps the decimal mark a dot, and -an drops the audio
        // track.
        String commands = String.format(Locale.US, "ffmpeg -i %s -q:v 8 -vf setpts=%f*PTS -an %s",
                Utils.m_strVideo
                ,1.0f/fSpeed,
                Utils.getTempVideoName());

        MainActivity.m_instance.ProcessVideo(commands);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String strOutFile) {
        // Cleared before BackTo, which navigates only when no command is running.
        m_bProcessing = false;
        if(bComplete)
            Utils.saveTempVideo();
        BackTo();
    }

    void BackTo()
    {
        if(!m_bProcessing)
        {
            ToolFragment fragment = new ToolFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0..100 maps to an offset of -50..50 from the midpoint; within 4 of it the speed
        // snaps to 1.0.
        int nSpeed = progress - 50;
        if(Math.abs(nSpeed)< 5){
            m_fSpeed = 1.0f;
        } else if(nSpeed>0) {
            // Faster side: offset 5 gives 1.5X, offset 50 gives 6.0X.
            m_fSpeed = 1.0f + nSpeed/10.0f;
        }

        else
        {
            // Slower side: offset -5 gives 0.92X, offset -50 gives 0.2X.
            m_fSpeed = 1.0f  - 0.8f * Math.abs(nSpeed)/50.0f;
        }

        // Shown to one decimal, so 0.92 reads 0.9X; this format uses the default locale for the
        // decimal mark.
        m_txtSpeed.setText(String.format("%.1fX", m_fSpeed));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
