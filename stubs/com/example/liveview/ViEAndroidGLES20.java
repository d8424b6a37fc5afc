// Stand-in for the native live player's GL render view: a GLSurfaceView with no renderer, so it draws nothing.
package com.example.liveview;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class ViEAndroidGLES20 extends GLSurfaceView {

    public ViEAndroidGLES20(Context context) {
        super(context);
    }

    /**
     * Empty, unlike GLSurfaceView.onPause, which pauses a render thread that only setRenderer
     * creates; this view never sets a renderer.
     */
    public void onPause() {
    }
}
