/*
 * One page of past topics, held as an ArrayList of the nested ListEntity rows.
 */
package com.norrivo.entity;

import com.norrivo.bases.Entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of past topics.
 */
public class TopicList {
    /**
     * Declared as ArrayList rather than List; the getter returns it as held, not a copy.
     */
    private ArrayList<ListEntity> list;

    public ArrayList<ListEntity> getList() {
        return list;
    }

    /**
     * One topic: typecode "type01" is a vote, any other a question; starttime begins with its
     * date (yyyy-MM-dd). Serializable because the list screen caches its pages.
     */
    public static class ListEntity extends Entity implements Serializable {
        /**
         * Every field is read-only and reads 0 or null when not filled in. The date of a topic is
         * the first ten characters of starttime, e.g. substring(0, 10).
         */
        private int id;
        private String title;
        private int joinamount;
        private String starttime;
        private String typecode;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getJoinamount() {
            return joinamount;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getTypecode() {
            return typecode;
        }
    }
}
