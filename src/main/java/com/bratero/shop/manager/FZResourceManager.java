/*
 * Keeps, in one lazily created instance, the 3D resource list, the selected resource and a loading
 * state. A local list sets LOADED at once. A remote load sets LOADING, parses the JSON in
 * onReceive into a staging list, and only in onReceiveUI swaps that list in and announces LOADED,
 * or LOADING_ERROR when parsing gave null. A failed request also announces LOADING_ERROR. Every
 * state change goes to all registered listeners.
 */
package com.bratero.shop.manager;

import android.app.Activity;

import com.bratero.shop.dao.FZWebService;
import com.bratero.shop.dao.FZWebServiceListener;
import com.bratero.shop.exceptions.FZException;
import com.bratero.shop.model.FZ3DResource;
import com.bratero.shop.model.FZResourceState;
import com.bratero.shop.utils.FZLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3D resources the shop sells, given by the host (local) or fetched from a list (remote), and
 * the loading state, told to every listener when it changes.
 */
public class FZResourceManager implements FZWebServiceListener {
	private static final String LOG_TAG = FZResourceManager.class.getSimpleName();
	private static FZResourceManager _instance;

	public interface FZResourceStateChangeListener {
		void onStateChanged(FZResourceState state);
	}

	private FZResourceState _state = FZResourceState.NOT_DEFINED;
	private List<FZ3DResource> _resources;
	/**
	 * Holds the parsed list between onReceive and onReceiveUI; _resources changes only in
	 * onReceiveUI or loadLocalResources.
	 */
	private List<FZ3DResource> _loading;
	private FZ3DResource _selected;
	private final List<FZResourceStateChangeListener> _listeners = new ArrayList<FZResourceStateChangeListener>();

	private FZResourceManager() {
	}

	public static FZResourceManager getInstance() {
		if (_instance == null) {
			_instance = new FZResourceManager();
		}
		return _instance;
	}

	/**
	 * The list is kept as given, not copied.
	 */
	public void loadLocalResources(List<FZ3DResource> resources) {
		_resources = resources;
		setState(FZResourceState.LOADED);
	}

	/**
	 * GETs the resource list: a JSON array of {path, preview, name}. A failure gives LOADING_ERROR;
	 * the listeners offer the retry.
	 */
	public void loadRemoteResources(Activity activity, String url) {
		setState(FZResourceState.LOADING);
		new FZWebService(activity, url).doNotReconnect().setListener(this).execute();
	}

	@Override
	public void onReceive(String response) {
		_loading = new Gson().fromJson(response, new TypeToken<List<FZ3DResource>>() {
		}.getType());
	}

	@Override
	public void onReceiveUI(String response) {
		// An answer of "[]" gives an empty list: the state becomes LOADED with zero resources, and
		// hasSingleResource is false.
		_resources = _loading;
		setState(_resources != null ? FZResourceState.LOADED : FZResourceState.LOADING_ERROR);
	}

	@Override
	public void onError(FZException error) {
		FZLogger.e(LOG_TAG, error.getMessage());
		// _resources keeps whatever list it held before the failed request.
		setState(FZResourceState.LOADING_ERROR);
	}

	private void setState(FZResourceState state) {
		_state = state;
		// A copy, since listeners remove themselves when told.
		for (FZResourceStateChangeListener l : new ArrayList<FZResourceStateChangeListener>(_listeners)) {
			l.onStateChanged(state);
		}
	}

	public FZResourceState getState() {
		return _state;
	}

	public List<FZ3DResource> getResources() {
		return _resources;
	}

	/**
	 * True only for exactly one resource; null or any other count gives false.
	 */
	public boolean hasSingleResource() {
		return _resources != null && _resources.size() == 1;
	}

	public void setSelectedresource(FZ3DResource resource) {
		_selected = resource;
	}

	public FZ3DResource getSelectedResource() {
		return _selected;
	}

	public void addListener(FZResourceStateChangeListener listener) {
		// A duplicate add is ignored, so each listener hears each change once.
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	public void removeListener(FZResourceStateChangeListener listener) {
		_listeners.remove(listener);
	}
}
