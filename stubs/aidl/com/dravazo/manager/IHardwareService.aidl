// Stand-in for the box's system service contract registered in ServiceManager as
// "hardwareservice" (part of the device firmware): the queries HardwareManagerService makes.
package com.dravazo.manager;

interface IHardwareService {
    boolean isHardwareDolby();
    boolean isHardwareDTV();
    boolean isHardwareATV();
    int getProductUsbSlot();
    int getProductHdmiSlot();
    int getProductAvSlot();
}
