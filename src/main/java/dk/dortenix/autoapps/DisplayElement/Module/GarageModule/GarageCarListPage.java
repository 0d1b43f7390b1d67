/*
 * Lists the user's cars and forwards the actions the user takes on them to a delegate. Row actions
 * reach the page's delegate through the adapter's delegate, and the create button calls createCar.
 * setCarList, addCar and removeCar change the adapter's list, then call updateInterface.
 * updateInterface toggles the empty-state views, sorts the cars by plate and refreshes the list.
 */
package dk.dortenix.autoapps.DisplayElement.Module.GarageModule;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.GarageData.CarInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GarageCarListPage extends ModulePage
{
    public interface Delegate
    {
        void createCar();
        void showCar(CarInfo car);
        void deleteCar(CarInfo car);
    }
    public Delegate delegate;

    private GarageCarListAdapter carListAdapter = new GarageCarListAdapter();

    public GarageCarListPage()
    {
        super(R.layout.garage_car_list);

        // The page's delegate is read when each event happens, so it can be assigned after
        // construction.
        carListAdapter.delegate = new GarageCarListAdapter.Delegate()
        {
            @Override
            public void showCar(CarInfo car)
            {
                if (delegate != null)
                    delegate.showCar(car);
            }

            @Override
            public void deleteCar(CarInfo car)
            {
                if (delegate != null)
                    delegate.deleteCar(car);
            }
        };
        ListView carListView = (ListView) findViewById(R.id.car_list);
        carListView.setAdapter(carListAdapter);

        initCreateCarButton();
        // The adapter's list starts empty, so a new page first shows the empty message and the
        // create button.
        updateInterface();
    }

    @Override
    public String getName()
    {
        return "Garage Cars List";
    }

    @Override
    public Integer getTitleID()
    {
        return R.string.garage_car_list_title;
    }

    @Override
    public Integer getOptionButtonImage()
    {
        return R.drawable.icn_top_add;
    }

    private void initCreateCarButton()
    {
        Button createCarButton = (Button) findViewById(R.id.create_car_button);
        createCarButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (delegate != null)
                    delegate.createCar();
            }
        });
    }

    public void setCarList(List<CarInfo> carList)
    {
        // The given list is stored as it is. Sorting, add and remove therefore all act on the
        // caller's own list object.
        carListAdapter.carInfoList = carList;
        updateInterface();
    }

    public void addCar(CarInfo car)
    {
        carListAdapter.carInfoList.add(car);
        updateInterface();
    }

    public void removeCar(CarInfo car)
    {
        carListAdapter.carInfoList.remove(car);
        updateInterface();
    }

    private void updateInterface()
    {
        // A null list counts as empty, just like a list with no cars.
        boolean isEmpty = carListAdapter.carInfoList == null || carListAdapter.carInfoList.isEmpty();
        findViewById(R.id.empty_list_info).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // The create button appears only in the empty state.
        findViewById(R.id.create_car_button).setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        if (!isEmpty)
        {
            // Sorts in place, ignoring case, so "ab123" comes before "CD456". Every car must have
            // a non-null plateNumber.
            Collections.sort(carListAdapter.carInfoList, new Comparator<CarInfo>()
            {
                @Override
                public int compare(CarInfo car1, CarInfo car2)
                {
                    return car1.plateNumber.compareToIgnoreCase(car2.plateNumber);
                }
            });
        }

        // The adapter is notified after sorting, so the rows appear in plate order.
        carListAdapter.notifyDataSetChanged();
    }
}
