/*
 * A date picker dialog with year, month and day wheels that turns the chosen wheel positions into
 * a yyyy-MM-dd string. setLastSelectDate stores a target date and calls initAdapters, which fills
 * the three wheels and selects the matching items. After that, turning the year or month wheel
 * calls updateDays, which rebuilds the day wheel for that month. getDateStr reads the three
 * current wheel indexes back into a date. The left button cancels the dialog, and callers attach
 * their own action to the right button.
 */
package com.soltaVia.cebDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebView.NumericWheelAdapter;
import com.pellevel.listener.OnWheelChangedListener;
import com.pellevel.listener.OnWheelClickedListener;
import com.pellevel.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CebDatePickDialog extends Dialog{

	private View dialogView;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private Button btnRight;
	
	private Context context;
	/**
	 * The year wheel runs from firstYear to firstYear+10, so a year wheel index plus firstYear
	 * gives the year: index 2 is 2012.
	 */
	private static final int firstYear=2010;
	
	/**
	 * Target date set by setLastSelectDate. All three stay 0 when no date was given, and the
	 * lookups then map 0 to the last entry of the year and month wheels.
	 */
	private int curShouldSelectYear;
	private int curShouldSelectMonth;
	private int curShouldSelectDay;
	
	/**
	 * Only inflates the layout and wires the cancel button. The wheels get no adapters until
	 * setLastSelectDate runs initAdapters.
	 */
	public CebDatePickDialog(Context context) {
		super(context,R.style.CebDialog);
		this.context=context;
		dialogView=LayoutInflater.from(context).inflate(R.layout.date_pick_dialog_view, null);
		WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, params);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		
		wvYear = (WheelView) dialogView.findViewById(R.id.wv_year);
		wvMonth=(WheelView)dialogView.findViewById(R.id.wv_month);
		wvDay=(WheelView)dialogView.findViewById(R.id.wv_day);
		btnRight=(Button)dialogView.findViewById(R.id.btn_right);
		Button btnLeft=(Button)dialogView.findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
	
	/**
	 * 设置上次选取的日期，便于再次打开此dialog时显示
	 * @param lastDate 格式为2012-2-21
	 */
	public void setLastSelectDate(String lastDate) {
		// Splits on "-", so "2012-2-21" gives 2012, 2 and 21. A null or empty string leaves the
		// earlier values in place.
		if(lastDate!=null&&!lastDate.equals("")) {
			//2012-2-21
			String[] strs=lastDate.split("-");
			curShouldSelectYear=Integer.valueOf(strs[0]);
			curShouldSelectMonth=Integer.valueOf(strs[1]);
			curShouldSelectDay=Integer.valueOf(strs[2]);
		}
		
		// Runs even when no date is given. This is the only place that sets up all three wheels,
		// so it has to be called before the dialog is shown.
		initAdapters();
	}

	private void initAdapters() {
		
		// Only used to find the month index. The wheel itself is a numeric adapter from 1 to 12.
		String months[] = new String[] {"01 月", "02 月", "03 月", "04 月", "05 月", "06 月",
		        "07 月", "08 月", "09 月", "10 月", "11 月", "12 月" };
		
		// For example, target year 2012 gives index 2. The same index is passed to the adapter so
		// that item is drawn highlighted.
		int curYearSubscript=getSelectSubscript(firstYear, firstYear+10, curShouldSelectYear);
		wvYear.setViewAdapter(new DateNumericAdapter(context, firstYear, firstYear+10, curYearSubscript));
		wvYear.addClickingListener(clickedListener);
		wvYear.setCurrentItem(curYearSubscript);
	
		// Month 2 becomes "02 月" and matches index 1.
		int curmontySubscript=getMonthSubscript(months,curShouldSelectMonth);
		wvMonth.setViewAdapter(new DateNumericAdapter(context, 1, 12, curmontySubscript));
		wvMonth.setCurrentItem(curmontySubscript);
		wvMonth.addClickingListener(clickedListener);
		
		// The day wheel holds the days of the month shown (of the year shown), and updateDays fits
		// it again whenever the year or month wheel turns.
		int maxDays=CebTools.getActualDaysOfMonth(curYearSubscript+firstYear,curShouldSelectMonth);
		// Day 21 gives index 20. A day beyond maxDays falls to the last index.
		int curDaySubscript=getSelectSubscript(1, maxDays, curShouldSelectDay);
		wvDay.setViewAdapter(new DateNumericAdapter(context, 1, maxDays, curDaySubscript));
		wvDay.setCurrentItem(curDaySubscript);
		wvDay.addClickingListener(clickedListener);
		// Change listeners are added after the starting setCurrentItem calls. On the first call,
		// placing the initial year and month therefore does not run updateDays.
		wvYear.addChangingListener(listener);
		wvMonth.addChangingListener(listener);
	}	

	/**
	 * Rebuilds the day wheel on every change of the year or month wheel, so the day count follows
	 * the chosen month.
	 */
	private OnWheelChangedListener listener=new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateDays(wvYear, wvMonth, wvDay);
		}
	};
	
	/**
	 * Tapping an item scrolls that wheel to it, which fires the change listener for the year and
	 * month wheels.
	 */
	private OnWheelClickedListener clickedListener=new OnWheelClickedListener() {
		@Override
		public void onItemClicked(WheelView wheel, int itemIndex) {
			wheel.setCurrentItem(itemIndex);
		}
	};
	
	/**
	 * Reads the month and day from the first two characters of the current item text, not from the
	 * wheel index. It then rebuilds the day adapter so the day stays inside the new month.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
        int selectMonth = Integer.valueOf(month.getItemText().substring(0,2).trim());
        int selectDay = Integer.valueOf(day.getItemText().substring(0,2).trim());
        
        // The days in the month come from the year on the year wheel, so February follows leap years.
        int maxDays = CebTools.getActualDaysOfMonth(year.getCurrentItem()+firstYear,selectMonth);
        
        // This keeps the day in range. Day 31 moved to a 30-day month is not found among 1 to 29
        // (the loop stops before end), so the index is 29, which is day 30.
        int curDaySubscript=getSelectSubscript(1, maxDays, selectDay);
        
        wvDay.setViewAdapter(new DateNumericAdapter(context, 1, maxDays, curDaySubscript));
        wvDay.setCurrentItem(curDaySubscript);
        
        wvDay.addClickingListener(clickedListener);
    }
	
	/**
	 * 根据值找下标
	 * @param start
	 * @param end
	 * @param select
	 * @return
	 */
	private int getSelectSubscript(int start,int end,int select) {
		// Counts positions from start until select is found. A value that is never matched,
		// including end itself, returns end-start, the last index. For example, start 1, end 28
		// and select 0 give 27.
		int subscript=0;
		for(int i=start;i<end;i++) {
			if(select==i) {
				break;
			}
			subscript++;
		}
		return subscript;
	}
	
	private int getMonthSubscript(String[] items,int currentMonth) {
		int monSubscript=0;
		String month="";
		// Month values of 10 and up are used as is, and smaller ones get a leading zero to match
		// the array text. Month 0 jumps straight to the last index, 11.
		if (currentMonth >= 10) {
			month = currentMonth + " 月";
		} else {
			if (currentMonth == 0) {
				monSubscript = items.length - 1;
				return monSubscript;
			}
			month = "0" + currentMonth + " 月";
		}
		
		for(int i=0;i<items.length;i++) {
			if(items[i].equals(month)) {
				monSubscript=i;
				break;
			}
		}
		
		return monSubscript;
	}
	
	
	/**
	 * Highlights in blue the item whose index equals the selected index given at construction.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
			int currentItem;
	        int currentValue;
	        
	          public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
	              super(context, minValue, maxValue);
	              this.currentValue = current;
	              setTextSize(16);
	          }

	          @Override
	          protected void configureTextView(TextView view) {
	              super.configureTextView(view);
	              if (currentItem == currentValue) {
	                  view.setTextColor(0xFF0000F0);
	              }
	              view.setTypeface(Typeface.SANS_SERIF);
	          }

	          @Override
	          public View getItem(int index, View cachedView, ViewGroup parent) {
	              // Records the index being built before delegating, so configureTextView can
	              // compare it with currentValue.
	              currentItem = index;
	              return super.getItem(index, cachedView, parent);
	          }
	    }

	
	/**
	 * 给右边的button添加点击监听事件
	 * @param listener
	 */
	public void setRightButtonOnClickListener(android.view.View.OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	/**
	 * 返回结果格式为 2012-02-06
	 * @return
	 */
	public String getDateStr() {
		// 获取系统时间
		Calendar calendar = Calendar.getInstance();
		// The month index is passed as the Calendar month, since Calendar months count from 0. The
		// day index gets +1. For example, indexes 2, 1 and 20 give 2012-02-21.
		calendar.set(wvYear.getCurrentItem()+firstYear, wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1);
		Date curDate = calendar.getTime();

		// 定义SimpleDateFormat对象，指定日期格式
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = formatter.format(curDate);
		return dateStr;
	}
}
