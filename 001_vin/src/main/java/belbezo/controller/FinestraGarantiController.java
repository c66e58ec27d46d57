/*
 * Controller for a modal JavaFX form that collects the data of one guarantor subject (code, name,
 * address, house number, postcode, city, identification code, VAT number and description
 * language). The guarantor can be typed in by hand or picked from a search window, which opens
 * from a button or when exactly three characters are typed into the code field. The language combo
 * is filled from the belbezo_t_001 table through the shared server connection of
 * FXMLDocumentController. btnSalva copies the fields into plain string fields, checks them with
 * Condizioni, and closes the window only when no check fails, so the caller can read the values
 * back through the getters.
 */
package belbezo.controller;

import belbezo.classi.Condizioni;
import belbezo.classi.Regole;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class FinestraGarantiController implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TextField editText_codice;
    @FXML
    private TextField editText_denominazione;
    @FXML
    private TextField editText_cap;
    @FXML
    private TextField editText_codiceidentificativo;
    @FXML
    private TextField editText_indirizzo;
    @FXML
    private TextField editText_numerocivico;
    @FXML
    private TextField editText_citta;
    @FXML
    private TextField editText_piva;
    @FXML
    private JFXButton btn_salva;

    /**
     * Flag read from the Belbezo parameters in initialize and passed to every search, both to
     * configure the search controller and to run its lookup.
     */
    boolean RICERCA_BELBEZO_MEXAL = false;
    /**
     * Guard set while a search result is written into editText_codice, so that the code listener
     * does not open another search for that text.
     */
    private boolean codiceDaRicerca = false;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescr;

    /**
     * Items for the language combo; fillComboBoxLinguadescr rebuilds it with a leading null entry,
     * so the combo offers a blank choice first.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t_001 = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    @FXML
    private StackPane stack;

    public AnchorPane getParent() {
        return parent;
    }

    /**
     * Loads the language codes and descriptions into the combo behind a "loading" dialog; it reads
     * btn_salva's window, so the form must already be shown when it is called.
     */
    private void fillComboBoxLinguadescr() {

        wd = new WorkIndicatorDialog(btn_salva.getScene().getWindow(), "Caricamento in corso...");
        // Runs when the task ends: a message stored in wd.labelWord by the task's catch block is
        // shown as an error toast, and the list is attached to the combo whether or not loading
        // failed.
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast((wd.labelWord), "ERRORE", "ERRORE");
            }

            cmbx_linguadescr.setItems(lista_t_001);
        });

        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";
                String strJson = "";

                // Builds a one-statement request: each parallel list holds one entry (the SELECT,
                // its type "select", a lastID of false and a dimension of 0), and makeStringJsonDB
                // packs them into the JSON sent as "dbInteraction#@" plus that JSON.
                lastID.add(false);
                lista_t_001.clear();
                lista_t_001.add(null);

                String str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";

                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // A reply containing "#ERR:" is skipped silently, leaving only the leading null
                // entry; otherwise each record of the returned array becomes one code/description
                // item, in description order.
                if (!data_select.contains("#ERR:")) {
                    //RICEVO IL JSONARRAY
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    //CICLO L'ARRAY DEI RECORDSET QUINDI LE RIGHE RESTITUITE
                    for (int i = 0; i < arrayJson.length(); i++) {

                        //RICEVO U JSON OBJECT CON UN SINGOLO RECORD
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // The code is read with get().toString() so a numeric column still yields
                        // a string, while the description must be a JSON string.
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");

                        lista_t_001.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            // The task's own return value is not used by the end notification shown here.
            return 1;
        });

    }

    /**
     * Reads the search flag, wires the three-character auto-search on the code field and schedules
     * the combo load; if the parameter map has no Boolean under "RICERCA_BELBEZO_MEXAL", the cast
     * throws and the empty catch skips both the listener and the combo load.
     */
    @SuppressWarnings("unchecked")
    public void initialize(java.net.URL url, java.util.ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParametersBelbezo();
            RICERCA_BELBEZO_MEXAL = (boolean) lis.get("RICERCA_BELBEZO_MEXAL");

            // un codice di 3 caratteri avvia la ricerca del soggetto garante
            editText_codice.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    // Searches only when exactly three characters have been typed; text set from
                    // a search result does not start a new search.
                    if (!newValue.equals("") && !codiceDaRicerca) {
                        // Only a length of exactly three triggers a search: typing "ABC" opens it
                        // with "ABC", a fourth character does not, and deleting back to three
                        // opens it again; the text is trimmed first, so " AB" searches for "AB".
                        if (newValue.length() == 3) {
                            String codice = editText_codice.getText().trim();
                            ricercaSoggettoGarante(codice, RICERCA_BELBEZO_MEXAL);
                        }
                    }

                } catch (Exception ex) {
                    // Exceptions from the search are shown in an error alert rather than escaping
                    // the listener.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            // FXMLLoader calls initialize before the root is placed in a scene, so the combo load
            // is deferred until btn_salva has a scene and window to attach the dialog to.
            javafx.application.Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    fillComboBoxLinguadescr();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * The getters return the values last captured by btnSalva or by a search; each is an empty
     * string until then, and lingua_descr holds the selected combo item's code, not its
     * description.
     */
    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getCitta() {
        return citta;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public String getCodice_identificativo() {
        return codice_identificativo;
    }

    public void setCodice_identificativo(String codice_identificativo) {
        this.codice_identificativo = codice_identificativo;
    }

    public String getNumero_civico() {
        return numero_civico;
    }

    public void setNumero_civico(String numero_civico) {
        this.numero_civico = numero_civico;
    }

    public String getEori() {
        return eori;
    }

    public void setEori(String eori) {
        this.eori = eori;
    }

    public String getPiva() {
        return piva;
    }

    public void setPiva(String piva) {
        this.piva = piva;
    }

    /**
     * Closes without validating; the string fields keep whatever a search or a failed save last
     * stored in them.
     */
    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    /**
     * Guarantor type set by the caller and passed to every C018, C019 and C020 check in btnSalva.
     */
    String tipologia_garanti = "";

    public void setTipologia_garanti(String tipologia_garanti) {
        this.tipologia_garanti = tipologia_garanti;
    }

    /**
     * Validation messages of the current save; cleared at the start of each btnSalva call.
     */
    List<String> errori = new ArrayList<>();

    /**
     * ************************************************************************************************************
     * I dati di ritorno popolati per la restituzione
     */
    String codice = "";
    String cap = "";
    String descrizione = "";
    String indirizzo = "";
    String citta = "";
    String lingua_descr = "";
    String codice_identificativo = "";
    String numero_civico = "";
    String eori = "";
    String piva = "";

    /**
     * Source of the rule texts shown by btnR014 and btnR015.
     */
    Regole regole = new Regole();

    @FXML
    private void btnSalva(ActionEvent event) {
        CodiceDescrizioneComboBox drt;
        errori.clear();
        codice = editText_codice.getText().trim();
        cap = editText_cap.getText().trim();
        descrizione = editText_denominazione.getText().trim();
        indirizzo = editText_indirizzo.getText().trim();
        citta = editText_citta.getText().trim();
        lingua_descr = "";
        drt = cmbx_linguadescr.getSelectionModel().getSelectedItem();
        if (drt != null) {
            lingua_descr = drt.getCodice();
        }
        codice_identificativo = editText_codiceidentificativo.getText().trim();
        numero_civico = editText_numerocivico.getText().trim();
        eori = "";
        piva = editText_piva.getText().trim();

        Condizioni cond = new Condizioni();
        String ret = "";

        // Each check returns a string; any result containing "#ERR:" is trimmed of its first four
        // characters, prefixed with the field label and collected, so every failing check is
        // reported rather than only the first.
        ret = cond.C018(tipologia_garanti, codice_identificativo);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Codice accisa) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        ret = cond.C018(tipologia_garanti, piva);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Partita Iva) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        // Name, address, postcode and city each go through C020, together with the identification
        // code, and then C019, so a single field can add two messages.
        ret = cond.C020(tipologia_garanti, codice_identificativo, descrizione);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Denominazione) " + ret.substring(4, ret.length());
            errori.add(ret);
        }
        ret = cond.C019(tipologia_garanti, descrizione);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Denominazione) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        ret = cond.C020(tipologia_garanti, codice_identificativo, indirizzo);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Indirizzo) " + ret.substring(4, ret.length());
            errori.add(ret);
        }
        ret = cond.C019(tipologia_garanti, indirizzo);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Indirizzo) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        // The house number is checked together with the address, not on its own.
        ret = cond.C021(indirizzo, numero_civico);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Numero Civico) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        ret = cond.C020(tipologia_garanti, codice_identificativo, cap);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Cap) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        ret = cond.C019(tipologia_garanti, cap);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Cap) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        ret = cond.C020(tipologia_garanti, codice_identificativo, citta);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Città) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        ret = cond.C019(tipologia_garanti, citta);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Città) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        // Counts the non-empty fields among the seven text values for the language check; for
        // example, only name and city filled gives size 2 when C012 is called with the selected
        // language code.
        int size = 0;
        if (!codice_identificativo.equals("")) {
            size += 1;
        }
        if (!piva.equals("")) {
            size += 1;
        }
        if (!descrizione.equals("")) {
            size += 1;
        }
        if (!indirizzo.equals("")) {
            size += 1;
        }
        if (!numero_civico.equals("")) {
            size += 1;
        }
        if (!citta.equals("")) {
            size += 1;
        }
        if (!cap.equals("")) {
            size += 1;
        }

        ret = cond.C012(lingua_descr, size);
        if (ret.contains("#ERR:")) {
            ret = "Garanti (Lingua descrizione) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        // All collected messages are shown in one error alert, one per line joined with CRLF,
        // skipping null entries; returning here leaves the window open for corrections.
        if (errori.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < errori.size(); i++) {
                String s = errori.get(i);
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", builder.toString());
            return;
        }

        // Reached only when no check added a message; closing the stage ends the caller's wait for
        // this form, if it opened the form with showAndWait.
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void btnRicerca(ActionEvent event) {
        try {
            ricercaSoggettoGarante("", RICERCA_BELBEZO_MEXAL);

        } catch (Exception ex) {
            Logger.getLogger(FinestraGarantiController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public String getLingua_descr() {
        return lingua_descr;
    }

    /**
     * Opens the SearchCliente view on the "garante" table as an application-modal child of this
     * form, optionally preloaded with the typed text, and blocks until it closes. IOException
     * while loading the view is printed to standard output, and other exceptions go back to the
     * caller.
     */
    private void ricercaSoggettoGarante(String cerca, boolean RICERCA_BELBEZO_MEXAL) {

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
            Pane pane = loader.load();
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("CLIENTI/FORNITORI");

            Scene scene = new Scene(pane);
            stage.setScene(scene);

            SearchSoggettoEAD controller = loader.getController();
            controller.setNAME_OF_TABLE("garante");
            controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);

            if (!cerca.equals("")) {
                controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
            }

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(editText_codice.getScene().getWindow());
            stage.setResizable(false);
            stage.showAndWait();

            // A null or empty code from the search window means nothing was chosen, and the form
            // is left untouched.
            if (controller.getCodice() != null && !controller.getCodice().equals("")) {

                codice = controller.getCodice();
                cap = controller.getCap();
                descrizione = controller.getDescrizione();
                indirizzo = controller.getIndirizzo();
                citta = controller.getCitta();
                lingua_descr = controller.getLingua_descr();
                codice_identificativo = controller.getCodice_identificativo();
                numero_civico = controller.getNumero_civico();
                eori = controller.getEori();
                piva = controller.getpIva();
                // The returned values are copied into the fields immediately, while the form's
                // controls are updated in a later pulse; eori is kept but has no control to show
                // it.
                javafx.application.Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        // The language is selected with a new item built from the code and the
                        // description looked up for it, so selection depends on how
                        // CodiceDescrizioneComboBox compares items; a JSON error is only logged
                        // and leaves the previous selection.
                        if (!lingua_descr.equals("")) {
                            try {
                                String valore_linguadescr = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
                                CodiceDescrizioneComboBox drt = new CodiceDescrizioneComboBox(lingua_descr, valore_linguadescr);
                                cmbx_linguadescr.getSelectionModel().select(drt);
                            } catch (JSONException ex) {
                                Logger.getLogger(FinestraGarantiController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        }

                        editText_cap.setText(cap);
                        editText_citta.setText(citta);
                        // The try/finally resets the guard even if setText throws, so later manual
                        // typing can still start a search.
                        codiceDaRicerca = true;
                        try {
                            editText_codice.setText(codice);
                        } finally {
                            codiceDaRicerca = false;
                        }
                        editText_codiceidentificativo.setText(codice_identificativo);
                        editText_denominazione.setText(descrizione);
                        editText_indirizzo.setText(indirizzo);
                        editText_numerocivico.setText(numero_civico);
                        editText_piva.setText(piva);

                    }
                });
            }

        } catch (IOException ex) {
            System.out.println(ex.toString());
        }

    }

    @FXML
    private void btnPulisci(ActionEvent event) {

        javafx.application.Platform.runLater(new Runnable() {
            @Override
            public void run() {
                editText_cap.setText("");
                editText_citta.setText("");
                editText_codice.setText("");
                editText_codiceidentificativo.setText("");
                editText_denominazione.setText("");
                editText_indirizzo.setText("");
                editText_numerocivico.setText("");
                editText_piva.setText("");

            }
        });
    }

    @FXML
    private void btnR014(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R014(), "R014", "information");
    }

    @FXML
    private void btnR015(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R015(), "R015", "information");
    }

}
