package com.briroto.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norlafen.VideoEditorPlus.R;
import com.briroto.videoeditor.Fragment.BaseFragment;
import com.briroto.videoeditor.Fragment.MainFragment;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The only activity: hosts the screens in fragment_container and runs the ffmpeg commands of the
 * tool screens.
 */
public class MainActivity extends BaseActivity {

    public static MainActivity m_instance;
    /**
     * The current home fragment; it receives the activity results.
     */
    public static BaseFragment m_fragment;

    FFMpegCallback m_callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_instance = this;
        setContentView(R.layout.activity_main);

        Utils.initWorkspase();

        m_fragment = new MainFragment();
        addFragment(m_fragment, false);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    public void setCallback(FFMpegCallback callback) {
        m_callback = callback;
    }

    /**
     * Runs the command (words split on spaces, the first one the program) on a background thread
     * and reports on the UI thread whether it wrote its last argument, the output file, and that
     * file's name. A failed run is told to the user, and its output is deleted, as ffmpeg never
     * overwrites a file.
     */
    public void ProcessVideo(String strCommand) {
        final String[] args = strCommand.split(" ");
        final FFMpegCallback callback = m_callback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bSuccess = false;
                File output = new File(args[args.length - 1]);
                try {
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    while (reader.readLine() != null) {
                    }
                    // ffmpeg exits with 0 but writes nothing when asked for a frame past the end.
                    bSuccess = process.waitFor() == 0 && output.length() > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!bSuccess) {
                    output.delete();
                }

                final boolean bResult = bSuccess;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!bResult) {
                            Toast.makeText(MainActivity.this, R.string.process_failed, Toast.LENGTH_LONG).show();
                        }
                        callback.FFMpegCompleted(bResult, args[args.length - 1]);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (m_fragment != null) {
            m_fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
