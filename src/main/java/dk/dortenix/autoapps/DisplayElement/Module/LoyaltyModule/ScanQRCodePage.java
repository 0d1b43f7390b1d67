/*
 * Camera page that scans QR codes, driven by the lifecycle of its preview surface. surfaceCreated
 * opens and configures the back camera, starts its preview and runs a ZXing DecodeRunnable on its
 * own thread. surfaceDestroyed stops that thread and releases the camera. A decoded result comes
 * back through setResult, which posts the code's text to the delegate. Camera failures are
 * reported through the delegate's cameraError instead of being thrown.
 */
package dk.dortenix.autoapps.DisplayElement.Module.LoyaltyModule;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.glass.CameraConfigurationManager;
import com.google.zxing.client.glass.DecodeRunnable;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;

import java.io.IOException;

public class ScanQRCodePage extends ModulePage implements SurfaceHolder.Callback{

    public interface Delegate{
        public void findQRCode(String code);
        public void cameraError(Exception error);
    }

    /**
     * Camera, decoder and thread exist only between surface creation and destruction, and are null
     * otherwise.
     */
    private Camera camera;
    private Thread decodeThread;
    private DecodeRunnable decodeRunnable;

    public Delegate delegate;

    public ScanQRCodePage() {
        super(R.layout.loyalty_scan_page);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Registers this page for surface callbacks, so camera work starts only once the surface
        // exists.
        surfaceHolder.addCallback(this);
    }

    @Override
    public String getName() {
        return "Loyalty Scan QRcode";
    }

    @Override
    public Integer getTitleID() {
        return R.string.loyalty_scan_title;
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        Log.i("autoapp_log", "Surface created");
        initCamera(holder);
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("autoapp_log", "Surface destroyed");
        // Decoding is stopped before the preview and the camera it reads from are released.
        if (decodeThread != null){
            decodeThread.interrupt();
            decodeThread = null;
        }
        if (decodeRunnable != null){
            decodeRunnable.stop();
            decodeRunnable = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void initCamera(SurfaceHolder holder){
        // An existing camera is reused, so only a freshly opened one gets configured.
        if (camera == null){
            // Open camera
            try{
                camera = Camera.open();
                // Without a back-facing camera open gives null, which is reported as a camera error.
                if (camera == null) {
                    throw new IllegalStateException("No back-facing camera");
                }
            }
            catch (Exception e){
                // Any failure to open is reported as the app's camera error, and setup stops with
                // no preview and no decoding.
                if (delegate != null){
                    delegate.cameraError(new ApplicationException(R.string.loyalty_camera_error));
                }
                return;
            }


            // Configure camera
            CameraConfigurationManager.configure(camera);
        }

        if (camera == null) {
            throw new IllegalStateException("Camera is null");
        }

        // A failed preview is only logged; decoding below still starts.
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException ioe) {
            Log.e("autoapp_log", "Cannot start preview", ioe);
        }

        // Start scanning
        decodeRunnable = new DecodeRunnable(new DecodeRunnable.ResultHandler() {
            @Override
            public void getResult(Result result) {
                setResult(result);
            }
        }, camera);
        // Decoding runs on its own thread, and its results return through the handler above into
        // setResult.
        decodeThread = new Thread(decodeRunnable);
        decodeThread.start();

        decodeRunnable.startScanning();
    }

    /**
     * May be called off the UI thread, so delivery is posted to the view. The delegate receives
     * only the decoded text.
     */
    void setResult(final Result result){
        Log.i("autoapp_tag", "Scan QR code: " + result);

        // Update view
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null){
                    delegate.findQRCode(result.getText());
                }
            }
        });

    }
}
