// Stand-in for the support library's FragmentTransaction: one add or replace, its enter
// animation, and an optional back stack entry; commit runs it at once.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    final FragmentManager m_manager;
    int m_nContainerId;
    Fragment m_fragment;
    boolean m_bReplace;
    boolean m_bBackStack;
    int m_nEnterAnim;
    List<Fragment> m_removed = new ArrayList<Fragment>();

    FragmentTransaction(FragmentManager manager) {
        m_manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        m_nContainerId = containerViewId;
        m_fragment = fragment;
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        m_bReplace = true;
        return add(containerViewId, fragment);
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        m_nEnterAnim = enter;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        m_bBackStack = true;
        return this;
    }

    public int commit() {
        // Runs at once, unlike the library's commit, which schedules it for later.
        return m_manager.execute(this);
    }
}
