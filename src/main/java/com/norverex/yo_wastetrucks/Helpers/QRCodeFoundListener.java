/*
 * Callback pair: one receives the decoded QR text, the other signals that no code was found.
 */
package com.norverex.yo_wastetrucks.Helpers;

public interface QRCodeFoundListener {
    void onQRCodeFound(String qrCode);
    void qrCodeNotFound();
}
