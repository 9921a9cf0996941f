// Stand-in contract for the operator's order plug-in service (bound by action
// "com.ott.plugin.service.IMyService"): authentication and value-added order, JSON in and out.
package com.ott.plugin.service;

interface IMyService {
    String Authentication(String requestJson);
    String ValueAddedOrder(String requestJson);
}
