/*
 * Lays out a card's stamps in a square grid of fixed-size image tiles. Each tile is tinted by
 * whether it is stamped and filled with an image loaded from its icon URL. The spacing depends on
 * the container's measured width, so while that width is still zero setStampList posts itself to
 * run again later.
 */
package dk.dortenix.autoapps.DisplayElement.Module.LoyaltyModule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import dk.dortenix.autoapps.DataManager.LoyaltyData.LoyaltyInfo;
import dk.dortenix.autoapps.UtilityGroup.Style.VisualStyle;
import dk.dortenix.autoapps.UtilityGroup.Utility;

public class LoyaltyStampContainer extends GridLayout{

    public LoyaltyStampContainer(Context context) {
        super(context);
    }

    public LoyaltyStampContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoyaltyStampContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStampList(final LoyaltyInfo.Stamp[] stampList){
        // Previous tiles are cleared first, so each call fully replaces the grid.
        removeAllViews();

        int width = this.getWidth();

        if (width <= 0){
            // delay update until view's width is calculated
            post(new Runnable() {
                @Override
                public void run() {
                    setStampList(stampList);
                }
            });
        }
        else {
            // The grid is the smallest square, at least 3 per side, that holds every stamp: 9
            // stamps give 3, 10 give 4, 17 give 5. A null list keeps 3.
            int gridSize = 3;
            if (stampList != null){
                while (gridSize * gridSize < stampList.length){
                    gridSize++;
                }
            }

            // Calculate size of one stamp
            int stampSize = Math.round(57 * Utility.deviceScale);

            // Determine margin
            int margin = (width / gridSize - stampSize) / 2;

            // The margin splits each cell's spare space between both sides: width 720, 3 columns
            // and a stampSize of 114 give (240 - 114) / 2 = 63.
            setColumnCount(gridSize);
            setRowCount(gridSize);

            if (stampList != null){
                for (int stampIndex = 0; stampIndex < stampList.length; stampIndex++){
                    ImageView imageView = new ImageView(Utility.context);

                    // config layout
                    LayoutParams param = new LayoutParams();
                    param.width = stampSize;
                    param.height = stampSize;
                    param.leftMargin = margin;
                    param.rightMargin = margin;
                    param.topMargin = margin;
                    param.bottomMargin = margin;

                    // Tiles fill row by row: in a 3-wide grid, index 4 lands in column 1, row 1.
                    param.columnSpec = spec(stampIndex % gridSize);
                    param.rowSpec = spec(stampIndex / gridSize);

                    imageView.setLayoutParams(param);

                    // Put data
                    int color = stampList[stampIndex].isStamped ? VisualStyle.instance.general.primaryColor :
                            VisualStyle.instance.general.secondaryColor;
                    imageView.setBackgroundColor(color);
                    UrlImageViewHelper.setUrlDrawable(imageView, stampList[stampIndex].icon);

                    addView(imageView);
                }
            }
        }
    }
}
