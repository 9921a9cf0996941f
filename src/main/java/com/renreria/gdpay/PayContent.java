/*
 * Holds the payment content sent inside a PayReq: top-level charge fields, a nested CustInfo for
 * the customer, and an OrderInfo that carries a list of Product entries. Each class is a plain
 * bean with getters and setters and implements Parcelable, so the whole tree can travel in an
 * Intent extra. Each writeToParcel and its matching Parcel constructor must handle fields in
 * exactly the same order and with the same types, or later fields are misread. Nested objects are
 * written with their class names and restored with their own class loaders.
 */
package com.renreria.gdpay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PayContent implements Parcelable {

    private String isOrder;//是否下单

    private String accessCode;

    private String dataSign;//支付校验数据标示

    private CustInfo custInfo;//用户信息

    private String feeCode;//话费代码

    private String noticeAction;

    private OrderInfo orderInfo;//订单信息

    private String payments;//充值方式

    private String redirectUrl;//重定向地址

    /**
     * Kept as a double and sent with writeDouble, so the amount is a binary floating-point value
     * rather than an exact decimal.
     */
    private double totalFee;//充值金额

    public String getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(String isOrder) {
        this.isOrder = isOrder;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getDataSign() {
        return dataSign;
    }

    public void setDataSign(String dataSign) {
        this.dataSign = dataSign;
    }

    public CustInfo getCustInfo() {
        return custInfo;
    }

    public void setCustInfo(CustInfo custInfo) {
        this.custInfo = custInfo;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public void setFeeCode(String feeCode) {
        this.feeCode = feeCode;
    }

    public String getNoticeAction() {
        return noticeAction;
    }

    public void setNoticeAction(String noticeAction) {
        this.noticeAction = noticeAction;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getPayments() {
        return payments;
    }

    public void setPayments(String payments) {
        this.payments = payments;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here is accessCode, dataSign, isOrder, which differs from declaration order;
        // the constructor reads the same sequence, so changing only one side shifts every
        // following value.
        parcel.writeString(accessCode);
        parcel.writeString(dataSign);
        parcel.writeString(isOrder);
        // writeParcelable records the CustInfo class name before its data; a null custInfo is
        // written as a null marker and reads back as null.
        parcel.writeParcelable(custInfo, flags);
        parcel.writeString(feeCode);
        parcel.writeString(noticeAction);
        parcel.writeParcelable(orderInfo, flags);
        parcel.writeString(payments);
        parcel.writeString(redirectUrl);
        parcel.writeDouble(totalFee);
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild a PayContent from a Parcel,
     * for example when PayReq's constructor calls readParcelable.
     */
    public static final Creator<PayContent> CREATOR = new Creator<PayContent>() {
        @Override
        public PayContent createFromParcel(Parcel parcel) {
            return new PayContent(parcel);
        }

        @Override
        public PayContent[] newArray(int size) {
            // Returns an array of nulls of the given size, for Parcel when it reads typed arrays.
            return new PayContent[size];
        }
    };

    /**
     * No-argument constructor for callers that fill the object through setters.
     */
    public PayContent() {
    }

    /**
     * Rebuilds the object written by writeToParcel, reading the same ten values in the same order.
     */
    protected PayContent(Parcel parcel) {
        accessCode = parcel.readString();
        dataSign = parcel.readString();
        isOrder = parcel.readString();
        // The CustInfo class loader is passed so the nested class is resolved from the app's
        // loader rather than the framework default.
        custInfo = parcel.readParcelable(CustInfo.class.getClassLoader());
        feeCode = parcel.readString();
        noticeAction = parcel.readString();
        orderInfo = parcel.readParcelable(OrderInfo.class.getClassLoader());
        payments = parcel.readString();
        redirectUrl = parcel.readString();
        totalFee = parcel.readDouble();
    }

    /**
     * 客户信息
     */
    public static class CustInfo implements Parcelable {

        private String cardNo;//客户卡号

        private String catvid;//广电系统标识

        private String city;//城市代码

        private String custid;//客户ID

        private String custname;//客户名

        private String equtype;//机顶盒类型

        /**
         * gdNo and gdnoid start as "-1" in a new instance rather than null, so a sender that never
         * sets them sends "-1".
         */
        private String gdNo = "-1";

        private String gdnoid = "-1";

        private String servid;

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getCatvid() {
            return catvid;
        }

        public void setCatvid(String catvid) {
            this.catvid = catvid;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCustid() {
            return custid;
        }

        public void setCustid(String custid) {
            this.custid = custid;
        }

        public String getCustname() {
            return custname;
        }

        public void setCustname(String custname) {
            this.custname = custname;
        }

        public String getEqutype() {
            return equtype;
        }

        public void setEqutype(String equtype) {
            this.equtype = equtype;
        }

        public String getGdNo() {
            return gdNo;
        }

        public void setGdNo(String gdNo) {
            this.gdNo = gdNo;
        }

        public String getGdnoid() {
            return gdnoid;
        }

        public void setGdnoid(String gdnoid) {
            this.gdnoid = gdnoid;
        }

        public String getServid() {
            return servid;
        }

        public void setServid(String servid) {
            this.servid = servid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Nine strings in declaration order; the Parcel constructor reads them back in the
            // same order, and any of them may be null.
            parcel.writeString(cardNo);
            parcel.writeString(catvid);
            parcel.writeString(city);
            parcel.writeString(custid);
            parcel.writeString(custname);
            parcel.writeString(equtype);
            parcel.writeString(gdNo);
            parcel.writeString(gdnoid);
            parcel.writeString(servid);
        }

        public static final Creator<CustInfo> CREATOR = new Creator<CustInfo>() {
            @Override
            public CustInfo createFromParcel(Parcel parcel) {
                return new CustInfo(parcel);
            }

            @Override
            public CustInfo[] newArray(int size) {
                return new CustInfo[size];
            }
        };

        public CustInfo() {

        }

        /**
         * Field initializers run before this body, so the "-1" defaults for gdNo and gdnoid are
         * replaced by the values read here, including null if the sender held null.
         */
        protected CustInfo(Parcel parcel) {
            cardNo = parcel.readString();
            catvid = parcel.readString();
            city = parcel.readString();
            custid = parcel.readString();
            custname = parcel.readString();
            equtype = parcel.readString();
            gdNo = parcel.readString();
            gdnoid = parcel.readString();
            servid = parcel.readString();
        }
    }

    /**
     * 订单信息
     */
    public static class OrderInfo implements Parcelable {

        private String orderNo;//订单编号

        /**
         * May be null in a new instance; after a round trip through a Parcel it is always a fresh
         * ArrayList.
         */
        private List<Product> productList;//商品列表

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public List<Product> getProductList() {
            return productList;
        }

        public void setProductList(List<Product> productList) {
            this.productList = productList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(orderNo);
            // writeList writes the size followed by each Product through writeValue, which tags it
            // as Parcelable and writes its class name; a null list is written as size -1.
            parcel.writeList(productList);
        }

        public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
            @Override
            public OrderInfo createFromParcel(Parcel parcel) {
                return new OrderInfo(parcel);
            }

            @Override
            public OrderInfo[] newArray(int size) {
                return new OrderInfo[size];
            }
        };

        public OrderInfo() {
        }

        protected OrderInfo(Parcel parcel) {
            orderNo = parcel.readString();
            // A new ArrayList is created because readList appends into an existing list; a -1 size
            // from a null list adds nothing, so a null productList arrives as an empty list.
            productList = new ArrayList<Product>();
            // Product's class loader lets each element's Product CREATOR be found while reading.
            parcel.readList(productList, Product.class.getClassLoader());
        }

        /**
         * 商品
         */
        public static class Product implements Parcelable {

            private String equtype;

            /**
             * Stored as a String, unlike fee and unit_price, which are doubles; no code here
             * relates the three values.
             */
            private String count;//订单数量

            private double fee;//订单费用

            private String keyno;

            private String productName;//商品名

            private String unit;//单位

            private double unit_price;//商品单价

            public String getEqutype() {
                return equtype;
            }

            public void setEqutype(String equtype) {
                this.equtype = equtype;
            }

            public String getCount() {
                return count;
            }

            public void setCount(String count) {
                this.count = count;
            }

            public double getFee() {
                return fee;
            }

            public void setFee(double fee) {
                this.fee = fee;
            }

            public String getKeyno() {
                return keyno;
            }

            public void setKeyno(String keyno) {
                this.keyno = keyno;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public double getUnit_price() {
                return unit_price;
            }

            public void setUnit_price(double unit_price) {
                this.unit_price = unit_price;
            }


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                // Seven values in declaration order, mixing writeString and writeDouble; the
                // Parcel constructor must call readString and readDouble in exactly this pattern,
                // since one type mismatch misreads the bytes of every later field.
                parcel.writeString(equtype);
                parcel.writeString(count);
                parcel.writeDouble(fee);
                parcel.writeString(keyno);
                parcel.writeString(productName);
                parcel.writeString(unit);
                parcel.writeDouble(unit_price);
            }

            public static final Creator<Product> CREATOR = new Creator<Product>() {
                @Override
                public Product createFromParcel(Parcel parcel) {
                    return new Product(parcel);
                }

                @Override
                public Product[] newArray(int size) {
                    return new Product[size];
                }
            };

            public Product() {

            }

            /**
             * Reads back the seven values written by writeToParcel in the same order and types.
             */
            protected Product(Parcel parcel) {
                equtype = parcel.readString();
                count = parcel.readString();
                fee = parcel.readDouble();
                keyno = parcel.readString();
                productName = parcel.readString();
                unit = parcel.readString();
                unit_price = parcel.readDouble();
            }
        }
    }
}
