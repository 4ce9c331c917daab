/*
 * Server reply to an answer on a topic: commitresult carries the updated statistics. The outer
 * stat is filled by the caller with the statistics from before the answer.
 */
package com.norrivo.entity;

import java.util.Map;

/**
 * Reply to an answer of a topic: the answer statistics after it was counted.
 */
public class AnswerResult {
    private CommitresultEntity commitresult;
    /**
     * Write-only: nothing in this class reads it back.
     */
    private Map<String, String> stat;

    public CommitresultEntity getCommitresult() {
        return commitresult;
    }

    public void setCommitresult(CommitresultEntity commitresult) {
        this.commitresult = commitresult;
    }

    /**
     * The statistics a topic already had, kept by the quiz screen before an answer is sent.
     */
    public void setStat(Map<String, String> stat) {
        this.stat = stat;
    }

    /**
     * stat maps an option's order to its share of the answers in percent, as text (e.g. "42.5").
     */
    public static class CommitresultEntity {
        private Map<String, String> stat;

        public Map<String, String> getStat() {
            return stat;
        }

        public void setStat(Map<String, String> stat) {
            this.stat = stat;
        }
    }
}
