/*
 * Opens EditShipAddressActivity for a result and tells it the mode through the KEY_ACTION extra: 1
 * means add and 2 means modify. Modify also passes the existing address under KEY_ADDRESS, and the
 * caller receives the outcome in onActivityResult with its requestCode.
 */
package com.callarix.util;

import android.app.Activity;
import android.content.Intent;

import com.callarix.app.orders.goods.EditShipAddressActivity;
import com.callarix.model.shop.ConsigneesAddress;

public class ShipAddressUtil {
	
	public static String KEY_ADDRESS="address";
	public static String KEY_ACTION="action";
	
	public static void startToAddAddress(Activity context,int requestCode){
		Intent intent=new Intent(context, EditShipAddressActivity.class);
		// 1: add
		intent.putExtra(KEY_ACTION, 1);
		context.startActivityForResult(intent, requestCode);
	}

	public static void startToModifyAddress(Activity context,ConsigneesAddress address,int requestCode){
		Intent intent=new Intent(context, EditShipAddressActivity.class);
		intent.putExtra(KEY_ADDRESS, address);
		// 2: modify
		intent.putExtra(KEY_ACTION, 2);
		context.startActivityForResult(intent, requestCode);
	}

}
