/*
 * Holds one goods entry of the shopping cart as plain fields, filled from a Goods object, from
 * another GoodsBean, or from a Parcel. The cart holder keys these beans by goodsId and prices each
 * one from goodsPrice or, when isBargain is 1, from bargainPrice, multiplied by goodsCount.
 * Parcelable lets a bean travel through Intents and Bundles, and Cloneable lets clone give an
 * independent copy.
 */
package com.gardelin.fresh.db.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardelin.fresh.bean.Goods;

public class GoodsBean implements Parcelable, Cloneable{
	private int goodsId;
	private String goodsName;
	private int goodsCount;
	private int goodsPrice;
	private String goodsUnit;
	private int bargainPrice;

	public int getIsBargain() {
		return isBargain;
	}

	public void setIsBargain(int isBargain) {
		this.isBargain = isBargain;
	}

	/**
	 * A value of 1 makes the cart total use bargainPrice instead of goodsPrice; any other value
	 * uses goodsPrice.
	 */
	private int isBargain;

	public int getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public int getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
	public int getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(int goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getGoodsUnit() {
		return goodsUnit;
	}
	public void setGoodsUnit(String goodsUnit) {
		this.goodsUnit = goodsUnit;
	}

	public int getBargainPrice() {
		return bargainPrice;
	}

	public void setBargainPrice(int bargainPrice) {
		this.bargainPrice = bargainPrice;
	}


	public GoodsBean() {
		super();
	}

	public GoodsBean(Goods goods) {
		super();
		copyFromGoods(goods);
	}

	/**
	 * Overwrites every field from goods, so a reused bean keeps nothing of its earlier item; goods
	 * must not be null.
	 */
	public void copyFromGoods(Goods goods) {
		this.goodsId = goods.getId();
		this.goodsName = goods.getName();
		this.goodsPrice = goods.getPrice();
		this.goodsCount = goods.getGoodsCount();
		this.goodsUnit = goods.getUnit();
		this.bargainPrice = goods.getBargain_price();
		this.isBargain = goods.getIs_bargain();
	}

	public void copy(GoodsBean goods) {
		this.goodsId = goods.goodsId;
		this.goodsName = goods.goodsName;
		this.goodsPrice = goods.goodsPrice;
		this.goodsCount = goods.goodsCount;
		this.goodsUnit = goods.goodsUnit;
		this.bargainPrice = goods.bargainPrice;
		this.isBargain = goods.isBargain;
	}

	@Override
	public GoodsBean clone() {
		GoodsBean clonebean = null;
		try {
			clonebean = (GoodsBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clonebean;

	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(goodsId);
		dest.writeString(goodsName);
		dest.writeInt(goodsCount);
		dest.writeInt(goodsPrice);
		dest.writeString(goodsUnit);
		dest.writeInt(bargainPrice);
		dest.writeInt(isBargain);
	}
	protected GoodsBean(Parcel in) {
		this.goodsId = in.readInt();
		this.goodsName = in.readString();
		this.goodsCount = in.readInt();
		this.goodsPrice = in.readInt();
		this.goodsUnit = in.readString();
		this.bargainPrice = in.readInt();
		this.isBargain = in.readInt();
	}
	public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
		@Override
		public GoodsBean createFromParcel(Parcel source) {
			return new GoodsBean(source);
		}
		@Override
		public GoodsBean[] newArray(int size) {
			return new GoodsBean[size];
		}
	};
}
