/*
 * User account kept in SharedPreferences: the object is saved as Gson JSON under one key and the
 * password also under a second key, and getUser rebuilds the user from both. Login state is a flag
 * set by login, logout or logged, the last of which derives it from the error field and the
 * username. destroy blanks the fields and writes them back.
 */
package com.bratero.shop.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratero.shop.dao.FZWebServicePost;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FZUser {

	private static final String FZ_USER_INFO = "FZ_USER_INFO";
	private static final String FZ_PASSWORD = "PASSWORD";
	private int id;
	private List<FZAddress> addresses;
	private String userName;
	private String password;
	private String role;
	private boolean isLogged;
	private String error;
	FZCart _cart;

	public FZUser(String username) {
		this.userName = username;
		this.isLogged = false;
		_cart = new FZCart();
	}

	public String getUsername() {

		return userName;
	}

	public FZUser setUsername(String _username) {
		this.userName = _username;
		return this;
	}

	/**
	 * False when either side is null, so an unset password never matches.
	 */
	public boolean comparePassword(String pwd) {
		if (password == null || pwd == null) {
			return false;
		}
		return password.equals(pwd);
	}

	public FZUser setPassword(String _password) {
		this.password = _password;
		return this;
	}

	public boolean isEmpty() {
		return userName == null || userName.equals("");
	}

	public boolean isLogged() {
		return this.isLogged;
	}

	public void logout() {
		this.isLogged = false;
	}

	public void login() {
		this.isLogged = true;
	}

	/**
	 * With nothing stored the JSON is empty, Gson gives null, and a user with an empty name is
	 * returned; a non-empty stored password then overrides the one in the JSON.
	 */
	public static FZUser getUser(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				FZ_USER_INFO, Context.MODE_PRIVATE);
		String json = settings.getString(FZ_USER_INFO, "");
		String pwd = settings.getString(FZ_PASSWORD, "");
		Gson gson = new Gson();
		FZUser user = gson.fromJson(json, FZUser.class);
		if (user == null) {
			user = new FZUser("");
		}
		if (pwd != null && !pwd.equals("")) {

			user.setPassword(pwd);
		}

		return user;
	}

	public void storeUser(Context context) {
		Gson gson = new Gson();
		String json = gson.toJson(this);
		SharedPreferences settings = context.getSharedPreferences(
				FZ_USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(FZ_USER_INFO, json);

		// A null or empty password is skipped, leaving any earlier stored password in place.
		if (this.password != null && !password.equals("")) {
			editor.putString(FZ_PASSWORD, this.password);
		}
		editor.commit();
	}

	private void storePassword(Context context) {

		SharedPreferences settings = context.getSharedPreferences(
				FZ_USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(FZ_PASSWORD, this.password);

		editor.commit();
	}

	public void destroy(Context context) {
		this.userName = "";

		this.password = "";
		this.isLogged = false;
		this.role = "";

		this.addresses = new ArrayList<FZAddress>();
		// storeUser skips the now-empty password, so storePassword runs after it to overwrite the
		// stored one with an empty string.
		storeUser(context);
		storePassword(context);

	}

	public FZWebServicePost addParamPassword(FZWebServicePost post) {
		return post.addParam("consumer[password]", this.password);
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id=id;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean hasAddresses() {
		return this.addresses != null && this.addresses.size() > 0;
	}

	public void initAddresses() {
		if (addresses == null) {
			addresses = new ArrayList<FZAddress>();
		}
	}

	public List<FZAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<FZAddress> addresses) {
		this.addresses = addresses;
	}

	public String getError() {
		return error;
	}

	public boolean logged() {
		// True only when error is null or empty and userName is non-null; an empty username still
		// passes.
		this.isLogged = (error == null || error.equals("")) && userName != null;

		return this.isLogged;
	}

	/**
	 * Needs both the username and password to be non-null; empty strings, as left by destroy,
	 * still count.
	 */
	public boolean isDefined() {
		return userName != null && password != null;
	}
}
