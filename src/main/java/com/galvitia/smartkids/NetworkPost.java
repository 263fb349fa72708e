package com.galvitia.smartkids;

/**
 * Posts a raw body to a url in the background on NetworkConnectionSimple's download thread.
 * getResponse() stays "" until the whole reply has arrived.
 */
public class NetworkPost extends NetworkConnectionSimple {

	/**
	 * Returns at once. Unlike setParams1, an empty body is still sent.
	 */
	public void postMethod(String url, String body) {
		initialize(url);
		params = body;
		connectUrl();
		runner = new Thread(this);
		runner.start();
	}

	public String getResponse() {
		if (myData.size() > 0) {
			return myData.elementAt(0).toString();
		}
		return "";
	}
}
