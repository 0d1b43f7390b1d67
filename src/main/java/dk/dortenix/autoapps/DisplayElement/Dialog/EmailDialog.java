/*
 * Offers the user's active email contacts in a dialog and opens an email composer addressed to the
 * one chosen. showEmailApp tries Gmail's conversation list, then Gmail's compose screen, then any
 * app that accepts the intent. It stops at the first start that does not throw and shows a toast
 * when all three fail.
 */
package dk.dortenix.autoapps.DisplayElement.Dialog;

import android.content.Intent;
import android.net.Uri;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.BaseDataManager;
import dk.dortenix.autoapps.DataManager.ContactData.ContactInfoDataManager;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;

public class EmailDialog extends BaseDialog{

//----Initializing Methods--------------------------------------------------------------------------------------

    @Override
    protected String getName(){
        return "Contact Emailer";
    }

//----Instance Methods--------------------------------------------------------------------------------------

    @Override
    public void prepare(final DisplayElement.PrepareHandler handler){
        // Get info
        ContactInfoDataManager dataManager = new ContactInfoDataManager();
        dataManager.getEmailInfo(new BaseDataManager.InfoRequestHandler<ArrayList<ContactInfoDataManager.Info>>(){

            @Override
            public void handleResponse(ArrayList<ContactInfoDataManager.Info> infoList){
                // Set view info
                EmailDialog.this.generateContent(infoList);

                // Complete prepare
                EmailDialog.this.completePrepare(handler);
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
        title = R.string.dialog_emailer;

        // Fill content
        for(final ContactInfoDataManager.Info info : infoList){
            // Inactive entries are skipped, so with exactly one active address, completePrepare
            // opens the email app without showing a list.
            if(info.active){
                ContentInfo content = new ContentInfo();
                content.title = info.title;
                content.handler = new Runnable(){
                    @Override
                    public void run(){
                        showEmailApp(info.value);
                    }
                };
                contentList.add(content);
            }
        }
    }

    private void showEmailApp(String value){
        // The && chain short-circuits, so once a try returns true the later ones are not
        // attempted.
        if(!tryShowEmailAppWithClassName("com.google.android.gm.ConversationListActivity", value) &&
                !tryShowEmailAppWithClassName("com.google.android.gm.ComposeActivityGmail", value) &&
                !tryShowEmailAppWithClassName(null, value) ){
            Utility.showToast("There is no email client installed.");
        }
    }

    private boolean tryShowEmailAppWithClassName(String className, String value){
        String[] emailList = value.trim().split(",");

        // Create result variable
        boolean result = false;

        // Create email intent object
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("plain/text");
        // A null class name leaves the component unset, so the system picks any app that handles
        // the send action.
        if(className != null){
            emailIntent.setClassName("com.google.android.gm", className);
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailList);

        // Handle if the given class does not exists
        try{
            Utility.context.startActivity(emailIntent);
            result = true;
        }
        catch(Exception error){
            result = false;
        }

        return result;
    }

}
