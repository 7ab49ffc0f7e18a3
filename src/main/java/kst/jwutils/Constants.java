/*
 * Shared string and int constants: a cipher key, path prefixes, folder placeholders that
 * Files.buildFolderPath substitutes, plain string labels, brand and model strings, and two
 * orientation codes.
 */
package kst.jwutils;

public class Constants {
	
	public static final String TAGS = "TAGS";
			
	/**
	 * Files.saveToTextFile uses this key when encrypting; it must stay exactly 8 characters or
	 * CipherHelper.cipher throws.
	 */
	public static final String SECRET_KEY = "CHANGEME";	
	
	public static final String URL_PATH = "file:///android_res/drawable/";
	public static final String URL_PATH_ASSET = "file:///android_asset/";
	
	/**
	 * Path elements equal to these are replaced by the folder arguments of Files.buildFolderPath,
	 * and an element equal to SD_CARD_NONAME_FOLDER_2 is dropped when no second folder is given.
	 */
	public static final String SD_CARD_NONAME_FOLDER = "{folder}";
	public static final String SD_CARD_NONAME_FOLDER_2 = "{folder_2}";
	
	public static final String BOARD = "BOARD";
	public static final String BRAND = "BRAND";
	public static final String CPU_ABI = "CPU_ABI";
	public static final String DEVICE = "DEVICE";
	public static final String DISPLAY = "DISPLAY";
	public static final String HOST = "HOST";
	public static final String ID = "ID";
	public static final String MANUFACTURER = "MANUFACTURER";
	public static final String MODEL = "MODEL";
	public static final String PRODUCT = "PRODUCT";
	public static final String SERIAL = "SERIAL";
	public static final String TYPE = "TYPE";
	public static final String USER = "USER";
	
	public static final String AMAZON = "Amazon";
	public static final String SAMSUNG = "Samsung";
	
	public static final String KINDLE2ST = "KFOT";
	public static final String KINDLE1ST = "Kindle Fire";	
	public static final String KINDLE7 = "KFTT";
	public static final String KINDLE89WIFI = "KFJWI";
	public static final String KINDLE89WAN = "KFJWA";
	
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	
}
