/*
 * Shows one loyalty card: title, description, a status marker strip with a tinted image and label,
 * a status-dependent date line, a stamp grid and a cover over terminated cards. Child views are
 * looked up lazily by init, which only setConditionButtonListener triggers, so that call has to
 * come before updateWithInfo; LoyaltyStampsPage keeps this order. updateWithInfo passes the card
 * data to the marker-color and date helpers and to LoyaltyStampContainer. It also stores the
 * conditions text so a click handler can read it later through getConditions.
 */
package dk.dortenix.autoapps.DisplayElement.Module.LoyaltyModule;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.LoyaltyData.LoyaltyInfo;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoyaltyCardView extends FrameLayout{

    private TextView nameLabel, descriptionLabel, markerLabel, dateLabel;
    private ImageView markerImageView;
    private View coverView;
    private ImageButton conditionButton;
    private LoyaltyStampContainer stampContainer;

    /**
     * Conditions of the card last passed to updateWithInfo; null until then.
     */
    private String conditions;

    public LoyaltyCardView(Context context) {
        super(context);
    }

    public LoyaltyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoyaltyCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resolves child views by id and tints the help icon with the body text color; it runs once,
     * while conditionButton is still null.
     */
    private void init(){
        nameLabel = (TextView) findViewById(R.id.name_label);
        descriptionLabel = (TextView) findViewById(R.id.description_label);
        markerImageView = (ImageView) findViewById(R.id.strip_marker);
        markerLabel = (TextView) findViewById(R.id.strip_label);
        dateLabel = (TextView) findViewById(R.id.date_label);
        coverView = findViewById(R.id.cover_view);
        conditionButton = (ImageButton) findViewById(R.id.condition_button);

        conditionButton.setImageBitmap(Utility.createMaskImage(R.drawable.icn_help, VisualStyle.instance.general.bodyTextColor));

        stampContainer = (LoyaltyStampContainer) findViewById(R.id.stamp_container);
    }

    public void updateWithInfo(LoyaltyInfo info){
        nameLabel.setText(info.title);
        descriptionLabel.setText(info.description);

        int markerColor = getMarkerColor(info.status);

        markerImageView.setImageBitmap(Utility.createMaskImage(R.drawable.angle_line, markerColor));
        updateDateLabel(info.status, info.expirationDate, info.useDate);

        conditions = info.conditions;

        stampContainer.setStampList(info.stampList);

        // Terminated cards get the cover view on top; INVISIBLE rather than GONE keeps its layout
        // space when hidden.
        coverView.setVisibility(info.isTerminated() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Maps status to the strip tint: a fixed color for Finished, the style's primary color for
     * Used and body text color for Expired. Any other status returns 0, a fully transparent tint.
     */
    private int getMarkerColor(LoyaltyInfo.Status status){
        int color = 0;
        switch (status){
            case Finished:
                color = 0xFF3F8E48;
                break;
            case Used:
                color = VisualStyle.instance.general.primaryColor;
                break;
            case Expired:
                color = VisualStyle.instance.general.bodyTextColor;
                break;
        }
        return color;
    }

    private void updateDateLabel(LoyaltyInfo.Status status, Date expirationDate, Date useDate){
        // Built from the locale_code string resource and used by both date formats below.
        Locale locale = new Locale(Utility.context.getString(R.string.locale_code));
        switch (status){
            case Finished:
                markerLabel.setText(R.string.loyalty_finish_marker);
                // The alert color is cut to its RGB part and written as hex, e.g. 0xFFCC2200
                // becomes "0xCC2200". The formatted result is treated as HTML by Html.fromHtml.
                String dateValue = Utility.parseFutureDate(R.string.loyalty_finish_date, expirationDate,
                        String.format("0x%06X", (0xFFFFFF & VisualStyle.instance.general.alertColor)));
                dateLabel.setText(Html.fromHtml(dateValue), TextView.BufferType.SPANNABLE);
                break;

            case Used:
                markerLabel.setText(R.string.loyalty_used_marker);
                // Used cards show the day and month name only, e.g. "3. March" in an English
                // locale.
                SimpleDateFormat dateUsedFormat = new SimpleDateFormat("d. MMMM", locale);
                String dateUsedValue = dateUsedFormat.format(useDate);
                if (dateUsedValue == null){
                    dateLabel.setText(null);
                }
                else {
                    dateLabel.setText(Utility.context.getString(R.string.loyalty_used_date, dateUsedValue));
                }
                break;

            case Expired:
                markerLabel.setText(R.string.loyalty_expired_marker);
                // Expired cards show day, month and four-digit year as dotted numbers.
                SimpleDateFormat dateExpiredFormat = new SimpleDateFormat("dd.MM.yyyy", locale);
                String dateExpiredValue = dateExpiredFormat.format(expirationDate);
                if (dateExpiredValue == null){
                    dateLabel.setText(null);
                }
                else {
                    dateLabel.setText(Utility.context.getResources().getString(R.string.loyalty_expired_date, dateExpiredValue));
                }
                break;

            // Any other status, Inactive included, clears both labels.
            default:
                markerLabel.setText(null);
                dateLabel.setText(null);
                break;
        }
    }

    /**
     * This is also what triggers init, so it must run before updateWithInfo touches any child
     * view.
     */
    public void setConditionButtonListener(OnClickListener listener){
        if (conditionButton == null){
            init();
        }
        conditionButton.setOnClickListener(listener);
    }

    public String getConditions() {
        return conditions;
    }
}
