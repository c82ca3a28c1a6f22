/*
 * Lets the user choose a time range of the current video with a two-thumb seek bar and extracts
 * that range's audio through an ffmpeg command handed to the main activity. prepareVideo loads the
 * video, and once it is prepared a background poller posts checks to the UI thread that pause and
 * rewind playback when it passes the range end. Range changes seek the preview and update the time
 * labels; Done stops the poller and builds the command. m_bProcessing blocks range edits, Done and
 * Back until FFMpegCompleted clears it, saves the temp audio on success and returns to
 * ToolFragment.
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

public class SoundFragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback
{
    VideoView m_video;
    RangeSeekbar m_rangeSeekbar;
    TextView m_txtStartTime;
    TextView m_txtEndTime;
    /**
     * Seek bar positions are read as parts of this value, so a position p maps to m_nDuration * p
     * / MAX_SEEK milliseconds.
     */
    int MAX_SEEK = 100;
    /**
     * Keeps the poller thread looping; volatile because the UI thread clears it while the poller
     * thread reads it.
     */
    volatile boolean m_running = false;

    /**
     * Video length in ms from the prepared MediaPlayer; 0 until then, so every seek computed
     * earlier lands at 0.
     */
    int m_nDuration = 0;
    /**
     * Selected range in seek bar units, starting as the whole span 0 to MAX_SEEK.
     */
    public int m_nSeekStart, m_nSeekEnd;
    boolean m_bProcessing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sound, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent)
    {
        m_bProcessing = false;

        m_nSeekStart = 0;
        m_nSeekEnd = MAX_SEEK;

        MainActivity.m_instance.setCallback( this );

        ImageView btnBack = (ImageView) parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_running = false;
                backTo();
            }
        } );
        FrameLayout btnDone = (FrameLayout) parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_bProcessing )
                    return;

                // Pausing and clearing m_running before the command stops preview playback and
                // ends the poller loop after its current sleep.
                completeVideo();
                m_running = false;

                MakeCommand();
            }
        } );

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

    public void MakeCommand()
    {
        m_bProcessing = true;
        // Worked case: a 60000 ms video with range 25 to 75 starts at 15000 ms and runs 30000 ms,
        // each passed through Utils.getFomattedTime; -vn drops the video stream so only audio goes
        // to the temp audio name.
        String strCommand = String.format("ffmpeg -i %s -ss %s -t %s -b:a 192K -vn -c:a copy %s",
                Utils.m_strVideo,
                Utils.getFomattedTime( m_nDuration * m_nSeekStart / MAX_SEEK ),
                Utils.getFomattedTime( m_nDuration * ( m_nSeekEnd - m_nSeekStart ) / MAX_SEEK ),
                Utils.getTempAudioName() );

        MainActivity.m_instance.ProcessVideo( strCommand );
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String strOutFile) {
        m_bProcessing = false;

        if( bComplete )
            Utils.saveTempAudio();

        backTo();
    }

    @Override
    public void setRangeChangeListener(View view, double minPosition, double maxPosition) {
        if( m_bProcessing )
            return;

        // The casts drop any fraction, e.g. a position of 24.9 becomes 24.
        int nMin = (int)minPosition;
        int nMax = (int)maxPosition;

        // Only one end is handled per call: if the start moved, the end's seek and label are left
        // alone even when it moved too.
        if( m_nSeekStart != nMin )
        {
            m_video.seekTo( m_nDuration * nMin / MAX_SEEK );
            m_txtStartTime.setText( Utils.getFomattedTime( (int)(m_nDuration * minPosition / MAX_SEEK) ) );
        }
        else if( m_nSeekEnd != nMax )
        {
            m_video.seekTo( m_nDuration * nMax / MAX_SEEK );
            m_txtEndTime.setText( Utils.getFomattedTime( (int)(m_nDuration * maxPosition / MAX_SEEK) ) );
        }

        // Both stored ends are updated either way, so the next call compares against the latest
        // positions.
        m_nSeekStart = nMin;
        m_nSeekEnd = nMax;
    }

    void playVideo()
    {
        if( m_video.isPlaying() )
            m_video.pause();
        else
            m_video.start();
    }

    void prepareVideo()
    {
        if( m_video.isPlaying() )
            m_video.seekTo( 0 );

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before the thread starts so its do-while keeps looping.
                m_running = true;

                final int duration = m_video.getDuration();
                m_nDuration = mp.getDuration();
                m_txtEndTime.setText( Utils.getFomattedTime( duration ) );

                // Stops playback once it passes the end of the selected range
                Thread thread = new Thread( new Runnable() {
                    @Override
                    public void run() {
                        do {
                            // VideoView calls must run on the UI thread, so each check is posted
                            // through a view rather than run on this thread.
                            m_txtStartTime.post( new Runnable() {
                                @Override
                                public void run() {
                                    if( m_video.isPlaying() )
                                    {
                                        // Worked case: range end 75 of a 60000 ms video stops
                                        // playback at 45000 ms and rewinds to the range start.
                                        if( m_video.getCurrentPosition() >= m_nDuration * m_nSeekEnd / MAX_SEEK )
                                        {
                                            completeVideo();
                                        }
                                    }
                                }
                            } );

                            try {
                                Thread.sleep( 30 );
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while ( m_running );
                    }
                } );
                thread.start();
            }
        });
        // Reaching the end of the file also rewinds to the range start instead of leaving playback
        // at the end.
        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo();
            }
        });
        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                playVideo();
                // Each touch toggles play and pause and rewinds to the range start; returning
                // false leaves the event unconsumed.
                m_video.seekTo( m_nDuration * m_nSeekStart / MAX_SEEK );
                return false;
            }
        });
        m_video.setVideoPath( Utils.m_strVideo );
        m_txtStartTime.setText( Utils.getFomattedTime( 0 ) );
        // Read before preparation; onPrepared rewrites this label with the length from the
        // prepared video.
        m_txtEndTime.setText( Utils.getFomattedTime ( m_video.getDuration() ) );

        // Starts playback; the delayed second call toggles again, pausing it after half a second
        // if it is playing by then.
        playVideo();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }

    /**
     * Used at the range end, at the file end and before a command: pause first, then rewind to the
     * range start.
     */
    void completeVideo()
    {
        m_video.pause();
        m_video.seekTo( m_nDuration * m_nSeekStart / MAX_SEEK );
    }

    void backTo()
    {
        // Ignored while extracting; FFMpegCompleted clears the flag first so its own call goes
        // through.
        if( m_bProcessing )
            return;

        ToolFragment toolFragment = new ToolFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
        fragmentTransaction.replace(R.id.fragment_container, toolFragment);
        fragmentTransaction.commit();
    }
}
