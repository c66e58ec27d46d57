/*
 * Lets the user narrow a fascette range to a sub-range of an original one. The caller first fills
 * the series, from and to labels through the `setLabel*` methods. After the window closes it reads
 * `getRitorno_da` and `getRitorno_a`, which stay empty when the user cancels. `btnSalva` accepts
 * the new bounds only when they lie inside the label bounds and are in order; otherwise it shows
 * an error alert and keeps the window open.
 */
package vin.fascette.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import vin.controller.FXMLDocumentController;

public class FinestraSelezionaFascetteController implements Initializable {

    @FXML
    private Label lbl_serie;
    @FXML
    private Label lbl_da;
    @FXML
    private Label lbl_a;
    @FXML
    private TextField editText_da;
    @FXML
    private TextField editText_a;
    @FXML
    private StackPane stack;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
       // Both bound fields get the shared number-only helper so that the later `parseInt` calls
       // receive digits.
       FXMLDocumentController.util.addOnlyNumber(editText_a);FXMLDocumentController.util.addOnlyNumber(editText_da);
    }    

    public void setLabelSerie(String value){ lbl_serie.setText(value); }
    public void setLabelDa(String value){ lbl_da.setText(value); }
    public void setLabelA(String value){ lbl_a.setText(value); }
    
    /**
     * Accepted bounds, set only by a valid save.
     */
    String ritorno_a="",ritorno_da="";

    public String getRitorno_a() {
        return ritorno_a;
    }

    public void setRitorno_a(String ritorno_a) {
        this.ritorno_a = ritorno_a;
    }

    public String getRitorno_da() {
        return ritorno_da;
    }

    public void setRitorno_da(String ritorno_da) {
        this.ritorno_da = ritorno_da;
    }
    
    @FXML
    private void btnSalva(ActionEvent event) {
        String da=editText_da.getText().trim();String a=editText_a.getText().trim();
        // A blank field counts as 0, so a blank "from" fails whenever the original start is above
        // 0.
        if(da.equals("")){da="0";}if(a.equals("")){a="0";}
        // controllo che l'intervallo scelto stia dentro quello originale
        String da_old=lbl_da.getText(); String a_old=lbl_a.getText();
        // The labels must hold integer text, because they are parsed here as the original bounds.
        int a_= Integer.parseInt(a); int da_= Integer.parseInt(da); boolean ok_=false;
        // Example with original 100–200: 120–150 passes, while 90–150, 120–210 or 150–120 fail.
        if(da_>=Integer.parseInt(da_old) && a_<=Integer.parseInt(a_old) && da_<=a_ ){ok_=true; }
        
        if(ok_){
            setRitorno_a(a);setRitorno_da(da);
            Stage stage = (Stage)editText_a.getScene().getWindow(); stage.close();
        }else{
            // The alert is shown in `stack`, and the window stays open so the user can correct the
            // values.
            FXMLDocumentController.util.alertWindow(stack, "Controllare fascetta da - a ", "ERRORE", "ERRORE");
        }    
    }

    @FXML
    private void btnAnnulla(ActionEvent event) {
        // Closes without setting the return values, so both remain empty.
        Stage stage = (Stage)editText_a.getScene().getWindow(); stage.close();
    }
}
