package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for QRCodeReaderView 2.x ({@code com.dlazaro66.qrcodereaderview}, not served), the camera preview that
 * reads QR codes. The camera device is not on this host: the view's surface stands for the preview, and the
 * preview frames (NV21, the surface's size) come in through {@link #onPreviewFrame}, as the camera delivers them.
 * Each frame is decoded with zxing and the text handed to the listener on the main thread, as the library does.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final QRCodeReader reader = new QRCodeReader();
	private OnQRCodeReadListener listener;
	private int previewWidth;
	private int previewHeight;
	private boolean previewing;
	private boolean torchEnabled;
	private long autofocusIntervalMs;

	public QRCodeReaderView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
		this.listener = onQRCodeReadListener;
	}

	public void setTorchEnabled(boolean enabled) {
		this.torchEnabled = enabled;
	}

	public void setAutofocusInterval(long autofocusIntervalInMs) {
		this.autofocusIntervalMs = autofocusIntervalInMs;
	}

	public void stopCamera() {
		previewing = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewing = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		previewWidth = width;
		previewHeight = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewing = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!previewing || listener == null || previewWidth <= 0 || previewHeight <= 0) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
		final Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException noCodeInFrame) {
			return;
		} finally {
			reader.reset();
		}
		ResultPoint[] found = result.getResultPoints();
		final PointF[] points = new PointF[found == null ? 0 : found.length];
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointF(found[i].getX(), found[i].getY());
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onQRCodeRead(result.getText(), points);
				}
			}
		});
	}
}
