/*
 * Maps a selection index from 0 to 32 to a printer control string: the shared ESC | prefix
 * followed by a short code. getString keeps no state beyond that prefix, and any other index gives
 * an empty string.
 */
package com.PeldaVex;

public final class EscapeSequence {

	/**
	 * Both bytes are below 0x80, so an ASCII-compatible default charset decodes them to exactly
	 * two characters.
	 */
	private static String ESCAPE_CHARACTERS = new String(new byte[] { 0x1B,
			0x7C });

	static String getString(int selectedPosition) {

		String selectedString = "";
		switch (selectedPosition) {
		case 0:
			selectedString = ESCAPE_CHARACTERS + "N";// 1B7C=ESC|
			break;
		case 1:
			selectedString = ESCAPE_CHARACTERS + "aM";
			break;
		case 2:
			selectedString = ESCAPE_CHARACTERS + "bM";
			break;
		case 3:
			selectedString = ESCAPE_CHARACTERS + "cM";
			break;
		case 4:
			selectedString = ESCAPE_CHARACTERS + "lA"; // left
			break;
		case 5:
			selectedString = ESCAPE_CHARACTERS + "cA"; // center
			break;
		case 6:
			selectedString = ESCAPE_CHARACTERS + "rA"; // right
			break;
		case 7:
			selectedString = ESCAPE_CHARACTERS + "bC";
			break;
		case 8:
			selectedString = ESCAPE_CHARACTERS + "!bC";
			break;
		case 9:
			selectedString = ESCAPE_CHARACTERS + "uC";
			break;
		case 10:
			selectedString = ESCAPE_CHARACTERS + "!uC";
			break;
		case 11:
			selectedString = ESCAPE_CHARACTERS + "rvC";
			break;
		case 12:
			selectedString = ESCAPE_CHARACTERS + "!rvC";
			break;
		case 13:
			// Indexes 13 to 16 put 1 to 4 before C, 17 to 24 put 1 to 8 before hC, and 25 to 32 do
			// so before vC; e.g. index 20 is 20 - 16 = 4, giving "4hC".
			selectedString = ESCAPE_CHARACTERS + "1C";
			break;
		case 14:
			selectedString = ESCAPE_CHARACTERS + "2C";
			break;
		case 15:
			selectedString = ESCAPE_CHARACTERS + "3C";
			break;
		case 16:
			selectedString = ESCAPE_CHARACTERS + "4C";
			break;
		case 17:
			selectedString = ESCAPE_CHARACTERS + "1hC";
			break;
		case 18:
			selectedString = ESCAPE_CHARACTERS + "2hC";
			break;
		case 19:
			selectedString = ESCAPE_CHARACTERS + "3hC";
			break;
		case 20:
			selectedString = ESCAPE_CHARACTERS + "4hC";
			break;
		case 21:
			selectedString = ESCAPE_CHARACTERS + "5hC";
			break;
		case 22:
			selectedString = ESCAPE_CHARACTERS + "6hC";
			break;
		case 23:
			selectedString = ESCAPE_CHARACTERS + "7hC";
			break;
		case 24:
			selectedString = ESCAPE_CHARACTERS + "8hC";
			break;
		case 25:
			selectedString = ESCAPE_CHARACTERS + "1vC";
			break;
		case 26:
			selectedString = ESCAPE_CHARACTERS + "2vC";
			break;
		case 27:
			selectedString = ESCAPE_CHARACTERS + "3vC";
			break;
		case 28:
			selectedString = ESCAPE_CHARACTERS + "4vC";
			break;
		case 29:
			selectedString = ESCAPE_CHARACTERS + "5vC";
			break;
		case 30:
			selectedString = ESCAPE_CHARACTERS + "6vC";
			break;
		case 31:
			selectedString = ESCAPE_CHARACTERS + "7vC";
			break;
		case 32:
			selectedString = ESCAPE_CHARACTERS + "8vC";
			break;
		// Negative or larger indexes leave selectedString empty, so no prefix or code is returned.
		default:
			break;
		}

		return selectedString;
	}
}
