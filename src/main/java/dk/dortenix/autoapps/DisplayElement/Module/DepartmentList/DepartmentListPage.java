/*
 * Shows departments in a ListView fed by a BaseListAdapter, one row per DepartmentInfo inflated
 * from department_list_element. The owning module sets delegate and pushes lists in through
 * setDepartmentList. A row tap looks its department up by position through the adapter and passes
 * it to the delegate. The page also supplies its title and the title of the option button, whose
 * action the module handles.
 */
package dk.dortenix.autoapps.DisplayElement.Module.DepartmentList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.ModulePage;
import dk.dortenix.autoapps.UtilityGroup.BaseListAdapter;
import dk.dortenix.autoapps.UtilityGroup.Style.StyleViewManager;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.List;

/**
 * One row a department, with its name and address. A tap goes to the delegate.
 */
public class DepartmentListPage extends ModulePage {

    public interface Delegate {
        void chooseDepartment(DepartmentInfo department);
    }
    /**
     * Null until the module sets it; until then taps do nothing.
     */
    public Delegate delegate;

    private final BaseListAdapter<DepartmentInfo> adapter = new BaseListAdapter<DepartmentInfo>() {
        @Override
        protected View getView(DepartmentInfo source, View view, ViewGroup parent) {
            // A recycled row is already inflated and styled, so only its two labels are rewritten
            // below.
            if (view == null) {
                view = LayoutInflater.from(Utility.context).inflate(R.layout.department_list_element, parent, false);
                // Rows are made after the page was styled, so each new row is styled itself.
                StyleViewManager.instance().styleView(view);
            }

            TextView nameLabel = (TextView) view.findViewById(R.id.name_label);
            nameLabel.setText(source.name);

            TextView addressLabel = (TextView) view.findViewById(R.id.address_label);
            addressLabel.setText(source.address);

            return view;
        }
    };

    public DepartmentListPage() {
        super(R.layout.department_list_page);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DepartmentInfo department = adapter.getContentItem(position);
                // A tap is dropped when the adapter gives no department for the position or no
                // delegate is set.
                if (department != null && delegate != null) {
                    delegate.chooseDepartment(department);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "Departments";
    }

    @Override
    public Integer getTitleID() {
        return R.string.department_list_title;
    }

    @Override
    public Integer getOptionButtonTitle() {
        return R.string.department_list_filter;
    }

    public void setDepartmentList(List<DepartmentInfo> departmentList) {
        // The adapter takes its content as an array, so the list is copied into one in the same
        // order.
        adapter.changeContent(departmentList.toArray(new DepartmentInfo[0]));
    }
}
