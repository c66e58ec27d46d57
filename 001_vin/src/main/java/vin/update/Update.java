/*
 * Polls a server every two minutes on a background thread and shows the update state on the
 * controller's update button. Each cycle first asks for the repository version; an empty reply
 * hides the button. Otherwise a files check chooses between a "start_update" state and a
 * "start_download" state. A download-running check then decides whether the button is enabled with
 * a static icon or disabled with an animated one. All button changes go through Platform.runLater,
 * and stopTask ends the loop by interrupting the thread stored in th.
 */
package vin.update;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class Update {
    Utility util = null;
    /**
     * Sends each command string to the server address and port held in the controller's static
     * fields, which are read again for every request.
     */
    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();    
    public JsonUtils jsonUtil = new JsonUtils();    
    /**
     * Set to false only when the sleep is interrupted, which ends the loop.
     */
    boolean flag = true;
    Thread th = null;

    public Update() {
        this.flag = true;
        try {
            util = new Utility();            
        } catch (Exception e) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());            
        }                    
    }  
    
    /**
     * Only one thread is tracked: calling this twice replaces th, and stopTask then stops only the
     * later thread.
     */
    public void startThread(FXMLDocumentController controller) {
    th = new Thread(() -> {
     
        try {
                while (flag) {                                                                                                
                    try {                        
                        // An empty version string means there is nothing to offer, and the button
                        // is hidden; a null reply throws and ends the thread through the outer
                        // catch.
                        String versione_repository = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "check_server_update");                                                
                        if (!versione_repository.equals("")) {
                            // "#OK" is tested before "#ERR", so a reply that contains both follows
                            // the first branch.
                            String res2 = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "check_files_update");                
                            //Se i files sono stati aggiornati sul repository ma il server non i stato riavviato                                                
                            if (res2.contains("#OK")) {                            
                                String ret = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "check_download_update_running");
                                // A reply without "#OK:" means no download is running, so the
                                // button is enabled and its next action is recorded in
                                // flag_aggiornamento for the controller.
                                if (!ret.contains("#OK:")) {
                                    Platform.runLater(() -> {
                                    Image image = new Image(getClass().getResourceAsStream("/vin/images/refresh-button.png"));                                                                
                                    controller.imageview_aggiornamento.setImage(image);
                                    controller.btn_aggiornamento.setVisible(true);
                                    controller.btn_aggiornamento.setDisable(false);
                                    controller.flag_aggiornamento = "start_update";
                                    });
                                }else {
                                    // While a download runs, the animated icon is shown and the
                                    // button is disabled, so the user cannot start a second one.
                                    Platform.runLater(() -> {
                                    Image image = new Image(getClass().getResourceAsStream("/vin/images/download.gif"));
                                    controller.imageview_aggiornamento.setImage(image);                                                                
                                    controller.btn_aggiornamento.setDisable(true);                            
                                    });
                                }                                            
                            }//Update su repository in locale non cè                
                            else  if (!res2.contains("#ERR")) {                           
                                String ret = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "check_download_update_running");
                                if (!ret.contains("#OK:")) {      
                                    Platform.runLater(() -> {
                                    Image image = new Image(getClass().getResourceAsStream("/vin/images/download-cloud.png"));                                                                                         
                                    controller.imageview_aggiornamento.setImage(image);
                                    controller.btn_aggiornamento.setVisible(true);  
                                    Tooltip tooltip = new Tooltip();
                                    // The tooltip shows the repository version returned by the
                                    // first request.
                                    tooltip.setText("Nuova versione programma disponibile ("+versione_repository+")");
                                    controller.btn_aggiornamento.setTooltip(tooltip);
                                    controller.flag_aggiornamento = "start_download";
                                    controller.btn_aggiornamento.setDisable(false);
                                    });
                                }else {
                                    Platform.runLater(() -> {
                                    Image image = new Image(getClass().getResourceAsStream("/vin/images/download.gif"));        
                                    controller.imageview_aggiornamento.setImage(image);                                                                
                                    controller.btn_aggiornamento.setDisable(true);                            
                                    });
                                }                            
                            }
                        }else {
                            Platform.runLater(() -> controller.btn_aggiornamento.setVisible(false));
                        }
                        
                          // The sleep is inside the inner try, so only an interrupt while sleeping
                          // is handled here; any other exception escapes the loop to the outer
                          // catch and the thread ends.
                          Thread.sleep(TimeUnit.MINUTES.toMillis(2));                                                        
                    } catch (InterruptedException ex) {
                        flag = false;
                    }                
                }                                         
            } catch (Exception ex) {                                                        
                ex.printStackTrace();                
        }
    });
    th.start();
   }
       
    public void stopTask() {        
        // Throws NullPointerException if startThread was never called; an interrupt during a
        // server request takes effect at the next sleep.
        th.interrupt();
    }
}
