/*
 * Lists saved videos, images or audio on three tabs and lets the user open, share or delete an
 * entry, depending on an edit mode. setupFragment wires the buttons and builds the adapter, then
 * calls SetTab(0) and SetFlag(0). m_nTabID picks which Utils list the adapter shows, and
 * m_nEditFlag (0 open, 1 share, 2 delete) picks what a row click does. Both fields are read
 * together by CellClickListener and showDialog. On every resume and pause, any interstitial ad
 * that has loaded is shown and a new one is loaded. m_bAdShown makes the first resume after a
 * shown ad skip showing another.
 */
package com.briroto.videoeditor.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.VideoEditorPlus.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.briroto.videoeditor.Adapters.GalleryAdapter;
import com.briroto.videoeditor.MainActivity;
import com.briroto.videoeditor.Utils.Utils;

import java.io.File;

public class GalleryFragment extends BaseFragment {

    /**
     * Tab frames whose clicks pass 0, 1 or 2 to SetTab, which disables the frame of the current
     * tab.
     */
    FrameLayout m_btnVideo, m_btnImage, m_btnAudio;
    /**
     * Tab icons, switched by SetTab between the drawables ending in 0 (current tab) and 1 (other
     * tabs).
     */
    ImageView m_tabVideo, m_tabImage, m_tabSound;
    ImageView m_btnShare, m_btnDelete;
    TextView m_txtTitle, m_btnCancel;

    GalleryAdapter m_galleryAdapter;
    ListView m_listView;

    /**
     * Edit mode: 0 opens the tapped item, 1 shares it, 2 asks to delete it; read on each row
     * click.
     */
    int         m_nEditFlag;
    /**
     * Current tab: 0 videos, 1 images, 2 audio; it selects both the Utils list and the title
     * resource.
     */
    int         m_nTabID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the container's layout params are not applied here; the
        // fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_gallery, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views exist only from this point, so every lookup and listener is set up in
        // setupFragment.
        setupFragment(view);
    }

    /*===========================================================
     * @desc  setup fragment
     * @param parent - view
     */
    void setupFragment(View parent)
    {
        m_nEditFlag = 0;
        ImageView btnBack = (ImageView) parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment fragment = new MainFragment();
                // Stores the new fragment in MainActivity's static field before the transaction
                // replaces this one.
                MainActivity.m_fragment = fragment;

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Right-side animations for going back; the video row click uses the left-side
                // ones to go forward.
                ft.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
                ft.replace(R.id.fragment_container, fragment);
                ft.commit();
            }
        });

        m_txtTitle = (TextView) parent.findViewById(R.id.txt_title);

        m_tabVideo = (ImageView) parent.findViewById(R.id.img_video);
        m_tabImage = (ImageView) parent.findViewById(R.id.img_image);
        m_tabSound = (ImageView) parent.findViewById(R.id.img_sound);

        m_btnShare = (ImageView) parent.findViewById(R.id.btn_share);
        m_btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFlag(1);
            }
        });

        m_btnDelete = (ImageView) parent.findViewById(R.id.btn_remove);
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFlag(2);
            }
        });

        m_btnCancel = (TextView) parent.findViewById(R.id.btn_cancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFlag(0);
            }
        });

        m_btnVideo = (FrameLayout) parent.findViewById(R.id.tab_video);
        m_btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetTab(0);
            }
        });

        m_btnImage = (FrameLayout) parent.findViewById(R.id.tab_image);
        m_btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetTab(1);
            }
        });

        m_btnAudio = (FrameLayout) parent.findViewById(R.id.tab_audio);
        m_btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetTab(2);
            }
        });

        // Adapter starts on the video list; SetTab(0) below sets the same list again along with
        // the tab visuals.
        m_galleryAdapter = new GalleryAdapter(getActivity(), Utils.m_videos);

        m_listView = (ListView) parent.findViewById(R.id.listVieo);
        m_listView.setOnItemClickListener(CellClickListener);
        m_listView.setAdapter(m_galleryAdapter);

        // SetTab must run before SetFlag, because SetFlag builds its title from
        // GetTabTitleID(m_nTabID). Both write m_txtTitle, so SetFlag's text is the one left
        // showing.
        SetTab(0);
        SetFlag(0);
    }

    /*===========================================================
     * @desc set flag
     * @param nFlag - type
     */
    void SetFlag(int nFlag)
    {
        // Stored for every value, but only 0, 1 and 2 change the title and buttons. For example,
        // on the image tab with flag 1 the title is title_image_list formatted with gallery_share,
        // Share and Delete are hidden, and Cancel is shown so that SetFlag(0) can return to list
        // mode.
        m_nEditFlag = nFlag;
        if (nFlag == 0) {
            m_txtTitle.setText(getActivity().getResources().getString(GetTabTitleID(m_nTabID), getActivity().getResources().getString(R.string.gallery_list)));
            m_btnShare.setVisibility(View.VISIBLE);
            m_btnDelete.setVisibility(View.VISIBLE);
            m_btnCancel.setVisibility(View.GONE);
        }else if (nFlag == 1) {
            m_txtTitle.setText(getActivity().getResources().getString(GetTabTitleID(m_nTabID), getActivity().getResources().getString(R.string.gallery_share)));
            m_btnShare.setVisibility(View.GONE);
            m_btnDelete.setVisibility(View.GONE);
            m_btnCancel.setVisibility(View.VISIBLE);
        }else if (nFlag == 2) {
            m_txtTitle.setText(getActivity().getResources().getString(GetTabTitleID(m_nTabID), getActivity().getResources().getString(R.string.gallery_delete)));
            m_btnShare.setVisibility(View.GONE);
            m_btnDelete.setVisibility(View.GONE);
            m_btnCancel.setVisibility(View.VISIBLE);
        }

        // The adapter receives the flag in every case, including values that change no view.
        m_galleryAdapter.refreshListWithFlag(nFlag);
    }

    /*===========================================================
     * @desc set tab
     * @param nID - tab id
     */
    void SetTab(int nID)
    {
        // Stored before the checks, so any id other than 0–2 is kept but leaves the views and list
        // as they were.
        m_nTabID = nID;

        if (m_nTabID == 0) {
            // The title always uses gallery_list here, while m_nEditFlag stays as it was across
            // the tab change.
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_video_list, getActivity().getResources().getString(R.string.gallery_list)));

            // The current tab's frame is disabled and the other two are enabled, so only a
            // different tab can be clicked.
            m_btnVideo.setEnabled(false);
            m_btnImage.setEnabled(true);
            m_btnAudio.setEnabled(true);

            m_tabVideo.setImageResource(R.drawable.tab_video0);
            m_tabImage.setImageResource(R.drawable.tab_image1);
            m_tabSound.setImageResource(R.drawable.tab_sound1);
            m_galleryAdapter.refreshList(Utils.m_videos);
        }else if (m_nTabID == 1) {
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_image_list, getActivity().getResources().getString(R.string.gallery_list)));

            m_btnVideo.setEnabled(true);
            m_btnImage.setEnabled(false);
            m_btnAudio.setEnabled(true);

            m_tabVideo.setImageResource(R.drawable.tab_video1);
            m_tabImage.setImageResource(R.drawable.tab_image0);
            m_tabSound.setImageResource(R.drawable.tab_sound1);
            m_galleryAdapter.refreshList(Utils.m_images);
        }else if (m_nTabID == 2) {
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_sound_list, getActivity().getResources().getString(R.string.gallery_list)));

            m_btnVideo.setEnabled(true);
            m_btnImage.setEnabled(true);
            m_btnAudio.setEnabled(false);

            m_tabVideo.setImageResource(R.drawable.tab_video1);
            m_tabImage.setImageResource(R.drawable.tab_image1);
            m_tabSound.setImageResource(R.drawable.tab_sound0);
            m_galleryAdapter.refreshList(Utils.m_audios);
        }
    }

    /*===========================================================
     * @desc  get title string resource for a tab
     * @param nTabID - tab id
     */
    int GetTabTitleID(int nTabID)
    {
        // Any id other than 0 or 1 maps to the sound title; for example 2 gives title_sound_list.
        return nTabID == 0 ? R.string.title_video_list : nTabID == 1 ? R.string.title_image_list : R.string.title_sound_list;
    }

    /**
     * Dispatches on mode first and tab second. position indexes the current tab's Utils list
     * directly, so the rows must follow that list's order.
     */
    private AdapterView.OnItemClickListener CellClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (m_nEditFlag == 0) {
                if (m_nTabID == 0) {        // play video

                    Bundle bundle = new Bundle();
                    // PlayerFragment reads this index in onCreate and looks it up in
                    // Utils.m_videos.
                    bundle.putInt(Utils.m_keygalleryIndex, position);
                    PlayerFragment fragment = new PlayerFragment();
                    fragment.setArguments(bundle);

                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
                    ft.replace(R.id.fragment_container, fragment);
                    ft.commit();

                }else if (m_nTabID == 1) {  // view image
                    // ACTION_VIEW with a file URI and a wildcard image type lets the system choose
                    // a viewer. startActivity throws ActivityNotFoundException if no app can
                    // handle it.
                    File imagePath = new File(Utils.m_images.get(position).strFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(imagePath), "image/*");
                    startActivity(intent);

                }else if (m_nTabID == 2) {  // open music player
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File soundPath = new File(Utils.m_audios.get(position).strFile);
                    intent.setDataAndType(Uri.fromFile(soundPath), "audio/*");
                    startActivity(intent);
                }
            }else if (m_nEditFlag == 1) {
                // Sharing is done by Utils from the list position alone.
                if (m_nTabID == 0)
                    Utils.shareVideo(position); // share video
                else if (m_nTabID == 1)
                    Utils.shareImage(position); // share image
                else if (m_nTabID == 2)
                    Utils.shareSound(position); // share sound
            }else if (m_nEditFlag == 2) {
                // Nothing is removed until the dialog's positive button is pressed.
                showDialog(position);           // ask before removing
            }
        }
    };

    /*==================================================
     * @desc open dialog
     * @param nPos - selected position
     */
    public void showDialog(final int nPos)
    {
        // The tab is captured when the dialog opens, so the removal targets the list that was
        // shown when the row was tapped.
        final int nTab  = m_nTabID;
        // The dialog is built with MainActivity's static instance as its context.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.m_instance);
        builder.setTitle(getActivity().getResources().getString(R.string.dialog_title));
        builder.setMessage(getActivity().getResources().getString(R.string.dialog_message));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (nTab == 0)
                    Utils.RemoveInfo(nPos, Utils.m_videos);
                else if (nTab == 1)
                    Utils.RemoveInfo(nPos, Utils.m_images);
                else if (nTab == 2)
                    Utils.RemoveInfo(nPos, Utils.m_audios);
                // Asks the list to re-read the adapter after the entry has been removed.
                m_galleryAdapter.notifyDataSetChanged();

                // Both buttons dismiss the dialog themselves.
                dialog.dismiss();
            }
        }).setNegativeButton(getActivity().getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private InterstitialAd mInterstitialAd;
    /**
     * True from showing an ad until the resume that its closing brings.
     */
    boolean m_bAdShown;


    /**
     * Any ad that has already loaded is shown first, unless this resume comes from closing the ad
     * shown before. A new ad is then created and loaded for the next lifecycle event.
     */
    @Override
    public void onResume() {

        if (!m_bAdShown)
            showIntAdd();
        // Cleared on every resume, so only the one resume right after a shown ad skips showing
        // another.
        m_bAdShown = false;

        // Replaces the previous ad object each time, so an ad still loading from the last event is
        // dropped in favour of the new one.
        mInterstitialAd = createNewIntAd();
        loadIntAdd();
        Log.e("DEBUG", "onResume of HomeFragment");
        // The superclass resume runs after the ad work.
        super.onResume();
    }

    @Override
    public void onPause() {
        // If this shows an ad it sets m_bAdShown, so the following onResume does not show one
        // again.
        showIntAdd();

        mInterstitialAd = createNewIntAd();
        loadIntAdd();

        Log.e("DEBUG", "OnPause of HomeFragment");
        super.onPause();
    }



    /**  Interstitial Ad functionality [start] */

    private void showIntAdd() {

        // The null check covers the first onResume, before any ad has been created. isLoaded stays
        // false while loading or after a failed load, so nothing is shown then.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            m_bAdShown = true;
        }
    }

    private InterstitialAd createNewIntAd() {
        // Built on the application context rather than the activity.
        InterstitialAd intAd = new InterstitialAd(getActivity().getApplicationContext());
        // Uses the ad_id_interstitial_menu unit, a different unit from the one PlayerFragment
        // uses.
        intAd.setAdUnitId(getString(R.string.ad_id_interstitial_menu));
        // The callbacks are empty; readiness is only checked through isLoaded in showIntAdd.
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
        // Loading is asynchronous, so isLoaded becomes true only some time after this call
        // returns.
        mInterstitialAd.loadAd(adRequest);
    }


    /**  Interstitial Ad functionality [end] */


}
