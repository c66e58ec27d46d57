/*
 * On initialize, reads ip and porta from the config.properties file that Utility returns, loads
 * LoginAzienda.fxml into the pane and hands its controller this object and the server address,
 * then calls setPopulate. Any exception is only logged, and the steps after the failing one are
 * skipped.
 */
package dranoro;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

import vin.controller.ToastFXMessages;

/**
 * The launcher window: holds the helpers the login controllers call through it and shows the
 * login list, connected to the server named in config.properties beside the jar.
 */
public class FXMLDocumentController implements Initializable {

    Utility util;
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    ToastFXMessages toast = new ToastFXMessages();

    @FXML
    AnchorPane pane;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            util = new Utility();
            Properties props = new Properties();
            File f = util.checkIfExistOrCreateConfigProperties("config.properties");
            InputStream is = new FileInputStream(f);
            props.load(is);
            is.close();

            FXMLLoader loader = new FXMLLoader(getClass().getResource("LoginAzienda.fxml"));
            pane.getChildren().add(loader.load());
            LoginAziendaController login = loader.getController();
            login.setController(this);
            // parseInt throws on a missing or non-numeric porta; the catch logs it, but by then
            // the login view is already in the pane, without address or rows.
            login.setConf(props.getProperty("ip"), Integer.parseInt(props.getProperty("porta")));
            login.setPopulate();
        } catch (Exception ex) {
            Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
