/*
 * Pages through one MensesCalendarView per month, from two months before the current month to two
 * months after it. setCalendar must be called first: it builds the month list and views, sets the
 * adapter and opens the current month, which is third from the end. A page is filled with its
 * month only when the adapter instantiates it, so update and clearState act on the current page
 * only once it has been filled.
 */
package com.norrivo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MensesCalendarViewPager extends ViewPager {

    private Context context;

    List<MensesCalendarView> views;
    MensesCalendarPagerAdapter adapter;
    /**
     * Handed to each page as it is instantiated, so it must be set before pages are created to
     * reach all of them.
     */
    private MensesCalendarView.OnUpdateDateListener updateDateListener;

    public MensesCalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public void setCalendar(){

        Calendar cal = Calendar.getInstance();
        long curTime = cal.getTimeInMillis();
        // afterTime and afterMonth mark the end bound two months ahead, first as a timestamp and
        // then as a month count (year*12 + month).
        cal.add(Calendar.MONTH, 2);
        long afterTime = cal.getTimeInMillis();
        int afterMonth = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
        cal.setTimeInMillis(curTime);
        views = new ArrayList<>();
        List<Date> dates = new ArrayList<>();
        cal.add(Calendar.MONTH, -2);
        // Steps one month at a time from two months back and stops before the timestamp two months
        // ahead, so in the usual case it yields four months.
        while(cal.getTimeInMillis() < afterTime){
            dates.add(cal.getTime());
            views.add(new MensesCalendarView(context));
            cal.add(Calendar.MONTH , 1);
        }

        // This adds the month two ahead when its month count is not past afterMonth. That usually
        // gives five pages with the current month at index 2, which is size - 3.
        if (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH) <= afterMonth){
            dates.add(cal.getTime());
            views.add(new MensesCalendarView(context));
        }

        adapter = new MensesCalendarPagerAdapter(views , dates , context);
        setAdapter(adapter);
        setCurrentItem(views.size()-3);

    }

    public void setOnUpdateDateListener(MensesCalendarView.OnUpdateDateListener listener){
        this.updateDateListener = listener;
    }

    private class MensesCalendarPagerAdapter extends PagerAdapter{

        List<MensesCalendarView> views;
        List<Date> dates;
        Context context;

        public MensesCalendarPagerAdapter(List<MensesCalendarView> views , List<Date> dates , Context context) {
            this.views = views;
            this.dates = dates;
            this.context = context;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own view, so instantiateItem returns the view itself as the key.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {

            collection.removeView((View) view);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MensesCalendarView view = views.get(position);
            // setCalendar runs each time a page is instantiated, which rebuilds its grid from the
            // database.
            view.setCalendar(dates.get(position));
            if (updateDateListener != null){
                view.setOnUpdateDateListener(updateDateListener);
            }
            container.addView(view,0);
            return view;
        }
    }

    public void update(){
        MensesCalendarView calendarView = views.get(getCurrentItem());
        if (calendarView.isInit()){
            calendarView.update();
        }
    }

    public void clearState(){
        // Goes back to the current month and resets its selection to the date the page was filled
        // with.
        setCurrentItem(views.size()-3);
        MensesCalendarView calendarView = views.get(getCurrentItem());
        if (calendarView.isInit()){
            calendarView.clearSelectDay();
        }
    }

	public MensesCalendarView getCurrentCalendarView(){
		return views.get(getCurrentItem());
	}
}
