/*
 * Holds one device snapshot as a flat bean of strings, boxed numbers and collections, with each
 * field tagged by a FieldKey whose short name is the key that value is known by outside the class.
 * Values enter only through the setters, and each setter stores exactly the reference it is given,
 * with no validation, copying or default. A field that is never set stays null, and because every
 * numeric field is a boxed Integer or Long, an unset value stays distinct from a real zero. The
 * two setErrorCode overloads write different fields, so the static type of the argument decides
 * which key receives the value.
 */
package com.ishumei.device;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceInfo {

    /**
     * Key names do not follow declaration order and are not contiguous: a2 comes after a27 and a1
     * is declared last. Code that pairs fields with keys must therefore read the annotation, not
     * rely on position.
     */
    @FieldKey(name="a3")
    private String osVersion;

    @FieldKey(name="a4")
    private String model;

    @FieldKey(name="a5")
    private String brand;

    @FieldKey(name="a6")
    private String manufacturer;

    @FieldKey(name="a7")
    private String platform;

    @FieldKey(name="a8")
    private String appVersion;

    /**
     * Boxed Long, so a boot time that was never set reads as null rather than 0. The same holds
     * for every Long and Integer field below.
     */
    @FieldKey(name="a9")
    private Long bootTime;

    @FieldKey(name="a10")
    private String cpuAbi;

    @FieldKey(name="a11")
    private String romVersion;

    @FieldKey(name="a13")
    private String bootId;

    @FieldKey(name="a15")
    private String ipAddress;

    /**
     * Typed as Object, so any value can be stored here, and whatever reads key a16 gets no type
     * guarantee from this class.
     */
    @FieldKey(name="a16")
    private Object payload;

    @FieldKey(name="a17")
    private List<String> sensorList;

    /**
     * Map fields keep the caller's map itself, so entries added to that map after the setter call
     * also appear here.
     */
    @FieldKey(name="a18")
    private Map<String, String> headers;

    @FieldKey(name="a19")
    private String hashList;

    @FieldKey(name="a24")
    private String vendorId;

    @FieldKey(name="a25")
    private String timezone;

    @FieldKey(name="a27")
    private List<String> gpuModel;

    @FieldKey(name="a2")
    private String osName;

    @FieldKey(name="a29")
    private String cpuModel;

    @FieldKey(name="a32")
    private Integer cores;

    @FieldKey(name="a33")
    private String serial;

    /**
     * Integer under a34, while hardwareId2 is a String under a36. They are separate keys and are
     * set independently.
     */
    @FieldKey(name="a34")
    private Integer hardwareId;

    @FieldKey(name="a36")
    private String hardwareId2;

    @FieldKey(name="a37")
    private Integer retryCount;

    @FieldKey(name="a38")
    private String imsi;

    @FieldKey(name="a39")
    private String flags;

    @FieldKey(name="a40")
    private Long startTime;

    @FieldKey(name="a43")
    private String screenSize;

    /**
     * The String error code under a44. Its Integer counterpart, errorCode2, is a separate field
     * under a57.
     */
    @FieldKey(name="a44")
    private String errorCode;

    @FieldKey(name="a45")
    private String bluetoothMac;

    @FieldKey(name="a46")
    private Map<String, String> settings;

    @FieldKey(name="a47")
    private List<String> packageList;

    @FieldKey(name="a48")
    private Long timestamp;

    @FieldKey(name="a50")
    private Map<String, String> propertyMap;

    @FieldKey(name="a52")
    private Map<String, Object> extraMap;

    @FieldKey(name="a53")
    private Map<String, Object> sensorMap;

    @FieldKey(name="a54")
    private String networkType;

    @FieldKey(name="a55")
    private String batteryStatus;

    @FieldKey(name="a56")
    private String chargeState;

    /**
     * Written only by the Integer overload of setErrorCode; no setter carries this field's own
     * name.
     */
    @FieldKey(name="a57")
    private Integer errorCode2;

    @FieldKey(name="a60")
    private String locale;

    @FieldKey(name="a62")
    private String rootFlag;

    @FieldKey(name="a63")
    private List<String> moduleList;

    @FieldKey(name="a64")
    private Map<String, Object> extraInfo;

    @FieldKey(name="a65")
    private Long uptime;

    @FieldKey(name="a66")
    private Map<String, String> props;

    @FieldKey(name="a68")
    private List<String> networkList;

    @FieldKey(name="a69")
    private Long diskFree;

    @FieldKey(name="a70")
    private Long memorySize;

    @FieldKey(name="a71")
    private Long storageSize;

    @FieldKey(name="a72")
    private Map<String, Integer> counters;

    @FieldKey(name="a73")
    private Integer pid;

    @FieldKey(name="a74")
    private Integer batteryLevel;

    @FieldKey(name="a75")
    private Integer screenDpi;

    @FieldKey(name="a76")
    private String macAddress;

    @FieldKey(name="a77")
    private Map<String, Object> attributes;

    /**
     * Declared as Set<Object>, so it accepts elements of mixed types, unlike blockedKeys, which
     * holds only strings.
     */
    @FieldKey(name="a78")
    private Set<Object> flagSet;

    @FieldKey(name="a79")
    private String uuid;

    @FieldKey(name="a80")
    private String ssid;

    @FieldKey(name="a81")
    private String bssid;

    @FieldKey(name="a82")
    private String carrier;

    @FieldKey(name="a83")
    private String signature;

    @FieldKey(name="a84")
    private String salt;

    @FieldKey(name="a85")
    private Set<String> blockedKeys;

    @FieldKey(name="a86")
    private String token;

    @FieldKey(name="a88")
    private String channel;

    @FieldKey(name="a97")
    private String mode;

    @FieldKey(name="a98")
    private String androidId;

    @FieldKey(name="a103")
    private String networkName;

    @FieldKey(name="a108")
    private String deviceName;

    @FieldKey(name="a109")
    private String simOperator;

    @FieldKey(name="a110")
    private String tag;

    @FieldKey(name="a111")
    private String region;

    /**
     * deviceId takes key a1 even though it is the last field declared.
     */
    @FieldKey(name="a1")
    private String deviceId;

    /**
     * Each setter assigns its argument as-is, so passing null clears a value set earlier.
     */
    public void setHardwareId(Integer hardwareId) {
        this.hardwareId = hardwareId;
    }

    public void setBootTime(Long bootTime) {
        this.bootTime = bootTime;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list change what
     * this object holds.
     */
    public void setSensorList(List<String> sensorList) {
        this.sensorList = sensorList;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setBlockedKeys(Set<String> blockedKeys) {
        this.blockedKeys = blockedKeys;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGpuModel(List<String> gpuModel) {
        this.gpuModel = gpuModel;
    }

    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }

    /**
     * The set is kept by reference, like the other collection fields.
     */
    public void setFlagSet(Set<Object> flagSet) {
        this.flagSet = flagSet;
    }

    /**
     * Integer overload, which writes errorCode2 (key a57), not errorCode. For example,
     * setErrorCode(5) lands here, while setErrorCode("5") goes to the String overload at the end
     * of the class. A bare null argument matches both overloads equally and does not compile
     * without a cast.
     */
    public void setErrorCode(Integer errorCode) {
        this.errorCode2 = errorCode;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setPackageList(List<String> packageList) {
        this.packageList = packageList;
    }

    /**
     * propertyMap (a50) and props (a66) have the same map type but are separate keys, and each has
     * its own setter.
     */
    public void setPropertyMap(Map<String, String> propertyMap) {
        this.propertyMap = propertyMap;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public void setUptime(Long uptime) {
        this.uptime = uptime;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setModuleList(List<String> moduleList) {
        this.moduleList = moduleList;
    }

    public void setExtraMap(Map<String, Object> extraMap) {
        this.extraMap = extraMap;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setNetworkList(List<String> networkList) {
        this.networkList = networkList;
    }

    public void setDiskFree(Long diskFree) {
        this.diskFree = diskFree;
    }

    public void setSensorMap(Map<String, Object> sensorMap) {
        this.sensorMap = sensorMap;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setScreenDpi(Integer screenDpi) {
        this.screenDpi = screenDpi;
    }

    public void setMemorySize(Long memorySize) {
        this.memorySize = memorySize;
    }

    public void setExtraInfo(Map<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setCores(Integer cores) {
        this.cores = cores;
    }

    public void setStorageSize(Long storageSize) {
        this.storageSize = storageSize;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setCounters(Map<String, Integer> counters) {
        this.counters = counters;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Values are typed Object, so nested structures of any kind can sit under key a77.
     */
    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public void setBootId(String bootId) {
        this.bootId = bootId;
    }

    public void setHashList(String hashList) {
        this.hashList = hashList;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setHardwareId2(String hardwareId2) {
        this.hardwareId2 = hardwareId2;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public void setChargeState(String chargeState) {
        this.chargeState = chargeState;
    }

    public void setRootFlag(String rootFlag) {
        this.rootFlag = rootFlag;
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    /**
     * String overload, which writes errorCode under key a44 and leaves errorCode2 untouched. The
     * two keys can therefore hold unrelated values at the same time.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
