// Stand-in for the support library's Fragment (Google's support library is not served by the
// registries here): the members this app calls, driven by FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentManager m_manager;
    Bundle m_arguments;
    View m_view;
    int m_nContainerId;

    public void onCreate(Bundle savedInstanceState) {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroyView() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void setArguments(Bundle args) {
        m_arguments = args;
    }

    public Bundle getArguments() {
        return m_arguments;
    }

    public FragmentManager getFragmentManager() {
        return m_manager;
    }

    public Activity getActivity() {
        return m_manager == null ? null : m_manager.m_activity;
    }

    public Context getContext() {
        return getActivity();
    }

    /**
     * When the fragment is unattached, this and startActivity throw NullPointerException here,
     * whereas the support library's Fragment throws IllegalStateException.
     */
    public final String getString(int resId) {
        return getActivity().getString(resId);
    }

    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }
}
