/*
 * Builds absolute service URLs from Android string resources looked up by name through
 * FZTools.getStringId. getUrl prefixes the fz_server_domain_ssl resource to a relative path from
 * getUrlDetail, which joins a service prefix (consumer, order or shop, from the three private
 * getters) with an action suffix chosen by the FZUrlType.
 */
package com.bratero.shop.dao;

import android.content.Context;

import com.bratero.shop.utils.FZTools;

/**
 * Manage URLS.
 */
public class FZUrlHelper {

	/**
	 * Get absolute url of a service.
	 * 
	 * @param type
	 * @param ctx
	 * @return
	 */
	public static String getUrl(FZUrlType type, Context ctx) {
		// No separator is inserted, so the domain and path resources must carry any slashes
		// themselves. Example: ORDER_UPLOAD gives fz_server_domain_ssl + fz_server_order +
		// fz_server_upload, concatenated in that order.
		String aResult = new StringBuilder()
				.append(ctx.getString(FZTools.getStringId("fz_server_domain_ssl")))
				.append(getUrlDetail(type, ctx)).toString();
		return aResult;
	}

	/**
	 * Get url of a service without its domain name.
	 * 
	 * @param type
	 *            Selected url.
	 * @return Relative path.
	 */
	private static String getUrlDetail(FZUrlType type, Context ctx) {
		// Stays empty for a constant with no case below, in which case getUrl returns the bare
		// domain; a null type throws when switched on.
		String aResult = "";
		switch (type) {
		// The suffix resource fz_server_new serves both CONSUMER_NEW_USER and ORDER_NEW; only the
		// prefix tells the two URLs apart.
		case CONSUMER_NEW_USER:
			aResult = new StringBuilder().append(getConsumer(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_new"))).toString();
			break;
		case CONSUMER_AUTH:
			aResult = new StringBuilder().append(getConsumer(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_auth"))).toString();
			break;
		case CONSUMER_UPDATE_USER:
			aResult = new StringBuilder().append(getConsumer(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_update"))).toString();
			break;
		case CONSUMER_ADD_ADDRESS:
			aResult = new StringBuilder().append(getConsumer(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_add_address")))
					.toString();
			break;
		case CONSUMER_UPDATE_ADDRESS:
			aResult = new StringBuilder().append(getConsumer(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_update_address")))
					.toString();
			break;
		case CONSUMER_REMOVE_ADDRESS:
			aResult = new StringBuilder().append(getConsumer(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_remove_address")))
					.toString();
			break;
		case CONSUMER_LOST_PWD:
			aResult = new StringBuilder().append(getConsumer(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_lost_password")))
					.toString();
			break;
		case CONSUMER_UPDATE_LOST_PWD:
			aResult = new StringBuilder()
					.append(getConsumer(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_update_lost_password")))
					.toString();
			break;
		case ORDER_NEW:
			aResult = new StringBuilder().append(getOrder(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_new"))).toString();
			break;
		case ORDER_UPLOAD:
			aResult = new StringBuilder().append(getOrder(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_upload"))).toString();
			break;
		case ORDER_PAYMENT:
			aResult = new StringBuilder().append(getOrder(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_payment_form")))
					.toString();
			break;
		case ORDER_CGV:
			aResult = new StringBuilder().append(getOrder(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_cgv"))).toString();
			break;
		// SHOP_INFO is the only type built on the fz_server_shopc prefix.
		case SHOP_INFO:
			aResult = new StringBuilder().append(getShop(ctx))
					.append(ctx.getString(FZTools.getStringId("fz_server_info"))).toString();
			break;
		}
		return aResult;
	}

	private static String getOrder(Context ctx) {
		return ctx.getString(FZTools.getStringId("fz_server_order"));
	}

	private static String getConsumer(Context ctx) {
		return ctx.getString(FZTools.getStringId("fz_server_consumer"));
	}

	private static String getShop(Context ctx) {
		return ctx.getString(FZTools.getStringId("fz_server_shopc"));
	}

}
