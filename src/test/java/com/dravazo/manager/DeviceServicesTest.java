/*
 * Robolectric tests of the com.dravazo.manager wrappers. The helpers register a Stub under a
 * service name or mark that name unavailable, and each wrapper is then built and called. Stubs
 * record what reaches them in the shared calls list, so an assertion on its text checks both which
 * calls went through and their order. Listener tests use a latch so delivery may come on another
 * thread. The @Before method clears the two stored singletons so a manager built in one test is
 * not reused against another test's registration.
 */
package com.dravazo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The com.dravazo.manager wrappers against a box service registered in ServiceManager (a Stub
 * written here stands in for the box), and with no such service. Robolectric's
 * ServiceManager.addService does nothing, so the service is registered through ShadowServiceManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

    /**
     * JUnit creates a new test instance for each test, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void resetSingletons() {
        // Setting the static fields to null makes the next getSystemInfoManager or
        // getPmInstallManager call build its manager afresh.
        ReflectionHelpers.setStaticField(SystemInfoManager.class, "sManager", null);
        ReflectionHelpers.setStaticField(PmInstallManager.class, "pManager", null);
    }

    private static <T extends IInterface> void register(String name, Class<T> type, T service) {
        // The availability flag is set explicitly after adding the binder, so a name marked absent
        // earlier becomes reachable again.
        ShadowServiceManager.addBinderService(name, type, service);
        ShadowServiceManager.setServiceAvailability(name, true);
    }

    private static void absent(String name) {
        // Only the availability flag changes, so a lookup of this name finds no service even if a
        // stub was added under it before.
        ShadowServiceManager.setServiceAvailability(name, false);
    }

    /**
     * Every getter of this stub returns a fixed value except the firmware version, which is the
     * one input the version tests vary.
     */
    private void systemInfo(String firmware) {
        register("SystemInfoService", ISystemInfoService.class, new ISystemInfoService.Stub() {
            public String getMacInfo() { return "00:11:22:33:44:55"; }
            public String getSnInfo() { return "SN01"; }
            public String getProductModel() { return "BOX-1"; }
            public String getFirmwareVersion() { return firmware; }
            public String getBuildIncremental() { return "eng.42"; }
            public String getAndroidVersion() { return "9"; }
            public String getScreenSize() { return "1920x1080"; }
            public String getHWVersion() { return "HW2"; }
            public String getWMacInfo() { return "66:77:88:99:aa:bb"; }
        });
    }

    @Test
    public void systemInfoGettersReturnTheServiceAnswers() throws Exception {
        systemInfo("PB.1.03.7");
        SystemInfoManager manager = SystemInfoManager.getSystemInfoManager();
        assertEquals("00:11:22:33:44:55", manager.getMacInfo());
        assertEquals("SN01", manager.getSnInfo());
        assertEquals("BOX-1", manager.getProductModel());
        assertEquals("PB.1.03.7", manager.getFirmwareVersion());
        assertEquals("eng.42", manager.getBuildIncremental());
        assertEquals("9", manager.getAndroidVersion());
        assertEquals("1920x1080", manager.getScreenSize());
        assertEquals("HW2", manager.getHWVersion());
        assertEquals("66:77:88:99:aa:bb", manager.getWMacInfo());
    }

    @Test
    public void softwareInfoMapsFamilyAndFieldTwo() throws Exception {
        // Each version string is paired with the getSoftwareInfo value at the same index in the
        // expected array; for example "DU.1.31.7" must give 2, and the three-field "PB.1.03" must
        // give -1.
        String[] versions = {"PB.1.03.7", "PB.1.31.7", "DU.1.31.7", "FF.1.03.7", "DF.1.31.7", "DU.1.03.7", "PB.1.03"};
        int[] expected = {1, 0, 2, 1, 2, 0, -1};
        for (int i = 0; i < versions.length; i++) {
            // Clearing the singleton on each pass makes the manager read the stub registered just
            // below instead of the one from the previous string.
            ReflectionHelpers.setStaticField(SystemInfoManager.class, "sManager", null);
            systemInfo(versions[i]);
            // The version string is the assertion message, so a failure names the input that
            // failed.
            assertEquals(versions[i], expected[i], SystemInfoManager.getSystemInfoManager().getSoftwareInfo());
        }
    }

    @Test
    public void withoutTheServiceSystemInfoAnswersNull() throws Exception {
        absent("SystemInfoService");
        SystemInfoManager manager = SystemInfoManager.getSystemInfoManager();
        assertNull(manager.getMacInfo());
        assertNull(manager.getWMacInfo());
        // Without the service, the string getters give null and getSoftwareInfo gives -1.
        assertEquals(-1, manager.getSoftwareInfo());
    }

    @Test
    public void hardwareAndScreenAnswerOrFallBack() throws Exception {
        register("hardwareservice", IHardwareService.class, new IHardwareService.Stub() {
            public boolean isHardwareDolby() { return true; }
            public boolean isHardwareDTV() { return false; }
            public boolean isHardwareATV() { return true; }
            public int getProductUsbSlot() { return 2; }
            public int getProductHdmiSlot() { return 3; }
            public int getProductAvSlot() { return 0; }
        });
        IScreenServerObserver observer = new IScreenServerObserver.Stub() {
            public void onScreenStateChanged(int state) { }
        };
        register("screenservice", IScreenService.class, new IScreenService.Stub() {
            public int setHomeShield(int homeMode) { calls.add("shield " + homeMode); return 0; }
            // Records whether the exact observer object given to the wrapper arrived here, which
            // is why the expected text contains "reg true".
            public int registerScreenServerCallback(IScreenServerObserver o) { calls.add("reg " + (o == observer)); return 7; }
            public int unregisterScreenServerCallback(int id) { calls.add("unreg " + id); return 0; }
        });
        HardwareManagerService hardware = new HardwareManagerService();
        assertTrue(hardware.isHardwareDolby());
        assertFalse(hardware.isHardwareDTV());
        assertTrue(hardware.isHardwareATV());
        assertEquals(2, hardware.getProductUsbSlot());
        assertEquals(3, hardware.getProductHdmiSlot());
        assertEquals(0, hardware.getProductAvSlot());
        ScreenManagerService screen = new ScreenManagerService();
        assertEquals(0, screen.setHomeShield(1));
        assertEquals(7, screen.registerScreenServerCallback(observer));
        // The ID passed to unregister is the 7 returned by register.
        assertEquals(0, screen.unregisterScreenServerCallback(7));
        assertEquals("[shield 1, reg true, unreg 7]", calls.toString());

        absent("hardwareservice");
        absent("screenservice");
        // New wrappers are built after the services are marked absent, and the fallbacks are
        // checked on them: false for the boolean getters and -1 for the int ones.
        hardware = new HardwareManagerService();
        assertFalse(hardware.isHardwareDolby());
        assertEquals(-1, hardware.getProductHdmiSlot());
        screen = new ScreenManagerService();
        assertEquals(-1, screen.setHomeShield(1));
        assertEquals(-1, screen.registerScreenServerCallback(observer));
    }

    @Test
    public void keyCodesReachEveryListenerThroughOneRemoteListener() throws Exception {
        List<IKeyCodeTListener> remote = new CopyOnWriteArrayList<>();
        register("KeyCodeService", IKeyCodeService.class, new IKeyCodeService.Stub() {
            public int registerKeyCodeListener(IKeyCodeTListener l) { remote.add(l); return 5; }
            public int unregisterKeyCodeListener(int id) { calls.add("unreg " + id); return 0; }
            public void sendKeyCodeDown(int keyCode) { calls.add("down " + keyCode); }
        });
        KeyCodeManagerService manager = new KeyCodeManagerService();
        // The latch counts two deliveries, one per local listener, so the await fails if either
        // listener is never called.
        CountDownLatch latch = new CountDownLatch(2);
        List<String> got = new CopyOnWriteArrayList<>();
        KeyCodeListener a = k -> { got.add("a" + k); latch.countDown(); };
        KeyCodeListener b = k -> { got.add("b" + k); latch.countDown(); };
        // A new local listener gives 0 and a repeated one gives -1. Two locals still produce only
        // one remote registration, as remote.size() confirms.
        assertEquals(0, manager.regCallBackListener(a));
        assertEquals(0, manager.regCallBackListener(b));
        assertEquals(-1, manager.regCallBackListener(a));
        assertEquals(1, remote.size());

        // One key code pushed through the single remote listener must reach both locals, in the
        // order they were registered.
        remote.get(0).onKeyCodeTDown(23);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals("[a23, b23]", got.toString());

        manager.sendKeyCodeDown(66);
        // Removing a while b is still registered sends nothing to the service. Removing the last
        // listener unregisters with ID 5, the value registerKeyCodeListener returned, which gives
        // "[down 66, unreg 5]".
        manager.unregCallBackListener(a);
        assertEquals("[down 66]", calls.toString());
        manager.unregCallBackListener(b);
        assertEquals("[down 66, unreg 5]", calls.toString());
    }

    @Test
    public void pingStatusReachesListenersAndTheService() throws Exception {
        List<IPingWanListener> remote = new CopyOnWriteArrayList<>();
        register("pingwanservice", IPingWanService.class, new IPingWanService.Stub() {
            public int registerPingWanListener(IPingWanListener l) { remote.add(l); return 9; }
            public int unregisterPingWanListener(int id) { calls.add("unreg " + id); return 0; }
            public int getPingWanStatus() { return 1; }
            public void sendPingBraodStatus(int status) { calls.add("send " + status); }
        });
        PingManagerService manager = new PingManagerService();
        CountDownLatch latch = new CountDownLatch(2);
        List<String> got = new CopyOnWriteArrayList<>();
        PingListener a = s -> { got.add("a" + s); latch.countDown(); };
        PingListener b = s -> { got.add("b" + s); latch.countDown(); };
        // This follows the same pattern as the key-code test: two locals share one remote
        // listener, and the service is unregistered with ID 9 only after both are removed.
        manager.regCallBackListener(a);
        manager.regCallBackListener(b);
        assertEquals(1, remote.size());

        remote.get(0).onPingWanChanged(0);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals("[a0, b0]", got.toString());

        // getPingStatus passes the stub's 1 straight through, and sendPingStatus(2) reaches
        // sendPingBraodStatus as "send 2".
        assertEquals(1, manager.getPingStatus());
        manager.sendPingStatus(2);
        manager.unregCallBackListener(a);
        manager.unregCallBackListener(b);
        assertEquals("[send 2, unreg 9]", calls.toString());
    }

    @Test
    public void withoutTheServiceListenersStayLocal() {
        absent("pingwanservice");
        absent("KeyCodeService");
        PingManagerService ping = new PingManagerService();
        PingListener listener = s -> { };
        // Without the service, register and unregister still give 0 and getPingStatus gives -1.
        // The send calls must simply return without throwing.
        assertEquals(0, ping.regCallBackListener(listener));
        assertEquals(0, ping.unregCallBackListener(listener));
        assertEquals(-1, ping.getPingStatus());
        ping.sendPingStatus(1);
        KeyCodeManagerService keys = new KeyCodeManagerService();
        assertEquals(0, keys.regCallBackListener(k -> { }));
        keys.sendKeyCodeDown(4);
    }

    @Test
    public void pmInstallSendsPathObserverAndTheArchivePackageName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.game";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = "com.example.game";
        // Registers archive info for this one path only, so apkInfo resolves the package name
        // there and the missing.apk path below has none.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo("/sdcard/game.apk", archive);
        IPmInstallObserver installObserver = new IPmInstallObserver.Stub() {
            public void packageInstalled(String packageName, int returnCode) { }
        };
        IPmDeleteObserver deleteObserver = new IPmDeleteObserver.Stub() {
            public void packageDeleted(String packageName, int returnCode) { }
        };
        IPmServerObserver serverObserver = new IPmServerObserver.Stub() {
            public void onPmServerResult(String packageName, int returnCode) { }
        };
        register("PmInstallService", IPmInstallService.class, new IPmInstallService.Stub() {
            // The stub asserts it got the same observer object the test passed in, and records the
            // path and package name the wrapper sends.
            public int pmInstall(String path, IPmInstallObserver o, String name) {
                assertSame(installObserver, o);
                calls.add("install " + path + " " + name);
                return PmInstallManager.PM_INSTALL_SUCCEEDED;
            }
            public int pmUninstall(String name, IPmDeleteObserver o) {
                assertSame(deleteObserver, o);
                calls.add("uninstall " + name);
                return PmInstallManager.PM_DELETE_SUCCEEDED;
            }
            public int registerPmServerCallback(IPmServerObserver o) { assertSame(serverObserver, o); return 3; }
            public int unregisterPmServerCallback(int id) { calls.add("unreg " + id); return 0; }
        });
        PmInstallManager manager = PmInstallManager.getPmInstallManager(context);
        assertEquals("com.example.game", manager.apkInfo("/sdcard/game.apk"));
        assertEquals(PmInstallManager.PM_INSTALL_SUCCEEDED, manager.pmInstall("/sdcard/game.apk", installObserver));
        // A path with no readable archive gives -1. No "install" entry is recorded for it, which
        // shows the service was not called.
        assertEquals(-1, manager.pmInstall("/sdcard/missing.apk", installObserver));
        assertEquals(PmInstallManager.PM_DELETE_SUCCEEDED, manager.pmUninstall("com.example.game", deleteObserver));
        assertEquals(3, manager.registerPmServerCallback(serverObserver));
        assertEquals(0, manager.unregisterPmServerCallback(3));
        // registerPmServerCallback adds no entry, so the expected text lists only install,
        // uninstall and unregister ID 3.
        assertEquals("[install /sdcard/game.apk com.example.game, uninstall com.example.game, unreg 3]",
                calls.toString());
    }

    @Test
    public void withoutThePmServiceEveryCallAnswersMinusOne() throws Exception {
        absent("PmInstallService");
        PmInstallManager manager = PmInstallManager.getPmInstallManager(RuntimeEnvironment.getApplication());
        // With no service every call gives -1, even when the observers are null.
        assertEquals(-1, manager.pmInstall("/sdcard/game.apk", null));
        assertEquals(-1, manager.pmUninstall("com.example.game", null));
        assertEquals(-1, manager.registerPmServerCallback(null));
        assertEquals(-1, manager.unregisterPmServerCallback(3));
    }
}
