/*
 * Renders one storyline entry into a row layout and routes its link button to a delegate. setInfo
 * fills every child view and sets visibility in both directions, so a view reused for another
 * entry keeps nothing from the previous one. The delegate is read when the button is clicked
 * rather than when setInfo runs, so it may be assigned afterwards.
 */
package dk.dortenix.autoapps.DisplayElement.Module.Storyline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.StorylineData.StorylineInfo;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StorylineInfoView extends LinearLayout
{
    /**
     * Receives link taps, with the entry title passed along with the link.
     */
    public interface Delegate
    {
        void showWebLink(String title, String link);
    }

    public Delegate delegate;

    public StorylineInfoView(Context context)
    {
        super(context);
    }

    public StorylineInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StorylineInfoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setInfo(final StorylineInfo info)
    {
        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        UrlImageViewHelper.setUrlDrawable(imageView, info.image);

        TextView nameLabel = (TextView) findViewById(R.id.name_label);
        nameLabel.setText(info.title);

        TextView dateLabel = (TextView) findViewById(R.id.date_label);
        if (info.date == null)
        {
            dateLabel.setVisibility(GONE);
        }
        else
        {
            Context context = Utility.context;
            String localeCode = context.getString(R.string.locale_code);
            // Formats as a two-digit day, a comma, the full month name in the resource's locale
            // and a four-digit year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMMM yyyy", new Locale(localeCode));
            dateLabel.setText(dateFormat.format(info.date));
            dateLabel.setVisibility(VISIBLE);
        }

        TextView descriptionLabel = (TextView) findViewById(R.id.description_label);
        // The full text wins; the tag line is shown only when there is no text.
        if (info.text == null)
        {
            descriptionLabel.setText(info.tagLine);
        }
        else
        {
            descriptionLabel.setText(info.text);
        }

        TextView expirationDateLabel = (TextView) findViewById(R.id.expiration_date_label);
        String dateValue = Utility.parseExpireDate(info.expirationDate);
        expirationDateLabel.setText(dateValue);

        View offerContainer = findViewById(R.id.offer_container);
        // The offer area is hidden only when there is neither a parsed expiry date nor a link;
        // either one alone keeps it shown.
        if (dateValue == null && info.link == null)
        {
            offerContainer.setVisibility(GONE);
        }
        else
        {
            offerContainer.setVisibility(VISIBLE);
        }

        Button linkButton = (Button) findViewById(R.id.link_button);
        linkButton.setText(info.buttonText);
        if (info.link == null)
        {
            // Clearing the listener stops a reused view from opening the link of an earlier entry.
            linkButton.setOnClickListener(null);
            linkButton.setVisibility(GONE);
        }
        else
        {
            linkButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With no delegate set, taps are ignored.
                    if (delegate != null)
                    {
                        delegate.showWebLink(info.title, info.link);
                    }
                }
            });
            linkButton.setVisibility(VISIBLE);
        }
    }

    /**
     * List rows show the arrow, while the single entry page hides it.
     */
    public void showArrowImage()
    {
        View arrowImage = findViewById(R.id.arrow_image);
        arrowImage.setVisibility(VISIBLE);
    }

    public void hideArrowImage()
    {
        View arrowImage = findViewById(R.id.arrow_image);
        arrowImage.setVisibility(GONE);
    }
}
