/*
 * Shows a live camera preview and hands each preview frame to a ZXing MultiFormatReader until one
 * frame decodes, then returns the text to the caller and closes. The camera is opened in
 * surfaceCreated and released in surfaceDestroyed or right after a successful decode, so its
 * lifetime follows the preview surface. onPreviewFrame relies on previewSize having been read in
 * surfaceCreated before the preview callback was registered.
 */
package com.soltaVia.cebActivity.BarCodeActivitys;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.pellevel.PellevelTools;
import com.soltaVia.cebActivity.R;

import java.io.IOException;

/**
 * 条码扫描界面：相机预览帧交给ZXing解码，扫到后以结果码2001把条码文字（"barcode"）交回调用者
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** AppendPaymentFragment只在这个结果码下读取"barcode" */
    private static final int RESULT_CODE_SCANNED = 2001;

    /**
     * Null whenever the camera is not held; onPreviewFrame checks this to drop frames that arrive
     * after release.
     */
    Camera camera;
    /**
     * Read after the focus parameters are applied, and used to size every frame passed to the
     * decoder.
     */
    private Camera.Size previewSize;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode);
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // Android 3.0以前的相机预览需要这种类型的Surface
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera is opened only once the surface exists, in surfaceCreated.
        holder.addCallback(this);
    }

    /**
     * 预览Surface建好后打开相机；Surface在界面不可见时销毁，相机随之释放
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable, and
            // the catch below turns that into a toast and finish().
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is requested only when the device lists it; otherwise the default
            // focus mode stays.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            // Registered after previewSize is set, so the first delivered frame already has its
            // dimensions.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // 相机不可用（没有相机或被占用）
            PellevelTools.writeLog(e);
            Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
            // finish() returns to the caller without a result code of 2001, so no barcode is read.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    /**
     * Does nothing when camera is already null, so surfaceDestroyed after a successful decode does
     * not release twice. The callback is cleared before stopPreview so no frame is delivered for a
     * released camera.
     */
    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 解码一帧预览（YUV格式，前width*height字节为亮度）；解不出就等下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame can still arrive after closeCamera; it is ignored here.
        if (camera == null) {
            return;
        }
        // The whole frame is the luminance area, with no crop: for a 640x480 preview the decoder
        // reads the first 307200 bytes, which is the Y plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        try {
            Result result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Released before finish so no further frames are decoded after a hit.
            closeCamera();
            setResult(RESULT_CODE_SCANNED, new Intent().putExtra("barcode", result.getText()));
            finish();
        } catch (ReaderException e) {
            // 这一帧里没有可识别的条码
        } finally {
            // Runs after success and failure alike, clearing the reader's state between frames.
            multiFormatReader.reset();
        }
    }
}
