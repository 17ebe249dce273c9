/*
 * Purchases gathered by queryInventoryAsync. getAllPurchases returns the live list itself, not a
 * copy.
 */
package com.zennobex.android.gpv3purchase.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	public void addPurchase(Purchase purchase) {
		mPurchases.add(purchase);
	}

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
