// Stand-in for the native live player's GL render view: an empty View that draws nothing.
package com.example.liveview;

import android.content.Context;
import android.view.View;

public class ViEAndroidGLES20 extends View {

    public ViEAndroidGLES20(Context context) {
        super(context);
    }

    public void onPause() {
    }
}
