package belbezo.controller.operazioni;
import java.util.Optional;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import vin.Class.CodiceDescrizioneComboBox;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the IE815 form. It holds six subject blocks: sender, place of dispatch,
 * consignee, place of delivery, transport company and first carrier. Each block has a "Svuota"
 * button that asks for a confirmation word before blanking that block. Each block's code field
 * triggers a lookup once a 3-character code is entered.
 */
public class Ie815Controller implements Initializable {

    @FXML
    private TextField editText_codicesped;
    @FXML
    private TextField editText_denominazionesped;
    @FXML
    private TextField editText_codiceidentifsped;
    @FXML
    private TextField editText_indirizzosped;
    @FXML
    private TextField editText_numerocivicosped;
    @FXML
    private TextField editText_capsped;
    @FXML
    private TextField editText_cittasped;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrsped;
    @FXML
    private TextField editText_codicelsped;
    @FXML
    private TextField editText_denominazionelsped;
    @FXML
    private TextField editText_codidentificativolsped;
    @FXML
    private TextField editText_indirizzolsped;
    @FXML
    private TextField editText_numerocivicolsped;
    @FXML
    private TextField editText_caplsped;
    @FXML
    private TextField editText_cittalsped;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrlsped;
    @FXML
    private TextField editText_codicedest;
    @FXML
    private TextField editText_denominazionedest;
    @FXML
    private TextField editText_codiceeoridest;
    @FXML
    private TextField editText_indirizzodest;
    @FXML
    private TextField editText_numerocivicodest;
    @FXML
    private TextField editText_capdest;
    @FXML
    private TextField editText_cittadest;

    @FXML
    private TextField editText_codiceldest;
    @FXML
    private TextField editText_denominazioneldest;
    @FXML
    private TextField editText_identificativoldest;
    @FXML
    private TextField editText_indirizzoldest;
    @FXML
    private TextField editText_numerocivicoldest;
    @FXML
    private TextField editText_capldest;
    @FXML
    private TextField editText_cittaldest;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrldest;

    @FXML
    private TextField editText_codiceaziendatrasp;
    @FXML
    private TextField editText_denominazioneaztrasp;
    @FXML
    private TextField editText_identificativoaztrasp;
    @FXML
    private TextField editText_indirizzoaztrasp;
    @FXML
    private TextField editText_numeroaztrasp;
    @FXML
    private TextField editText_capaztrasp;
    @FXML
    private TextField editText_cittaaztrasp;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguatrasp;

    @FXML
    private TextField editText_codiceprimotrasp;
    @FXML
    private TextField editText_denominazioneprimotrasp;
    @FXML
    private TextField editText_identificativoprimotrasp;
    @FXML
    private TextField editText_indirizzoprimotrasp;
    @FXML
    private TextField editText_numerocivicoprimotrasp;
    @FXML
    private TextField editText_capprimotrasp;
    @FXML
    private TextField editText_cittaprimotrasp;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrprimotrasp;
    /**
     * Passed unchanged to every subject lookup below. Nothing in this class sets it to true.
     */
    boolean RICERCA_BELBEZO_MEXAL=false;
    @FXML
    private void btnSvuotaSped(ActionEvent event) {

        // The dialog starts empty, so the user must type the confirmation word each time.
        // showAndWait blocks until the dialog is closed.
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Speditore ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // The field is cleared only when the trimmed input is exactly PROCEDI. The match is
        // case-sensitive, so "procedi" is rejected. Cancelling, closing the dialog or leaving it
        // empty changes nothing.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            
            editText_codicesped.setText("");
            editText_denominazionesped.setText("");
            editText_capsped.setText("");
            editText_codiceidentifsped.setText("");
            editText_indirizzosped.setText("");
            editText_cittasped.setText("");
            editText_numerocivicosped.setText("");
            // Resets the language choice to the first list entry rather than clearing it. If the
            // combo has no items, the selection simply stays empty.
            cmbx_linguadescrsped.getSelectionModel().selectFirst();
            

        }

    }
        @FXML
    private void btnSvuotaLSped(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Luogo di Spedizione ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule as the sender block: only the exact trimmed word PROCEDI clears
        // the fields.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
           
            editText_codicelsped.setText("");
            editText_denominazionelsped.setText("");
            editText_caplsped.setText("");
            editText_codidentificativolsped.setText("");
            editText_indirizzolsped.setText("");
            editText_cittalsped.setText("");
            editText_numerocivicolsped.setText("");
            cmbx_linguadescrlsped.getSelectionModel().selectFirst();
            

        }

    }
    @FXML
    private void btnSvuotaDest(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Destinatario ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule. This block uses editText_codiceeidentificativodest and
        // cmbx_linguadescrdest1, which are declared at the end of the class.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

            editText_codicedest.setText("");
            editText_codiceeoridest.setText("");
            editText_denominazionedest.setText("");
            editText_capdest.setText("");
            editText_codiceeidentificativodest.setText("");
            editText_indirizzodest.setText("");
            editText_cittadest.setText("");
            editText_numerocivicodest.setText("");
            cmbx_linguadescrdest1.getSelectionModel().selectFirst();

        }

    }
        @FXML
    private void btnSvuotaLDest(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Luogo di Destinazione ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule. Only the place-of-delivery fields and their language combo are
        // touched.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
           
           editText_codiceldest.setText("");
            editText_denominazioneldest.setText("");
            editText_identificativoldest.setText("");
            editText_capldest.setText("");
            editText_indirizzoldest.setText("");
            editText_cittaldest.setText("");
            editText_numerocivicoldest.setText("");
            cmbx_linguadescrldest.getSelectionModel().selectFirst();
            

        }

    }
    @FXML
    private void btnSvuotaAzTrasp(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Azienda di Trasporto ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule. The street-number field for this block is
        // editText_numeroaztrasp.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            
            editText_codiceaziendatrasp.setText("");
            editText_denominazioneaztrasp.setText("");
            editText_identificativoaztrasp.setText("");
            editText_capaztrasp.setText("");
            editText_indirizzoaztrasp.setText("");
            editText_cittaaztrasp.setText("");
            editText_numeroaztrasp.setText("");
            cmbx_linguatrasp.getSelectionModel().selectFirst();

        }

    }
      @FXML
    private void btnSvuotaPrimoTrasp(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Svuotare tutti i campi Primo Trasportatore ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // Same confirmation rule. Only the first-carrier fields and their language combo are
        // touched.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            
            editText_codiceprimotrasp.setText("");
            editText_identificativoprimotrasp.setText("");
            editText_denominazioneprimotrasp.setText("");
            editText_capprimotrasp.setText("");
            editText_indirizzoprimotrasp.setText("");
            editText_cittaprimotrasp.setText("");
            editText_numerocivicoprimotrasp.setText("");
            cmbx_linguadescrprimotrasp.getSelectionModel().selectFirst();

        }

    }
    
      // Code field listeners: once a 3-character code is typed, the matching subject is looked up
      private void onCodicePrimoTraspChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // The lookup runs only when the new text is exactly 3 characters long, so shorter or
            // longer input never triggers a search. Typing a fourth character does not search
            // again.
            if (!newValue.equals("") && newValue.length() == 3) {
                // This reads the field's current text and trims it. A 3-character value with
                // surrounding spaces, such as " A1", is therefore searched as "A1".
                String codice = editText_codiceprimotrasp.getText().trim();
                ricercaSoggettoPrimoTrasp(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            // Any failure in the lookup is shown in an error dialog instead of propagating out of
            // the listener. The typed text stays in the field.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }
             private void onCodiceAzTraspChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The trimmed text of the transport company
            // code field is the value searched.
            if (!newValue.equals("") && newValue.length() == 3) {
                String codice = editText_codiceaziendatrasp.getText().trim();
                ricercaSoggettoAzTrasp(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }  
     private void onCodiceLDestChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The place-of-delivery code feeds
            // ricercaSoggettoLConsegna.
            if (!newValue.equals("") && newValue.length() == 3) {
                String codice = editText_codiceldest.getText().trim();
                ricercaSoggettoLConsegna(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }      
     private void onCodiceLSpedChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The place-of-dispatch code feeds
            // ricercaSoggettoLSpedizione.
            if (!newValue.equals("") && newValue.length() == 3) {
                String codice = editText_codicelsped.getText().trim();
                ricercaSoggettoLSpedizione(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }    
    
    private void onCodiceDestChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The consignee code feeds ricercaSoggettoDest.
            if (!newValue.equals("") && newValue.length() == 3) {
                String codice = editText_codicedest.getText().trim();
                ricercaSoggettoDest(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }

    private void onCodiceSpedChanged(ObservableValue observable, String oldValue, String newValue) {

        try {

            // Triggers only on exactly 3 characters. The sender code feeds ricercaSoggettoSped.
            if (!newValue.equals("") && newValue.length() == 3) {
                String codice = editText_codicesped.getText().trim();
                ricercaSoggettoSped(codice,RICERCA_BELBEZO_MEXAL);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }

    }
   /**
    * Consignee identifier field, cleared by btnSvuotaDest together with the other consignee
    * fields.
    */
   @FXML
    private TextField editText_codiceeidentificativodest;
    /**
     * Consignee language combo, reset to its first entry by btnSvuotaDest.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrdest1;
}
