/*
 * Offers the user's active phone contacts in a dialog and calls the one chosen. prepare fetches
 * call info, keeps the active entries and hands off to completePrepare. Choosing an entry stores
 * its number and places the call directly when the CALL_PHONE permission is held. Otherwise it
 * asks for that permission and tries again once it is granted.
 */
package dk.dortenix.autoapps.DisplayElement.Dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.ContactData.ContactInfoDataManager;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;

public class CallDialog extends BaseDialog{

    /**
     * Held in a field rather than passed along, because the permission result arrives in a later
     * callback that must still know which number to call.
     */
    private String phoneNumber;

//----Initializing Methods--------------------------------------------------------------------------------------

    @Override
    protected String getName(){
        return "Contact Caller";
    }

//----Instance Methods--------------------------------------------------------------------------------------

    @Override
    public void prepare(final DisplayElement.PrepareHandler handler){
        // Get info
        ContactInfoDataManager dataManager = new ContactInfoDataManager();
        dataManager.getCallInfo(new BaseDataManager.InfoRequestHandler<ArrayList<ContactInfoDataManager.Info>>(){

            @Override
            public void handleResponse(ArrayList<ContactInfoDataManager.Info> infoList){
                // Set view info
                CallDialog.this.generateContent(infoList);

                // Complete prepare
                CallDialog.this.completePrepare(handler);
            }

            @Override
            public void handleError(Exception error){
                handler.prepareFailed(error);
            }
        });
    }

//----Utility Methods--------------------------------------------------------------------------------------

    private void generateContent(ArrayList<ContactInfoDataManager.Info> infoList){
        // Set title
        title = R.string.dialog_caller;

        // Fill content
        for(final ContactInfoDataManager.Info info : infoList){
            // Inactive entries are left out, so if only one entry is active, completePrepare calls
            // it straight away without showing a list.
            if(info.active){
                ContentInfo content = new ContentInfo();
                content.title = info.title;
                content.handler = new Runnable(){
                    @Override
                    public void run(){
                        phoneNumber = info.value;
                        showPhoneApp();
                    }
                };
                contentList.add(content);
            }
        }
    }

    private void showPhoneApp(){
        if(phoneNumber != null){
            // ACTION_CALL dials without further confirmation, which is why the runtime permission
            // must already be granted here.
            if (ActivityCompat.checkSelfPermission(Utility.context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                Utility.context.startActivity(callIntent);
            }
            else{
                requestPermission();
            }

        }
    }

    private void requestPermission(){
        String[] permissionList = new String[]{ Manifest.permission.CALL_PHONE };
        // The cast needs Utility.context to be an Activity at this point.
        ActivityCompat.requestPermissions((Activity) Utility.context, permissionList, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial ends here; asking again at once would loop where the system denies unasked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showPhoneApp();
        }
    }

}
