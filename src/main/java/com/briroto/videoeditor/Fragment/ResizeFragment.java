/*
 * Lets the user pick new pixel dimensions for the current video and hands an ffmpeg scale command
 * to the main activity. setupFragment decodes the frame image at Utils.m_strFrame to get the
 * starting width, height and width-to-height ratio, then wires the fields, the aspect checkbox and
 * the Done and Back areas. SetWidth and SetHeight parse one field and, when the ratio is locked,
 * derive the other side; RefreshUI writes both numbers back. Done builds the command through
 * MakeCommand and sets m_bProcessing, which blocks further Done and Back presses until
 * FFMpegCompleted clears it, saves the temp video on success and returns to ToolFragment.
 */
package com.briroto.videoeditor.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlafen.VideoEditorPlus.R;
import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.Utils.FFMpegCallback;
import com.briroto.videoeditor.Utils.Utils;

public class ResizeFragment extends BaseFragment implements FFMpegCallback
{
    EditText m_txtWidth;
    EditText m_txtHeight;
    CheckBox m_checkBox;

    /**
     * Current target size in pixels; seeded from the frame and afterwards changed only by SetWidth
     * and SetHeight.
     */
    int m_nWidth, m_nHeight;
    /**
     * Width divided by height of the decoded frame, fixed once in setupFragment, so the lock
     * always keeps the frame's original ratio even after the fields were edited with the lock off.
     */
    float m_fScale;
    /**
     * True from MakeCommand until FFMpegCompleted; while set, Done and Back do nothing.
     */
    boolean m_bProcessing;
    /**
     * When true, editing one side recomputes the other from m_fScale; mirrors the checkbox, which
     * starts checked.
     */
    boolean m_bScale;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_resize, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent)
    {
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
                // Takes what is typed without the keyboard's Done action too. Each Set rewrites
                // both fields, so the width is typed back in after the height has been taken.
                String strWidth = m_txtWidth.getText().toString();
                // Compares against the stored numbers so a field the user left alone is not parsed
                // again; with the lock on and both fields changed, the width wins because it is
                // set last.
                boolean bWidth = !strWidth.equals( Utils.IntToString( m_nWidth ) );
                if( !m_txtHeight.getText().toString().equals( Utils.IntToString( m_nHeight ) ) )
                    SetHeight();
                if( bWidth )
                {
                    m_txtWidth.setText( strWidth );
                    SetWidth();
                }
                // A zero side stops here without starting a command.
                if( m_nWidth == 0 || m_nHeight == 0 )
                    return;

                MakeCommand(m_nWidth, m_nHeight);
            }
        } );

        // Registers this fragment with the activity as its FFMpegCallback.
        MainActivity.m_instance.setCallback( this );
        m_bProcessing = false;
        m_bScale = true;

        m_checkBox = (CheckBox) parent.findViewById(R.id.checkBox);
        m_txtWidth = (EditText) parent.findViewById(R.id.txtWidth);
        m_txtHeight = (EditText) parent.findViewById(R.id.txtHeight);

        ImageView imgFrame = (ImageView) parent.findViewById(R.id.imgFrame);
        // The frame's pixel size becomes the starting target, so pressing Done without edits asks
        // for the same size again.
        Bitmap pImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        m_nWidth = pImage.getWidth();
        m_nHeight = pImage.getHeight();
        m_fScale = (float)m_nWidth / m_nHeight;

        imgFrame.setImageBitmap(pImage);

        m_checkBox.setChecked( m_bScale );
        m_checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_bScale = isChecked;
            }
        } );

        m_txtWidth.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // The value is read when the keyboard's Done action fires, and by the Done
                    // area; the text watchers are empty.
                    SetWidth();

                    hideKeyboard();

                    handled = true;
                }

                return handled;
            }
        } );

        m_txtWidth.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );

        m_txtHeight.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    SetHeight();

                    hideKeyboard();

                    handled = true;
                }

                return handled;
            }
        } );

        m_txtHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );

        // Needs the field references and sizes set above; it fills both fields with the frame's
        // size.
        RefreshUI();
    }

    /**
     * Sets the busy flag before handing the command over, so a second Done press during encoding
     * is ignored. The output goes to Utils.getTempVideoName() with the audio copied unchanged.
     */
    public void MakeCommand( int nWidth, int nHeight )
    {
        m_bProcessing = true;

        String strCommand = String.format("ffmpeg -i %s -q:v 8 -vf scale=%d:%d -c:a copy %s",
                Utils.m_strVideo, nWidth, nHeight, Utils.getTempVideoName());

        MainActivity.m_instance.ProcessVideo( strCommand );
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String strOutFile) {
        m_bProcessing = false;

        // Saves only a run that wrote its output, then returns to the tool screen.
        if( bComplete )
            Utils.saveTempVideo();

        BackTo();
    }

    void BackTo()
    {
        // Ignored while encoding; FFMpegCompleted clears m_bProcessing first so its own call goes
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

    void SetWidth()
    {
        // Worked case: a 1600x800 frame gives m_fScale 2.0; typing 1000 with the lock on yields
        // height 1000 / 2.0 = 500, and 1001 also yields 500 because the cast drops the .5.
        m_nWidth = Utils.StringToInt(m_txtWidth.getText().toString());
        if( m_bScale )
        {
            m_nHeight = (int)(m_nWidth / m_fScale);
        }
        RefreshUI();
    }
    void SetHeight()
    {
        // Mirror of SetWidth: with the same 2.0 ratio, height 300 gives width 600; with the lock
        // off only the height changes.
        m_nHeight = Utils.StringToInt(m_txtHeight.getText().toString());
        if( m_bScale )
        {
            m_nWidth = (int)(m_nHeight * m_fScale);
        }
        RefreshUI();
    }

    void RefreshUI()
    {
        // Writing the text fires the text watchers, which do nothing, so rewriting both fields
        // here causes no further updates.
        m_txtWidth.setText( Utils.IntToString( m_nWidth ) );
        m_txtHeight.setText( Utils.IntToString( m_nHeight ) );
    }

    private void hideKeyboard() {
        // Uses the height field's window token; both fields sit in one window, so this closes the
        // keyboard whichever field was active.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_txtHeight.getWindowToken(), 0);
    }

}
