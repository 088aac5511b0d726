/*
 * Each public method names the service method and passes alternating tag and value arguments to
 * request. request writes them in order inside an rq root, after a method element. For example,
 * getHouseSearchXml with a&b gives <rq><method>housesearch</method><keyword>a&amp;b</keyword></rq>
 * after the XML declaration.
 */
package com.welvefen.houses.tools;

import com.google.android.maps.GeoPoint;
import com.welvefen.houses.info.UserInfo;

/**
 * Builds the request XML for each call of the listings service: the method's name and every
 * argument as an element of its own.
 */
public class TransformXml {

	/** type 0 asks for the newest houses of the city, 1 for the hottest. */
	public String getBulidingXml(int type, String city, int start, int count, int sortByType) {
		return request("building", "type", type, "city", city, "start", start, "count", count,
				"sort", sortByType);
	}

	public String getSearchXml(String area, String developer, String price, String type,
			int start, int count, int sortByType) {
		return request("search", "area", area, "developer", developer, "price", price, "type",
				type, "start", start, "count", count, "sort", sortByType);
	}

	public String getHouseSearchXml(String keyword) {
		return request("housesearch", "keyword", keyword);
	}

	public String getSiteSearchXml(GeoPoint point, int start, int count, int sortByType) {
		// GeoPoint keeps microdegrees; dividing by 1E6 sends degrees, so 32500000 is sent as 32.5.
		return request("sitesearch", "latitude", point.getLatitudeE6() / 1E6, "longitude",
				point.getLongitudeE6() / 1E6, "start", start, "count", count, "sort", sortByType);
	}

	/**
	 * buildingId travels as plain int text, so 7 becomes <buildingid>7</buildingid>.
	 */
	public String getBulidingDetailXml(int buildingId, int start, int count, int sortByType) {
		return request("buildingdetail", "buildingid", buildingId, "start", start, "count", count,
				"sort", sortByType);
	}

	public String getCityXml(String province) {
		return request("city", "province", province);
	}

	public String getDistrictXml(String city) {
		return request("district", "city", city);
	}

	public String getCommentXml(int houseId, int start, int count, int sortByType) {
		return request("comment", "houseid", houseId, "start", start, "count", count, "sort",
				sortByType);
	}

	public String getSubmitCommentXml(int houseId, String userName, String attention, String content) {
		return request("submitcomment", "houseid", houseId, "user", userName, "attention",
				attention, "content", content);
	}

	public String getPriceCommentXml(int houseId) {
		return request("pricecomment", "houseid", houseId);
	}

	public String getSubmitPriceXml(int houseId, String userName, int price) {
		return request("submitprice", "houseid", houseId, "user", userName, "price", price);
	}

	public String getOpinionXml(String userName, String opinion) {
		return request("opinion", "user", userName, "content", opinion);
	}

	public String getRegisterXml(UserInfo user) {
		return request("register", "user", user.getUserName(), "password", user.getPassword(),
				"phone", user.getUserPhone(), "sex", user.getUsersex());
	}

	public String getUserCheckXml(UserInfo user) {
		return request("login", "user", user.getUserName(), "password", user.getPassword());
	}

	/** namesAndValues alternate: a tag, then its value; a null value gives an empty element. */
	private String request(String method, Object... namesAndValues) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rq><method>");
		sb.append(method).append("</method>");
		// Steps by two, so the arguments must come in pairs; an odd count fails with
		// ArrayIndexOutOfBoundsException on the last tag.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// Values go through toString, so ints stay plain digits and doubles keep their decimal
			// form.
			String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1].toString();
			// & is escaped first, so the entities added for < and > are not escaped a second time.
			// Tag names are written as given and must be valid XML names.
			sb.append('<').append(namesAndValues[i]).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(namesAndValues[i]).append('>');
		}
		return sb.append("</rq>").toString();
	}
}
