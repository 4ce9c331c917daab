/*
 * Holds one user profile as a mutable bean of thirty-three private fields: thirty-one Strings and
 * two ints, physique and pregnancymodel. Each field has its own getter and setter that store or
 * return the value unchanged. Dates, counts, flags and durations are all text, so any arithmetic
 * or comparison needs parsing by the caller. No logic ties fields together: setting
 * lastmensestime, for example, leaves mensesduration, maxmenseduration and minmenseduration as
 * they were.
 */
package com.norrivo.db.table;

/**
 * Only the implicit constructor exists: String fields start null, and physique and pregnancymodel
 * start at 0.
 */
public class User {
	/**
	 * id and userid are two independent fields. Setting either leaves the other unchanged, so code
	 * must read the one its data source actually fills.
	 */
	private String id;
	private String gender;
	private String loyaltyindex;
	private String mobilenum;
	/**
	 * password and pswprotect are stored and returned exactly as given. This class applies no
	 * hashing or encoding, so whatever form the caller sets is the form it gets back.
	 */
	private String password;
	private String pregnancyalreadytime;
	private String pregnancyplanbook;
	private String pregnancyplantime;
	private String pswprotect;
	private String devicetoken;
	/**
	 * clientupdatetime and serverupdatetime are separate strings. Comparing them, for example to
	 * see which is later, needs both parsed with the same format, because a plain string compare
	 * only orders correctly for fixed-width formats.
	 */
	private String clientupdatetime;
	private String usertype;
	private String vip;
	private String createtime;
	private String birthday;
	private String icon;
	private String serverupdatetime;
	private String ispregnancy;
	private String realname;
	/**
	 * The three duration fields are text, so computing with them needs parsing:
	 * Integer.parseInt("28") gives 28, but it throws NumberFormatException on null or non-digit
	 * text.
	 */
	private String mensesduration;
	private String maxmenseduration;
	private String minmenseduration;
	private String ismensesregular;
	private String spreadcount;
	/**
	 * vipExpiredate is the only mixed-case field name, so its JavaBeans property is vipExpiredate.
	 * It is set separately from vip, and nothing here keeps the two in step.
	 */
	private String vipExpiredate;
	private String userid;
	private String lastmensestime;
	private String firstlogintime;
	private String lastlogintime;
	/**
	 * integral is a String here but an int in Integral, so copying a total across needs a
	 * conversion each way, such as String.valueOf(42) to store it and Integer.parseInt to read it
	 * back.
	 */
	private String integral;
	private String city;
	/**
	 * physique and pregnancymodel are ints, so unlike the String fields they cannot be null and
	 * read 0 when never set.
	 */
	private int physique;
	private int pregnancymodel;
	
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getClientupdatetime() {
		return clientupdatetime;
	}
	public void setClientupdatetime(String clientupdatetime) {
		this.clientupdatetime = clientupdatetime;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getDevicetoken() {
		return devicetoken;
	}
	public void setDevicetoken(String devicetoken) {
		this.devicetoken = devicetoken;
	}
	public String getFirstlogintime() {
		return firstlogintime;
	}
	public void setFirstlogintime(String firstlogintime) {
		this.firstlogintime = firstlogintime;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getIsmensesregular() {
		return ismensesregular;
	}
	public void setIsmensesregular(String ismensesregular) {
		this.ismensesregular = ismensesregular;
	}
	public String getIspregnancy() {
		return ispregnancy;
	}
	public void setIspregnancy(String ispregnancy) {
		this.ispregnancy = ispregnancy;
	}
	public String getLastlogintime() {
		return lastlogintime;
	}
	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}
	public String getLastmensestime() {
		return lastmensestime;
	}
	public void setLastmensestime(String lastmensestime) {
		this.lastmensestime = lastmensestime;
	}
	public String getLoyaltyindex() {
		return loyaltyindex;
	}
	public void setLoyaltyindex(String loyaltyindex) {
		this.loyaltyindex = loyaltyindex;
	}
	public String getMaxmenseduration() {
		return maxmenseduration;
	}
	public void setMaxmenseduration(String maxmenseduration) {
		this.maxmenseduration = maxmenseduration;
	}
	public String getMensesduration() {
		return mensesduration;
	}
	public void setMensesduration(String mensesduration) {
		this.mensesduration = mensesduration;
	}
	public String getMinmenseduration() {
		return minmenseduration;
	}
	public void setMinmenseduration(String minmenseduration) {
		this.minmenseduration = minmenseduration;
	}
	public String getMobilenum() {
		return mobilenum;
	}
	public void setMobilenum(String mobilenum) {
		this.mobilenum = mobilenum;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPregnancyalreadytime() {
		return pregnancyalreadytime;
	}
	public void setPregnancyalreadytime(String pregnancyalreadytime) {
		this.pregnancyalreadytime = pregnancyalreadytime;
	}
	public String getPregnancyplanbook() {
		return pregnancyplanbook;
	}
	public void setPregnancyplanbook(String pregnancyplanbook) {
		this.pregnancyplanbook = pregnancyplanbook;
	}
	public String getPregnancyplantime() {
		return pregnancyplantime;
	}
	public void setPregnancyplantime(String pregnancyplantime) {
		this.pregnancyplantime = pregnancyplantime;
	}
	public String getPswprotect() {
		return pswprotect;
	}
	public void setPswprotect(String pswprotect) {
		this.pswprotect = pswprotect;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getServerupdatetime() {
		return serverupdatetime;
	}
	public void setServerupdatetime(String serverupdatetime) {
		this.serverupdatetime = serverupdatetime;
	}
	public String getSpreadcount() {
		return spreadcount;
	}
	public void setSpreadcount(String spreadcount) {
		this.spreadcount = spreadcount;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public String getVipExpiredate() {
		return vipExpiredate;
	}
	public void setVipExpiredate(String vipExpiredate) {
		this.vipExpiredate = vipExpiredate;
	}
	public int getPhysique() {
		return physique;
	}
	public void setPhysique(int physique) {
		this.physique = physique;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getPregnancymodel() {
		return pregnancymodel;
	}
	public void setPregnancymodel(int pregnancymodel) {
		this.pregnancymodel = pregnancymodel;
	}
}
