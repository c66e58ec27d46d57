/*
 * Dialog controller that collects an EAD search: a date range, a local draft number and an arc
 * value. Save trims the two text fields, turns each chosen date into text and closes the window. A
 * caller reads the four strings through the getters afterwards.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class SearchButtonEAD implements Initializable {

    @FXML
    public AnchorPane parent;
  
    @FXML
    private JFXButton btn_salva;
    @FXML
    private FontAwesomeIconView btn_close;
    /**
     * Date bounds are kept as text; they stay empty unless a date was picked when saving.
     */
    public String dadata = "";
    public String adata = "";
    public String numero_localedraft = "";
    public String arc = "";
    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private TextField editText_numerolocaledraft;
    @FXML
    private TextField editText_arc;

    @FXML
    void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    @FXML
    void btnSalva(ActionEvent event) {
        arc = editText_arc.getText().trim();
        numero_localedraft = editText_numerolocaledraft.getText().trim();
        // LocalDate.toString gives the ISO-8601 form year-month-day, so that is the format a
        // caller gets back.
        LocalDate dtp = dtp_dadata.getValue();
        // An empty picker leaves the previous value in place rather than clearing it.
        if (dtp != null) {
         dadata = dtp.toString();   
        }
        dtp = dtp_adata.getValue();
        if (dtp != null) {
         adata = dtp.toString();   
        }
         // Closing here, after the values are set, lets a caller waiting on the window read
         // complete results.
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


    public String getDadata() {
        return dadata;
    }

    public String getAdata() {
        return adata;
    }

    public String getNumero_localedraft() {
        return numero_localedraft;
    }

    public String getArc() {
        return arc;
    }


    
}
