/*
 * Drives a modal JavaFX window that lists documents from the mxdbr tables, lets the user tick a
 * matching set of them and collects destination, ldest and first-carrier data for the import. The
 * filter button builds a SELECT from the toolbar fields, sends it through
 * FXMLDocumentController.sk1Comm as a dbInteraction request and loads the JSON reply into lista,
 * running a second query per document for its article lines. Double-clicking a row ticks it only
 * when checkIfEqual accepts it against the rows already ticked, and ticking fills the dest and
 * ldest fields and mapPrimoTrasp from the anagraphic tables. Save copies the chosen document
 * header and the form into fields and maps exposed by the getters, then closes the stage. Each
 * lookup runs inside a WorkIndicatorDialog task, and list and field updates go through
 * Platform.runLater.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableArticoliImportMX;
import belbezo.classi.ColumnTableImportDocMexal;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * FXML Controller class
 */
public class FinestraImportDocMexalController implements Initializable {

    public FinestraImportDocMexalController() {
    }

    @FXML
    private AnchorPane parent;
    @FXML
    private StackPane stack;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private JFXDatePicker toll_dadata;
    @FXML
    private JFXDatePicker toll_adata;
    @FXML
    private JFXComboBox<String> toll_sigla;
    @FXML
    private JFXTextField toll_serie;
    @FXML
    private JFXTextField toll_numero;
    @FXML
    private JFXTextField toll_codclifor;
    /**
     * Shows the items of lista; each row is one document header, and its tick state lives in the
     * row object, not in the table selection.
     */
    @FXML
    private TableView<ColumnTableImportDocMexal> table;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_id;
    /**
     * Holds the tick flag of each document; cells come from EditingCellBoolean, and buildRow also
     * toggles the flag on double-click.
     */
    @FXML
    private TableColumn<ColumnTableImportDocMexal, Boolean> column_check;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_sigla;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_serie;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_numero;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_data;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_codclifor;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_codicesoggetto;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_datainiziotrasp;
    /**
     * First of two address groups: the dest fields, filled by fillDestinatario and read by
     * btnSalva into mapDest.
     */
    @FXML
    private JFXTextField editText_codicedest;
    @FXML
    private JFXTextField editText_denominazionedest;
    @FXML
    private JFXTextField editText_indirizzodest;
    @FXML
    private JFXTextField editText_capdest;
    @FXML
    private JFXTextField editText_codiceidentificativodest;
    @FXML
    private JFXTextField editText_numerocivicodest;
    @FXML
    private JFXTextField editText_localitadest;
    /**
     * Second address group: the ldest fields, filled by fillLDestinatario, cleared by
     * btnSvuotaLDest and read by btnSalva into mapLDest.
     */
    @FXML
    private JFXTextField editText_codiceldest;
    @FXML
    private JFXTextField editText_denominazioneldest;
    @FXML
    private JFXTextField editText_indirizzoldest;
    @FXML
    private JFXTextField editText_capldest;
    @FXML
    private JFXTextField editText_codiceidentificativoldest;
    @FXML
    private JFXTextField editText_numerocivicoldest;
    @FXML
    private JFXTextField editText_localitaldest;
    @FXML
    private JFXButton btn_salva;
    /**
     * Backing list of the document table; fillListaTable replaces its content with setAll, and
     * getLista hands out this same instance, tick flags included.
     */
    ObservableList<ColumnTableImportDocMexal> lista = FXCollections.observableArrayList();
    /**
     * Shared by both language combo boxes; fillComboBoxLinguadescr puts a null entry first, so
     * selectFirst on either combo picks the blank choice.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_descr = FXCollections.observableArrayList();
    double xOffset = 0;
    double yOffset = 0;
    /**
     * Holds the most recent progress dialog; every lookup creates a new one, its task stores any
     * exception message in labelWord, and the end notification shows that text as a toast.
     */
    WorkIndicatorDialog wd = null;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> btn_linguadescrdest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> btn_linguadescrldest;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_codclifordescr;
    
    /**
     * Excise type of the last document whose fields were loaded; fillFields sets it each time a
     * row is ticked.
     */
    public String tipo_accisa = "";
    /**
     * Settings read in initialize: the first lets the fill methods split a comma in the address
     * into street and house number, the second makes the country code rather than lingua_descr
     * decide the language.
     */
    boolean PRENDI_CIVICO_INDIRIZZO=false;
    boolean PRENDI_LPAESE_MEXAL=false;
    /**
     * Customer code compared in fillFields: for excise types 2 and 6 a document of this customer
     * takes its destination from the codice soggetto instead of the customer code.
     */
    String CODICE_CAMBIO_LCONS_ACC="";
    
    /**
     * Returns the root pane injected from the FXML.
     */
    public AnchorPane getParent() {

        return parent;

    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            // Sigla choices for the filter; the empty entry adds no sigla condition in
            // fillListaTable.
            toll_sigla.getItems().add("");
            toll_sigla.getItems().add("OC");
            toll_sigla.getItems().add("BC");
            toll_sigla.getItems().add("FT");
            // Both date pickers start at today, so a filter run without changes returns only
            // documents dated today.
            toll_dadata.setValue(LocalDate.now());
            toll_adata.setValue(LocalDate.now());
            // Each PropertyValueFactory name must match a getter or property on
            // ColumnTableImportDocMexal, for example "column_sigla" reads getColumn_sigla; a name
            // that matches nothing leaves the column blank.
            column_check.setCellValueFactory(new PropertyValueFactory<>("column_check"));
            column_codclifor.setCellValueFactory(new PropertyValueFactory<>("column_codclifor"));
            column_codicesoggetto.setCellValueFactory(new PropertyValueFactory<>("column_codicesoggetto"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_datainiziotrasp.setCellValueFactory(new PropertyValueFactory<>("column_datainiziotrasp"));
            column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
            column_serie.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
            // This column shows the customer name computed in the SQL as rag_soc for companies or
            // nome and cognome for natural persons.
            column_codclifordescr.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_sigla.setCellValueFactory(new PropertyValueFactory<>("column_sigla"));
            table.setItems(lista);
            // Renders the tick column with EditingCellBoolean cells; the raw TableCell return type
            // is why the anonymous class compiles without generics.
            Callback<TableColumn<ColumnTableImportDocMexal, Boolean>, TableCell<ColumnTableImportDocMexal, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTableImportDocMexal, Boolean>, TableCell<ColumnTableImportDocMexal, Boolean>>() {
                @Override
                public TableCell call(final TableColumn column) {
                    return new EditingCellBoolean();
                }
            };

            column_check.setCellFactory(invioflag);
            // Every row gets the double-click handler from buildRow.
            table.setRowFactory(view -> buildRow(view));
            // Deferred because fillComboBoxLinguadescr reads table.getScene().getWindow(), and
            // while initialize runs during FXML loading the table is not yet part of a scene.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    fillComboBoxLinguadescr();
                }
            });

            btn_linguadescrdest.setItems(lista_descr);
            btn_linguadescrldest.setItems(lista_descr);
             // Reads three program settings; if this call throws, the catch below logs it and the
             // two flags stay false and the exchange code stays empty.
             HashMap lis = FXMLDocumentController.util.getParametersBelbezo();
        PRENDI_CIVICO_INDIRIZZO=(Boolean)lis.get("PRENDI_CIVICO_INDIRIZZO");
        PRENDI_LPAESE_MEXAL=(Boolean)lis.get("PRENDI_LPAESE_MEXAL");
        CODICE_CAMBIO_LCONS_ACC=(String)lis.get("CODICE_CAMBIO_LCONS_ACC");
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(FinestraImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Loads the language choices from belbezo_t_001 inside a progress dialog and publishes them to
     * lista_descr, which both combo boxes share.
     */
    private void fillComboBoxLinguadescr() {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // A non-empty labelWord means the task caught an exception; its message is shown as an
            // error toast.
            if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
        });
        // The callback runs the query and always returns 1; failures are reported only through
        // labelWord.
        wd.exec("123", inputParam -> {
            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str;
                String data_select = "";
                // The four parallel lists carry one entry per statement; with a single SELECT each
                // list gets one element: no last-id request, the SQL text, the type "select" and a
                // length of 0.
                lastID.add(false);
                List<CodiceDescrizioneComboBox> nuoviDescr = new ArrayList<>();
                // The leading null becomes the blank first choice that selectFirst picks to reset
                // a language combo.
                nuoviDescr.add(null);
                str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
                // Replies containing "#ERR:" are skipped; nuoviDescr then holds only the null
                // entry, and setAll below still runs, leaving both combos with just the blank
                // choice.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONObject rec;
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        rec = arrayJson.getJSONObject(i);
                        String codice = rec.getString("codice");
                        String descrizione = rec.getString("descrizione");
                        nuoviDescr.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }

                }
                // setAll runs on the FX thread and swaps the whole list in one change instead of
                // adding items one at a time.
                Platform.runLater(() -> lista_descr.setAll(nuoviDescr));

            } catch (Exception ex) {
                // Stores the message for the end notification rather than rethrowing, so the
                // dialog still closes normally.
                wd.labelWord = ex.getMessage();

            }
            return 1;
        });

    }

    /**
     * Decides whether oper may be ticked: true when no row is ticked yet, otherwise true only if
     * every ticked row has the same customer, shipping index, agent, causale, cost centre and
     * sigla as oper.
     */
    private boolean checkIfEqual(ColumnTableImportDocMexal oper) {
        boolean ret = false;
        int count = 0;
        for (int i = 0; i < lista.size(); i++) {
            ColumnTableImportDocMexal side = lista.get(i);
            if (side.getColumn_check() == false) {
                count++;
            }
        }
        // Nothing ticked yet, so the first document is always accepted, whatever its key.
        if (count == lista.size()) {
            return true;
        }

        for (int i = 0; i < lista.size(); i++) {
            ColumnTableImportDocMexal side = lista.get(i);
            String cod_cli = side.getColumn_codclifor();
            String cod_age_no = side.getColumn_codicesoggetto();
            String sigla = side.getColumn_sigla();
            String serie = side.getColumn_serie();
            String numero = side.getColumn_numero();
            String data = side.getColumn_data();
            String cod_age = side.getColumn_codage();
            String cod_ind = side.getColumn_codsped();
            String causale = side.getColumn_causale();
            String centro_cr = side.getColumn_centrocr();
            // The six values are concatenated into one string key, in the same order as the key
            // built from oper below.
            String matchesBack = cod_cli + "" + cod_ind + "" + cod_age + "" + causale + "" + centro_cr + sigla;

            if (side.getColumn_check() == true) {
                String matchnew = oper.getColumn_codclifor() + "" + oper.getColumn_codsped() + "" + oper.getColumn_codage() + "" + oper.getColumn_causale() + "" + oper.getColumn_centrocr() + oper.getColumn_sigla();

                // A match keeps scanning the other ticked rows; the first mismatch returns false
                // at once. Example: ticked rows keyed C10/0/A1/V/01/BC and oper keyed
                // C10/0/A1/V/01/FT differ only in sigla, so the row is refused.
                if (matchesBack.equals(matchnew)) {
                    ret = true;
                    continue;
                } else {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    // raddoppia apici e backslash dei valori digitati nei filtri
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled, then single quotes; for example a\'b becomes a\\''b, so the
        // value cannot end the quoted SQL literal it is pasted into.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Queries the document headers that match the filters and have not been imported yet, loads
     * each one's article lines and replaces the content of lista; an error reply leaves lista
     * unchanged.
     */
    private void fillListaTable(String dadata, String adata, String sigla, String serie, String numero, String codcli) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str;
        String data_select = "";
        lastID.add(false);
        // data_doc takes data_inizio_trasp unless that is the zero date, then data, and stays the
        // zero date if both are zero. codice_soggetto appends cod_sped to cod_clifor when cod_sped
        // is above 0, e.g. C10 and 3 give C103, while C10 and 0 give C10; fillDestinatario matches
        // the same concatenation in ind_sped.
        str = "SELECT a.id,a.numero,a.sigla,a.serie,CAST(a.data AS CHAR) AS data,CAST(a.data_inizio_trasp AS CHAR) AS data_inizio_trasp,\n"
                + "CAST(IF(IF(a.data_inizio_trasp='0000-00-00',a.data,a.data_inizio_trasp)='0000-00-00','0000-00-00',IF(a.data_inizio_trasp='0000-00-00',a.data,a.data_inizio_trasp)) AS CHAR) AS data_doc,\n"
                + "a.mag_da,a.mag_a,a.cod_clifor,a.cod_sped,\n"
                + "CAST(IF(cod_sped>0,CONCAT(a.cod_clifor,a.cod_sped),a.cod_clifor) AS CHAR) AS codice_soggetto, CAST(cod_sped AS CHAR) AS indirizzo_spedizione,a.causale,a.cod_age,a.cod_pag,a.centro_cr,IFNULL(gencli.tipo_accisa,'') AS tipo_accisa,IFNULL(gencli.codice_identificativo7a,'') AS codice_identificativo7a,a.cod_vett,IF(gencli.pers_fisica='N',gencli.rag_soc,CONCAT(gencli.nome,gencli.cognome)) AS descrizione\n"
                + "FROM mxdbr.doc_t AS a \n"
                + "LEFT JOIN mxdbr.doc_r AS b ON a.id=b.id_testa\n"
                + " LEFT JOIN v01.gen_ana_belbezo_articoli AS c ON b.cod_art=c.codice_mexal AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az\n"
                + " LEFT JOIN v01.belbezo_t_tmp_importdoc_" + FXMLDocumentController.GLOBAL_UTENTE + " AS idoc ON a.azienda=idoc.azienda AND a.sotto_az=idoc.sotto_az \n"
                + "AND a.sigla=idoc.sigla AND a.serie=idoc.serie AND a.numero=idoc.numero AND a.data=idoc.data AND a.cod_clifor=idoc.cod_clifor\n"
                + "LEFT JOIN v01.gen_ana_clifor AS gencli ON a.cod_clifor=gencli.codice AND a.azienda=gencli.azienda AND a.sotto_az=gencli.sotto_az WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ";
        // Only OC adds a line-level condition, keeping orders that have at least one line in state
        // E; any value other than OC, BC and FT adds no sigla condition.
        if (sigla.equals("OC")) {
            str += "AND b.stato_r='E'  AND a.sigla='OC' ";
        } else if (sigla.equals("BC")) {
            str += " AND a.sigla='BC' ";

        } else if (sigla.equals("FT")) {
            str += " AND a.sigla='FT' ";

        }
        // Keeps documents of the current warehouse that have at least one line mapped to a belbezo
        // article (c.codice<>'' drops unmatched left joins) and no matching row in this user's
        // temporary import table.
        str += "AND a.mag_da='" + FXMLDocumentController.GLOBAL_MAGAZZINO + "' AND c.codice<>'' AND ISNULL(idoc.num_crea_riga)   ";
        if (!serie.equals("")) {
            str += " AND a.serie='" + escapeSql(serie) + "' ";
        }
        if (!numero.equals("")) {
            str += " AND a.numero='" + escapeSql(numero) + "' ";
        }
        // Dates arrive as yyyy-MM-dd strings, and both bounds are inclusive; an empty string
        // removes that bound.
        if (!dadata.equals("")) {

            str += " AND a.data>='" + dadata + "' ";
        }
        if (!adata.equals("")) {

            str += " AND a.data<='" + adata + "' ";
        }
        if (!codcli.equals("")) {
            str += " AND a.cod_clifor='" + escapeSql(codcli) + "' ";
        }
        // The joins yield one row per document line; grouping by a.id returns each document header
        // once.
        str += " GROUP BY a.id ";

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On an error reply lista is not touched; btnFiltraTool has already cleared it, so the
        // table stays empty.
        if (!data_select.contains("#ERR:")) {
            JSONObject rec;
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            List<ColumnTableImportDocMexal> righe = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {
                List<ColumnTableArticoliImportMX> articoli = new ArrayList<>();
                rec = arrayJson.getJSONObject(i);
                String numeros = rec.get("numero").toString();
                String siglas = rec.get("sigla").toString();
                String cod_vett = rec.get("cod_vett").toString();
                String series = rec.get("serie").toString();
                String data = rec.getString("data");
                // The zero date from the database becomes an empty string for display, as do
                // data_inizio_trasp and data_doc below.
                if (data.equals("0000-00-00")) {
                    data = "";
                }
                String centro_cr = rec.get("centro_cr").toString();
                String descrizione = rec.get("descrizione").toString();
                String codice_identificativo7a = rec.getString("codice_identificativo7a");
                String cod_age = rec.get("cod_age").toString();
                String causale = rec.get("causale").toString();
                String indirizzo_spedizione = rec.get("indirizzo_spedizione").toString();
                String data_inizio_trasp = rec.getString("data_inizio_trasp");
                if (data_inizio_trasp.equals("0000-00-00")) {
                    data_inizio_trasp = "";
                }
                String mag_da = rec.get("mag_da").toString();
                String cod_clifor = rec.get("cod_clifor").toString();
                String cod_sped = rec.get("cod_sped").toString();
                String codice_soggetto = rec.get("codice_soggetto").toString();
                String tipo_accisa = rec.get("tipo_accisa").toString();
                String id = rec.get("id").toString();
                String data_doc = rec.get("data_doc").toString();
                if (data_doc.equals("0000-00-00")) {
                    data_doc = "";
                }
                // One extra server request per document, so a filter that finds N documents makes
                // N + 1 requests before the table updates.
                articoli.addAll(getArticoliFromDocumento(id));
                righe.add(new ColumnTableImportDocMexal(id, siglas, series, numeros, data, cod_clifor, codice_soggetto, data_inizio_trasp, false, articoli, indirizzo_spedizione, causale, cod_age, centro_cr, tipo_accisa, codice_identificativo7a, cod_vett, descrizione));
            }
            // Posted to the FX thread after the clear that btnFiltraTool queued earlier, so the
            // table ends up holding only these rows.
            Platform.runLater(() -> lista.setAll(righe));
        }

    }

    /**
     * Returns the article lines of document id that are in state E or blank, have tipo_r R and are
     * not in the user's import table by num_crea_riga; an error reply gives an empty list.
     */
    private List<ColumnTableArticoliImportMX> getArticoliFromDocumento(String id) throws JSONException {
        List<ColumnTableArticoliImportMX> ret = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        String str;
        lastID.add(false);
        // The temporary-table join here also matches num_crea_riga, so single lines already
        // imported are excluded even when the rest of the document is still offered.
        str = "SELECT b.id,b.cod_art,b.descr_art,b.qta,b.num_crea_riga,b.conf FROM mxdbr.doc_t AS a \n"
                + "LEFT JOIN mxdbr.doc_r AS b ON a.id=b.id_testa\n"
                + "LEFT JOIN v01.belbezo_t_tmp_importdoc_" + FXMLDocumentController.GLOBAL_UTENTE + " AS idoc ON a.azienda=idoc.azienda AND a.sotto_az=idoc.sotto_az AND a.sigla=idoc.sigla AND a.serie=idoc.serie AND a.numero=idoc.numero AND a.data=idoc.data AND a.cod_clifor=idoc.cod_clifor AND b.num_crea_riga=idoc.num_crea_riga\n"
                + " WHERE  (b.stato_r='E' OR b.stato_r='') AND tipo_r='R' AND ISNULL(idoc.num_crea_riga)  AND a.id='" + escapeSql(id) + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONObject rec;
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                String cod_art = rec.get("cod_art").toString();
                String descr_art = rec.get("descr_art").toString();
                String id_crt = rec.get("id").toString();
                String num_crea_riga = rec.get("num_crea_riga").toString();
                String conf = rec.get("conf").toString();
                String qta = rec.get("qta").toString();
                String key = "";
                // The 1-based position of the line in this reply, "1", "2" and so on, passed as a
                // string.
                int yu = (i + 1);
                ret.add(new ColumnTableArticoliImportMX(cod_art, descr_art, "", qta, conf, num_crea_riga, String.valueOf(yu), key));
            }
        }

        return ret;
    }

    @FXML
    private void btnClose(MouseEvent event) {
        // Closes the window without filling any output field or map.
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    /**
     * Opens the customer search as an application-modal window and, when a code is chosen, puts it
     * in the customer filter field.
     */
    @FXML
    private void btnCercaCodCliforTool(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("CLIENTI/FORNITORI");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchSoggettoEAD controller = loader.getController();
            controller.setRicerca("", true);
            controller.setNAME_OF_TABLE("lconsegna");
            controller.setRICERCA_BELBEZO_MEXAL(true);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(editText_codiceldest.getScene().getWindow());
            stage.setResizable(false);
            // showAndWait blocks until the search window closes, so the getters below read the
            // final choice.
            stage.showAndWait();

            String codice = controller.getCodice();
            String cap = controller.getCap();
            String descrizione = controller.getDescrizione();
            String indirizzo = controller.getIndirizzo();
            String localita = controller.getCitta();
            String lingua_descr = controller.getLingua_descr();
            String codice_identificativo = controller.getCodice_identificativo();
            String numero_civico = controller.getNumero_civico();
            String eori = controller.getEori();

            // Expects getCodice to return non-null; an empty code means nothing was chosen, and
            // then the ldest code field is cleared instead.
            if (!codice.equals("")) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        toll_codclifor.setText(codice);
                    }
                });

            } else {
                editText_codiceldest.setText("");

            }
        } catch (IOException ex) {
            Logger.getLogger(FinestraImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);

        }
    }

    /**
     * Reads the toolbar filters and reloads the document table inside a progress dialog,
     * refreshing the table when the task ends.
     */
    @FXML
    private void btnFiltraTool(ActionEvent event) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            table.refresh();

        });
        wd.exec("123", inputParam -> {
            try {
                String adata = "";
                String dadata = "";
                String sigla = "";
                String serie = "";
                String numero = "";
                String codcli = "";
                String siglaSelezionata = toll_sigla.getSelectionModel().getSelectedItem();
                // No sigla selected is treated like the empty entry, so no sigla condition is
                // added.
                sigla = siglaSelezionata != null ? siglaSelezionata.trim() : "";
                serie = toll_serie.getText().trim();
                numero = toll_numero.getText().trim();
                codcli = toll_codclifor.getText().trim();

                // LocalDate.toString gives yyyy-MM-dd, the format the SQL compares against a.data;
                // a cleared picker leaves that bound empty.
                LocalDate dtp_ = toll_adata.getValue();
                if (dtp_ != null) {
                    adata = dtp_.toString();
                }
                dtp_ = toll_dadata.getValue();
                if (dtp_ != null) {
                    dadata = dtp_.toString();
                }
                // Clears at once so old rows vanish even if the query fails; fillListaTable then
                // posts its own setAll after this clear.
                Platform.runLater(() -> lista.clear());
                fillListaTable(dadata, adata, sigla, serie, numero, codcli);
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();

            }
            return 1;
        });

    }
    /**
     * Output of btnSalva, taken from the chosen document and the form and read through the getters
     * below after the window closes.
     */
    String sigla = "";
    String serie = "";
    String numero = "";
    String data_doc = "";
    String data_inizio_trasp = "";
    String cod_cli = "";
    String ldest = "";
    /**
     * Address maps written by btnSalva with the keys codice, codice_identificativo, descrizione,
     * cap, numero_civico, indirizzo, localita and lingua.
     */
    HashMap<String, String> mapLDest = new HashMap<>();
    HashMap<String, String> mapDest = new HashMap<>();

    /**
     * First-carrier data written by fillPrimoTrasp from the document's cod_vett and cleared when a
     * ticked document has no carrier.
     */
    HashMap<String, String> mapPrimoTrasp = new HashMap<>();

    /**
     * Empties every ldest field and resets its language to the blank first entry of the shared
     * list.
     */
    @FXML
    private void btnSvuotaLDest(ActionEvent event) {
        editText_capldest.setText("");
        editText_codiceidentificativoldest.setText("");
        editText_codiceldest.setText("");
        editText_indirizzoldest.setText("");
        editText_denominazioneldest.setText("");
        editText_localitaldest.setText("");
        editText_numerocivicoldest.setText("");
        btn_linguadescrldest.getSelectionModel().selectFirst();
    }

    List<ColumnTableCodiceDescrizione> lista_articoli = new ArrayList<>();

    public List<ColumnTableCodiceDescrizione> getLista_articoli() {
        return lista_articoli;
    }

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public String getSerie() {
        return serie;
    }

    public String getNumero() {
        return numero;
    }

    public String getData_doc() {
        return data_doc;
    }

    public String getData_inizio_trasp() {
        return data_inizio_trasp;
    }

    public String getCod_cli() {
        return cod_cli;
    }

    public String getLdest() {
        return ldest;
    }

    public HashMap<String, String> getMapPrimoTrasp() {
        return mapPrimoTrasp;
    }

    public HashMap<String, String> getMapLDest() {
        return mapLDest;
    }

    public HashMap<String, String> getMapDest() {
        return mapDest;
    }

    /**
     * Returns the live list, so callers see the tick flags the user set.
     */
    public ObservableList<ColumnTableImportDocMexal> getLista() {
        return lista;
    }

    /**
     * Stores the chosen document header, the dest and ldest form values and their languages, then
     * closes the window; with no ticked row it does nothing and the window stays open.
     */
    @FXML
    private void btnSalva(ActionEvent event) {
        int count = 0;
        ColumnTableImportDocMexal primo = null;
        for (int i = 0; i < lista.size(); i++) {
            ColumnTableImportDocMexal side = lista.get(i);
            if (side.getColumn_check() == true) {
                // primo ends as the selected row if it is ticked, otherwise the first ticked row;
                // e.g. with rows 1 and 3 ticked and row 3 selected, primo is row 3, and with row 2
                // selected it is row 1.
                if (primo == null || side == table.getSelectionModel().getSelectedItem()) {
                    primo = side;
                }
                count++;
            }
        }
        if (count > 0) {
            String codice = editText_codicedest.getText().trim();
            String codice_ldest = this.editText_codiceldest.getText().trim();
            String codice_identificativo = editText_codiceidentificativodest.getText().trim();
            String codice_identificativoldest = editText_codiceidentificativoldest.getText().trim();
            String descrizione = editText_denominazionedest.getText().trim();
            String descrizioneldest = editText_denominazioneldest.getText().trim();
            String cap = editText_capdest.getText().trim();
            String cap_ldest = editText_capldest.getText().trim();
            String numero_civico = editText_numerocivicodest.getText().trim();
            String numero_civicoldest = editText_numerocivicoldest.getText().trim();
            String indirizzo = editText_indirizzodest.getText().trim();
            String indirizzoldest = editText_indirizzoldest.getText().trim();
            String localita = editText_localitadest.getText().trim();
            String localitaldest = editText_localitaldest.getText().trim();
            String ldest_lingua = "";
            String dest_lingua = "";
            // The language code is lower-cased; the blank first entry or no selection leaves it
            // empty.
            CodiceDescrizioneComboBox descr = btn_linguadescrdest.getSelectionModel().getSelectedItem();
            if (descr != null) {
                dest_lingua = descr.getCodice().toLowerCase();
            }
            descr = btn_linguadescrldest.getSelectionModel().getSelectedItem();
            if (descr != null) {
                ldest_lingua = descr.getCodice().toLowerCase();
            }

            // cod_cli takes the dest code typed in the form, not the customer code of the
            // document.
            cod_cli = codice;
            this.sigla = primo.getColumn_sigla();
            this.serie = primo.getColumn_serie();
            this.numero = primo.getColumn_numero();
            this.data_doc = primo.getColumn_data();
            this.data_inizio_trasp = primo.getColumn_datainiziotrasp();

            // put overwrites the values of an earlier save, so the map always reflects the last
            // save.
            mapDest.put("codice", codice);
            mapDest.put("codice_identificativo", codice_identificativo);
            mapDest.put("descrizione", descrizione);
            mapDest.put("cap", cap);
            mapDest.put("numero_civico", numero_civico);
            mapDest.put("indirizzo", indirizzo);
            mapDest.put("localita", localita);
            mapDest.put("lingua", dest_lingua);
            codice = editText_codicedest.getText().trim();
            codice_identificativo = editText_codiceidentificativoldest.getText().trim();
            descrizione = editText_denominazionedest.getText().trim();
            cap = editText_capdest.getText().trim();
            numero_civico = editText_numerocivicodest.getText().trim();
            indirizzo = editText_indirizzodest.getText().trim();
            localita = editText_localitadest.getText().trim();

            // ldest receives the ldest code field as shown, empty if the user cleared it.
            this.ldest = codice_ldest;
            mapLDest.put("codice", codice_ldest);
            mapLDest.put("codice_identificativo", codice_identificativoldest);
            mapLDest.put("descrizione", descrizioneldest);
            mapLDest.put("cap", cap_ldest);
            mapLDest.put("numero_civico", numero_civicoldest);
            mapLDest.put("indirizzo", indirizzoldest);
            mapLDest.put("localita", localitaldest);
            mapLDest.put("lingua", ldest_lingua);

            // The window closes only after the fields and maps are written, so a caller reading
            // them after showAndWait sees this save.
            Stage stage = (Stage) btn_close.getScene().getWindow();
            stage.close();

        }

    }

    /**
     * Builds a row whose double-click toggles the document's tick flag and, when ticking, loads
     * the address data of that document.
     */
    private TableRow buildRow(TableView tv) {
        TableRow<ColumnTableImportDocMexal> row = new TableRow<ColumnTableImportDocMexal>() {

            // Declared for this row but never assigned in the shown code.
            private Node detailsPane;

            {
                setOnMouseClicked(event -> onRowMouseClicked(event));
            }

            private void onRowMouseClicked(MouseEvent event) {
                // Double-clicks on empty rows are ignored because getItem would be null.
                if (event.getClickCount() == 2 && (!isEmpty())) {
                    ColumnTableImportDocMexal rowData = getItem();
                    if (rowData.getColumn_check() == true) {
                        rowData.setColumn_check(false);
                    } else {
                        // A row is ticked only if checkIfEqual accepts it; fillFields then
                        // overwrites the dest and ldest fields with this document's data, so the
                        // last ticked row decides what the form shows.
                        if (checkIfEqual(rowData)) {
                            fillFields(rowData);
                            rowData.setColumn_check(true);
                        } else {
                            rowData.setColumn_check(false);
                        }
                    }
                    // The flag is changed on the row object, so the table is refreshed to redraw
                    // the tick cells.
                    table.refresh();
                }
            }

        };
        return row;
    }

    /**
     * Loads the dest, ldest and first-carrier data for doc inside a progress dialog; which codes
     * are used depends on the excise type of the document's customer.
     */
    private void fillFields(ColumnTableImportDocMexal doc) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
        });
        wd.exec("123", inputParam -> {
            try {
                String codice_clifor = doc.getColumn_codclifor();
                String codice_sogg = doc.getColumn_codicesoggetto();
                String tipo_accisa = doc.getColumn_tipoaccisa();
                String cod_vett = doc.getCod_vett();
                
                // For excise types 2 and 6 only dest is filled, from codice soggetto when the
                // customer equals CODICE_CAMBIO_LCONS_ACC and from the customer code otherwise;
                // other types fill dest from the customer and ldest from codice soggetto when it
                // is not empty.
                if (tipo_accisa.equals("2") || tipo_accisa.equals("6")) {
                  if (CODICE_CAMBIO_LCONS_ACC.equals(codice_clifor)) {
                    fillDestinatario(codice_sogg); 
                  } else {
                      fillDestinatario(codice_clifor);
                  }  
                } else {
                    fillDestinatario(codice_clifor);
                     if (!codice_sogg.equals("")) {
                         fillLDestinatario(codice_sogg,codice_clifor);                           
                      }                    
                }
                // Inside the lambda this refers to the controller, so this stores the document's
                // excise type in the public field.
                this.tipo_accisa = tipo_accisa;
                // A document without carrier clears mapPrimoTrasp, so no data from an earlier
                // ticked document carries over.
                if (!cod_vett.equals("")) {                  
                        fillPrimoTrasp(cod_vett);
                     } else {
                        mapPrimoTrasp.clear();
                     }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();

            }
            return 1;
        });

    }

    /**
     * Looks up the carrier code in gen_ana_clifor and writes its data into mapPrimoTrasp.
     */
    private void fillPrimoTrasp(String codice_clifor) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        String str;
        lastID.add(false);
        // descrizione is rag_soc, or nome, a space and cognome when rag_soc is empty.
        str = "SELECT codice,tipo AS ana_tipo,IF(rag_soc='',CONCAT(nome,' ',cognome),rag_soc) AS descrizione,indirizzo,cap,cod_fisc AS cod_fisc,pers_fisica,localita,provincia,p_iva,IFNULL(codice_identificativo,'') AS codice_identificativo,IFNULL(codice_eori,'') AS eori,IFNULL(lingua_descr,'') AS lingua_descr,numero_civico,IFNULL(codice_identificativo7a,'') AS codice_identificativo7a,tipo_accisa,IFNULL(sigla_paese,'') AS sigla_paese  FROM gen_ana_clifor  WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  AND codice='" + escapeSql(codice_clifor) + "' \n"
                + "LIMIT 100 ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONObject rec;
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Each returned row overwrites the same map keys, so with several rows the last one
            // wins.
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                String localita = rec.getString("localita");
                String codice = rec.getString("codice");
                String indirizzo = rec.getString("indirizzo");
                String p_iva = rec.getString("p_iva");
                String cod_fisc = rec.getString("cod_fisc");
                String cap = rec.getString("cap");
                cod_fisc = rec.getString("cod_fisc");
                String descrizione = rec.getString("descrizione");
                String tipo_accisa = rec.getString("tipo_accisa");
                String ana_tipo = rec.getString("ana_tipo");
                String codice_identificativo = rec.getString("codice_identificativo");
                String codice_identificativo7a = rec.getString("codice_identificativo7a");
                String eori = rec.getString("eori");
                String numero_civico = rec.getString("numero_civico");
                String lingua_descr = rec.getString("lingua_descr");
                String sigla_paeset = rec.getString("sigla_paese").toLowerCase();
                //controllo se sigla paese esiste nella tabella belbezo_t_001
                String finder = FXMLDocumentController.ricerca.getDescrizioneT001(sigla_paeset);
                // A country code not found in belbezo_t_001 falls back to "it".
                if (finder.equals("")) {
                    sigla_paeset = "it";
                }
                String sigla_paese = sigla_paeset;
                // When the setting is on and the address contains a comma, the helper's indirizzo
                // replaces the address, and its numero_civico is used only if the record had no
                // house number.
                if (PRENDI_CIVICO_INDIRIZZO &&  indirizzo.contains(",")) {
                 HashMap<String,String> ret= FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                 for(Map.Entry<String,String> entry : ret.entrySet()){
                  String chiave= entry.getKey().toString();
                  String valore= entry.getValue().toString();
                  switch (chiave) {
                      case "indirizzo":
                          indirizzo=valore;                  
                          break;
                      case "numero_civico":
                          if (numero_civico.equals("")) {
                             numero_civico=valore;
                          }                      
                          break;
                  }                
                 }
                }
                // The identifier is chosen in this order: codice_identificativo, then
                // codice_identificativo7a, then p_iva; when all three are empty the key is not
                // written in this call.
                if (!codice_identificativo.equals("")) {
                    mapPrimoTrasp.put("codice_identificativo", codice_identificativo);
                } else if (!codice_identificativo7a.equals("")) {
                    mapPrimoTrasp.put("codice_identificativo", codice_identificativo7a);
                } else if (!p_iva.equals("")) {
                    mapPrimoTrasp.put("codice_identificativo", p_iva);
                }
                mapPrimoTrasp.put("codice", codice);
                mapPrimoTrasp.put("descrizione", descrizione);
                mapPrimoTrasp.put("cap", cap);
                mapPrimoTrasp.put("numero_civico", numero_civico);
                mapPrimoTrasp.put("indirizzo", indirizzo);
                mapPrimoTrasp.put("localita", localita);
                // With PRENDI_LPAESE_MEXAL the language is the checked country code, otherwise the
                // stored lingua_descr, which may be empty.
                if (PRENDI_LPAESE_MEXAL) {                    
                  mapPrimoTrasp.put("lingua", sigla_paese.toLowerCase());  
                } else {
                  mapPrimoTrasp.put("lingua", lingua_descr);
                }
                
            }

        }
     
    }

    /**
     * Looks up codice_clifor as a customer in gen_ana_clifor or as a shipping address in ind_sped
     * and fills the dest fields and language.
     */
    private void fillDestinatario(String codice_clifor) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        String str;
        lastID.add(false);
        // The UNION lets one code match either a customer or an ind_sped row whose conto plus
        // cod_ind equals it, the same concatenation as codice_soggetto; ind_sped rows carry
        // lingua_descr IT and their cont value as both identifiers.
        str = "SELECT codice,ana_tipo,descrizione,indirizzo,cap, cod_fisc,pers_fisica,localita,provincia,p_iva,codice_identificativo,eori,lingua_descr,numero_civico,codice_identificativo7a,tipo_accisa,sigla_paese FROM(";
        str += " SELECT codice,tipo AS ana_tipo,IF(rag_soc='',CONCAT(nome,' ',cognome),rag_soc) AS descrizione,indirizzo,cap,cod_fisc AS cod_fisc,pers_fisica,localita,provincia,p_iva,IFNULL(codice_identificativo,'') AS codice_identificativo,IFNULL(codice_eori,'') AS eori,IFNULL(lingua_descr,'') AS lingua_descr, numero_civico,IFNULL(codice_identificativo7a,'') AS codice_identificativo7a,tipo_accisa,IFNULL(sigla_paese,'') AS sigla_paese  FROM v01.gen_ana_clifor  WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  AND codice='" + escapeSql(codice_clifor) + "' ";
        str += " UNION SELECT CONCAT(conto,cod_ind) AS codice,'' AS ana_tipo, descr AS descrizione,ind,cap,'' AS cod_fisc,'' AS pers_fisica,loc,prov,'' AS piva,cont AS codice_identificativo,'' AS eori,'IT' AS lingua_descr,'' AS numero_civico,cont AS  codice_identificativo7a,'' AS tipo_accisa,IFNULL(paeiso,'') AS sigla_paese FROM mxdbr.ind_sped  WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  AND CONCAT(conto,cod_ind)='" + escapeSql(codice_clifor) + "' ";
        str += ") AS a LIMIT 100 ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONObject rec;
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Each returned row rewrites the same fields, so when both tables match the last row
            // shown wins.
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                String citta = rec.getString("localita");
                String codice = rec.getString("codice");
                String indirizzo = rec.getString("indirizzo");
                String cap = rec.getString("cap");
                String cod_fisc = rec.getString("cod_fisc");
                String descrizione = rec.getString("descrizione");
                String tipo_accisa = rec.getString("tipo_accisa");
                String ana_tipo = rec.getString("ana_tipo");
                String codice_identificativo = rec.getString("codice_identificativo");
                String codice_identificativo7a = rec.getString("codice_identificativo7a");
                String eori = rec.getString("eori");
                String numero_civico = rec.getString("numero_civico");
                String lingua_descr = rec.getString("lingua_descr");
                String sigla_paeset = rec.getString("sigla_paese").toLowerCase();
                //controllo se sigla paese esiste nella tabella belbezo_t_001
                String finder = FXMLDocumentController.ricerca.getDescrizioneT001(sigla_paeset);
                if (finder.equals("")) {
                    sigla_paeset = "it";
                }
                String sigla_paese = sigla_paeset;
                 if (PRENDI_CIVICO_INDIRIZZO &&  indirizzo.contains(",")) {
                 HashMap<String,String> ret= FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                 for(Map.Entry<String,String> entry : ret.entrySet()){
                  String chiave= entry.getKey().toString();
                  String valore= entry.getValue().toString();
                  switch (chiave) {
                      case "indirizzo":
                          indirizzo=valore;                  
                          break;
                      case "numero_civico":
                          if (numero_civico.equals("")) {
                             numero_civico=valore;
                          }                      
                          break;
                  }                
                 }
                }
                editText_indirizzodest.setText(indirizzo);
                editText_numerocivicodest.setText(numero_civico);
                // The other fields and the language choice are posted to the FX thread and applied
                // after the address and house number above.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        editText_capdest.setText(cap);
                        editText_codicedest.setText(codice);
                        editText_codiceidentificativodest.setText(codice_identificativo);
                        editText_denominazionedest.setText(descrizione);
                        editText_localitadest.setText(citta);
                        // The combo is given a new CodiceDescrizioneComboBox built from the code
                        // and its belbezo_t_001 description; an empty code selects the blank first
                        // entry.
                        if (PRENDI_LPAESE_MEXAL) {
                           if (!sigla_paese.equals("")) { 
                              try {
                                  CodiceDescrizioneComboBox combo = new CodiceDescrizioneComboBox(sigla_paese, FXMLDocumentController.ricerca.getDescrizioneT001(sigla_paese));
                                  btn_linguadescrdest.getSelectionModel().select(combo);
                              } catch (JSONException ex) {
                                  Logger.getLogger(FinestraImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
                              }
                             } else {
                                  btn_linguadescrdest.getSelectionModel().selectFirst();
                             }  
                        } else {
                           if (!lingua_descr.equals("")) {
                            try {
                                CodiceDescrizioneComboBox combo = new CodiceDescrizioneComboBox(lingua_descr, FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr));
                                btn_linguadescrdest.getSelectionModel().select(combo);
                            } catch (JSONException ex) {
                                Logger.getLogger(FinestraImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                           } else {
                            btn_linguadescrdest.getSelectionModel().selectFirst();
                          }  
                        }
                      
                    }
                });

            }

        }

    }

    /**
     * Same lookup as fillDestinatario but fills the ldest fields; cod_padres is the document's
     * customer code and only affects which identifier is shown.
     */
    private void fillLDestinatario(String codice_clifor,String cod_padres) throws JSONException, IOException, URISyntaxException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        String str;
        lastID.add(false);
        str = "SELECT codice,ana_tipo,descrizione,indirizzo,cap, cod_fisc,pers_fisica,localita,provincia,p_iva,codice_identificativo,eori,lingua_descr,numero_civico,codice_identificativo7a,tipo_accisa,sigla_paese FROM(";
        str += " SELECT codice,tipo AS ana_tipo,IF(rag_soc='',CONCAT(nome,' ',cognome),rag_soc) AS descrizione,indirizzo,cap,cod_fisc AS cod_fisc,pers_fisica,localita,provincia,p_iva,IFNULL(codice_identificativo,'') AS codice_identificativo,IFNULL(codice_eori,'') AS eori,IFNULL(lingua_descr,'') AS lingua_descr,numero_civico,IFNULL(codice_identificativo7a,'') AS codice_identificativo7a,tipo_accisa ,IFNULL(sigla_paese,'') AS sigla_paese  FROM v01.gen_ana_clifor  WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  AND codice='" + escapeSql(codice_clifor) + "' ";
        str += " UNION SELECT CONCAT(conto,cod_ind) AS codice,'' AS ana_tipo, descr AS descrizione,ind,cap,'' AS cod_fisc,'' AS pers_fisica,loc,prov,'' AS piva,cont AS codice_identificativo,'' AS eori,'IT' AS lingua_descr,'' AS numero_civico,cont AS codice_identificativo7a,'' AS tipo_accisa,IFNULL(paeiso,'') AS sigla_paese  FROM mxdbr.ind_sped  WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  AND CONCAT(conto,cod_ind)='" + escapeSql(codice_clifor) + "' ";
        str += ") AS a LIMIT 100 ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONObject rec;
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                String citta = rec.getString("localita");
                String codice = rec.getString("codice");
                String indirizzo = rec.getString("indirizzo");
                String cap = rec.getString("cap");
                String cod_fisc = rec.getString("cod_fisc");
                String tipo_accisa = rec.getString("tipo_accisa");
                String descrizione = rec.getString("descrizione");
                String ana_tipo = rec.getString("ana_tipo");
                String codice_identificativo = rec.getString("codice_identificativo");
                String eori = rec.getString("eori");
                String numero_civico = rec.getString("numero_civico");
                String codice_identificativo7a = rec.getString("codice_identificativo7a");
                String lingua_descr = rec.getString("lingua_descr");
                String sigla_paeset = rec.getString("sigla_paese").toLowerCase();
                //controllo se sigla paese esiste nella tabella belbezo_t_001
                String finder = FXMLDocumentController.ricerca.getDescrizioneT001(sigla_paeset);
                if (finder.equals("")) {
                    sigla_paeset = "it";
                }
                String sigla_paese = sigla_paeset;
                 if (PRENDI_CIVICO_INDIRIZZO &&  indirizzo.contains(",")) {
                 HashMap<String,String> ret= FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                 for(Map.Entry<String,String> entry : ret.entrySet()){
                  String chiave= entry.getKey().toString();
                  String valore= entry.getValue().toString();
                  switch (chiave) {
                      case "indirizzo":
                          indirizzo=valore;                  
                          break;
                      case "numero_civico":
                          if (numero_civico.equals("")) {
                             numero_civico=valore;
                          }                      
                          break;
                  }                
                 }
                }
                editText_indirizzoldest.setText(indirizzo);
                editText_numerocivicoldest.setText(numero_civico);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        editText_capldest.setText(cap);
                        editText_codiceldest.setText(codice);
                        // When the looked-up code equals the customer code, as happens for a
                        // document with cod_sped 0, codice_identificativo7a is preferred if not
                        // empty; otherwise codice_identificativo is shown.
                        if (codice_clifor.equals(cod_padres)) {
                          if (!codice_identificativo7a.equals("")) {
                            editText_codiceidentificativoldest.setText(codice_identificativo7a);
                          } else {
                            editText_codiceidentificativoldest.setText(codice_identificativo);
                          }
                        } else {
                         editText_codiceidentificativoldest.setText(codice_identificativo);
                        }
                        editText_denominazioneldest.setText(descrizione);
                        editText_localitaldest.setText(citta);
                        if (PRENDI_LPAESE_MEXAL) {
                           if (!sigla_paese.equals("")) { 
                              try {
                                  CodiceDescrizioneComboBox combo = new CodiceDescrizioneComboBox(sigla_paese, FXMLDocumentController.ricerca.getDescrizioneT001(sigla_paese));
                                  btn_linguadescrldest.getSelectionModel().select(combo);
                              } catch (JSONException ex) {
                                  Logger.getLogger(FinestraImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
                              }
                             } else {
                                  btn_linguadescrldest.getSelectionModel().selectFirst();
                             }  
                        } else {
                           if (!lingua_descr.equals("")) {
                            try {
                                CodiceDescrizioneComboBox combo = new CodiceDescrizioneComboBox(lingua_descr, FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr));
                                btn_linguadescrldest.getSelectionModel().select(combo);
                            } catch (JSONException ex) {
                                Logger.getLogger(FinestraImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                           } else {
                            btn_linguadescrldest.getSelectionModel().selectFirst();
                          }  
                        }
                      
                    }
                });

            }

        }

    }

    /**
     * Runs the same kind of lookup as fillLDestinatario but writes the result into the dest fields
     * and the dest language combo; cod_padres is not read.
     */
    private void fillLDestinatarioInCampo5a(String codice_clifor,String cod_padres) throws JSONException, IOException, URISyntaxException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        String str;
        lastID.add(false);
        str = "SELECT codice,ana_tipo,descrizione,indirizzo,cap, cod_fisc,pers_fisica,localita,provincia,p_iva,codice_identificativo,eori,lingua_descr,numero_civico,codice_identificativo7,tipo_accisa,sigla_paese FROM(";
        str += " SELECT codice,tipo AS ana_tipo,IF(rag_soc='',CONCAT(nome,' ',cognome),rag_soc) AS descrizione,indirizzo,cap,cod_fisc AS cod_fisc,pers_fisica,localita,provincia,p_iva,IFNULL(codice_identificativo,'') AS codice_identificativo,IFNULL(codice_eori,'') AS eori,IFNULL(lingua_descr,'') AS lingua_descr,numero_civico,IFNULL(codice_identificativo7a,'') AS codice_identificativo7a,tipo_accisa,IFNULL(sigla_paese,'') AS sigla_paese   FROM v01.gen_ana_clifor  WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  AND codice='" + escapeSql(codice_clifor) + "' ";
        // Unlike the other lookups, the ind_sped branch here returns an empty
        // codice_identificativo7a.
        str += " UNION SELECT CONCAT(conto,cod_ind) AS codice,'' AS ana_tipo, descr AS descrizione,ind,cap,'' AS cod_fisc,'' AS pers_fisica,loc,prov,'' AS piva,cont AS codice_identificativo,'' AS eori,'IT' AS lingua_descr,'' AS numero_civico,'' AS codice_identificativo7a,'' AS tipo_accisa,IFNULL(paeiso,'') AS sigla_paese   FROM mxdbr.ind_sped  WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  AND CONCAT(conto,cod_ind)='" + escapeSql(codice_clifor) + "' ";
        str += ") AS a LIMIT 100 ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONObject rec;
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                String citta = rec.getString("localita");
                String codice = rec.getString("codice");
                String indirizzo = rec.getString("indirizzo");
                String cap = rec.getString("cap");
                String cod_fisc = rec.getString("cod_fisc");
                String tipo_accisa = rec.getString("tipo_accisa");
                String descrizione = rec.getString("descrizione");
                String ana_tipo = rec.getString("ana_tipo");
                String codice_identificativo = rec.getString("codice_identificativo");
                String eori = rec.getString("eori");
                String numero_civico = rec.getString("numero_civico");
                rec.getString("codice_identificativo7a");
                String lingua_descr = rec.getString("lingua_descr");
                String sigla_paeset = rec.getString("sigla_paese").toLowerCase();
                //controllo se sigla paese esiste nella tabella belbezo_t_001
                String finder = FXMLDocumentController.ricerca.getDescrizioneT001(sigla_paeset);
                if (finder.equals("")) {
                    sigla_paeset = "it";
                }
                String sigla_paese = sigla_paeset;

                 if (PRENDI_CIVICO_INDIRIZZO &&  indirizzo.contains(",")) {
                 HashMap<String,String> ret= FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                 for(Map.Entry<String,String> entry : ret.entrySet()){
                  String chiave= entry.getKey().toString();
                  String valore= entry.getValue().toString();
                  switch (chiave) {
                      case "indirizzo":
                          indirizzo=valore;                  
                          break;
                      case "numero_civico":
                          if (numero_civico.equals("")) {
                             numero_civico=valore;
                          }                      
                          break;
                  }                
                 }
                }
                // The dest fields are written here, not the ldest ones.
                editText_indirizzodest.setText(indirizzo);
                editText_numerocivicodest.setText(numero_civico);

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        editText_capdest.setText(cap);
                        editText_codicedest.setText(codice);
                        editText_codiceidentificativodest.setText(codice_identificativo);
                        editText_denominazionedest.setText(descrizione);
                        editText_localitadest.setText(citta);
                        if (PRENDI_LPAESE_MEXAL) {
                           if (!sigla_paese.equals("")) { 
                              try {
                                  CodiceDescrizioneComboBox combo = new CodiceDescrizioneComboBox(sigla_paese, FXMLDocumentController.ricerca.getDescrizioneT001(sigla_paese));
                                  btn_linguadescrdest.getSelectionModel().select(combo);
                              } catch (JSONException ex) {
                                  Logger.getLogger(FinestraImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
                              }
                             } else {
                                  btn_linguadescrdest.getSelectionModel().selectFirst();
                             }  
                        } else {
                           if (!lingua_descr.equals("")) {
                            try {
                                CodiceDescrizioneComboBox combo = new CodiceDescrizioneComboBox(lingua_descr, FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr));
                                btn_linguadescrdest.getSelectionModel().select(combo);
                            } catch (JSONException ex) {
                                Logger.getLogger(FinestraImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                           } else {
                            btn_linguadescrdest.getSelectionModel().selectFirst();
                          }  
                        }
                      
                    }
                });
             

            }

        }

    }

    /**
     * Builds a small table listing the article lines of one document, with a CODICE column and a
     * column headed QTA that reads the column_descrizione property.
     */
    private TableView<ColumnTableArticoliImportMX> constructSubTable(ColumnTableImportDocMexal person) {
        List<ColumnTableArticoliImportMX> addresses = person.getColumn_articoli();
        TableView<ColumnTableArticoliImportMX> subTable = new TableView<>();
        TableColumn<ColumnTableArticoliImportMX, String> streetCol = new TableColumn<>("CODICE");
        streetCol.setMinWidth(100);
        streetCol.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
        TableColumn<ColumnTableArticoliImportMX, String> cityCol = new TableColumn<>("QTA");
        cityCol.setMinWidth(100);
        cityCol.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));

        subTable.setItems(FXCollections.observableArrayList(addresses));
        subTable.getColumns().addAll(streetCol, cityCol);
        // Height grows with the number of lines: 50 plus 30 per line, e.g. 3 lines give 140.
        subTable.setPrefHeight(50 + addresses.size() * 30);
        subTable.setStyle("-fx-border-color: #42bff4;");
        return subTable;
    }

}
