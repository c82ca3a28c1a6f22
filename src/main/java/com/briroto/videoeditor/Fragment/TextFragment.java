package com.briroto.videoeditor.Fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlafen.VideoEditorPlus.R;
import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text screen: puts the typed words on the video with ffmpeg's drawtext filter.
 */
public class TextFragment extends BaseFragment implements FFMpegCallback
{
    EditText m_txtText;
    boolean m_bProcessing;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_text, null);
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

        MainActivity.m_instance.setCallback( this );

        ImageView btnBack = (ImageView) parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackTo();
            }
        } );
        FrameLayout btnDone = (FrameLayout) parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_bProcessing )
                    return;
                String strText = m_txtText.getText().toString();
                if( strText.trim().length() == 0 )
                    return;

                MakeCommand( strText );
            }
        } );

        m_txtText = (EditText) parent.findViewById(R.id.txtText);

        ImageView imgFrame = (ImageView) parent.findViewById(R.id.imgFrame);
        imgFrame.setImageBitmap( BitmapFactory.decodeFile(Utils.m_strFrame) );
    }

    /**
     * The words go through a text file, because ProcessVideo splits the command on spaces.
     */
    public void MakeCommand( String strText )
    {
        String strTextFile = String.format("%s/text.txt", Utils.OUT_FOLDER_PATH);
        try {
            FileOutputStream out = new FileOutputStream(strTextFile);
            out.write(strText.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        m_bProcessing = true;

        String strCommand = String.format("ffmpeg -i %s -vf drawtext=textfile=%s:expansion=none:fontsize=h/10:fontcolor=white:box=1:boxcolor=black:x=(w-text_w)/2:y=h-text_h-h/10 -c:a copy %s",
                Utils.m_strVideo, strTextFile, Utils.getTempVideoName());

        MainActivity.m_instance.ProcessVideo( strCommand );
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String strOutFile) {
        m_bProcessing = false;

        if( bComplete )
            Utils.saveTempVideo();

        BackTo();
    }

    void BackTo()
    {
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
