// A game's part, for the README: one prop request with the values given, the answer printed.
// Args: address (socket://127.0.0.1:PORT), service type, stbid, userid, fee, cpcode, pwd, action
import com.zn.hs.prop.HSProp;

public class PropExample {
	public static void main(String[] args) throws InterruptedException {
		HSProp hsp = new HSProp(args[0]);
		hsp.buyProp(args[1], args[2], args[3], args[4], args[5], args[6], args[7]);
		// buyProp returns before the answer arrives, so poll until returnApiData sets isReturn.
		while (!hsp.isReturn) {
			Thread.sleep(100);
		}
		System.out.println("service:" + hsp.service + " state:" + hsp.state + " limitfee:" + hsp.limitfee
				+ " code:" + hsp.code + " pwd:" + hsp.pwd + " breakPoint:" + HSProp.breakPoint);
	}// end of main
}// end of class
