/*
 * Opens the help and QR screens from the home menu. The help test checks that each link button
 * starts a view intent for its page. The QR test lays out the screen at phone size so the code
 * image gets drawn, and decodes that image with ZXing to compare it with the shown user number. It
 * then feeds the scanner's analyzer handmade camera frames, one holding a code and one blank,
 * built with a dynamic proxy.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.ImageProxy;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norverex.yo_wastetrucks.Helpers.QRCodeImageAnalyzer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

public class HelpAndQrTest extends AppTestBase {

    private <T extends android.app.Activity> T openFromMenu(int item) {
        // Each use signs in afresh, then opens the screen that the menu item starts.
        HomeActivity home = signInAsHauler();
        home.onOptionsItemSelected(new RoboMenuItem(item));
        return follow(home);
    }

    @Test
    public void helpLinksOpenTheSupportAndPrivacyPages() {
        HelpActivity help = openFromMenu(R.id.action_help);
        click(help, "Ask a question");
        // startedBy only reads the intent the activity started, so no browser is opened.
        Intent ask = startedBy(help);
        assertEquals(Intent.ACTION_VIEW, ask.getAction());
        assertEquals("https://haulerapp.example/contacts/", ask.getDataString());
        click(help, "Privacy policy");
        assertEquals("https://haulerapp.example/privacy-policy/", startedBy(help).getDataString());
    }

    @Test
    public void myCodeHoldsTheUserNumberAndAScannedCodeIsShown() throws Exception {
        // The tab at index 1 is selected before the code views are read.
        QR_Code_Tab qr = openFromMenu(R.id.action_qr_code);
        ((TabLayout) qr.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View root = qr.getWindow().getDecorView();
        // A measure and layout pass at 1080x1920 gives the views real sizes. settle then lets the
        // work that draws the code finish.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        settle();
        assertEquals("UP-1001", ((TextView) qr.findViewById(R.id.user_number)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_image)).getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("UP-1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        ScanQRCodeFragment scan = null;
        // Picks the scan fragment out of the fragments the tab screen hosts.
        for (Fragment fragment : qr.getSupportFragmentManager().getFragments())
            if (fragment instanceof ScanQRCodeFragment) scan = (ScanQRCodeFragment) fragment;
        QRCodeImageAnalyzer analyzer = new QRCodeImageAnalyzer(scan);
        // Each slot records whether that frame's close() was called. The last assertion requires
        // the analyzer to close a frame whether or not it decodes anything.
        boolean[] closed = new boolean[2];
        // The first frame carries 16 padding bytes per row, so the analyzer has to step through
        // rows by the row stride rather than by the width.
        analyzer.analyze(frame("UP-1003", 16, closed, 0));
        TextView shown = scan.getView().findViewById(R.id.qr_code_text);
        assertEquals("UP-1003", shown.getText().toString());
        // A blank frame decodes to nothing, and the previously shown text must stay.
        analyzer.analyze(frame(null, 0, closed, 1));
        assertEquals("UP-1003", shown.getText().toString());
        assertTrue(closed[0] && closed[1]);
    }

    /** A camera frame whose luminance rows are the code's width plus padding bytes apart. */
    private static ImageProxy frame(String text, int padding, boolean[] closed, int index) throws Exception {
        // With padding 16, the stride is 316 and the buffer holds 316 × 300 = 94,800 bytes.
        int size = 300, stride = size + padding;
        BitMatrix matrix = text == null ? new BitMatrix(size) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] luminance = new byte[stride * size];
        // Dark modules become 0. Light modules and the padding columns where x ≥ size become 255.
        for (int y = 0; y < size; y++)
            for (int x = 0; x < stride; x++) luminance[y * stride + x] = (byte) (x < size && matrix.get(x, y) ? 0 : 255);
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            public int getRowStride() { return stride; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(luminance); }
        };
        // Only getPlanes, getWidth, getHeight and close are answered. Any other ImageProxy call
        // throws, so an analyzer that starts using more methods fails loudly.
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[]{ImageProxy.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getPlanes": return new ImageProxy.PlaneProxy[]{plane};
                case "getWidth":
                case "getHeight": return size;
                case "close": closed[index] = true; return null;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }
}
