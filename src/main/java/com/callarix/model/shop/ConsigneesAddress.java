/*
 * Shipping address model that converts between SollanorMall.ShipAddress messages and this
 * Serializable form and adds a readable city path. convertFromPb copies the message fields, then
 * resolves cityName through AreaUtils by walking up to two parent levels of the city.
 * getDetailAddress joins that path with the street address, and toShipAddress builds a message
 * back from every field except cityName.
 */
package com.callarix.model.shop;

import android.text.TextUtils;

import com.callarix.model.City;
import com.callarix.pb.SollanorMall;
import com.callarix.util.AreaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收件人信息
 */
public final class ConsigneesAddress implements Serializable{

	public long addrId;
	public long userId; // 用户id
	public int cityId; // 所在的城市
	public String address; // 送货的详细地址
	public String zipcode; // 邮政编码
	public String addressee; // 收件人姓名
	public String telephone; // 联系方式
	public boolean isDefault;// 是否设为默认地址
	public String cityName;// 城市名字

	public ConsigneesAddress() {
		super();
	}

	public ConsigneesAddress(String address, String addressee, String telephone) {
		this.address = address;
		this.addressee = addressee;
		this.telephone = telephone;
	}

	public static ConsigneesAddress convertFromPb(SollanorMall.ShipAddress shipAddress) {
		if (shipAddress == null) {
			return null;
		}
		ConsigneesAddress consigneesAddress = new ConsigneesAddress();
		consigneesAddress.addrId = shipAddress.getAddrId();
		consigneesAddress.userId = shipAddress.getUserId();
		consigneesAddress.cityId = shipAddress.getCityId();
		consigneesAddress.address = shipAddress.getAddress();
		consigneesAddress.zipcode = shipAddress.getZipcode();
		consigneesAddress.addressee = shipAddress.getAddressee();
		consigneesAddress.telephone = shipAddress.getTelephone();
		consigneesAddress.isDefault = shipAddress.getIsDefault();
		consigneesAddress.cityName = queryCityName(consigneesAddress);
		return consigneesAddress;
	}

	/**
	 * 从Pb结构来创建一系列的地址
	 */
	public static List<ConsigneesAddress> convertFromPb(List<SollanorMall.ShipAddress> shipAddress) {
		// A null list gives null, but an empty list gives an empty list; entries that convert to
		// null are skipped.
		List<ConsigneesAddress> cAddress = null;
		if (shipAddress != null) {
			cAddress = new ArrayList<ConsigneesAddress>();
			for (SollanorMall.ShipAddress product : shipAddress) {
				ConsigneesAddress goods = convertFromPb(product);
				if (goods != null) {
					cAddress.add(goods);
				}
			}
		}
		return cAddress;
	}

	/**
	 * 通过数据库的ID得到当前的cityName
	 */
	public static String queryCityName(ConsigneesAddress mAddress) {
		// Starting from an empty string means an unknown cityId yields "" rather than null.
		String cityName = "";
		// 查询当前城市，再查询其上级城市和上上级城市。
		City city = AreaUtils.getCity(mAddress.cityId);
		if (city != null) {
			StringBuffer stringBuffer = new StringBuffer();
			City parentCity = city.getParentCity();
			if (parentCity != null && !TextUtils.isEmpty(parentCity.bdName)) {
				City parentCityParent = parentCity.getParentCity();
				// The grandparent is written only when it has a name that differs from the
				// parent's, so a level repeated in the area tree appears once: A, B, C give
				// "A/B/C", but B, B, C give "B/C"; a parent with no name drops both upper levels.
				if (parentCityParent != null && !TextUtils.isEmpty(parentCityParent.bdName) && !parentCityParent.bdName.equals(parentCity.bdName)) {
					stringBuffer.append(parentCityParent.bdName + "/");
				}
				stringBuffer.append(parentCity.bdName + "/");
			}
			if (!TextUtils.isEmpty(city.bdName)) {
				stringBuffer.append(city.bdName);
			}
			cityName = stringBuffer.toString();
		}
		return cityName;
	}
	
	public String getDetailAddress(){
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(cityName)){
			// Slashes are removed before the street address is joined on, so the path "A/B/C" and
			// the address "X" give "ABCX".
			sb.append(cityName.replace("/", ""));
		}
		sb.append(address);
		return sb.toString();
	}

	/**
	 * cityName is derived on the way in and has no field in the message, so it is not written
	 * back.
	 */
	public SollanorMall.ShipAddress toShipAddress() {
		SollanorMall.ShipAddress.Builder builder = SollanorMall.ShipAddress.newBuilder();
		builder.setAddrId(this.addrId);// 收货地址ID
		builder.setUserId(this.userId);// 用户ID
		builder.setCityId(this.cityId);// 城市ID
		builder.setAddress(this.address);// 送货的详细地址
		builder.setZipcode(this.zipcode);// 邮政编码
		builder.setAddressee(this.addressee);// 收件人姓名
		builder.setTelephone(this.telephone);// 联系方式
		builder.setIsDefault(this.isDefault);// 是否设为默认地址
		return builder.build();
	}
}
