// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry this build uses
// serves (it is published on JitPack only). Written from the app's image viewer: told of a single
// tap on the view, with the tap's position.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
