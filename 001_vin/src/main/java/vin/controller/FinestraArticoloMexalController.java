/*
 * Creates an article from a small form: VAT code, unit, alternative code and price are entered
 * here, while code and description are set beforehand through the setters. Creating runs on a
 * WorkIndicatorDialog: the background step validates, builds the article JSON and sends an
 * InsertAnaArticolo command to the server, leaving the reply or an "#ERR" message in the dialog's
 * labelWord. The end notification then shows an error alert or a success toast and closes the
 * window, after which the ret getters expose the entered values.
 */
package vin.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;

public class FinestraArticoloMexalController implements Initializable {
    
    @FXML
    private TextField editText_iva;

    @FXML
    private TextField editText_um;

    @FXML
    private TextField editText_codAlt;

    @FXML
    private TextField editText_prezzo;


    @FXML
    void btnAnnulla(ActionEvent event) {
        Stage stage = (Stage) editText_codAlt.getScene().getWindow();
        stage.close();
    }
    
    /**
     * codice and descrizione come only from setCodice and setDescrizione; iva, um and
     * codAlternativo are filled from the form during creation, even when it then fails.
     */
    String codice = "";
    String descrizione = "";
    String iva = "";
    String um = "";
    String codAlternativo = ""; 
    String err = "";
    
    public String retCodice() { return codice; }
    public String retDescrizione() { return descrizione; }
    public String retIVA() { return iva; }
    public String retUM() { return um; }
    public String retcodAlternativo() { return codAlternativo; }

    WorkIndicatorDialog wd = null;
    
    /**
     * The two steps share the wd field: the background lambda writes labelWord and the end
     * notification reads it, so it decides the outcome shown.
     */
    @FXML
    void btnCrea(ActionEvent event) {
            try {
                wd = new WorkIndicatorDialog<>(editText_iva.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification((result) -> {
                    // The server reply is treated as a failure when it contains "#ERR"; exception
                    // text is prefixed with it, so exceptions end in the error alert.
                    if(wd.labelWord.contains("#ERR")){
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",h);
                    } else {
                        FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
                    }
                    // The window closes in both outcomes, so after a failed insert the form has to
                    // be opened and filled again.
                    Stage stage = (Stage) editText_codAlt.getScene().getWindow();
                    stage.close();
                    
                    wd = null;
                });
                wd.exec("123", inputParam -> {
                    try{
                        // Background work                    
                        iva = editText_iva.getText().trim();
                        um =  editText_um.getText().trim();
                        String um2 = "";            
                        // The secondary unit stays empty and the nominal volume 0; these and the
                        // fixed values below are passed as they are to makeObjectJsonArticolo.
                        double volume_nominale = 0.;
                        codAlternativo = editText_codAlt.getText().trim().toUpperCase();
                        String prezzo = editText_prezzo.getText().trim();
                        String tipo_lotto = "";

                        // Missing VAT or unit sets an error in labelWord and returns early, so no
                        // article is sent.
                        if(iva.equals("") || um.equals("")) {
                            wd.labelWord = "#ERR IVA e unità di misura obbligatorie.";
                            return 1; 
                        }

                        JSONObject obh;
                        try {
                            // An empty price is sent as 0.0; other text goes to
                            // Double.parseDouble, and a non-numeric value throws
                            // NumberFormatException, which the outer handler turns into an "#ERR"
                            // message.
                            if(prezzo.equals(""))
                                prezzo = "0.0";
                            // The code is upper-cased before sending, like the alternative code
                            // above.
                            obh = FXMLDocumentController.util.makeObjectJsonArticolo(codice.toUpperCase(), "A",
                                    descrizione,iva,um,um2,volume_nominale,Double.parseDouble(prezzo),1.,1.,1.,"1",
                                    codAlternativo,"","","","N","","");
                            // The command is one string with fields joined by "#@": command name,
                            // article JSON, company, then sub-company, sent to the configured
                            // server address and port; the reply goes unchanged into labelWord.
                            String select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,
                                        "InsertAnaArticolo" + "#@" + obh.toString()+"#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ);
                            wd.labelWord = select;

                        } catch (JSONException ex1) {
                            wd.labelWord = "#ERR " + ex1.toString();
                        }

                    } catch (Exception ex1) {
                        wd.labelWord = "#ERR " + ex1.toString();
                    }
                    return 1;
                });
            } catch (Exception ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
            }
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }   
    
    public void setCodice(String codice){
        this.codice = codice;
    }
    
    public void setDescrizione(String descrizione){
        this.descrizione = descrizione;
    }    
}
