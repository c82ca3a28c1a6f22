// Stand-in for the support library's AppCompatActivity: a platform Activity with the support
// FragmentManager, which hears the resume, pause and destroy and undoes its back stack on Back.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    final FragmentManager m_fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return m_fragmentManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_fragmentManager.dispatchResumed(true);
    }

    @Override
    protected void onPause() {
        m_fragmentManager.dispatchResumed(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        m_fragmentManager.dispatchDestroyView();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!m_fragmentManager.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
