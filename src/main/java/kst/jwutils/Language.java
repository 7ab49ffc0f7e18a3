/*
 * Translates between short language codes and locale codes through one fixed table, which
 * lookupLangCode rebuilds on each call and reads forward for getLocaleCode or reversed for
 * getLangCode. Empty input defaults to English on both sides, and an unknown code yields null.
 */
package kst.jwutils;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Language {

	/**
	 * Stored by the constructor; the static lookups do not read it.
	 */
	private Context context;
	
	public Language(Context context) {
		this.context = context;
	}	
		
	public static String getLangCode() {
		return getLangCode("");
	}
	
	public static String getLangCode(String localeCode) {		
		return lookupLangCode(0, localeCode);
	}
	
	public static String getLocaleCode(String langCode) {
		langCode = ("".equals(langCode)) ? "E" : langCode;
		String localeCode = lookupLangCode(1, langCode);		
		return localeCode;
	}
	
	/**
	 * actionLookup 0 maps a locale to a code; any other value maps a code to a locale.
	 */
	private static String lookupLangCode(int actionLookup, String langCode) {
		// Insertion order matters, because the reverse lookup keeps the last key for each locale.
		Map<String,String> langPair = new LinkedHashMap<String, String>();
		
		langPair.put("AF", "af"); // Afrikaans
		langPair.put("AL", "sq"); // Albanian
		langPair.put("B", 	"cs"); // Czech
		langPair.put("BI", 	"bcl");
		langPair.put("BL", 	"bg"); // Bulgarian
		langPair.put("C", 	"hr"); // Croatian
		langPair.put("CH", 	"zh-TW"); // Chinese (Traditional)
		langPair.put("CHS", "zh-CN"); // Chinese (Simplified)
		langPair.put("CV",	"ceb");		
		langPair.put("D", 	"da"); // Danish
		langPair.put("E2", 	"en");
		langPair.put("E", 	"en"); // English
		langPair.put("EW", 	"ee");		
		langPair.put("F", 	"fr"); // French
		langPair.put("FI", 	"fi");
		langPair.put("G", 	"el"); // Greek
		langPair.put("GA", 	"gaa");
		langPair.put("GE", 	"ka");
		langPair.put("H", 	"hu"); // Hungarian
		langPair.put("HI",	"hi");
		langPair.put("I", 	"it"); // Italian
		langPair.put("IB", 	"ig");
		langPair.put("IL",	"ilo");
		langPair.put("IN", 	"in"); // Indonesian
		langPair.put("J", 	"ja"); // Japanese
		langPair.put("K2", 	"uk"); // Ukrainian
		langPair.put("K", 	"uk");
		langPair.put("KO", 	"ko");
		langPair.put("L", 	"lt"); // Lithuanian
		langPair.put("LI", 	"ln");
		langPair.put("M", 	"ro"); // Romanian
		langPair.put("MG", 	"mg");
		langPair.put("MT", 	"mt");
		langPair.put("N", 	"no"); // Norwegian
		langPair.put("O", 	"nl"); // Dutch
		langPair.put("P", 	"pl"); // Polish
		langPair.put("PN", 	"pag");
		langPair.put("REA",	"hy");
		langPair.put("S", 	"es"); // Spanish
		langPair.put("SA", 	"war");
		langPair.put("SB", 	"sr"); // Serbian
		langPair.put("SE", 	"nso");
		langPair.put("SI", 	"th"); // Thai
		langPair.put("ST2", "et");
		langPair.put("ST", 	"et"); // Estonian
		langPair.put("SV", 	"sl"); // Slovenian
		langPair.put("SW", 	"sw"); // Swahili
		langPair.put("T2", 	"pt");
		langPair.put("T", 	"pt"); // Portuguese
		langPair.put("TG", 	"tl");
		langPair.put("TH", 	"ty"); // Tahitian
		langPair.put("TK",	"tr"); // Turkish
		langPair.put("TS", 	"ts"); // Tsonga
		langPair.put("TW", 	"ak");
		langPair.put("TWK", "ak");
		langPair.put("TWS", "tw");
		langPair.put("U", 	"ru"); // Russian
		langPair.put("V", 	"sk"); // Slovak
		langPair.put("VT", 	"vi");
		langPair.put("X", 	"de"); // German
		langPair.put("YR", 	"yo");
		langPair.put("Z", 	"sv");
		langPair.put("ZU", 	"zu");
		
		String key = "";
		if (actionLookup == 0) {
			// Empty input becomes "en", so getLangCode() returns "E".
			langCode = ("".equals(langCode)) ? "en" : langCode;
			// Several codes share a locale, and later puts overwrite earlier ones: "en" maps back
			// to "E" rather than "E2", "uk" to "K", "et" to "ST", "pt" to "T", and "ak" to "TWK".
			Map<String, String> revertLangPair = new HashMap<String, String>();
			for (Map.Entry<String, String> entry : langPair.entrySet()) {
				revertLangPair.put(entry.getValue(), entry.getKey());
			}
			// A locale that is not in the table yields null, including region forms other than
			// "zh-TW" and "zh-CN".
			key = revertLangPair.get(langCode);
		} else {
			// The direct lookup is case-sensitive, so "e" returns null, while getLocaleCode("")
			// gives "en".
			key = langPair.get(langCode); 
		}
		
		return key;
	}
	
}
