package com.briroto.videoeditor.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norlafen.VideoEditorPlus.R;
import com.briroto.videoeditor.Utils.Utils;

/**
 * Home screen: choose a video to work on, or open the gallery.
 */
public class MainFragment extends BaseFragment {

    static final int REQUEST_PICK_VIDEO = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btnChoose = (Button) view.findViewById(R.id.btn_choose);
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the activity, which hands the result on to this fragment.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(intent, REQUEST_PICK_VIDEO);
            }
        });

        Button btnGallery = (Button) view.findViewById(R.id.btn_gallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoFragment(new GalleryFragment());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_VIDEO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;

        String strPath = getPath(data.getData());
        if (strPath == null)
            return;

        Utils.m_strVideo = strPath;
        GotoFragment(new ToolFragment());
    }

    /**
     * A file Uri gives its path; a media store Uri gives its DATA column.
     */
    String getPath(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        String strPath = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                strPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            cursor.close();
        }
        return strPath;
    }

    void GotoFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }
}
