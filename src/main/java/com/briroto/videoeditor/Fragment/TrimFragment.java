/*
 * Trims the current video: a range seek bar marks start and end as percentages of its length, the
 * preview loops within that range, and an ffmpeg stream-copy command cuts the range out through
 * MainActivity. m_nDuration is 0 until onPrepared fills it, so every position derived from the
 * percentages is 0 before then. A background poller checks every 30 ms, on the UI thread, whether
 * playback has passed the end mark and then rewinds to the start mark; clearing m_running on
 * export, back or view destruction stops it. FFMpegCompleted saves the result on success and
 * returns to ToolFragment.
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
import android.widget.TextView;
import android.widget.VideoView;

import com.norlafen.VideoEditorPlus.R;
import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;
import com.drarara.rangeseekbar.OnRangeChangeListener;
import com.drarara.rangeseekbar.RangeSeekbar;

public class TrimFragment extends BaseFragment implements OnRangeChangeListener , FFMpegCallback {

    /**
     * Range seek bar positions run 0..MAX_SEEK and are read as a percent of the duration;
     * m_nSeekStart and m_nSeekEnd hold the last positions seen.
     */
    int MAX_SEEK = 100;
    public int m_nSeekStart = 0;
    public int m_nSeekEnd = 0;
    RangeSeekbar m_rangeSeekbar;
    TextView m_txtStartTime;
    TextView m_txtEndTime;
    VideoView   m_video;
    volatile boolean m_running = false;
    int m_nDuration = 0;


    boolean     m_bProcessing;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_trim,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(final View parent)
    {
        m_bProcessing = false;
        m_nSeekStart = 0;
        // The whole clip is selected until the user moves a thumb.
        m_nSeekEnd = MAX_SEEK;

        MainActivity.m_instance.setCallback(this);

        ImageView imgView = (ImageView) parent.findViewById(R.id.btn_back);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_running = false;
                backTo();
            }
        });
        FrameLayout lay = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a command runs, taps do nothing; otherwise the preview is paused at the
                // start mark and the poller stopped, so it cannot seek during the export.
                if(!m_bProcessing) {
                    completeVideo();
                    m_running = false;

                    MakeCommand();

                }
            }
        });
        m_txtStartTime = (TextView) parent.findViewById(R.id.txt_start);
        m_txtEndTime = (TextView) parent.findViewById(R.id.txt_end);
        m_rangeSeekbar = (RangeSeekbar) parent.findViewById(R.id.rangeSeekBar);
        m_rangeSeekbar.setOnRangeListener(this);
        m_video = (VideoView) parent.findViewById(R.id.videoView);

        prepareVideo();
    }

    @Override
    public void onDestroyView() {
        // Ends the poller when the screen goes by system back or app close too.
        m_running = false;
        super.onDestroyView();
    }

    public void MakeCommand(){

        m_bProcessing = true;

        // Works in integer milliseconds: with a 60000 ms video and range 20..70, start is
        // 60000*20/100 = 12000 and length is 60000*50/100 = 30000. The products stay within int
        // range while the duration is under 21,474,837 ms. -c copy copies the streams without
        // re-encoding.
        String commands = String.format("ffmpeg -ss %s -i %s -t %s -c copy %s", Utils.getFomattedTime(m_nDuration * m_nSeekStart / MAX_SEEK),
                Utils.m_strVideo,
                Utils.getFomattedTime(m_nDuration * (m_nSeekEnd - m_nSeekStart) / MAX_SEEK),
                Utils.getTempVideoName());

        MainActivity.m_instance.ProcessVideo(commands);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String strOutFile) {
        // Cleared first because backTo leaves only when no command is running.
        m_bProcessing = false;
        if(bComplete)
            Utils.saveTempVideo();
        backTo();
    }

    @Override
    public void setRangeChangeListener(View view, double minPosition, double maxPosition) {
        if(!m_bProcessing) {
            int nMin = (int) minPosition;
            int nMax = (int) maxPosition;

            // Compares the truncated positions with the stored ones to tell which thumb moved. The
            // start thumb is checked first, so if both changed only the start is previewed and
            // labelled, yet both are stored.
            if (m_nSeekStart != nMin) {
                // Seeks use the truncated position and labels the exact one: a 60000 ms video at
                // 33.7 seeks to 19800 ms but shows 20220 ms.
                m_video.seekTo(m_nDuration * nMin / MAX_SEEK);
                m_txtStartTime.setText(Utils.getFomattedTime((int) (m_nDuration * minPosition / MAX_SEEK)));
            } else if (m_nSeekEnd != nMax) {
                m_video.seekTo(m_nDuration * nMax / MAX_SEEK);
                m_txtEndTime.setText(Utils.getFomattedTime((int) (m_nDuration * maxPosition / MAX_SEEK)));
            }

            m_nSeekStart = nMin;
            m_nSeekEnd = nMax;
        }
    }

    void playVideo()
    {
        if(m_video.isPlaying())
        {
            m_video.pause();
        }
        else
        {
            m_video.start();
        }
    }

    void prepareVideo() {

        if (m_video.isPlaying()) {
            m_video.seekTo(0);
        }

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                m_running = true;
                int duration = m_video.getDuration();
                m_nDuration = mp.getDuration();
                m_txtEndTime.setText(Utils.getFomattedTime(duration));

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Unlike ToolFragment's poller, this loop has no duration bound and runs
                        // until m_running is cleared.
                        do {
                            m_txtStartTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread via post. Once playback reaches the
                                    // end mark, e.g. 48000 ms for an end of 80 on a 60000 ms
                                    // video, completeVideo pauses and rewinds to the start mark.
                                    if (m_video.isPlaying() && m_video.getCurrentPosition() >= m_nDuration * m_nSeekEnd / MAX_SEEK) {
                                        completeVideo();
                                    }
                                }
                            });

                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (m_running);
                    }
                }).start();

            }
        });

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo();
            }
        });

        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Toggles playback and jumps to the start mark, so resumed playback begins inside
                // the range; returning false leaves the event to the view as well.
                playVideo();
                m_video.seekTo(m_nDuration * m_nSeekStart / MAX_SEEK);
                return false;
            }
        });

        m_video.setVideoPath(Utils.m_strVideo);
        m_txtStartTime.setText(Utils.getFomattedTime(0));
        m_txtEndTime.setText(Utils.getFomattedTime(m_video.getDuration()));
        // Starts the preview; the toggle 500 ms later pauses it again if it is playing by then.
        playVideo();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);

    }

    void completeVideo() {

        m_video.pause();
        // Rewinds to the start mark rather than zero, keeping the preview inside the selected
        // range.
        m_video.seekTo(m_nDuration * m_nSeekStart / MAX_SEEK);
    }

    void backTo()
    {
        // Navigates back only when no command is running, so an export cannot be left from here
        // mid-way.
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

}
