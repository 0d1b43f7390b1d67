package dk.dortenix.autoapps.UtilityGroup.Popup;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import dk.dortenix.autoapps.UtilityGroup.Utility;

/**
 * A row of number pickers filled by the subclass. A picker whose content depends on the pickers
 * before it is refilled when isNeedToUpdateNextPicker says so.
 */
public abstract class BasePickerPopup<T> extends BasePopup<T> {

    private NumberPicker[] pickerList = new NumberPicker[0];
    /**
     * Selected index of each picker. It still holds the old index while isNeedToUpdateNextPicker
     * is asked about a move.
     */
    private int[] selectionList = new int[0];

    protected abstract String[] getPickerContent(int index);

    protected abstract float pickerWeight(int index);

    protected abstract boolean isNeedToUpdateNextPicker(int currentIndex, int selectedIndex);

    /////////////////////////////////////////////////////////////////////////
    // Pickers

    public void changePickerAmount(int amount){
        clearContent();

        pickerList = new NumberPicker[amount];
        selectionList = new int[amount];

        for (int i = 0; i < amount; i++){
            final int index = i;
            NumberPicker picker = new NumberPicker(Utility.context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
                @Override
                public void onValueChange(NumberPicker picker, int oldValue, int newValue){
                    selectPicker(index, newValue);
                }
            });

            pickerList[i] = picker;
            fillPicker(i);
            addContent(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, pickerWeight(i)));
        }
    }

    protected int[] getSelectionList(){
        return selectionList.clone();
    }

    private void selectPicker(int index, int value){
        boolean needUpdate = isNeedToUpdateNextPicker(index, value);
        selectionList[index] = value;

        // A refilled picker may move in turn, so the check goes on down the row
        if (needUpdate && index + 1 < pickerList.length)
            selectPicker(index + 1, fillPicker(index + 1));
    }

    /**
     * Refills the picker keeping its index where the new content allows, and returns that index.
     */
    private int fillPicker(int index){
        String[] content = getPickerContent(index);
        NumberPicker picker = pickerList[index];

        int value = Math.min(selectionList[index], content.length - 1);

        // Displayed values go first to null, as a shorter old list would not fit the new range
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(content.length - 1);
        picker.setDisplayedValues(content);
        picker.setWrapSelectorWheel(false);
        picker.setValue(value);

        return value;
    }
}
