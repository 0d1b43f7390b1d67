/*
 * Applies the app's VisualStyle theme to a view tree by walking every view and choosing colors and
 * fonts from the view's tag. A tag of "DeleteButton" gets fixed red and white colors. Other tags
 * are matched against style string resources by ColorStyle, which sets background, text, hint
 * color and text style. Buttons, edit fields and other text views then receive the matched colors
 * and the shared app font in different ways.
 */
package dk.dortenix.autoapps.UtilityGroup.Style;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class StyleViewManager {

    /**
     * The single shared instance is created eagerly when the class loads.
     */
    private static final StyleViewManager sharedInstance = new StyleViewManager();

    public static StyleViewManager instance(){
        return sharedInstance;
    }

    /////////////////////////////////////////////////////////////////////////
    // Style application

    public void styleView(View view){
        // Children are styled before their parent, depth-first.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                styleView(((ViewGroup)view).getChildAt(i));

        updateViewStyle(view);
    }

    private void updateViewStyle(View view){
        // Only the picker view itself is skipped; styleView has already recursed into its
        // children.
        if (view instanceof NumberPicker) return;

        Object tag = view.getTag();
        // The tag is cast to Button without a check, so this tag must only be set on Button views.
        if ("DeleteButton".equals(tag)){
            styleForDeleteButton((Button)view);
            return;
        }

        // Колоры

        ColorStyle colorStyle = new ColorStyle(tag);
        // Applied to any view type, but for plain text and edit views it is later replaced by a
        // transparent background.
        if (colorStyle.backgroundColor != null)
            view.setBackgroundColor(colorStyle.backgroundColor);

        // Шрифт

        Typeface font = VisualStyle.instance.general.appFont;

        // Button and EditText are checked before TextView because both are TextView subclasses and
        // would otherwise take the plain-text branch.
        if (view instanceof Button){
            Button button = (Button)view;
            button.setTypeface(font);

            if (colorStyle.textColor != null)
                button.setTextColor(colorStyle.textColor);

            if (colorStyle.backgroundColor != null){
                // Replaces the flat color set above with a shape whose corner radius is 10 pixels.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(10);
                drawable.setColor(colorStyle.backgroundColor);
                button.setBackground(drawable);
                // Removing the transformation method stops the button from showing its label in
                // all caps.
                button.setTransformationMethod(null);
            }
        }
        else if (view instanceof EditText){
            EditText textView = (EditText)view;
            textView.setTypeface(font);

            if (colorStyle.textColor != null)
                textView.setTextColor(colorStyle.textColor);

            if (colorStyle.secondaryColor != null)
                textView.setHintTextColor(colorStyle.secondaryColor);

            // Edit fields always get a transparent background and ignore the tag's text style.
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        else if (view instanceof TextView){
            TextView textView = (TextView)view;
            // Only this branch applies textStyle, for example bold for the title-bold and top-bar
            // tags.
            textView.setTypeface(font, colorStyle.textStyle);

            if (colorStyle.textColor != null)
                textView.setTextColor(colorStyle.textColor);

            if (colorStyle.secondaryColor != null)
                textView.setHintTextColor(colorStyle.secondaryColor);

            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void styleForDeleteButton(Button button){
        button.setBackgroundColor(Color.RED);
        button.setTextColor(Color.WHITE);
    }


    /////////////////////////////////////////////////////////////////////////
    // Colors

    private class ColorStyle {

        public final Integer backgroundColor;
        public final Integer textColor;
        public final int textStyle;
        public final Integer secondaryColor;

        /**
         * Resolves a tag to nullable colors; a null field means that property is left unchanged on
         * the view.
         */
        ColorStyle(Object tag){
            if (tag == null){
                this.backgroundColor = null;
                this.textColor = null;
                this.textStyle = Typeface.NORMAL;
                this.secondaryColor = null;
            }
            else {
                Integer backgroundColor = null;
                Integer textColor = null;
                int textStyle = Typeface.NORMAL;
                Integer secondaryColor = null;

                Resources res = Utility.context.getResources();

                // The tag is compared with equals against each style string in turn and the first
                // match wins, so only a String tag can match.
                if (res.getString(R.string.style_title).equals(tag)){            // Заголовок
                    textColor = VisualStyle.instance.input.titleColor;
                }
                else if (res.getString(R.string.style_title_bold).equals(tag)){  // Заголовок жирный
                    textColor = VisualStyle.instance.input.titleColor;
                    textStyle = Typeface.BOLD;
                }
                else if (res.getString(R.string.style_general_title).equals(tag)){             // Общий заголовок
                    textColor = VisualStyle.instance.general.titleTextColor;
                }
                else if (res.getString(R.string.style_general_title_bold).equals(tag)){        // Общий заголовок жирный
                    textColor = VisualStyle.instance.general.titleTextColor;
                    textStyle = Typeface.BOLD;
                }
                else if (res.getString(R.string.style_value).equals(tag)){        // Значение
                    textColor = VisualStyle.instance.input.textColor;
                    // This is the only style that sets secondaryColor, which becomes the hint text
                    // color for placeholders.
                    secondaryColor = VisualStyle.instance.input.placeholderColor;
                }
                else if (res.getString(R.string.style_text).equals(tag)) {        // Текст
                    textColor = VisualStyle.instance.general.secondaryColor;
                }
                else if (res.getString(R.string.style_primary_text).equals(tag)) {        // Главный текст
                    textColor = VisualStyle.instance.general.primaryColor;
                }
                else if (res.getString(R.string.style_secondary_text).equals(tag)){        // Отличительный вспомогательный текст
                    textColor = VisualStyle.instance.general.secondaryColor;
                }
                else if (res.getString(R.string.style_separator).equals(tag)){     // Линия-разделитель
                    backgroundColor = VisualStyle.instance.input.separatorColor;
                }
                else if (res.getString(R.string.style_list_separator).equals(tag)){
                    backgroundColor = VisualStyle.instance.list.separatorColor;
                }
                else if (res.getString(R.string.style_side_menu_separator).equals(tag)){
                    backgroundColor = VisualStyle.instance.sideMenu.separatorColor;
                }
                else if (res.getString(R.string.style_primary_action).equals(tag)){      // Главное действие
                    backgroundColor = VisualStyle.instance.general.primaryActionColor;
                    textColor = VisualStyle.instance.general.primaryActionTitleColor;
                }
                else if (res.getString(R.string.style_background).equals(tag)){      // Фон
                    backgroundColor = VisualStyle.instance.general.backgroundColor;
                    textColor = VisualStyle.instance.general.bodyTextColor;
                }
                else if (res.getString(R.string.style_list_group).equals(tag)){
                    backgroundColor = VisualStyle.instance.list.groupBackgroundColor;
                    textColor = VisualStyle.instance.list.groupTitleColor;
                }
                else if (res.getString(R.string.style_side_menu_group).equals(tag)){
                    backgroundColor = VisualStyle.instance.sideMenu.groupBackgroundColor;
                    textColor = VisualStyle.instance.sideMenu.groupTitleColor;
                }
                else if (res.getString(R.string.style_topbar).equals(tag)){
                    backgroundColor = VisualStyle.instance.general.topBarBackgroundColor;
                    textColor = VisualStyle.instance.general.topBarTitleColor;
                    textStyle = Typeface.BOLD;
                }
                else if (res.getString(R.string.style_top_bar_outline).equals(tag)){
                    backgroundColor = VisualStyle.instance.general.outlineColor;
                }
                else if (res.getString(R.string.style_side_menu_element).equals(tag)){         // Бокове меню
                    backgroundColor = VisualStyle.instance.sideMenu.listBackgroundColor;
                }

                // A tag that matches none of the styles leaves every color null and the style
                // NORMAL, the same as a null tag.
                this.backgroundColor = backgroundColor;
                this.textColor = textColor;
                this.textStyle = textStyle;
                this.secondaryColor = secondaryColor;
            }
        }
    }
}
