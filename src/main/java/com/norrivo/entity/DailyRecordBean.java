/*
 * Holds the paged replies of the record histories as nested classes. Each pairs total with one
 * page of one record type. SexRecordList carries only a list.
 */
package com.norrivo.entity;

import java.util.List;

/**
 * One page of a kind of daily record as the history screens load it: total is the count of all
 * records of that kind, list holds just this page.
 */
public class DailyRecordBean {

    /**
     * Pages of Temperature records. If total is larger than the rows loaded so far, another page
     * exists.
     */
    public static class TemperatureRecordList {
        private int total;
        private List<Temperature> list;

        public int getTotal() {
            return total;
        }

        public List<Temperature> getList() {
            return list;
        }
    }

    public static class TestPaperRecordList {
        private int total;
        private List<TestPaperRecord> list;

        public int getTotal() {
            return total;
        }

        public List<TestPaperRecord> getList() {
            return list;
        }
    }

    /**
     * Pages of BUltraRecord items, read the same way as the other pages: total for the whole
     * history, list for this page.
     */
    public static class BUltraRecordList {
        private int total;
        private List<BUltraRecord> list;

        public int getTotal() {
            return total;
        }

        public List<BUltraRecord> getList() {
            return list;
        }
    }

    public static class WhiteRecordList {
        private int total;
        private List<WhiteRecord> list;

        public int getTotal() {
            return total;
        }

        public List<WhiteRecord> getList() {
            return list;
        }
    }

    /**
     * Pages of DailyRecord, the body-state records whose value is a comma list of state indices.
     */
    public static class DailyRecordList {
        private int total;
        private List<DailyRecord> list;

        public int getTotal() {
            return total;
        }

        public List<DailyRecord> getList() {
            return list;
        }
    }

    /**
     * Pages of doctor advice; the items are DoctorComment, not a type named after the list.
     */
    public static class DoctorAdviceRecordList {
        private int total;
        private List<DoctorComment> list;

        public int getTotal() {
            return total;
        }

        public List<DoctorComment> getList() {
            return list;
        }
    }

    /**
     * The intercourse records of a date range, for marking them on the calendar.
     */
    public static class SexRecordList {
        /**
         * Has no total, so nothing here tells a caller to ask for more; one reply covers the whole
         * requested range.
         */
        private List<MakeLoveRecord> list;

        public List<MakeLoveRecord> getList() {
            return list;
        }
    }
}
