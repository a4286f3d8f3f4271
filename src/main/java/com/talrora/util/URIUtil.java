package com.talrora.util;

import org.apache.commons.httpclient.URIException;

/**
 * Escapes the query part of a whole URL (for example the matches search URL) and leaves the
 * scheme, host and path as they are.
 */
public class URIUtil {

	public static String encodeQuery(String unescaped) throws URIException {
		return org.apache.commons.httpclient.util.URIUtil.encodeQuery(unescaped);
	}
}
