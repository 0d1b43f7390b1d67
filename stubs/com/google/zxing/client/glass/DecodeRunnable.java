// A working stand-in for zxing's Glass client decoder, which was never published as a library:
// run on its own thread, it decodes QR codes in the camera's preview frames with zxing core and
// hands the first one found after startScanning to the ResultHandler on the main thread.
package com.google.zxing.client.glass;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class DecodeRunnable implements Runnable, Camera.PreviewCallback {

    public interface ResultHandler {
        void getResult(Result result);
    }

    private final ResultHandler resultHandler;
    private final Camera camera;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private boolean running = true;
    private boolean scanning;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;

    public DecodeRunnable(ResultHandler resultHandler, Camera camera) {
        this.resultHandler = resultHandler;
        this.camera = camera;
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** Called on the main thread, as the camera is. */
    public void startScanning() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        synchronized (this) {
            frameWidth = size.width;
            frameHeight = size.height;
            scanning = true;
        }
        camera.setOneShotPreviewCallback(this);
    }

    /** Called on the main thread before the camera is released. */
    public synchronized void stop() {
        running = false;
        scanning = false;
        frame = null;
        mainHandler.removeCallbacksAndMessages(null);
        notifyAll();
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        if (scanning && frame == null) {
            frame = data;
            notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            byte[] data;
            int width;
            int height;
            synchronized (this) {
                while (running && frame == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                data = frame;
                width = frameWidth;
                height = frameHeight;
            }

            final Result result = decode(data, width, height);

            synchronized (this) {
                if (!running) {
                    return;
                }
                frame = null;
                if (result != null) {
                    scanning = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultHandler.getResult(result);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestFrame();
                        }
                    });
                }
            }
        }
    }

    private synchronized void requestFrame() {
        if (scanning) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private Result decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
