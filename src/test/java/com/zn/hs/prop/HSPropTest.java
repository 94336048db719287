/*
 * Tests HSProp against an in-process socket peer. startRequest binds a free port and accepts the
 * client, readRequest reads the request, and answer replies and polls isReturn. These helpers
 * share peer and peerSocket, so each test calls them in that order.
 */
package com.zn.hs.prop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.Test;

public class HSPropTest {
	private ServerSocket peer;
	private Socket peerSocket;

	private HSProp startRequest(String userid, String pwd) throws Exception {
		// The port is bound before buyProp, so the client's connection waits in the backlog until
		// accept.
		peer = new ServerSocket(0);
		HSProp hsp = new HSProp("socket://127.0.0.1:" + peer.getLocalPort());
		hsp.buyProp("deduct", "stb01", userid, "100", "cp01", pwd, "buy");
		peerSocket = peer.accept();
		return hsp;
	}

	private String readRequest() throws Exception {
		InputStream in = peerSocket.getInputStream();
		StringBuffer request = new StringBuffer();
		int c;
		// Checking for the terminator before each read stops right after it, instead of blocking
		// for bytes that never come.
		while (!request.toString().endsWith("\r\n.\r\n") && (c = in.read()) >= 0) {
			request.append((char) c);
		}
		return request.toString();
	}

	private void answer(String xml, HSProp hsp, long waitMillis) throws Exception {
		if (xml != null) {
			peerSocket.getOutputStream().write(xml.getBytes());
		}
		long end = System.currentTimeMillis() + waitMillis;
		while (!hsp.isReturn && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		peerSocket.close();
		peer.close();
		assertTrue(hsp.isReturn);
	}

	@Test
	public void requestIsSentAsEscapedXmlAndAnswerComesBack() throws Exception {
		// The & and < in userid and pwd must arrive escaped as &amp; and &lt;.
		HSProp hsp = startRequest("u&1", "p<w");
		assertEquals("<package><request service=\"deduct\"><user userid=\"u&amp;1\""
				+ " deductfee=\"100\" cpcode=\"cp01\" pwd=\"p&lt;w\" action=\"buy\">"
				+ "</user></request></package>\r\n.\r\n", readRequest());
		// The reply comes in two writes a second apart and holds an unknown 200-character
		// attribute, yet the five values must still come out whole.
		peerSocket.getOutputStream().write("<package><response service=\"deduct\" state=\"ok\"".getBytes());
		Thread.sleep(1000);
		answer(" note=\"" + "n".repeat(200) + "\" limitfee=\"50\""
				+ " code=\"0\" pwd=\"k1\"/></package>", hsp, 5000);
		assertEquals("deduct ok 50 0 k1", hsp.service + " " + hsp.state + " "
				+ hsp.limitfee + " " + hsp.code + " " + hsp.pwd);
	}

	@Test
	public void answerWithoutAttributesGivesEmptyValues() throws Exception {
		HSProp hsp = startRequest("u1", "p1");
		readRequest();
		answer("<package></package>", hsp, 5000);
		assertEquals("||||", hsp.service + "|" + hsp.state + "|" + hsp.limitfee
				+ "|" + hsp.code + "|" + hsp.pwd);
		assertEquals(70, HSProp.breakPoint);
	}

	@Test
	public void silentOrUnreachableServerGivesNo() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		HSProp unreachable = new HSProp("socket://127.0.0.1:" + closed.getLocalPort());
		unreachable.buyProp("deduct", "stb01", "u1", "100", "cp01", "p1", "buy");
		HSProp hsp = startRequest("u1", "p1");
		readRequest();
		// With no reply at all, the client gets up to 15 seconds to give up on its own.
		answer(null, hsp, 15000);
		// This gives extra time for the request sent to the closed port, whose isReturn is never
		// polled.
		Thread.sleep(500);
		assertEquals("NO NO", hsp.limitfee + " " + unreachable.limitfee);
	}

	@Test
	public void unterminatedAttributeIsLeftOut() {
		Hashtable hashTable = new Hashtable();
		new ParseXML().parsexml("<response service=\"deduct\" state=\"o".getBytes(), hashTable);
		assertEquals("{service=deduct}", hashTable.toString());
	}

	@Test
	public void debugTraceFollowsIsSysOut() {
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		// System.out and isSysOut are global state, so both are restored in finally for the other
		// tests.
		System.setOut(new PrintStream(trace));
		try {
			HSProp.isSysOut = false;
			DebugUtil.out_system("off");
			HSProp.isSysOut = true;
			DebugUtil.out_system("on");
		} finally {
			HSProp.isSysOut = false;
			System.setOut(out);
		}
		assertEquals("on", trace.toString().trim());
	}
}
