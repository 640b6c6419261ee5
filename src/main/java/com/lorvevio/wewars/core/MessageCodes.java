/*
 * Integer constants in which each name ends with its own value, for example MSG_12010 equals
 * 12010. They are grouped into blocks by declaration, and no two constants share a value. The
 * blocks do not follow numeric order, and a single block can mix ranges. Only the numbers are
 * defined here; their meaning rests with the code that sends or matches them.
 */
package com.lorvevio.wewars.core;

public class MessageCodes {

	public static final int 
	MSG_12010 = 12010,
	MSG_12011 = 12011;
	
	public static final int 
	MSG_13000 = 13000,
	MSG_13001 = 13001,
	MSG_13002 = 13002,
	MSG_13003 = 13003,
	MSG_13004 = 13004,
	MSG_13005 = 13005
	;
	
	
	public static final int MSG_15000 = 15000;
	
	public static final int
	MSG_15001 = 15001,
	MSG_15002 = 15002,
	MSG_15003 = 15003,
	MSG_15004 = 15004,
	MSG_15005 = 15005,
	MSG_15006 = 15006,
	MSG_15007 = 15007,
	MSG_15008 = 15008;

	public static final int
	MSG_15011 = 15011,
	MSG_15012 = 15012,
	MSG_15013 = 15013,
	MSG_15014 = 15014,
	MSG_15015 = 15015;
	
	public static final int 
	MSG_16000 = 16000;
	
	public static final int 
	MSG_16002 = 16002,
	MSG_16003 = 16003,
	MSG_16004 = 16004;
	
	/**
	 * MSG_10000 is declared apart from the contiguous run MSG_10001 to MSG_10013.
	 */
	public static final int MSG_10000 = 10000;
	
	public static final int MSG_16005 = 16005;
	
	public static final int
	MSG_55000 = 55000, MSG_55001 = 55001;
	
	/**
	 * This block is not sorted: MSG_12112 comes before MSG_12102, and MSG_12183 before MSG_12182.
	 * It ends with the unbroken run MSG_12160 to MSG_12171.
	 */
	public static final int
	MSG_12006 = 12006,
	MSG_12101 = 12101,
	MSG_12112 = 12112,
	MSG_12102 = 12102,
	MSG_12103 = 12103,
	MSG_12104 = 12104,
	MSG_12110 = 12110,
	MSG_12111 = 12111,
	MSG_12180 = 12180,
	MSG_12181 = 12181,
	MSG_12183 = 12183,
	MSG_12182 = 12182,
	MSG_12160 = 12160, 
	MSG_12161 = 12161, 
	MSG_12162 = 12162, 
	MSG_12163 = 12163, 
	MSG_12164 = 12164, 
	MSG_12165 = 12165, 
	MSG_12166 = 12166, 
	MSG_12167 = 12167, 
	MSG_12168 = 12168, 
	MSG_12169 = 12169, 
	MSG_12170 = 12170, 
	MSG_12171 = 12171
	;
	
	public static final int MSG_12190 = 12190;
	
	
	public static final int MSG_10001 = 10001;
	public static final int MSG_10002 = 10002;
	
	public static final int MSG_10003 = 10003;
	public static final int MSG_10004 = 10004;
	
	/**
	 * This block opens with MSG_11004 and then continues the 10005 to 10013 run.
	 */
	public static final int 
			MSG_11004  = 11004,
			MSG_10005 = 10005,
			MSG_10006 = 10006,
			MSG_10007 = 10007,
			MSG_10008 = 10008,
			MSG_10009 = 10009,
			MSG_10010 = 10010,
			MSG_10011 = 10011,
			MSG_10012 = 10012,
			MSG_10013 = 10013;
	
	public static final int
			MSG_11003 = 11003;
	
	public static final int 
			MSG_14000 = 14000, 
			MSG_14001 = 14001;

	public static final int
			MSG_11001 = 11001,
			MSG_11002 = 11002;
	
	public static final int MSG_11021 = 11021;
	
	
	/**
	 * The lone constants 12004 to 12009 here, together with MSG_12006 above, fill the run from
	 * 12004 to 12009.
	 */
	public static final int MSG_12004 = 12004;
	public static final int MSG_12007 = 12007;
	public static final int MSG_12005 = 12005;
	public static final int MSG_12008 = 12008;
	public static final int MSG_12009 = 12009;
}
