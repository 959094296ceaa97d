/*
 * Scans QR codes from the back camera on the "Scan" tab. onCreateView either starts the camera at
 * once or asks for permission, and the permission result starts it if granted. startCamera waits
 * for CameraX's provider on the main thread, then binds a preview and an image analysis to this
 * fragment's lifecycle. QRCodeImageAnalyzer reports each frame back through onQRCodeFound or
 * qrCodeNotFound. Both run on the main thread, so the TextView can be updated directly.
 */
package com.norverex.yo_wastetrucks;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;
import com.norverex.yo_wastetrucks.Helpers.QRCodeFoundListener;
import com.norverex.yo_wastetrucks.Helpers.QRCodeImageAnalyzer;

/**
 * Tab "Scan": the back camera's preview, whose frames are searched for a QR code. The text of the
 * last code found is shown under the preview.
 */
public class ScanQRCodeFragment extends Fragment implements QRCodeFoundListener {

    /**
     * Matched in onRequestPermissionsResult to recognise this fragment's own request.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0;

    private View rootView;
    private PreviewView previewView;
    private TextView qrCodeText;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    public ScanQRCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan_qr_code, container, false);

        previewView = rootView.findViewById(R.id.preview_view);
        qrCodeText = rootView.findViewById(R.id.qr_code_text);

        requestCamera();

        return rootView;
    }

    private void requestCamera() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // The fragment's own requestPermissions delivers the answer to this fragment's
            // onRequestPermissionsResult, not just to the activity.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // One permission was asked for, so exactly one result is expected. An empty array, as
            // when the request is interrupted, counts as denied.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                Toast.makeText(getContext(), "Camera permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Without a camera, or without CameraX's default configuration in the manifest, getting the
     * provider or binding to it fails. The tab then stays open without a preview.
     */
    private void startCamera() {
        try {
            cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext());
        } catch (IllegalStateException e) {
            Toast.makeText(getContext(), "Error starting camera " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener runs on the main executor, so the Toast and the view work inside it are on
        // the UI thread.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // The future has completed by the time the listener runs, so get() returns
                    // without blocking.
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindCameraPreview(cameraProvider);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Error starting camera " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, ContextCompat.getMainExecutor(requireContext()));
    }

    private void bindCameraPreview(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        // Only the newest frame is kept while the analyzer is busy.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();
        // The analyzer runs on the main thread. Decoding therefore shares time with the UI, and
        // the listener may touch views.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(requireContext()), new QRCodeImageAnalyzer(this));

        // Binding to the fragment makes CameraX stop and restart the camera along with the
        // fragment's lifecycle.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview);
    }

    @Override
    public void onQRCodeFound(String qrCode) {
        // Each new code replaces the previous text.
        qrCodeText.setText(qrCode);
    }

    @Override
    public void qrCodeNotFound() {
        // Frames without a code leave the last text found on screen.
    }
}
