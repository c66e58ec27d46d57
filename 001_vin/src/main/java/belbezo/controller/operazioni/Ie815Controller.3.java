package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableDettDAA;
import belbezo.controller.SearchSoggettoEAD;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.controller.FXMLDocumentController;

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
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;
    @FXML
    private TextField editText_codicecontogarsped;
    @FXML
    private TextField editText_tipologiagarsped;
    @FXML
    private TextField editText_importogarsped;
    @FXML
    private TextField editText_codicecontogardest;
    @FXML
    private TextField editText_tipologiagardest;
    @FXML
    private TextField editText_importogardest;
    @FXML
    private TextField editText_codicecontogartrasp;
    @FXML
    private TextField editText_tipologiagartrasp;
    @FXML
    private TextField editText_importogartrasp;
    @FXML
    private TextField editText_codicecontogarprop;
    @FXML
    private TextField editText_tipologiagarprop;
    @FXML
    private TextField editText_importogarprop;

    ObservableList<CodiceDescrizione> lista_ta03 = FXCollections.observableArrayList();

    ObservableList<ColumnTableDettDAA> lista_dettdaa = FXCollections.observableArrayList();
    
    boolean flg_modifica = false;
    boolean PRENDI_CIVICO_INDIRIZZO = false;

    /**
     * Recomputes the total excise of the detail rows and writes it into the guarantee block picked
     * by the guarantor type; the other three amount fields are cleared. A null type falls back to
     * the combo's current selection, and a type with no code matches no case, so no field changes.
     * Any failure, for example a quantity that is not a number, is swallowed, and the fields may
     * stay partly updated.
     */
    private void calcolaAccisa(CodiceDescrizioneComboBox newValuew,String nazione_accisa) {
        try {
            CodiceDescrizioneComboBox newValue = newValuew;
            String codice = "";
            if (newValue == null) {
                newValue = cmbx_tipologiagaranti.getSelectionModel().getSelectedItem();
            }
            if (newValue != null) {
                codice = newValue.getCodice();
            }
            BigDecimal importo_accisa = new BigDecimal(0);
            // An empty nation means no recalculation: the excise already stored on each row is
            // summed, and a blank value counts as zero.
            if (nazione_accisa.equals("")) {  // NESSUNA NAZIONE SELEZIONATA: SOMMO L'ACCISA GIA' PRESENTE NELLE RIGHE
                for (int i = 0; i < lista_dettdaa.size(); i++) {
                    String accisa = lista_dettdaa.get(i).getColumn_accisa();
                    if (accisa.equals("")) {
                        accisa = "0";
                    }
                    BigDecimal imp = new BigDecimal(accisa);
                    importo_accisa = imp.add(importo_accisa).setScale(2, RoundingMode.HALF_UP);
                }
            } else {
                for (int i = 0; i < lista_dettdaa.size(); i++) {
                    String cpa = lista_dettdaa.get(i).getColumn_cpa();
                    String grado_alcolico = lista_dettdaa.get(i).getColumn_gradoalcolico();
                    String grado_plato = lista_dettdaa.get(i).getColumn_gradoplato();
                    String qta = lista_dettdaa.get(i).getColumn_quantita();

                    // PER LA BIRRA (B000) SI USA IL GRADO PLATO
                    BigDecimal accisa = new BigDecimal(0);
                    // Beer rows (B000) are taxed on the Plato grade, all other products on the
                    // alcoholic strength.
                    if (cpa.equals("B000")) {
                        accisa = calcolaAccisaNazione(nazione_accisa, cpa, grado_plato, new BigDecimal(qta));
                    } else {
                        accisa = calcolaAccisaNazione(nazione_accisa, cpa, grado_alcolico, new BigDecimal(qta));
                    }

                    // The computed excise is written back into each row, so the rows hold the new
                    // per-row values even when the dialog later keeps the old total.
                    lista_dettdaa.get(i).setColumn_accisa(accisa.toString());

                    // Only positive row amounts enter the total; zero or negative results are
                    // stored on the row but not added.
                    if (accisa.doubleValue() > 0) {
                        importo_accisa = accisa.add(importo_accisa);
                    }

                }
            }
            // The total is rounded to two decimals half-up, e.g. 12.345 + 3.1 = 15.445 becomes
            // 15.45, so the field text and the comparison with the existing amount use cents.
            importo_accisa = importo_accisa.setScale(2, RoundingMode.HALF_UP);
            String importosped = editText_importogarsped.getText().trim();
            String importodest = editText_importogardest.getText().trim();
            String importoprimo = editText_importogarprop.getText().trim();
            String importotrasp = editText_importogartrasp.getText().trim();

            // Blank amount fields are read as zero so that new BigDecimal does not throw when they
            // are compared with the new total.
            if (importodest.equals("")) {
                importodest = "0";
            }
            if (importoprimo.equals("")) {
                importoprimo = "0";
            }
            if (importotrasp.equals("")) {
                importotrasp = "0";
            }
            if (importosped.equals("")) {
                importosped = "0";
            }
            String importo = "";
            switch (codice) {
                // Code 1 is the consignor (SPEDIZIONE) block; cases 2, 3 and 4 repeat the same
                // pattern for transport, first buyer and consignee.
                case "1":
                    //SPEDIZIONE
                    if (flg_modifica == true) {
                        // Amounts are compared as doubles, so 10.5 and 10.50 count as equal and
                        // raise no prompt; only a real difference in value triggers the
                        // confirmation.
                        if (importo_accisa.doubleValue() != new BigDecimal(importosped).doubleValue()) {
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Aggiornare l'importo del conto " + newValue.getDescrizione() + " ? \nPrecedente:"
                                    + importosped + "\nNuovo:" + importo_accisa.toString());
                            dialogim.setContentText("Password (PROCEDI):");
                            Optional<String> resultim = dialogim.showAndWait();
                            if (resultim.isPresent()) {
                                // Only the exact word PROCEDI, surrounding spaces ignored,
                                // replaces the stored amount; any other text, or closing the
                                // dialog, keeps the previous figure.
                                if (resultim.get().trim().trim().equals("PROCEDI")) {
                                    importo = importo_accisa.toString();
                                } else {
                                    importo = importosped;
                                }
                            } else {
                                importo = importosped;
                            }
                        } else {
                            importo = importosped;
                        }
                        editText_importogarsped.setText(importo);
                        editText_importogardest.setText("");
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText("");
                    } else {
                        // For a new document the account code and account type come from the
                        // lookup for the current ICQRF code and go into this block only; the other
                        // blocks are emptied.
                        String conto = FXMLDocumentController.ricerca.getCodiceContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        String tipo_conto = FXMLDocumentController.ricerca.getCodiceTipoContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        editText_codicecontogartrasp.setText("");
                        editText_codicecontogarsped.setText(conto);
                        editText_codicecontogarprop.setText("");
                        editText_codicecontogardest.setText("");
                        editText_tipologiagarsped.setText(tipo_conto);
                        editText_tipologiagardest.setText("");
                        editText_tipologiagarprop.setText("");
                        editText_tipologiagartrasp.setText("");
                        editText_importogarsped.setText(importo_accisa.toString());
                        editText_importogardest.setText("");
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText("");
                    }
                    // With a zero total no guarantee account is needed, so the account code is
                    // cleared; the type and the amount text stay.
                    if (importo_accisa.doubleValue() == 0) {
                        editText_codicecontogarsped.setText("");
                    }
                    break;

                case "2":
                    //TRASPORTO
                    if (flg_modifica == true) {
                        if (importo_accisa.doubleValue() != new BigDecimal(importotrasp).doubleValue()) {
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Aggiornare l'importo del conto " + newValue.getDescrizione() + " ? \nPrecedente:"
                                    + importotrasp + "\nNuovo:" + importo_accisa.toString());
                            dialogim.setContentText("Password (PROCEDI):");
                            Optional<String> resultim = dialogim.showAndWait();
                            if (resultim.isPresent()) {
                                if (resultim.get().trim().trim().equals("PROCEDI")) {
                                    importo = importo_accisa.toString();
                                } else {
                                    importo = importotrasp;
                                }
                            } else {
                                importo = importotrasp;
                            }
                        } else {
                            importo = importotrasp;
                        }
                        editText_importogarsped.setText("");
                        editText_importogardest.setText("");
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText(importo);
                    } else {
                        String conto = FXMLDocumentController.ricerca.getCodiceContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        String tipo_conto = FXMLDocumentController.ricerca.getCodiceTipoContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        editText_tipologiagarsped.setText("");
                        editText_tipologiagardest.setText("");
                        editText_tipologiagarprop.setText("");
                        editText_tipologiagartrasp.setText(tipo_conto);
                        editText_codicecontogartrasp.setText(conto);
                        editText_codicecontogarsped.setText("");
                        editText_codicecontogarprop.setText("");
                        editText_codicecontogardest.setText("");
                        editText_importogarsped.setText("");
                        editText_importogardest.setText("");
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText(importo_accisa.toString());
                    }
                    if (importo_accisa.doubleValue() == 0) {
                        editText_codicecontogartrasp.setText("");
                    }
                    break;

                case "3":
                    //PRIMO ACQUIRENTE
                    if (flg_modifica == true) {

                        if (importo_accisa.doubleValue() != new BigDecimal(importoprimo).doubleValue()) {
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Aggiornare l'importo del conto " + newValue.getDescrizione() + " ? \nPrecedente:"
                                    + importoprimo + "\nNuovo:" + importo_accisa.toString());
                            dialogim.setContentText("Password (PROCEDI):");
                            Optional<String> resultim = dialogim.showAndWait();
                            if (resultim.isPresent()) {
                                if (resultim.get().trim().trim().equals("PROCEDI")) {
                                    importo = importo_accisa.toString();
                                } else {
                                    importo = importoprimo;
                                }
                            } else {
                                importo = importoprimo;
                            }
                        } else {
                            importo = importoprimo;
                        }

                        editText_importogarsped.setText("");
                        editText_importogardest.setText("");
                        editText_importogarprop.setText(importo);
                        editText_importogartrasp.setText("");

                    } else {

                        String conto = FXMLDocumentController.ricerca.getCodiceContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        String tipo_conto = FXMLDocumentController.ricerca.getCodiceTipoContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        editText_tipologiagarsped.setText("");
                        editText_tipologiagardest.setText("");
                        editText_tipologiagarprop.setText(tipo_conto);
                        editText_tipologiagartrasp.setText("");
                        editText_codicecontogartrasp.setText("");
                        editText_codicecontogarsped.setText("");
                        editText_codicecontogarprop.setText(conto);
                        editText_codicecontogardest.setText("");
                        editText_importogarsped.setText("");
                        editText_importogardest.setText("");
                        editText_importogarprop.setText(importo_accisa.toString());
                        editText_importogartrasp.setText("");
                    }
                    if (importo_accisa.doubleValue() == 0) {
                        editText_codicecontogarprop.setText("");
                    }
                    break;
                case "4":
                    //DESTINATARIO
                    if (flg_modifica == true) {
                        if (importo_accisa.doubleValue() != new BigDecimal(importodest).doubleValue()) {
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Aggiornare l'importo del conto " + newValue.getDescrizione() + " ? \nPrecedente:"
                                    + importodest + "\nNuovo:" + importo_accisa.toString());
                            dialogim.setContentText("Password (PROCEDI):");
                            Optional<String> resultim = dialogim.showAndWait();
                            if (resultim.isPresent()) {
                                if (resultim.get().trim().trim().equals("PROCEDI")) {
                                    importo = importo_accisa.toString();
                                } else {
                                    importo = importodest;
                                }
                            } else {
                                importo = importodest;
                            }
                        } else {
                            importo = importodest;
                        }
                        editText_importogarsped.setText("");
                        editText_importogardest.setText(importo);
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText("");
                    } else {
                        String conto = FXMLDocumentController.ricerca.getCodiceContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        String tipo_conto = FXMLDocumentController.ricerca.getCodiceTipoContoBelbezo(FXMLDocumentController.GLOBAL_ICQRF);
                        editText_codicecontogartrasp.setText("");
                        editText_codicecontogarsped.setText("");
                        editText_codicecontogarprop.setText("");
                        editText_codicecontogardest.setText(conto);
                        editText_tipologiagarsped.setText("");
                        editText_tipologiagardest.setText(tipo_conto);
                        editText_tipologiagarprop.setText("");
                        editText_tipologiagartrasp.setText("");
                        editText_importogarsped.setText("");
                        editText_importogardest.setText(importo_accisa.toString());
                        editText_importogarprop.setText("");
                        editText_importogartrasp.setText("");
                    }
                    if (importo_accisa.doubleValue() == 0) {
                        editText_codicecontogardest.setText("");
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Despite its name and return type, this method always returns an empty map; its only effect
     * is appending the belbezo_t_a03 rows to lista_ta03, without clearing the list first, so
     * repeated calls add duplicates.
     */
    private HashMap<String, String> getUltimoDisponibileFlusso() throws JSONException {

        HashMap<String, String> ret = new HashMap<>();

        /// Configuro connessione principale
        List<String> tipoSQL = new ArrayList<>();  // TIPO DI OPERAZIONE (select, insert, ...)
        List<String> strSQL = new ArrayList<>();  // VERA QUERY DA ESEGURE SUL DB
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); //DIMENSIONE PARTE DINAMICA QUERY
        List<Boolean> lastID = new ArrayList<>(); // SE SERVE TORNARE ID ULTIMO INSERITO
        String data_select = "";
        lastID.add(false);

        String query = "SELECT codice,descrizione FROM belbezo_t_a03 ORDER BY descrizione ASC";

        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        // The request holds a single select statement: one entry in each parallel list, no
        // last-insert id and no dynamic part.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                        FXMLDocumentController.GLOBAL_PORT,
                                                                            "dbInteraction#@" + strJson);
        // A reply containing "#ERR:" is ignored and the list keeps what it already had; a
        // malformed reply throws JSONException to the caller.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta03.add(new CodiceDescrizione(codice, descrizione));
            }
        }
        return ret;
    }

    /**
     * Reloads lista_ta03 from belbezo_t_a03 ordered by description. The list always starts with one
     * empty code/description entry, even when the server returns an error.
     */
    private void fillLista03() throws JSONException {
        /// Configuro connessione principale
        List<String> tipoSQL = new ArrayList<>();  // TIPO DI OPERAZIONE (select, insert, ...)
        List<String> strSQL = new ArrayList<>();  // VERA QUERY DA ESEGURE SUL DB
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); //DIMENSIONE PARTE DINAMICA QUERY
        List<Boolean> lastID = new ArrayList<>(); // SE SERVE TORNARE ID ULTIMO INSERITO
        String data_select = "";
        lastID.add(false);
        lista_ta03.clear();
        // This empty first entry gives the selection a blank choice.
        lista_ta03.add(new CodiceDescrizione("", ""));
        String query = "SELECT codice,descrizione FROM belbezo_t_a03 ORDER BY descrizione ASC";

        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                            FXMLDocumentController.GLOBAL_PORT,
                                                                            "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta03.add(new CodiceDescrizione(codice, descrizione));
            }
        }  
    }

    // speditore
  
    private void ricercaSoggettoSped(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(Ie815Controller.this.getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchSoggettoEAD controller = (SearchSoggettoEAD) loader.getController();
        controller.setNAME_OF_TABLE("speditore");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        if (!cerca.equals("")) {
            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
        }

        stage.initModality(Modality.APPLICATION_MODAL);
        // The owner is taken from the consignor code field's window, so the form must already be
        // shown when this method is called.
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        // A language code that has no description in table T001 is replaced with "it".
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        String lingua_descr = lingua_descrd;
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();
        // When the option is enabled, an address such as "Via Roma, 12" is split at the comma into
        // street and house number; the parsed number is used only if the search returned none.
        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();
                    switch (chiave) {
                        case "indirizzo":
                            indirizzo = valore;
                            break;
                        case "numero_civico":
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                    }
                }
            }
        }
        editText_indirizzosped.setText(indirizzo);
        editText_numerocivicosped.setText(numero_civico);
        // An empty code means no subject was chosen, so the remaining consignor fields keep their
        // old values.
        if (!codice.equals("")) {
            String descr_lingua = "";
            if (!codice.equals("")) {
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            }
            CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);

            // The combo and text fields are updated on a later FX pulse, after the modal window
            // has closed. The language item is a new object, so select only marks it if
            // CodiceDescrizioneComboBox equality matches an entry in the list.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguadescrsped.getSelectionModel().clearSelection();
                    cmbx_linguadescrsped.getSelectionModel().select(lingua);

                    editText_codicesped.setText(codice);
                    editText_capsped.setText(cap);
                    editText_denominazionesped.setText(descrizione);
                    editText_cittasped.setText(citta);
                    editText_codiceidentifsped.setText(codice_identificativo);
                }
            });

        }
    }
}
