/*
 * Turns a list of DepartmentFilter into the names of a single picker column and maps the selected
 * row back to its filter. setFilterList has to come before show or getValue, because both the
 * names and the chosen value are read from the stored list.
 */
package dk.dortenix.autoapps.DisplayElement.Module.DepartmentList;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.Popup.BasePickerPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * One picker of brand names. Confirm chooses the selected brand, clear chooses none.
 */
public class DepartmentFilterPopup extends BasePickerPopup<DepartmentFilter> {

    private List<DepartmentFilter> filterList = new ArrayList<>();

    public DepartmentFilterPopup() {
        titleLabel.setText(R.string.department_list_filter_title);
    }

    /**
     * The list must not be empty; the picker is refilled from it.
     */
    public void setFilterList(List<DepartmentFilter> filterList) {
        this.filterList = filterList;
        // The list is stored before the picker count is set, since the column's names come from
        // getPickerContent, which reads this field.
        changePickerAmount(1);
    }

    @Override
    public DepartmentFilter getValue() {
        // Rows are laid out in list order, so the row index is the list index: the third row gives
        // filterList.get(2).
        return filterList.get(getSelectionList()[0]);
    }

    @Override
    protected String[] getPickerContent(int index) {
        String[] nameList = new String[filterList.size()];
        for (int i = 0; i < nameList.length; i++) {
            nameList[i] = filterList.get(i).name;
        }
        return nameList;
    }

    @Override
    protected float pickerWeight(int index) {
        return 1;
    }

    @Override
    protected boolean isNeedToUpdateNextPicker(int currentIndex, int selectedIndex) {
        // With one column there is no next picker to refresh.
        return false;
    }
}
