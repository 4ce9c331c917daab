/*
 * Turns a history of numbered test records (values 1 to 5, times in seconds) into an advice
 * message, a flag saying whether testing can stop, and an estimated ovulation time. calculate
 * takes the new record's value, searches the history for the latest or earliest entries of certain
 * values, and compares time gaps against one, two and three days to pick one of the fixed
 * messages. forecastOvulate runs calculate first and reuses the time it reports, then falls back
 * to an ultrasonic time, the next period, or the cycle length. The shared instance has no fields,
 * so calls do not affect each other.
 */
package com.zenvidex.zygote;

import java.util.List;

public class MenstrualCalculator {
    /**
     * Day lengths in seconds (86400 per day). Every time gap in calculate is compared against
     * these, so record times are expected in seconds.
     */
    private static final long THREEDAYS_INSECONDS = 259200;
    private static final long TWODAYS_INSECONDS = 172800;
    private static final long ONEDAY_INSECONDS = 86400;
    private static MenstrualCalculator sInstance = null;

    private static final String FIGURE_RESULT0="";
    /**
     * Fixed advice messages. calculate stores at most one of them in FigureResult.result.
     */
    private static final String FIGURE_RESULT1="亲，已经排卵了，可以在12小时内安排一次同房！";
    private static final String FIGURE_RESULT2="亲，已经排卵了，不用再测了";
    private static final String FIGURE_RESULT3="亲，已经排卵了，如果做过功课了，静待好孕吧！";
    private static final String FIGURE_RESULT4="亲，已经排卵了，如果还没做功课，赶紧补一次试试吧！";
    private static final String FIGURE_RESULT5="亲，已经排卵了，以后不需要再继续测量了！";

    private static final String FIGURE_RESULT6="亲，为准确起见，请4小时后再测一次，不要喝太多的水哦！";
    private static final String FIGURE_RESULT7="亲，可能已经排卵了，如果没有做过功课，可以补一次哦！";
    private static final String FIGURE_RESULT8="亲，已经排卵了，不需要再测量了！请务必按时测量！";
    private static final String FIGURE_RESULT9="请坚持每日固定时间测量一次，记得测量前4小时不要喝太多的水，测量后及时告诉爱丁医生哦！";
    private static final String FIGURE_RESULT10="亲，已经排过卵了，没有坚持测量可能会错过最佳受孕时间哦，请坚持每日3次测量！";
    private static final String FIGURE_RESULT11="亲，有可能已经排卵了，请在12小时内安排一次同房。请4小时后再测一次，不要喝太多的水哦！";
    private static final String FIGURE_RESULT12="亲，有可能已经排卵了，请尽快补一次同房试试吧，并请4小时后再测一次！";
    private static final String FIGURE_RESULT13="您已经排卵了，如果24小时内没有同房，请快请安排同房，并坚持每日3次测量！";
    private static final String FIGURE_RESULT14="您已经排过卵了，如果安排过同房可以静待好孕，请坚持每日测量直到阴性！";

    private static final String FIGURE_RESULT15="请坚持每日固定时间测量3次，记得测量后及时告诉爱丁医生哦！";
    private static final String FIGURE_RESULT16="亲，已经连续三天弱阳了，如果试纸没有问题，会不会有卵泡发育异常，在检查测量同时考虑进一步医学诊疗。";
    private static final String FIGURE_RESULT17="亲，可能已经排卵了，请坚持4小时测量一次。";
    private static final String FIGURE_RESULT18="可能已经排卵啦，尽快安排一次同房吧！但是值下降的比较慢，会不会有排卵异常呢？请继续坚持4小时测量一次。";
    private static final String FIGURE_RESULT19="亲，可以在12~24小时内安排一次同房，并继续每4小时测量一次。";
    private static final String FIGURE_RESULT20="亲，为了增加几率可以在12~24小时内安排一次同房，请务必每4小时测量一次，并及时告诉爱丁医生。";
    private static final String FIGURE_RESULT21="卵泡就快发育成熟了，请务必4小时测量一次，并告诉爱丁医生。";
    private static final String FIGURE_RESULT22="亲，就快排卵了，如果在24小时内没有做过功课的话就请12~24小时内安排一次同房，并继续4小时测一次。";
    private static final String FIGURE_RESULT23="请在24小时内安排第二次同房并继续每四小时测量一次。";
    private static final String FIGURE_RESULT24="亲，如果试纸没有问题，会不会有卵泡发育异常，在检查测量同时考虑进一步医学诊疗。";
    private static final String FIGURE_RESULT25="就快排卵了，请在12~24小时内安排一次同房并继续每四小时测量一次。";
    private static final String FIGURE_RESULT26="亲，有可能已经排卵，为准确起见，请4小时后再测一次。";
    private static final String FIGURE_RESULT27="亲，已经连续三天阳性了，如果试纸没有问题，会不会有卵泡发育异常，在检查测量同时考虑进一步医学诊疗。";

    private static class MensesHistoryItem {
        long mensesComeDate;
        long mensesLeaveDate;
        boolean mensesComeFlag;
        boolean mensesLeaveFlag;
        long ovulateDate;
        boolean ovulateDateFlag;
    };

    private static class LeucorrheaItem{
        public static final int Unknown = 0;
        public static final int NoLeucorrhea = 1;
        public static final int OnlyMoistFeeling = 2;
        public static final int TransparentSilkyAndFlexible = 3;
        public static final int Viscous = 4;
        public static final int WhiteJerryLike = 5;
        public static final int YellowSudsLike = 6;
        public static final int CoffeeColor = 7;
        long leucorrheaDate;
        int value;
    };

    private static class TemperatureItem {
        long temperatureDate;
        float value;
    };

    /**
     * Output of calculate. Callers see the defaults (empty message, stopTest false, latestTime 0)
     * when the input is empty or no branch matches. latestTime is only ever set together with
     * stopTest = true, and forecastOvulate treats a non-zero value as the tested ovulation time.
     */
    public  static class FigureResult{
        String result = "";
        boolean stopTest = false;
        long latestTime = 0;

        public String getResult(){
            return result;
        }

        public boolean isStopTest(){
            return stopTest;
        }

        public long getlatestTime(){
            return latestTime;
        }
    };

    public static class ForecastResult{
        long timeP = 0;
        long timeX = 0;

        public ForecastResult(){

        }

        /**
         * Arguments come in the order (x, p), which is the reverse of the field declarations.
         */
        public ForecastResult(long x, long p){
            timeP = p;
            timeX = x;
        }

        public long getDateX(){
            return timeX;
        }

        public long getDateP(){
            return timeP;
        }
    }


    private MenstrualCalculator(){
    }

    /**
     * Creates the single shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static MenstrualCalculator getInstance(){
        if ( sInstance == null ) {
            sInstance = new MenstrualCalculator();
        }
        return sInstance;
    }

    /**
     * Scans backwards and returns the matching entry with the highest index, or null when none
     * matches. calculate treats this entry as the most recent record of that value.
     */
    private RecordModel getLastRecord(int value, List<RecordModel> lists){
        RecordModel model = null;
        for(int i = lists.size() ;i> 0; i--){
            model = lists.get(i - 1);
            if( model.value == value){
                return model;
            }
        }

        return null;
    }

    /**
     * Forward-scan counterpart: returns the matching entry with the lowest index. In case 5, this
     * makes the gap count from the first value-5 entry rather than the latest one.
     */
    private RecordModel getFirstRecord(int value, List<RecordModel> lists){
        RecordModel model = null;
        for(int i = 0; i < lists.size(); i++){
            model = lists.get(i);
            if(model.value == value){
                return model;
            }
        }

        return null;
    }

    /**
     * Returns true if any entry with the same value as currentModel lies more than startTime and
     * at most endTime seconds before it. Example: a current time of 300000 and an entry at 200000
     * give a gap of 100000, which falls in the (86400, 172800] window. A zero start excludes an
     * entry at the same time, such as the current record itself. Later entries give negative gaps
     * and never match.
     */
    private boolean hasIntervalRecord(RecordModel currentModel, long startTime,long endTime,List<RecordModel> list){
        boolean result = false;
        RecordModel model;
        long interval = 0;
        for(int i = list.size(); i > 0 ; i--){
            model = list.get(i - 1);
            interval = currentModel.time - model.time;
            if(currentModel.value == model.value && interval > startTime && interval <= endTime){
                result = true;
            }
        }
        return result;
    }

    /**
     * Chooses the advice from the new record's value and the history. Returns the default
     * FigureResult for a null record, a null or empty list, or any value outside 1 to 5. Within
     * each case, history lookups go from higher values down and break at the first value found.
     */
    public FigureResult calculate(RecordModel record, List<RecordModel> list){
        FigureResult result = new FigureResult();
        if(record == null || list == null || list.size() == 0){
            return result;
        }

        switch (record.value){
            case 1:
            case 2: {
                RecordModel latestRecord5 = getLastRecord(5,list);
                if(latestRecord5 != null){
                    result.stopTest = true;
                    result.latestTime = latestRecord5.time;
                    // Example: a record at 100000 with the last value-5 entry at 20000 gives a gap
                    // of 80000. That is within one day, so the first message is chosen; a gap of
                    // 90000 would choose the second.
                    if((record.time-latestRecord5.time) <= ONEDAY_INSECONDS){
                        result.result = FIGURE_RESULT1;
                    }else{
                        result.result = FIGURE_RESULT2;
                    }
                    break;
                }

                RecordModel latestRecord4 = getLastRecord(4,list);
                if(latestRecord4 != null){
                    result.stopTest = true;
                    result.latestTime = latestRecord4.time;
                    // The list's last element decides the message here. The value-4 entry that was
                    // found only supplies latestTime.
                    RecordModel latestRecord = list.get(list.size()-1);
                    if(latestRecord.value == 3){
                        if((record.time-latestRecord.time) <= ONEDAY_INSECONDS){
                            result.result = FIGURE_RESULT3;
                        }else if((record.time-latestRecord.time) > TWODAYS_INSECONDS){
                            result.result = FIGURE_RESULT5;
                        }else{
                            result.result = FIGURE_RESULT4;
                        }
                    }else if(latestRecord.value == 4){
                        if((record.time-latestRecord.time) <= ONEDAY_INSECONDS){
                            result.result = FIGURE_RESULT1;
                        }else{
                            result.result = FIGURE_RESULT2;
                        }
                    }

                    break;
                }

                RecordModel latestRecord3 = getLastRecord(3,list);
                if(latestRecord3 != null){
                    RecordModel latestRecord = list.get(list.size()-1);
                    // If the last entry is also value 3, testing continues and latestTime stays 0.
                    // Otherwise testing stops, and latestTime is taken from the latest value-3
                    // entry.
                    if(latestRecord.value == 3){
                        if((record.time-latestRecord.time) <= ONEDAY_INSECONDS){
                            result.result = FIGURE_RESULT6;
                        }else{
                            result.result = FIGURE_RESULT7;
                        }

                    }else{
                       result.stopTest = true;
                       result.latestTime = latestRecord3.time;
                       if((latestRecord.value == 1 || latestRecord.value == 2) && ((record.time-latestRecord.time) <= ONEDAY_INSECONDS)){
                           result.result = FIGURE_RESULT1;
                       }else{
                          result.result = FIGURE_RESULT8;
                       }
                    }
                }else{
                    result.result = FIGURE_RESULT9;
                }

                break;
            } case 3:
                RecordModel latestRecord31 = getLastRecord(5,list);
                if(latestRecord31 != null){
                    result.stopTest = true;
                    result.latestTime = latestRecord31.time;
                    // Unlike the value 1/2 case, the window here is two days rather than one.
                    if((record.time - latestRecord31.time) <= TWODAYS_INSECONDS){
                        result.result = FIGURE_RESULT1;
                    }else{
                        result.result = FIGURE_RESULT10;
                    }
                    break;
                }

                RecordModel latestRecord34 = getLastRecord(4,list);
                if(latestRecord34 != null){
                    RecordModel latestRecord3 = list.get(list.size()-1);
                    // A last entry of 4 keeps testing going. A last entry of 3 stops testing, and
                    // the gap is then measured from the latest value-4 entry instead of from the
                    // last entry.
                    if(latestRecord3.value == 4){
                        if((record.time - latestRecord3.time) <= ONEDAY_INSECONDS){
                            result.result = FIGURE_RESULT11;
                        }else{
                            result.result = FIGURE_RESULT12;
                        }

                    }else if(latestRecord3.value == 3){
                        result.stopTest = true;
                        result.latestTime = latestRecord34.time;
                        if((record.time - latestRecord34.time) <= TWODAYS_INSECONDS){
                            result.result = FIGURE_RESULT13;
                        }else{
                            result.result = FIGURE_RESULT14;
                        }
                    }

                    break;
                }

                RecordModel latestRecord33 = getLastRecord(3,list);
                if(latestRecord33 != null){
                    // These are three consecutive day windows, each looking for an earlier value-3
                    // entry. All three must hold to get the message about three days in a row.
                    boolean day1 = hasIntervalRecord(record,0,ONEDAY_INSECONDS,list);
                    boolean day2 = hasIntervalRecord(record,ONEDAY_INSECONDS,TWODAYS_INSECONDS,list);
                    boolean day3 = hasIntervalRecord(record,TWODAYS_INSECONDS,THREEDAYS_INSECONDS,list);
                    if(day1 && day2 && day3){
                        result.result = FIGURE_RESULT16;
                    }else{
                        result.result = FIGURE_RESULT15;
                    }
                }else{
                    result.result = FIGURE_RESULT15;
                }

                break;
            case 4:
                RecordModel latestRecord41 = getLastRecord(5,list);
                if(latestRecord41 != null){
                    RecordModel latestRecord4 = list.get(list.size()-1);
                    if(latestRecord4.value == 5){
                        if((record.time - latestRecord4.time) <= ONEDAY_INSECONDS){
                            result.result = FIGURE_RESULT26;
                        }else{
                            result.result = FIGURE_RESULT17;
                        }

                    }else if(latestRecord4.value == 4){
                        result.result = FIGURE_RESULT18;
                    }
                    break;
                }

                RecordModel latestRecord44 = getLastRecord(4,list);
                if(latestRecord44 != null){
                    // The second- and third-day windows are only checked when the latest value-4
                    // entry is within one day. That one-day test stands in for the first-day
                    // window.
                    if((record.time-latestRecord44.time) <= ONEDAY_INSECONDS){
                        boolean day2 = hasIntervalRecord(record,ONEDAY_INSECONDS,TWODAYS_INSECONDS,list);
                        boolean day3 = hasIntervalRecord(record,TWODAYS_INSECONDS,THREEDAYS_INSECONDS,list);
                        if(day2 && day3){
                            result.result = FIGURE_RESULT27;
                        }else {
                            result.result = FIGURE_RESULT19;
                        }
                    }else{
                        result.result = FIGURE_RESULT20;
                    }
                }else {
                    result.result = FIGURE_RESULT21;
                }

                break;
            case 5:
                // The gap runs from the first value-5 entry. Up to one day, more than two days,
                // and anything in between each get their own message.
                RecordModel latestRecord51 = getFirstRecord(5,list);
                if(latestRecord51 != null){
                    if((record.time - latestRecord51.time) <= ONEDAY_INSECONDS){
                        result.result = FIGURE_RESULT22;
                    }else if((record.time - latestRecord51.time) > TWODAYS_INSECONDS){
                        result.result = FIGURE_RESULT24;
                    }else{
                        result.result = FIGURE_RESULT23;
                    }

                }else {
                    result.result = FIGURE_RESULT25;
                }

                break;
        }
        return result;
    }

    public ForecastResult forecastOvulate(long mensesComeTime, long nextMensesComeTime, long menstrualCycle, long ultrasonicCheckedTime, RecordModel lastRecord, List<RecordModel> list, boolean ifRegular,List<LeucorrheaItem> leucHistories,List<TemperatureItem> temperatureHistories){
        ForecastResult forecastResult = new ForecastResult();
        // latestTime from calculate becomes timeX. When there is no ultrasonic time, it is also
        // the preferred timeP.
        FigureResult figureResult = calculate(lastRecord,list);
        long testCheckedTime = figureResult.getlatestTime();
        forecastResult.timeX = testCheckedTime;

        // Priority order: ultrasonic time minus one day, then the tested time, then the next
        // period minus 14 days, then (for regular cycles) period start plus cycle length minus 14
        // days, otherwise 0. A zero argument counts as absent.
        if(ultrasonicCheckedTime!=0){
            forecastResult.timeP = ultrasonicCheckedTime - ONEDAY_INSECONDS;
        }else{
            if(testCheckedTime!=0){
                forecastResult.timeP = testCheckedTime;
            }else{
                // 排卵日按下次月经前14天（1209600秒）推算
                if(nextMensesComeTime!=0){
                    forecastResult.timeP = nextMensesComeTime - 1209600L;
                }else{
                    if(ifRegular){
                        // Example: a period start of 1000000 and a 28-day cycle of 2419200 give
                        // 1000000 + 2419200 - 1209600 = 2209600.
                        forecastResult.timeP = mensesComeTime + menstrualCycle - 1209600L;
                    }else{
                        forecastResult.timeP = 0;//无法准确预测
                    }
                }
            }
        }

        return forecastResult;
    }
}
