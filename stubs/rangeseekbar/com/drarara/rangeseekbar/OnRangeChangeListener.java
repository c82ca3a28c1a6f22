// Stand-in for the rangeseekbar library's listener: told the thumb positions (0..100) on each change.
package com.drarara.rangeseekbar;

import android.view.View;

public interface OnRangeChangeListener {
    void setRangeChangeListener(View view, double minPosition, double maxPosition);
}
