/*
 * Scans QR codes by passing each camera preview frame, or one image named by the framePath extra,
 * to a single shared zxing QRCodeReader. The first successful decode sets scanned and releases the
 * camera. It then either opens an http(s) result in a web view and closes this screen, or prints
 * the text. The camera opens only after the preview surface exists and camera permission is
 * granted, and it is released when the surface is destroyed. The image path is decoded in
 * onCreate, before the surface callback, so a hit there keeps the camera from opening at all.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：相机预览的每一帧交给zxing识别二维码。识别出的链接在WebViewWithTopbarActivity中打开，其他文字显示在下方。
 * 相机是设备：Intent的"framePath"可以给出一张图片的路径，代替相机的一帧按同样的方式识别。
 */
public class CaptureActivity extends BaseAppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String FRAME_PATH = "framePath";

    /**
     * One reader serves every decode call. decode(LuminanceSource) resets it in finally so that
     * state from one frame does not carry into the next.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private TextView resultTv;
    /**
     * Set once a code has been read. surfaceCreated checks it, so a surface created after a result
     * does not restart the camera.
     */
    private boolean scanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        ((TextView) findViewById(R.id.title_name_tv)).setText("扫一扫");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultTv = (TextView) findViewById(R.id.capture_result);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);

        String framePath = getIntent().getStringExtra(FRAME_PATH);
        if (framePath != null) {
            Bitmap frame = BitmapFactory.decodeFile(framePath);
            // A path that cannot be turned into a bitmap and an image with no QR code both end in
            // the same message.
            if (frame == null || !decode(frame)) {
                resultTv.setText("未识别到二维码");
            }
        }
    }

    /** 识别一帧图片；识别出二维码时返回true。 */
    public boolean decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // getPixels fills ARGB rows with a stride equal to width, the packing RGBLuminanceSource
        // takes. All width*height ints are held at once, e.g. 4,000,000 for a 2000x2000 image.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private boolean decode(LuminanceSource source) {
        try {
            // ReaderException covers not-found, checksum and format failures. Any frame without a
            // readable code therefore just returns false, and the next preview frame gets its
            // turn.
            show(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
            return true;
        } catch (ReaderException e) {
            return false;
        } finally {
            reader.reset();
        }
    }

    private void show(String text) {
        scanned = true;
        // The camera is stopped before acting on the result so no further preview frames arrive
        // and call show again.
        stopCamera();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebViewWithTopbarActivity.class);
            intent.putExtra("URL", text);
            intent.putExtra("title", "扫一扫");
            startActivity(intent);
            finish();
        } else {
            resultTv.setText(text);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        if (scanned) {
            return;
        }
        performCodeWithPermission("扫一扫需要使用相机", new PermissionCallback() {
            @Override
            public void hasPermission() {
                try {
                    camera = Camera.open();
                    // This rotates only what is displayed. The byte arrays passed to
                    // onPreviewFrame stay in the sensor's orientation.
                    camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(holder);
                    camera.setPreviewCallback(CaptureActivity.this);
                    camera.startPreview();
                } catch (Exception e) {
                    // Releases whatever part of the camera was set up before the failure, e.g.
                    // when Camera.open succeeds but setPreviewDisplay throws.
                    stopCamera();
                    resultTv.setText("无法打开相机");
                }
            }

            @Override
            public void noPermission() {
                resultTv.setText("没有相机权限，无法扫描");
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole preview size is used with no crop. PlanarYUVLuminanceSource reads only the
        // first width*height bytes as luminance, which is the Y plane of the camera's default NV21
        // preview format.
        decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera once the preview surface is gone. surfaceCreated opens
        // it again unless a code was already read.
        stopCamera();
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is removed before stopping so no frame is delivered during release.
            // camera is then nulled, so repeated calls do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
