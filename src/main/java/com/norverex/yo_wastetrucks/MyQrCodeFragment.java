/*
 * Shows the signed-in user's up_number as a square QR bitmap with the number under it.
 * onCreateView reads the number from the saved session, and generateQrCode turns ZXing's BitMatrix
 * into black and white pixels. Each time the view is created, the code is built afresh.
 */
package com.norverex.yo_wastetrucks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norverex.yo_wastetrucks.Utilities.App;

/**
 * Tab "My code": the signed-in user's up_number as a QR code, with the number under it.
 */
public class MyQrCodeFragment extends Fragment {

    /**
     * The size requested from QRCodeWriter, in pixels. ZXing scales the modules and the margin
     * into at least this size, so the matrix's actual width and height are read back below.
     */
    private static final int QR_CODE_SIZE = 512;

    private View rootView;
    private ImageView qrCodeImage;
    private TextView userNumberField;

    public MyQrCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_qr_code, container, false);

        qrCodeImage = rootView.findViewById(R.id.qr_code_image);
        userNumberField = rootView.findViewById(R.id.user_number);

        String userNumber = App.getInstance().getUserSession().getUp_number();
        qrCodeImage.setImageBitmap(generateQrCode(userNumber));
        userNumberField.setText(userNumber);

        return rootView;
    }

    private Bitmap generateQrCode(String text) {
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so pixel (x, y) sits at y*width+x. For
                    // example, with width 512, pixel (3, 2) is index 1027. Set modules become
                    // black and all others white.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // A null bitmap leaves the ImageView empty while the number is still shown.
            return null;
        }
    }
}
