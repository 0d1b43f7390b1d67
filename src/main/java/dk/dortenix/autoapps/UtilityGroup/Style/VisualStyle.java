/*
 * Keeps one shared instance whose public groups the views read for colours and the font. Each
 * group is an immutable snapshot built from one sub-dictionary. update replaces every group from a
 * new styles dictionary, so a view holding an old group reference keeps the old values until it
 * reads the field again. Every colour goes through color, which turns a missing or unparsable
 * string into that field's default.
 */
package dk.dortenix.autoapps.UtilityGroup.Style;

import android.graphics.Color;
import android.graphics.Typeface;

import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;
import dk.dortenix.autoapps.UtilityGroup.Utility;

/**
 * Shared colours and font of the chosen department. Until update is called every group holds its
 * defaults; a key missing from the department's styles keeps the default as well.
 */
public class VisualStyle {

    /**
     * The group fields below are replaced as a whole by update, never changed in place.
     */
    public static final VisualStyle instance = new VisualStyle();

    /**
     * An empty dictionary makes every colour its default, and a null font gives Typeface.DEFAULT.
     */
    public GeneralStyle general = new GeneralStyle(new JSONDictionary(), null);
    public InputStyle input = new InputStyle(new JSONDictionary());
    public ListStyle list = new ListStyle(new JSONDictionary());
    public SideMenuStyle sideMenu = new SideMenuStyle(new JSONDictionary());
    public MenuStyle dashboard = new MenuStyle(new JSONDictionary());
    public MenuStyle contact = new MenuStyle(new JSONDictionary());

    public void update(JSONDictionary styles){
        // A group key that is missing or is not a JSON object gives an empty dictionary, and so
        // all defaults. The font is read from the top level of styles, not from inside general.
        general = new GeneralStyle(styles.getDictionary("general", new JSONDictionary()), styles.get("font", null));
        input = new InputStyle(styles.getDictionary("input", new JSONDictionary()));
        list = new ListStyle(styles.getDictionary("list", new JSONDictionary()));
        sideMenu = new SideMenuStyle(styles.getDictionary("side_menu", new JSONDictionary()));
        dashboard = new MenuStyle(styles.getDictionary("dashboard", new JSONDictionary()));
        contact = new MenuStyle(styles.getDictionary("contact", new JSONDictionary()));
    }

    /////////////////////////////////////////////////////////////////////////
    // Groups

    public static class GeneralStyle {
        public final Typeface appFont;
        public final int primaryColor;
        public final int secondaryColor;
        public final int primaryActionColor;
        public final int primaryActionTitleColor;
        public final int secondaryActionColor;
        public final int alertColor;
        public final int backgroundColor;
        public final int bodyTextColor;
        public final int titleTextColor;
        public final int outlineColor;
        public final int topBarBackgroundColor;
        public final int topBarIconColor;
        public final int topBarTitleColor;

        GeneralStyle(JSONDictionary style, String font){
            // Any string font goes to Utility.parseFont; only an absent or non-string font key
            // gives the default face.
            appFont = (font == null) ? Typeface.DEFAULT : Utility.parseFont(font);
            primaryColor = color(style, "primary_color", 0xFF1E88E5);
            secondaryColor = color(style, "secondary_color", 0xFF757575);
            primaryActionColor = color(style, "primary_action_color", 0xFF1E88E5);
            primaryActionTitleColor = color(style, "primary_action_title_color", Color.WHITE);
            secondaryActionColor = color(style, "secondary_action_color", 0xFFBDBDBD);
            alertColor = color(style, "alert_color", 0xFFE53935);
            backgroundColor = color(style, "background_color", Color.WHITE);
            bodyTextColor = color(style, "body_text_color", 0xFF212121);
            titleTextColor = color(style, "title_text_color", 0xFF212121);
            outlineColor = color(style, "outline_color", 0xFFDDDDDD);
            topBarBackgroundColor = color(style, "top_bar_background_color", Color.WHITE);
            topBarIconColor = color(style, "top_bar_icon_color", 0xFF1E88E5);
            topBarTitleColor = color(style, "top_bar_title_color", 0xFF212121);
        }
    }

    /**
     * Colours of text inputs, read from the input sub-dictionary; ListStyle and SideMenuStyle read
     * their own separator_color from their own sub-dictionaries, so each group can differ.
     */
    public static class InputStyle {
        public final int titleColor;
        public final int textColor;
        public final int placeholderColor;
        public final int separatorColor;

        InputStyle(JSONDictionary style){
            titleColor = color(style, "title_color", 0xFF757575);
            textColor = color(style, "text_color", 0xFF212121);
            placeholderColor = color(style, "placeholder_color", 0xFF9E9E9E);
            separatorColor = color(style, "separator_color", 0xFFE0E0E0);
        }
    }

    public static class ListStyle {
        public final int groupBackgroundColor;
        public final int groupTitleColor;
        public final int separatorColor;

        ListStyle(JSONDictionary style){
            groupBackgroundColor = color(style, "group_background_color", 0xFFEEEEEE);
            groupTitleColor = color(style, "group_title_color", 0xFF616161);
            separatorColor = color(style, "separator_color", 0xFFE0E0E0);
        }
    }

    public static class SideMenuStyle {
        public final int backgroundColor;
        public final int listBackgroundColor;
        public final int groupBackgroundColor;
        public final int groupTitleColor;
        public final int iconColor;
        public final int separatorColor;

        SideMenuStyle(JSONDictionary style){
            backgroundColor = color(style, "background_color", 0xFFFAFAFA);
            listBackgroundColor = color(style, "list_background_color", Color.WHITE);
            groupBackgroundColor = color(style, "group_background_color", 0xFFEEEEEE);
            groupTitleColor = color(style, "group_title_color", 0xFF616161);
            iconColor = color(style, "icon_color", 0xFF1E88E5);
            separatorColor = color(style, "separator_color", 0xFFE0E0E0);
        }
    }

    /**
     * Colours of the segue buttons on a menu page (dashboard, contact).
     */
    public static class MenuStyle {
        public final int buttonColor;
        public final int iconColor;
        public final int titleColor;

        MenuStyle(JSONDictionary style){
            // The alpha byte of this default is below 0xFF, so menu buttons show partly through
            // unless the department sets button_color.
            buttonColor = color(style, "button_color", 0xCCFFFFFF);
            iconColor = color(style, "icon_color", 0xFF1E88E5);
            titleColor = color(style, "title_color", 0xFF212121);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Parsing

    private static int color(JSONDictionary style, String key, int defaultColor){
        // A JSON number here counts as absent, since get with a String fallback accepts only
        // strings.
        String value = style.get(key, null);
        if (value == null)
            return defaultColor;

        try {
            // Color.parseColor takes #RRGGBB, #AARRGGBB or some colour names: "#FF0000" gives
            // opaque red, while "red-ish" throws and falls back to the default.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
