// Stand-in for the support library's FragmentManager: puts fragment views into their container
// with the lifecycle calls (onCreate, onCreateView, onViewCreated, onResume; onPause and
// onDestroyView on the one replaced, onDestroyView on all as the activity goes) and keeps the back stack.
package android.support.v4.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final Activity m_activity;
    final List<Fragment> m_added = new ArrayList<Fragment>();
    final List<FragmentTransaction> m_backStack = new ArrayList<FragmentTransaction>();
    boolean m_bResumed;

    public FragmentManager(Activity activity) {
        m_activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public int getBackStackEntryCount() {
        return m_backStack.size();
    }

    /**
     * Undoes the last transaction put on the back stack; false when there is none.
     */
    public boolean popBackStackImmediate() {
        if (m_backStack.isEmpty()) {
            return false;
        }
        FragmentTransaction ft = m_backStack.remove(m_backStack.size() - 1);
        remove(ft.m_fragment);
        for (Fragment fragment : ft.m_removed) {
            // This calls onCreate again on the old fragment; the library only rebuilds its view.
            attach(fragment, ft.m_nContainerId, 0);
        }
        return true;
    }

    /**
     * Called by the activity as it resumes (true) or pauses (false).
     */
    public void dispatchResumed(boolean bResumed) {
        m_bResumed = bResumed;
        for (Fragment fragment : new ArrayList<Fragment>(m_added)) {
            if (bResumed) {
                fragment.onResume();
            } else {
                fragment.onPause();
            }
        }
    }

    /**
     * Called by the activity as it is destroyed.
     */
    public void dispatchDestroyView() {
        for (Fragment fragment : new ArrayList<Fragment>(m_added)) {
            fragment.onDestroyView();
        }
    }

    int execute(FragmentTransaction ft) {
        if (ft.m_bReplace) {
            for (Fragment fragment : new ArrayList<Fragment>(m_added)) {
                if (fragment.m_nContainerId == ft.m_nContainerId) {
                    remove(fragment);
                    ft.m_removed.add(fragment);
                }
            }
        }
        attach(ft.m_fragment, ft.m_nContainerId, ft.m_nEnterAnim);
        if (!ft.m_bBackStack) {
            return -1;
        }
        m_backStack.add(ft);
        return m_backStack.size() - 1;
    }

    void attach(Fragment fragment, int nContainerId, int nEnterAnim) {
        fragment.m_manager = this;
        fragment.m_nContainerId = nContainerId;
        m_added.add(fragment);
        fragment.onCreate(null);
        ViewGroup container = (ViewGroup) m_activity.findViewById(nContainerId);
        View view = fragment.onCreateView(LayoutInflater.from(m_activity), container, null);
        fragment.m_view = view;
        if (view != null) {
            // A missing container throws NullPointerException here; the library throws
            // IllegalArgumentException.
            container.addView(view);
            if (nEnterAnim != 0) {
                view.startAnimation(AnimationUtils.loadAnimation(m_activity, nEnterAnim));
            }
            fragment.onViewCreated(view, null);
        }
        if (m_bResumed) {
            fragment.onResume();
        }
    }

    void remove(Fragment fragment) {
        if (m_bResumed) {
            fragment.onPause();
        }
        if (fragment.m_view != null) {
            if (fragment.m_view.getParent() != null) {
                ((ViewGroup) fragment.m_view.getParent()).removeView(fragment.m_view);
            }
            fragment.onDestroyView();
        }
        m_added.remove(fragment);
    }
}
