/*
 * Static helpers with no shared state. One picks a spacing value from a width in four bands.
 * Another turns the distance of x from a center into a weight that falls from near 1 to near 0 and
 * is clamped at both ends. The third maps a short code string to an integer id through a long
 * chain of case-insensitive comparisons, returning 0 for null or unmatched input. Each method
 * depends only on its arguments, so calls can come in any order.
 */
package app.display;

public class ScreenUtil {

	/**
	 * Bands are half-open, each including its lower bound: widths under 900 give 140, 900 to 1099
	 * give 80, 1100 to 1399 give 40, and 1400 or more give 25. For example, 1100 returns 40, not
	 * 80. Zero and negative widths fall into the first band, and the lower-bound checks in the
	 * later tests always hold once the earlier returns have been passed.
	 */
	public static float spacingForWidth(int width) {
		if (width < 900) { return 140.0f; }
		if (width >= 900 && width < 1100) { return 80.0f; }
		if (width >= 1100 && width < 1400) { return 40.0f; }
		// Widths of 1400 and above, however large, all land here.
		return 25.0f;
	}
	
	/**
	 * Computes 1/(1 + 10^((x - center)/4000)), so the weight is 0.5 when x equals center and
	 * shrinks as x rises above it. With x 4000 above center the power is 10 and the result is
	 * 1/11, about 0.091. With x 4000 below center the power is 0.1 and the result is about 0.909.
	 */
	public static float sigmoidWeight (int x, int center) {
		// x - center is computed in int arithmetic before the float division, so the difference
		// wraps if the two arguments are far enough apart to overflow an int.
		float v = 1.0f / (1.0f + (float) Math.pow(10, (x - center) / 4000.0f));
		// Clamping keeps the weight inside [0.005, 0.995]. The lower limit is reached once the
		// power exceeds 199, which happens when x is more than about 9196 above center. The upper
		// limit is reached symmetrically when x is about 9196 below center.
		if (v < 0.005f) { v = 0.005f; }
		if (v > 0.995f) { v = 0.995f; }
		return v;
	}
	
	/**
	 * Tests the code against each listed string in turn with equalsIgnoreCase and returns at the
	 * first match. Null and any unmatched string return 0, so 0 covers empty, unknown and missing
	 * input alike. Several strings share one id, so an id cannot be turned back into a single
	 * code.
	 */
	public static int countryCodeToId(String code) {
		if (code == null) { return 0; }
		// == compares references, so only an empty string that is the same instance as this
		// literal returns here. Any other empty string matches none of the tests below and still
		// reaches the final return of 0.
		if (code == "") { return 0; }
		// Case is ignored, so "in", "In" and "IN" all return 95. Surrounding spaces are not
		// trimmed, so " IN" falls through to 0.
		if (code.equalsIgnoreCase("IN")) { return 95; }
		if (code.equalsIgnoreCase("JP")) { return 104; }
		if (code.equalsIgnoreCase("KR")) { return 192; }
		if (code.equalsIgnoreCase("TW")) { return 204; }
		if (code.equalsIgnoreCase("HK")) { return 92; }
		if (code.equalsIgnoreCase("MY")) { return 125; }
		// US returns 222, and EN and XX further down return the same 222.
		if (code.equalsIgnoreCase("US")) { return 222; }
		if (code.equalsIgnoreCase("BR")) { return 31; }
		if (code.equalsIgnoreCase("ES")) { return 193; }
		if (code.equalsIgnoreCase("TR")) { return 213; }
		if (code.equalsIgnoreCase("ID")) { return 96; }
		if (code.equalsIgnoreCase("EG")) { return 65; }
		if (code.equalsIgnoreCase("PH")) { return 166; }
		if (code.equalsIgnoreCase("RU")) { return 173; }
		if (code.equalsIgnoreCase("AZ")) { return 17; }
		if (code.equalsIgnoreCase("SA")) { return 179; }
		if (code.equalsIgnoreCase("RS")) { return 182; }
		if (code.equalsIgnoreCase("RO")) { return 172; }
		if (code.equalsIgnoreCase("CL")) { return 44; }
		if (code.equalsIgnoreCase("AR")) { return 11; }
		if (code.equalsIgnoreCase("DE")) { return 80; }
		if (code.equalsIgnoreCase("IT")) { return 102; }
		if (code.equalsIgnoreCase("CO")) { return 47; }
		if (code.equalsIgnoreCase("JO")) { return 106; }
		if (code.equalsIgnoreCase("PK")) { return 159; }
		if (code.equalsIgnoreCase("MX")) { return 132; }
		if (code.equalsIgnoreCase("CA")) { return 38; }
		if (code.equalsIgnoreCase("MA")) { return 139; }
		if (code.equalsIgnoreCase("BA")) { return 29; }
		if (code.equalsIgnoreCase("KG")) { return 111; }
		if (code.equalsIgnoreCase("KW")) { return 110; }
		if (code.equalsIgnoreCase("KZ")) { return 107; }
		if (code.equalsIgnoreCase("LV")) { return 113; }
		if (code.equalsIgnoreCase("SE")) { return 200; }
		if (code.equalsIgnoreCase("UY")) { return 223; }
		if (code.equalsIgnoreCase("BD")) { return 20; }
		if (code.equalsIgnoreCase("DZ")) { return 3; }
		if (code.equalsIgnoreCase("AE")) { return 219; }
		if (code.equalsIgnoreCase("OM")) { return 157; }
		if (code.equalsIgnoreCase("PL")) { return 167; }
		if (code.equalsIgnoreCase("IL")) { return 101; }
		if (code.equalsIgnoreCase("TH")) { return 207; }
		if (code.equalsIgnoreCase("LB")) { return 114; }
		if (code.equalsIgnoreCase("HU")) { return 93; }
		if (code.equalsIgnoreCase("BH")) { return 19; }
		if (code.equalsIgnoreCase("LK")) { return 194; }
		if (code.equalsIgnoreCase("AO")) { return 6; }
		if (code.equalsIgnoreCase("AT")) { return 16; }
		// FR returns 76, and GP, RE and NC further down return the same 76, so any of the four
		// yields one id.
		if (code.equalsIgnoreCase("FR")) { return 76; }
		if (code.equalsIgnoreCase("NL")) { return 147; }
		if (code.equalsIgnoreCase("AU")) { return 15; }
		if (code.equalsIgnoreCase("BG")) { return 33; }
		// GB returns 220, and UK and DX further down return the same 220.
		if (code.equalsIgnoreCase("GB")) { return 220; }
		if (code.equalsIgnoreCase("PY")) { return 164; }
		if (code.equalsIgnoreCase("QA")) { return 170; }
		if (code.equalsIgnoreCase("VE")) { return 227; }
		if (code.equalsIgnoreCase("ZA")) { return 191; }
		if (code.equalsIgnoreCase("CR")) { return 53; }
		if (code.equalsIgnoreCase("DO")) { return 62; }
		if (code.equalsIgnoreCase("LT")) { return 119; }
		if (code.equalsIgnoreCase("PE")) { return 165; }
		if (code.equalsIgnoreCase("BY")) { return 22; }
		if (code.equalsIgnoreCase("CZ")) { return 58; }
		if (code.equalsIgnoreCase("GR")) { return 83; }
		if (code.equalsIgnoreCase("IQ")) { return 98; }
		if (code.equalsIgnoreCase("IS")) { return 94; }
		if (code.equalsIgnoreCase("LA")) { return 112; }
		if (code.equalsIgnoreCase("LU")) { return 120; }
		if (code.equalsIgnoreCase("SG")) { return 185; }
		if (code.equalsIgnoreCase("SI")) { return 187; }
		if (code.equalsIgnoreCase("TJ")) { return 205; }
		if (code.equalsIgnoreCase("TN")) { return 212; }
		if (code.equalsIgnoreCase("UA")) { return 218; }
		if (code.equalsIgnoreCase("IR")) { return 97; }
		if (code.equalsIgnoreCase("SD")) { return 197; }
		if (code.equalsIgnoreCase("BE")) { return 23; }
		if (code.equalsIgnoreCase("CH")) { return 201; }
		if (code.equalsIgnoreCase("CN")) { return 45; }
		if (code.equalsIgnoreCase("DK")) { return 59; }
		if (code.equalsIgnoreCase("FI")) { return 75; }
		if (code.equalsIgnoreCase("NZ")) { return 148; }
		if (code.equalsIgnoreCase("NO")) { return 155; }
		if (code.equalsIgnoreCase("PT")) { return 168; }
		if (code.equalsIgnoreCase("LY")) { return 117; }
		if (code.equalsIgnoreCase("AL")) { return 2; }
		if (code.equalsIgnoreCase("AS")) { return 4; }
		if (code.equalsIgnoreCase("AD")) { return 5; }
		if (code.equalsIgnoreCase("AI")) { return 7; }
		if (code.equalsIgnoreCase("AQ")) { return 8; }
		if (code.equalsIgnoreCase("AG")) { return 9; }
		if (code.equalsIgnoreCase("AM")) { return 12; }
		if (code.equalsIgnoreCase("AW")) { return 13; }
		if (code.equalsIgnoreCase("BS")) { return 18; }
		if (code.equalsIgnoreCase("BB")) { return 21; }
		if (code.equalsIgnoreCase("BZ")) { return 24; }
		if (code.equalsIgnoreCase("BJ")) { return 25; }
		if (code.equalsIgnoreCase("BM")) { return 26; }
		if (code.equalsIgnoreCase("BT")) { return 27; }
		if (code.equalsIgnoreCase("BO")) { return 28; }
		if (code.equalsIgnoreCase("BW")) { return 30; }
		if (code.equalsIgnoreCase("BN")) { return 32; }
		if (code.equalsIgnoreCase("BF")) { return 34; }
		if (code.equalsIgnoreCase("BI")) { return 35; }
		if (code.equalsIgnoreCase("KH")) { return 36; }
		if (code.equalsIgnoreCase("CM")) { return 37; }
		if (code.equalsIgnoreCase("CV")) { return 39; }
		if (code.equalsIgnoreCase("KY")) { return 41; }
		if (code.equalsIgnoreCase("CF")) { return 42; }
		if (code.equalsIgnoreCase("TD")) { return 43; }
		if (code.equalsIgnoreCase("KM")) { return 49; }
		if (code.equalsIgnoreCase("CG")) { return 50; }
		if (code.equalsIgnoreCase("CK")) { return 52; }
		if (code.equalsIgnoreCase("CI")) { return 54; }
		if (code.equalsIgnoreCase("HR")) { return 55; }
		if (code.equalsIgnoreCase("CU")) { return 56; }
		if (code.equalsIgnoreCase("CY")) { return 57; }
		if (code.equalsIgnoreCase("DJ")) { return 60; }
		if (code.equalsIgnoreCase("DM")) { return 61; }
		if (code.equalsIgnoreCase("EC")) { return 64; }
		if (code.equalsIgnoreCase("SV")) { return 66; }
		if (code.equalsIgnoreCase("GQ")) { return 68; }
		if (code.equalsIgnoreCase("ER")) { return 69; }
		if (code.equalsIgnoreCase("EE")) { return 70; }
		if (code.equalsIgnoreCase("ET")) { return 71; }
		if (code.equalsIgnoreCase("FO")) { return 73; }
		if (code.equalsIgnoreCase("FJ")) { return 74; }
		if (code.equalsIgnoreCase("GP")) { return 76; }
		if (code.equalsIgnoreCase("GA")) { return 77; }
		if (code.equalsIgnoreCase("GM")) { return 78; }
		if (code.equalsIgnoreCase("GE")) { return 79; }
		if (code.equalsIgnoreCase("GH")) { return 81; }
		if (code.equalsIgnoreCase("GI")) { return 82; }
		if (code.equalsIgnoreCase("GD")) { return 84; }
		if (code.equalsIgnoreCase("GU")) { return 85; }
		if (code.equalsIgnoreCase("GT")) { return 86; }
		if (code.equalsIgnoreCase("GN")) { return 87; }
		if (code.equalsIgnoreCase("GW")) { return 88; }
		if (code.equalsIgnoreCase("GY")) { return 89; }
		if (code.equalsIgnoreCase("HT")) { return 90; }
		if (code.equalsIgnoreCase("HN")) { return 91; }
		if (code.equalsIgnoreCase("IE")) { return 99; }
		if (code.equalsIgnoreCase("JM")) { return 103; }
		if (code.equalsIgnoreCase("JE")) { return 105; }
		if (code.equalsIgnoreCase("KE")) { return 108; }
		if (code.equalsIgnoreCase("KI")) { return 109; }
		if (code.equalsIgnoreCase("LS")) { return 115; }
		if (code.equalsIgnoreCase("LR")) { return 116; }
		if (code.equalsIgnoreCase("LI")) { return 118; }
		if (code.equalsIgnoreCase("MO")) { return 121; }
		if (code.equalsIgnoreCase("MK")) { return 122; }
		if (code.equalsIgnoreCase("MG")) { return 123; }
		if (code.equalsIgnoreCase("MW")) { return 124; }
		if (code.equalsIgnoreCase("MV")) { return 126; }
		if (code.equalsIgnoreCase("ML")) { return 127; }
		if (code.equalsIgnoreCase("MT")) { return 128; }
		if (code.equalsIgnoreCase("MH")) { return 129; }
		if (code.equalsIgnoreCase("MR")) { return 130; }
		if (code.equalsIgnoreCase("MU")) { return 131; }
		if (code.equalsIgnoreCase("FM")) { return 133; }
		if (code.equalsIgnoreCase("MD")) { return 134; }
		if (code.equalsIgnoreCase("MC")) { return 135; }
		if (code.equalsIgnoreCase("MN")) { return 136; }
		if (code.equalsIgnoreCase("ME")) { return 137; }
		if (code.equalsIgnoreCase("MS")) { return 138; }
		if (code.equalsIgnoreCase("MZ")) { return 140; }
		if (code.equalsIgnoreCase("MM")) { return 141; }
		if (code.equalsIgnoreCase("NA")) { return 142; }
		if (code.equalsIgnoreCase("NR")) { return 144; }
		if (code.equalsIgnoreCase("NP")) { return 145; }
		if (code.equalsIgnoreCase("NI")) { return 149; }
		if (code.equalsIgnoreCase("NE")) { return 150; }
		if (code.equalsIgnoreCase("NG")) { return 151; }
		if (code.equalsIgnoreCase("PW")) { return 160; }
		if (code.equalsIgnoreCase("PS")) { return 161; }
		if (code.equalsIgnoreCase("PA")) { return 162; }
		if (code.equalsIgnoreCase("PG")) { return 163; }
		if (code.equalsIgnoreCase("PR")) { return 169; }
		if (code.equalsIgnoreCase("RW")) { return 174; }
		if (code.equalsIgnoreCase("LC")) { return 175; }
		if (code.equalsIgnoreCase("WS")) { return 176; }
		if (code.equalsIgnoreCase("SM")) { return 177; }
		if (code.equalsIgnoreCase("ST")) { return 178; }
		if (code.equalsIgnoreCase("SN")) { return 181; }
		if (code.equalsIgnoreCase("SC")) { return 183; }
		if (code.equalsIgnoreCase("SL")) { return 184; }
		if (code.equalsIgnoreCase("SK")) { return 186; }
		if (code.equalsIgnoreCase("SB")) { return 188; }
		if (code.equalsIgnoreCase("SO")) { return 190; }
		if (code.equalsIgnoreCase("KN")) { return 195; }
		if (code.equalsIgnoreCase("VC")) { return 196; }
		if (code.equalsIgnoreCase("SR")) { return 198; }
		if (code.equalsIgnoreCase("SZ")) { return 199; }
		if (code.equalsIgnoreCase("SY")) { return 202; }
		if (code.equalsIgnoreCase("PF")) { return 203; }
		if (code.equalsIgnoreCase("TZ")) { return 206; }
		if (code.equalsIgnoreCase("TL")) { return 208; }
		if (code.equalsIgnoreCase("TG")) { return 209; }
		if (code.equalsIgnoreCase("TO")) { return 210; }
		if (code.equalsIgnoreCase("TT")) { return 211; }
		if (code.equalsIgnoreCase("TM")) { return 214; }
		if (code.equalsIgnoreCase("TC")) { return 215; }
		if (code.equalsIgnoreCase("TV")) { return 216; }
		if (code.equalsIgnoreCase("UG")) { return 217; }
		if (code.equalsIgnoreCase("UZ")) { return 224; }
		if (code.equalsIgnoreCase("VU")) { return 225; }
		if (code.equalsIgnoreCase("VA")) { return 226; }
		if (code.equalsIgnoreCase("VN")) { return 228; }
		if (code.equalsIgnoreCase("VG")) { return 229; }
		if (code.equalsIgnoreCase("VI")) { return 230; }
		if (code.equalsIgnoreCase("EH")) { return 232; }
		if (code.equalsIgnoreCase("YE")) { return 233; }
		if (code.equalsIgnoreCase("ZM")) { return 234; }
		if (code.equalsIgnoreCase("ZW")) { return 235; }
		if (code.equalsIgnoreCase("AF")) { return 236; } 
		// From here the chain adds further accepted strings, many of which repeat an id given
		// above: UK, EN, ZH, DX, FA, RE, CS, LO, XX, HI and JA each return an id already returned
		// for an earlier code.
		if (code.equalsIgnoreCase("UK")) { return 220; }
		if (code.equalsIgnoreCase("EN")) { return 222; }
		if (code.equalsIgnoreCase("ZH")) { return 45; }
		if (code.equalsIgnoreCase("DX")) { return 220; }
		if (code.equalsIgnoreCase("FA")) { return 97; }
		if (code.equalsIgnoreCase("RE")) { return 76; }
		if (code.equalsIgnoreCase("CS")) { return 58; }
		if (code.equalsIgnoreCase("LO")) { return 112; }
		if (code.equalsIgnoreCase("XX")) { return 222; }
		if (code.equalsIgnoreCase("HI")) { return 95; }
		if (code.equalsIgnoreCase("JA")) { return 104; }
		// Longer words are compared as whole strings with case ignored, so "iran" returns 97 like
		// IR, but "Iran " with a trailing space returns 0.
		if (code.equalsIgnoreCase("JORDAN")) { return 106; }
		if (code.equalsIgnoreCase("IRAN")) { return 97; }
		if (code.equalsIgnoreCase("EGYPT")) { return 65; }
		if (code.equalsIgnoreCase("IRAQ")) { return 98; }
		// EU, GL, CD and KP return 72, 231, 51 and 152, ids that no earlier test in the chain
		// returns, while NC repeats 76.
		if (code.equalsIgnoreCase("EU")) { return 72; }
		if (code.equalsIgnoreCase("NC")) { return 76; }	
		if (code.equalsIgnoreCase("GL")) { return 231; }
		if (code.equalsIgnoreCase("CD")) { return 51; }
		if (code.equalsIgnoreCase("KP")) { return 152; }
		// Unknown codes map to 0
		return 0;
	}

}
