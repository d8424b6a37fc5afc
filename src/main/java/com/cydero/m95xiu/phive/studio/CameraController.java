/*
 * Ties a Camera preview to the lifetime of a SurfaceView. The constructor only registers this
 * class as the holder's callback. surfaceCreated keeps the holder and opens the camera that
 * matches cameraFlag, and surfaceDestroyed releases the camera and drops the holder. switchCamera
 * flips the flag and reopens only while a surface exists. The preview callback is kept in a field
 * so that it is applied again on every reopen.
 */
package com.cydero.m95xiu.phive.studio;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AppLog;

/**
 * 主播摄像头：在给定的SurfaceView上预览。cameraFlag 1 为前置摄像头，0 为后置摄像头。
 * The camera opens when the surface is created and closes when it is destroyed or on release.
 */
public class CameraController implements SurfaceHolder.Callback {

    private Camera camera;
    private int cameraFlag;
    private SurfaceHolder holder;
    private Camera.PreviewCallback previewCallback;

    /** 开播配置页：全屏预览 (sv_vedio) 放在布局下面，默认前置摄像头 */
    public CameraController(Activity activity) {
        // Inserts a full-screen SurfaceView at index 0 of the content frame, so it lies under
        // every view added later, and starts with flag 1.
        this(activity, 1, addPreview(activity));
    }

    private static SurfaceView addPreview(Activity activity) {
        SurfaceView view = new SurfaceView(activity);
        view.setId(R.id.sv_vedio);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public CameraController(Activity activity, int cameraFlag, SurfaceView view) {
        this.cameraFlag = cameraFlag;
        // Nothing is opened here; opening waits for surfaceCreated, which supplies the holder that
        // setPreviewDisplay needs.
        view.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
        this.holder = null;
    }

    private void openCamera() {
        // Any flag other than 1, such as 0 or 2, selects the back camera.
        int facing = cameraFlag == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera whose facing matches is used; if none matches, camera stays null and no
        // preview runs.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(i);
                    camera.setPreviewDisplay(holder);
                    // previewCallback may still be null here; in that case no frames are delivered
                    // until setPreviewCallback is called.
                    camera.setPreviewCallback(previewCallback);
                    camera.startPreview();
                } catch (Exception e) {
                    AppLog.error("CameraController", "open camera failed: " + e.getMessage());
                    // Clears a half-opened camera so that later release or switchCamera calls see
                    // null.
                    release();
                }
                // Returns after the first match whether or not opening succeeded, so no other
                // camera with the same facing is tried.
                return;
            }
        }
    }

    /** 切换前后摄像头 */
    public void switchCamera() {
        // 1 becomes 0, and any other value becomes 1.
        cameraFlag = cameraFlag == 1 ? 0 : 1;
        release();
        // holder is null between surfaceDestroyed and the next surfaceCreated; then only the flag
        // changes, and the new side opens when the surface comes back.
        if (holder != null) {
            openCamera();
        }
    }

    /** 释放摄像头；cameraFlag 保留 */
    public void release() {
        if (camera != null) {
            // The callback is detached before stopping and releasing, so no frames go to
            // previewCallback from a camera that is being torn down.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public int getCameraFlag() {
        return cameraFlag;
    }

    /** 预览帧回调（录制端把帧交给推流） */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        // Stored even while no camera is open, so openCamera applies it on the next open.
        previewCallback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }
}
