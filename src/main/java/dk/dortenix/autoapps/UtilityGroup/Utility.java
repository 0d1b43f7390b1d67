/*
 * Static helpers used across the app, all working through the static context field, which must be
 * set before any of them is called. initialize caches the screen size, the density and the current
 * UTC offset of the default time zone, which cropBitmapForBackground and the date formatters later
 * read. The other helpers load fonts from assets, tint mask images, show toasts and the browser,
 * and format expiry and future dates as localized strings. They also remove cached image files and
 * read the package version.
 */
package dk.dortenix.autoapps.UtilityGroup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import dk.dortenix.SID220312.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Utility {

    public static void initialize() {
        loadDeviceSize();
        loadTimeZone();
        checkDeviceToken();
    }

    /**
     * Every helper reads this context, and initialize uses it immediately, so it must be assigned
     * first.
     */
    public static Context context;
    public static int deviceWidth = 0;
    public static int deviceHeight = 0;
    public static float deviceScale = 1;
    /**
     * Milliseconds to add to UTC to get local time, taken once in initialize for that instant.
     */
    public static long timeZoneOffset = 0;

    private static void loadDeviceSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
        deviceScale = metrics.density;
    }

    private static void loadTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        timeZoneOffset = tz.getOffset(cal.getTimeInMillis());
    }

    private static void checkDeviceToken() {
        // Only logs when a token is already available; getToken returns null while none has been
        // issued yet.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        if (deviceToken != null) {
            Log.i("autoapp_log", "Device token received");
        }
    }

    // Fonts management
    public static Typeface parseFont(String fontName) {
        // Tries an .otf asset, then a .ttf asset, then a system family of that name; for example,
        // "Roboto" is looked up as fonts/Roboto.otf first.
        Typeface font = getCustomFont("fonts/" + fontName + ".otf");
        if (font == null) {
            font = getCustomFont("fonts/" + fontName + ".ttf");
        }
        if (font == null) {
            font = Typeface.create(fontName, Typeface.NORMAL);
        }
        return font;
    }

    private static Typeface getCustomFont(String asset) {
        Typeface tf = null;
        try {
            // Any failure, such as a missing asset, is swallowed and reported as null, so
            // parseFont can move on to the next option.
            tf = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {}
        return tf;
    }

    // Optionally translates specified images from applications resources to background using mask image
    @Nullable
    public static Bitmap createMaskImage(int maskId, int color) {
        return createMaskImage(maskId, color, null);
    }

    @Nullable
    public static Bitmap createMaskImage(int maskId, int color, int backgroundId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // ARGB_8888 keeps the alpha channel that the mask loop depends on.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), backgroundId, opt);
        return createMaskImage(maskId, color, background);
    }

    @Nullable
    public static Bitmap createMaskImage(int maskId, int color, @Nullable Bitmap background) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap maskImage = BitmapFactory.decodeResource(context.getResources(), maskId, opt);

        return createMaskImage(maskImage, color, background);
    }

    // Apply mask image to specified background
    @Nullable
    public static Bitmap createMaskImage(@Nullable Bitmap maskImage, int color) {
        return createMaskImage(maskImage, color, null);
    }

    // Apply mask image to specified background, returns @colored image@ instead of mask
    @Nullable
    public static Bitmap createMaskImage(@Nullable Bitmap maskImage, int color, @Nullable Bitmap background) {
        if (maskImage == null) {
            return null;
        }

        // A mutable copy is needed for setPixel, while pixels are still read from the original.
        Bitmap mask = maskImage.copy(Bitmap.Config.ARGB_8888, true);
        int bitmapWidth = mask.getWidth();
        int bitmapHeight = mask.getHeight();

        for (int y = 0; y < bitmapHeight; ++y) {
            for (int x = 0; x < bitmapWidth; ++x) {
                // getPixel returns ARGB as a signed int, so opaque colors are negative; adding
                // 2^32 gives the unsigned value, so -16777216 becomes 0xFF000000.
                long pixel = maskImage.getPixel(x, y);
                if (pixel < 0) {
                    pixel += 0x100000000L;
                }
                // Values up to 0x00FFFFFF have alpha 0, so fully transparent pixels stay
                // transparent in the mask.
                if (pixel <= 0x0FFFFFF) {
                    pixel = 0;
                }
                else {
                    // The new alpha is 255 minus the blue byte, and RGB is kept. Opaque black
                    // 0xFF000000 keeps alpha 255, and opaque white 0xFFFFFFFF becomes 0x00FFFFFF,
                    // so dark mask areas show the color and light ones vanish.
                    int alpha = 0xFF - (int) (pixel % 0x100);
                    pixel = pixel % 0x1000000 + 0x1000000L * alpha;
                }
                mask.setPixel(x, y, (int) pixel);
            }
        }

        Bitmap maskedBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The canvas is filled with the solid color; DST_IN then keeps that color only where the
        // mask has alpha, scaled by it.
        canvas.drawColor(color);

        canvas.drawBitmap(mask, 0, 0, paint);
        // With no xfermode the paint draws source-over in the background step.
        paint.setXfermode(null);

        if (background != null) {
            Bitmap colorMaskedBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas colorCanvas = new Canvas(colorMaskedBitmap);
            // The background is drawn at the origin and clipped to the mask's size, and the tinted
            // shape goes on top of it.
            colorCanvas.drawBitmap(background, 0, 0, paint);
            colorCanvas.drawBitmap(maskedBitmap, 0, 0, paint);

            maskedBitmap = colorMaskedBitmap;
        }

        return maskedBitmap;
    }

    // Custom browser call
    public static void showBrowser(Uri uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(browserIntent);
    }

    // Toast
    public static void showToast(int stringId) {
        Toast toast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    // Date management
    public static String parseExpireDate(Date expireDate) {
        if (expireDate == null) {
            return null;
        }

        Date currentDate = Calendar.getInstance().getTime();

        // Dividing shifted millis by the length of a day gives a local day number, so the
        // difference counts calendar days, not 24-hour spans; for example, 23:00 today to 01:00
        // tomorrow counts as 1.
        long distDate = (expireDate.getTime() + timeZoneOffset) / (24 * 3600 * 1000);
        long currentDistDate = (currentDate.getTime() + timeZoneOffset) / (24 * 3600 * 1000);
        long distMonth = distDate - currentDistDate;

        if (distMonth < 0) {
            return context.getString(R.string.time_expired);
        }
        else if (distMonth == 0) {
            return context.getString(R.string.time_expire_today);
        }
        else {
            // For a later day, the phrase from parseFutureDate is inserted into the
            // time_expire_time string.
            return parseFutureDate(R.string.time_expire_time, expireDate);
        }
    }

    // data format:
    // < 0 - Past
    // 0 - Today
    // 1 - 30 - "X days"
    // 31 - 59 - "1 month X days"
    // later - rounded months, then years from 12 months on
    public static String parseFutureDate(Date sourceDate) {
        if (sourceDate == null) {
            return null;
        }

        Date currentDate = Calendar.getInstance().getTime();

        long distDate = (sourceDate.getTime() + timeZoneOffset) / (24 * 3600 * 1000);
        long currentDistDate = (currentDate.getTime() + timeZoneOffset) / (24 * 3600 * 1000);
        long distMonth = distDate - currentDistDate;

        if (distMonth < 0) {
            return context.getString(R.string.time_past);
        }
        else if (distMonth == 0) {
            return context.getString(R.string.time_today);
        }
        // Till 30 days use days - 32 days -> 1 month 2 days
        else if (distMonth == 1) {
            // A single day uses the singular resource; the plural one covers 2 to 30 days.
            return context.getString(R.string.time_day, 1);
        }
        else if (distMonth <= 30) {
            return context.getString(R.string.time_days, distMonth);
        }
        else if (distMonth <= 59) {
            // 31 to 59 days read as one month plus the days beyond 30; for example, 45 days gives
            // time_month(1) and time_days(15) joined by a space.
            return context.getString(R.string.time_month, 1) + " "
                    + context.getString(R.string.time_days, distMonth - 30);
        }
        else {
            // From 60 days on, the count is rounded to 30-day months; for example, 75 days is 2.5
            // and rounds to 3.
            int monthCount = Math.round(distMonth / 30.0f);

            // In case of years
            if (monthCount <= 1) {
                return context.getString(R.string.time_month, 1);
            }
            if (monthCount <= 11) {
                return context.getString(R.string.time_months, monthCount);
            }

            if (monthCount == 12) {
                return context.getString(R.string.time_year, 1);
            }

            // Years are whole months divided by 12 and rounded down; for example, 400 days gives
            // 13 months and so 1 year, while 730 days gives 24 months and 2 years.
            return context.getString(R.string.time_years, monthCount / 12);
        }
    }

    public static String parseFutureDate(int messageId, Date sourceDate) {
        String dateMsg = parseFutureDate(sourceDate);
        if (dateMsg == null) {
            return null;
        }

        // The phrase is the first format argument of messageId; a null date gives null rather than
        // a string.
        return context.getString(messageId, dateMsg);
    }

    public static String parseFutureDate(int messageId, Date sourceDate, String text) {
        String dateMsg = parseFutureDate(sourceDate);
        if (dateMsg == null) {
            return null;
        }

        return context.getString(messageId, dateMsg, text);
    }

    // Cache management
    public static void cleanUpImageCache() {
        try {
            String[] list = context.getFilesDir().list();
            if (list != null) {
                // Only files directly in the app's files directory with this suffix are removed; a
                // failed delete is ignored, and any exception is printed and stops the loop.
                final String imageExtension = ".urlimage";
                for (String file : list) {
                    if (file.endsWith(imageExtension)) {
                        File imageFile = new File(context.getFilesDir().getAbsolutePath() + "/" + file);
                        imageFile.delete();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Image transform
    @Nullable
    public static Bitmap cropBitmapForBackground(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // check for background aspect ratio
        int neededHeight = deviceHeight * bitmap.getWidth() / deviceWidth;

        // cut the part below the screen aspect ratio
        if (bitmap.getHeight() > neededHeight) {
            // Relies on initialize having filled the screen size. On a 1080x1920 screen, a
            // 540x1200 bitmap needs 960 rows, so only its top 960 rows are copied; a bitmap no
            // taller than that is returned as the same object.
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap.getWidth(), neededHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);

            Rect rect = new Rect(0, 0, bitmap.getWidth(), neededHeight);
            canvas.drawBitmap(bitmap, rect, rect, null);
            return croppedBitmap;
        }

        return bitmap;
    }

    // Version management
    public static String getVersionName() {
        // Returns an empty string if the package info cannot be read; getBuildNumber returns 0 in
        // the same case.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {}
        return version;
    }

    public static int getBuildNumber() {
        int version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (Exception e) {}
        return version;
    }
}
