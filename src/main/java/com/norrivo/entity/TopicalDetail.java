package com.norrivo.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A topic of the day: a vote (typecode "type01") or a true/false question ("type02"). question is
 * the JSON of an ArticalQuestion; answer holds the user's answers, stat the share of answers per
 * option order.
 */
public class TopicalDetail implements Serializable {
    private int id;
    private String title;
    private String typecode;
    private String question;
    private int joinamount;
    private boolean joined;
    private List<String> answer;
    private Map<String,String> stat;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTypecode() {
        return typecode;
    }

    public String getQuestion() {
        return question;
    }

    public int getJoinamount() {
        return joinamount;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }

    public Map<String,String> getStat() {
        return stat;
    }
}
