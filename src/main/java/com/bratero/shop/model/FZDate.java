package com.bratero.shop.model;

/**
 * The date part of the shop; nothing reads its members.
 */
public class FZDate {
}
