/*
 * Tests Utility helpers and the style manager in isolation: the wording of future and expiry dates
 * at their day borders, the mask image built from a bitmap, and how StyleViewManager colours each
 * child view according to its tag.
 */
package dk.dortenix.autoapps;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.*;
import android.view.View;
import android.widget.*;

import dk.dortenix.autoapps.UtilityGroup.Style.StyleViewManager;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilityRulesTest extends AppTestBase {

    @Before
    public void context() {
        Utility.context = RuntimeEnvironment.getApplication();
    }

    private static Date inDays(int days) {
        // Offsets now by whole days in milliseconds; the long literal keeps 720 * 86400000, which
        // is 62208000000, from overflowing int.
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    @Test
    public void futureAndExpireDatesAtTheirBorders() {
        List<String> texts = new ArrayList<>();
        // The expected texts fix the borders: 30 days is still "30 days" and 31 gives "1 month 1
        // days", so a month counts as 30 days; 60 gives 2 months, 330 gives 11 months and 360
        // gives 1 year.
        for (int days : new int[] {-1, 0, 1, 30, 31, 59, 60, 330, 360, 720}) {
            texts.add(Utility.parseFutureDate(inDays(days)));
        }
        assertEquals(Arrays.asList("passed", "today", "1 day", "30 days", "1 month 1 days", "1 month 29 days", "2 months",
                "11 months", "1 year", "2 years"), texts);
        assertEquals(Arrays.asList("Expired", "Expires today", "Expires in 1 day"), Arrays.asList(Utility.parseExpireDate(inDays(-1)),
                Utility.parseExpireDate(inDays(0)), Utility.parseExpireDate(inDays(1))));
    }

    @Test
    public void maskImageColoursDarkPixelsAndClearsLightAndTransparentOnes() {
        // One row of black, white and transparent pixels: only the dark pixel takes the colour,
        // and the other two come out with alpha 0.
        Bitmap source = Bitmap.createBitmap(new int[] {Color.BLACK, Color.WHITE, Color.TRANSPARENT}, 3, 1, Bitmap.Config.ARGB_8888);
        Bitmap mask = Utility.createMaskImage(source, Color.RED);
        assertEquals(Color.RED, mask.getPixel(0, 0));
        assertEquals(0, Color.alpha(mask.getPixel(1, 0)));
        assertEquals(0, Color.alpha(mask.getPixel(2, 0)));
    }

    @Test
    public void styleTagsColourViewsByTheirKind() {
        Context context = Utility.context;
        TextView title = new TextView(context), other = new TextView(context);
        Button action = new Button(context), delete = new Button(context);
        EditText field = new EditText(context);
        other.setTextColor(Color.GREEN);
        LinearLayout group = new LinearLayout(context);
        // Tags pair with views by index; the unknown tag must leave the preset green text colour
        // untouched.
        String[] tags = {"topbar", "primary_action", "DeleteButton", "background", "unknown"};
        View[] views = {title, action, delete, field, other};
        for (int i = 0; i < views.length; i++) {
            views[i].setTag(tags[i]);
            group.addView(views[i]);
        }
        StyleViewManager.instance().styleView(group);

        VisualStyle.GeneralStyle style = VisualStyle.instance.general;
        assertEquals(style.topBarTitleColor, title.getCurrentTextColor());
        assertTrue(title.getTypeface().isBold());
        assertEquals(style.primaryActionColor, ((GradientDrawable) action.getBackground()).getColor().getDefaultColor());
        assertEquals(style.primaryActionTitleColor, action.getCurrentTextColor());
        // DeleteButton gets a red ColorDrawable and background a transparent one with the body
        // text colour, while primary_action gets a GradientDrawable in the primary colour.
        assertEquals(Color.RED, ((ColorDrawable) delete.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) field.getBackground()).getColor());
        assertEquals(style.bodyTextColor, field.getCurrentTextColor());
        assertEquals(Color.GREEN, other.getCurrentTextColor());
    }
}
