/*
 * Lists the contact's locations in a dialog and opens Google Maps at the chosen one. Unlike the
 * call and email dialogs, every entry is listed, titled by its address. Selecting an entry builds
 * a geo URI from its coordinates, labelled with the address and city.
 */
package dk.dortenix.autoapps.DisplayElement.Dialog;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.ContactData.ContactInfoDataManager;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;

public class NavigatorDialog extends BaseDialog{

//----Initializing Methods--------------------------------------------------------------------------------------

    @Override
    protected String getName(){
        return "Contact Navigator";
    }

//----Instance Methods--------------------------------------------------------------------------------------

    @Override
    public void prepare(final DisplayElement.PrepareHandler handler){
        // Get info
        ContactInfoDataManager dataManager = new ContactInfoDataManager();
        dataManager.getNavigationInfo(new BaseDataManager.InfoRequestHandler<ArrayList<ContactInfoDataManager.NavigationInfo>>(){

            @Override
            public void handleResponse(ArrayList<ContactInfoDataManager.NavigationInfo> infoList){
                // Set view info
                NavigatorDialog.this.generateContent(infoList);

                // Complete prepare
                NavigatorDialog.this.completePrepare(handler);
            }

            @Override
            public void handleError(Exception error){
                handler.prepareFailed(error);
            }
        });
    }

//----Utility Methods--------------------------------------------------------------------------------------

    private void generateContent(ArrayList<ContactInfoDataManager.NavigationInfo> infoList){
        // Set title
        title = R.string.dialog_navigator;

        // Fill content
        for(final ContactInfoDataManager.NavigationInfo info : infoList){
            // No active filter applies here, so a single location is opened at once by
            // completePrepare.
            ContentInfo content = new ContentInfo();
            content.title = info.address;
            content.handler = new Runnable(){
                @Override
                public void run(){
                    // Address and city are joined with a comma and a space to form the map label.
                    showMap(info.location, info.address + ", " + info.city);
                }
            };
            contentList.add(content);
        }
    }

    private void showMap(LatLng location, String name){
        // Create gmmIntentUri object
        Uri gmmIntentUri = Uri.parse("geo:" + location.latitude + "," + location.longitude + "?q=" + Uri.encode(name));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricting the intent to the Google Maps package means the resolve check below fails
        // when that app is missing, even if another map app exists.
        mapIntent.setPackage("com.google.android.apps.maps");

        // Check that intent is valid
        if(mapIntent.resolveActivity(Utility.context.getPackageManager()) != null){
            Utility.context.startActivity(mapIntent);
        }
        else{
            // The error is shown only when the inherited delegate is set. Otherwise the tap has no
            // visible effect.
            if(delegate != null){
                delegate.showError(new ApplicationException("No navigation application is available on this device"));
            }
        }
    }

}
