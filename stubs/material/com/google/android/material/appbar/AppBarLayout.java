// Stands in for material's AppBarLayout (not served on Maven Central): SmartRefreshLayout names it.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Build stand-in (not material): SmartRefreshLayout's DesignUtil names AppBarLayout, and the host
 * JVM's verifier needs the class to exist even though the app never uses one. Only what
 * DesignUtil calls.
 */
public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) { super(context); }
    public AppBarLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Always 0, unlike material, where it is the scroll range of the bar's children.
     */
    public int getTotalScrollRange() { return 0; }
    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) { }
}
