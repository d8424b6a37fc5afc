/*
 * Places a full-screen camera preview under the activity's content and forwards each preview frame
 * to VideoPublisher while a stream is live. The constructor builds the SurfaceView and the
 * CameraController and registers itself as the preview callback. stopCamera, unbindListeners and
 * destroy tear these down separately, and destroy only removes the view.
 */
package com.cydero.m95xiu.phive;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.brimetra.video.VideoPublisher;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.phive.studio.CameraController;

/**
 * 录制端摄像头层: the camera preview fills the screen under the studio layout, and while the stream
 * is being published each preview frame is handed to the publisher.
 */
public class PhiveCameraController extends PhiveOverlayPanel implements Camera.PreviewCallback {

    private CameraController camera;
    private SurfaceView surfaceView;
    private ViewGroup parent;

    public PhiveCameraController(PhiveBaseActivity activity, int cameraFlag) {
        super(activity, null);
        parent = (ViewGroup) activity.findViewById(android.R.id.content);
        surfaceView = new SurfaceView(activity);
        // Index 0 puts the preview below the layout set with setContentView.
        parent.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        camera = new CameraController(activity, cameraFlag, surfaceView);
        // From here on, frames arrive through onPreviewFrame until unbindListeners clears the
        // callback.
        camera.setPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera c) {
        if (VideoPublisher.isPublishing()) {
            // The size is read from the camera on each frame, so the pushed dimensions follow the
            // current preview settings.
            Camera.Size size = c.getParameters().getPreviewSize();
            VideoPublisher.pushVideoFrame(data, size.width, size.height);
        }
    }

    /** 停止摄像头；可重复调用 */
    public void stopCamera() {
        camera.release();
    }

    /** 移除预览 */
    public void destroy() {
        if (surfaceView != null) {
            // Setting the view to null makes later calls do nothing.
            parent.removeView(surfaceView);
            surfaceView = null;
        }
    }

    @Override
    public void unbindListeners() {
        camera.setPreviewCallback(null);
    }
}
