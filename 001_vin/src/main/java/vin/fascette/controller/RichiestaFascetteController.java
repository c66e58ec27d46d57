/*
 * Form for requesting fascette by series and number range. `initialize` applies the shared
 * number-only helper to the from/to fields and the upper-case helper to the series field. The
 * search handler reads the trimmed series and acts only when it is non-empty. Any exception there
 * is logged at SEVERE.
 */
package vin.fascette.controller;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import vin.controller.FXMLDocumentController;

public class RichiestaFascetteController implements Initializable {

    @FXML
    public TextField editText_serie;
    @FXML
    public TextField editText_da;
    @FXML
    public TextField editText_a;
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Setup must run after FXML injection, which is why it sits in `initialize`.
        FXMLDocumentController.util.addOnlyNumber(editText_a);FXMLDocumentController.util.addOnlyNumber(editText_da);
        FXMLDocumentController.util.addTextToUpperCase(editText_serie);
    }    

    @FXML
    private void btnCercaFascette(ActionEvent event) {
        try{
            // Trimming makes input made only of spaces count as empty.
            String serie=editText_serie.getText().trim();
            if(!serie.equals("")){
               
            }
        }catch(Exception ex){
            Logger.getLogger(RichiestaFascetteController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
