/*
 * Serializable page of comments: list holds the entries as CommonList items, while total and
 * lastupdatetime are stored separately, so total need not equal list.size() and nothing keeps them
 * in step.
 */
package com.norrivo.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentContent implements Serializable{
	private int total;
	private ArrayList<CommonList> list;
	private String lastupdatetime;
	
	public String getLastupdatetime() {
		return lastupdatetime;
	}
	public void setLastupdatetime(String lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<CommonList> getList() {
		return list;
	}
	public void setList(ArrayList<CommonList> list) {
		this.list = list;
	}
	
}
