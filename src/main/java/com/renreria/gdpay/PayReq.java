/*
 * Carries the request that GDApi puts into the "payreq" Intent extra: eight string fields, such as
 * citycode, clientcode and requestid, including four spare ones, plus the nested PayContent. It is
 * a plain Parcelable bean, and writeToParcel and the Parcel constructor must stay in step: eight
 * strings followed by the PayContent.
 */
package com.renreria.gdpay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付请求参数
 */
public class PayReq implements Parcelable {

    private String citycode;//地市

    private String clientcode;

    private String clientpwd;

    private String requestid;//第三方业务流水

    private String req_reserve1;//预留参数1

    private String req_reserve2;//预留参数2

    private String req_reserve3;//预留参数3

    private String req_Reserve4;//预留参数4

    private PayContent payContent;//支付内容


    @Override
    public int describeContents() {
        // Zero, since nothing written to the parcel is a file descriptor.
        return 0;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getClientcode() {
        return clientcode;
    }

    public void setClientcode(String clientcode) {
        this.clientcode = clientcode;
    }

    public String getClientpwd() {
        return clientpwd;
    }

    public void setClientpwd(String clientpwd) {
        this.clientpwd = clientpwd;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public PayContent getPayContent() {
        return payContent;
    }

    public void setPayContent(PayContent payContent) {
        this.payContent = payContent;
    }

    public String getReq_reserve1() {
        return req_reserve1;
    }

    public void setReq_reserve1(String req_reserve1) {
        this.req_reserve1 = req_reserve1;
    }

    public String getReq_reserve2() {
        return req_reserve2;
    }

    public void setReq_reserve2(String req_reserve2) {
        this.req_reserve2 = req_reserve2;
    }

    public String getReq_reserve3() {
        return req_reserve3;
    }

    public void setReq_reserve3(String req_reserve3) {
        this.req_reserve3 = req_reserve3;
    }

    public String getReq_Reserve4() {
        return req_Reserve4;
    }

    public void setReq_Reserve4(String req_Reserve4) {
        this.req_Reserve4 = req_Reserve4;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Eight strings in declaration order, then payContent; the constructor reads the same
        // sequence, so a new field must be added at the same position on both sides.
        parcel.writeString(citycode);
        parcel.writeString(clientcode);
        parcel.writeString(clientpwd);
        parcel.writeString(requestid);
        parcel.writeString(req_reserve1);
        parcel.writeString(req_reserve2);
        parcel.writeString(req_reserve3);
        parcel.writeString(req_Reserve4);
        // PayContent is written last with its class name; a null payContent is recorded as null
        // and read back as null.
        parcel.writeParcelable(payContent, flags);
    }

    /**
     * CREATOR rebuilds the request on the receiving side, for example when the payreq extra is
     * read back from the Intent.
     */
    public static final Creator<PayReq> CREATOR = new Creator<PayReq>() {
        @Override
        public PayReq createFromParcel(Parcel parcel) {
            return new PayReq(parcel);
        }

        @Override
        public PayReq[] newArray(int size) {
            return new PayReq[size];
        }
    };

    public PayReq() {
    }

    protected PayReq(Parcel parcel) {
        citycode = parcel.readString();
        clientcode = parcel.readString();
        clientpwd = parcel.readString();
        requestid = parcel.readString();
        req_reserve1 = parcel.readString();
        req_reserve2 = parcel.readString();
        req_reserve3 = parcel.readString();
        req_Reserve4 = parcel.readString();
        // PayContent's class loader is passed so the nested object, and through it CustInfo and
        // OrderInfo, can be resolved.
        payContent = parcel.readParcelable(PayContent.class.getClassLoader());
    }
}
