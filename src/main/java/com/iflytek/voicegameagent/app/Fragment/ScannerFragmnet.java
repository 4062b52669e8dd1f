package com.iflytek.voicegameagent.app.Fragment;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.dialog.DialogManager;

import java.io.IOException;

/**
 * Camera preview that reads QR codes from its frames. The first text read goes to the listener,
 * then nothing more is read until resetScanner.
 */
public class ScannerFragmnet extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final QRCodeReader reader = new QRCodeReader();

    private ScannerFragmentListener listener;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface = false;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private boolean scanned = false;

    public void setScannerFragmentListener(ScannerFragmentListener listener) {
        this.listener = listener;
    }

    public void resetScanner() {
        scanned = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scanner, container, false);
        surfaceHolder = ((SurfaceView) v.findViewById(R.id.scanner_preview)).getHolder();
        surfaceHolder.addCallback(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera.open returns null when the device has no back camera, and throws when the
            // camera is taken or not allowed.
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            DialogManager.showOpenCameraPermissionDialog();
            listener.onFailed();
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // The preview turns with the screen; Camera.open took the first back camera, id 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int screenDegrees = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        camera.setDisplayOrientation((info.orientation - screenDegrees + 360) % 360);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            setPreviewDisplay();
        }
        camera.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // The preview may start before the surface exists; it is attached here once it does.
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Frames come in NV21: the first width * height bytes are the luminance the reader needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        }
        // Set before the listener runs, which may call resetScanner at once.
        scanned = true;
        listener.onSucceed(text);
    }
}
