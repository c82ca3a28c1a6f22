/*
 * Base activity that swaps fragments inside a container chosen by the subclass, optionally
 * recording each change on the back stack.
 */
package com.briroto.videoeditor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.briroto.videoeditor.Fragment.BaseFragment;

public abstract class BaseActivity extends AppCompatActivity {

    public void addFragment(Fragment fragment, boolean isBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(getFragmentContainerId(), fragment);

        // Without a back-stack entry, the Back key cannot undo this transaction.
        if(isBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    public void replaceFragment(BaseFragment fragment, boolean isBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(getFragmentContainerId(), fragment);

        if(isBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }


    @Override
    public void onBackPressed() {
        // With one entry or none, popping would only empty the container, so the activity closes
        // instead. For example, count 1 finishes, and count 2 pops back to the first fragment.
        if(getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public abstract int getFragmentContainerId();
}
