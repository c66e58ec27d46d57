package vin.guigarage;

/**
 * The kind of device a DeviceTypeEvent reports. Nothing in the tree names a constant of it (no
 * code fires or handles DeviceTypeEvent), so it holds none.
 */
public enum DeviceType {
}
