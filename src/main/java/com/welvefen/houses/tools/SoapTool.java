/*
 * Blocking network helpers. getResponseXml posts a request built by TransformXml and returns the
 * reply text, and getXmlParseList runs a WelvefenHandler over that text and returns the handler's
 * list. isWiFiActive and getBimap serve the screens and LoadBitmapThread. Each network call blocks
 * until it finishes or times out.
 */
package com.welvefen.houses.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvefen.houses.info.Const;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Talks to the listings service: posts a request XML from TransformXml and hands the reply XML to
 * a WelvefenHandler.
 */
public class SoapTool {

	/**
	 * Posts the request to the listings service, Const.BASE_URL unless the system property
	 * houses.url names another address, and returns the reply.
	 */
	public static String getResponseXml(String request) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(
				"houses.url", Const.BASE_URL)).openConnection();
		// 15 s to connect and 30 s to read; a slower server ends in a SocketTimeoutException,
		// which is an IOException.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 becomes an IOException carrying the code, so callers never
			// parse an error page.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} finally {
			// Disconnect runs on success and failure alike, after the body has been read.
			connection.disconnect();
		}
	}

	/** Parses the reply with the handler and returns the list that it filled. */
	public static ArrayList getXmlParseList(WelvefenHandler handler, String xml)
			throws ParserConfigurationException, SAXException, IOException {
		// A null reply is rejected up front as an IOException rather than left to the parser.
		if (xml == null) {
			throw new IOException("no reply");
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness fills localName, the name the handlers match tags on.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		// The list is whatever the handler's startDocument made; WelvefenHandler itself creates
		// none, so a handler that makes no list returns null here.
		return handler.getWelvefenList();
	}

	public static boolean isWiFiActive(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// False when the device has no Wi-Fi interface at all, as well as when Wi-Fi is off or not
		// connected.
		return wifi != null && wifi.isConnected();
	}

	/** Loads an image; null when the data is no image. */
	public static Bitmap getBimap(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			byte[] data = in.readAllBytes();
			// decodeByteArray returns null for bytes it cannot decode, so callers must handle null
			// as well as IOException.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} finally {
			in.close();
		}
	}
}
