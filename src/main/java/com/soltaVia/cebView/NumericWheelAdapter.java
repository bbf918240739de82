package com.soltaVia.cebView;

import android.content.Context;

import com.pellevel.adapters.AbstractWheelTextAdapter;

import java.text.DecimalFormat;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    
    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;
    private int dateUnit;
    
    // format
    private String format;
    private DecimalFormat decimalFormat; 

    /**
     * Constructor
     * @param context the current context
     */
    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        // Pads to two digits, e.g. 5 becomes "05".
        this.decimalFormat = new DecimalFormat("00");
        
        // The suffix is chosen from maxValue alone: 12 gives month, 28 to 31 (a month's days) give
        // day, and any other maximum gives year.
        if(maxValue == 12){
        	dateUnit = 1;
        }else if(maxValue >= 28 && maxValue <= 31){
        	dateUnit = 2;
        }else{
        	dateUnit = 0;
        }
    }

    @Override
    public CharSequence getItemText(int index) {
        // Returns null for an index outside 0 to count - 1.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // Example: min 1, max 12, index 4 gives "05 月". The format string is used only for the
            // year suffix; without it the plain number is printed.
            return dateUnit == 2?decimalFormat.format(value)+" 日":dateUnit == 1?decimalFormat.format(value)+" 月":format != null ? String.format(format, value)+" 年" : Integer.toString(value)+" 年";
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count, e.g. 1 to 31 gives 31. If max is below min, the count is zero or less.
        return maxValue - minValue + 1;
    }
}
