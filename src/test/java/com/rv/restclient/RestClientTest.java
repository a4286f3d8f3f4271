/*
 * Fetches a feed over HTTP with the response type set to STREAM, which leaves the body as a stream
 * to be read after execute returns; convertToString must yield text containing an rss tag.
 */
package com.rv.restclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrora.test.AppTestCase;

import org.junit.Test;

public class RestClientTest extends AppTestCase {

	@Test
	public void aStreamResponseIsReadAfterTheRequest() throws Exception {
		RestClient client = new RestClient("http://feed-source.example/rss");
		client.setResponseType(RestClient.ResponseType.STREAM);
		client.execute(RestClient.RequestMethod.GET);
		assertEquals(200, client.getResponseCode());
		assertTrue(client.convertToString(client.getStreamResponse()).contains("<rss"));
	}
}
