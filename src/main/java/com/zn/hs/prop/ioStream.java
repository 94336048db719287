/*
 * Talks to the server at HSProp's GAMEPROP_ADDRESS over a socket: the constructor starts a polling
 * thread and then opens the connection, and sendXMLDate writes one XML request. The thread checks
 * the input stream every 400 ms, up to 20 times, and keeps adding bytes to BufferData until the
 * text holds "</package>". It then has ParseXML fill hashTableIO and passes the five reply fields
 * to hsp.returnApiData. The socket and stream fields are shared between the caller's thread and
 * the polling thread.
 */
package com.zn.hs.prop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class ioStream implements Runnable {
	private HSProp hsp;

	/**
	 * Holds the reply bytes across polls, with dataCount as the fill level, so replies longer than
	 * 1024 bytes cannot be held whole.
	 */
	public byte[] BufferData = new byte[1024];

	public SocketConnection socketCon;
	public InputStream inputStream;
	public OutputStream outputStream;

	private Thread streamThread;
	private boolean readStreamData;

	private ParseXML parsexml;
	private Hashtable hashTableIO;

	/**
	 * Counts polls and ends at 21 at most, so a byte is wide enough.
	 */
	private byte passtime;
	private int dataCount;

	public ioStream(HSProp hsprop) {
		hsp = hsprop;

		readStreamData = true;

		// The thread starts before SocketConn runs, so early polls see a null inputStream and skip
		// to the next sleep.
		streamThread = new Thread(this);
		streamThread.start();

		SocketConn();

		HSProp.breakPoint = 18;

		parsexml = new ParseXML();
		hashTableIO = new Hashtable();
	}

	public void startService() {

	}

	public void sendXMLDate(String deducttype, String stbid, String userid,
			String deductfee, String cpcode, String pwd, String p_actionID) {

		// stbid is only logged and is not part of the request; the trailing "\r\n.\r\n" ends the
		// message after the closing package tag.
		String needSendDate = new StringBuffer("<package>").append(
				"<request service=").append("\"").append(escapeAttr(deducttype))
				.append("\"").append(">").append("<user").append(" userid=")
				.append("\"").append(escapeAttr(userid)).append("\"").append(
						" deductfee=").append("\"").append(escapeAttr(deductfee))
				.append("\"").append(" cpcode=").append("\"").append(escapeAttr(cpcode))
				.append("\"").append(" pwd=").append("\"").append(escapeAttr(pwd)).append(
						"\"").append(" action=").append("\"").append(
						escapeAttr(p_actionID)).append("\"").append("></user>").append(
						"</request>").append("</package>").append("\r\n.\r\n")
				.toString();

		DebugUtil.out_system("");
		DebugUtil.out_system(">>>>>>>>>>>>>>>>>>>>>>>>send ruquest\nioStream");
		DebugUtil.out_system("deducttype:" + deducttype);
		DebugUtil.out_system("stbid:" + stbid);
		DebugUtil.out_system("userid:" + userid);
		DebugUtil.out_system("deductfee:" + deductfee);
		DebugUtil.out_system("cpcode:" + cpcode);

		if (outputStream != null) {
			sendDate(needSendDate);
			HSProp.breakPoint = 50;
		} else {
			DebugUtil.out_system("outputStream is null");
		}
	}

	/**
	 * Escapes the five XML-special characters, so "a&b" becomes "a&amp;b"; null is returned
	 * unchanged and StringBuffer.append then writes the text "null" into the attribute.
	 */
	private static String escapeAttr(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void run() {
		// Thanks to short-circuiting, passtime only grows while readStreamData is true, so the
		// wait is at most 20 × 400 ms = 8 s.
		while (readStreamData && passtime++ < 20) {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			try {
				System.gc();

				if (inputStream == null) {
					continue;
				}
				int availableCount = inputStream.available();

				if (availableCount > 0) {
					// Reads into the free tail of the buffer so that earlier partial data is kept.
					dataCount += inputStream.read(this.BufferData, dataCount, BufferData.length - dataCount);
					readDate(BufferData, dataCount);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}// end of while
		clear();
		
		// passtime reaches 21 only when the poll limit ended the loop; a loop stopped by readDate
		// leaves it at 20 or less, so "NO" marks a timeout.
		if(passtime>20){			
			hsp.returnApiData("", "", "NO", "", "");
		}
	}// end of run

	public void readDate(byte[] streamByte, int dataLenght) {

		byte[] bytea_last = new byte[dataLenght];

		// Copies from the BufferData field, not from the streamByte parameter, taking only the
		// filled part for the parser.
		System.arraycopy(BufferData, 0, bytea_last, 0, dataLenght);

		// The whole 1024-byte buffer is decoded with the default charset; without the end tag the
		// method returns and the next poll adds more bytes.
		String getString = new String(BufferData);
		DebugUtil.out_system("返回的字符:\n" + getString);
		if (getString.indexOf("</package>") < 0) {
			return;
		}
	
		parsexml.parsexml(bytea_last, hashTableIO);

		
		// If parsing yields no entries, empty values are reported and readStreamData stays true,
		// so polling goes on.
		if (hashTableIO.size() == 0) {
			System.out.println("严重的问题");
			HSProp.breakPoint = 70;
			hsp.returnApiData("", "", "", "","");
			return;	
		}
		
		String backServicetype = (String) hashTableIO.get("service");
		String backState = (String) hashTableIO.get("state");
		String backLimitfee = (String) hashTableIO.get("limitfee");
		String backCode = (String) hashTableIO.get("code");
		String backpwd = (String) hashTableIO.get("pwd");

		DebugUtil.out_system("");
		DebugUtil.out_system(">>>>>>>>>>>>>>>>>>>>>>>>get result\nioStream");
		DebugUtil.out_system("hs_tool:service:" + backServicetype);
		DebugUtil.out_system("hs_tool:state:" + backState);
		DebugUtil.out_system("hs_tool:limitfee:" + backLimitfee);
		DebugUtil.out_system("hs_tool:code:" + backCode);
		DebugUtil.out_system("hs_tool:pwd:" + (backpwd == null ? "null" : "***"));

		hsp.returnApiData(backServicetype, backState, backLimitfee, backCode, backpwd);

		// Stops the polling loop, which then closes the connection.
		readStreamData = false;

		HSProp.breakPoint = 60;
	}// end of readDate

	public void sendDate(String send) {
		try {
			outputStream.write(send.getBytes());
			outputStream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}// end of sendDate

	/**
	 * Returns false on any exception; the streams then stay null, so sendXMLDate only logs the
	 * null outputStream and run idles until the timeout.
	 */
	public boolean SocketConn() {
		try {
			clear();
			HSProp.breakPoint = 29;

			System.out.println("地址:" + hsp.GAMEPROP_ADDRESS);

			socketCon = (SocketConnection) Connector.open(hsp.GAMEPROP_ADDRESS);

			HSProp.breakPoint = 30;

			// DELAY 0 turns off send coalescing, LINGER 0 and KEEPALIVE 0 turn off those options,
			// and both buffers are set to 128 bytes.
			socketCon.setSocketOption(SocketConnection.DELAY, 0);
			socketCon.setSocketOption(SocketConnection.LINGER, 0);
			socketCon.setSocketOption(SocketConnection.KEEPALIVE, 0);
			socketCon.setSocketOption(SocketConnection.RCVBUF, 0x80);
			socketCon.setSocketOption(SocketConnection.SNDBUF, 0x80);

			inputStream = socketCon.openInputStream();
			outputStream = socketCon.openOutputStream();
			
			HSProp.breakPoint = 40;
		} catch (Exception e) {
			e.printStackTrace();
			
			return false;
		}
		
		return true;
	}// end of SocketConn

	/**
	 * Closes the socket before its streams; the fields are set to null only when every close
	 * succeeds.
	 */
	public void clear() 
	{
		try {
			if (socketCon != null) {
				socketCon.close();				
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			
			socketCon = null;
			inputStream = null;
			outputStream = null;
			
		} catch (IOException e) {
			e.printStackTrace();
		}// end of try			

	}// end of clear
}// end of class
