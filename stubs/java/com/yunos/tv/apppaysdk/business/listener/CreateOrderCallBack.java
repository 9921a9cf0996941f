/*
 * Stand-in for the TV OS app-pay SDK's order callback (billing SDK, not available).
 */
package com.yunos.tv.apppaysdk.business.listener;

import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;

public interface CreateOrderCallBack {
    void requestFailure(String errorMsg, Exception e);

    void createOrderSuccess(String orderNo);

    void createOrderFailed(BusinessError error);

    void orderPayStatus(OrderPayStatus orderPayStatus);
}
