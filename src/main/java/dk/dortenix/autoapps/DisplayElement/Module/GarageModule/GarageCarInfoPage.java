/*
 * Lets the user look up a car by plate number, then review it and save it. In the search state,
 * the search button checks that the number is not empty and passes it to delegate.searchCar. The
 * delegate answers with setCarInfoState, which locks the number field, fills the detail rows and
 * reveals the save button. On save, the reminder checkbox and the embedded GarageServiceInfoView
 * write their values into the held CarInfo. That CarInfo then goes to addCar or updateCar,
 * depending on isNewCar. The service view is inflated into service_info_container, whose
 * visibility follows the checkbox.
 */
package dk.dortenix.autoapps.DisplayElement.Module.GarageModule;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentFullInfo;
import dk.dortenix.autoapps.DataManager.GarageData.CarInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GarageCarInfoPage extends ModulePage
{
    /**
     * Fixed at construction. It picks the page title and decides whether saving calls addCar or
     * updateCar.
     */
    private final boolean isNewCar;
    /**
     * Null in the search state. setCarInfoState sets it, and getCarInfo returns null while it is
     * unset.
     */
    private CarInfo carInfo;
    private GarageServiceInfoView serviceInfo;

    public GarageCarInfoPage(boolean isNewCar)
    {
        super(R.layout.garage_car_info);

        this.isNewCar = isNewCar;

        //  Create service info view and add to the right container
        ViewGroup containerView = (ViewGroup) findViewById(R.id.service_info_container);
        LayoutInflater inflater = LayoutInflater.from(Utility.context);
        // The view is inflated with attachToRoot false and added by hand, so it gets its layout
        // params from the container without being attached twice.
        serviceInfo = (GarageServiceInfoView) inflater.inflate(R.layout.garage_service_parameters, containerView, false);
        containerView.addView(serviceInfo);

        //  Add the popup view of the service info view
        addView(serviceInfo.timePopup);

        Button searchButton = (Button) findViewById(R.id.search_car);
        searchButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks do nothing until a delegate has been assigned.
                if (delegate != null)
                {
                    String number = getNumber();
                    // An empty field shows the empty-plate error, and any other text is passed to
                    // searchCar exactly as typed.
                    if (number == null || number.isEmpty())
                        delegate.showErrorMessage(R.string.garage_empty_car_plate_error);
                    else
                        delegate.searchCar(number);
                }
            }
        });

        Button saveButton = (Button) findViewById(R.id.save_car);
        saveButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (delegate != null)
                {
                    // The save button is visible only in the info state, where setCarInfoState has
                    // already set carInfo.
                    CarInfo carInfo = getCarInfo();

                    // A page built for a new car adds it. Any other page updates the existing
                    // record.
                    if (GarageCarInfoPage.this.isNewCar)
                        delegate.addCar(carInfo);
                    else
                        delegate.updateCar(carInfo);
                }
            }
        });

        ImageButton serviceHelpButton = (ImageButton) findViewById(R.id.service_help_button);
        serviceHelpButton.setImageBitmap(Utility.createMaskImage(R.drawable.icn_help, Color.WHITE));
        serviceHelpButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                delegate.showHelpMessage(R.string.garage_service_help_message);
            }
        });

        serviceInfo.showHelpButton(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                delegate.showHelpMessage(R.string.garage_date_help_message);
            }
        }, 0xFF676C73);
    }

    @Override
    public String getName()
    {
        return "Garage Car Details";
    }

    @Override
    public Integer getTitleID()
    {
        return isNewCar ? R.string.garage_create_car_title : R.string.garage_car_info_title;
    }

    private CarInfo getCarInfo()
    {
        CarInfo result;

        if (carInfo == null)
            result = null;
        else
        {
            // One checkbox drives both the service and the rust-service reminder. After the flags
            // are set, the service view writes its own fields into the same object.
            CheckBox serviceCheckBox = (CheckBox) findViewById(R.id.service_checkbox);
            carInfo.remindService = serviceCheckBox.isChecked();
            carInfo.remindRustService = serviceCheckBox.isChecked();
            serviceInfo.updateCarInfoWithService(carInfo);

            result = carInfo;
        }

        return result;
    }

    private String getNumber()
    {
        EditText numberEditText = (EditText) findViewById(R.id.number_field);

        return numberEditText.getText().toString();
    }

    public interface Delegate
    {
        void searchCar(String number);
        void addCar(CarInfo car);
        void updateCar(CarInfo car);
        void showHelpMessage(int messageID);
        void showErrorMessage(int messageID);
    }
    public Delegate delegate;

    /**
     * Returns the page to a blank, editable plate field, with only the search button showing.
     * Dropping carInfo means getCarInfo returns null again.
     */
    public void setSearchCarState()
    {
        EditText numberEditText = (EditText) findViewById(R.id.number_field);
        numberEditText.setText(null);
        numberEditText.setEnabled(true);
        findViewById(R.id.info_container).setVisibility(View.GONE);
        findViewById(R.id.search_car).setVisibility(View.VISIBLE);
        findViewById(R.id.save_car).setVisibility(View.GONE);

        carInfo = null;
    }

    /**
     * A null car means the search found nothing. In that case the typed plate is kept in a new
     * CarInfo, the detail rows are hidden, and garage_no_car is shown. That branch calls the
     * delegate without a null check, so the delegate must be set first.
     */
    public void setCarInfoState(CarInfo carInfo)
    {
        findViewById(R.id.info_container).setVisibility(View.VISIBLE);
        findViewById(R.id.search_car).setVisibility(View.GONE);
        findViewById(R.id.save_car).setVisibility(View.VISIBLE);

        if (carInfo == null)
        {
            findViewById(R.id.car_info_container).setVisibility(View.GONE);
            // The number is read here, before fillCarInfo rewrites the field from
            // carInfo.plateNumber.
            this.carInfo = new CarInfo(getNumber());
            delegate.showHelpMessage(R.string.garage_no_car);
        }
        else
        {
            findViewById(R.id.car_info_container).setVisibility(View.VISIBLE);
            this.carInfo = carInfo;
        }

        fillCarInfo();
    }

    /**
     * Fills every detail row from carInfo, which must be non-null. Rows whose value is null are
     * hidden through updateLabelValue.
     */
    private void fillCarInfo()
    {
        EditText numberEditText = (EditText) findViewById(R.id.number_field);
        numberEditText.setText(carInfo.plateNumber);
        numberEditText.setEnabled(false);

        ImageView carImage = (ImageView) findViewById(R.id.car_image);
        UrlImageViewHelper.setUrlDrawable(carImage, carInfo.image);

        updateLabelValue(R.id.mark_field, carInfo.brand);
        updateLabelValue(R.id.model_field, carInfo.model);
        updateLabelValue(R.id.variant_field, carInfo.variant);
        updateLabelValue(R.id.year_field, carInfo.year);

        String date = null;
        if (carInfo.registrationDate != null)
        {
            // The pattern gives two-digit day, two-digit month and four-digit year, separated by
            // dots. The locale comes from the locale_code string resource.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", new Locale(Utility.context.getString(R.string.locale_code)));
            date = dateFormat.format(carInfo.registrationDate);
        }
        // A missing registration date stays null, so its row is hidden.
        updateLabelValue(R.id.registration_field, date);

        updateLabelValue(R.id.chassis_field, carInfo.chassis);
        updateLabelValue(R.id.oil_field, carInfo.oil);
        updateLabelValue(R.id.octane_field, carInfo.octane);
        updateLabelValue(R.id.service_interval_mth_field, carInfo.serviceIntervalMth);
        updateLabelValue(R.id.service_interval_km_field, carInfo.serviceIntervalKM);
        updateLabelValue(R.id.rust_service_interval_field, carInfo.rustControlInterval);

        //  Show the service options only if the department offers them
        DepartmentDataManager departmentDataManager = new DepartmentDataManager();
        DepartmentFullInfo department = departmentDataManager.getCurrentDepartment();
        // The reminder section shows when the current department offers either kind of reminder.
        // The department object is used without a null check.
        findViewById(R.id.service_container).setVisibility(department.availableRemindRustService || department.availableRemindService ? View.VISIBLE : View.GONE);

        CheckBox serviceCheckBox = (CheckBox) findViewById(R.id.service_checkbox);
        // The box is checked when either reminder is already on.
        serviceCheckBox.setChecked((carInfo.remindService || carInfo.remindRustService));
        // Any later change only toggles the service block's visibility. The values are read from
        // the views on save.
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateServiceInfoContainer();
            }
        });

        serviceInfo.setCarInfo(carInfo);
        updateServiceInfoContainer(); //  Update car info view to match the current state
    }

    /**
     * Hides or shows the label's grandparent, so each label must sit two levels inside the row it
     * controls.
     */
    private void updateLabelValue(int labelID, String value)
    {
        TextView label = (TextView) findViewById(labelID);
        View parent = (View) label.getParent().getParent();

        if (value == null)
            parent.setVisibility(View.GONE);
        else
        {
            label.setText(value);
            parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as the String overload, but it converts the number to text first, so a value of 12 is
     * shown as "12".
     */
    private void updateLabelValue(int labelID, Integer value)
    {
        TextView label = (TextView) findViewById(labelID);
        View parent = (View) label.getParent().getParent();

        if (value == null)
            parent.setVisibility(View.GONE);
        else
        {
            label.setText(String.valueOf(value));
            parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The service details block is visible exactly when the checkbox is checked.
     */
    private void updateServiceInfoContainer()
    {
        CheckBox serviceCheckBox = (CheckBox) findViewById(R.id.service_checkbox);
        boolean serviceChecked = serviceCheckBox.isChecked();

        findViewById(R.id.service_info_container).setVisibility(serviceChecked ? View.VISIBLE : View.GONE);
    }
}
