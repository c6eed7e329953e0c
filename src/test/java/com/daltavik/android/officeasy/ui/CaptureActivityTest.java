/*
 * Robolectric tests of the QR scanner screen, using native graphics. frame draws a QR code, or a
 * blank white picture, into a 240×240 bitmap. scanFrame writes that bitmap to a temporary PNG and
 * starts the scanner with the path in FRAME_PATH, and shown reads the result text. The tests check
 * three outcomes: a link starts the web page screen and finishes the scanner, plain text is shown
 * in place, and a blank frame shows the no-code message. A further test checks that a code with a
 * logo drawn over it still decodes.
 */
package com.daltavik.android.officeasy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.scancode.utils.LogoConfig;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.ui.Home.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

/** The camera is a device: each run hands the scanner a picture file as its frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    /**
     * The code is encoded at the bitmap's own size, so each pixel maps to exactly one cell of the
     * matrix, black where the cell is set. A null code leaves the frame plain white, which is the
     * no-code case.
     */
    private static Bitmap frame(String code, Map<EncodeHintType, ?> hints) throws Exception {
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        if (code != null) {
            BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240, hints);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    frame.setPixel(x, y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        return frame;
    }

    private static CaptureActivity scan(String code) throws Exception {
        // The UTF-8 character set hint keeps non-ASCII text intact through encoding and decoding.
        return scanFrame(frame(code, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8")));
    }

    private static CaptureActivity scanFrame(Bitmap frame) throws Exception {
        File file = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the scanner reads exactly the
            // pixels drawn.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra(CaptureActivity.FRAME_PATH, file.getPath());
        // The tests read the outcome right after setup returns, with no wait in between.
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    private static String shown(CaptureActivity screen) {
        return ((TextView) screen.findViewById(R.id.capture_result)).getText().toString();
    }

    @Test
    public void aScannedLinkOpensInTheWebPageAndOtherTextIsShown() throws Exception {
        CaptureActivity link = scan("https://www.daerweike.example/checkin?room=1203");
        Intent web = shadowOf(link).getNextStartedActivity();
        assertEquals(WebViewWithTopbarActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.daerweike.example/checkin?room=1203", web.getStringExtra("URL"));
        // A link makes the scanner finish after it launches the web page.
        assertTrue(link.isFinishing());

        CaptureActivity text = scan("会议室 A-1203 签到码 5821");
        // Text that is not a link starts nothing and is shown on the scanner screen itself.
        assertNull(shadowOf(text).getNextStartedActivity());
        assertEquals("会议室 A-1203 签到码 5821", shown(text));

        assertEquals("未识别到二维码", shown(scan(null)));
    }

    @Test
    public void aCodeWithTheLogoAddedStillScans() throws Exception {
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap code = frame("room A-1203 code 5821",
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
        assertEquals("room A-1203 code 5821", shown(scanFrame(new LogoConfig().modifyLogo(code, logo))));
    }
}
