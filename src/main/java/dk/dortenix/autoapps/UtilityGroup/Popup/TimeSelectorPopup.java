/*
 * Lets the user pick a date and time from three pickers: day, hour and minute in 5-minute steps.
 * Picker contents are built from a timestamp captured once at construction and shifted by
 * Utility.timeZoneOffset, so days and hours follow local time. When chooseOnlyFuture is set, the
 * day list starts at today, and the hour and minute lists are cut so that today's past times are
 * skipped. getHourPickerContent and getMinutePickerContent record that cut in startHour and
 * startMinute, and getValue depends on those fields matching the lists currently shown.
 */
package dk.dortenix.autoapps.UtilityGroup.Popup;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeSelectorPopup extends BasePickerPopup<Date> {

    private static final long HourSize =   3600000;
    private static final long MinuteSize =   60000;
    private static final long DaySize = 86400000;

    /**
     * Number of days offered on each side of today: 50 ahead, plus 50 behind when past times are
     * allowed.
     */
    private int dayInterval = 50;
    private int minuteInterval = 5;

    public boolean chooseOnlyFuture = true;

    /**
     * Offsets of the first shown entry: startHour in hours, startMinute in minuteInterval steps.
     * They are reset whenever the hour or minute list is rebuilt.
     */
    private int startHour = 0;
    private int startMinute = 0;

    /**
     * Fixed at construction, so a popup left open does not move its "now" forward.
     */
    private final long currentTimestamp = Calendar.getInstance().getTimeInMillis();


    // Lifetime

    public TimeSelectorPopup(){

        this.titleLabel.setText(R.string.map_assistant_time_title);

        this.changePickerAmount(3);
    }

    @Override
    public Date getValue(){
        int[] index = this.getSelectionList();
        // Builds a local epoch time from days, then hours, then minutes. For example, at local
        // 14:37 today with future-only picking, startHour is 14 and startMinute is 7, so the
        // selection [0,0,1] gives hour 14 and minute (1+7)*5=40.
        long timestamp = startDayTime() + index[0];

        timestamp *= 24;
        timestamp += index[1] + startHour;

        timestamp *= 60;
        timestamp += (index[2] + startMinute) * minuteInterval;

        timestamp *= MinuteSize;

        // Converts the local wall-clock value back to a UTC epoch instant.
        timestamp -= Utility.timeZoneOffset;

        return new Date(timestamp);
    }


    @Override
    protected float pickerWeight(int index){
        // The day picker is twice as wide because its "EE dd MMM" labels are longer than the
        // two-digit hour and minute labels.
        return (index == 0) ? 2 : 1;
    }

    @Override
    protected boolean isNeedToUpdateNextPicker(int currentIndex, int selectedIndex){
        boolean result = false;
        if (this.chooseOnlyFuture){
            int[] index = this.getSelectionList();

            // Only the first entry of a list can be truncated, so the next picker needs rebuilding
            // only when either the stored or the new selection is index 0.
            result = (index[currentIndex] == 0) || (selectedIndex == 0);
        }

        return result;
    }


    // Picker Content

    @Override
    protected String[] getPickerContent(int index){
        int[] dayIndex = this.getSelectionList();

        switch (index){
            case 0:
                return this.getDayPickerContent();

            case 1:
                return this.getHourPickerContent(dayIndex);

            case 2:
                return this.getMinutePickerContent(dayIndex);
        }

        return null;
    }

    private String[] getDayPickerContent(){
        int days = this.chooseOnlyFuture ? 1 : 2;
        // Gives 51 entries (today and 50 ahead) in future-only mode, or 101 entries (50 behind,
        // today, 50 ahead) otherwise.
        int length = days * dayInterval + 1;

        long startDayTime = this.startDayTime();
        String[] dayList = new String[length];

        String lang = Utility.context.getString(R.string.locale_code);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EE dd MMM", new Locale(lang));
        // Days are counted in local time, so each is named as the UTC day of the same number
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (int i = 0; i < length; i++) {
            Date date = new Date((startDayTime + i) * DaySize);
            dayList[i] = dateFormat.format(date);
        }

        return dayList;
    }

    private long startDayTime(){
        // Whole local days since the epoch for the first day entry, moved back by dayInterval when
        // past dates are allowed.
        return this.chooseOnlyFuture ? ((currentTimestamp + Utility.timeZoneOffset) / DaySize) : ((currentTimestamp + Utility.timeZoneOffset) / DaySize - dayInterval);
    }

    private String[] getHourPickerContent(int[] dayIndex){
        this.startHour = 0;
        if (this.chooseOnlyFuture && (dayIndex[0] == 0))
            startHour = (int)((this.currentTimestamp + Utility.timeZoneOffset) / HourSize % 24);

        String[] hourList = new String[24 - startHour];

        for (int i = 0; i < 24 - startHour; i++)
            hourList[i] = (((startHour + i) <= 9) ? "0" : "") + (startHour + i);

        return hourList;
    }

    private String[] getMinutePickerContent(int[] dayIndex){
        this.startMinute = 0;
        if (this.chooseOnlyFuture && (dayIndex[0] == 0))
            if (dayIndex[1] == 0)
                startMinute = (int)((this.currentTimestamp + Utility.timeZoneOffset) / MinuteSize % 60) / minuteInterval;

        String[] minuteList = new String[60 / minuteInterval - startMinute];

        for (int i = 0; i < minuteList.length; i++)
            minuteList[i] = (((startMinute + i) * minuteInterval <= 9) ? "0" : "") + ((startMinute + i) * minuteInterval);

        return minuteList;
    }
}
