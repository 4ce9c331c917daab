/*
 * Maps the app user's profile to a row of user_table through ORMLite, and also carries the uuid
 * and token, which are not columns. Menses timing, pregnancy stage, contact details and points are
 * boxed Integers or Strings, so any of them can be null after a load, and code that unboxes an
 * Integer getter into an int must check for null first. Dates and the stage are Strings rather
 * than date or enum types, so their formats are kept only by the code that writes them.
 */
package com.norrivo.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user_table")
public class User {
    /**
     * Unlike the other ORMLite entities here, the generated key is a boxed Integer with a getter
     * and setter, so it reads null, not 0, before the first save.
     */
    @DatabaseField(generatedId = true)
    private Integer _id;

    //网络字段
    private String uuid;//用户id
    /**
     * token has no DatabaseField, so it is not written to user_table and comes back null when a
     * User is loaded from the table; the same holds for uuid above.
     */
    private String token;//登录时返回 用于以后请求使用

    @DatabaseField(columnName = "city")
    private String city;//所在城市
    @DatabaseField(columnName = "discuzuid")
    private String discuzuid;//论坛用户id
    /**
     * An Integer code, so it can be null as well as 0 or 1. A comparison such as getHaspassword()
     * == 1 unboxes it and throws NullPointerException when it is null.
     */
    @DatabaseField(columnName = "haspassword")
    private Integer haspassword;//是否设置了 登录密码（0没设置 1设置过）
    @DatabaseField(columnName = "icon")
    private String icon;//用户头像
    @DatabaseField(columnName = "realname")
    private String realname;//用户姓名
    @DatabaseField(columnName = "lastmensesdate")
    private String lastmensesdate;//上次月经开始时间 yyyy-MM-dd
    /**
     * These three duration columns are independent Integers; the class does not check that min is
     * at or below max or that the cycle lies between them.
     */
    @DatabaseField(columnName = "maxmenseduration")
    private Integer maxmenseduration;//最长月经周期
    @DatabaseField(columnName = "minmenseduration")
    private Integer minmenseduration;//最短月经周期
    @DatabaseField(columnName = "mensesduration")
    private Integer mensesduration;//月经周期
    @DatabaseField(columnName = "mobilenum")
    private String mobilenum;//手机号
    @DatabaseField(columnName = "patientid")
    private Integer patientid;//患者id
    @DatabaseField(columnName = "readyforpregnancydate")
    private String readyforpregnancydate;//备孕日期 yyyy-MM-dd
    @DatabaseField(columnName = "birthday")
    private String birthday;//生日 yyyy-MM-dd
    /**
     * The Java field is integral, but its column name is the string Integeregral, so raw queries
     * and column-name lookups must use Integeregral.
     */
    @DatabaseField(columnName = "Integeregral")
    private Integer integral;//积分
    @DatabaseField(columnName = "ismensesregular")
    private Integer ismensesregular;//是否月经规律 0是不规律 1是规律
    /**
     * A String, not a number, so compare it with equals against "0", "1" or "2" rather than with
     * == or as an integer.
     */
    @DatabaseField(columnName = "mensesstate")
    private String mensesstate;//用户当前阶段 0备孕，1怀孕，2产后
    @DatabaseField(columnName = "signature")
    private String signature;//用户签名

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Lets callers set the key by hand, for example before an ORMLite update of an existing row,
     * where the key chooses which row is written.
     */
    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDiscuzuid() {
        return discuzuid;
    }

    public void setDiscuzuid(String discuzuid) {
        this.discuzuid = discuzuid;
    }

    public Integer getHaspassword() {
        return haspassword;
    }

    public void setHaspassword(Integer haspassword) {
        this.haspassword = haspassword;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getIsmensesregular() {
        return ismensesregular;
    }

    public void setIsmensesregular(Integer ismensesregular) {
        this.ismensesregular = ismensesregular;
    }

    public String getLastmensesdate() {
        return lastmensesdate;
    }

    public void setLastmensesdate(String lastmensesdate) {
        this.lastmensesdate = lastmensesdate;
    }

    public Integer getMaxmenseduration() {
        return maxmenseduration;
    }

    public void setMaxmenseduration(Integer maxmenseduration) {
        this.maxmenseduration = maxmenseduration;
    }

    public Integer getMensesduration() {
        return mensesduration;
    }

    public void setMensesduration(Integer mensesduration) {
        this.mensesduration = mensesduration;
    }

    public Integer getMinmenseduration() {
        return minmenseduration;
    }

    public void setMinmenseduration(Integer minmenseduration) {
        this.minmenseduration = minmenseduration;
    }

    public String getMobilenum() {
        return mobilenum;
    }

    public void setMobilenum(String mobilenum) {
        this.mobilenum = mobilenum;
    }

    public Integer getPatientid() {
        return patientid;
    }

    public void setPatientid(Integer patientid) {
        this.patientid = patientid;
    }

    public String getReadyforpregnancydate() {
        return readyforpregnancydate;
    }

    public void setReadyforpregnancydate(String readyforpregnancydate) {
        this.readyforpregnancydate = readyforpregnancydate;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Integer getIntegral() {
        return integral;
    }

    public void setIntegral(Integer integral) {
        this.integral = integral;
    }

    public String getMensesstate() {
        return mensesstate;
    }

    public void setMensesstate(String mensesstate) {
        this.mensesstate = mensesstate;
    }
}
