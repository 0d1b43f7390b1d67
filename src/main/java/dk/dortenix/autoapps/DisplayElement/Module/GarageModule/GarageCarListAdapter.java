/*
 * Backs the garage ListView with the public carInfoList. For each position it creates or reuses a
 * GarageCarElementView and binds that car's data to it. The row's delete button and tap gesture
 * are routed to the delegate together with that row's CarInfo.
 */
package dk.dortenix.autoapps.DisplayElement.Module.GarageModule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.GarageData.CarInfo;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;
import java.util.List;

public class GarageCarListAdapter extends BaseAdapter
{
    public interface Delegate
    {
        void showCar(CarInfo car);
        void deleteCar(CarInfo car);
    }
    public Delegate delegate = null;

    /**
     * GarageCarListPage replaces and changes this list directly, then calls notifyDataSetChanged
     * itself.
     */
    public List<CarInfo> carInfoList = new ArrayList<CarInfo>();

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public int getCount()
    {
        return carInfoList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return carInfoList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Each car's own id is used as the row id.
        return carInfoList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final CarInfo info = carInfoList.get(position);

        GarageCarElementView view;
        // A recycled view is reused only if it is a GarageCarElementView, and otherwise a new row
        // is inflated.
        if (convertView != null && convertView instanceof GarageCarElementView)
            view = (GarageCarElementView) convertView;
        else
        {
            LayoutInflater inflater = LayoutInflater.from(Utility.context);
            view = (GarageCarElementView) inflater.inflate(R.layout.garage_car_element, parent, false);
        }

        view.setCarInfo(info);
        // Clearing first resets a recycled row's slide position before the new listeners are
        // attached.
        view.disableSwipe();
        // Both callbacks capture info for this position, so a delete or a tap always refers to the
        // car currently shown in this row.
        view.enableSwipe(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (delegate != null)
                    delegate.deleteCar(info);
            }
        }, new Runnable()
        {
            @Override
            public void run()
            {
                if (delegate != null)
                    delegate.showCar(info);
            }
        });

        return view;
    }
}
