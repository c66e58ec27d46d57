/*
 * JavaFX entry point that loads the main FXML view, wires up its FXMLDocumentController and shows
 * a maximized window. When def is 1, as initialized, start reads raw launch arguments: company,
 * sub-company, icqrf, customer code, server ip and port, warehouse, origin type, and one
 * "#@"-separated code/user/quantity/lot string. It then asks the server for its release and hands
 * all values to controller.setVariabili before setTabsNavigator and startUpdate. When def is 0,
 * fixed local values are used instead. An empty argument list or one of the caught exceptions
 * shows an error dialog and exits, and closing the window removes the user's temporary documents
 * and calls closeProgram.
 */
package vin;

import java.awt.HeadlessException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.json.JSONException;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;
import vin.update.Update;

public class Wbs extends Application {

    public static Logger log = Logger.getLogger(Wbs.class.getName());
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();

    /**
     * Filled by getServerRelease before the view loads, with the raw server reply.
     */
    public static String serverRelease = "";
    Utility util;
    /**
     * Selects the branch in start: 0 uses the fixed debug values, and any other value reads the
     * launch arguments.
     */
    int def = 1;
    public static String labelAziendale = "";
    public static String VERSION = "5.0.99";
    public static Update upd = null;

    FXMLDocumentController controller = null;

    public static Map<String, Tab> openTabs = new HashMap<String, Tab>();//(String key, Tab value)

    @Override
    public void start(Stage stage) throws Exception {

        try {
            Parameters params = getParameters();
            util = new Utility();
            if (def == 0) {
                labelAziendale = "DEBUG";
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/FXML.fxml"));
                Parent rootLayout = (Parent) loader.load();
                Scene scene = new Scene(rootLayout, Color.BISQUE);
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/wbslogo16.png")));
                stage.setScene(scene);
                stage.initStyle(StageStyle.DECORATED);
                stage.setMaximized(true);
                stage.resizableProperty().setValue(Boolean.TRUE);
                
                // The handler is set before controller is assigned, which works because it reads
                // controller only when the window closes, by then the controller is set.
                stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                     @Override
                     public void handle(WindowEvent event) {
                         try {
                            util.cancellaTMPDoc(FXMLDocumentController.GLOBAL_UTENTE);
                            controller.closeProgram();
                        
                         } catch (Exception e) {
                             System.out.println(e.toString());
                         }
                         
                     }
                 });
                controller = loader.getController();

                stage.setTitle("WineBusinessSolution");

                // The fixed debug values are a server at localhost on port 1175, warehouse "1",
                // origin "DX" and user "DEVUSER".
                controller.setVariabili("", "", "", "", "localhost", 1175, "1", "DX", "", "DEVUSER", "", "");
                controller.setTabsNavigator();
                //START UPDATE
                controller.startUpdate();
                stage.show();

            } else {
                List<String> parameters = params.getRaw();
                if (parameters.isEmpty()) {
                    // With no arguments, a dialog is shown and the JVM exits with status 0 before
                    // anything loads.
                    JOptionPane.showMessageDialog(null, "Errore Server WBS !\nIl programma viene arrestato.", "Sk1 Client", JOptionPane.ERROR_MESSAGE);
                    System.exit(0);
                } else {
                    String azienda = parameters.get(0);
                    // An argument that is exactly "#@" stands for an empty value; this is applied
                    // to azienda, icqrf and codcomm but not to sotto_az.
                    if (azienda.equals("#@")) {
                        azienda = "";
                    }
                    String sotto_az = parameters.get(1);
                    String icqrf = parameters.get(2);
                    if (icqrf.equals("#@")) {
                        icqrf = "";
                    }
                    String codcomm = parameters.get(3);
                    if (codcomm.equals("#@")) {
                        codcomm = "";
                    }
                    String ip = parameters.get(4);
                    // A non-numeric port throws NumberFormatException, which the catch at the end
                    // turns into a dialog and an exit.
                    int port = Integer.parseInt(parameters.get(5));
                    String magazzino = parameters.get(6);
                    String tipo_provenienza = parameters.get(7);
                    // Quotes are stripped before splitting. For example, "ART1#@rossi #@ 5 #@L01"
                    // gives codice_mexal "ART1", utente "ROSSI", qta "5" and lotto "L01"; pieces
                    // past the fourth are ignored, and missing pieces keep the defaults "" and
                    // "0.0".
                    String codice_mexal_utente = parameters.get(8).replace("\"", "");
                    String[] art = codice_mexal_utente.split("#@");
                    String codice_mexal = "";
                    String utente = "";
                    String lotto = "";
                    String qta = "0.0";

                    for (int i = 0; i < art.length; i++) {
                        switch (i) {
                            case 0:
                                String j = "";
                                // codice_mexal is still "" at this point, so the first piece is
                                // always copied as-is, without trimming.
                                if (codice_mexal.equals("#@")) {
                                    codice_mexal = "";
                                } else {
                                    codice_mexal = art[i];
                                }

                                break;
                            case 1:
                                utente = art[i].trim().toUpperCase();
                                break;
                            case 2:
                                qta = art[i].trim();
                                break;
                            case 3:
                                lotto = art[i].trim();
                                break;
                        }
                    }

                    // The result is ignored. An "#ERR:" reply exits inside the call, while an
                    // exception is only logged and startup continues.
                    getServerRelease(ip, port);

                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/FXML.fxml"));
                    Parent rootLayout = (Parent) loader.load();
                    // For example, azienda "A", sotto_az "01", icqrf "", magazzino "1" and codcomm
                    // "C9" give "A(01) (1) C9".
                    labelAziendale = (azienda + "(" + sotto_az + ") " + icqrf + "(" + magazzino + ") " + codcomm);
                    Scene scene = new Scene(rootLayout, Color.BISQUE);

                    stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/wbslogo16.png")));
                    stage.setScene(scene);
                    stage.setTitle("WineBusinessSolution");
                    stage.initStyle(StageStyle.DECORATED);
                    stage.setMaximized(true);

                    // Unlike the debug branch, this handler does not catch exceptions from the
                    // cleanup or from closeProgram.
                    stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent event) {
                            util.cancellaTMPDoc(FXMLDocumentController.GLOBAL_UTENTE);
                            controller.closeProgram();
                        }
                    });
                    controller = loader.getController();

                    // The order matters: the variables are set before the tabs are built and the
                    // update starts, and the stage is shown last.
                    controller.setVariabili(azienda, sotto_az, icqrf, codcomm, ip, port, magazzino, tipo_provenienza, codice_mexal, utente, qta, lotto);
                    controller.setTabsNavigator();
                    //START UPDATE
                    controller.startUpdate();
                    stage.show();
                } //fine del parameters
            }//fine dell'else
        } catch (JSONException | HeadlessException | NumberFormatException | URISyntaxException e) {
            log.error("Class:Wbs - OnStart" + e.getMessage());
            JOptionPane.showMessageDialog(null, "Errore Server WBS !\nIl programma viene arrestato.", "Sk1 Client", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // launch creates the Application instance and calls start on the JavaFX application
        // thread.
        launch(args);
    }

    /**
     * Sends "server_release" and stores the reply in serverRelease. An "#ERR:" reply writes the
     * log, shows a dialog and exits the JVM, so false is returned only after a caught exception.
     */
    private boolean getServerRelease(String ip, int port) throws IOException, URISyntaxException {
        boolean val = true;
        try {
            serverRelease = sk1Comm.ServerEsecuteRequest(ip, port, "server_release");
            if (serverRelease.contains("#ERR:")) {
                util.writeLog("Errore sulla comunicazione con il server." + "\nIl programma non è connesso con il server. Andare su Parametri/Opzioni");
                JOptionPane.showMessageDialog(null, "Errore sulla comunicazione con il server." + "\nIl programma non è connesso con il server. Andare su Parametri/Opzioni", "Sk1 Client", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
                val = false;
            }
        } catch (Exception ex) {
            log.error("Class:Wbs - getServerRelease() " + ex.toString());
            util.writeLog(ex.toString());
            val = false;
        }

        return val;
    }

}
