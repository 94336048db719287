/*
 * Copies every name="value" pair in raw bytes into a Hashtable by scanning indexes. A later
 * duplicate name overwrites an earlier one.
 */
package com.zn.hs.prop;

import java.util.Hashtable;

public class ParseXML {
	public void parsexml(byte[] xmlByte, Hashtable hashTable) {
		String xmlString = new String(xmlByte).trim();

		int equalIndex = xmlString.indexOf("=\"");
		while (equalIndex > 0) {
			// With no space before the =, lastIndexOf gives -1, so the name starts at index 0.
			int nameStart = xmlString.lastIndexOf(' ', equalIndex) + 1;
			int valueEnd = xmlString.indexOf('"', equalIndex + 2);
			if (valueEnd < 0) {
				break;
			}
			hashTable.put(xmlString.substring(nameStart, equalIndex),
					xmlString.substring(equalIndex + 2, valueEnd));

			equalIndex = xmlString.indexOf("=\"", valueEnd);
		}// end of while
	}// end of parsexml
}// end of class
