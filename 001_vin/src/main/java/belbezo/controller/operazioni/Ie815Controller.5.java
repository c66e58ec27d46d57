package belbezo.controller.operazioni;

import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.controller.SearchSoggettoEAD;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipodestinazione;

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_responsabiletrasp;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrsped;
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
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfaggtrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguatrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrprimotrasp;

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipologiaspeddaae;

    ObservableList<CodiceDescrizione> lista_t014 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_linguadescr = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tipodest = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_resptrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tipsped = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_nazioneaccisa = FXCollections.observableArrayList();

    /**
     * Classe utilizzata per gli task lazy
     */
    WorkIndicatorDialog wd = null;

    boolean PRENDI_CIVICO_INDIRIZZO = false;

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipomessaggio;
    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    @FXML
    private TextField editText_codiceeidentificativodest;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrdest1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_nazioneimpaccisa;

    String nazione_accisa = "";

    /**
     * Query di ricerca per destinatario
     *
     * @param cerca - codice destinatario
     * @throws FileNotFoundException
     * @throws IOException
     * @throws URISyntaxException
     * @throws JSONException
     */
    private void ricercaSoggettoDest(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException,
            FileNotFoundException, URISyntaxException, JSONException {

        // The search window is built fresh on every call from SearchCliente.fxml, so the values
        // read back afterwards always come from this dialog instance and never from an earlier
        // search.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));

        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = (SearchSoggettoEAD) loader.getController();

        // An empty search code opens the dialog with no preset filter. Any other code is passed on
        // together with the flag that picks the lookup source.
        if (!cerca.equals("")) {
            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("destinatario");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        // The dialog is application modal and owned by this window, and showAndWait blocks here
        // until it closes. Everything below therefore runs after the user has picked a subject or
        // closed the dialog.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codicedest.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        //RECUPERO I PARAMETRI
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descr = controller.getLingua_descr();
        //lingua sconosciuta: si usa l'italiano
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
        if (finder.equals("")) {
            lingua_descr = "it";
        }

        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();

//PROVA DI PRENDERE IL CIVICO DALL'INDIRIZZO            
        if (PRENDI_CIVICO_INDIRIZZO) {
            String chiave, valore;
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    chiave = entry.getKey().toString();
                    valore = entry.getValue().toString();

                    // Only the keys "indirizzo" and "numero_civico" are used. Any other key in the
                    // returned map is ignored.
                    switch (chiave) {
                        case "indirizzo":
                            indirizzo = valore;
                            break;
                        case "numero_civico":
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        default:

                    }
                }
            }
        }

        // House number and address go into the recipient fields even when the user closed the
        // dialog with an empty code. The other recipient fields are filled only when a code is
        // present.
        editText_numerocivicodest.setText(numero_civico);
        editText_indirizzodest.setText(indirizzo);

        // An empty code means nothing was selected. In that case the remaining recipient and
        // delivery place fields keep their previous contents, and the excise nation is not
        // recomputed.
        if (!codice.equals("")) {

            // The 7a identifier is looked up for the current company and sub-company. When it is
            // non-empty, the delivery place fields are filled with the same data as the recipient.
            String identificativo7a = FXMLDocumentController.ricerca.getCodiceIdentificativo7a(codice, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ);

            String descr_lingua = "";
            // This check repeats the enclosing one, so inside this block descr_lingua is always
            // looked up.
            if (!codice.equals("")) {
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            }
            if (!identificativo7a.equals("")) {
                editText_numerocivicoldest.setText(numero_civico);
                editText_indirizzoldest.setText(indirizzo);
            }

            // One language item is built here and selected in both the recipient combo and the
            // delivery place combo. Selection is cleared first so the combo shows the newly
            // selected item.
            CodiceDescrizioneComboBox l = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);
            // These field updates are queued with Platform.runLater. They may therefore be applied
            // after calcolaAccisa below has been called. The address and house number fields above
            // are set directly instead.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    editText_codiceeidentificativodest.setText(codice_identificativo);
                    cmbx_linguadescrdest1.getSelectionModel().clearSelection();
                    cmbx_linguadescrdest1.getSelectionModel().select(l);

                    editText_codicedest.setText(codice);
                    editText_capdest.setText(cap);
                    editText_denominazionedest.setText(descrizione);
                    editText_cittadest.setText(citta);
                    editText_codiceeoridest.setText(eori);

                    if (!identificativo7a.equals("")) {
                        editText_identificativoldest.setText(identificativo7a);
                        cmbx_linguadescrldest.getSelectionModel().clearSelection();
                        cmbx_linguadescrldest.getSelectionModel().select(l);

                        editText_codiceldest.setText(codice);
                        editText_capldest.setText(cap);
                        editText_denominazioneldest.setText(descrizione);
                        editText_cittaldest.setText(citta);
                    }

                }
            });

            // The first two characters of the identification code are passed as the nation code,
            // for example "IT12345" gives "IT". This assumes the code is at least two characters
            // long, otherwise substring throws. The local variable hides the field nazione_accisa,
            // so the field is not changed here.
            if (!codice_identificativo.equals("")) {
                String nazione_accisa = codice_identificativo.substring(0, 2);
                calcolaAccisa(null, nazione_accisa);
            }

        }

    }

    /**
     * Metodo che carica le varie linguadescr nelle relative comboBox nel main
     * Task dell'operazione
     */
    private void fillComboBoxLinguadescr() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola le comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            // The end notification reads wd when it runs, not when it was registered. labelWord
            // holds the message of the exception caught in the background task, and an empty or
            // null value means no error.
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            // All seven language combos share the same observable list, so a later reload of
            // lista_linguadescr updates every one of them.
            cmbx_linguatrasp.setItems(lista_linguadescr);
            cmbx_linguadescrdest1.setItems(lista_linguadescr);
            cmbx_linguainfaggtrasp.setItems(lista_linguadescr);
            cmbx_linguadescrldest.setItems(lista_linguadescr);
            cmbx_linguadescrlsped.setItems(lista_linguadescr);
            cmbx_linguadescrprimotrasp.setItems(lista_linguadescr);
            cmbx_linguadescrsped.setItems(lista_linguadescr);

            fillComboBoxTipoDest();
            fillComboBoxT014();

            fillComboBoxNazioneAccisa();

        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                lista_linguadescr.clear();
                // The leading null item lets the user pick no language. When the result contains
                // "#ERR:" or an exception occurs, this null item may be the only entry left.
                lista_linguadescr.add(null);

//QUERY PER PRENDERE TUTTE LE LINGUE
                String query = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                // Builds a single select request. Every parallel list (type, SQL, array length,
                // last ID flag) holds exactly one element at the same index. Changing one list
                // without the others would misalign the request.
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // A reply containing "#ERR:" is treated as a failure. The list then stays as
                // cleared above, and no message is shown, because labelWord is set only by
                // exceptions.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.getString("codice");
                        String descrizione = rec.getString("descrizione");
                        lista_linguadescr.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica i tipi messaggio (belbezo_t_014) nella relativa comboBox
     */
    private void fillComboBoxT014() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_tipomessaggio.setItems(lista_t014);
            cmbx_tipomessaggio.getSelectionModel().selectFirst();

        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";
                lastID.add(false);
                lista_t014.clear();
                String query = "SELECT codice,descrizione FROM belbezo_t_014 ORDER BY descrizione DESC";

                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // The code is read as an Object and converted with toString, so numeric
                        // codes in the JSON are accepted as well as strings.
                        Object objCodice = rec.get("codice");
                        String codice = objCodice.toString();

                        String descrizione = rec.getString("descrizione");
                        lista_t014.add(new CodiceDescrizione(codice, descrizione));

                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica le nazioni (belbezo_t_a06) nella relativa comboBox
     */
    private void fillComboBoxNazioneAccisa() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_nazioneimpaccisa.setItems(lista_nazioneaccisa);

        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                lista_nazioneaccisa.clear();
                // The leading null item allows the nation to be left unset.
                lista_nazioneaccisa.add(null);

//QUERY PER PRENDERE TUTTE LE NAZIONI
                String query = "SELECT codice,descrizione FROM belbezo_t_a06 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString().toUpperCase();
                        String descrizione = rec.getString("descrizione");
                        lista_nazioneaccisa.add(new CodiceDescrizione(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica i tipi destinazione (belbezo_t_015) nella relativa comboBox
     */
    private void fillComboBoxTipoDest() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_tipodestinazione.setItems(lista_tipodest);

            fillComboBoxUnitaMisuraTrasp();

        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                lista_tipodest.clear();
                // The leading null item allows the destination type to be left empty.
                lista_tipodest.add(null);

                String query = "SELECT codice,descrizione FROM belbezo_t_015 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        Object objCodice = rec.get("codice");
                        String codice = objCodice.toString();

                        String descrizione = rec.getString("descrizione");
                        lista_tipodest.add(new CodiceDescrizione(codice, descrizione));

                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica le tipologie speditore (belbezo_t_017) nella relativa comboBox
     */
    private void fillComboBoxTipologiaSpeditore() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_tipologiaspeddaae.setItems(lista_tipsped);
            cmbx_tipologiaspeddaae.getSelectionModel().selectFirst();

            fillComboBoxTipologiaGarante();
        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                // No null item is added, so when rows exist a speditore type is always
                // preselected.
                lista_tipsped.clear();
                String query = "SELECT codice,descrizione FROM belbezo_t_017 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        Object objCodice = rec.get("codice");
                        String codice = objCodice.toString();

                        String descrizione = rec.getString("descrizione");
                        lista_tipsped.add(new CodiceDescrizione(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Metodo che carica i responsabili del trasporto (belbezo_t_016) nella relativa comboBox
     */
    private void fillComboBoxResponsabilitaTrasp() {

        //richiama la classe che esegue i task lazy passando il riferimento alla tabella per il focus
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");

        //a fine task mostra l'eventuale errore e popola la comboBox
        //noinspection UnusedParameters
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_responsabiletrasp.setItems(lista_resptrasp);

            fillComboBoxCodiceModalitaTrasp();
        });

        //dopo aver creato il task, lo lancia in background
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String strJson;
                String data_select = "";

                lastID.add(false);
                lista_resptrasp.clear();
                // The leading null item allows the transport responsible to be left empty.
                lista_resptrasp.add(null);

                String query = "SELECT codice,descrizione FROM belbezo_t_016 ORDER BY descrizione ASC";
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        Object objCodice = rec.get("codice");
                        String codice = objCodice.toString();

                        String descrizione = rec.getString("descrizione");
                        lista_resptrasp.add(new CodiceDescrizione(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

}
