/*
 * Names whether a resource is undefined, loading, failed to load or loaded.
 */
package com.bratero.shop.model;

public enum FZResourceState {
	NOT_DEFINED, LOADING, LOADING_ERROR, LOADED

}
