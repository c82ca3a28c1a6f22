/*
 * Plays one video from Utils.m_videos, chosen by an index passed in the arguments, with a
 * play/pause button, a seek bar, time labels and two kinds of ads. onCreate reads the index, and
 * setupFragment wires the views, prepares the path and calls playVideo. Once the VideoView is
 * prepared, a background thread polls the position and posts updates to the UI. That thread runs
 * while the volatile m_running flag is true, and onDestroyView clears it. An interstitial ad,
 * loaded once per view, is shown when the user pauses.
 */
package com.briroto.videoeditor.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlafen.VideoEditorPlus.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.briroto.videoeditor.Utils.Utils;

public class PlayerFragment extends BaseFragment {

    VideoView m_video;
    SeekBar m_seekbar;
    TextView m_txtPlayTime, m_txtTotalTime;
    Button  m_btnPlay;

    /**
     * Index into Utils.m_videos; stays 0 when no arguments are given.
     */
    int     m_nVideoIndex;
    /**
     * Volatile because it is written on the UI thread and read by the polling thread.
     */
    volatile boolean m_running = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_nVideoIndex = 0;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // getInt returns 0 if the key is missing.
            m_nVideoIndex = bundle.getInt(Utils.m_keygalleryIndex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_player, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    /*===========================================================
     * @desc  setup fragment
     * @param parent - view
     */
    void setupFragment(View parent)
    {
        ImageView btnBack = (ImageView) parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_video.isPlaying())
                    m_video.pause();

                // Goes back to a new GalleryFragment, which opens on the video tab in list mode.
                GalleryFragment fragment = new GalleryFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
                ft.replace(R.id.fragment_container, fragment);
                ft.commit();
            }
        });

        m_video = (VideoView) parent.findViewById(R.id.videoView);
        m_btnPlay = (Button) parent.findViewById(R.id.btn_play);
        // Looked up before showBannerAd below, which calls loadAd on it.
        mBannerAd = (AdView) parent.findViewById(R.id.banner_AdView);

        m_btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        // Create the interstitial
        mInterstitialAd = createNewIntAd();
        // The interstitial is created and loaded only here, once per created view.
        loadIntAdd();  // Prepare the Interstitial Ad
        showBannerAd();  // Populate Banner Ad


        m_txtPlayTime = (TextView) parent.findViewById(R.id.txt_playtime);
        m_txtTotalTime = (TextView) parent.findViewById(R.id.txt_totaltime);

        m_seekbar = (SeekBar) parent.findViewById(R.id.progress_play);
        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video; the poller's setProgress calls arrive with
                // fromUser false, so they don't feed back into seekTo.
                if (fromUser)
                    m_video.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // m_nVideoIndex must be within Utils.m_videos, or get throws IndexOutOfBoundsException.
        String strVideoNewName = Utils.m_videos.get(m_nVideoIndex).strFile;
        prepareVideo(strVideoNewName);

        // The video is not playing yet, so this takes the start branch; VideoView begins playback
        // once preparation ends.
        playVideo();
    }

    @Override
    public void onDestroyView() {
        // Ends the poller, which would otherwise run on after a rewind to zero.
        m_running = false;
        super.onDestroyView();
    }

    /*===========================================================
     * @desc  prepare video to play
     * @param strFilePath - video file path
     */
    void prepareVideo(String strFilePath)
    {
        // Rewinds only when a video is already playing.
        if (m_video.isPlaying()) {
            m_video.seekTo(0);
        }

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                m_running = true;

                // The duration is read once and bounds the polling loop. The seek bar's maximum is
                // in milliseconds, the same unit as getCurrentPosition.
                int duration = m_video.getDuration();
                m_seekbar.setMax(mp.getDuration());
                m_txtTotalTime.setText(Utils.getFomattedTime(duration));

                // The poller updates about every 30 ms through post(), because views may only be
                // touched on the UI thread. It stops when m_running is false or the position
                // reaches the duration. onDestroyView sets m_running back to false.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The do-while posts at least one update. For a 90,000 ms video the loop
                        // stops once the position reaches 90000 or m_running turns false.
                        do {
                            m_txtPlayTime.post(new Runnable() {
                                @Override
                                public void run() {

                                    m_txtPlayTime.setText(Utils.getFomattedTime(m_video.getCurrentPosition()));
                                    m_seekbar.setProgress(m_video.getCurrentPosition());
                                }
                            });

                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged, and the loop carries on.
                                e.printStackTrace();
                            }
                        } while(m_running && m_video.getCurrentPosition() < duration);
                    }
                }).start();
            }
        });

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end, completeVideo rewinds the video and restores the play icon.
                completeVideo();
            }
        });

        m_video.setVideoPath(strFilePath);
        // This runs before the player is prepared; onPrepared sets the label again from the real
        // duration.
        m_txtTotalTime.setText(Utils.getFomattedTime(m_video.getDuration()));
    }

    /*===========================================================
     * @desc  Start Playing video
     */
    void playVideo()
    {
        // Toggles on the current state; the interstitial is offered only when pausing.
        if(m_video.isPlaying()) {
            /** ----------  Interstitial Ad ----------------  */
            showIntAdd();

            m_video.pause();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
        }else {
            m_video.start();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_pause);
        }
    }

    /*===========================================================
     * @desc  Complete playing video
     */
    void completeVideo()
    {
        // Rewinds so the next press of play starts from the beginning.
        m_video.seekTo(0);
        m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
    }




    /**  Interstitial Ad functionality [start] */
    private InterstitialAd mInterstitialAd;
    private void showIntAdd() {

        // Unlike GalleryFragment, no flag is kept here to record that an ad was shown.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private InterstitialAd createNewIntAd() {
        InterstitialAd intAd = new InterstitialAd(getActivity().getApplicationContext());
        // Uses the ad_id_interstitial unit, a different unit from the gallery's.
        intAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        intAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
            }
        });

        return intAd;
    }

    private void loadIntAdd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**  Interstitial Ad functionality [END] */


    /**  Banner Ad functionality [start] */

    // Reference to the AdView of Banner Ad
    private AdView mBannerAd;
    private void showBannerAd() {
        // A banner request is built and sent each time setupFragment runs.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mBannerAd.loadAd(adRequest);
    }

    /**  Banner Ad functionality [end] */


}
