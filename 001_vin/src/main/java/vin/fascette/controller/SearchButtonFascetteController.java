/*
 * Popup that collects fascette search filters: a date range, product code, from/to numbers and
 * series. `btnSalva` copies the current inputs into private fields and closes the stage. The
 * caller then reads them through the getters. Closing with the icon skips the copy, so every
 * getter still returns its previous value, which starts as an empty string.
 */
package vin.fascette.controller;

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

public class SearchButtonFascetteController implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private JFXButton btn_salva;
    
    /**
     * Filter values returned to the caller; the dates are stored as ISO text produced by
     * `LocalDate.toString`.
     */
    private String dadata="";
    private String adata="";
    private String codice_prodotto="";
    private String da_numero="";
    private String a_numero="";
    private String serie="";
    @FXML
    private TextField editText_codiceprodotto;
    @FXML
    private TextField editText_danumero;
    @FXML
    private TextField editText_anumero;
    @FXML
    private TextField editText_serie;
    
    /**
     * Exposes the root pane so the caller can place or style the popup.
     */
    public AnchorPane getParent(){
        return parent;
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    

    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage)btn_close.getScene().getWindow(); stage.close();
    }

    @FXML
    private void btnSalva(ActionEvent event) {
        // An empty date picker leaves the matching date field unchanged, empty on the first save.
        LocalDate dtp= dtp_dadata.getValue();
            if(dtp!=null){dadata=dtp.toString();}
        dtp= dtp_adata.getValue();
            if(dtp!=null){adata=dtp.toString();}
        // Text fields are trimmed, so input made only of spaces becomes an empty filter.
        codice_prodotto=editText_codiceprodotto.getText().trim();
        da_numero=editText_danumero.getText().trim();
        a_numero=editText_anumero.getText().trim();
        serie=editText_serie.getText().trim();
        
        // The stage is closed only after all fields are copied, so the caller sees a complete set.
        Stage stage = (Stage)btn_close.getScene().getWindow(); stage.close();
    }

    public String getDadata() {
        return dadata;
    }

    public String getAdata() {
        return adata;
    }

    public String getCodice_prodotto() {
        return codice_prodotto;
    }

    public String getDa_numero() {
        return da_numero;
    }

    public String getA_numero() {
        return a_numero;
    }

    public String getSerie() {
        return serie;
    }
    

}
