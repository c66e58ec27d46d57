/*
 * Drives a JavaFX screen that turns picked wine operations into automatic vinification runs.
 * btnImportOperazioni opens a picker window and sends the picked operation ids to the server as
 * one multi-statement SQL request. It then fills table, through lista, with one row per operation
 * date and product. A click on a row passes that row's '|' joined ids to refreshTable2, which
 * reloads table_1, through lista2, with the matching document lines. Both loads run as
 * WorkIndicatorDialog tasks, and an exception message left in labelWord becomes an error toast
 * when the task ends. btnAvviaVinificazione then opens one vinification window per flagged row
 * through laund, one after another.
 */
package evviren.controller;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableImpotDocumentiVini;
import vin.Class.ColumnTableVinificazioneImport;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellBooleanVNFAUTO;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class VinificazioneAutomaticaController implements Initializable {

    /**
     * Each column below is bound in initialize by a PropertyValueFactory property name. Renaming a
     * property of the row class without updating that name leaves the column blank rather than
     * failing to compile.
     */
    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codcategoria;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codstatofisico;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codattocert;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_annata;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_percannata;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codbiologico;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codclassificazione;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codcolore;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_coddopigp;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codebacchus;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codpartita;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codsottozona;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codvigna;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codzonaviticola;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codnumcertdop;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_coddatacertdop;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codmassavolumica;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codmenzioni;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codorigineuve;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codpaesiprovenienza;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codpraticheenologiche;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codprovenienza;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_codvarieta;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_percvarieta;

    /**
     * Editable check column; btnAvviaVinificazione processes only the rows whose value here is
     * true.
     */
    @FXML
    private TableColumn<ColumnTableVinificazioneImport, Boolean> column_invio;

    @FXML
    private TableView<ColumnTableVinificazioneImport> table;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_dataoper;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, String> column_qta;

    /**
     * The three colour columns hold flags that the edit handlers in initialize keep exclusive:
     * after an edit at most one of them is true in a row, though all three may be false.
     */
    @FXML
    private TableColumn<ColumnTableVinificazioneImport, Boolean> column_vnfbianco;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, Boolean> column_vnfrosso;

    @FXML
    private TableColumn<ColumnTableVinificazioneImport, Boolean> column_vnfrosa;

    /**
     * Pointer position inside the import window's scene at the last mouse press; the drag handler
     * subtracts it so the window moves without jumping under the pointer.
     */
    double xOffset = 0;
    double yOffset = 0;

    /**
     * Reassigned by each load; the end-of-task callbacks read this field rather than a local copy,
     * so they act on whichever dialog was created last.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Rows of table, one per date and product group returned by the import script.
     */
    ObservableList<ColumnTableVinificazioneImport> lista = FXCollections.observableArrayList();
    /**
     * Rows of table_1: the document lines of the operations linked to the row last clicked in
     * table.
     */
    ObservableList<ColumnTableImpotDocumentiVini> lista2 = FXCollections.observableArrayList();

    @FXML
    private TableView<ColumnTableImpotDocumentiVini> table_1;

    @FXML
    private TableColumn<ColumnTableImpotDocumentiVini, String> column_codoper;

    @FXML
    private TableColumn<ColumnTableImpotDocumentiVini, String> column_dataoper2;

    @FXML
    private TableColumn<ColumnTableImpotDocumentiVini, String> column_sigla;

    @FXML
    private TableColumn<ColumnTableImpotDocumentiVini, String> column_serie;

    @FXML
    private TableColumn<ColumnTableImpotDocumentiVini, String> column_numero;

    @FXML
    private TableColumn<ColumnTableImpotDocumentiVini, String> column_prodotto;

    @FXML
    private TableColumn<ColumnTableImpotDocumentiVini, String> column_qtasingolo;

    @FXML
    private TableColumn<ColumnTableImpotDocumentiVini, String> column_prodotto1;

    @FXML
    private StackPane stack;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Binding the list once is enough, because every later load mutates this same list instead
        // of replacing it.
        table.setItems(lista);
        // PropertyValueFactory looks these names up by reflection on
        // ColumnTableVinificazioneImport, so each string must match an accessor of that class.
        this.column_annata.setCellValueFactory(new PropertyValueFactory("column_annata"));
        this.column_dataoper.setCellValueFactory(new PropertyValueFactory("column_dataoper"));
        this.column_invio.setCellValueFactory(new PropertyValueFactory("column_invio"));
        this.column_codattocert.setCellValueFactory(new PropertyValueFactory("column_codattocert"));
        this.column_codbiologico.setCellValueFactory(new PropertyValueFactory("column_codbiologico"));
        this.column_codcategoria.setCellValueFactory(new PropertyValueFactory("column_codcategoria"));
        this.column_codclassificazione.setCellValueFactory(new PropertyValueFactory("column_codclassificazione"));
        this.column_coddatacertdop.setCellValueFactory(new PropertyValueFactory("column_coddatacertdop"));
        this.column_coddopigp.setCellValueFactory(new PropertyValueFactory("column_coddopigp"));
        this.column_codebacchus.setCellValueFactory(new PropertyValueFactory("column_codebacchus"));
        this.column_codmassavolumica.setCellValueFactory(new PropertyValueFactory("column_codmassavolumica"));
        this.column_codmenzioni.setCellValueFactory(new PropertyValueFactory("column_codmenzioni"));
        this.column_codnumcertdop.setCellValueFactory(new PropertyValueFactory("column_codnumcertdop"));
        this.column_codorigineuve.setCellValueFactory(new PropertyValueFactory("column_codorigineuve"));
        this.column_codpaesiprovenienza.setCellValueFactory(new PropertyValueFactory("column_codpaesiprovenienza"));
        this.column_codpartita.setCellValueFactory(new PropertyValueFactory("column_codpartita"));
        this.column_codpraticheenologiche.setCellValueFactory(new PropertyValueFactory("column_codpraticheenologiche"));
        this.column_codprovenienza.setCellValueFactory(new PropertyValueFactory("column_codprovenienza"));
        this.column_codsottozona.setCellValueFactory(new PropertyValueFactory("column_codsottozona"));
        this.column_codstatofisico.setCellValueFactory(new PropertyValueFactory("column_codstatofisico"));
        this.column_codvarieta.setCellValueFactory(new PropertyValueFactory("column_codvarieta"));
        this.column_codvigna.setCellValueFactory(new PropertyValueFactory("column_codvigna"));
        this.column_codzonaviticola.setCellValueFactory(new PropertyValueFactory("column_codzonaviticola"));
        this.column_percannata.setCellValueFactory(new PropertyValueFactory("column_percannata"));
        this.column_percvarieta.setCellValueFactory(new PropertyValueFactory("column_percvarieta"));
        this.column_codcolore.setCellValueFactory(new PropertyValueFactory("column_codcolore"));
        this.column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
        this.column_vnfbianco.setCellValueFactory(new PropertyValueFactory("column_vnfbianco"));
        this.column_vnfrosa.setCellValueFactory(new PropertyValueFactory("column_vnfrosa"));
        this.column_vnfrosso.setCellValueFactory(new PropertyValueFactory("column_vnfrosso"));

        // Reads the property column_codprodotto, while column_prodotto below reads
        // column_prodotto, so the two product columns draw on different properties.
        column_prodotto1.setCellValueFactory(new PropertyValueFactory("column_codprodotto"));

        // TableView calls these factories for each cell it needs. The invio column gets
        // EditingCellBoolean cells and the three colour columns get EditingCellBooleanVNFAUTO
        // cells.
        Callback<TableColumn<ColumnTableVinificazioneImport, Boolean>, TableCell<ColumnTableVinificazioneImport, Boolean>> invioflag
                = (TableColumn<ColumnTableVinificazioneImport, Boolean> p) -> new EditingCellBoolean();

        Callback<TableColumn<ColumnTableVinificazioneImport, Boolean>, TableCell<ColumnTableVinificazioneImport, Boolean>> invioflagd
                = (TableColumn<ColumnTableVinificazioneImport, Boolean> p) -> new EditingCellBooleanVNFAUTO();

        column_invio.setCellFactory(invioflag);
        // Writes the committed value into the row object at the edited index;
        // btnAvviaVinificazione later reads that value through getColumn_invio.
        column_invio.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableVinificazioneImport, Boolean>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTableVinificazioneImport, Boolean> t) {
                        (t.getTableView().getItems().get(
                                t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                    }
                }
        );

        column_vnfbianco.setCellFactory(invioflagd);
        // Checking bianco clears rosa and rosso first; unchecking clears only bianco. Example: a
        // row with rosso true gets bianco checked and ends with bianco true, rosa and rosso false.
        column_vnfbianco.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableVinificazioneImport, Boolean>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTableVinificazioneImport, Boolean> t) {

                        ColumnTableVinificazioneImport oper = (t.getTableView().getItems().get(
                                t.getTablePosition().getRow()));

                        // The comparison unboxes the Boolean new value, so the cell must commit
                        // true or false, never null.
                        if(t.getNewValue()==true){
                        oper.setColumn_vnfrosa(false);
                        oper.setColumn_vnfrosso(false);
                        }

                        oper.setColumn_vnfbianco(t.getNewValue());
                        // Redraws the visible cells so the two sibling flags cleared above show
                        // their new state in this row.
                        table.refresh();
                    }
                }
        );
       // Same rule for rosa: checking it clears bianco and rosso, unchecking clears only rosa.
       column_vnfrosa.setCellFactory(invioflagd);
        column_vnfrosa.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableVinificazioneImport, Boolean>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTableVinificazioneImport, Boolean> t) {

                          ColumnTableVinificazioneImport oper = (t.getTableView().getItems().get(
                                t.getTablePosition().getRow()));

                        if(t.getNewValue()==true){
                        oper.setColumn_vnfbianco(false);
                        oper.setColumn_vnfrosso(false);
                        }

                        oper.setColumn_vnfrosa(t.getNewValue());
                        table.refresh();
                    }
                }
        );


        // Same rule for rosso: checking it clears rosa and bianco, unchecking clears only rosso.
        column_vnfrosso.setCellFactory(invioflagd);
        column_vnfrosso.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableVinificazioneImport, Boolean>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTableVinificazioneImport, Boolean> t) {

                         ColumnTableVinificazioneImport oper = (t.getTableView().getItems().get(
                                t.getTablePosition().getRow()));

                        if(t.getNewValue()==true){
                        oper.setColumn_vnfrosa(false);
                        oper.setColumn_vnfbianco(false);
                        }


                        oper.setColumn_vnfrosso(t.getNewValue());
                        table.refresh();
                    }
                }
        );

        // table_1 columns bind to ColumnTableImpotDocumentiVini. column_dataoper2 and
        // column_qtasingolo read column_dataoper and column_qta, so field names and property names
        // differ here.
        column_codoper.setCellValueFactory(new PropertyValueFactory("column_codoper"));
        column_dataoper2.setCellValueFactory(new PropertyValueFactory("column_dataoper"));
        column_numero.setCellValueFactory(new PropertyValueFactory("column_numero"));
        column_sigla.setCellValueFactory(new PropertyValueFactory("column_sigla"));
        column_serie.setCellValueFactory(new PropertyValueFactory("column_serie"));
        column_qtasingolo.setCellValueFactory(new PropertyValueFactory("column_qta"));
        column_prodotto.setCellValueFactory(new PropertyValueFactory("column_prodotto"));

        table_1.setItems(lista2);


        // Each row of table gets its own click handler. Only a single primary click on a filled
        // row loads its linked documents. The second click of a double click has count 2 and is
        // ignored, as are other buttons and empty rows.
        table.setRowFactory(tv -> {
            TableRow<ColumnTableVinificazioneImport> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty() && event.getButton() == MouseButton.PRIMARY
                        && event.getClickCount() == 1) {

                    ColumnTableVinificazioneImport clickedRow = row.getItem();

                    // The limit of -1 keeps trailing empty pieces: "12|15|" gives ["12","15",""],
                    // and refreshTable2 skips the blank entry. The linked id string must not be
                    // null here, or split throws.
                    List<String> idcollegati=Arrays.asList(clickedRow.getColumn_idcollegati().split("\\|", -1));

                    refreshTable2(idcollegati);
                }
            });
            return row;
        });


    }

    /**
     * Reloads lista2 for the given operation ids. The list is emptied at once, the query runs as a
     * dialog task, and on task end any captured error is toasted and table is refreshed.
     */
    private void refreshTable2(List<String> listas)  {

        // Emptied before the task starts, so the old documents vanish during loading. A failed
        // request leaves the list empty.
        lista2.clear();

        // table must already sit in a shown scene, because the dialog's owner window is taken from
        // table.getScene().
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        // Runs after the task returns. labelWord carries the exception message set in the catch
        // block, and a null or empty value means no toast.
        wd.addTaskEndNotification((result) -> {

            if (wd != null) {

                if (wd.labelWord != null && !wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }

                table.refresh();

            }
        });

        // Everything in this lambda, from building the query to filling lista2, runs as the
        // dialog's task. Any exception ends it early and turns into the error toast.
        wd.exec("123", (inputParam) -> {

            try {

                // Parallel inputs to makeStringJsonDB. For the single statement sent, they hold
                // its text, its kind selectRS, a 0 length entry and a false lastID entry.
                List<String> tipoSQL = new ArrayList();
                List<String> strSQL = new ArrayList();

                List<Integer> lenghtBidimensionalArray = new ArrayList();
                List<Boolean> lastID = new ArrayList();

                String data_select = "";

                lastID.add(false);

                    // One row per movement of an operation, kept only where the joined wine type
                    // has sian_cat_prodotto 01, 02 or 03. Because the WHERE tests columns of c,
                    // movements with no matching wine type drop out despite the LEFT JOIN.
                    String str = "SELECT a.cod_oper,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,data_oper,b.cod_tipo_vino,b.qta\n"
                    + "FROM c_operazioni AS a \n"
                    + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper\n"
                    + "LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino=c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente\n"
                    + "WHERE (c.sian_cat_prodotto='01' OR c.sian_cat_prodotto='02' OR c.sian_cat_prodotto='03' )\n";


                // Each non-blank id is added to one AND a.id IN (...) condition of the query. Every
                // id must parse as a long, and a non-numeric id throws. The exception message then
                // shows as the error toast once the task ends.
                String idIn = "";
                for (int i = 0; i < listas.size(); i++) {

                    String idf=listas.get(i).trim();
                    if(!idf.equals(""))
                    idIn = idIn + (idIn.equals("") ? "" : ",") + Long.parseLong(idf);

                }
                // Example: listas [" 12","15",""] builds idIn "12,15" and appends AND a.id IN
                // (12,15). If every entry is blank, no id filter is added and the query returns
                // every operation that passes the category test.
                if(!idIn.equals(""))
                    str = str + " AND a.id IN (" + idIn + ")";

                    strSQL.add(str);
                    tipoSQL.add("selectRS");
                    lenghtBidimensionalArray.add(0);

                    // The JSON goes to the server at GLOBAL_IP and GLOBAL_PORT behind the
                    // dbInteraction#@ prefix. The reply string is either parsed as a JSON array of
                    // rows or contains #ERR:.
                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // An #ERR: reply adds no rows and sets no labelWord, so it ends with an empty
                // table_1 and no toast.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // Every document line gets the fixed operation code CASD. rec.get throws
                        // JSONException for a missing key, which stops the loop and toasts the
                        // message while keeping the lines already added.
                        String cod_oper = "CASD";
                        String qta = rec.get("qta").toString();
                        String mx_doc_sigla = rec.get("mx_doc_sigla").toString();
                        String mx_doc_ser = rec.get("mx_doc_ser").toString();
                        String mx_doc_num = rec.get("mx_doc_num").toString();
                        String data_oper = rec.get("data_oper").toString();
                        String cod_tipo_vino = rec.get("cod_tipo_vino").toString();

                        lista2.add(new ColumnTableImpotDocumentiVini(cod_oper, mx_doc_sigla, mx_doc_ser, mx_doc_num, data_oper, cod_tipo_vino,qta));


                    }
                }


            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }

            return 1;

        });

    }



    /**
     * Opens the picker, then rebuilds lista from the ids it returns. Both tables are emptied, a
     * SQL script builds two temporary tables and selects their grouped rows, and each result row
     * becomes an import row. If the picker returns no ids, both tables keep their contents.
     */
    @FXML
    private void btnImportOperazioni(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/evviren/view/VinificazioneAutomaticaFinestraImport.fxml"));

        // initStyle and initOwner must run before the stage is first shown, which happens in
        // showAndWait below.
        final Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca Operazioni CASD ");
        stage.setScene(new Scene((Pane) loader.load()));
        VinificazioneAutomaticaFinestraController controller = (VinificazioneAutomaticaFinestraController) loader.getController();

        stage.initStyle(StageStyle.UNDECORATED);
        // The picker is owned by the button's window, so it stays above that window.
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());
        stage.setMaximized(false);

        // Press and drag together move the undecorated stage. Press stores the pointer's scene
        // offset, and drag places the stage so that point stays under the pointer. Example:
        // pressed at scene (40, 10) and dragged to screen (500, 300), the stage moves to (460,
        // 290).
        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        //move around here
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);

                // Opacity drops to 0.8 while dragging; the release and drag-done handlers both
                // restore it to 1.0.
                stage.setOpacity(0.8f);

            }
        });
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                stage.setOpacity(1.0f);
            }
        });

        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setOpacity(1.0f);

            }
        });

        // Blocks until the picker window closes, so the ids are read only after the user is done.
        stage.showAndWait();
        stage.setResizable(false);

        // getIds must return a list, not null; an empty list skips the whole reload.
        List<String> ids = controller.getIds();

        if(ids.size()>0){

          // Both lists are emptied before the task starts, so stale rows vanish while loading.
          lista.clear();

        table.refresh();

        lista2.clear();
        table_1.refresh();


        // Same dialog pattern as refreshTable2: the end callback toasts any message left in
        // labelWord and refreshes table.
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");


        wd.addTaskEndNotification((result) -> {

            if (wd != null) {

                if (wd.labelWord != null && !wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }

                table.refresh();

            }
        });

        wd.exec("123", (inputParam) -> {

            try {

                List<String> tipoSQL = new ArrayList();
                List<String> strSQL = new ArrayList();

                List<Integer> lenghtBidimensionalArray = new ArrayList();
                List<Boolean> lastID = new ArrayList();

                String data_select = "";

                lastID.add(false);

                // One selectRS request carries several statements in order. It drops and creates
                // wbs_confrontox, fills it with one row per movement of the picked operations,
                // drops and creates wbs_confrontox2, fills it with per date and product totals,
                // then selects those totals. The INSERT fills columns by position, so its select
                // list must follow the table's column order. data_ido lands in sian_datacertdop,
                // num_prot_ido in sian_numcertdop, the CONCAT in keycode and b.cod_tipo_vino in
                // cod_prodotto.
                String str=" DROP  TEMPORARY TABLE IF EXISTS wbs_confrontox;                         \n" +
"                               CREATE TEMPORARY TABLE wbs_confrontox (  id BIGINT(20) NOT NULL AUTO_INCREMENT,idd BIGINT(20), data_oper DATE,  azienda VARCHAR(10) DEFAULT NULL,  sotto_az VARCHAR(15) DEFAULT NULL,\n" +
"                                   committente VARCHAR(15) DEFAULT '',  icqrf VARCHAR(10) DEFAULT NULL,   qta DECIMAL(22,4) DEFAULT 0 ,  sian_cat_prodotto VARCHAR(255) DEFAULT NULL COMMENT '2',  sian_cod_stato_fisico VARCHAR(255) DEFAULT NULL COMMENT '28', \n" +
"                                  sian_annata VARCHAR(255) DEFAULT NULL COMMENT '23',  sian_classificazione VARCHAR(255) DEFAULT NULL COMMENT '4',  sian_atto_certificato VARCHAR(255) DEFAULT NULL COMMENT '3',\n" +
"                                 sian_codice_dop_igp VARCHAR(255) DEFAULT NULL COMMENT '5',  sian_colore VARCHAR(255) DEFAULT NULL COMMENT '17',  sian_biologico VARCHAR(255) DEFAULT NULL COMMENT '19',  sian_cod_ebac \n" +
"                                VARCHAR(255) DEFAULT NULL COMMENT '7',  sian_origine_uve VARCHAR(255) DEFAULT NULL COMMENT '8',  sian_paese VARCHAR(255) DEFAULT NULL COMMENT '9',\n" +
"                                   sian_paese_provenienza BLOB DEFAULT NULL COMMENT '10',  sian_cod_zona_viticola VARCHAR(255) DEFAULT NULL COMMENT '11',  sian_varieta VARCHAR(255)\n" +
"                                   DEFAULT NULL COMMENT '12',  sian_perc_varieta VARCHAR(255) DEFAULT NULL COMMENT '13',  sian_altre_varieta VARCHAR(255) DEFAULT NULL,  sian_cod_sottozona \n" +
"                               VARCHAR(255) DEFAULT NULL COMMENT '15',  sian_cod_vigna VARCHAR(255) DEFAULT NULL COMMENT '16',  sian_menzioni VARCHAR(255) DEFAULT NULL COMMENT '18',\n" +
"          sian_pratiche_eno VARCHAR(255) DEFAULT NULL COMMENT '21',  sian_massa_volumica DOUBLE DEFAULT NULL COMMENT '27',  sian_annata_percentuale DOUBLE DEFAULT NULL COMMENT '29',\n" +
"      sian_cod_partita_gg_inv VARCHAR(255) DEFAULT '', \n" +
"sian_datacertdop VARCHAR(255) DEFAULT NULL,  sian_numcertdop VARCHAR(255) NOT NULL DEFAULT '',  \n" +
"              keycode BLOB,  cod_prodotto VARCHAR(100) DEFAULT '',  PRIMARY KEY (id),\n" +
"  KEY idx_art (id) USING BTREE) ENGINE=INNODB AUTO_INCREMENT=315 DEFAULT CHARSET=utf8;\n" +
"\n" +
"INSERT INTO wbs_confrontox(SELECT  NULL,a.id,a.data_oper,a.azienda,a.sotto_az,a.cod_committente,a.icqrf,b.qta,\n"
                          + "c.sian_cat_prodotto, c.sian_cod_stato_fisico,c.sian_annata,c.sian_classificazione,c.sian_atto_certificato,c.sian_codice_dop_igp,\n" +
"                         c.sian_colore,c.sian_biologico,c.sian_cod_ebac,c.sian_origine_uve,c.sian_paese,c.sian_paese_provenienza,sian_cod_zona_viticola,\n" +
"                             c.sian_varieta,c.sian_perc_varieta,sian_altre_varieta,c.sian_cod_sottozona,\n" +
"                              c.sian_cod_vigna,c.sian_menzioni, c.sian_pratiche_eno,c.sian_massa_volumica,c.sian_annata_percentuale,c.sian_cod_partita_gg_inv,\n" +
"                                REPLACE(CAST(IFNULL(b.data_ido,'') AS CHAR),'/','-')  AS data_ido,CAST(b.num_prot_ido AS CHAR) AS num_prot_ido,                                \n" +
"                                 CONCAT(c.sian_cat_prodotto,c.sian_classificazione,c.sian_atto_certificato,c.sian_cod_stato_fisico,c.sian_colore,c.sian_biologico,\n" +
"                                c.sian_codice_dop_igp,c.sian_cod_sottozona, c.sian_cod_vigna,sian_menzioni,c.sian_cod_ebac,c.sian_annata,CAST(c.sian_annata_percentuale AS CHAR), \n" +
"                               sian_varieta, sian_perc_varieta, c.sian_origine_uve,sian_paese_provenienza,c.sian_paese, c.sian_cod_zona_viticola,sian_pratiche_eno, c.sian_cod_partita_gg_inv,\n" +
"                                CAST(c.sian_massa_volumica AS CHAR),b.num_prot_ido,IFNULL(b.data_ido,''),sian_altre_varieta,c.cod_committente ) AS keycode,b.cod_tipo_vino  \n"
                          + "FROM c_operazioni AS a \n"
                          + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper\n"
                          + "LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino=c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente\n"
                          + "";


                // The id filter is spliced in before the closing ); of the first INSERT: WHERE
                // a.id=x for the first id, then OR a.id=y for each later one. Example: ["12","
                // 15"] gives WHERE a.id=12 OR a.id=15. A blank or non-numeric id throws
                // NumberFormatException, whose message becomes the error toast.
                for (int i = 0; i < ids.size(); i++) {

                    long id=Long.parseLong(ids.get(i).trim());
                    if(i==0)
                    str = str + " WHERE a.id=" + id;
                    else
                    str = str + " OR a.id=" + id;

                }
                    // wbs_confrontox2 groups the movement rows only by data_oper and cod_prodotto.
                    // qta is summed, and the single quantities and operation ids are joined with
                    // '|'. Example: movements from operations 12, 12 and 15 with qta 10, 5 and 2.5
                    // on one date and product give qta 17.5000, qta_singola 10.0000|5.0000|2.5000
                    // and ids 12|12|15. The final SELECT formats data_oper as dd-mm-yyyy.
                    str = str + ");\n" +
"\n" +
" DROP  TEMPORARY TABLE IF EXISTS wbs_confrontox2;                         \n" +
"    CREATE TEMPORARY TABLE wbs_confrontox2 (\n" +
"   id BIGINT(20) NOT NULL AUTO_INCREMENT, data_oper DATE, azienda VARCHAR(10) DEFAULT NULL,  sotto_az VARCHAR(15) DEFAULT NULL,\n" +
"   committente VARCHAR(15) DEFAULT '',  icqrf VARCHAR(10) DEFAULT NULL, \n" +
"   qta DECIMAL(22,4) DEFAULT 0,qta_singola BLOB,ids BLOB ,\n" +
"   sian_cat_prodotto VARCHAR(255) DEFAULT NULL COMMENT '2',  sian_cod_stato_fisico VARCHAR(255) DEFAULT NULL COMMENT '28', \n" +
"   sian_annata VARCHAR(255) DEFAULT NULL COMMENT '23',  sian_classificazione VARCHAR(255) DEFAULT NULL COMMENT '4',  sian_atto_certificato VARCHAR(255) DEFAULT NULL COMMENT '3',\n" +
"   sian_codice_dop_igp VARCHAR(255) DEFAULT NULL COMMENT '5',  sian_colore VARCHAR(255) DEFAULT NULL COMMENT '17',  sian_biologico VARCHAR(255) DEFAULT NULL COMMENT '19',  sian_cod_ebac \n" +
"   VARCHAR(255) DEFAULT NULL COMMENT '7',  sian_origine_uve VARCHAR(255) DEFAULT NULL COMMENT '8',  sian_paese VARCHAR(255) DEFAULT NULL COMMENT '9',\n" +
"   sian_paese_provenienza BLOB DEFAULT NULL COMMENT '10',  sian_cod_zona_viticola VARCHAR(255) DEFAULT NULL COMMENT '11',  sian_varieta VARCHAR(255)\n" +
"   DEFAULT NULL COMMENT '12',  sian_perc_varieta VARCHAR(255) DEFAULT NULL COMMENT '13',  sian_altre_varieta VARCHAR(255) DEFAULT NULL,  sian_cod_sottozona \n" +
"   VARCHAR(255) DEFAULT NULL COMMENT '15',  sian_cod_vigna VARCHAR(255) DEFAULT NULL COMMENT '16',  sian_menzioni VARCHAR(255) DEFAULT NULL COMMENT '18',\n" +
"   sian_pratiche_eno VARCHAR(255) DEFAULT NULL COMMENT '21',  sian_massa_volumica DOUBLE DEFAULT NULL COMMENT '27',  sian_annata_percentuale DOUBLE DEFAULT NULL COMMENT '29',\n" +
"   sian_cod_partita_gg_inv VARCHAR(255) DEFAULT '', \n" +
"sian_datacertdop VARCHAR(255) DEFAULT NULL,  sian_numcertdop VARCHAR(255) NOT NULL DEFAULT '',  cod_prodotto VARCHAR(100) DEFAULT '',\n" +
"   PRIMARY KEY (id),\n" +
"  KEY idx_art (id) USING BTREE) ENGINE=INNODB AUTO_INCREMENT=315 DEFAULT CHARSET=utf8;\n" +
"INSERT INTO wbs_confrontox2(\n" +
"SELECT NULL,a.data_oper,a.azienda,a.sotto_az,a.committente,a.icqrf,\n" +
"SUM(qta) AS qta,GROUP_CONCAT(a.qta SEPARATOR '|') AS qta_singola, GROUP_CONCAT(a.idd SEPARATOR '|') AS ids,\n" +
"a.sian_cat_prodotto, a.sian_cod_stato_fisico,a.sian_annata,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,\n" +
"a.sian_colore,a.sian_biologico,a.sian_cod_ebac,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,sian_cod_zona_viticola,\n" +
"a.sian_varieta,a.sian_perc_varieta,sian_altre_varieta,a.sian_cod_sottozona,\n" +
"a.sian_cod_vigna,a.sian_menzioni, a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,\n" +
"a.sian_datacertdop,a.sian_numcertdop,a.cod_prodotto\n" +
"FROM wbs_confrontox AS a\n" +
"GROUP BY a.data_oper,cod_prodotto\n" +
");\n" +
"SELECT DATE_FORMAT(a.data_oper, '%d-%m-%Y') AS data_oper,a.azienda,a.sotto_az,a.committente,a.icqrf,\n" +
"a.qta,a.qta_singola,a.ids,\n" +
"a.sian_cat_prodotto, a.sian_cod_stato_fisico,a.sian_annata,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,\n" +
"a.sian_colore,a.sian_biologico,a.sian_cod_ebac,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,sian_cod_zona_viticola,\n" +
"a.sian_varieta,a.sian_perc_varieta,sian_altre_varieta,a.sian_cod_sottozona,\n" +
"a.sian_cod_vigna,a.sian_menzioni, a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,\n" +
"a.sian_datacertdop,a.sian_numcertdop,a.cod_prodotto\n" +
" FROM wbs_confrontox2 AS a;";

                    // The whole script is a single entry in the parallel lists and is sent the
                    // same way as in refreshTable2.
                    strSQL.add(str);
                    tipoSQL.add("selectRS");
                    lenghtBidimensionalArray.add(0);

                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    // Each grouped row becomes one import row. A missing key makes rec.get throw
                    // JSONException, which ends the loop and toasts the message while keeping the
                    // rows already added.
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        String cod_oper = "CASD";
                        String qta = rec.get("qta").toString();
                        rec.get("qta_singola").toString();

                        String data_oper = rec.get("data_oper").toString();
                        // The '|' joined operation ids of the group, passed to the row in the same
                        // form that the row click handler splits.
                        String idsd = rec.get("ids").toString();

                        String sian_cat_prodotto = rec.get("sian_cat_prodotto").toString();
                        String sian_cod_stato_fisico = rec.get("sian_cod_stato_fisico").toString();
                        String sian_classificazione = rec.get("sian_classificazione").toString();
                        String sian_atto_certificato = rec.get("sian_atto_certificato").toString();
                        String sian_codice_dop_igp = rec.get("sian_codice_dop_igp").toString();
                        String sian_colore = rec.get("sian_colore").toString();
                        String sian_biologico = rec.get("sian_biologico").toString();
                        String sian_cod_ebac = rec.get("sian_cod_ebac").toString();
                        String sian_origine_uve = rec.get("sian_origine_uve").toString();
                        String sian_paese = rec.get("sian_paese").toString();
                        String sian_paese_provenienza = rec.get("sian_paese_provenienza").toString();
                        String sian_cod_zona_viticola = rec.get("sian_cod_zona_viticola").toString();
                        String sian_varieta = rec.get("sian_varieta").toString();
                        String sian_perc_varieta = rec.get("sian_perc_varieta").toString();
                        String sian_altre_varieta = rec.get("sian_altre_varieta").toString();
                        String sian_cod_sottozona = rec.get("sian_cod_sottozona").toString();

                          String sian_cod_vigna = rec.get("sian_cod_vigna").toString();
                           String sian_menzioni = rec.get("sian_menzioni").toString();
                           String sian_pratiche_eno = rec.get("sian_pratiche_eno").toString();
                           String sian_massa_volumica = rec.get("sian_massa_volumica").toString();
                           String sian_annata= rec.get("sian_annata").toString();



                            String sian_annata_percentuale = rec.get("sian_annata_percentuale").toString();
                            String sian_cod_partita_gg_inv= rec.get("sian_cod_partita_gg_inv").toString();
                            String sian_datacertdop= rec.get("sian_datacertdop").toString();
                            String sian_numcertdop= rec.get("sian_numcertdop").toString();
                            String cod_prodotto = rec.get("cod_prodotto").toString();


                            // All three flags start false, and the colour code sets at most one.
                            // "1" sets vnfb, "2" sets vnfrosso and "3" sets vnfrosa. Any other
                            // value, including an empty one, leaves no colour selected.
                            boolean vnfb=false;
                            boolean vnfrosa=false;
                            boolean vnfrosso=false;


                            switch(sian_colore){
                                case "1":
                                    vnfb=true;
                                    break;
                                case "2":
                                    vnfrosso=true;
                                    break;
                                case "3":
                                    vnfrosa=true;
                                    break;
                            }

                        // The constructor takes many adjacent String parameters, so the argument
                        // order must match it exactly; a swap compiles silently. GLOBAL_CODCOMM is
                        // passed here, and the committente column from the query is not read.
                        lista.add(new ColumnTableVinificazioneImport(sian_cat_prodotto, sian_cod_stato_fisico, sian_atto_certificato, sian_annata, sian_annata_percentuale, sian_biologico, sian_classificazione, sian_colore, sian_codice_dop_igp, sian_cod_ebac, sian_cod_partita_gg_inv, sian_cod_sottozona, sian_cod_vigna, sian_cod_zona_viticola, sian_numcertdop, sian_datacertdop, sian_massa_volumica, sian_menzioni, sian_origine_uve, sian_paese_provenienza, sian_pratiche_eno, sian_paese, sian_varieta, sian_perc_varieta, sian_altre_varieta, FXMLDocumentController.GLOBAL_CODCOMM, data_oper, qta,vnfb,vnfrosa,vnfrosso,true,idsd,cod_prodotto));


                    }
                }


            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }

            return 1;

        });
        }
    }


    /**
     * Walks lista in order. For each row whose invio flag is true, it derives the vinification
     * type from the colour flags and opens the vinification window through laund. Each laund call
     * blocks in showAndWait, so the next row's window opens only after the previous one closes. An
     * empty list does nothing.
     */
    @FXML
    private void btnAvviaVinificazione(ActionEvent event) throws IOException {

        if(lista.size()>0){



           for (int i = 0; i < lista.size(); i++) {


               boolean invio=lista.get(i).getColumn_invio();

               if(invio==true){
            try {

               // The table date has the dd-mm-yyyy form produced by the import query, and its
               // dashes become slashes before conversion. A ParseException from the conversion
               // skips only this row.
               String data_oper = FXMLDocumentController.util.GiornoMeseAnnoToAnnoMeseGiorno(lista.get(i).getColumn_dataoper().replace("-", "/"));

               String codprod=lista.get(i).getColumn_codprodotto();
               String qta=lista.get(i).getColumn_qta();
               boolean vinb=lista.get(i).getColumn_vnfbianco();
               boolean vinrosso=lista.get(i).getColumn_vnfrosso();
               boolean vinrosato=lista.get(i).getColumn_vnfrosa();

               // The checks run bianco, rosato, rosso, so if several flags were true the last one
               // would win; with none true the type stays empty. The edit handlers and the import
               // leave at most one flag true.
               String tipo_vinificazione="";

               if(vinb==true)
                 tipo_vinificazione="VNBIANCO";
               if(vinrosato==true)
                   tipo_vinificazione="VNROSATO";
               if(vinrosso==true)
                   tipo_vinificazione="VNROSSO";


               // Only rosato rows ask a question, through an Alert with buttons 1 and 2 whose
               // choice becomes valName. If the alert returns no result, valName stays empty,
               // which laund treats like a non-rosato row.
               if (vinrosato == true) {

                                  Alert alert = new Alert(Alert.AlertType.NONE);
                                  alert.setTitle("VNF ROSATO ");

                                  alert.setHeaderText("VNF. ROSATO, 1 o 2 SVIN (VNF o MPF/VNF )? ");

                                 ButtonType type = new ButtonType("1");
                                 ButtonType type2 = new ButtonType("2");
                                  alert.getButtonTypes().addAll(type, type2);
                                    Optional<ButtonType> result = alert.showAndWait();
                                    String valName="";
                                    if (result.isPresent()) {
                                        if(result.get() == type) {
                                            valName = "1";

                                        } else if(result.get() == type2) {
                                            valName = "2";
                                        }
                                    }
                                    laund(valName,codprod,tipo_vinificazione,data_oper,qta,event);



               }else{

                   String valName = "";
                    laund(valName,codprod,tipo_vinificazione,data_oper,qta,event);

               }



            } catch (ParseException ex) {
                Logger.getLogger(VinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (JSONException ex) {
                         Logger.getLogger(VinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
                     }

               }
           }


        }

}

/**
 * Opens OperazioneVinificazioneAutomatica.fxml as a decorated, resizable window owned by the
 * clicked button's window. It hands over product code, date and quantity, giving each setter the
 * vinification type and the code val as well, then blocks until the window closes.
 */
private void laund(String valName,String cods,String vin,String data_oper,String qta,ActionEvent event) throws IOException, JSONException    {



                                  String val="";

                                  // Maps valName to val: "1" stays "1", an empty string becomes
                                  // "0", and any other value becomes "2". Example: a rosato row
                                  // answered 2 yields "2", and a bianco row, whose valName is
                                  // empty, yields "0".
                                  if(valName.equals("1"))
                                      val="1";
                                  else
                                  if(valName.equals(""))
                                      val="0";
                                  else
                                      val="2";


                                FXMLLoader loader = new FXMLLoader(getClass().getResource("/evviren/view/OperazioneVinificazioneAutomatica.fxml"));

                                final Stage stage = new Stage();
                                stage.setMaximized(false);
                                stage.setTitle("Vinificazione Automatica");
                                stage.setScene(new Scene((Pane) loader.load()));
                                OperazioneVinificazioneAutomaticaController controller = (OperazioneVinificazioneAutomaticaController) loader.getController();

                                // The setters run after load, so the controller exists. They must
                                // also come before showAndWait, which blocks until the window
                                // closes.
                                controller.setFillProdotto(cods,vin,val);
                                controller.setDataOperazione(data_oper,vin,val);
                                controller.setQuantitaScaricoPigi(qta,vin,val);

                                stage.initStyle(StageStyle.DECORATED);
                                stage.initOwner(((Node) event.getSource()).getScene().getWindow());
                                stage.setResizable(true);
                                stage.showAndWait();
}
}
