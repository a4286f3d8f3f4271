package com.talrora.service;

import android.content.Context;

/**
 * This is a factory class for creating the Instance for ServiceImpl.
 */
public class ServiceFactory {

	/**
	 * This method is to get an object or an instance of ServiceImpl.
	 * 
	 * @return It will return an object of ServiceImpl.
	 */
	public static final ServiceImpl getServiceHandle(Context activityContext) {
		// Every call builds a fresh ServiceImpl bound to the given context; nothing is cached.
		return new ServiceImpl(activityContext);
	}

}
