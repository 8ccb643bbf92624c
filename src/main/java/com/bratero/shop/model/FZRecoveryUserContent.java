/*
 * Carries an id, username, password and link and mail tokens; the password has no getter and
 * leaves only by being added to a web-service post.
 */
package com.bratero.shop.model;

import com.bratero.shop.dao.FZWebServicePost;

public class FZRecoveryUserContent {
	private int id;
	private String username;
	private String password;
	private String tokenLink;
	private String tokenMail;

	public void setId(int id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setTokenLink(String token_link) {
		this.tokenLink = token_link;
	}

	public void setTokenMail(String token_mail) {
		this.tokenMail = token_mail;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Adds the password under the key consumer[password] and returns whatever the post's addParam
	 * returns.
	 */
	public FZWebServicePost addParamPassord(FZWebServicePost post) {
		return post.addParam("consumer[password]", this.password);
	}

	public String getTokenLink() {
		return tokenLink;
	}

	public String getTokenMail() {
		return tokenMail;
	}

}
