/*
 * Event payload for a payment order. It holds merchant code, trade id, product names and types, a
 * total amount, quantity, image URL, spec and return URL. Extending EventBusBaseEntry lets it be
 * posted on EventBus. Strings start as null, amount as 0.0 and count as 0 until set. toString
 * prints every field for logging.
 */
package com.example.ottweb.entity;

public class KuKaiPayEntry extends EventBusBaseEntry {

	private String appcode = null;//商家号
	private String tradeid = null;//交易ID
	private String productname = null;//产品名称
	private String productsubname = null;//产品子名称
	private String producttype = null;//产品类型
	private String Specialtype = null;//特殊类型
	/**
	 * Total price as a double; nothing here relates it to count or unit price.
	 */
	private double amount = 0.0;//消费金额(总价)
	private int count = 0;//消费数量
	private String imgUrl = null;//商品展示地址路径
	private String spec = null;//商品规格
	private String returnUrl = null;//支付完成后回调地址

	/**
	 * Only the return URL accessors hold this object's lock; the other getters and setters take no
	 * lock.
	 */
	public synchronized String getReturnUrl() {
		return returnUrl;
	}
	public synchronized void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public String getAppcode() {
		return appcode;
	}
	public void setAppcode(String appcode) {
		this.appcode = appcode;
	}
	
	public String getTradeid() {
		return tradeid;
	}
	public void setTradeid(String tradeid) {
		this.tradeid = tradeid;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getProductsubname() {
		return productsubname;
	}
	public void setProductsubname(String productsubname) {
		this.productsubname = productsubname;
	}
	public String getProducttype() {
		return producttype;
	}
	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}
	public String getSpecialtype() {
		return Specialtype;
	}
	public void setSpecialtype(String specialtype) {
		Specialtype = specialtype;
	}
	/**
	 * Returns 0.0 until setAmount is called.
	 */
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getSpec() {
		return spec;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	@Override
	public String toString() {
		return "KuKaiPayEntry [appcode=" + appcode + ", tradeid=" + tradeid
				+ ", productname=" + productname + ", productsubname="
				+ productsubname + ", producttype=" + producttype
				+ ", Specialtype=" + Specialtype + ", amount=" + amount
				+ ", count=" + count + ", imgUrl=" + imgUrl + ", spec=" + spec
				+ ", returnUrl=" + returnUrl + "]";
	}
}
