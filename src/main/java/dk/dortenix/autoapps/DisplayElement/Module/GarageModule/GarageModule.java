package dk.dortenix.autoapps.DisplayElement.Module.GarageModule;

import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.GarageData.CarInfo;
import dk.dortenix.autoapps.DataManager.GarageData.GarageDataManager;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.AnimationType;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The user's cars: a list page, and an info page that adds a car found by plate or shows and saves
 * one with its reminders.
 */
public class GarageModule extends BaseModule
{
    private final GarageDataManager dataManager = new GarageDataManager();
    private final GarageCarListPage listPage = new GarageCarListPage();

    @Override
    public void prepare(final DisplayElement.PrepareHandler handler)
    {
        dataManager.getCarList(new BaseDataManager.InfoListRequestHandler<CarInfo>()
        {
            @Override
            public void handleResponse(CarInfo[] response)
            {
                // The page adds to the list it is given, so it gets a list that can grow.
                listPage.setCarList(new ArrayList<CarInfo>(Arrays.asList(response)));
                handler.prepareCompleted(DisplayElement.DisplayType.Default);
            }

            @Override
            public void handleError(Exception error)
            {
                handler.prepareFailed(error);
            }
        });
    }

    @Override
    protected void showFirstPage()
    {
        listPage.delegate = new GarageCarListPage.Delegate()
        {
            @Override
            public void createCar()
            {
                showCarPage(null);
            }

            @Override
            public void showCar(CarInfo car)
            {
                showCarPage(car);
            }

            @Override
            public void deleteCar(CarInfo car)
            {
                GarageModule.this.deleteCar(car);
            }
        };

        showPage(listPage);
    }

    @Override
    public void optionButtonAction()
    {
        showCarPage(null);
    }

    /**
     * Without a car the page opens in its search state, for adding one.
     */
    private void showCarPage(CarInfo car)
    {
        final GarageCarInfoPage page = new GarageCarInfoPage(car == null);
        page.delegate = new GarageCarInfoPage.Delegate()
        {
            @Override
            public void searchCar(String number)
            {
                GarageModule.this.searchCar(page, number);
            }

            @Override
            public void addCar(CarInfo car)
            {
                saveCar(car, true);
            }

            @Override
            public void updateCar(CarInfo car)
            {
                saveCar(car, false);
            }

            @Override
            public void showHelpMessage(int messageID)
            {
                delegate.showMessage(Utility.context.getString(messageID));
            }

            @Override
            public void showErrorMessage(int messageID)
            {
                delegate.showError(new ApplicationException(messageID));
            }
        };

        if (car == null)
            page.setSearchCarState();
        else
            page.setCarInfoState(car);

        showPage(page, AnimationType.AppearFromRight);
    }

    private void searchCar(final GarageCarInfoPage page, String number)
    {
        delegate.blockUserInterface();
        dataManager.searchCar(number, new BaseDataManager.InfoRequestHandler<CarInfo>()
        {
            @Override
            public void handleResponse(CarInfo car)
            {
                delegate.unblockUserInterface();
                page.setCarInfoState(car);
            }

            @Override
            public void handleError(Exception error)
            {
                delegate.showError(error);
            }
        });
    }

    /**
     * Nothing is sent while the car's checks fail; with a reminder on, every service value is
     * needed. A saved car replaces the list's own entry, which is the car the page edited.
     */
    private void saveCar(final CarInfo car, final boolean isNewCar)
    {
        // Only the search state, where saving is hidden, gives no car.
        if (car == null)
            return;

        Integer errorID = car.checkInfo();
        if (errorID == null && (car.remindService || car.remindRustService))
            errorID = car.checkServiceInfo();

        if (errorID != null)
        {
            delegate.showError(new ApplicationException(errorID));
            return;
        }

        delegate.blockUserInterface();
        dataManager.saveCar(car, new BaseDataManager.InfoRequestHandler<CarInfo>()
        {
            @Override
            public void handleResponse(CarInfo savedCar)
            {
                delegate.unblockUserInterface();
                // The list is changed once its page is back on screen; a detached list would not
                // show the change.
                returnToPreviousPage();
                if (!isNewCar)
                    listPage.removeCar(car);
                listPage.addCar(savedCar);
            }

            @Override
            public void handleError(Exception error)
            {
                delegate.showError(error);
            }
        });
    }

    private void deleteCar(final CarInfo car)
    {
        delegate.blockUserInterface();
        dataManager.deleteCar(car, new BaseDataManager.EmptyRequestHandler()
        {
            @Override
            public void handleResponse()
            {
                delegate.unblockUserInterface();
                listPage.removeCar(car);
            }

            @Override
            public void handleError(Exception error)
            {
                delegate.showError(error);
            }
        });
    }
}
