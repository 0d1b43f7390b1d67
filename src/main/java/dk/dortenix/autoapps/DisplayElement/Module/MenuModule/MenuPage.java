/*
 * Builds a grid of menu buttons from a list of SegueInfo, with rows of columnCount buttons. Each
 * button gets the segue's title, an icon loaded from its URL and the style's colours.
 * updateButtons clears the container first, so each call replaces the whole grid. A tap on a
 * button hands its segue to the caller's handler.
 */
package dk.dortenix.autoapps.DisplayElement.Module.MenuModule;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.List;

/**
 * Page of segue buttons, three a row, in the colours of a menu style.
 */
public class MenuPage extends ModulePage {

    /**
     * Buttons per row; 7 segues give rows of 3, 3 and 1.
     */
    private static final int columnCount = 3;

    public interface MenuButtonHandler {
        void action(SegueInfo segueInfo);
    }

    public MenuPage() {
        super(R.layout.menu_page);
    }

    /**
     * Replaces the buttons with one a segue, in list order.
     */
    public void updateButtons(List<SegueInfo> segueList, final VisualStyle.MenuStyle style, final MenuButtonHandler handler) {
        ViewGroup buttonContainer = (ViewGroup) findViewById(R.id.button_container);
        buttonContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(Utility.context);
        LinearLayout row = null;
        for (int i = 0; i < segueList.size(); i++) {
            // A new row starts at index 0, 3, 6 and so on, so row is set before the first button
            // is added to it.
            if (i % columnCount == 0) {
                row = new LinearLayout(Utility.context);
                // A short last row keeps the buttons at a third of the width.
                row.setWeightSum(columnCount);
                buttonContainer.addView(row);
            }

            final SegueInfo segue = segueList.get(i);
            // Inflated against row for its layout params but not attached, so the addView below is
            // what places it.
            View button = inflater.inflate(R.layout.menu_button, row, false);
            button.setBackgroundColor(style.buttonColor);
            row.addView(button);

            TextView titleLabel = (TextView) button.findViewById(R.id.button_title);
            titleLabel.setText(segue.title);
            titleLabel.setTextColor(style.titleColor);

            final ImageView iconView = (ImageView) button.findViewById(R.id.icon_view);
            // The icon arrives later; the callback tints the loaded bitmap with the style's icon
            // colour before setting it.
            UrlImageViewHelper.loadUrlDrawable(Utility.context, segue.icon, new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    iconView.setImageBitmap(Utility.createMaskImage(loadedBitmap, style.iconColor));
                }
            });

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // segue is a fresh final per loop pass, so each button hands on its own segue.
                    handler.action(segue);
                }
            });
        }
    }
}
