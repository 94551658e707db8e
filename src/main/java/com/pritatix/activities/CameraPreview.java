/*
 * Shows a camera's live preview on a SurfaceView. The view registers itself as its own surface
 * callback, and each surfaceChanged with a live surface runs initCamera. initCamera rotates the
 * preview, attaches it to the surface, starts it and requests one autofocus when the device
 * reports that feature. stopPreview stops and releases the camera and clears the reference, so
 * setCamera has to supply a new camera before the surface next changes.
 */
package com.pritatix.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pritatix.fragment.BarcodeFragment;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public boolean mSurfaceCreated = true;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    Context mContext;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;
    public int cameraWidth;
    public int cameraHeight;
    BarcodeFragment fragment;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb, BarcodeFragment fragment) {
        super(context);
        this.mContext = context;
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        this.fragment = fragment;
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push buffers mark the surface for camera frames on older Android versions; newer
        // versions set this type on their own.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("surfaceCreated", "called");
        try {
            mCamera.setPreviewDisplay(holder);
            mSurfaceCreated = true;
        } catch (Exception e) {
            Log.d("DBG", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("surfaceDestroyed", "called");
        mSurfaceCreated = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.v("surfaceChanged", "calledddd");
        // A holder without a surface cannot host the preview, so the camera is started only once a
        // surface exists.
        if (mHolder.getSurface() == null) {
            return;
        }
        initCamera();
    }

    public void setCamera(Camera camera) {
        this.mCamera = camera;
    }

    public void initCamera() {
        try {
            // Rotates the preview by 90 degrees before it starts; a failure in any of these steps
            // is only logged.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            PackageManager pm = mContext.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                mCamera.autoFocus(autoFocusCallback);
            }
        } catch (Exception e) {
            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
