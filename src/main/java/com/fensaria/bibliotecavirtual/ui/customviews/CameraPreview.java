package com.fensaria.bibliotecavirtual.ui.customviews;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview; once its surface is ready, frames go to the preview callback and
 * autofocus starts with the autofocus callback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private Camera mCamera;
        private PreviewCallback previewCallback;
        private AutoFocusCallback autoFocusCallback;

        public CameraPreview(Context context, Camera camera, PreviewCallback previewCb,
                        AutoFocusCallback autoFocusCb) {
                super(context);
                mCamera = camera;
                previewCallback = previewCb;
                autoFocusCallback = autoFocusCb;
                // Registering here is what makes surfaceChanged run, so the camera starts only
                // once the surface exists.
                getHolder().addCallback(this);
        }

        /**
         * Nothing to do here; surfaceChanged always follows creation and does all the setup.
         */
        public void surfaceCreated(SurfaceHolder holder) {
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The camera is null when it could not be opened: there is nothing to show.
                if (mCamera == null)
                        return;
                try {
                        // Stopping first lets a later size or format change restart the preview on
                        // the new surface.
                        mCamera.stopPreview();
                        mCamera.setPreviewDisplay(holder);
                        mCamera.setPreviewCallback(previewCallback);
                        mCamera.startPreview();
                        // Autofocus is only valid on a running preview, so it comes after
                        // startPreview.
                        mCamera.autoFocus(autoFocusCallback);
                } catch (Exception e) {
                        // A failure is only logged; the view stays on screen without a working
                        // preview.
                        Log.d("DBG", "Error starting camera preview: " + e.getMessage());
                }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
                // The fragment releases the camera.
        }
}
