/*
 * A CheckBox that draws its button from two bitmaps tinted with VisualStyle colors and switches
 * between them whenever the checked state changes. Every constructor applies the checkbox artwork,
 * and setRadioButtonStyle can replace it with round radio-button artwork at any time. Each artwork
 * is built in layers through Utility.createMaskImage: a faint background and a border form the
 * unchecked image, and the checked image adds a primary-color mark on top.
 */
package dk.dortenix.autoapps.UtilityGroup.Style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class StyleCheckBox extends CheckBox {

    private Drawable activeDrawable;
    private Drawable inactiveDrawable;

    // Lifetime

    public StyleCheckBox(Context context){
        super(context);

        this.setCheckBoxStyle();
    }

    public StyleCheckBox(Context context, AttributeSet attrs){
        super(context, attrs);

        this.setCheckBoxStyle();
    }

    public StyleCheckBox(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        this.setCheckBoxStyle();
    }

    // CheckBox

    public void setCheckBoxStyle(){
        this.createCheckBoxDrawable();
        this.updateDrawable();
    }

    private void createCheckBoxDrawable(){
        // Puts alpha 0x0C, roughly 5% opacity, on the secondary color's RGB part; for example,
        // 0xFF336699 becomes 0x0C336699.
        int borderAlpha = 0x0C << 24;
        int color = (VisualStyle.instance.general.secondaryColor & 0xFFFFFF) + borderAlpha;
        Bitmap image = Utility.createMaskImage(R.drawable.inc_checkbox_background, color);

        color = VisualStyle.instance.general.secondaryColor;
        // Passes the previous bitmap back in as the base, so the border is layered over the faint
        // background.
        image = Utility.createMaskImage(R.drawable.inc_checkbox_border, color, image);

        this.inactiveDrawable = new BitmapDrawable(getResources(), image);

        color = VisualStyle.instance.general.primaryColor;
        // The checked image adds the primary-color mark over the unchecked layers.
        image = Utility.createMaskImage(R.drawable.inc_checkbox_active, color, image);

        this.activeDrawable = new BitmapDrawable(getResources(), image);
    }


    // Radio Button

    public void setRadioButtonStyle(){
        this.createRadioButtonDrawable();
        this.updateDrawable();
    }

    private void createRadioButtonDrawable(){
        // Uses the same layering as the checkbox artwork, with the radio drawables in place of the
        // checkbox ones.
        int borderAlpha = 0x0C << 24;
        int color = (VisualStyle.instance.general.secondaryColor & 0xFFFFFF) + borderAlpha;
        Bitmap image = Utility.createMaskImage(R.drawable.inc_radio_background, color);

        color = VisualStyle.instance.general.secondaryColor;
        image = Utility.createMaskImage(R.drawable.inc_radio_border, color, image);

        this.inactiveDrawable = new BitmapDrawable(getResources(), image);

        color = VisualStyle.instance.general.primaryColor;
        image = Utility.createMaskImage(R.drawable.inc_radio_active, color, image);

        this.activeDrawable = new BitmapDrawable(getResources(), image);
    }

    // State change

    @Override
    public void setChecked(boolean checked){
        super.setChecked(checked);

        this.updateDrawable();
    }

    private void updateDrawable(){
        Drawable drawable = isChecked() ? this.activeDrawable : this.inactiveDrawable;

        // The CompoundButton constructor can call setChecked before the drawables are created; at
        // that point the default button drawable is left in place.
        if (drawable != null)
            this.setButtonDrawable(drawable);
    }
}
