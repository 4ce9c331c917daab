/*
 * Read-only topic question whose filled fields show its kind. options are set for a vote; correct
 * and its two messages are set for a true/false question. The only field that can change is each
 * option's selected flag.
 */
package com.norrivo.entity;

import java.util.List;

/**
 * The question of a topic, parsed from TopicalDetail's question JSON. A vote has options; a
 * true/false question has correct ("true" or "false") and the words shown after a right or a
 * wrong answer.
 */
public class ArticalQuestion {
    private String content;
    private List<OptionsEntity> options;
    private String correct;
    private String correctword;
    private String uncorrectword;

    public String getContent() {
        return content;
    }

    public List<OptionsEntity> getOptions() {
        return options;
    }

    public String getCorrect() {
        return correct;
    }

    public String getCorrectword() {
        return correctword;
    }

    public String getUncorrectword() {
        return uncorrectword;
    }

    /**
     * One option: order is its key in the answer statistics, selected the choice on screen.
     */
    public static class OptionsEntity {
        /**
         * Text, so it can be used directly as a key of the answer-statistics map.
         */
        private String order;
        private String content;
        private String color;
        /**
         * Starts false and changes only through setSelected.
         */
        private boolean selected;

        public String getOrder() {
            return order;
        }

        public String getContent() {
            return content;
        }

        public String getColor() {
            return color;
        }

        public boolean getSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
