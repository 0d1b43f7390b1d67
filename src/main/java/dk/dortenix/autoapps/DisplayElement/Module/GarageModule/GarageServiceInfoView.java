/*
 * Edits a car's service values in three number fields and a date label, and copies them between
 * the view and a CarInfo. setCarInfo fills the view from a car, and updateCarInfoWithService
 * writes it back. The date is held in lastServiceDate rather than read back from its label; it
 * comes from the car or from timePopup's listener. A tap on the date field shows timePopup.
 * showHelpButton reveals a help icon beside the date, tinted and wired by the caller.
 */
package dk.dortenix.autoapps.DisplayElement.Module.GarageModule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.GarageData.CarInfo;
import dk.dortenix.autoapps.UtilityGroup.Popup.BasePopup;
import dk.dortenix.autoapps.UtilityGroup.Popup.TimeSelectorPopup;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The service fields of a car: odometer, expected km a year, km since the last service and the
 * last service date. The date is chosen from timePopup, which the page lays over itself.
 */
public class GarageServiceInfoView extends LinearLayout
{
    public final TimeSelectorPopup timePopup = new TimeSelectorPopup();
    /**
     * The date the label shows and the one written back to the car, so the label's text is never
     * parsed.
     */
    private Date lastServiceDate;

    public GarageServiceInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The last service lies in the past, so the pickers are refilled with past days too.
        timePopup.chooseOnlyFuture = false;
        timePopup.changePickerAmount(3);
        timePopup.setOnChooseListener(new BasePopup.OnChooseListener<Date>()
        {
            @Override
            public void onChoose(Date date)
            {
                setLastServiceDate(date);
            }
        });
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Set here, not in the constructor, because the child views exist only once inflation has
        // finished.
        findViewById(R.id.last_service_field).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                timePopup.show();
            }
        });
    }

    public void setCarInfo(CarInfo carInfo)
    {
        setNumber(R.id.odometer_field, carInfo.currentKM);
        setNumber(R.id.expected_km_field, carInfo.expectedKM);
        setNumber(R.id.service_km_field, carInfo.serviceKM);
        // A null date clears both the stored date and the label.
        setLastServiceDate(carInfo.lastService);
    }

    /**
     * Writes the fields into the car; an empty field gives null.
     */
    public void updateCarInfoWithService(CarInfo carInfo)
    {
        carInfo.currentKM = getNumber(R.id.odometer_field);
        carInfo.expectedKM = getNumber(R.id.expected_km_field);
        carInfo.serviceKM = getNumber(R.id.service_km_field);
        carInfo.lastService = lastServiceDate;
    }

    public void showHelpButton(OnClickListener listener, int color)
    {
        ImageButton helpButton = (ImageButton) findViewById(R.id.date_help_button);
        // The help icon is drawn as a mask in the caller's colour.
        helpButton.setImageBitmap(Utility.createMaskImage(R.drawable.icn_help, color));
        helpButton.setOnClickListener(listener);
        helpButton.setVisibility(VISIBLE);
    }

    private void setLastServiceDate(Date date)
    {
        lastServiceDate = date;

        String text = null;
        if (date != null)
        {
            // The format is all digits, so 5 March 2020 shows as "05.03.2020"; the locale comes
            // from the locale_code string.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", new Locale(Utility.context.getString(R.string.locale_code)));
            text = dateFormat.format(date);
        }
        TextView dateLabel = (TextView) findViewById(R.id.last_service_field);
        dateLabel.setText(text);
    }

    private void setNumber(int fieldID, Integer value)
    {
        EditText field = (EditText) findViewById(fieldID);
        // A null value empties the field rather than showing the text "null".
        field.setText(value == null ? null : String.valueOf(value));
    }

    private Integer getNumber(int fieldID)
    {
        EditText field = (EditText) findViewById(fieldID);
        // Surrounding spaces are trimmed, so " 1200 " reads as 1200 and a field of only spaces
        // gives null.
        String text = field.getText().toString().trim();

        // A number too long for an int counts as no number.
        try
        {
            // Other text that Integer.valueOf rejects, such as "12a", also gives null, while a
            // leading minus is accepted, so "-5" gives -5.
            return text.isEmpty() ? null : Integer.valueOf(text);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
