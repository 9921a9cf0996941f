/*
 * Event payload holding a payment order's partner id, product name, price, description, channel,
 * order id, extra data and return URL. Every field is a String and starts as null until its setter
 * is called. Extending EventBusBaseEntry lets it be posted on EventBus. toString lists all eight
 * fields for logging.
 */
package com.example.ottweb.entity;

public class DangBeiPayEntry extends EventBusBaseEntry {
	private String PID = null;//合作伙伴ID
	private String Pname = null;//商品名称
	/**
	 * The price is kept as text; nothing here parses or checks it as a number.
	 */
	private String Pprice = null;//商品价格
	private String Pdesc = null;//商品描述
	private String Pchannel = null;//支付渠道ID
	private String order = null;//订单ID
	private String extra = null;//额外信息
	private String returnUrl = null;//订单支付完成后回调地址
	public String getPID() {
		return PID;
	}
	public void setPID(String pID) {
		PID = pID;
	}
	public String getPname() {
		return Pname;
	}
	public void setPname(String pname) {
		Pname = pname;
	}
	public String getPprice() {
		return Pprice;
	}
	public void setPprice(String pprice) {
		Pprice = pprice;
	}
	public String getPdesc() {
		return Pdesc;
	}
	public void setPdesc(String pdesc) {
		Pdesc = pdesc;
	}
	public String getPchannel() {
		return Pchannel;
	}
	public void setPchannel(String pchannel) {
		Pchannel = pchannel;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getReturnUrl() {
		return returnUrl;
	}
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
	@Override
	public String toString() {
		return "DangBeiPayEntry [PID=" + PID + ", Pname=" + Pname
				+ ", Pprice=" + Pprice + ", Pdesc=" + Pdesc + ", Pchannel="
				+ Pchannel + ", order=" + order + ", extra=" + extra
				+ ", returnUrl=" + returnUrl + "]";
	}
}
