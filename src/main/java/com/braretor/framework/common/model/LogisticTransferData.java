/*
 * Stores one set of order fields (image path, delivery, receive time, payment, coupon, seller and
 * shipment method) as Gson JSON in the app's private SharedPreferences file, which is named after
 * the package. The key is the logged-in user's id, or that id followed by a cart id. Each getData
 * deletes its entry in a finally block, so a stored value can be read only once.
 */
package com.braretor.framework.common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;

public class LogisticTransferData {
	private String imagPath;
	private String delivery;
	private String recevieTime;
	private String payment;
	private String myCoupon_id;
	private String myCoupon_amount;
	private String sellerId;
	private String shipment_method;

	public String getImagPath() {
		return imagPath;
	}

	public void setImagPath(String imagPath) {
		this.imagPath = imagPath;
	}

	public String getMyCoupon_amount() {
		return myCoupon_amount;
	}

	public void setMyCoupon_amount(String myCoupon_amount) {
		this.myCoupon_amount = myCoupon_amount;
	}

	public String getMyCoupon_id() {
		return myCoupon_id;
	}

	public void setMyCoupon_id(String myCoupon_id) {
		this.myCoupon_id = myCoupon_id;
	}

	public String getShipment_method() {
		return shipment_method;
	}

	public void setShipment_method(String shipment_method) {
		this.shipment_method = shipment_method;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getDelivery() {
		return delivery;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getRecevieTime() {
		return recevieTime;
	}

	public void setRecevieTime(String recevieTime) {
		this.recevieTime = recevieTime;
	}

	/**
	 * One Gson shared by the static methods; as a static field it is left out of the JSON that
	 * Gson writes for this class.
	 */
	private final static transient Gson gson = new Gson();

	/**
	 * Does nothing when no user is logged in. commit writes synchronously, so a getData made right
	 * after sees the entry.
	 */
	public static void writeToLocalStorage(LogisticTransferData data, Context context) {
		Editor sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		User user = GlobalEnvironment.getEnv().getLoginUser();
		if (user != null) {
			sp.putString(user.getId(), gson.toJson(data));
			sp.commit();
		}
	}

	/**
	 * A missing entry falls back to "{}", which parses to an object with every field null rather
	 * than to null; null comes back when reading or parsing throws. The finally block clears the
	 * entry in every case, so a second call gets the all-null object.
	 */
	public static LogisticTransferData getData(Context context) {
		try {
			User user = GlobalEnvironment.getEnv().getLoginUser();
			String id = "";
			if (user != null) {
				id = user.getId();
			}
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			return gson.fromJson(sp.getString(id, "{}"), LogisticTransferData.class);
		} catch (Exception e) {
			return null;
		} finally {
			removeData(context);
		}
	}

	/**
	 * Must build the same key as the one-argument getData, the user id alone, or the entry read
	 * there would stay behind.
	 */
	private static void removeData(Context context) {
		Editor sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		User user = GlobalEnvironment.getEnv().getLoginUser();
		String id = "";
		if (user != null) {
			id = user.getId();
		}

		sp.remove(id);
		sp.commit();
	}

	/**
	 * The cart id is appended to the user id: user "42" and cart "7" give the key "427", one entry
	 * per user and cart.
	 */
	public static void writeToLocalStorage(LogisticTransferData data, String cartId, Context context) {
		Editor sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		User user = GlobalEnvironment.getEnv().getLoginUser();
		if (user != null) {
			String key = user.getId() + cartId;
			sp.putString(key, gson.toJson(data));
			sp.commit();
		}
	}

	/**
	 * Uses the same key as the three-argument write, has the same null and all-null results, and
	 * clears that per-cart entry in finally.
	 */
	public static LogisticTransferData getData(Context context, String cartId) {
		try {
			User user = GlobalEnvironment.getEnv().getLoginUser();
			String key_cart = "";
			if (user != null) {
				key_cart = user.getId() + cartId;
			}
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			return gson.fromJson(sp.getString(key_cart, "{}"), LogisticTransferData.class);
		} catch (Exception e) {
			return null;
		} finally {
			removeData(context, cartId);
		}
	}

	public static void removeData(Context context, String cartId) {
		Editor sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		User user = GlobalEnvironment.getEnv().getLoginUser();
		String id = "";
		if (user != null) {
			id = user.getId() + cartId;
		}

		sp.remove(id);
		sp.commit();
	}

}
