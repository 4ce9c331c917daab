/*
 * Bundles several kinds of records into one object: one entry each for daily, make-love,
 * B-ultrasound, hormone, temperature, leukorrhea and doctor-advice data, a list of test-paper
 * records, a menses flag and a free-text description. It has no annotations and is not
 * Serializable, so it lives only in memory or goes through a mapper that uses its getters and
 * setters. Each field starts null, or false for menses, until its setter runs.
 */
package com.norrivo.entity;

import java.util.List;

public class Summary {
    private DailyRecord daily;//一条日常记录
    private MakeLoveRecord sex;//一条同房记录
    /**
     * A primitive boolean, so an unset value reads as false and cannot be told apart from an
     * explicit "not in menses".
     */
    private boolean menses;//是否月经期

    private BUltraRecord bultrasonicinspection;//一条B超记录
    /**
     * The only list field. getOvulatory returns this same list object, not a copy, so a caller
     * that changes it changes this Summary, and it is null until set.
     */
    private List<TestPaperRecord> ovulatory;//排卵记录集合
    private HormoneRecord hormone;//一条激素记录
    private Temperature temperature;//体温记录
    private WhiteRecord leukorrhea;//白带记录

    private String physicaldescription;//体况说明

    private DoctorComment doctoradvice;//一条诊疗建议

    public DailyRecord getDaily() {
        return daily;
    }

    public void setDaily(DailyRecord daily) {
        this.daily = daily;
    }

    public MakeLoveRecord getSex() {
        return sex;
    }

    public void setSex(MakeLoveRecord sex) {
        this.sex = sex;
    }

    public boolean isMenses() {
        return menses;
    }

    public void setMenses(boolean menses) {
        this.menses = menses;
    }

    public BUltraRecord getBultrasonicinspection() {
        return bultrasonicinspection;
    }

    public void setBultrasonicinspection(BUltraRecord bultrasonicinspection) {
        this.bultrasonicinspection = bultrasonicinspection;
    }

    public List<TestPaperRecord> getOvulatory() {
        return ovulatory;
    }

    public void setOvulatory(List<TestPaperRecord> ovulatory) {
        this.ovulatory = ovulatory;
    }

    public HormoneRecord getHormone() {
        return hormone;
    }

    public void setHormone(HormoneRecord hormone) {
        this.hormone = hormone;
    }

    public Temperature getTemperature() {
        return temperature;
    }

    public void setTemperature(Temperature temperature) {
        this.temperature = temperature;
    }

    public WhiteRecord getLeukorrhea() {
        return leukorrhea;
    }

    public void setLeukorrhea(WhiteRecord leukorrhea) {
        this.leukorrhea = leukorrhea;
    }

    public String getPhysicaldescription() {
        return physicaldescription;
    }

    public void setPhysicaldescription(String physicaldescription) {
        this.physicaldescription = physicaldescription;
    }

    public DoctorComment getDoctoradvice() {
        return doctoradvice;
    }

    public void setDoctoradvice(DoctorComment doctoradvice) {
        this.doctoradvice = doctoradvice;
    }
}
