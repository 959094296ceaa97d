package com.norverex.yo_wastetrucks.Helpers;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;

/**
 * Reads a QR code from the luminance (Y) plane of each camera frame and reports the result to the
 * listener, one call per frame.
 */
public class QRCodeImageAnalyzer implements ImageAnalysis.Analyzer {

    private QRCodeFoundListener listener;

    public QRCodeImageAnalyzer(QRCodeFoundListener listener) {
        this.listener = listener;
    }

    @Override
    public void analyze(@NonNull ImageProxy image) {
        ImageProxy.PlaneProxy yPlane = image.getPlanes()[0];
        ByteBuffer byteBuffer = yPlane.getBuffer();
        byte[] imageData = new byte[byteBuffer.remaining()];
        byteBuffer.get(imageData);

        // Rows are rowStride bytes apart, of which the first width bytes belong to the frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                imageData,
                yPlane.getRowStride(), image.getHeight(),
                0, 0,
                image.getWidth(), image.getHeight(),
                false
        );

        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            Result result = new QRCodeReader().decode(binaryBitmap);
            listener.onQRCodeFound(result.getText());
        } catch (FormatException | ChecksumException | NotFoundException e) {
            listener.qrCodeNotFound();
        }

        // The camera sends no further frame until this one is closed.
        image.close();
    }
}
