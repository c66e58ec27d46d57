/*
 * Drives a modal JavaFX form for one vineyard parcel of a supplier. The form has header text
 * fields, a table of objectives and a table of plot varieties, and each table row is added through
 * its own modal dialog and removed by selection. The caller pushes supplier details in through
 * setters. For an existing parcel the caller also sets the record id and calls setLayoutModifica,
 * which fills everything from one joined query. Saving builds a batch of SQL statements in
 * parallel lists, chains the rows through MySQL user variables set from LAST_INSERT_ID, and sends
 * the batch as JSON in a single request. The flag flg_modifica and the ids id_forn and id_mod
 * decide which of three batches is built.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTabellaAppezzamenti;
import vin.Class.ColumnTabellaObbiettivi;
import vin.Class.EditingCellDoubleConf;
import vin.Class.WorkIndicatorDialog;

/**
 * All data access goes through static helpers on FXMLDocumentController (util, sqlUtil, sk1Comm,
 * jsonUtil). The company keys GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ and GLOBAL_ICQRF held there scope
 * every query and update.
 */
public class FinestraVignaController implements Initializable {

    /**
     * Their captions show totals that are recomputed only when the button is clicked, not live as
     * the table changes.
     */
    @FXML
    private JFXButton btn_totnrpezzi, btn_totsuperficie;
    @FXML
    private TextField editText_codvigna, editText_comune, editText_toponimo, editText_sestosufila, editText_sestotrafila;
    /**
     * Year, SIGC area and plant count, together with the two row-spacing fields above, accept only
     * digits with at most one decimal point, through formatters installed in initialize.
     */
    @FXML
    private TextField editText_annoimpianto, editText_areasigc, editText_nrpiante;
    /**
     * Bound to lista_appezzamenti in initialize, so adding or removing list entries changes what
     * the table shows.
     */
    @FXML
    private TableView<ColumnTabellaAppezzamenti> table1;
    @FXML
    private TableColumn<ColumnTabellaAppezzamenti, Integer> column_idapp;
    @FXML
    private TableColumn<ColumnTabellaAppezzamenti, String> column_varietaapp, column_superficieapp, column_classificazione, 
            column_nrpianteapp, column_codvarieta, column_supero, column_kgpianta;
    /**
     * Sums the surface of every objective row, including values typed into the editable cells,
     * because the edit-commit handlers write straight into the list items. An empty list gives
     * 0.0. Example: rows of 1.25 and 0.5 sum to 1.75, which goes to MyMathRound with 2 and appears
     * as "Tot.Superficie : 1.75".
     */
    @FXML
    void btnRefreshTotSuperficie(ActionEvent event) {
        Double supe = 0.0;
        for (int i = 0; i < lista_obbiettivi.size(); i++) {
            supe = supe + lista_obbiettivi.get(i).getColumn_superficie();
        }
        Double ref = FXMLDocumentController.util.MyMathRound(supe, 2);
        btn_totsuperficie.setText("Tot.Superficie : " + String.valueOf(ref));
    }

    /**
     * Same loop over the vine-count column. The sum is a Double, so rows of 200 and 150 show as
     * "Tot.Nr.Ceppi : 350.0" rather than an integer.
     */
    @FXML
    void btnRefreshTotNrPezzi(ActionEvent event) {

        Double supe = 0.0;
        for (int i = 0; i < lista_obbiettivi.size(); i++) {
            supe = supe + lista_obbiettivi.get(i).getColumn_nrceppi();
        }
        Double ref = FXMLDocumentController.util.MyMathRound(supe, 2);
        btn_totnrpezzi.setText("Tot.Nr.Ceppi : " + String.valueOf(ref));
    }

    @FXML
    void btnAggiungiAppezzamento(ActionEvent event) throws IOException {

        // The plot dialog is loaded fresh on each click, so no values carry over from a previous
        // addition.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/FinestraAppezzamento.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("APPEZZAMENTI");
        stage.setScene(new Scene(loader.<Pane>load()));
        FinestraAppezzamentoController controller = loader.<FinestraAppezzamentoController>getController();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        // showAndWait blocks until the dialog closes, so the getters below read whatever the user
        // left in it.
        stage.showAndWait();
        String var = controller.getVarieta();
        String superficie = controller.getSuperficie();
        String nrpiante = controller.getNrpiante();
        String cod_varieta = controller.getCodVarieta();
        String supero = controller.getSupero();
        String kgpianta = controller.getKgPianta();

        // An empty variety is treated as a cancelled dialog and nothing is added. A new row gets
        // id 0 because it has no database id until the parcel is saved; the three trailing empty
        // strings fill fields this form does not use.
        if (!var.equals("")) {

            lista_appezzamenti.add(new ColumnTabellaAppezzamenti(
                    0,
                    var,
                    superficie,
                    nrpiante,
                    cod_varieta,
                    supero,
                    kgpianta,
                    "",
                    "",
                    ""
            )
            );
            table1.refresh();
        }
    }

    /**
     * Lets the user pick a vineyard code from a search dialog. This only happens for a new parcel,
     * because in edit mode setVariable also locks the code field.
     */
    @FXML
    void btnVigna(ActionEvent event) throws IOException, JSONException {
        if (flg_modifica == false) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/Search.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("APPEZZAMENTI");
            stage.setScene(new Scene(loader.<Pane>load()));
            SearchController controller = loader.<SearchController>getController();
            // The search list is limited to the rows of the current company, sub-company and icqrf
            // held in the globals.
            controller.fillTable("SELECT id,codice,descrizione FROM gen_vigneti_ana WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();
            // The code field is overwritten with whatever the search controller returns once its
            // window is closed.
            editText_codvigna.setText(codice);
        }
    }

    /**
     * Opens the objective search dialog and appends the chosen objective to lista_obbiettivi with
     * zero surface and vine count. The user fills those in afterwards through the editable cells.
     */
    @FXML
    void btnAggiungiObbiettivo(ActionEvent event) throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaObbiettivi.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("OBBIETTIVI");
        stage.setScene(new Scene(loader.<Pane>load()));
        RicercaObbiettiviController controller = loader.<RicercaObbiettiviController>getController();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        stage.showAndWait();
        String obbiettivo = controller.getObbiettivo();
        String categoria = controller.getColore();
        String classificazione = controller.getClassificazione();
        String varieta = controller.getVarieta();
        String id = controller.getID();
        String classificazionedescr = controller.getClassificazioneDescr();

        // An empty id means nothing was chosen. A non-numeric id would make Integer.parseInt throw
        // NumberFormatException and abort the handler.
        if (!id.equals("")) {

            lista_obbiettivi.add(new ColumnTabellaObbiettivi(
                    Integer.parseInt(id),
                    obbiettivo,
                    varieta,
                    "",
                    categoria,
                    "",
                    "",
                    "",
                    "",
                    "",
                    0.0,
                    0.0,
                    classificazione,
                    classificazionedescr
            )
            );
            table.refresh();
        }
    }

    @FXML
    void btnAnnulla(ActionEvent event) {

        Stage st = (Stage) editText_annoimpianto.getScene().getWindow();
        st.close();
    }

    @FXML
    void btnEliminaAppezzamento(ActionEvent event) {

        ColumnTabellaAppezzamenti obj = table1.getSelectionModel().getSelectedItem();
        // With no selection, getSelectedItem returns null and the click does nothing.
        if (obj != null) {
            lista_appezzamenti.remove(obj);
            table1.refresh();
        }
    }

    @FXML
    void btnEliminaObbiettivo(ActionEvent event) {
        ColumnTabellaObbiettivi obj = table.getSelectionModel().getSelectedItem();
        if (obj != null) {
            lista_obbiettivi.remove(obj);
            table.refresh();
        }
    }

    /////////////////////////////DICHIARAZIONE///////////////////////////////////
    ObservableList<CodiceDescrizione> lista_vigneti = FXCollections.observableArrayList();
    /**
     * Backing list of the objectives table. The save writes one f_obb_catastale statement per
     * entry, and the totals buttons sum it.
     */
    public ObservableList<ColumnTabellaObbiettivi> lista_obbiettivi = FXCollections.observableArrayList();
    public ObservableList<ColumnTabellaAppezzamenti> lista_appezzamenti = FXCollections.observableArrayList();

    WorkIndicatorDialog wd = null;

    @FXML
    private TableView<ColumnTabellaObbiettivi> table;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, Integer> column_id;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, String> column_obbiettivo, column_categoria;
    @FXML
    private TableColumn<ColumnTabellaObbiettivi, Double> column_superficieob, column_nrceppiob;
    /**
     * True while an existing parcel is being edited. The caller can set it, getIdModifica sets it
     * when it finds an active record, and a successful save resets it to false.
     */
    public boolean flg_modifica = false;

    /**
     * Supplier code, written by the new-supplier insert and used in the WHERE clause of both
     * supplier updates.
     */
    String cod_forn = "";
    String mf = "";

    String istat_comunenascita = "";

    /**
     * The fields from here to autofattura hold supplier data set by the caller. They are written
     * to f_ana_fornitore on save, escaped through sqlEsc in the two update batches and passed
     * unchanged to the insert helper.
     */
    String tipo_allegato = "";
    String tipo_fornitore_f1 = "";
    String cod_fiscdest_f1 = "";
    String piva_dest_f1 = "";
    String cognomeragsoc_dest_f1 = "";
    String nomedest_f1 = "";
    String entrokm = "";
    //f2
    String cognomerapr_f2 = "";
    String nomerapr_f2 = "";
    String codfiscrapr_f2 = "";
    String mfrapr_f2 = "";
    String comunenascitarapr_f2 = "";
    String provincianascitarapr_f2 = "";
    /**
     * insert_update rewrites this field in place into an SQL literal, either NULL or the date
     * wrapped in single quotes, before using it in an UPDATE.
     */
    String datanascitarapr_f2 = "";
    String codfiscdest_f2 = "";
    String pivadest_f2 = "";
    String cognomeragsocdest_f2 = "";
    String nomedest_f2 = "";
    //end    
    String autofattura = "";

    String id_forn = "";
    /**
     * Id of the f_ana_catastale row being edited. It must be set before setLayoutModifica, which
     * selects by it, and the edit batch stamps that row as superseded.
     */
    String id_mod = "";

    public String getEntrokm() {
        return entrokm;
    }

    /**
     * Written unchanged into the entrokm column of f_ana_fornitore on every save path.
     */
    public void setEntrokm(String entrokm) {
        this.entrokm = entrokm;
    }

    public void setAutofattura(String autofattura) {
        this.autofattura = autofattura;
    }

    /**
     * Reports whether the form is in edit mode. That can change during a save, because
     * getIdModifica may switch it on.
     */
    public boolean isFlg_modifica() {
        return flg_modifica;
    }

    /**
     * Setting true alone is not enough for the edit batch: id_forn and id_mod must also be
     * non-empty, or insert_update builds none of its three branches.
     */
    public void setFlg_modifica(boolean flg_modifica) {
        this.flg_modifica = flg_modifica;
    }

    @FXML
    void btnAnnullaObbiettivo(ActionEvent event) {

        Stage st = (Stage) editText_annoimpianto.getScene().getWindow();
        st.close();
    }

//////////////////////////FUNZIONI///////////////////////////////////////////// 
    @FXML
    void btnSalva(ActionEvent event) throws JSONException {

        insert_update();
    }

    /**
     * Validates the form, chooses one of three statement batches from flg_modifica, id_forn and
     * id_mod, and sends the batch to the server as one JSON request. On success it closes the
     * window; otherwise it shows the error text.
     */
    private void insert_update() throws JSONException {

        // Holds up to 30 validation messages, although only the vineyard code is checked.
        String campi_vuoti[] = new String[30];
        int count = 0;

        String codvitigno = editText_codvigna.getText().trim();
        String comune = editText_comune.getText().trim();
        String anno_impianto = editText_annoimpianto.getText().trim();
        String toponimo = editText_toponimo.getText().trim();
        String sestosufila = editText_sestosufila.getText().trim();
        String sestotrafila = editText_sestotrafila.getText().trim();
        String areasigc = editText_areasigc.getText().trim();
        String nrpiante = editText_nrpiante.getText().trim();
        // The yield per hectare is always saved as "0"; no field of the form supplies it.
        String resaettaro = "0";

        if (codvitigno.equals("")) {
            campi_vuoti[count] = "(CodiceVitigno) Campo bloccante";
            count++;
        }

        String data_mod = "";

        // Messages are stored from index 0 upward, so a non-null first slot means at least one
        // check failed.
        if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    // Each message goes on its own line of the alert, separated by CRLF.
                    builder.append(s).append("\r\n");
                }
            }

            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "VALIDAZIONE", builder.toString());
        } else {

            // These four lists run in parallel: entry k of each describes statement k of the batch
            // (its type, SQL text, count of bound values, and a flag passed as lastID). Each step
            // also fills row iterator of tipo_ins and valore.
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();

            String str = "";
            String data_select = "";
            String tipo_ins[][] = null;
            String valore[][] = null;

            int iterator = 0;

            // Rows needed for the parameter arrays: one per objective and per plot, plus four
            // fixed steps, since both branches of the if add 2. Example: with 2 objectives and 3
            // plots that is 9 rows. The edit batch and the new-supplier batch use exactly 9, and
            // the existing-supplier batch uses 8.
            int num_righe = lista_obbiettivi.size() + 2 + lista_appezzamenti.size();
            if (flg_modifica) {
                num_righe = num_righe + 0 + 2;
            } else {
                num_righe = num_righe + 0 + 2;
            }
            // Each row starts with 30 slots, but rows filled by sqlUtil are replaced by arrays of
            // the helper's own length.
            tipo_ins = new String[num_righe][30];
            valore = new String[num_righe][30];

            // For a known supplier with no record id yet, this looks for an active parcel with the
            // same vineyard code. If one is found, id_mod and flg_modifica are set and the save
            // below becomes an edit.
            if (id_mod.equals("") && !id_forn.equals("")) {
                getIdModifica(id_forn, codvitigno);
            }

            // Edit batch: update the supplier, stamp the old parcel row, insert a new parcel row,
            // capture its id, then insert all objectives and plots against it.
            if (flg_modifica && !id_forn.equals("") && !id_mod.equals("")) {
                // LocalDate.toString gives the ISO form yyyy-MM-dd, quoted into the UPDATE below.
                data_mod = LocalDate.now().toString();

                lastID.add(false);
                tipoSQL.add("update");

                // An empty birth date becomes SQL NULL; otherwise the date is quoted so it can be
                // placed unquoted in the SET list.
                if (datanascitarapr_f2.equals("")) {
                    datanascitarapr_f2 = "NULL";
                } else {
                    datanascitarapr_f2 = "'" + datanascitarapr_f2 + "'";
                }
                strSQL.add("UPDATE f_ana_fornitore "
                        + "SET  "
                        + "entrokm='" + sqlEsc(this.entrokm) + "',"
                        + "tipo_fornitore_f1='" + sqlEsc(this.tipo_fornitore_f1) + "', "
                        + "cod_fiscdest_f1='" + sqlEsc(this.cod_fiscdest_f1) + "', "
                        + "piva_dest_f1='" + sqlEsc(this.piva_dest_f1) + "', "
                        + "cognomeragsoc_dest_f1='" + sqlEsc(this.cognomeragsoc_dest_f1) + "', "
                        + "nomedest_f1='" + sqlEsc(this.nomedest_f1) + "', "
                        + "cognomerapr_f2='" + sqlEsc(this.cognomerapr_f2) + "', "
                        + "nomerapr_f2='" + sqlEsc(this.nomerapr_f2) + "', "
                        + "codfiscrapr_f2='" + sqlEsc(this.codfiscrapr_f2) + "', "
                        + "mfrapr_f2='" + sqlEsc(this.mfrapr_f2) + "', "
                        + "comunenascitarapr_f2='" + sqlEsc(this.comunenascitarapr_f2) + "', "
                        + "provincianascitarapr_f2='" + sqlEsc(this.provincianascitarapr_f2) + "', "
                        + "datanascitarapr_f2=" + datanascitarapr_f2 + ", "
                        + "codfiscdest_f2='" + sqlEsc(this.codfiscdest_f2) + "' , "
                        + "pivadest_f2='" + sqlEsc(this.pivadest_f2) + "', "
                        + "cognomeragsocdest_f2='" + sqlEsc(this.cognomeragsocdest_f2) + "', "
                        + "nomedest_f2='" + sqlEsc(this.nomedest_f2) + "', "
                        + "mf='" + sqlEsc(this.mf) + "',"
                        + "tipo_allegato='" + sqlEsc(this.tipo_allegato) + "',"
                        + "autofattura='" + sqlEsc(this.autofattura) + "',"
                        + "istat_comunenascita='" + sqlEsc(this.istat_comunenascita) + "' "
                        + " WHERE cod_forn='" + sqlEsc(this.cod_forn) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'  AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ");
                // A statement without bound values gets length 0 and a row holding one empty
                // string, so the row arrays stay aligned with the statement lists.
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // Stamping data_mod on the current row drops it from the ISNULL(data_mod) lookup
                // in getIdModifica. The row is kept, while the insert below creates its
                // replacement.
                String strSQLstringa = "UPDATE  f_ana_catastale  SET "
                        + "data_mod='" + data_mod + "' "
                        + " WHERE  id=" + id_mod;
                strSQL.add(strSQLstringa);

                tipoSQL.add("delete");
                lenghtBidimensionalArray.add(0);
                lastID.add(false);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // The replacement row carries the current field values, and its last argument is
                // the empty string.
                FXMLDocumentController.sqlUtil.insert_f_ana_catastale(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF,
                        id_forn,
                        codvitigno,
                        comune, //comune
                        toponimo,
                        sestosufila,
                        sestotrafila,
                        anno_impianto, //annoimpianto
                        areasigc,
                        nrpiante,
                        resaettaro,
                        "");
                // The helper leaves its statement in sqlUtil's public lists. They are copied right
                // here, before the next helper call, and the helper's value types and values
                // become one row of the arrays.
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                // Captures the new parcel id at once, before the child inserts run and change
                // LAST_INSERT_ID.
                strSQL.add("SET @id_ana_cata:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // Each objective is linked through the literal text "@id_ana_cata", which the
                // server's SQL resolves to the captured id. Surface and vine count are turned into
                // text, so 0.5 is sent as "0.5".
                for (int i = 0; i < lista_obbiettivi.size(); i++) {
                    String classificazione = lista_obbiettivi.get(i).getColumn_classificazione();
                    FXMLDocumentController.sqlUtil.insert_f_obb_catastale(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            lista_obbiettivi.get(i).getColumn_obbiettivo(),
                            codvitigno,
                            "@id_ana_cata",
                            String.valueOf(lista_obbiettivi.get(i).getColumn_superficie()),
                            String.valueOf(lista_obbiettivi.get(i).getColumn_nrceppi()),
                            classificazione);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }

                // Plot values are already strings in the table model and are passed on as they
                // are, tied to the same captured parcel id.
                for (int i = 0; i < lista_appezzamenti.size(); i++) {
                    FXMLDocumentController.sqlUtil.insert_f_ana_varieta(
                            "@id_ana_cata",
                            lista_appezzamenti.get(i).getColumn_varieta(),
                            lista_appezzamenti.get(i).getColumn_superficie(),
                            lista_appezzamenti.get(i).getColumn_nrpiante(),
                            lista_appezzamenti.get(i).getColumn_codvarieta(),
                            lista_appezzamenti.get(i).getColumn_supero(),
                            lista_appezzamenti.get(i).getColumn_kgpianta()
                    );
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }

            } else if (!flg_modifica && id_mod.equals("") && !id_forn.equals("")) {
                if (datanascitarapr_f2.equals("")) {
                    datanascitarapr_f2 = "NULL";
                } else {
                    datanascitarapr_f2 = "'" + datanascitarapr_f2 + "'";
                }
                lastID.add(false);
                tipoSQL.add("update");
                strSQL.add("UPDATE f_ana_fornitore "
                        + "SET "
                        + "entrokm='" + sqlEsc(this.entrokm) + "', "
                        + "tipo_fornitore_f1='" + sqlEsc(this.tipo_fornitore_f1) + "', "
                        + "cod_fiscdest_f1='" + sqlEsc(this.cod_fiscdest_f1) + "', "
                        + "piva_dest_f1='" + sqlEsc(this.piva_dest_f1) + "', "
                        + "cognomeragsoc_dest_f1='" + sqlEsc(this.cognomeragsoc_dest_f1) + "', "
                        + "nomedest_f1='" + sqlEsc(this.nomedest_f1) + "', "
                        + "cognomerapr_f2='" + sqlEsc(this.cognomerapr_f2) + "', "
                        + "nomerapr_f2='" + sqlEsc(this.nomerapr_f2) + "', "
                        + "codfiscrapr_f2='" + sqlEsc(this.codfiscrapr_f2) + "', "
                        + "mfrapr_f2='" + sqlEsc(this.mfrapr_f2) + "', "
                        + "comunenascitarapr_f2='" + sqlEsc(this.comunenascitarapr_f2) + "', "
                        + "provincianascitarapr_f2='" + sqlEsc(this.provincianascitarapr_f2) + "', "
                        + "datanascitarapr_f2=" + datanascitarapr_f2 + ", "
                        + "codfiscdest_f2='" + sqlEsc(this.codfiscdest_f2) + "' , "
                        + "pivadest_f2='" + sqlEsc(this.pivadest_f2) + "', "
                        + "cognomeragsocdest_f2='" + sqlEsc(this.cognomeragsocdest_f2) + "', "
                        + "nomedest_f2='" + sqlEsc(this.nomedest_f2) + "', "
                        + "mf='" + sqlEsc(this.mf) + "',"
                        + "tipo_allegato='" + sqlEsc(this.tipo_allegato) + "',"
                        + "autofattura='" + sqlEsc(this.autofattura) + "',"
                        + "istat_comunenascita='" + sqlEsc(this.istat_comunenascita) + "' "
                        + " WHERE cod_forn='" + sqlEsc(this.cod_forn) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'  AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // data_mod is still the empty string here, because only the edit branch assigns a
                // date.
                FXMLDocumentController.sqlUtil.insert_f_ana_catastale(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF,
                        id_forn,
                        codvitigno,
                        comune, //comune
                        toponimo,
                        sestosufila,
                        sestotrafila,
                        anno_impianto, //annoimpianto
                        areasigc,
                        nrpiante,
                        resaettaro,
                        data_mod);

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                // Same capture as in the edit batch; it must come straight after the parcel
                // insert.
                strSQL.add("SET @id_ana_cata:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                for (int i = 0; i < lista_obbiettivi.size(); i++) {
                    String classificazione = lista_obbiettivi.get(i).getColumn_classificazione();
                    FXMLDocumentController.sqlUtil.insert_f_obb_catastale(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            lista_obbiettivi.get(i).getColumn_obbiettivo(),
                            codvitigno,
                            "@id_ana_cata",
                            String.valueOf(lista_obbiettivi.get(i).getColumn_superficie()),
                            String.valueOf(lista_obbiettivi.get(i).getColumn_nrceppi()),
                            classificazione);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }

                for (int i = 0; i < lista_appezzamenti.size(); i++) {
                    FXMLDocumentController.sqlUtil.insert_f_ana_varieta(
                            "@id_ana_cata",
                            lista_appezzamenti.get(i).getColumn_varieta(),
                            lista_appezzamenti.get(i).getColumn_superficie(),
                            lista_appezzamenti.get(i).getColumn_nrpiante(),
                            lista_appezzamenti.get(i).getColumn_codvarieta(),
                            lista_appezzamenti.get(i).getColumn_supero(),
                            lista_appezzamenti.get(i).getColumn_kgpianta()
                    );
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }

            } else if (!flg_modifica && id_mod.equals("") && id_forn.equals("")) {
                // The raw field values go to the helper here, without sqlEsc and without
                // converting the birth date to a literal as the update branches do.
                FXMLDocumentController.sqlUtil.insert_f_ana_fornitore(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF,
                        cod_forn,
                        this.tipo_fornitore_f1,
                        this.cod_fiscdest_f1,
                        this.piva_dest_f1,
                        this.cognomeragsoc_dest_f1,
                        this.nomedest_f1,
                        this.cognomerapr_f2,
                        this.nomerapr_f2,
                        this.codfiscrapr_f2,
                        this.mfrapr_f2,
                        this.comunenascitarapr_f2,
                        this.provincianascitarapr_f2,
                        this.datanascitarapr_f2,
                        this.codfiscdest_f2,
                        this.pivadest_f2,
                        this.cognomeragsocdest_f2,
                        this.nomedest_f2,
                        this.mf,
                        this.tipo_allegato,
                        this.entrokm,
                        this.autofattura,
                        this.istat_comunenascita
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                // Captures the new supplier id so the parcel insert below can refer to it by name.
                strSQL.add("SET @id_forn:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // The supplier id is passed as the variable name "@id_forn" rather than a number,
                // which works only because the SET above runs first in the same batch.
                FXMLDocumentController.sqlUtil.insert_f_ana_catastale(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF,
                        "@id_forn",
                        codvitigno,
                        comune, //comune
                        toponimo,
                        sestosufila,
                        sestotrafila,
                        anno_impianto, //annoimpianto
                        areasigc,
                        nrpiante,
                        resaettaro,
                        "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                // Captured after the parcel insert and before the children, exactly as in the
                // other two branches.
                strSQL.add("SET @id_ana_cata:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                for (int i = 0; i < lista_obbiettivi.size(); i++) {
                    String classificazione = lista_obbiettivi.get(i).getColumn_classificazione();
                    FXMLDocumentController.sqlUtil.insert_f_obb_catastale(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            lista_obbiettivi.get(i).getColumn_obbiettivo(),
                            codvitigno,
                            "@id_ana_cata",
                            String.valueOf(lista_obbiettivi.get(i).getColumn_superficie()),
                            String.valueOf(lista_obbiettivi.get(i).getColumn_nrceppi()),
                            classificazione);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;

                }

                for (int i = 0; i < lista_appezzamenti.size(); i++) {
                    FXMLDocumentController.sqlUtil.insert_f_ana_varieta(
                            "@id_ana_cata",
                            lista_appezzamenti.get(i).getColumn_varieta(),
                            lista_appezzamenti.get(i).getColumn_superficie(),
                            lista_appezzamenti.get(i).getColumn_nrpiante(),
                            lista_appezzamenti.get(i).getColumn_codvarieta(),
                            lista_appezzamenti.get(i).getColumn_supero(),
                            lista_appezzamenti.get(i).getColumn_kgpianta()
                    );
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }

            }

            // Read operations pass "OFF" and null arrays; this write passes "ON" with every list.
            // The server receives the command prefix "dbInteraction#@" followed by the JSON.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // Any reply not containing the "#ERR:" marker counts as success.
            if (!data_select.contains("#ERR:")) {

                // Resetting the flag before closing keeps edit mode from carrying over if the
                // controller is used again.
                flg_modifica = false;
                Stage st = (Stage) editText_annoimpianto.getScene().getWindow();
                st.close();

                FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
            } else {
                // The raw server reply, including its error marker, is shown in the alert, and the
                // form stays open for another try.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        }
    }

    /**
     * Doubles backslashes and single quotes so a value can sit between single quotes in MySQL. For
     * example, Sant'Anna becomes Sant''Anna and a\b becomes a\\b; null is returned as null.
     */
    private static String sqlEsc(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Selects the active parcel (data_mod still NULL) of this supplier and vineyard code. For each
     * row it stores the id in id_mod and switches on edit mode, so with several rows the last one
     * wins. With no rows or a "#ERR:" reply, both fields stay as they were.
     */
    private void getIdModifica(String id_forn, String cod_vigna) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // id_forn is placed unquoted as a number, while the vineyard code goes through sqlEsc.
        strSQL.add("SELECT id FROM f_ana_catastale WHERE id_forn=" + id_forn + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_vigna='" + sqlEsc(cod_vigna) + "' AND ISNULL(data_mod) ");

        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_mod = String.valueOf(rec.getInt("id"));
                flg_modifica = true;
            }
        }

    }

    @Override
    public void initialize(URL url, ResourceBundle rb
    ) {
        try {
            // PropertyValueFactory finds the value by property name, so "column_nrceppi" reads
            // getColumn_nrceppi. A name that matches nothing leaves the column's cells empty.
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_obbiettivo.setCellValueFactory(new PropertyValueFactory<>("column_obbiettivo"));
            column_categoria.setCellValueFactory(new PropertyValueFactory<>("column_categoria"));
            column_nrceppiob.setCellValueFactory(new PropertyValueFactory<>("column_nrceppi"));
            column_superficieob.setCellValueFactory(new PropertyValueFactory<>("column_superficie"));
            column_classificazione.setCellValueFactory(new PropertyValueFactory<>("column_classificazionedescr"));
            // The table shares the list instance itself, so entries added by the dialogs or by
            // setVariable appear without rebinding.
            table.setItems(lista_obbiettivi);

            column_idapp.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_nrpianteapp.setCellValueFactory(new PropertyValueFactory<>("column_nrpiante"));
            column_superficieapp.setCellValueFactory(new PropertyValueFactory<>("column_superficie"));
            column_varietaapp.setCellValueFactory(new PropertyValueFactory<>("column_varieta"));

            column_codvarieta.setCellValueFactory(new PropertyValueFactory<>("column_codvarieta"));
            column_supero.setCellValueFactory(new PropertyValueFactory<>("column_supero"));
            column_kgpianta.setCellValueFactory(new PropertyValueFactory<>("column_kgpianta"));

            // Accepts an empty field, plain digits, or digits followed by a dot and optional
            // decimals. "12", "12." and "12.5" pass, while ".5", "1.2.3" and "-1" are rejected.
            Pattern pattern6 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter<String> formatter = new TextFormatter<>((UnaryOperator<TextFormatter.Change>) change -> {
                // Returning null vetoes the keystroke or paste, so the field keeps its previous
                // text.
                return pattern6.matcher(change.getControlNewText()).matches() ? change : null;
            }
            );
            // Each field gets its own formatter because JavaFX lets a TextFormatter serve only one
            // control.
            editText_annoimpianto.setTextFormatter(formatter);

            Pattern pattern1 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter<String> formatter1 = new TextFormatter<>((UnaryOperator<TextFormatter.Change>) change -> {
                return pattern1.matcher(change.getControlNewText()).matches() ? change : null;
            }
            );
            editText_areasigc.setTextFormatter(formatter1);

            Pattern pattern2 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter<String> formatter2 = new TextFormatter<>((UnaryOperator<TextFormatter.Change>) change -> {
                return pattern2.matcher(change.getControlNewText()).matches() ? change : null;
            }
            );
            editText_nrpiante.setTextFormatter(formatter2);

            Pattern pattern4 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter<String> formatter4 = new TextFormatter<>((UnaryOperator<TextFormatter.Change>) change -> {
                return pattern4.matcher(change.getControlNewText()).matches() ? change : null;
            }
            );
            editText_sestosufila.setTextFormatter(formatter4);

            Pattern pattern5 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter<String> formatter5 = new TextFormatter<>((UnaryOperator<TextFormatter.Change>) change -> {
                return pattern5.matcher(change.getControlNewText()).matches() ? change : null;
            }
            );
            editText_sestotrafila.setTextFormatter(formatter5);

            // One factory serves both numeric columns and creates a fresh EditingCellDoubleConf
            // for every cell.
            Callback<TableColumn<ColumnTabellaObbiettivi, Double>, TableCell<ColumnTabellaObbiettivi, Double>> doubleCellFactory = new Callback<TableColumn<ColumnTabellaObbiettivi, Double>, TableCell<ColumnTabellaObbiettivi, Double>>() {
                @Override
                public TableCell call(TableColumn p
                ) {
                    return new EditingCellDoubleConf();
                }
            };

            column_nrceppiob.setCellFactory(doubleCellFactory);
            // The committed value is written into the list item at the edited row, which is where
            // the totals buttons and the save read it. Any exception is silently ignored and
            // leaves the previous value.
            column_nrceppiob.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTabellaObbiettivi, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTabellaObbiettivi, Double> t
                ) {
                    try {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_nrceppi(t.getNewValue());
                    } catch (Exception e) {
                    }
                }
            }
            );

            column_superficieob.setCellFactory(doubleCellFactory);
            // Same write-back for the surface column, into setColumn_superficie.
            column_superficieob.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTabellaObbiettivi, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTabellaObbiettivi, Double> t
                ) {
                    try {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_superficie(t.getNewValue());
                    } catch (Exception e) {
                    }
                }
            }
            );

            table1.setItems(lista_appezzamenti);

        } catch (Exception ex) {

            // The alert shows the exception's class name and message.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    public String getCod_forn() {
        // Returns the supplier code used by the insert and by the supplier WHERE clauses.
        return cod_forn;
    }

    public void setCod_forn(String cod_forn) {
        this.cod_forn = cod_forn;
    }

    /**
     * Sets the same field as setId_mod; either may be used before setLayoutModifica.
     */
    public void setIDMod(String id_mod) {
        this.id_mod = id_mod;
    }

    /**
     * Entry point for edit mode. id_mod must already be set, because the load selects by it.
     */
    public void setLayoutModifica() throws JSONException {

        setVariable();
    }

    /**
     * Loads parcel id_mod with one query and fills the header fields, the objective list and the
     * plot list from the rows it returns.
     */
    private void setVariable() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // The two-row derived table s doubles each parcel row: rows with t=1 carry only the
        // objective joins and rows with t=2 only the variety joins. A parcel with 2 objectives and
        // 3 varieties therefore yields 2 + 3 = 5 rows. ISNULL(k.data_mod) also passes t=2 rows,
        // where k is all NULL.
        strSQL.add("SELECT l.descrizione AS classificazionedescr,k.classificazione,c.superficie AS superficieob,c.nr_ceppi AS nr_pianteob,g.kgpianta,g.supero,g.cod_varieta,g.varieta,g.superficie,g.nrpiante AS nrpiantev,k.obbiettivo,k.varieta AS varietaob,b.descrizione,a.id,a.id_forn,a.cod_vigna,a.azienda,a.sotto_az,a.comune,a.toponimo,a.sesto_tra_fila,a.sesto_su_fila,a.areasigc,a.nrpiante,a.resaperettaro,a.anno_impianto,a.data_mod FROM f_ana_catastale AS a"
                + " CROSS JOIN (SELECT 1 AS t UNION ALL SELECT 2) AS s"
                + " LEFT JOIN gen_vigneti_ana AS b ON a.cod_vigna=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az"
                + " LEFT JOIN f_obb_catastale AS c ON a.id=c.id_ana_cata AND s.t=1"
                + " LEFT JOIN f_ana_obbiettivi AS k ON c.cod_obb=k.obbiettivo AND c.azienda=k.azienda AND c.sotto_az=k.sotto_az"
                + " LEFT JOIN f_ana_varieta AS g ON a.id=g.id_catastale AND s.t=2"
                + " LEFT JOIN sian_t_classificazione AS l ON k.classificazione=l.codice"
                + " WHERE a.id=" + id_mod + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND ISNULL(k.data_mod) ");

        // A read-only request, so it passes "OFF" with no value arrays or lengths.
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // On a "#ERR:" reply the method returns quietly and the form stays empty.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // Header columns repeat on every row, so these fields are rewritten with the same
                // values each time. The code field is locked so the parcel cannot change vineyard.
                editText_codvigna.setText(rec.getString("cod_vigna"));
                editText_codvigna.setEditable(false);
                editText_annoimpianto.setText(rec.getString("anno_impianto"));
                editText_comune.setText(rec.getString("comune"));

                // Numeric columns are read as doubles, so a stored 1200 shows as "1200.0", which
                // the input filter still accepts.
                editText_areasigc.setText(String.valueOf(rec.getDouble("areasigc")));
                editText_nrpiante.setText(String.valueOf(rec.getDouble("nrpiante")));
                editText_sestosufila.setText(String.valueOf(rec.getDouble("sesto_su_fila")));
                editText_sestotrafila.setText(String.valueOf(rec.getDouble("sesto_tra_fila")));

                editText_toponimo.setText(rec.getString("toponimo"));

                // JSON nulls render as the text "null"; replacing it with "" turns missing joins
                // into empty strings.
                String obbiettivo = rec.getString("obbiettivo").replace("null", "");
                String varietaob = rec.getString("varietaob").replace("null", "");
                String classificazione = rec.get("classificazione").toString().replace("null", "");
                String classificazionedescr = rec.get("classificazionedescr").toString().replace("null", "");
                String h = rec.get("nr_pianteob").toString().replace("null", "");
                String hw = rec.get("superficieob").toString().replace("null", "");
                // Counts stay 0.0 when the join produced no objective values.
                Double nr_pianteob = 0.0;
                Double superficieob = 0.0;
                if (!h.equals("")) {
                    nr_pianteob = Double.parseDouble(h);
                }
                if (!hw.equals("")) {
                    superficieob = Double.parseDouble(hw);
                }

                // Rows from the variety half of the join have no objective and are skipped here.
                if (!obbiettivo.equals("")) {

                    // The result-row index serves as the id, so objectives and plots share one
                    // numbering and the ids do not come from the database.
                    lista_obbiettivi.add(new ColumnTabellaObbiettivi(
                            i,
                            obbiettivo,
                            varietaob,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            nr_pianteob,
                            superficieob,
                            classificazione,
                            classificazionedescr
                    )
                    );
                }

                String varieta = rec.getString("varieta").replace("null", "");
                String superficie = String.valueOf(rec.get("superficie")).replace("null", "");
                String nrpiantev = String.valueOf(rec.get("nrpiantev")).replace("null", "");
                String cod_varieta = String.valueOf(rec.get("cod_varieta")).replace("null", "");
                String supero = String.valueOf(rec.get("supero")).replace("null", "");
                String kgpianta = String.valueOf(rec.get("kgpianta")).replace("null", "");

                // Rows from the objective half of the join have no variety and add no plot.
                if (!varieta.equals("")) {

                    lista_appezzamenti.add(new ColumnTabellaAppezzamenti(
                            i,
                            varieta,
                            superficie,
                            nrpiantev,
                            cod_varieta,
                            supero,
                            kgpianta,
                            "",
                            "",
                            ""
                    )
                    );

                }

            }
            // The objectives table is refreshed once after the loop rather than on every row.
            table.refresh();

        }
    }

    public String getId_forn() {
        return id_forn;
    }

    /**
     * A non-empty value makes save update this supplier instead of inserting one. When id_mod is
     * empty, it also triggers the getIdModifica lookup.
     */
    public void setId_forn(String id_forn) {
        this.id_forn = id_forn;
    }

    public String getMf() {
        return mf;
    }

    /**
     * Stored in the mf column of f_ana_fornitore on every save path.
     */
    public void setMf(String mf) {
        this.mf = mf;
    }

    /**
     * Saved into istat_comunenascita, escaped in the updates and passed unchanged to the insert
     * helper.
     */
    public void setIstatComuneNascita(String istat) {
        this.istat_comunenascita = istat;
    }

    public String getTipo_allegato() {
        return tipo_allegato;
    }

    /**
     * Saved into the tipo_allegato column together with the other supplier fields.
     */
    public void setTipo_allegato(String tipo_allegato) {
        this.tipo_allegato = tipo_allegato;
    }

    public String getTipo_fornitore_f1() {
        return tipo_fornitore_f1;
    }

    /**
     * The fields set from here down to setNomedest_f1 fill the f1 columns of the supplier row.
     */
    public void setTipo_fornitore_f1(String tipo_fornitore_f1) {
        this.tipo_fornitore_f1 = tipo_fornitore_f1;
    }

    public String getCod_fiscdest_f1() {
        return cod_fiscdest_f1;
    }

    public void setCod_fiscdest_f1(String cod_fiscdest_f1) {
        this.cod_fiscdest_f1 = cod_fiscdest_f1;
    }

    public String getPiva_dest_f1() {
        return piva_dest_f1;
    }

    public void setPiva_dest_f1(String piva_dest_f1) {
        this.piva_dest_f1 = piva_dest_f1;
    }

    public String getCognomeragsoc_dest_f1() {
        return cognomeragsoc_dest_f1;
    }

    public void setCognomeragsoc_dest_f1(String cognomeragsoc_dest_f1) {
        this.cognomeragsoc_dest_f1 = cognomeragsoc_dest_f1;
    }

    public String getNomedest_f1() {
        return nomedest_f1;
    }

    public void setNomedest_f1(String nomedest_f1) {
        this.nomedest_f1 = nomedest_f1;
    }

    public String getCognomerapr_f2() {
        return cognomerapr_f2;
    }

    /**
     * The fields set from here down to setNomedest_f2 fill the f2 columns of the supplier row.
     */
    public void setCognomerapr_f2(String cognomerapr_f2) {
        this.cognomerapr_f2 = cognomerapr_f2;
    }

    public String getNomerapr_f2() {
        return nomerapr_f2;
    }

    public void setNomerapr_f2(String nomerapr_f2) {
        this.nomerapr_f2 = nomerapr_f2;
    }

    public String getCodfiscrapr_f2() {
        return codfiscrapr_f2;
    }

    public void setCodfiscrapr_f2(String codfiscrapr_f2) {
        this.codfiscrapr_f2 = codfiscrapr_f2;
    }

    public String getMfrapr_f2() {
        return mfrapr_f2;
    }

    public void setMfrapr_f2(String mfrapr_f2) {
        this.mfrapr_f2 = mfrapr_f2;
    }

    public String getComunenascitarapr_f2() {
        return comunenascitarapr_f2;
    }

    public void setComunenascitarapr_f2(String comunenascitarapr_f2) {
        this.comunenascitarapr_f2 = comunenascitarapr_f2;
    }

    public String getProvincianascitarapr_f2() {
        return provincianascitarapr_f2;
    }

    public void setProvincianascitarapr_f2(String provincianascitarapr_f2) {
        this.provincianascitarapr_f2 = provincianascitarapr_f2;
    }

    public String getDatanascitarapr_f2() {
        return datanascitarapr_f2;
    }

    /**
     * Expects either an empty string, saved as NULL in the update branches, or a date text that
     * insert_update wraps in single quotes.
     */
    public void setDatanascitarapr_f2(String datanascitarapr_f2) {
        this.datanascitarapr_f2 = datanascitarapr_f2;
    }

    public String getCodfiscdest_f2() {
        return codfiscdest_f2;
    }

    public void setCodfiscdest_f2(String codfiscdest_f2) {
        this.codfiscdest_f2 = codfiscdest_f2;
    }

    public String getPivadest_f2() {
        return pivadest_f2;
    }

    public void setPivadest_f2(String pivadest_f2) {
        this.pivadest_f2 = pivadest_f2;
    }

    public String getCognomeragsocdest_f2() {
        return cognomeragsocdest_f2;
    }

    public void setCognomeragsocdest_f2(String cognomeragsocdest_f2) {
        this.cognomeragsocdest_f2 = cognomeragsocdest_f2;
    }

    public String getNomedest_f2() {
        return nomedest_f2;
    }

    public void setNomedest_f2(String nomedest_f2) {
        this.nomedest_f2 = nomedest_f2;
    }

    public String getId_mod() {
        return id_mod;
    }

    /**
     * Same effect as setIDMod; an empty value lets insert_update look up the active parcel itself.
     */
    public void setId_mod(String id_mod) {
        this.id_mod = id_mod;
    }

}
