// Stand-in for the host's HTTP client: a form POST through Apache HttpClient 4.
package com.drametia.support.http;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class RequestInvoker {

	private int timeOut;

	public void timeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Posts the form in UTF-8 and returns the body; throws when the server cannot be reached. The
	 * JVM proxy properties are honoured.
	 */
	public String post(String url, List<NameValuePair> formList) throws Exception {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeOut).setSocketTimeout(timeOut)
				.setConnectionRequestTimeout(timeOut).build();
		HttpPost post = new HttpPost(url);
		post.setConfig(config);
		post.setEntity(new UrlEncodedFormEntity(formList, StandardCharsets.UTF_8));
		try (CloseableHttpClient client = HttpClients.custom().useSystemProperties().build();
				CloseableHttpResponse response = client.execute(post)) {
			return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		}
	}
}
