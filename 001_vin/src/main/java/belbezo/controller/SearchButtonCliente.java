/*
 * Dialog controller that collects five client search values (codice, codice mexal, indirizzo,
 * città, denominazione). Save copies the trimmed text into public strings and closes the window,
 * and a caller reads them through the getters afterwards. Closing with the icon leaves the strings
 * unchanged, which is empty for a fresh instance.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class SearchButtonCliente implements Initializable {

    @FXML
    public AnchorPane parent;
  
    @FXML
    private JFXButton btn_salva;
    @FXML
    private FontAwesomeIconView btn_close;
    /**
     * All five results start empty, so the getters never return null, even if the window is closed
     * without saving.
     */
    public String codice = "";
    public String codice_mexal = "";
    public String indirizzo = "";
    public String citta = "";
    public String denominazione = "";
    @FXML
    private TextField editText_codice;
    @FXML
    private TextField editText_codicemexal;
    @FXML
    private TextField editText_denominazione;
    @FXML
    private TextField editText_indirizzo;
    @FXML
    private TextField editText_citta;

    @FXML
    void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    @FXML
    void btnSalva(ActionEvent event) {
        // Each field is trimmed, so text made only of spaces is stored as an empty string.
        codice = editText_codice.getText().trim();
        codice_mexal = editText_codicemexal.getText().trim();
        indirizzo = editText_indirizzo.getText().trim();
        citta = editText_citta.getText().trim();
        denominazione = editText_denominazione.getText().trim();
         // btn_close serves only to find the window; any node in this scene would do.
         Stage stage= (Stage)btn_close.getScene().getWindow();
        stage.close();
    }
    /**
     * Initializes the controller class.
     */

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }

    public AnchorPane getParent() {
        return parent;
    }


    public JFXButton getBtn_salva() {
        return btn_salva;
    }

    public FontAwesomeIconView getBtn_close() {
        return btn_close;
    }

    public String getCodice() {
        return codice;
    }

    public String getCodice_mexal() {
        return codice_mexal;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getCitta() {
        return citta;
    }

    public String getDenominazione() {
        return denominazione;
    }

    
}
