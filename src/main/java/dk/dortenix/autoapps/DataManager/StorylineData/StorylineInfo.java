/*
 * Builds one immutable news or offer entry from a JSON dictionary. The whole construction fails
 * when the type text is not recognized.
 */
package dk.dortenix.autoapps.DataManager.StorylineData;

import dk.dortenix.autoapps.UtilityGroup.ApplicationException;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import java.util.Date;

public class StorylineInfo{

    public enum Type{
        News,
        Offer
    }

    public final int id;
    public final Type type;
    public final String image;
    public final String title;
    public final String tagLine;
    public final String text;
    public final String link;
    public final String buttonText;
    public final Date date;
    public final Date expirationDate;

//----Initializing Methods----------------------------------------------------------------------------------------

    public StorylineInfo(JSONDictionary info) throws Exception{
        id = info.getInt("id");

        String typeString = info.get("type", "None type");
        // Case is ignored and story counts as news, so a type of "Story" yields Type.News. The
        // "None type" fallback matches no branch and so ends in the exception below.
        if(typeString.equalsIgnoreCase("news") || typeString.equalsIgnoreCase("story")){
            type = Type.News;
        }
        else if(typeString.equalsIgnoreCase("offer")){
            type = Type.Offer;
        }
        else{
            throw new ApplicationException("Unknown storyline type: " + typeString);
        }

        // Image, tagline, text, url and button_text are read with a null fallback, so these fields
        // may be null. The link field comes from the url key.
        image = info.get("image", null);
        title = info.getString("title");
        tagLine = info.get("tagline", null);
        text = info.get("text", null);
        link = info.get("url", null);
        buttonText = info.get("button_text", null);
        date = info.getDate("date");
        expirationDate = info.getDate("expiry_date");
    }

}
