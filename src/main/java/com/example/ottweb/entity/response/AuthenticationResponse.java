/*
 * Holds the authentication reply from the order service: a result code, a message, device and
 * account identifiers, an EPG address, token and expiry, and a list of product entries.
 * JiangsuOrderServiceConnection fills it by parsing the raw reply JSON, and
 * ApiRequest.getOrderInfo reads six of its getters to build order-lookup parameters. Fields keep
 * the upper-case names of the reply's keys.
 */
package com.example.ottweb.entity.response;

import java.util.List;

public class AuthenticationResponse {

    /**
     * Defaults to "-1", so an instance whose RESULT was never set reports "-1"; every other field
     * starts null.
     */
    private String RESULT = "-1";
    private String MESSAGE = null;
    private String TIMESTAMP = null;
    private String STBID = null;
    private String EPGURL = null;
    private String AREA = null;
    private String CLIENTID = null;
    private String SPID = null;
    private String SN = null;
    private String ACCOUNT = null;
    private String EXPIRETIME = null;
    private String USERTOKEN = null;
    /**
     * ProductItem is private, so callers outside this class can hold this list but can't name its
     * element type; ApiRequest only uses its toString text.
     */
    private List<ProductItem> PRODUCTLIST = null;

    public String getRESULT() {
        return RESULT;
    }

    public void setRESULT(String RESULT) {
        this.RESULT = RESULT;
    }

    public String getMESSAGE() {
        return MESSAGE;
    }

    public void setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
    }

    public String getTIMESTAMP() {
        return TIMESTAMP;
    }

    public void setTIMESTAMP(String TIMESTAMP) {
        this.TIMESTAMP = TIMESTAMP;
    }

    public String getSTBID() {
        return STBID;
    }

    public void setSTBID(String STBID) {
        this.STBID = STBID;
    }

    public String getEPGURL() {
        return EPGURL;
    }

    public void setEPGURL(String EPGURL) {
        this.EPGURL = EPGURL;
    }

    public String getAREA() {
        return AREA;
    }

    public void setAREA(String AREA) {
        this.AREA = AREA;
    }

    public String getCLIENTID() {
        return CLIENTID;
    }

    public void setCLIENTID(String CLIENTID) {
        this.CLIENTID = CLIENTID;
    }

    public String getSPID() {
        return SPID;
    }

    public void setSPID(String SPID) {
        this.SPID = SPID;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public List<ProductItem> getPRODUCTLIST() {
        return PRODUCTLIST;
    }

    public void setPRODUCTLIST(List<ProductItem> PRODUCTLIST) {
        this.PRODUCTLIST = PRODUCTLIST;
    }

    public String getACCOUNT() {
        return ACCOUNT;
    }

    public void setACCOUNT(String ACCOUNT) {
        this.ACCOUNT = ACCOUNT;
    }

    public String getEXPIRETIME() {
        return EXPIRETIME;
    }

    public void setEXPIRETIME(String EXPIRETIME) {
        this.EXPIRETIME = EXPIRETIME;
    }

    public String getUSERTOKEN() {
        return USERTOKEN;
    }

    public void setUSERTOKEN(String USERTOKEN) {
        this.USERTOKEN = USERTOKEN;
    }

    /**
     * One entry of PRODUCTLIST, with a P and a STATUS string. Being static, it can be created
     * without an enclosing AuthenticationResponse.
     */
    private static class ProductItem {

        // Field names match the JSON keys read by reflection
        private String P;
        private String STATUS;

        public String getP() {
            return P;
        }

        public void setP(String P) {
            this.P = P;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }
    }

    @Override
    public String toString() {
        // Prints all thirteen fields; PRODUCTLIST renders through List.toString, whose entries use
        // the toString that ProductItem inherits from Object.
        return "AuthenticationResponse [RESULT=" + RESULT + ", MESSAGE=" + MESSAGE + ", TIMESTAMP=" + TIMESTAMP
                + ", STBID=" + STBID + ", EPGURL=" + EPGURL + ", AREA=" + AREA + ", CLIENTID=" + CLIENTID + ", SPID="
                + SPID + ", SN=" + SN + ", PRODUCTLIST=" + PRODUCTLIST + ", ACCOUNT=" + ACCOUNT + ", EXPIRETIME="
                + EXPIRETIME + ", USERTOKEN=" + USERTOKEN + "]";
    }


}
