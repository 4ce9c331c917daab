/*
 * Home-page summary that is parsed from server data and partly cached with ORMLite in
 * index_summary_table. Only _id, taskcount, physicalinfo and hasnewmeassage carry @DatabaseField,
 * so only these four are written to and read from the table. No constructor is declared, so the
 * default no-argument one that ORMLite needs is present.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "index_summary_table")
public class IndexSummary implements Serializable {
    /**
     * A boxed Integer with generatedId: it is null on a new object until ORMLite assigns it on
     * insert.
     */
    @DatabaseField(generatedId=true)
    private Integer _id;
    /**
     * Boxed, so it can be null; unboxing it to int without a check throws NullPointerException.
     */
    @DatabaseField(columnName = "task_count")
    private Integer taskcount;//: 参看完成任务总数,
    @DatabaseField(columnName = "physical_info")
    private String physicalinfo;
    //(String, optional): {fzz: 卵泡直径, m: 子宫内膜, qy: 下一次经期, by: 下一次排卵, aljjts:爱辽经提示, zzjts: 子官肌瘤提示}
    @DatabaseField(columnName = "hasnewmeassage")
    private Integer hasnewmeassage; //(Integer, optional): 0:无未读消息, 1:有未读消息 ,
    /**
     * These collections and todayTopic are not persisted, so after a load from the table they are
     * null rather than empty.
     */
    private List<DailyTip> dailytips;//(Object, optional): 每日一贴 ,
    private  ArrayList<BannerEntity> banner;
    private List<StickNews> stickNews;
    public TopicalDetail getTodayTopic() {
        return todayTopic;
    }

    public void setTodayTopic(TopicalDetail todayTopic) {
        this.todayTopic = todayTopic;
    }

    private TopicalDetail todayTopic;

    public Integer getTaskcount() {
        return taskcount;
    }

    public void setTaskcount(Integer taskcount) {
        this.taskcount = taskcount;
    }

    public String getPhysicalinfo() {
        return physicalinfo;
    }

    public void setPhysicalinfo(String physicalinfo) {
        this.physicalinfo = physicalinfo;
    }

    public List<DailyTip> getDailytips() {
            return dailytips;

    }

    public void setDailytips(List<DailyTip> dailytips) {
        this.dailytips = dailytips;
    }

    public ArrayList<BannerEntity> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<BannerEntity> banner) {
        this.banner = banner;
    }

    public Integer getHasnewmeassage() {
        return hasnewmeassage;
    }

    public void setHasnewmeassage(Integer hasnewmeassage) {
        this.hasnewmeassage = hasnewmeassage;
    }
    public List<StickNews> getStickNews() {
        return stickNews;
    }
    public void setStickNews(List<StickNews> stickNews) {
        this.stickNews = stickNews;
    }
}
