/*
 * Static helpers that copy model objects into the form fields of an FZWebServicePost, each
 * returning a post so calls can be chained; FZWebServicePost's own add methods delegate here.
 * Field names use bracketed keys such as order[lines][0][quantity] to express nested values. Each
 * helper only appends fields to the post's multipart builder, so calling one twice sends its
 * fields twice.
 */
package com.bratero.shop.dao;

import com.bratero.shop.manager.FZFileManager;
import com.bratero.shop.model.FZAddress;
import com.bratero.shop.model.FZApplicationInfo;
import com.bratero.shop.model.FZCart;
import com.bratero.shop.model.FZCartLine;
import com.bratero.shop.model.FZLocaleInfo;
import com.bratero.shop.model.FZOrder;
import com.bratero.shop.model.FZPendingOrder;
import com.bratero.shop.model.FZRecoveryUserContent;
import com.bratero.shop.model.FZUser;

public class FZPostHelper {

	public static FZWebServicePost addApplicationInfo(FZWebServicePost wsPost, FZApplicationInfo info) {
		wsPost.addParam("app[platform]", info.getPlatform())
				.addParam("app[version]", info.getVersion());
		return wsPost;
	}

	public static FZWebServicePost addLocalInfo(FZWebServicePost wsPost, FZLocaleInfo info) {
		// locals[lang] and locals[original_lang] both take getLanguage(), while _locale sits
		// outside the locals group.
		wsPost.addParam("locals[lang]", info.getLanguage())
				.addParam("locals[original_lang]", info.getLanguage())
				.addParam("_locale", info.getLocale())
				.addParam("locals[currency]", info.getCurrencyCode());
		return wsPost;
	}

	public static FZWebServicePost addUserInfo(FZWebServicePost wsPost, FZUser info) {
		// The password field is left to FZUser.addParamPassword, and whatever that call returns is
		// what the caller gets back.
		wsPost.addParam("consumer[username]", info.getUsername());
		return info.addParamPassword(wsPost);
	}

	public static FZWebServicePost addRecoveryUserContent(FZWebServicePost wsPost, FZRecoveryUserContent info) {
		wsPost.addParam("consumer[id]", info.getId())
				.addParam("consumer[username]", info.getUsername())
				.addParam("consumer[token_link]", info.getTokenLink())
				.addParam("consumer[token_mail]", info.getTokenMail());
		// As in addUserInfo, the password is added by the model itself, here through
		// addParamPassord, and its result is returned.
		return info.addParamPassord(wsPost);
	}

	public static FZWebServicePost addAddress(FZWebServicePost wsPost, FZAddress info) {
		wsPost.addParam("consumer[address][id]", info.getId())
				.addParam("consumer[address][address1]", info.getAddress1())
				.addParam("consumer[address][address2]", info.getAddress2())
				.addParam("consumer[address][firstname]", info.getFirstname())
				.addParam("consumer[address][lastname]", info.getLastname())
				.addParam("consumer[address][postal_code]", info.getPostalCode())
				.addParam("consumer[address][state]", info.getState())
				.addParam("consumer[address][city]", info.getCity())
				.addParam("consumer[address][countryId]", info.getCountryId());
		return wsPost;
	}

	public static FZWebServicePost addOrder(FZWebServicePost wsPost, FZOrder info) {
		// The three totals are turned into text by string concatenation, so they go through
		// addParam(String, String) rather than the numeric overloads and FZTools.formatDouble is
		// not applied to them.
		wsPost.addParam("order[shop_id]", info.getShopId())
				.addParam("order[currency_code]", info.getCurrencyCode())
				.addParam("order[address_id]", info.getAddressId())
				.addParam("order[percent_discount]", info.getPercentDiscount())
				.addParam("order[shipping_percent_discount]", info.getShippingPercent_discount())
				.addParam("order[total_base]", info.getTotalBase() + "")
				.addParam("order[total_shipping_base]", info.getTotalShipping_base() + "")
				.addParam("order[total_all]", info.getTotalAll() + "");
		return wsPost;
	}

	public static FZWebServicePost addOrderLines(FZWebServicePost wsPost, FZCart info) {
		// i is the zero-based line index placed in every key; for a cart of two lines the loop
		// adds fourteen fields, order[lines][0][...] then order[lines][1][...]. An empty cart adds
		// none.
		int i = 0;
		for (FZCartLine line : info.line()) {
			wsPost.addParam(String.format("order[lines][%d][unit_price]", i), line.getUnitPrice() + "");
			wsPost.addParam(String.format("order[lines][%d][shipping_unit_price]", i), line.getShippingUnitPrice() + "");
			wsPost.addParam(String.format("order[lines][%d][quantity]", i), line.getQuantity());
			wsPost.addParam(String.format("order[lines][%d][component_computed_id]", i), line.getCompId());
			wsPost.addParam(String.format("order[lines][%d][label]", i), line.getDescription());
			wsPost.addParam(String.format("order[lines][%d][game_base_file]", i), line.getArchiveFile());
			// Only the name returned by FZFileManager.getFilename is sent here; no file part is
			// attached for the preview.
			wsPost.addParam(String.format("order[lines][%d][game_control_file]", i),
					FZFileManager.getFilename(line.getImgPreview()));
			i++;
		}
		return wsPost;
	}

	public static FZWebServicePost addPendingOrder(FZWebServicePost wsPost, FZPendingOrder info) {
		wsPost.addParam("order[id]", info.getId())
				.addParam("order[uploadToken]", info.getUploadToken())
				.addFile("uploadFile", info.getFile());
		return wsPost;
	}

	public static FZWebServicePost addPendingOrderNoFile(FZWebServicePost wsPost, FZPendingOrder info) {
		wsPost.addParam("order[id]", info.getId())
				.addParam("order[uploadToken]", info.getUploadToken());
		return wsPost;
	}

}
