/*
 * Scans QR codes from the camera preview. When the surface is created, the camera opens, draws
 * onto it and hands every preview frame to onPreviewFrame; when the surface is destroyed, the
 * callback is removed and the camera released. Each frame goes to ZXing as a luminance image of
 * the full preview size. A frame that fails to decode is dropped in favour of the next. The first
 * success sets found, starts OpenInoviceActivity with the text under "content" and finishes.
 */
package scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privelin.dzfp.R;
import com.privelin.dzfp.activity.OpenInoviceActivity;

/**
 * Shows the camera's preview and decodes its frames for a QR code; the first code found opens
 * the invoice screen with its text.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera camera;
	SurfaceView preview;
	RelativeLayout back_rl;
	QRCodeReader reader = new QRCodeReader();
	/**
	 * Set after the first decode so that frames already on their way are ignored.
	 */
	boolean found = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		preview = (SurfaceView) findViewById(R.id.capture_preview);
		back_rl = (RelativeLayout) findViewById(R.id.rl_back_capture);
		preview.getHolder().addCallback(this);
		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before release so that no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (found) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The luminance source reads the first width*height bytes of the default NV21 frame, which
		// form the Y plane, so no colour conversion is needed; a 640x480 preview uses 307200
		// bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			found = true;
			Intent intent = new Intent(this, OpenInoviceActivity.class);
			intent.putExtra("content", result.getText());
			startActivity(intent);
			finish();
		} catch (Exception e) {
			// no code in this frame
		}
	}
}
