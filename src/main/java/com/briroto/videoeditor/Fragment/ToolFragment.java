/*
 * Hub screen for the current video: it shows a playable preview with a position bar, and its
 * buttons open the editing screens, the gallery, a share chooser or the main screen. Each tool
 * button goes through GotoWork, which clears m_running before replacing this fragment. m_running
 * is written on the UI thread and read by a background poller started in onPrepared, which posts
 * time-label and bar updates every 30 ms until it is cleared or playback reaches the end. Setup
 * also saves a frame of the video, with its rotation angle negated, through Utils.saveWorkFrame.
 */
package com.briroto.videoeditor.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlafen.VideoEditorPlus.R;
import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.Utils.Utils;

import java.io.File;
import java.io.IOException;

public class ToolFragment extends BaseFragment{

    VideoView       m_video;
    Button          m_btnPlay;
    TextView        m_txtPlayTime;
    TextView        m_txtTotalTime;
    SeekBar         m_seekbar;

    String          m_strVideoPath;
    /**
     * volatile because the poller thread reads it while click handlers and onDestroyView clear it
     * on the UI thread.
     */
    volatile boolean m_running = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once at creation and used for the frame grab and preview; the share button reads
        // Utils.m_strVideo directly instead.
        m_strVideoPath = Utils.m_strVideo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tool,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }


    void setupFragment(final View parent)
    {
        ImageView imgView = (ImageView) parent.findViewById(R.id.btn_back);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the poller before leaving; the new MainFragment is also recorded in
                // MainActivity.m_fragment.
                m_running = false;
                MainFragment fragment = new MainFragment();
                MainActivity.m_fragment = fragment;
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.commit();
            }
        });

        LinearLayout btnShare = (LinearLayout) parent.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileToSend = Utils.m_strVideo;

                // Sends the current video as a file URI with a generic video MIME type; the
                // subject and title both take app_name from the range seek bar library's
                // resources.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(com.drarara.rangeseekbar.R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(com.drarara.rangeseekbar.R.string.app_name));
                File media = new File(fileToSend);
                Uri uri = Uri.fromFile(media);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, MainActivity.m_instance.getResources().getString(R.string.tool_share_video)));
            }
        });

        ImageView btnList = (ImageView) parent.findViewById(R.id.btn_list);
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new GalleryFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.commit();
            }
        });

        LinearLayout btnTrim = (LinearLayout) parent.findViewById(R.id.btn_trim);
        btnTrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tool button builds its own editing fragment and hands it to GotoWork, so
                // all of them stop the poller the same way.
                GotoWork(new TrimFragment());

            }
        });

        LinearLayout btnResize = (LinearLayout) parent.findViewById(R.id.btn_resize);
        btnResize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoWork(new ResizeFragment());
            }
        });

        LinearLayout btnCrop = (LinearLayout) parent.findViewById(R.id.btn_crop);
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoWork(new CropFragment());
            }
        });

        LinearLayout btnRotate = (LinearLayout) parent.findViewById(R.id.btn_rotate);
        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoWork(new RotateFragment());
            }
        });

        LinearLayout btnCapture = (LinearLayout) parent.findViewById(R.id.btn_capture);
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoWork(new CaptureFragment());
            }
        });

        LinearLayout btnSpeed = (LinearLayout) parent.findViewById(R.id.btn_speed);
        btnSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoWork(new SpeedFragment());
            }
        });

        LinearLayout btnText = (LinearLayout) parent.findViewById(R.id.btn_text);
        btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoWork(new TextFragment());
            }
        });

        LinearLayout btnAudio = (LinearLayout) parent.findViewById(R.id.btn_sound);
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoWork(new SoundFragment());
            }
        });


        m_video = (VideoView) parent.findViewById(R.id.videoView);
        m_btnPlay = (Button) parent.findViewById(R.id.btn_play);
        m_btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        m_txtPlayTime = (TextView) parent.findViewById(R.id.txt_playtime);
        m_txtTotalTime = (TextView) parent.findViewById(R.id.txt_totaltime);
        m_seekbar = (SeekBar) parent.findViewById(R.id.progress_play);
        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the poller's setProgress calls arrive with fromUser false,
                // so they do not feed back into the video. Progress is in milliseconds because
                // onPrepared sets the bar's maximum to the duration.
                if(fromUser)
                    m_video.seekTo(progress);
            }
        });

        // The frame is saved before the preview starts; playVideo then starts playback, and the
        // delayed toggle 500 ms later pauses it again if it is playing by then.
        prepareFrame(m_strVideoPath);
        prepareVideo(m_strVideoPath);
        playVideo();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);

    }

    @Override
    public void onDestroyView() {
        // Ends the poller however the screen is left, the gallery button and system back included.
        m_running = false;
        super.onDestroyView();
    }

    public void GotoWork(Fragment fragment)
    {
        // Clears the poller flag, so its loop ends after its current 30 ms sleep.
        m_running = false;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    void prepareFrame(String strVideoPath)
    {
        // Skipped below API 17, where the rotation metadata key does not exist, so no work frame
        // is saved on those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(strVideoPath);

            Bitmap bmp = retriever.getFrameAtTime();
            // The retriever answers null for a key the file lacks; no rotation is then 0.
            String strAgl = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int nRotate = strAgl == null ? 0 : Integer.parseInt(strAgl.trim());
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The angle is negated, so a file tagged 90 is saved with -90. The bitmap is recycled
            // right after, so it cannot be used once saveWorkFrame returns.
            Utils.saveWorkFrame(bmp,-nRotate);
            bmp.recycle();

        }
    }

    void prepareVideo(String strFilePath)
    {
        // Rewinds if a clip is already playing before the new path is set.
        if (m_video.isPlaying()) {
            m_video.seekTo(0);
        }

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set here rather than at setup, so the poller only starts once the duration is
                // known.
                m_running = true;

                int duration = m_video.getDuration();
                // The bar is measured in milliseconds, so its progress values can be passed
                // straight to seekTo.
                m_seekbar.setMax(mp.getDuration());
                m_txtTotalTime.setText(Utils.getFomattedTime(duration));

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The do-while posts at least one update. Each pass queues a runnable on
                        // the label's UI thread, because views may only be touched there, then
                        // sleeps 30 ms. The loop ends when m_running is cleared or the position
                        // reaches duration, e.g. 12000 of 12000 ms.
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
                                e.printStackTrace();
                            }
                        }while (m_running && m_video.getCurrentPosition() < duration);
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

        m_video.setVideoPath(strFilePath);
        // Before preparation VideoView may not know the duration yet; onPrepared overwrites this
        // label with the real value.
        m_txtTotalTime.setText(Utils.getFomattedTime(m_video.getDuration()));
    }

    /**
     * Toggles between playing and paused and swaps the button background to show the action the
     * next tap will take.
     */
    void playVideo() {
        if (m_video.isPlaying()) {
            m_video.pause();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
        } else {
            m_video.start();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_pause);
        }
    }

    /**
     * Called on completion: rewinds to the start and shows the play icon, so the next tap of the
     * play button replays from zero.
     */
    void completeVideo() {
        m_video.seekTo(0);
        m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
    }


}
