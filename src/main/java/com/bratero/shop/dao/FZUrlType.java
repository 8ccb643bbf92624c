package com.bratero.shop.dao;

/**
 * All possible Urls.
 * 
 * Urls are separated by service.
 * 
 */
public enum FZUrlType {
	/**
	 * Every value needs a case in FZUrlHelper.getUrlDetail, or its URL is the bare domain.
	 */
	CONSUMER_NEW_USER,
	CONSUMER_AUTH,
	CONSUMER_UPDATE_USER,
	CONSUMER_ADD_ADDRESS,
	CONSUMER_UPDATE_ADDRESS,
	CONSUMER_REMOVE_ADDRESS,
	CONSUMER_LOST_PWD,
	CONSUMER_UPDATE_LOST_PWD,
	ORDER_NEW,
	ORDER_UPLOAD,
	ORDER_PAYMENT,
	ORDER_CGV,
	SHOP_INFO;
}
