/*
 * Lets the user turn the current video in quarter turns, previewing each turn on a still frame,
 * and then hands an ffmpeg filter command to the main activity. The left and right buttons add -90
 * or 90 to m_nAngle and swap the preview for a rotated copy made by rotateFrame. Done maps the
 * accumulated angle to a transpose or flip filter in MakeCommand; m_bProcessing then blocks Done
 * and Back until FFMpegCompleted clears it, saves the temp video on success and returns to
 * ToolFragment.
 */
package com.briroto.videoeditor.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;

public class RotateFragment extends BaseFragment implements FFMpegCallback
{
    /**
     * Net rotation in degrees, a multiple of 90 that is not wrapped while tapping, e.g. three
     * right taps give 270 and one more left tap gives 180.
     */
    int m_nAngle;
    Bitmap m_bmpImage;
    ImageView m_imgFrame;
    /**
     * True from MakeCommand until FFMpegCompleted; while set, Back does nothing and Done starts no
     * second command.
     */
    boolean m_bProcessing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_rotate, null);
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

        m_nAngle = 0;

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
                // With a net rotation of whole turns there is nothing to encode, so Done just leaves.
                if( m_nAngle % 360 == 0 )
                {
                    BackTo();
                    return;
                }
                if( !m_bProcessing )
                    MakeCommand( m_nAngle );
            }
        } );

        ImageView btnLeft = (ImageView) parent.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_nAngle = m_nAngle - 90;
                // rotateFrame recycles the old bitmap, so the field and the view must both be
                // given the new one before the next draw.
                m_bmpImage = rotateFrame( m_bmpImage, -90 );
                m_imgFrame.setImageBitmap( m_bmpImage );
            }
        } );
        ImageView btnRight = (ImageView) parent.findViewById(R.id.btn_right);
        btnRight.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_nAngle = m_nAngle + 90;
                m_bmpImage = rotateFrame( m_bmpImage, 90 );
                m_imgFrame.setImageBitmap( m_bmpImage );
            }
        } );

        m_bmpImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        m_imgFrame = (ImageView) parent.findViewById(R.id.imgFrame);

        m_imgFrame.setImageBitmap( m_bmpImage );
    }

    public void MakeCommand( int nAngle )
    {
        // Folds full turns, e.g. 450 becomes 90, -450 becomes -90 and 810 becomes 90.
        nAngle = nAngle % 360;

        // Worked case: three right taps give 270, which becomes -90 and picks transpose=2; three
        // left taps give -270, which becomes 90 and picks transpose=1.
        if( nAngle == 270 )
            nAngle = -90;
        else if( nAngle == -270 )
            nAngle = 90;

        String strAngle = "hflip";

        m_bProcessing = true;
        // transpose=1 rotates by 90 degrees, transpose=2 by -90 (270) degrees,
        // vflip is used for 180 degrees and hflip otherwise

        if( nAngle == 90 )
            strAngle = "transpose=1";
        else if( nAngle == -90 )
            strAngle = "transpose=2";
        else if( nAngle == -180 || nAngle == 180 )
            strAngle = "vflip";

        // -metadata:s:v:0 rotate=0 clears the rotation tag on the output video stream, so players
        // do not turn the re-encoded pixels a second time; audio is copied unchanged.
        String strCommand = String.format("ffmpeg -i %s -q:v 8 -vf %s -metadata:s:v:0 rotate=0 -c:a copy %s",
                Utils.m_strVideo, strAngle, Utils.getTempVideoName());
        MainActivity.m_instance.ProcessVideo( strCommand );
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String strOutFile) {
        // Cleared before BackTo, whose guard would otherwise block the return.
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

    /**
     * Returns a new bitmap drawn through a rotation matrix with filtering on; a quarter turn swaps
     * width and height. The source is recycled, so callers must drop every use of it and draw only
     * the returned bitmap.
     */
    public static Bitmap rotateFrame( Bitmap bmpSource, int nAngle )
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(nAngle);

        Bitmap bmpFrame = Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(),
                matrix, true);

        bmpSource.recycle();

        return bmpFrame;
    }
}
