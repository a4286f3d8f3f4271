package com.rv.restclient;

/**
 * The exception thrown by restclient holds the http status code
 * and error message
 *
 */
public class RestException extends Exception
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Holds either an HTTP status or a client-side code set by the request classes, such as 1000,
	 * 1025, 1026 or 2000.
	 */
	protected int				httpStatusCode;
	protected String			url;

	/**
	 * @param code is the http status code
	 * @param error is the error message
	 * @param clientUrl is the requested url
	 */
	public RestException(int code, String error, String clientUrl) {
		super(error);
		this.httpStatusCode = code;
		this.url = clientUrl;
	}

	/**
	 * @return the httpStatusCode
	 */
	public int getHttpStatusCode()
	{
		return httpStatusCode;
	}

}
