// Stand-in for the native live player's renderer factory: always hands back a new empty
// ViEAndroidGLES20 view (the third argument is ignored).
package com.example.liveview;

import android.content.Context;

public class ViERenderer {

    public static ViEAndroidGLES20 CreateRenderer(Context context, boolean useOpenGLES2, Object config) {
        return new ViEAndroidGLES20(context);
    }
}
