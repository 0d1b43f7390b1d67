/*
 * Shows one garage car as a row in the car list, with a top panel that can slide left to uncover a
 * delete button underneath it. setCarInfo fills the icon, plate, brand, model and variant text,
 * and the service dates, then stacks the panel above the button. enableSwipe connects the button
 * and the panel's swipe and tap gestures to caller callbacks, and disableSwipe removes them again.
 * GarageCarListAdapter calls disableSwipe before enableSwipe on every bind, so a reused row drops
 * the old listeners and slides back closed.
 */
package dk.dortenix.autoapps.DisplayElement.Module.GarageModule;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.GarageData.CarInfo;
import dk.dortenix.autoapps.UtilityGroup.OnSwipeListener;
import dk.dortenix.autoapps.UtilityGroup.Style.StyleViewManager;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class GarageCarElementView extends LinearLayout
{
    public GarageCarElementView(Context context)
    {
        super(context);
    }

    public GarageCarElementView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GarageCarElementView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Each child view is found by ID, so this view must be inflated from a layout that contains
     * all of them. Calling it again simply overwrites the previous car's values.
     */
    public void setCarInfo(CarInfo carInfo)
    {
        ImageView iconImageView = (ImageView) findViewById(R.id.car_icon);
        // The placeholder drawable is shown until the image at the URL has loaded.
        UrlImageViewHelper.setUrlDrawable(iconImageView, carInfo.icon, R.drawable.car_placeholder);

        TextView numberTextView = (TextView) findViewById(R.id.car_number);
        numberTextView.setText(carInfo.plateNumber);

        TextView infoTextView = (TextView) findViewById(R.id.car_info);
        // Brand and model share the first line, separated by a comma, and the variant goes on a
        // second line.
        infoTextView.setText(carInfo.brand + ", " + carInfo.model + '\n' + carInfo.variant);

        //  Only visible when there is a service date to show
        View serviceInfoContainer = findViewById(R.id.service_info_container);
        // The service block is hidden only when both dates are null, and either date on its own is
        // enough to show it.
        if (carInfo.nextServiceDate == null && carInfo.nextRustServiceDate == null)
            serviceInfoContainer.setVisibility(GONE);
        else
            serviceInfoContainer.setVisibility(VISIBLE);

        // Both date labels are set even when the block is hidden, so the labels still get values
        // while the block is hidden.
        TextView serviceTimeTextView = (TextView) findViewById(R.id.service_time_label);
        serviceTimeTextView.setText(Utility.parseFutureDate(carInfo.nextServiceDate));

        TextView rustServiceTimeTextView = (TextView) findViewById(R.id.rust_service_time_label);
        rustServiceTimeTextView.setText(Utility.parseFutureDate(carInfo.nextRustServiceDate));

        //  The delete button is kept below the main panel
        View deleteButton = findViewById(R.id.delete_button);
        View panel = findViewById(R.id.car_panel);
        // setZ exists only from API 21, so older devices skip this explicit stacking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            deleteButton.setZ(0);
            panel.setZ(1000);
        }

        StyleViewManager.instance().styleView(this);
    }

    /**
     * The button click goes straight to deleteListener. Touches on the panel are read by
     * OnSwipeListener: a left swipe slides the panel out, a right swipe brings it back, and a tap
     * runs clickListener.
     */
    public void enableSwipe(View.OnClickListener deleteListener, final Runnable clickListener)
    {
        final Button deleteButton = (Button) findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(deleteListener);

        final View infoPanel = findViewById(R.id.car_panel);
        infoPanel.setOnTouchListener(new OnSwipeListener()
        {
            @Override
            public void onSwipeLeft()
            {
                //  The calculation makes the view stop so that the delete button is fully visible.
                int finalOffset = (Utility.deviceWidth - deleteButton.getLeft()) * 2 - deleteButton.getWidth();

                infoPanel.animate().translationX(-finalOffset);
            }

            @Override
            public void onSwipeRight()
            {
                infoPanel.animate().translationX(0);
            }

            @Override
            public void onTap()
            {
                clickListener.run();
            }
        });
    }

    /**
     * Removing both listeners and animating the panel back to 0 leaves a recycled row closed, with
     * no callbacks still tied to its earlier car.
     */
    public void disableSwipe()
    {
        Button deleteButton = (Button) findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(null);

        View infoPanel = findViewById(R.id.car_panel);
        infoPanel.setOnTouchListener(null);

        //  Ensure that the panel is back in its original position
        infoPanel.animate().translationX(0);
    }
}
