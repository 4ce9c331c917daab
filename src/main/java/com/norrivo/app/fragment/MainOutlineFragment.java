/*
 * Shows a home-screen summary for one date, actionDate, which is today unless set otherwise: a
 * header for the current week, a task completion level, a status panel for the pregnancy, menses
 * or ovulation phase, and an ovulation-test hint. onCreate sets up the helpers and actionDate, and
 * onCreateView binds the views and fills the week header. onResume then recomputes the task level,
 * the status panel and the hint each time the fragment becomes visible, so data changed elsewhere
 * shows up on return. The status panel has two modes that replace each other: setStatusIndex shows
 * a number with captions, and setStatusText shows two lines of text.
 */
package com.norrivo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.PregnancyRecord;
import com.norrivo.db.table.TreatmentHistoryHead;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.OvulationHelper;
import com.norrivo.utils.TaskHelper;
import com.norrivo.utils.UmengUtils;
import com.zenvidex.zygote.MenstrualCalculator;
import com.zenvidex.zygote.RecordModel;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainOutlineFragment extends Fragment implements View.OnClickListener {
    /**
     * An ovulation date equal to this value is treated as unknown, the same as an empty one.
     */
    public static final String DEFAULT_DATE = "2199-01-01";
    View statusIndex;
    View statusBg;
    TextView statusDayRemain;
    TextView statusDayNum;
    TextView statusTextDown, statusTextUp;
    TextView taskCompleteNumTV;
    /**
     * Compared as a string against DateUtil.getDateString results and bound against SQLite date()
     * output, so it must use the same text form as those values.
     */
    String actionDate;
    TaskHelper taskHelper;
    TextView hintOvalution;
    DBHelper dbHelper;
    OvulationHelper ovulationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskHelper = new TaskHelper(getActivity());
        // Set here, so a setActionDate call made before onCreate is overwritten with today.
        actionDate=DateUtil.formatDate(new Date());
        dbHelper= AppContext.getDbHelper();
        ovulationHelper=new OvulationHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView=inflater.inflate(R.layout.fragment_main_outline,null);
        statusIndex=rootView.findViewById(R.id.activity_main_status_index);
        statusBg=rootView.findViewById(R.id.activity_main_status);
        statusDayRemain=(TextView)rootView.findViewById(R.id.activity_main_status_remain);
        statusDayNum=(TextView)rootView.findViewById(R.id.activity_main_status_daynum);
        statusTextDown=(TextView)rootView.findViewById(R.id.activity_main_status_text_down);
        taskCompleteNumTV=(TextView)rootView.findViewById(R.id.activity_main_task_complete_num);
        statusTextUp=(TextView)rootView.findViewById(R.id.activity_main_status_text_up);
        hintOvalution=(TextView)rootView.findViewById(R.id.activity_main_hint_ovulation);
        // The header always shows the current week, whatever actionDate holds.
        initHeaderDate(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTaskCompleteNum();
        setPeriodStatusInfo();
        // This first query only checks for a test result on actionDate itself; with none, the
        // hint's visibility and text are left unchanged.
        List<RecordModel> modelList=ovulationHelper.getPlTestResults(actionDate,actionDate);
        if(CollectionUtil.isNotEmpty(modelList)){
            String lastmensestime=AppContext.getDbUser().getLastmensestime();
            if(StringUtil.isNotEmpty(lastmensestime)){
                // When a last menses time is stored, the results are widened to run from that time
                // through actionDate, so the calculation sees the whole cycle.
                modelList=ovulationHelper.getPlTestResults(lastmensestime,actionDate);
            }
            MenstrualCalculator mc = MenstrualCalculator.getInstance();
            MenstrualCalculator.FigureResult result;
            // With several results, the last element is passed as the current one and the earlier
            // ones as history; with a single result, it is passed both as current and as a
            // one-item history.
            if(modelList.size()>1){
                result= mc.calculate(modelList.get(modelList.size() - 1), modelList.subList(0,modelList.size() - 1));
            }else{
                result= mc.calculate(modelList.get(0), modelList);
            }
            hintOvalution.setVisibility(View.VISIBLE);
            hintOvalution.setText(result.getResult());
        }
    }

    private void setPeriodStatusInfo(){
        // Rows are ordered by start time descending, so the returned record is read as the latest
        // pregnancy started on or before actionDate.
        PregnancyRecord pregnancyRecord=dbHelper.query("pregnancy_record",PregnancyRecord.class,"date(hystarttime)<=?",new String[]{
                actionDate},"hystarttime desc");
        if("1".equals(AppContext.getDbUser().getIspregnancy())){//怀孕中
            if((pregnancyRecord==null)||actionDate.equals(DateUtil.getDateString(pregnancyRecord.getHystarttime()))){//刚怀孕
                setStatusText(R.drawable.main_status_pregnancy,R.string.main_pregnancy_congratulation,R.string.main_pregnancy_day);
            }else if(pregnancyRecord!=null){
                // compare gives the day offset of actionDate from the pregnancy start, shown as
                // the day count.
                int pregnancyIndex=DateUtil.compare(actionDate,DateUtil.getDateString(pregnancyRecord.getHystarttime()));
                setStatusIndex(R.drawable.main_status_pregnancy,R.string.main_pregnancy,R.string.main_on,pregnancyIndex);
            }
        }else{//非孕期
            // Same ordering as the pregnancy query, giving the latest menses record starting on or
            // before actionDate; its end and ovulation dates drive the branches below.
            PhysicalPeriodRecord phisicalPeriod =dbHelper.query("thysical_period_record",PhysicalPeriodRecord.class,"date(yjstarttime)<=?",new String[]{
                    actionDate},"yjstarttime desc");
            // Shows the post-pregnancy status when the pregnancy end date is later than the start
            // of the latest menses on or before actionDate, meaning no new period has begun since.
            // A missing period record counts as no new period since the pregnancy ended; without
            // one, no further status can be derived.
            if((pregnancyRecord!=null)&&StringUtil.isNotEmpty(pregnancyRecord.getHyendtime())&&(phisicalPeriod==null||DateUtil.getDateString(pregnancyRecord.getHyendtime()).compareTo(DateUtil.getDateString(phisicalPeriod.getYjstarttime()))>0)){//非孕期 但怀孕已结束
                setStatusText(R.drawable.main_status_pregnancy,R.string.main_after_pregnancy_in,R.string.main_after_pregnancy);
            }else{
                if(phisicalPeriod==null){
                    // Without a period record, the status panel keeps whatever it showed before.
                    return;
                }
                // In this mode, treatment records take priority over the cycle status, checked in
                // the order et, ivf, iui; the first one found wins and returns, so an et record
                // hides any later ivf or iui record in the same cycle.
                if(AppContext.getDbUser().getPregnancymodel()==1){//备孕模式
                    TreatmentHistoryHead head=getTreatmentHistory(phisicalPeriod, "et");
                    if(head!=null){
                        // An offset of zero means the treatment is on actionDate and gets the
                        // "today" text; otherwise the number of days since it is shown.
                        int index= DateUtil.compare(actionDate,DateUtil.getDateString(head.getRecordtime()));
                        if(index==0){
                            setStatusText(R.drawable.main_status_pre_ovulation,R.string.main_today,R.string.main_et);
                        }else{
                            setStatusIndex(R.drawable.main_status_pre_ovulation,R.string.main_et_after,R.string.main_on,index);
                        }
                        return;
                    }
                    head= getTreatmentHistory(phisicalPeriod, "ivf");
                    if(head!=null){
                        int index= DateUtil.compare(actionDate,DateUtil.getDateString(head.getRecordtime()));
                        if(index==0){
                            setStatusText(R.drawable.main_status_pre_ovulation,R.string.main_today,R.string.main_ivf);
                        }else{
                            setStatusIndex(R.drawable.main_status_pre_ovulation,R.string.main_ivf_after,R.string.main_on,index);
                        }
                        return;
                    }
                    head= getTreatmentHistory(phisicalPeriod, "iui");
                    if(head!=null){
                        int index= DateUtil.compare(actionDate,DateUtil.getDateString(head.getRecordtime()));
                        if(index==0){
                            setStatusText(R.drawable.main_status_pre_ovulation,R.string.main_today,R.string.main_iui);
                        }else{
                            setStatusIndex(R.drawable.main_status_pre_ovulation,R.string.main_iui_after,R.string.main_on,index);
                        }
                        return;
                    }
                }
                String ovulationDate=DateUtil.getDateString(phisicalPeriod.getOvulatorydate());
                // Checked before the menses range, so an ovulation date falling inside the menses
                // days still shows the ovulation text.
                if(actionDate.equals(ovulationDate)){
                    setStatusText(R.drawable.main_status_pre_ovulation,R.string.main_hint_intercourse,R.string.main_ovalution);
                }else{
                    String mensesStartDate=DateUtil.getDateString(phisicalPeriod.getYjstarttime());
                    String mensesEndDate=DateUtil.getDateString(phisicalPeriod.getYjendtime());
                    // The record starts on or before actionDate, so the offset is never negative
                    // here; adding one makes the start day day 1, so an offset of 4 shows 5.
                    int mensesIndex= DateUtil.compare(actionDate,mensesStartDate);
                    // Inclusive of both the start and end days; outside this range actionDate can
                    // only lie after the menses end.
                    if(mensesIndex>=0&&actionDate.compareTo(mensesEndDate)<=0){//月经期
                        setStatusIndex(R.drawable.main_status_menses,R.string.main_menses,R.string.main_on,(mensesIndex+1));
                    }else if(StringUtil.isEmpty(ovulationDate)||DEFAULT_DATE.equals(ovulationDate)){//排卵日未知
                        // Counts the days since the menses ended, for example 6 when the menses
                        // ended six days before actionDate.
                        int ovulationIndex= DateUtil.compare(actionDate,mensesEndDate);
                        setStatusIndex(R.drawable.main_status_unknow_ovulation,R.string.main_unknow_ovalution,R.string.main_on,ovulationIndex);
                    }else{
                        // Positive means ovulation is still ahead, for example 3 days; a negative
                        // value such as -2 is negated and shown as 2 days after. Zero is already
                        // handled by the equality check above.
                        int distanceToOvulation=DateUtil.compare(ovulationDate,actionDate);//距预测排卵日还有  天
                        if(distanceToOvulation>0){
                            setStatusIndex(R.drawable.main_status_pre_ovulation,R.string.main_pre_ovalution,R.string.main_remain,distanceToOvulation);
                        }else{
                            setStatusIndex(R.drawable.main_status_after_ovulation,R.string.main_after_ovalution,R.string.main_on,-distanceToOvulation);
                        }
                    }
                }
            }
        }

    }

    /**
     * Number mode: shows the day-count block and hides the upper text, so it replaces any state
     * left by setStatusText.
     */
    private void setStatusIndex(int statusBgRes,int statusTextRes,int statusDayRemainRes,int statusDayNumValue){
        statusIndex.setVisibility(View.VISIBLE);
        statusTextUp.setVisibility(View.GONE);
        statusBg.setBackgroundResource(statusBgRes);
        statusTextDown.setText(statusTextRes);
        statusDayNum.setText(""+statusDayNumValue);
        statusDayRemain.setText(statusDayRemainRes);
    }

    /**
     * Text mode: hides the day-count block and shows both text lines; the background and lower
     * text are set here as in setStatusIndex, so neither mode keeps stale values from the other.
     */
    private void setStatusText(int statusBgRes,int statusTextDownRes,int statusTextUpRes){
        statusIndex.setVisibility(View.GONE);
        statusTextUp.setVisibility(View.VISIBLE);
        statusBg.setBackgroundResource(statusBgRes);
        statusTextDown.setText(statusTextDownRes);
        statusTextUp.setText(statusTextUpRes);
    }

    /**
     * Finds the latest non-deleted treatment record with the given code that falls on or after the
     * start of the given menses record and on or before actionDate.
     */
    private TreatmentHistoryHead getTreatmentHistory(PhysicalPeriodRecord phisicalPeriod,String code){
        // SQLite date() yields YYYY-MM-DD text, so both bound dates must be in that form for the
        // range comparison to order correctly.
        return dbHelper.query("treatment_history_head",TreatmentHistoryHead.class,"date(recordtime)>=? and date(recordtime)<=? and code=? and deletestate=0",new String[]{
                DateUtil.getDateString(phisicalPeriod.getYjstarttime()),actionDate,code},"recordtime desc");
    }

    private void setTaskCompleteNum(){
        // The level for actionDate comes from TaskHelper and is shown as a plain number.
        int level=taskHelper.getTaskFinishLevel(actionDate);
        taskCompleteNumTV.setText(""+level);
    }

    private void initHeaderDate(View view){
        // dates is read as seven entries starting with Sunday, matching the order of the views
        // below.
        List<String> dates=DateUtil.getCurrentWeekDate();
        int currentDayOfWeek=DateUtil.getCurrentDayOfWeek();
        List<TextView> weekViews=new ArrayList<TextView>();
        List<TextView> dateViews=new ArrayList<TextView>();
        weekViews.add((TextView)view.findViewById(R.id.activity_main_sun));
        weekViews.add((TextView)view.findViewById(R.id.activity_main_mon));
        weekViews.add((TextView)view.findViewById(R.id.activity_main_tue));
        weekViews.add((TextView)view.findViewById(R.id.activity_main_wen));
        weekViews.add((TextView)view.findViewById(R.id.activity_main_thu));
        weekViews.add((TextView)view.findViewById(R.id.activity_main_fri));
        weekViews.add((TextView)view.findViewById(R.id.activity_main_sat));
        // currentDayOfWeek is used one-based with Sunday as 1, so Wednesday (4) maps to index 3,
        // the wen view.
        weekViews.get(currentDayOfWeek - 1).setTextColor(getResources().getColor(R.color.actionbar_bg));
        TextView sundate=(TextView)view.findViewById(R.id.activity_main_sun_date);
        sundate.setText(dates.get(0));
        dateViews.add(sundate);
        TextView mondate=(TextView)view.findViewById(R.id.activity_main_mon_date);
        mondate.setText(dates.get(1));
        dateViews.add(mondate);
        TextView tuedate=(TextView)view.findViewById(R.id.activity_main_tue_date);
        tuedate.setText(dates.get(2));
        dateViews.add(tuedate);
        TextView wendate=(TextView)view.findViewById(R.id.activity_main_wen_date);
        wendate.setText(dates.get(3));
        dateViews.add(wendate);
        TextView thudate=(TextView)view.findViewById(R.id.activity_main_thu_date);
        thudate.setText(dates.get(4));
        dateViews.add(thudate);
        TextView fridate=(TextView)view.findViewById(R.id.activity_main_fri_date);
        fridate.setText(dates.get(5));
        dateViews.add(fridate);
        TextView satdate=(TextView)view.findViewById(R.id.activity_main_sat_date);
        satdate.setText(dates.get(6));
        dateViews.add(satdate);
        TextView currentDateView=dateViews.get(currentDayOfWeek -1);
        currentDateView.setTextColor(getResources().getColor(R.color.actionbar_bg));
        // Today's cell shows the "today" string in place of its date number.
        currentDateView.setText(R.string.calendar_today);
    }

    /**
     * Updates the count directly without querying; the next onResume recomputes it from TaskHelper
     * for actionDate.
     */
    public void onTaskComplete(int num){
        taskCompleteNumTV.setText(""+num);
    }

    @Override
    public void onClick(View v) {
        // Records an analytics event before opening the personal information screen.
        UmengUtils.onEvent(getActivity(),"PersonalData");
        Intent intent=new Intent(getActivity(), InitialInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Takes effect on the next onResume, which recomputes the status, task level and hint; the
     * week header does not change.
     */
    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }
}
