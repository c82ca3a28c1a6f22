/*
 * Base for the app's fragments, adding an empty onFragmentShown hook and an onActivityResult
 * override that does nothing.
 */
package com.briroto.videoeditor.Fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public void onFragmentShown() {}
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {}
}
