/*
 * Converts a byte array to an uppercase hex string, two digits per byte.
 */
package sgt.utils.hex;

import java.util.Locale;

public class Hex {

	// bytes → hex
	public static String bytesToHex(byte[] bytes) {
		
		StringBuffer hex = new StringBuffer();               
		for(byte b : bytes) {
			int i = b & 0xFF;
			// Pads single digits, so 0x0A gives 0A.
			if (i < 0x10) hex.append("0");
			hex.append(Integer.toHexString(i).toUpperCase(Locale.getDefault()));               
		}               
		return hex.toString();
	}                     
}
