/*
 * Shows a desktop tray notification with the given title and message, styled by a type word from
 * the caller, and dismisses it automatically after three seconds.
 */
package vin.controller;

import javafx.util.Duration;

import tray.notification.NotificationType;
import tray.notification.TrayNotification;

public class ToastFXMessages {
  
    // tipomessaggio: ERRORE, SUCCESSO, INFORMAZIONE, WARNING
    public void startToast(String message,String tipomessaggio,String title){
        NotificationType type = null;
       // Each check is an exact, case-sensitive match, so "errore" matches none of them; a null
       // tipomessaggio throws NullPointerException here.
       if (tipomessaggio.equals("ERRORE")) {
        type = NotificationType.ERROR;   
       }
       if (tipomessaggio.equals("SUCCESSO")) {
        type = NotificationType.SUCCESS;   
       }
       if (tipomessaggio.equals("INFORMAZIONE")) {
        type = NotificationType.INFORMATION;   
       }
       if (tipomessaggio.equals("WARNING")) {
        type = NotificationType.WARNING;   
       }
       
        TrayNotification tray = new TrayNotification();
        tray.setNotificationType(type);
        tray.setTitle(title);
        tray.setMessage(message);
        tray.showAndDismiss(Duration.seconds(3));    
    }
    
    
}
