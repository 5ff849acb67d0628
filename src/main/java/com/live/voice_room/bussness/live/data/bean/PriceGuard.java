/*
 * Stores an id, two diamond counts, a duration and a discount as independent fields, each with a
 * getter and a setter.
 */
package com.live.voice_room.bussness.live.data.bean;

public class PriceGuard {
	private int id;
	private int diamondNum;
	private int deadlineDuration;
	/**
	 * A double, while discountDiamondNum is an int; nothing here computes one from the other or
	 * from diamondNum, so callers must set each one.
	 */
	private double discount;
	private int discountDiamondNum;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setDiamondNum(int diamondNum) {
		this.diamondNum = diamondNum;
	}

	public int getDiamondNum() {
		return diamondNum;
	}

	public void setDeadlineDuration(int deadlineDuration) {
		this.deadlineDuration = deadlineDuration;
	}

	public int getDeadlineDuration() {
		return deadlineDuration;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setDiscountDiamondNum(int discountDiamondNum) {
		this.discountDiamondNum = discountDiamondNum;
	}

	public int getDiscountDiamondNum() {
		return discountDiamondNum;
	}
}
