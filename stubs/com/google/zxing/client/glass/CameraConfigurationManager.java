// A plain stand-in for zxing's Glass client camera setup, which was never published as a
// library: it sets the camera up for DecodeRunnable.
package com.google.zxing.client.glass;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.util.List;

public class CameraConfigurationManager {
    // Larger frames decode slowly and gain nothing for a QR code held up to the camera.
    private static final int MAX_PREVIEW_PIXELS = 1280 * 960;

    public static void configure(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // DecodeRunnable reads the luminance plane that NV21 frames start with.
        parameters.setPreviewFormat(ImageFormat.NV21);

        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int pixels = size.width * size.height;
            if (pixels <= MAX_PREVIEW_PIXELS && (best == null || pixels > best.width * best.height)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // The app runs in portrait only, while a back camera's sensor lies in landscape.
        camera.setDisplayOrientation(90);
    }
}
