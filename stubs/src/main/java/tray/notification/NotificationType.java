/*
 * Stand-in for tray.notification.NotificationType (TrayNotification library, served by no
 * registry here): the kinds of toast that vin.controller.ToastFXMessages shows.
 */
package tray.notification;

public enum NotificationType {
    INFORMATION, SUCCESS, WARNING, ERROR
}
