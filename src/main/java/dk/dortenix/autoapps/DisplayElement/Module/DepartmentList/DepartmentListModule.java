package dk.dortenix.autoapps.DisplayElement.Module.DepartmentList;

import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentDataManager;
import dk.dortenix.autoapps.DataManager.DepartmentData.DepartmentInfo;
import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;
import dk.dortenix.autoapps.UtilityGroup.Popup.BasePopup;

import java.util.List;

/**
 * Lists the departments to choose from. Choosing one makes it the current department and shows the
 * dashboard; the option button narrows the list to one brand.
 */
public class DepartmentListModule extends BaseModule {

    private final DepartmentListPage page = new DepartmentListPage();
    private final DepartmentFilterPopup popup = new DepartmentFilterPopup();
    private final DepartmentDataManager dataManager = new DepartmentDataManager();

    @Override
    protected void showFirstPage() {
        page.delegate = new DepartmentListPage.Delegate() {
            @Override
            public void chooseDepartment(DepartmentInfo department) {
                DepartmentListModule.this.chooseDepartment(department);
            }
        };

        popup.setOnChooseListener(new BasePopup.OnChooseListener<DepartmentFilter>() {
            @Override
            public void onChoose(DepartmentFilter filter) {
                // The clear button gives null, which lists every brand again.
                loadDepartmentList(filter == null ? null : filter.id);
            }
        });

        page.addView(popup);
        showPage(page);

        // The list is loaded after the page is shown, so a failed request still leaves the page
        // on screen under the error message.
        loadDepartmentList(null);
    }

    @Override
    public void optionButtonAction() {
        delegate.blockUserInterface();

        dataManager.loadDepartmentFilters(new BaseDataManager.InfoRequestHandler<List<DepartmentFilter>>() {
            @Override
            public void handleResponse(List<DepartmentFilter> response) {
                delegate.unblockUserInterface();

                // A picker can't hold an empty list, so no popup is shown without brands.
                if (response == null || response.isEmpty())
                    return;

                popup.setFilterList(response);
                popup.show();
            }

            @Override
            public void handleError(Exception error) {
                delegate.showError(error);
            }
        });
    }

    private void loadDepartmentList(Integer brandId) {
        delegate.blockUserInterface();

        dataManager.requestDepartmentList(brandId, null, new DepartmentDataManager.DepartmentListHandler() {
            @Override
            public void handleDepartmentList(List<DepartmentInfo> departmentList) {
                delegate.unblockUserInterface();
                page.setDepartmentList(departmentList);
            }

            @Override
            public void handleError(Exception error) {
                delegate.showError(error);
            }
        });
    }

    /**
     * The current department is dropped first, as on a launch link to another department. The
     * dashboard is shown only once the new department is loaded.
     */
    private void chooseDepartment(DepartmentInfo department) {
        delegate.blockUserInterface();

        dataManager.logout();
        dataManager.chooseDepartment(department, new BaseDataManager.EmptyRequestHandler() {
            @Override
            public void handleResponse() {
                delegate.unblockUserInterface();
                delegate.showRootModule(SegueInfo.dashboardSegue());
            }

            @Override
            public void handleError(Exception error) {
                delegate.showError(error);
            }
        });
    }
}
