/*
 * Holds shared constants: a base URL string, a log label string, and small integer codes. The SAX
 * handlers store one of these codes in currentState on a start tag and switch on it at the
 * matching end tag. The handlers use -1 to mean no pending field, and none of these codes is -1. A
 * code only has to differ from the other codes used in the same handler's switch, because Java
 * rejects duplicate case labels there.
 */
package com.welvefen.houses.info;

public class Const {
	public static final String BASE_URL = "http://www.listings.example/";
	public static final String LOG = "WelvefenHouses";
	
	/**
	 * Every handler shown maps the cr element to this code and parses its text with
	 * Integer.parseInt into responsCode.
	 */
	public static final int RESPONSE_CODE = 1;
	public static final int BUILDING_HTID = 2;
	public static final int BUILDING_IOCNURL = 3;
	public static final int BUILDING_ADDRESS = 4;
	public static final int BUILDING_NUMBER = 5;
	public static final int HOUSE_ID = 6;
	public static final int HOUSE_IOCN = 7;
	public static final int HOUSE_ADDRESS = 8;
	public static final int HOUSE_DETAIL = 9;
	public static final int HOUSE_DATE = 10;
	public static final int HOUSE_PRICE = 12;
	public static final int HOUSE_STAR = 13;
	public static final int HOUSE_PROPERTY_TYPE = 14;
	public static final int HOUSE_DEVELOPER_INFO = 15;
	public static final int HOUSE_PHONE = 16;
	public static final int HOUSE_EMAIL = 17;
	public static final int HOUSE_UPDATE = 18;
	public static final int HOUSE_SIZE = 19;
	public static final int HOUSE_DECORATION = 20;
	public static final int HOUSE_COMMUNICATION = 21;
	public static final int HOUSE_SUPPOTING = 22;
	public static final int HOUSE_COMPANY = 23;
	public static final int HOUSE_STATE = 24;
	public static final int HOUSE_SHOPPING= 25;
	
	public static final int RESULT = 26;
	
	public static final int USER_ID = 27;
	public static final int USER = 28;
	public static final int NICKNAME = 29;
	
	public static final int PRICE_AVERAGE = 30;
	
	public static final int PRICE_ONE = 31;
	public static final int PRICE_TWO = 32;
	public static final int PRICE_THREE = 33;
	
	public static final int COMMENT_ID = 34;
	public static final int COMMENT_ATTENTION = 35;
	public static final int COMMENT_CONTENT = 36;
	public static final int COMMENT_DATE = 37;
	
	public static final int PRICE_RESULT = 38;
	
	public static final int COMMENT_RESULT = 39;
	
	public static final int SEARCH_STATE = 40;
	
	public static final int NEWEST_STATE = 41;
	
	public static final int HOT_STATE =42;
	
	public static final int COLLECTION_STATE =43;

	public static final int MORE_STATE =44;
	
	public static final int SITE_STATE =45;
	
	public static final int OPINION_RESULT =46;
	
	public static final int LOGIN_RESULT =47;
		
	public static final int REGISTER_RESULT =48;
	
	/**
	 * This block reuses numbers from above: HOUSE_NAME is 46 like OPINION_RESULT, and CITY_NAME is
	 * 49 like HOUSE_LONGITUDU. CityHandler only switches on CITY_NAME (49), DISTRICT_NAME (51) and
	 * RESPONSE_CODE (1), which are distinct within that switch.
	 */
	public static final int HOUSE_NAME =46;
	public static final int HOUSE_LOCATION =47;
	public static final int HOUSE_LATITUDE = 48;
	public static final int HOUSE_LONGITUDU = 49;
	public static final int HOUSE_BUILDING_TYPE = 50;
	public static final int CITY_NAME = 49;
	public static final int DISTRICT_NAME = 51;
	public static final int HOUSE_NUMBER = 52;
	
	
}
