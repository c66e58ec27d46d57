/*
 * A JavaFX event that carries a node and a device type. It is raised under the single type
 * DEVICE_TYPE_CHANGED, whose parent is ANY.
 */
package vin.guigarage;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;

public class DeviceTypeEvent extends Event {

    public static final EventType<DeviceTypeEvent> DEVICE_TYPE_CHANGED
            = new EventType<>(ANY, "deviceTypeChanged");

    public Node node;
    public DeviceType deviceType;

    public DeviceTypeEvent(EventType<DeviceTypeEvent> eventType, Node node, DeviceType deviceType) {
        super(eventType);
        this.node = node;
        this.deviceType = deviceType;
    }

}
