/*
 * Maps emoticon text tokens to drawable resource ids so callers can find the image for a token
 * such as {:smile:}. A static block fills the map once, when the class first loads.
 */
package com.norrivo.constant;

import com.norrivo.R;

import java.util.Hashtable;
import java.util.Map;

public class FaceMap {

	/**
	 * Hashtable rejects null keys and values and synchronizes each call; lookups need the exact
	 * token, braces and colons included, and are case-sensitive.
	 */
	public static Map<String, Integer> faceMap = new Hashtable<String, Integer>();
	
	static{
		faceMap.put("{:biggrin:}", R.drawable.biggrin);
		faceMap.put("{:call:}", R.drawable.call);
		faceMap.put("{:cry:}", R.drawable.cry);
		faceMap.put("{:curse:}", R.drawable.curse);
		faceMap.put("{:delete:}", R.drawable.delete);
		faceMap.put("{:dizzy:}", R.drawable.dizzy);
		faceMap.put("{:funk:}", R.drawable.funk);
		faceMap.put("{:handshake:}", R.drawable.handshake);
		faceMap.put("{:huffy:}", R.drawable.huffy);
		faceMap.put("{:hug:}", R.drawable.hug);
		faceMap.put("{:kiss:}", R.drawable.kiss);
		faceMap.put("{:lol:}", R.drawable.lol);
		faceMap.put("{:loveliness:}", R.drawable.loveliness);
		faceMap.put("{:mad:}", R.drawable.mad);
		faceMap.put("{:sad:}", R.drawable.sad);
		faceMap.put("{:shocked:}", R.drawable.shocked);
		faceMap.put("{:shutup:}", R.drawable.shutup);
		faceMap.put("{:shy:}", R.drawable.shy);
		faceMap.put("{:sleepy:}", R.drawable.sleepy);
		faceMap.put("{:smile:}", R.drawable.smile);
		faceMap.put("{:sweat:}", R.drawable.sweat);
		faceMap.put("{:time:}", R.drawable.time);
		faceMap.put("{:titter:}", R.drawable.titter);
		faceMap.put("{:tongue:}", R.drawable.tongue);
		faceMap.put("{:victory:}", R.drawable.victory);
	}
}
