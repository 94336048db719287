package com.zn.hs.prop;

public class DebugUtil {
	/**
	 * Prints only while HSProp.isSysOut is set; otherwise the message is dropped.
	 */
	public static void out_system(String message)
	{
		if (HSProp.isSysOut) {
			System.out.println(message);
		}
	}//end of out_system
}//end of class
