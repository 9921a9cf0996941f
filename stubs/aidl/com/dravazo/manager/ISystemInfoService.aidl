// Stand-in for the box's system service contract registered in ServiceManager as
// "SystemInfoService" (part of the device firmware): the queries SystemInfoManager makes.
package com.dravazo.manager;

interface ISystemInfoService {
    String getMacInfo();
    String getSnInfo();
    String getProductModel();
    String getFirmwareVersion();
    String getBuildIncremental();
    String getAndroidVersion();
    String getScreenSize();
    String getHWVersion();
    String getWMacInfo();
}
