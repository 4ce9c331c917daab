package com.norrivo.arithmetic;

/**
 * Outcome reported through IFeedback. The index is held but not read here.
 */
public enum EType {
	
	//none
	NONE(0),
	//旧的
	OLD(1),
	//新的
	NEW(2),
	//取消录生经
	CAN(3);
	
	int index = 0;
	
	private EType(int index) {
		this.index = index;
	}
}
