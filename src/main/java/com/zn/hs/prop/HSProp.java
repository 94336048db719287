/*
 * Holds the reply to one prop purchase. buyProp clears isReturn and hands the request to an
 * ioStream. returnApiData stores the five returned values and then sets isReturn for any thread
 * that is polling it.
 */
package com.zn.hs.prop;

public class HSProp {
	public static boolean isSysOut;
	public static int breakPoint;

	public String GAMEPROP_ADDRESS;

	public String service;
	public String state;
	public String limitfee;
	public String code;
	public String pwd;
	public volatile boolean isReturn;

	public HSProp(String gamepropAddress) {
		GAMEPROP_ADDRESS = gamepropAddress;
	}

	public void buyProp(String deducttype, String stbid, String userid,
			String deductfee, String cpcode, String pwd, String p_actionID) {
		isReturn = false;
		new ioStream(this).sendXMLDate(deducttype, stbid, userid, deductfee,
				cpcode, pwd, p_actionID);
	}// end of buyProp

	public void returnApiData(String backServicetype, String backState,
			String backLimitfee, String backCode, String backpwd) {
		service = backServicetype;
		state = backState;
		limitfee = backLimitfee;
		code = backCode;
		pwd = backpwd;
		// This is set last: because isReturn is volatile, a thread that sees it true also sees the
		// five values written above.
		isReturn = true;
	}// end of returnApiData
}// end of class
