/*
 * Loads rows of f_movimenti from a remote server into a JavaFX table, lets the user tick them, and
 * writes each row's payment slots back as SQL text sent in "dbInteraction#@" requests. Each row
 * carries ten slots (price valN, amount accN, flag cN) plus a final one (vals, saldo, s). The
 * observable list lista_table is the shared state: search and reload fill it, and every action
 * reads the ticked rows from it, then usually clears or reloads it. Actions that need a choice
 * open a dialog on the stack pane, with a combo box filled from the ticked rows just before it
 * shows. A server reply containing "#ERR:" marks failure.
 */
package vin.conf;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.util.ArrayList;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONException;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableLiquidazione;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.StampaDocumentoLiquidazioneController;
import java.text.ParseException;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import org.json.JSONObject;
import vin.Wbs;
import vin.controller.SearchFiltroLiquidazioneController;
import static vin.Wbs.log;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;
import java.math.BigDecimal;
import java.math.RoundingMode;
import org.json.JSONArray;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.EditingCellBoolean;
import javafx.stage.StageStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import javafx.scene.control.TableRow;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.MouseEvent;

/**
 * FXML Controller class
 *
 */
public class ConfLiquidazioneController implements Initializable {

    /**
     * Pipe-separated document records. updateRowContabilizza turns each one into an insert into
     * f_movimenti_mx. Its size also sets the number of rows in the value arrays that updateRow and
     * updateRowContabilizza build. resetta empties it after every successful save, so entries live
     * only until the next reset.
     */
    List<String> docsMX = new ArrayList<String>();

    /**
     * Main grid. initialize binds it to lista_table and gives it the row factory from createRow.
     * Its window also parents the work indicator that runs the Excel export.
     */
    @FXML
    private TableView<ColumnTableLiquidazione> table;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_serie;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_numero;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_data;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_conferente;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_prodotto;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_pesonetto;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_prezzo;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val1;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc1;
    /**
     * The boolean columns c1..c10, s and checked all get EditingCellBoolean cells in initialize.
     * Only the checked column has an edit-commit handler that writes back into the row object. The
     * other flags show what was loaded and change only through server updates followed by a
     * reload.
     */
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c1;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val2;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc2;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c2;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val3;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc3;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c3;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val4;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc4;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c4;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val5;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc5;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c5;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val6;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc6;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c6;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val7;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc7;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c7;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val8;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc8;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c8;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val9;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc9;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c9;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_s;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val10;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc10;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c10;
    /**
     * Selection flag. Every bulk action filters rows on it. It is written by commitCheckedEdit, by
     * a double click in createRow, by btnSeleziona and btnDeseleziona, and by the chek argument of
     * settaLista.
     */
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_checked;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_saldo;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_vals;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableLiquidazione, Integer> column_obbliqui;
    /**
     * The average-price columns show accN divided by qta_netto, rounded to three decimals when
     * rows are built. updateRow takes no such argument, so these values are only displayed and
     * never sent back.
     */
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio1;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio2;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio3;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio4;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio5;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio6;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio7;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio8;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio9;
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio10;
    /**
     * Shows saldo divided by qta_netto. In initialize it is bound to the property
     * column_przmediosaldo, not to a name that matches this field.
     */
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przsaldo;

    /**
     * Price typed by the user. initialize restricts it to digits with an optional decimal part.
     * btnSalvaMovimento parses it into the BigDecimal prz to compute amounts, and also stores the
     * raw text as the slot price (valN, or vals for SALDO).
     */
    @FXML
    private JFXTextField editText_valore;
    /**
     * When selected, an acconto or saldo amount becomes the typed price times montegradi (weight /
     * 100 × grado_babo) instead of price times weight. btnSeleziona and createRow switch it on for
     * rows flagged montegradi_boolean; resetta switches it off.
     */
    @FXML
    private JFXCheckBox chk_montegradi;
    /**
     * Shown only while cmbx_tipo is at index 11 (SALDO). In the second SALDO case it makes the
     * amount adjusted price × grado_babo × net weight.
     */
    @FXML
    private JFXCheckBox chk_przsugrado;
    /**
     * Also shown only for SALDO. It subtracts a numeric note from grado_babo before the same
     * product. It is applied after chk_przsugrado, so when both are ticked its result is the one
     * stored.
     */
    @FXML
    private JFXCheckBox chk_przsugradoNota;
    /**
     * Payment type chooser filled by riempiTipo. btnSalvaMovimento compares the selected
     * description, such as ACCONTO3 or SALDO, to pick which slot receives the new price and
     * amount.
     */
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_tipo;
    /**
     * Backing list of the table, bound in initialize. It is cleared and refilled by
     * btnRicercaOperazione and settaLista, and emptied after pulisci, elimnina and
     * btnNuovaOperazione succeed.
     */
    private ObservableList<ColumnTableLiquidazione> lista_table = FXCollections.observableArrayList();
    /**
     * Items of cmbx_tipo. Their order matters: the index listener in initialize treats index 11 as
     * SALDO.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_tipo = FXCollections.observableArrayList();
    /**
     * Items of edit_rev. The list is cleared and refilled for the highlighted row each time the
     * revision dialog opens.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_docrevedit = FXCollections.observableArrayList();

    /**
     * Builds the JSON request body for the Excel export in goesportaexcell.
     */
    JasperReport jasperReport = new JasperReport();

    /**
     * Combo box of slot codes (C1..C10, S). btnPulisciPrezzi, btnAccontoSaldo and btnElimina each
     * create a new one, and one of the fillaCampi methods fills it. The OK handlers read its
     * selection.
     */
    ComboBox<String> edit = null;
    /**
     * Combo box of the revision dialog. Each item has a document id as code and a slot name as
     * description.
     */
    ComboBox<CodiceDescrizioneComboBox> edit_rev = null;

    //************************************** dichiarazione per la dialog
    @FXML
    private StackPane stack;
    /**
     * The running work indicator. pulisci writes its labelWord, the end notification shows it, and
     * the notification then sets wd back to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Starts over. resetta restores the form controls, and clearing lista_table empties the table
     * through its binding.
     */
    @FXML

    void btnNuovaOperazione(ActionEvent event) {
        resetta();
        lista_table.clear();
    }

    /**
     * Runs goesportaexcell inside a WorkIndicatorDialog task, so the "Caricamento in corso..."
     * indicator shows while it works. The task returns 1 in every case; any exception from the
     * export is logged, not shown to the user.
     */
    @FXML
    void btnEsportaExcell(ActionEvent event) {

        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        // The end notification prints the task result and drops the reference, so the next action
        // creates a new indicator.
        wd.addTaskEndNotification(result -> {

            System.out.println(result);
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                goesportaexcell();
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Builds the report parameters as two parallel lists, where key i names value i.
     * JasperReport.JSONjr turns them into a request body, which goes to the server with the prefix
     * "JasperReport#@". The server replies with a file name, and that file is downloaded. Checked
     * exceptions propagate to the task in btnEsportaExcell.
     */
    private void goesportaexcell() throws JSONException, IOException {

        List<String> key = new ArrayList();
        List<Object> value = new ArrayList();

        int tipoStampa = 0;
        String nomeFileJRXML = "";
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");

        // The query computes each valmedioN as accN / qta_netto in SQL and joins product
        // descriptions from gen_tipo_vino_ana. The company scope is written into the SQL text and
        // is also passed as the next three parameter values.
        value.add("SELECT conferente,obbiettivoliqui,data_oper,qta_netto,serie,numeratore,cod_varieta AS varieta,val1,acc1,val2,acc2 ,val3,acc3,val4,acc4,val5,acc5,val6,acc6,val7,acc7,val8,acc8,val9,acc9,val10,acc10,vals,saldo,(acc1/qta_netto) AS valmedio1,(acc2/qta_netto) AS valmedio2,(acc3/qta_netto) AS valmedio3,(acc4/qta_netto) AS valmedio4,(acc5/qta_netto) AS valmedio5,(acc6/qta_netto) AS valmedio6,(acc7/qta_netto) AS valmedio7,(acc8/qta_netto) AS valmedio8,(acc9/qta_netto) AS valmedio9,(acc10/qta_netto) AS valmedio10,(saldo/qta_netto) AS valmediosaldo,prodotto,b.descrizione AS descrprodotto    FROM f_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.prodotto=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND b.cod_committente='' WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  ");
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        nomeFileJRXML = "conf_liquidazioneacc.jrxml";

        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 2, "");

        // The reply is used directly as the name of the file to download into a temporary
        // location.
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }

    /**
     * Opens the StampaDocumentoLiquidazione view in a fixed-size, application-modal window titled
     * "Ricerca". showAndWait blocks this handler until the window closes.
     */
    @FXML
    void btnStampa(ActionEvent event) throws JSONException, IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/StampaDocumentoLiquidazione.fxml"));

        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("Ricerca");
        Scene scene = new Scene((Pane) loader.load());
        stage.setScene(scene);

        stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
        StampaDocumentoLiquidazioneController controller = (StampaDocumentoLiquidazioneController) loader.getController();

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

    }


        /**
         * Zeroes one payment slot on every ticked row that qualifies for it; tipo (C1..C10 or S,
         * any case) picks the slot. Slot N qualifies when cN is false, accN is above zero and
         * saldo is zero; from C3 on, s must also be false. For S, the row needs s false and saldo
         * above zero, and both saldo and vals are zeroed. All other slots are sent back as loaded.
         * Runs inside the work indicator task started by btnPulisciPrezzi.
         */
        private void pulisci(String tipo) throws JSONException, ParseException {
        boolean ret = false;
        // Counts rows whose update reported failure. Only zero produces the success message and
        // the reset.
        Integer errors = 0;

        for (int i = 0; i < lista_table.size(); i++) {
          int id = lista_table.get(i).getColumn_id();
          // Boxed flag; the if below unboxes it.
          Boolean rett = lista_table.get(i).getColumn_checked();
          boolean c1 = lista_table.get(i).getColumn_c1();
          boolean c2 = lista_table.get(i).getColumn_c2();
          boolean c3 = lista_table.get(i).getColumn_c3();
          boolean c4 = lista_table.get(i).getColumn_c4();
          boolean c5 = lista_table.get(i).getColumn_c5();
          boolean c6 = lista_table.get(i).getColumn_c6();
          boolean c7 = lista_table.get(i).getColumn_c7();
          boolean c8 = lista_table.get(i).getColumn_c8();
          boolean c9 = lista_table.get(i).getColumn_c9();
          boolean c10 = lista_table.get(i).getColumn_c10();
          // An empty amount becomes "0" before parsing, because Double.parseDouble("") throws
          // NumberFormatException. The same guard repeats for every slot and for saldo.
          String importo = lista_table.get(i).getColumn_acc1();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore1 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_acc2();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore2 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_acc3();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore3 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_acc4();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore4 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_acc5();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore5 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_acc6();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore6 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_acc7();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore7 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_acc8();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore8 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_acc9();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore9 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_acc10();
          if (importo.equals("")) {
            importo = "0";
          }
          double valore10 = Double.parseDouble(importo);
          importo = lista_table.get(i).getColumn_saldo();
          if (importo.equals("")) {
            importo = "0";
          }
          double saldo = Double.parseDouble(importo);
          // The final-payment flag. It gates C3 to C10 and S, but not C1 or C2.
          boolean s = lista_table.get(i).getColumn_s();
          // Unticked rows are skipped entirely and never change errors.
          if (rett) {
            // Example: tipo "c1", c1 false, acc1 "120.50", saldo "0". val1 and acc1 are sent as
            // "0", every other field as loaded, and the four empty trailing arguments leave the
            // montegradi and przsugrado columns untouched.
            if (!c1 && valore1 > 0 && saldo == 0 && tipo.toUpperCase().equals("C1")) {
              ret = updateRow(id, "0", lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), 
                      lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), 
                      lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(), 
                      lista_table.get(i).getColumn_val10(), "0", lista_table.get(i).getColumn_acc2(), 
                      lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(),
                      lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(),
                      lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(),
                      lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(), lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(), lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(),
                      lista_table.get(i).getColumn_s().toString(), "", "", "", "");
            } else if (!c2 && valore2 > 0 && saldo == 0 && tipo.toUpperCase().equals("C2")) {
              // Second slot: same tests as C1, so a row with s true still qualifies here.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), "0", lista_table.get(i).getColumn_val3(),
                      lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), lista_table.get(i).getColumn_val6(), 
                      lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(),
                      lista_table.get(i).getColumn_acc1(), "0", lista_table.get(i).getColumn_acc3(), 
                      lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), 
                      lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                      lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(),
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                      lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c3 && valore3 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C3")) {
              // From the third slot the test adds !s, so a row already marked with a final payment
              // is left alone.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), "0",
                      lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), lista_table.get(i).getColumn_val6(), 
                      lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(),
                      lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), "0", 
                      lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), 
                      lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                      lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(),
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                      lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c4 && valore4 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C4")) {
              // Fourth slot: val4 and acc4 become "0"; the flags are passed through unchanged.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(),
                      lista_table.get(i).getColumn_val3(), "0", lista_table.get(i).getColumn_val5(), lista_table.get(i).getColumn_val6(), 
                      lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                      lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(),
                      lista_table.get(i).getColumn_acc3(), "0", lista_table.get(i).getColumn_acc5(), 
                      lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), 
                      lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), 
                      lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c5 && valore5 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C5")) {
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(),
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), "0", 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), 
                      lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      "0", lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), 
                      lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                      lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c6 && valore6 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C6")) {
              // Sixth slot: the tests follow the C3 pattern, with the "0" placed in val6 and acc6.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      "0", lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(),lista_table.get(i).getColumn_val9(), 
                      lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), 
                      lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), 
                      "0", lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(),lista_table.get(i).getColumn_acc9(), 
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c7 && valore7 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C7")) {
              if (tipo.toUpperCase().equals("C7")) {
                ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), "0", 
                      lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(), 
                      lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), 
                      lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), 
                      "0", lista_table.get(i).getColumn_acc8(),lista_table.get(i).getColumn_acc9(),
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
              }
            } else if (!c8 && valore8 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C8")) {
              // Eighth slot: val8 and acc8 are zeroed, and the flags are sent back as loaded.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), "0", 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(), 
                      lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), 
                      lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), 
                      lista_table.get(i).getColumn_acc7(),"0", lista_table.get(i).getColumn_acc9(),
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(), 
                      lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c9 && valore9 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C9")) {
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      "0", lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), 
                      lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), 
                      lista_table.get(i).getColumn_acc8(), "0", lista_table.get(i).getColumn_acc10(), 
                      lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
           } else if (!c10 && valore10 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C10")) {
              // Tenth slot: the last acconto; val10 and acc10 are zeroed.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), "0", lista_table.get(i).getColumn_acc1(), 
                      lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), 
                      lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), 
                      "0", lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
           } else if (!s && saldo > 0 && tipo.toUpperCase().equals("S")) {
              // The S branch sends "0" for saldo and for vals, keeps all ten slots, and passes s
              // as it was. The final payment is removed, but s is not reset.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), 
                      lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), 
                      lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), 
                      lista_table.get(i).getColumn_acc10(), "0", lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(), "0",
                      lista_table.get(i).getColumn_s().toString(), 
                      "", "", "", "");
          }
          // Checked once per ticked row, after the branch chosen for that row.
          if (!ret) {
            errors++;
          }
         }
        }
        // On success the form is reset and the table emptied, so the user must search again to see
        // the new values. Otherwise the rows stay for another attempt. Either way, the message
        // travels through wd.labelWord to the end notification.
        if (errors == 0) {
            wd.labelWord = "Operazione correttamente eseguita !";
            resetta();
            lista_table.clear();
        }  else {
            wd.labelWord = "Alcune operazioni non sono state pulite !";
        } 
        
    }

    /**
     * Opens an in-window dialog that lists the slot codes fillaCampiComboBoxPulisci finds on
     * ticked rows. OK starts pulisci for the chosen code as a background task and closes the
     * dialog; ANNULLA only closes it. Setup errors are logged under the name acconto().
     */
    @FXML
    void btnPulisciPrezzi(ActionEvent event) throws JSONException, IOException {
        try {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("Quale tipo di operazione si vuole effettuare ?"));
            // A new combo box is built each time, so codes offered by a previous dialog do not
            // carry over.
            edit = new ComboBox<>();
            fillaCampiComboBoxPulisci();
            edit.setCursor(Cursor.HAND);
            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit);
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER);
            dialogLayout.setBody(lolo2);
            // The dialog is drawn inside this screen's stack pane, so it covers only this view,
            // not the whole application.
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // The choice is read once on the UI thread. The background task then uses this
                    // captured string rather than the combo box.
                    String tipo = edit.getSelectionModel().getSelectedItem();
                    try {
                        // The indicator is parented to the window that holds editText_valore,
                        // which is this screen's window.
                        wd = new WorkIndicatorDialog<>(editText_valore.getScene().getWindow(), "Caricamento in corso...");
                        // The toast reads wd.labelWord, set by pulisci, before wd is set to null.
                        // Reversing those two steps would dereference null.
                        wd.addTaskEndNotification((result) -> {
                            System.out.println(result);
                            toast.startToast(wd.labelWord, "INFORMAZIONE", "INFORMAZIONE");
                            wd = null;
                        });
                        // JSONException and ParseException from pulisci are logged with the user
                        // name; the task still returns 1.
                        wd.exec("123", inputParam -> {
                            try {
                                pulisci(tipo);
                            } catch (JSONException | ParseException ex1) {
                                log.error("Class:ConfLiquidazioneController - " + GLOBAL_UTENTE + " " + ex1.getMessage());
                            }
                            return 1;
                        });
                    } catch (Exception ex) {
                        log.error("Class:ConfLiquidazioneController - " + GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                    }
                    // The dialog closes as soon as the task has been launched, not when the
                    // cleanup finishes.
                    dialog.close();
                }
            });
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setCursor(Cursor.HAND);
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));
            btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();
        } catch (Exception ex) {
            log.error("Class:ConfLiquidazioneController - " + GLOBAL_UTENTE + " - acconto()" + ex.getMessage());
        }
    }

    /**
     * Opens the SearchFiltroLiquidazione window modally. After it closes, lista_table is rebuilt
     * from the JSON array its controller left in arrJSON. A null array leaves the table exactly as
     * it was.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchFiltroLiquidazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            // The controller is fetched before the window is shown, so its fields can be read
            // after showAndWait returns.
            SearchFiltroLiquidazioneController controller = loader.getController();
            stage.initModality(Modality.APPLICATION_MODAL);//other windows can't be used until the dialog is closed.
            stage.setResizable(false);
            stage.showAndWait();//otherwise use `stage.show()` to let dialog window still stay on top but do not block the use of other windows.
            // arrJSON is read only after showAndWait returns; that is why the window is modal and
            // shown with showAndWait.
            if (controller.arrJSON != null) {
                lista_table.clear();
                for (int i = 0; i < controller.arrJSON.length(); i++) {
                    try {
                        JSONObject rec = controller.arrJSON.getJSONObject(i);
                        // data_oper arrives as year-month-day and is converted to day-month-year
                        // for display.
                        String currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                        // Each average is amount / qta_netto rounded to three decimals, with a
                        // JSON null read as 0. Example: saldo 1250, qta_netto 500 → "2.5". The ten
                        // przmedio values repeat this for acc1..acc10.
                        String przsaldo = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("saldo").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // SALDO PREZZO MEDIO DEFINITIVO
                        String przmedio1 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc1").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO PRIMA CARICAMENTO 
                        String przmedio2 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc2").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO SECONDO CARICAMENTO 
                        String przmedio3 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc3").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO TERZO CARICAMENTO 
                        String przmedio4 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc4").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO QUARTO CARICAMENTO 
                        String przmedio5 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc5").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO QUINTO CARICAMENTO 
                        String przmedio6 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc6").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO SESTO CARICAMENTO 
                        String przmedio7 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc7").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO SETTIMO CARICAMENTO 
                        String przmedio8 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc8").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO OTTAVO CARICAMENTO 
                        String przmedio9 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc9").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO NONO CARICAMENTO 
                        String przmedio10 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc10").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO DECIMO CARICAMENTO         
                        // The note is trimmed here. btnSalvaMovimento trims it again before
                        // looking for a number in it.
                        String nota = rec.get("nota").toString().trim();
                        // Every row loaded here starts ticked, from the literal "true" in the
                        // checked position. Text fields that hold JSON null become empty strings,
                        // which later code turns into "0" where it parses them.
                        lista_table.add(
                                new ColumnTableLiquidazione(rec.getInt("id"), rec.get("serie").toString(), rec.get("numeratore").toString(), currentDate, rec.get("conferente").toString(), rec.get("prodotto").toString(),
                                        rec.get("qta_netto").toString(), rec.get("prezzo").toString().replace("null", ""), rec.get("val1").toString().replace("null", ""),
                                        rec.get("acc1").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c1").toString().replace("null", "")), rec.get("val2").toString().replace("null", ""),
                                        rec.get("acc2").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c2").toString().replace("null", "")), rec.get("val3").toString().replace("null", ""),
                                        rec.get("acc3").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c3").toString().replace("null", "")), rec.get("val4").toString().replace("null", ""),
                                        rec.get("acc4").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c4").toString().replace("null", "")), rec.get("val5").toString().replace("null", ""),
                                        rec.get("acc5").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c5").toString().replace("null", "")), rec.get("val6").toString().replace("null", ""),
                                        rec.get("acc6").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c6").toString().replace("null", "")), rec.get("val7").toString().replace("null", ""),
                                        rec.get("acc7").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c7").toString().replace("null", "")), rec.get("val8").toString().replace("null", ""),
                                        rec.get("acc8").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c8").toString().replace("null", "")), rec.get("val9").toString().replace("null", ""),
                                        rec.get("acc9").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c9").toString().replace("null", "")), rec.get("val10").toString().replace("null", ""),
                                        rec.get("acc10").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c10").toString().replace("null", "")), rec.get("saldo").toString().replace("null", ""),
                                        Boolean.parseBoolean("true"), rec.get("vals").toString().replace("null", ""), Boolean.parseBoolean(rec.get("s").toString().replace("null", "")), rec.get("data_reg").toString().replace("null", ""),
                                        rec.get("data_doc").toString().replace("null", ""), rec.get("serie_d").toString().replace("null", ""), rec.get("numero_d").toString().replace("null", ""),
                                        rec.get("saldo").toString().replace("null", ""), rec.get("id_doc1").toString().replace("null", ""), rec.get("id_doc2").toString().replace("null", ""),
                                        rec.get("id_doc3").toString().replace("null", ""), rec.get("id_doc4").toString().replace("null", ""), rec.get("id_doc5").toString().replace("null", ""),
                                        rec.get("id_doc6").toString().replace("null", ""), rec.get("id_doc7").toString().replace("null", ""), rec.get("id_doc8").toString().replace("null", ""),
                                        rec.get("id_doc9").toString().replace("null", ""), rec.get("id_doc10").toString().replace("null", ""), rec.get("docs").toString().replace("null", ""),
                                        rec.get("grado_babo").toString().replace("null", ""), Boolean.parseBoolean(rec.get("montegradi_boolean").toString().replace("null", "")), rec.get("obbiettivoliqui").toString().replace("null", ""),
                                        przsaldo, przmedio1, przmedio2, przmedio3, przmedio4,
                                        przmedio5, przmedio6, przmedio7, przmedio8, przmedio9,
                                        przmedio10, nota));
                    } catch (JSONException | ParseException ex) {
                        // A bad record shows an error and is skipped; the loop continues with the
                        // next record.
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        log.error("Class:ConfLiquidazioneController - btnRicercaOperazione() " + ex.getMessage());
                    }
                }
            }
            // Redraws the cells from the rebuilt item list.
            table.refresh();
        } catch (Exception ex) {
            log.error("Class:ConfLiquidazioneController - btnRicercaOperazione()" + ex.getMessage());
        }
    }

    /**
     * Metodo che effettua l'accontazione/saldo dei conti selezionati nella tabella
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        // The three options and the payment description are read once, so every ticked row is
        // processed with the same choices.
        try {
            boolean montegradi_bool = chk_montegradi.isSelected();
            boolean przsugrado_bool = chk_przsugrado.isSelected();
            boolean przsugradoNota_bool = chk_przsugradoNota.isSelected();
            CodiceDescrizioneComboBox cmbPagamentoTipo = cmbx_tipo.getSelectionModel().getSelectedItem();
            String cmbPagamento = "";
            // With no selection cmbPagamento stays "", which matches none of the branches below.
            if (cmbPagamentoTipo != null) {
                cmbPagamento = cmbPagamentoTipo.getDescrizione();
            }
            int counter = 0;
            // The typed price as text. Each branch stores it unchanged as the slot price and
            // parses it into prz for the amount.
            String val = editText_valore.getText().trim();
            String valliq = "";
            int errors = 0;
            boolean updated = false;

            // Runs before anything is written. For SALDO, if some ticked row still has a positive
            // acconto whose flag is false, the method returns after a toast and no update is sent.
            List<Integer> accontiTrovati = getSaldoControllo(cmbPagamento);
            if (accontiTrovati.size() > 0) {
                FXMLDocumentController.toast.startToast("Attenzione  impossibile il SALDO\n" +
                        " conti in fase di ACCONTO ", "INFORMAZIONE", "INFORMAZIONE");
                return;
            }

            for (int i = 0; i < lista_table.size(); i++) {
                int id = lista_table.get(i).getColumn_id();
                Boolean checked = lista_table.get(i).getColumn_checked();
                if (checked) {
                    // counter counts ticked rows whether or not a branch applies to them. It only
                    // decides between the "select at least one record" message and the others.
                    counter = counter + 1;
                    boolean c1 = lista_table.get(i).getColumn_c1();
                    boolean c2 = lista_table.get(i).getColumn_c2();
                    boolean c3 = lista_table.get(i).getColumn_c3();
                    boolean c4 = lista_table.get(i).getColumn_c4();
                    boolean c5 = lista_table.get(i).getColumn_c5();
                    boolean c6 = lista_table.get(i).getColumn_c6();
                    boolean c7 = lista_table.get(i).getColumn_c7();
                    boolean c8 = lista_table.get(i).getColumn_c8();
                    boolean c9 = lista_table.get(i).getColumn_c9();
                    boolean c10 = lista_table.get(i).getColumn_c10();
                    boolean s = lista_table.get(i).getColumn_s();
                    // Net weight. Non-numeric text throws NumberFormatException, which the outer
                    // catch logs. That ends the loop, and rows already handled keep their updates.
                    double pn = Double.parseDouble(lista_table.get(i).getColumn_pesonetto());
                    // gli acconti vengono letti solo per verificare che siano numerici
                    Double.parseDouble(lista_table.get(i).getColumn_acc1());
                    Double.parseDouble(lista_table.get(i).getColumn_acc2());
                    Double.parseDouble(lista_table.get(i).getColumn_acc3());
                    Double.parseDouble(lista_table.get(i).getColumn_acc4());
                    Double.parseDouble(lista_table.get(i).getColumn_acc5());
                    Double.parseDouble(lista_table.get(i).getColumn_acc6());
                    Double.parseDouble(lista_table.get(i).getColumn_acc7());
                    Double.parseDouble(lista_table.get(i).getColumn_acc8());
                    Double.parseDouble(lista_table.get(i).getColumn_acc9());
                    Double.parseDouble(lista_table.get(i).getColumn_acc10());

                    String pesonetto = lista_table.get(i).getColumn_pesonetto();
                    // Commas become dots, so a grade typed as "18,5" can be parsed by BigDecimal
                    // in the price-on-grade calculations.
                    String grado_babo = lista_table.get(i).getColumn_gradobabo().replace(",", ".");
                    String nota = lista_table.get(i).getColumn_nota().trim();
                    // prz is rebuilt from the typed text for every row, so percentage changes made
                    // for one row never carry into the next. Scale 5 keeps the typed precision:
                    // "2.5" becomes 2.50000. An empty field makes the BigDecimal constructor throw
                    // NumberFormatException, which the outer catch logs.
                    BigDecimal prz = new BigDecimal(val).setScale(5, RoundingMode.HALF_UP);
                    valliq = "";

                    // The surcharge and reduction percentages for this movement come from
                    // configuration, looked up by id. "" or "0" means no adjustment.
                    String percpiu = FXMLDocumentController.ricerca.getPercPiuFromConf(id);
                    String percmeno = FXMLDocumentController.ricerca.getPercMenoFromConf(id);
                    // Both stay 0 unless a branch changes them. String.valueOf turns 0d into "0.0"
                    // when they are sent.
                    Double montegradi = 0d;
                    Double przsugrado = 0d;


                    // ACCONTO1 applies only while slot 1 is not yet flagged and the row has no
                    // final payment.
                    if (cmbPagamento.equals("ACCONTO1") && (!c1 && !s)) {
                        // Montegradi amount: weight / 100 × grado_babo rounded to three places,
                        // times the unadjusted price. Example: pn 1000, grado 18, prz 2.50000 →
                        // montegradi 180.0 → valliq "450.00". Because valliq is then no longer
                        // empty, the percentage-adjusted price below does not change the stored
                        // amount.
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        // Each percentage becomes an absolute price change at three decimals.
                        // Example: prz 2.50000 and percpiu "10" → 25.00000 / 100 = 0.250.
                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        // Adjustments are skipped when the price is zero. With a reduction of 0
                        // and a surcharge of 0.250, 2.50000 becomes 2.750. The double values are
                        // converted to BigDecimal exactly, and the final setScale(3) rounds the
                        // result.
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        // Without montegradi, the amount is adjusted price × weight at two
                        // decimals: 2.750 × 1000 → "2750.00".
                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Slot 1 receives the typed text val as price and valliq as amount. The cN
                        // flags are sent as loaded, so this call does not set c1. ACCONTO1 is the
                        // only acconto that also sends the montegradi pair; with the option off it
                        // writes 'false' and 0.0.
                        updated = this.updateRow(id, val, lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), valliq,
                                lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(),
                                lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                                String.valueOf(montegradi_bool), String.valueOf(montegradi), "", "");
                    } else if (cmbPagamento.equals("ACCONTO2") && (!c2 && !s)) {

                        // ACCONTO2 to ACCONTO10 repeat the ACCONTO1 calculation. They differ only
                        // in which slot receives val and valliq, and they pass empty montegradi
                        // arguments, so updateRow leaves those columns as they are.
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Slot 2: val replaces val2 and valliq replaces acc2; every other value is
                        // sent as loaded.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), val, lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), valliq,
                                lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(),
                                lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                                "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO3") && (!c3 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Slot 3: val goes to val3 and valliq to acc3.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), val, lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), valliq,
                                lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                                "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO4") && (!c4 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Slot 4: val goes to val4 and valliq to acc4.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), val, lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), valliq,
                                lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO5") && (!c5 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Slot 5: val goes to val5 and valliq to acc5.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), val,
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), valliq,
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO6") && (!c6 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Slot 6: val goes to val6 and valliq to acc6.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                val, lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                valliq, lista_table.get(i).getColumn_acc7(),
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO7") && (!c7 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Slot 7: val goes to val7 and valliq to acc7.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), val, lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), valliq,
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO8") && (!c8 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Slot 8: val goes to val8 and valliq to acc8.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), val, lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), valliq,
                                lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO9") && (!c9 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Slot 9: val goes to val9 and valliq to acc9.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), val,
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), valliq,
                                lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO10") && (!c10 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // ACCONTO10 writes the last slot. Only the two SALDO cases below write
                        // saldo and vals.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                val, lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), valliq, lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("SALDO") && (c1 && c2 && c3 && c4 && c5 && c6 && c7 && c8 && c9 && c10 && !s)) {
                        // First SALDO case: every slot is flagged and there is no final payment
                        // yet. The amount follows the same montegradi or adjusted-price rule as
                        // the acconti. The price-on-grade options are not applied here, and s is
                        // passed as loaded.
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The amount goes into saldo and the price into vals; val10 and acc10 are
                        // kept as they are.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), valliq,
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), val, lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("SALDO") && !s) {
                        // Second SALDO case: any ticked row with s false that the first case did
                        // not take, so at least one flag is still false. getSaldoControllo has
                        // already stopped the run if such an open slot holds a positive amount, so
                        // the open slots reaching here hold zero or less.
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        // Here each adjustment is applied only when it is positive, and each step
                        // rounds to three decimals. A negative configured percentage is therefore
                        // ignored instead of reversing its direction.
                        if (prz.doubleValue() > 0) {
                            BigDecimal percprzmeno = new BigDecimal(percmenoprz);
                            BigDecimal percprzpiu = new BigDecimal(percpiuprz);
                            if (percprzmeno.doubleValue() > 0) {
                                prz = prz.subtract(percprzmeno).setScale(3, RoundingMode.HALF_UP);
                            }
                            if (percprzpiu.doubleValue() > 0) {
                                prz = prz.add(percprzpiu).setScale(3, RoundingMode.HALF_UP);
                            }
                        }

                        // Price on grade: adjusted price × grado_babo × pesonetto at two decimals.
                        // Example: prz 0.200, grado "18", pesonetto "1000" → "3600.00". This
                        // replaces any montegradi amount computed above.
                        if (przsugrado_bool == true) {
                            BigDecimal valoret = prz.multiply(new BigDecimal(grado_babo)).multiply(new BigDecimal(pesonetto)).setScale(2, RoundingMode.HALF_UP);
                            valliq = valoret.toString();
                        }
                        // Runs after the previous option, so when both boxes are ticked this
                        // result is the one stored. The note counts only if it contains a digit
                        // and parses as a BigDecimal; otherwise it is 0. Example: nota "2", grado
                        // 18, prz 0.200 → 16 × 0.200 = 3.2000, × 1000 → "3200.00".
                        if (przsugradoNota_bool == true) {
                            BigDecimal notas = new BigDecimal(0);
                            if (!nota.equals("")) {
                                if (nota.matches(".*\\d.*")) {
                                    try {
                                        notas = new BigDecimal(nota);
                                    } catch (Exception e) {
                                        notas = new BigDecimal(0);
                                    }
                                } else {
                                    notas = new BigDecimal(0);
                                }
                            } else {
                                notas = new BigDecimal(0);
                            }
                            BigDecimal grados = new BigDecimal(grado_babo);
                            grados = grados.subtract(notas);
                            // Price × reduced grade is rounded to four decimals before it is
                            // multiplied by the weight, so the final two-decimal rounding starts
                            // from that value.
                            BigDecimal valoret = prz.multiply(grados);
                            valoret = valoret.setScale(4, RoundingMode.HALF_UP);
                            BigDecimal valoreSaldo = valoret.multiply(new BigDecimal(pesonetto)).setScale(2, RoundingMode.HALF_UP);
                            valliq = valoreSaldo.toString();
                        }

                        // If no option produced an amount, the plain price × weight rule applies,
                        // as in the acconti.
                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // This call stores val as vals, writes s as "false", and always sends both
                        // option pairs. przsugrado is still 0d here, so its column receives 0.0.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), valliq,
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), val, "false", String.valueOf(montegradi_bool), String.valueOf(montegradi), String.valueOf(przsugrado_bool), String.valueOf(przsugrado));
                    }
                    if (!updated) {
                        errors = errors + 1;
                    }
                }
            }
            // A zero counter means no row was ticked, which gives the "select at least one record"
            // toast.
            if (counter > 0) {
                if (errors == 0) {
                    FXMLDocumentController.toast.startToast("Operazione correttamente eseguita !", "SUCCESSO", "SUCCESSO");
                    // After success the form is reset. Every row in the table, ticked or not, is
                    // then reloaded from the server with checked false, so the new amounts show.
                    resetta();
                    String ander = "";
                    // Builds the id filter for settaLista, with one extra pass to close the
                    // bracket. Example for ids 3 and 7: i=0 → " AND ( id=3", i=1 → " OR id=7", i=2
                    // equals size → " )". counter > 0 means the list has at least one row for
                    // get(0) to return.
                    for (int i = 0; i <= lista_table.size(); i++) {
                        if (i == 0) {
                            ander = ander + " AND ( id=" + lista_table.get(i).getColumn_id();
                        } else if (i == lista_table.size()) {
                            ander = ander + " )";
                        } else {
                            ander = ander + " OR id=" + lista_table.get(i).getColumn_id();
                        }
                    }
                    settaLista(ander, false);
                } else if (errors == lista_table.size()) {
                    FXMLDocumentController.toast.startToast("Attenzione  operazioni già accontate/saldate ", "INFORMAZIONE", "INFORMAZIONE");
                } else {
                    FXMLDocumentController.toast.startToast("Attenzione  non tutte le operazioni sono state accontate ", "INFORMAZIONE", "INFORMAZIONE");
                }
            } else {
                FXMLDocumentController.toast.startToast("Selezionare almeno un record", "INFORMAZIONE", "INFORMAZIONE");
            }
        } catch (NumberFormatException | JSONException ex) {
            // NumberFormatException and JSONException end the whole run and are only logged. A
            // ParseException from settaLista goes to java.util.logging instead.
            Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - btnSalva()" + ex.getMessage());
        } catch (ParseException ex) {
            Logger.getLogger(ConfLiquidazioneController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the ids of ticked rows that block a SALDO, meaning rows with some slot whose amount
     * is above zero while its flag is still false. For any tipo other than "SALDO" the list is
     * always empty. Example: c1 true with acc1 100 and c2 false with acc2 50 → the id is returned;
     * with acc2 0 it is not.
     */
    private List<Integer> getSaldoControllo(String tipo)
    {
      List<Integer> result=new ArrayList<>();
      for (int i = 0; i < lista_table.size(); i++)
      {
        int id=lista_table.get(i).getColumn_id();
        Boolean checked=lista_table.get(i).getColumn_checked();
        boolean c1=lista_table.get(i).getColumn_c1();
        boolean c2=lista_table.get(i).getColumn_c2();
        boolean c3=lista_table.get(i).getColumn_c3();
        boolean c4=lista_table.get(i).getColumn_c4();
        boolean c5=lista_table.get(i).getColumn_c5();
        boolean c6=lista_table.get(i).getColumn_c6();
        boolean c7=lista_table.get(i).getColumn_c7();
        boolean c8=lista_table.get(i).getColumn_c8();
        boolean c9=lista_table.get(i).getColumn_c9();
        boolean c10=lista_table.get(i).getColumn_c10();
        
        // Empty amounts count as zero so parsing does not throw; the same guard repeats for all
        // ten slots.
        String accValue=lista_table.get(i).getColumn_acc1();
        if (accValue.equals(""))
            accValue="0";
        double  valore1=Double.parseDouble(accValue);
        
        accValue=lista_table.get(i).getColumn_acc2();
        if (accValue.equals(""))
            accValue="0";
        double  valore2=Double.parseDouble(accValue);
        
        accValue=lista_table.get(i).getColumn_acc3();
        if (accValue.equals(""))
            accValue="0";
        double  valore3=Double.parseDouble(accValue);
        
        accValue=lista_table.get(i).getColumn_acc4();
        if (accValue.equals(""))
            accValue="0";
        double  valore4=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc5();
        if (accValue.equals(""))
            accValue="0";
        double  valore5=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc6();
        if (accValue.equals(""))
            accValue="0";
        double  valore6=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc7();
        if (accValue.equals(""))
            accValue="0";
        double  valore7=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc8();
        if (accValue.equals(""))
            accValue="0";
        double  valore8=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc9();
        if (accValue.equals(""))
            accValue="0";
        double  valore9=Double.parseDouble(accValue); 
        
        
        accValue=lista_table.get(i).getColumn_acc10();
        if (accValue.equals(""))
            accValue="0";
        double  valore10=Double.parseDouble(accValue); 
        
        
         
        boolean sbab=lista_table.get(i).getColumn_s();
 
       //SALDO
        if (checked  && tipo.equals("SALDO")) {
            // A single open slot with a positive amount is enough to add the row's id.
            if (!tipo.equals("SALDO")||
               (
                (valore1>0 && !c1)||
                (valore2>0 && !c2)||
                (valore3>0 && !c3)||
                (valore4>0 && !c4)||
                (valore5>0 && !c5)||
                (valore6>0 && !c6)||
                (valore7>0 && !c7)||
                (valore8>0 && !c8)||
                (valore9>0 && !c9)||
                (valore10>0 && !c10)
               )
               )
               result.add(id) ;  
            
           }
      }
      // The caller only checks whether the list is empty; the ids are not shown.
      return result;     
    }

    /**
     * Restores the form after an operation. It empties docsMX, unticks the montegradi and
     * price-on-grade boxes, clears the price field and selects the blank first entry of cmbx_tipo.
     * When that changes the index to 0, the listener in initialize hides both price-on-grade
     * boxes; chk_przsugradoNota keeps its selected state.
     */
    private void resetta()
    {
          docsMX.clear(); 
                   
          chk_montegradi.setSelected(false); 
          chk_przsugrado.setSelected(false);
          
          editText_valore.setText("");
          
          cmbx_tipo.getSelectionModel().selectFirst();
          
              
    }

    /**
     * Reloads lista_table from f_movimenti for the current company scope. ander is appended as an
     * extra SQL condition, and every rebuilt row's checked flag is set to chek. The query is
     * wrapped by makeStringJsonDB as one select and sent as "dbInteraction#@" plus the JSON. A
     * reply containing "#ERR:" is shown in an error alert, and the table is left untouched.
     */
    private void settaLista(String ander,boolean chek) throws JSONException, ParseException
    {
       List<String> tipoSQL =new ArrayList<>();
       List<String> strSQL  =new ArrayList<>();
       List<Integer>lenghtBidimensionalArray=new ArrayList<>();
       List<Boolean>lastID=new ArrayList<>();
       String data_select="";
       String[][] dataSQL=null;
       // Each of these lists gets one entry for the single statement, and the entries line up by
       // index.
       lastID.add(false);
       
       
       // IFNULL turns missing amounts, price and saldo into 0, so the average divisions below
       // receive numbers. id_docS is aliased as docs, which fills the final-payment document id of
       // each row.
       String str="SELECT IFNULL(a.note,'') AS nota,a.cod_varieta,a.conferente,a.datadocgiust,a.data_oper,a.grado_babo,a.grado_min,a.id,a.massa_volumica,a.note,a.nr_scelta,a.numdocgiust,a.numeratore,a.obbiettivo,a.percmeno,a.percpiu,a.ph,a.prodotto,a.qta_netto,a.serie,a.vigneto,IFNULL(a.acc1,0) AS acc1,IFNULL(a.acc10,0) AS acc10,IFNULL(a.acc2,0) AS acc2,IFNULL(a.acc3,0) AS acc3,IFNULL(a.acc4,0) AS acc4,IFNULL(a.acc5,0) AS acc5,IFNULL(a.acc6,0) AS acc6,IFNULL(a.acc7,0) AS acc7,IFNULL(a.acc8,0) AS acc8,IFNULL(a.acc9,0) AS acc9,a.c1,a.c10,a.c2,a.c3,a.c4,a.c5,a.c6,a.c7,a.c8,a.c9,IFNULL(a.prezzo,0) AS prezzo,IFNULL(a.saldo,0) AS saldo,a.val1,a.val10,a.val2,a.val3,a.val4,a.val5,a.val6,a.val7,a.val8,a.val9,a.vals,a.s,a.data_reg,a.data_doc,a.serie_d,a.numero_d,a.pagamento,a.id_doc1,a.id_doc2,a.id_doc3,a.id_doc4,a.id_doc5,a.id_doc6,a.id_doc7,a.id_doc8,a.id_doc9,a.id_doc10,a.id_docS AS docs,a.montegradi_boolean,a.obbiettivoliqui FROM f_movimenti AS a WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+
                  "' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";  
       // An empty ander loads every movement in scope.
       if (!ander.equals(""))
           str=str+ander;
        
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
       
       String strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,dataSQL,(String[][]) null,lastID,
                      lenghtBidimensionalArray);
       // The reply is either the result rows as JSON text or a message containing "#ERR:".
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);    
       if (!data_select.contains("#ERR:"))
       {
               
             
           JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           // The table is cleared only after a good reply, so a failed reload keeps the old rows
           // on screen.
           lista_table.clear();
           
           for (int k=0;k<arrayJson.length();k++) {
                   JSONObject rec=arrayJson.getJSONObject(k);
                   
                   // The date is converted to day-month-year, as in the search.
                   String currentDate= FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper")); 
                   
                   String przsaldo="";
                   String przmedio1="";
                   String przmedio2="";
                   String przmedio3="";
                   String przmedio4="";
                   String przmedio5="";
                   String przmedio6="";
                   String przmedio7="";
                   String przmedio8="";
                   String przmedio9="";
                   String przmedio10="";
                   
                    // Same average rule as the search: amount / qta_netto to three decimals, with
                    // null read as 0.
                    przsaldo=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("saldo").toString().replace("null","0"))/
                             Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                    przmedio1=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc1").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
  
                    przmedio2=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc2").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                    
                   przmedio3=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc3").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                   przmedio4=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc4").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                    
                   przmedio5=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc5").toString().replace("null","0"))/
                           Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                   przmedio6=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc6").toString().replace("null","0"))/
                        Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                   przmedio7=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc7").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                    
                   przmedio8=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc8").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                   przmedio9=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc9").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   przmedio10=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc10").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                                         
                   String nota=rec.get("nota").toString().trim();
                   
                   
                   
                   // checked comes from chek: false after btnSalvaMovimento and true after
                   // contabilizza.
                   lista_table.add(new ColumnTableLiquidazione(rec.getInt("id"),
                                                               rec.get("serie").toString(),
                                                               rec.get("numeratore").toString(),
                                                               currentDate,
                                                               rec.get("conferente").toString(),                                                               
                                                               rec.get("prodotto").toString(),
                                                               rec.get("qta_netto").toString(),                                                            
                                                               rec.get("prezzo").toString().replace("null",""),
                                                               rec.get("val1").toString().replace("null",""),
                                                               rec.get("acc1").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c1").toString().replace("null","")),
                                                               rec.get("val2").toString().replace("null",""),
                                                               rec.get("acc2").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c2").toString().replace("null","")),
                                                               rec.get("val3").toString().replace("null",""),
                                                               rec.get("acc3").toString().replace("null",""), 
                                                               Boolean.parseBoolean(rec.get("c3").toString().replace("null","")),
                                                               rec.get("val4").toString().replace("null",""),
                                                               rec.get("acc4").toString().replace("null",""), 
                                                               Boolean.parseBoolean(rec.get("c4").toString().replace("null","")),
                                                               rec.get("val5").toString().replace("null",""),
                                                               rec.get("acc5").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c5").toString().replace("null","")),
                                                               rec.get("val6").toString().replace("null",""),
                                                               rec.get("acc6").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c6").toString().replace("null","")),
                                                               rec.get("val7").toString().replace("null",""),
                                                               rec.get("acc7").toString().replace("null",""), 
                                                               Boolean.parseBoolean(rec.get("c7").toString().replace("null","")),
                                                               rec.get("val8").toString().replace("null",""),
                                                               rec.get("acc8").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c8").toString().replace("null","")),
                                                               rec.get("val9").toString().replace("null",""),
                                                               rec.get("acc9").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c9").toString().replace("null","")),
                                                               rec.get("val10").toString().replace("null",""),
                                                               rec.get("acc10").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c10").toString().replace("null","")),
                                                               rec.get("saldo").toString().replace("null",""),
                                                               chek,
                                                               rec.get("vals").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("s").toString().replace("null","")),
                                                               rec.get("data_reg").toString().replace("null",""),
                                                               rec.get("data_doc").toString().replace("null",""),
                                                               rec.get("serie_d").toString().replace("null",""),
                                                               rec.get("numero_d").toString().replace("null",""),
                                                               rec.get("pagamento").toString().replace("null",""),
                                                               rec.get("id_doc1").toString().replace("null",""),
                                                               rec.get("id_doc2").toString().replace("null",""),
                                                               rec.get("id_doc3").toString().replace("null",""),
                                                               rec.get("id_doc4").toString().replace("null",""),
                                                               rec.get("id_doc5").toString().replace("null",""),
                                                               rec.get("id_doc6").toString().replace("null",""),
                                                               rec.get("id_doc7").toString().replace("null",""),
                                                               rec.get("id_doc8").toString().replace("null",""),
                                                               rec.get("id_doc9").toString().replace("null",""),
                                                               rec.get("id_doc10").toString().replace("null",""),
                                                               rec.get("docs").toString().replace("null",""),
                                                               rec.get("grado_babo").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("montegradi_boolean").toString().replace("null", "")),
                                                               rec.get("obbiettivoliqui").toString(),
                                                               przsaldo,                                                                
                                                               przmedio1,
                                                               przmedio2,
                                                               przmedio3,
                                                               przmedio4,
                                                               przmedio5,
                                                               przmedio6,
                                                               przmedio7,
                                                               przmedio8,
                                                               przmedio9,
                                                               przmedio10,
                                                               nota
                                                               ));
                                 
            }      
        
      
       }
       else   
       {
          // The raw server reply is the alert text.
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select); 
       }
            
    }

    /**
     * Wires the screen once, after FXML injection: value factories by property name, boolean
     * cells, the price-field filter, the cmbx_tipo listener, the data bindings and the row
     * factory. Any exception is only logged, so a failure partway leaves the later steps undone.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            // PropertyValueFactory looks up a property with the given name on
            // ColumnTableLiquidazione. A name with no matching accessor leaves that column blank
            // rather than failing.
            column_checked.setCellValueFactory(new PropertyValueFactory("column_checked"));
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            
            column_przmedio1.setCellValueFactory(new PropertyValueFactory("column_przmedio1"));
            column_przmedio2.setCellValueFactory(new PropertyValueFactory("column_przmedio2"));
            column_przmedio3.setCellValueFactory(new PropertyValueFactory("column_przmedio3"));
            column_przmedio4.setCellValueFactory(new PropertyValueFactory("column_przmedio4"));
            column_przmedio5.setCellValueFactory(new PropertyValueFactory("column_przmedio5"));
            column_przmedio6.setCellValueFactory(new PropertyValueFactory("column_przmedio6"));
            column_przmedio7.setCellValueFactory(new PropertyValueFactory("column_przmedio7"));
            column_przmedio8.setCellValueFactory(new PropertyValueFactory("column_przmedio8"));
            column_przmedio9.setCellValueFactory(new PropertyValueFactory("column_przmedio9"));
            column_przmedio10.setCellValueFactory(new PropertyValueFactory("column_przmedio10"));
            // The name here is column_przmediosaldo, not column_przsaldo.
            column_przsaldo.setCellValueFactory(new PropertyValueFactory("column_przmediosaldo"));
            
            column_acc1.setCellValueFactory(new PropertyValueFactory("column_acc1"));
            column_acc2.setCellValueFactory(new PropertyValueFactory("column_acc2"));
            column_acc3.setCellValueFactory(new PropertyValueFactory("column_acc3"));
            column_acc4.setCellValueFactory(new PropertyValueFactory("column_acc4"));
            column_acc5.setCellValueFactory(new PropertyValueFactory("column_acc5"));
            column_acc6.setCellValueFactory(new PropertyValueFactory("column_acc6"));
            column_acc7.setCellValueFactory(new PropertyValueFactory("column_acc7"));
            column_acc8.setCellValueFactory(new PropertyValueFactory("column_acc8"));
            column_acc9.setCellValueFactory(new PropertyValueFactory("column_acc9"));
            column_acc10.setCellValueFactory(new PropertyValueFactory("column_acc10"));
            
            column_c1.setCellValueFactory(new PropertyValueFactory("column_c1"));
            column_c2.setCellValueFactory(new PropertyValueFactory("column_c2"));
            column_c3.setCellValueFactory(new PropertyValueFactory("column_c3"));
            column_c4.setCellValueFactory(new PropertyValueFactory("column_c4"));
            column_c5.setCellValueFactory(new PropertyValueFactory("column_c5"));
            column_c6.setCellValueFactory(new PropertyValueFactory("column_c6"));
            column_c7.setCellValueFactory(new PropertyValueFactory("column_c7"));
            column_c8.setCellValueFactory(new PropertyValueFactory("column_c8"));
            column_c9.setCellValueFactory(new PropertyValueFactory("column_c9"));
            column_s.setCellValueFactory(new PropertyValueFactory("column_s"));
            column_c10.setCellValueFactory(new PropertyValueFactory("column_c10"));
            
            column_val1.setCellValueFactory(new PropertyValueFactory("column_val1"));
            column_val2.setCellValueFactory(new PropertyValueFactory("column_val2"));
            column_val3.setCellValueFactory(new PropertyValueFactory("column_val3"));
            column_val4.setCellValueFactory(new PropertyValueFactory("column_val4"));
            column_val5.setCellValueFactory(new PropertyValueFactory("column_val5"));
            column_val6.setCellValueFactory(new PropertyValueFactory("column_val6"));
            column_val7.setCellValueFactory(new PropertyValueFactory("column_val7"));
            column_val8.setCellValueFactory(new PropertyValueFactory("column_val8"));
            column_val9.setCellValueFactory(new PropertyValueFactory("column_val9"));
            column_val10.setCellValueFactory(new PropertyValueFactory("column_val10"));
            column_vals.setCellValueFactory(new PropertyValueFactory("column_vals"));

            column_conferente.setCellValueFactory(new PropertyValueFactory("column_conferente"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_numero.setCellValueFactory(new PropertyValueFactory("column_numero"));
            column_pesonetto.setCellValueFactory(new PropertyValueFactory("column_pesonetto"));
            column_prezzo.setCellValueFactory(new PropertyValueFactory("column_prezzo"));
            column_prodotto.setCellValueFactory(new PropertyValueFactory("column_prodotto"));

            column_saldo.setCellValueFactory(new PropertyValueFactory("column_saldo"));
            column_serie.setCellValueFactory(new PropertyValueFactory("column_serie"));
            column_obbliqui.setCellValueFactory(new PropertyValueFactory("column_obbliqui"));
            
            // One callback serves all twelve boolean columns and creates a new EditingCellBoolean
            // for each cell.
            Callback<TableColumn<ColumnTableLiquidazione, Boolean>, TableCell<ColumnTableLiquidazione, Boolean>> invioflag = new Callback<TableColumn<ColumnTableLiquidazione, Boolean>, TableCell<ColumnTableLiquidazione, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };

            column_c1.setCellFactory(invioflag);
            column_c2.setCellFactory(invioflag);
            column_c3.setCellFactory(invioflag);
            column_c4.setCellFactory(invioflag);
            column_c5.setCellFactory(invioflag);
            column_c6.setCellFactory(invioflag);
            column_c7.setCellFactory(invioflag);
            column_c8.setCellFactory(invioflag);
            column_c9.setCellFactory(invioflag);
            column_c10.setCellFactory(invioflag);
            column_s.setCellFactory(invioflag);
            // The checked column uses the same cell type as the flag columns, but only it has an
            // edit-commit handler.
            column_checked.setCellFactory(invioflag);
            
            // Commits in the checked column write the new value into the row object through
            // commitCheckedEdit.
            column_checked.setOnEditCommit(t -> commitCheckedEdit(t));
            
            // Only digits with an optional decimal part are accepted
            Pattern validEditingState6 = Pattern.compile("\\d*|\\d+\\.\\d*");
            // Examples: "", "12", "12." and "12.5" pass; ".5", "1,5" and "-3" are refused.
            // Returning null rejects the change, so the field keeps its previous text.
            UnaryOperator<TextFormatter.Change> filter6 = c -> {
                String text = c.getControlNewText();
                if (validEditingState6.matcher(text).matches()) {
                    return c;
                } else {
                    return null;
                }
            };

            TextFormatter<String> textFormatter6 = new TextFormatter<>(filter6);
            
            // Index 11 is SALDO in the order riempiTipo builds, so the price-on-grade boxes are
            // visible only while SALDO is selected.
            cmbx_tipo.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> ov, Number value, Number new_value) {
                    if (new_value.equals(11)) {
                        chk_przsugradoNota.setVisible(true);
                        chk_przsugrado.setVisible(true);
                    } else {
                        chk_przsugradoNota.setVisible(false);
                        chk_przsugrado.setVisible(false);
                    }
                }
            });
            
            editText_valore.setTextFormatter(textFormatter6);
            
            // Binding the lists here means later clear and add calls show up in the controls
            // without further wiring.
            table.setItems(lista_table);
            cmbx_tipo.setItems(lista_tipo);

            // Both boxes start hidden because the combo has no selection yet.
            chk_przsugradoNota.setVisible(false);
            chk_przsugrado.setVisible(false);
            
            // lista_tipo is already bound, so the combo shows the new items at once.
            riempiTipo();
            
            // Each row gets the double-click toggle from createRow.
            table.setRowFactory(tv -> createRow(tv));
          
        } catch (Exception ex) {
            Wbs.log.error("Class:ConfLiquidazioneController - " +
                                  FXMLDocumentController.GLOBAL_UTENTE +
                                  " - initialize()" + ex.getMessage());
        }
    }    

    /**
     * Fills the payment types: a blank entry at index 0, ACCONTO1..ACCONTO10 at 1..10 and SALDO at
     * 11. btnSalvaMovimento matches these exact descriptions, and the index listener in initialize
     * relies on SALDO staying at index 11.
     */
    private void riempiTipo() {
        lista_tipo.clear();
        lista_tipo.add(new CodiceDescrizioneComboBox("", ""));
        lista_tipo.add(new CodiceDescrizioneComboBox("1", "ACCONTO1"));
        lista_tipo.add(new CodiceDescrizioneComboBox("2", "ACCONTO2"));
        lista_tipo.add(new CodiceDescrizioneComboBox("3", "ACCONTO3"));
        lista_tipo.add(new CodiceDescrizioneComboBox("4", "ACCONTO4"));
        lista_tipo.add(new CodiceDescrizioneComboBox("5", "ACCONTO5"));
        lista_tipo.add(new CodiceDescrizioneComboBox("6", "ACCONTO6"));
        lista_tipo.add(new CodiceDescrizioneComboBox("7", "ACCONTO7"));
        lista_tipo.add(new CodiceDescrizioneComboBox("8", "ACCONTO8"));
        lista_tipo.add(new CodiceDescrizioneComboBox("9", "ACCONTO9"));
        lista_tipo.add(new CodiceDescrizioneComboBox("10", "ACCONTO10"));
        lista_tipo.add(new CodiceDescrizioneComboBox("11", "SALDO"));
    }

    /**
     * Collects the ids of ticked rows that still qualify for the chosen slot: flag false and
     * amount above zero, or for S, s false and saldo above zero. The ids go to the server with the
     * user name in a "createTemporaryTableSelected#@" request. Example: "C2", with rows 3 and 7
     * ticked, c2 false and acc2 40 → the user name, "#@" and "[3, 7]".
     */
    private void createTemporaryTableSelected(String tipologia) throws JSONException {
        // Ids are kept as strings, so ids.toString() gives the bracketed, comma-and-space
        // separated form, such as "[3, 7]", which goes into the request.
        List<String> ids = new ArrayList<>();
        boolean autof = false;
        switch (tipologia) {
            case "C1":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c1() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc1()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C2":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c2() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc2()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C3":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c3() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc3()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C4":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c4() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc4()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C5":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c5() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc5()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C6":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c6() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc6()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C7":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c7() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc7()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C8":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c8() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc8()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C9":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c9() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc9()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C10":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c10() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc10()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            // For the final payment the test uses s and saldo instead of a slot flag and amount.
            case "S":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_s() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_saldo()) > 0) {
                                ids.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            // An unknown tipologia leaves ids empty, so the size check below skips the server
            // call.
            default:
                break;
        }
        
        // Nothing is sent when no row qualifies.
        if (ids.size() > 0) {
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                                 FXMLDocumentController.GLOBAL_PORT,
                                                                                 "createTemporaryTableSelected#@"+
                                                                                 FXMLDocumentController.GLOBAL_UTENTE+"#@"+
                                                                                 ids.toString());
            if (!data_select.contains("#ERR:")) {
            }
        }
    }

    /**
     * Sends "deleteTemporaryTableSelected#@" with the user name. contabilizza calls it before
     * storing a new selection and again after the posting window closes.
     */
    private void deleteTemporaryTableSelected() {
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                                 FXMLDocumentController.GLOBAL_PORT,
                                                                                 "deleteTemporaryTableSelected#@"+
                                                                                 FXMLDocumentController.GLOBAL_UTENTE);
        if (!data_select.contains("#ERR:")) {
        }
    }

    //riempio resto campi combobox
    private void fillaCampiComboBox() {
        // Adds each code C1..C10 and S to edit once, when a ticked row has that slot flagged and
        // its amount above zero. contains() keeps out duplicates. Codes appear in the order they
        // are first met: by row, then by slot.
        for (int i = 0; i < lista_table.size(); i++) {
            //C1
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c1() == true && Double.parseDouble(lista_table.get(i).getColumn_acc1()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C1") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C1");
                        }
                    } else {
                        edit.getItems().add("C1");
                    }
                }
            }
            
            //C2
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c2() == true && Double.parseDouble(lista_table.get(i).getColumn_acc2()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C2") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C2");
                        }
                    } else {
                        edit.getItems().add("C2");
                    }
                }
            }
            //C3
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c3() == true && Double.parseDouble(lista_table.get(i).getColumn_acc3()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C3") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C3");
                        }
                    } else {
                        edit.getItems().add("C3");
                    }
                }
            }

            //C4
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c4() == true && Double.parseDouble(lista_table.get(i).getColumn_acc4()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C4") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C4");
                        }
                    } else {
                        edit.getItems().add("C4");
                    }
                }
            }
            
            //C5
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c5() == true && Double.parseDouble(lista_table.get(i).getColumn_acc5()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C5") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C5");
                        }
                    } else {
                        edit.getItems().add("C5");
                    }
                }
            }
            
            //C6
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c6() == true && Double.parseDouble(lista_table.get(i).getColumn_acc6()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C6") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C6");
                        }
                    } else {
                        edit.getItems().add("C6");
                    }
                }
            }
            
            //C7
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c7() == true && Double.parseDouble(lista_table.get(i).getColumn_acc7()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C7") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C7");
                        }
                    } else {
                        edit.getItems().add("C7");
                    }
                }
            }
            
            //C8
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c8() == true && Double.parseDouble(lista_table.get(i).getColumn_acc8()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C8") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C8");
                        }
                    } else {
                        edit.getItems().add("C8");
                    }
                }
            }
            
            //C9
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c9() == true && Double.parseDouble(lista_table.get(i).getColumn_acc9()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C9") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C9");
                        }
                    } else {
                        edit.getItems().add("C9");
                    }
                }
            }
            
            //C10
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c10() == true && Double.parseDouble(lista_table.get(i).getColumn_acc10()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C10") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C10");
                        }
                    } else {
                        edit.getItems().add("C10");
                    }
                }
            }
            
             //saldo
            if (lista_table.get(i).getColumn_checked() == true) {
                // For the final payment, the flag is s and the amount is saldo.
                if (lista_table.get(i).getColumn_s() == true && Double.parseDouble(lista_table.get(i).getColumn_saldo()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("S") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("S");
                        }
                    } else {
                        edit.getItems().add("S");
                    }
                }
            }
        }
    }

    //riempio resto campi combobox
    private void fillaCampiComboBoxDelete() {
        // Offers every slot already flagged on some ticked row, with no amount test. These are the
        // slots elimnina can undo.
        for (int i = 0; i < lista_table.size(); i++) {
            
            // The row is fetched once and reused for all eleven tests.
            ColumnTableLiquidazione dtp = lista_table.get(i);
            
            //aggiungo
            if (dtp.getColumn_checked() == true) {          
                //C1
                if (dtp.getColumn_c1() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C1") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C1");
                        }
                    } else {
                        edit.getItems().add("C1");
                    }
                }

                //C2
                if (dtp.getColumn_c2() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C2") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C2");
                        }
                    } else {
                        edit.getItems().add("C2");
                    }
                }

                //C3
                if (dtp.getColumn_c3() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C3") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C3");
                        }
                    } else {
                        edit.getItems().add("C3");
                    }
                }

                //C4
                if (dtp.getColumn_c4() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C4") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C4");
                        }
                    } else {
                        edit.getItems().add("C4");
                    }
                }

                //C5
                if (dtp.getColumn_c5() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C5") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C5");
                        }
                    } else {
                        edit.getItems().add("C5");
                    }
                }

                //C6
                if (dtp.getColumn_c6() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C6") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C6");
                        }
                    } else {
                        edit.getItems().add("C6");
                    }
                }

                //C7
                if (dtp.getColumn_c7() == true ) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C7") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C7");
                        }
                    } else {
                        edit.getItems().add("C7");
                    }
                }

                //C8
                if (dtp.getColumn_c8() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C8") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C8");
                        }
                    } else {
                        edit.getItems().add("C8");
                    }
                }

                //C9
                if (dtp.getColumn_c9() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C9") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C9");
                        }
                    } else {
                        edit.getItems().add("C9");
                    }
                }

                //C10
                if (dtp.getColumn_c10() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C10") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C10");
                        }
                    } else {
                        edit.getItems().add("C10");
                    }
                }

                //saldo
                if (dtp.getColumn_s() == true) {
                    // S is offered when any ticked row has s set.
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("S") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("S");
                        }
                    } else {
                        edit.getItems().add("S");
                    }
                }
            }
        }
    }

    /**
     * Works on the single highlighted row, not on ticked rows; with no highlighted row nothing
     * happens. The dialog lists one entry for each slot that carries a document id, and OK passes
     * that id as text to revisiona.
     */
    @FXML
    void btnRevisioneDoc(ActionEvent event) {
        //prendo dati
        ColumnTableLiquidazione liqui = table.getSelectionModel().getSelectedItem();
        if (liqui != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("Quale tipo di operazione si vuole revisionare per questo documento ?"));

            // edit_rev is backed by lista_docrevedit, which is cleared first, so adding to the
            // list fills the combo.
            edit_rev = new ComboBox<>();
            lista_docrevedit.clear();
            edit_rev.setItems(lista_docrevedit);
            fillaCampiComboBoxRevisioneDoc(liqui);//riempio combobox
            edit_rev.setCursor(Cursor.HAND);
            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit_rev);
            lolo2.setSpacing(5d);
            lolo2.setAlignment(Pos.CENTER);
            dialogLayout.setBody(lolo2);
            // The dialog is local to this call, and the two button handlers close it.
            final JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    
                    //ricavo il codice del tipo selezionato
                    String tipo = "";
                    // With no choice, tipo stays "" and revisiona is still called with an empty
                    // id.
                    if (edit_rev.getSelectionModel().getSelectedItem() != null) {
                        // The code holds the document id; appending "" turns it into a String.
                        tipo = edit_rev.getSelectionModel().getSelectedItem().getCodice() + "";
                    }

                    //lancio dialog console revisione doc diretto
                    try {
                        revisiona(tipo);
                    } catch (Exception ex) {
                        Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                    }
                    dialog.close();
                }
            }
            );

            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setCursor(Cursor.HAND);
            btn2.setOnAction(new EventHandler<ActionEvent
            >() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            }
            );

            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));

            btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

            HBox lolo = new HBox();
            lolo.getChildren()
                    .add(btn);
            lolo.getChildren()
                    .add(btn2);
            lolo.setSpacing(5d);

            dialogLayout.setActions(lolo);

            dialog.setDialogContainer(stack);
            dialog.show();
        }
    }

    /**
     * Opens ConfRevisioneDoc in a modal, decorated, fixed-size window. The document id is handed
     * to its controller before the window shows, and the call blocks until the window closes.
     */
    private void revisiona(String id_doc) throws IOException, JSONException, ParseException {
        
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/ConfRevisioneDoc.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setScene(new Scene((Pane) loader.load()));
        ConfRevisioneDocController controller = loader.getController();
        // setId has to come before showAndWait, because code after showAndWait only runs once the
        // window has closed.
        controller.setId(id_doc);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        
        stage.showAndWait();
        
    }

    //riempio resto campi combobox
    private void fillaCampiComboBoxContabilizza() {
        // Offers the slots that can still be posted: on some ticked row the flag is false and the
        // amount is above zero (for S, s false and saldo above zero). These are the same rows
        // createTemporaryTableSelected picks for the chosen code.
        for (int i = 0; i < lista_table.size(); i++) {

            //C1
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c1() == false && Double.parseDouble(lista_table.get(i).getColumn_acc1()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C1") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C1");
                        }
                    } else {
                        edit.getItems().add("C1");
                    }
                }
            }

            //C2
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c2() == false && Double.parseDouble(lista_table.get(i).getColumn_acc2()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C2") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C2");
                        }
                    } else {
                        edit.getItems().add("C2");
                    }
                }
            }
            //C3
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c3() == false && Double.parseDouble(lista_table.get(i).getColumn_acc3()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C3") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C3");
                        }
                    } else {
                        edit.getItems().add("C3");
                    }
                }
            }

            //C4
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c4() == false && Double.parseDouble(lista_table.get(i).getColumn_acc4()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C4") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C4");
                        }
                    } else {
                        edit.getItems().add("C4");
                    }
                }
            }

            //C5
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c5() == false && Double.parseDouble(lista_table.get(i).getColumn_acc5()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C5") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C5");
                        }
                    } else {
                        edit.getItems().add("C5");
                    }
                }
            }

            //C6
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c6() == false && Double.parseDouble(lista_table.get(i).getColumn_acc6()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C6") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C6");
                        }
                    } else {
                        edit.getItems().add("C6");
                    }
                }
            }

            //C7
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c7() == false && Double.parseDouble(lista_table.get(i).getColumn_acc7()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C7") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C7");
                        }
                    } else {
                        edit.getItems().add("C7");
                    }
                }
            }

            //C8
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c8() == false && Double.parseDouble(lista_table.get(i).getColumn_acc8()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C8") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C8");
                        }
                    } else {
                        edit.getItems().add("C8");
                    }
                }
            }

            //C9
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c9() == false && Double.parseDouble(lista_table.get(i).getColumn_acc9()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C9") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C9");
                        }
                    } else {
                        edit.getItems().add("C9");
                    }
                }
            }

            //C10
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c10() == false && Double.parseDouble(lista_table.get(i).getColumn_acc10()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C10") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C10");
                        }
                    } else {
                        edit.getItems().add("C10");
                    }
                }
            }

            //saldo
            if (lista_table.get(i).getColumn_checked() == true) {
                // The final payment is offered when s is false and saldo is positive on a ticked
                // row.
                if (lista_table.get(i).getColumn_s() == false && Double.parseDouble(lista_table.get(i).getColumn_saldo()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("S") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("S");
                        }
                    } else {
                        edit.getItems().add("S");
                    }
                }
            }
        }
    }

    /**
     * Adds one entry for each document id present on the row, with the id as code and the slot
     * name (C1..C10, S) as description. An id counts as present when it is non-empty after the
     * text "null" is removed. Slots without a document are not offered.
     */
    private void fillaCampiComboBoxRevisioneDoc(ColumnTableLiquidazione liqui) {

        // Slot 1: id_doc1 becomes the code, "C1" the description.
        if (!liqui.getColumn_idDoc1().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C1")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc1(),
                                    "C1"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc1(),
                                "C1"));
            }
        }

        if (!liqui.getColumn_idDoc2().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C2")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc2(),
                                    "C2"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc2(),
                                "C2"));
            }
        }

        if (!liqui.getColumn_idDoc3().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C3")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc3(),
                                    "C3"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc3(),
                                "C3"));
            }
        }

        if (!liqui.getColumn_idDoc4().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C4")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc4(),
                                    "C4"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc4(),
                                "C4"));
            }
        }

        if (!liqui.getColumn_idDoc5().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C5")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc5(),
                                    "C5"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc5(),
                                "C5"));
            }
        }

        if (!liqui.getColumn_idDoc6().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C6")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc6(),
                                    "C6"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc6(),
                                "C6"));
            }
        }

        if (!liqui.getColumn_idDoc7().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C7")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc7(),
                                    "C7"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc7(),
                                "C7"));
            }
        }

        if (!liqui.getColumn_idDoc8().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C8")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc8(),
                                    "C8"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc8(),
                                "C8"));
            }
        }

        if (!liqui.getColumn_idDoc9().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C9")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc9(),
                                    "C9"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc9(),
                                "C9"));
            }
        }

        if (!liqui.getColumn_idDoc10().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C10")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc10(),
                                    "C10"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc10(),
                                "C10"));
            }
        }

        // The final payment's document id comes from docs, which settaLista fills from id_docS.
        if (!liqui.getColumn_idDocS().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("S")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDocS(),
                                    "S"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDocS(),
                                "S"));
            }
        }
    }    

    /**
     * Offers slots that are not yet flagged and hold an amount above zero on some ticked row.
     * pulisci applies stricter tests (saldo zero, and from C3 on, s false), so a code listed here
     * can still leave some rows unchanged.
     */
    private void fillaCampiComboBoxPulisci() {
        for (int i = 0; i < lista_table.size(); i++) {

            // The ticked test is repeated before each slot, so an unticked row adds nothing.
            if (lista_table.get(i).getColumn_checked()) {

                if (!lista_table.get(i).getColumn_c1()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc1()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C1")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C1");
                            }
                        } else {
                            edit.getItems().add("C1");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c2()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc2()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C2")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C2");
                            }
                        } else {
                            edit.getItems().add("C2");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c3()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc3()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C3")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C3");
                            }
                        } else {
                            edit.getItems().add("C3");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c4()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc4()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C4")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C4");
                            }
                        } else {
                            edit.getItems().add("C4");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c5()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc5()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C5")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C5");
                            }
                        } else {
                            edit.getItems().add("C5");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c6()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc6()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C6")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C6");
                            }
                        } else {
                            edit.getItems().add("C6");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c7()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc7()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C7")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C7");
                            }
                        } else {
                            edit.getItems().add("C7");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c8()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc8()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C8")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C8");
                            }
                        } else {
                            edit.getItems().add("C8");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c9()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc9()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C9")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C9");
                            }
                        } else {
                            edit.getItems().add("C9");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c10()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc10()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C10")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C10");
                            }
                        } else {
                            edit.getItems().add("C10");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_s()) {
                    // The final payment is offered when s is false and saldo is positive.
                    if (Double.parseDouble(lista_table.get(i).getColumn_saldo()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("S")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("S");
                            }
                        } else {
                            edit.getItems().add("S");
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the chosen slot through ConfFinestraAccontoSaldo. If any row is ticked, it clears the
     * server-side selection, stores the qualifying ids for tipologia, opens the window modally,
     * then clears the selection again, reloads every table row as ticked and reports the window's
     * state. An empty state means success; a state containing "#ERR" is shown as an error and any
     * other text as information.
     */
    private void contabilizza(String tipologia) throws JSONException, ParseException, IOException {
        // Only the ticked count matters here. Which rows qualify is decided by
        // createTemporaryTableSelected.
        int selezionati = 0;
        for (int i = 0; i < lista_table.size(); i++) {
            if (lista_table.get(i).getColumn_checked()) {
                selezionati++;
            }
        }

        if (selezionati > 0) {
            // Clearing first drops any selection left for this user before the new ids are stored.
            deleteTemporaryTableSelected();
            createTemporaryTableSelected(tipologia);

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/conf/ConfFinestraAccontoSaldo.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setScene(new Scene((Pane) loader.load()));
            ConfFinestraAccontoSaldoController controller = loader.<ConfFinestraAccontoSaldoController>getController();

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setResizable(false);
            // showAndWait blocks, so the state below is read only after the window has closed.
            stage.showAndWait();

            // The state text the posting window leaves behind decides which message follows.
            String state = controller.getState();

            // The temporary selection is removed as soon as the window closes, before the reload.
            deleteTemporaryTableSelected();
            String ander = "";

            // Same id filter as in btnSalvaMovimento. selezionati > 0 means the list is not empty,
            // so get(0) has a row to return.
            for (int i = 0; i <= lista_table.size(); i++) {
                if (i == 0) {
                    ander += " AND ( id=" + lista_table.get(i).getColumn_id();
                } else if (i == lista_table.size()) {
                    ander += " )";
                } else {
                    ander += " OR id=" + lista_table.get(i).getColumn_id();
                }
            }

            // Reloaded rows come back ticked (chek true), so the same set can be worked on again.
            settaLista(ander, true);

            if (!state.equals("")) {
                if (state.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(stack, state, "ERRORE", "ERRORE");
                } else {
                    FXMLDocumentController.util.alertWindow(stack, state, "information", "information");
                }
            } else {
                FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
            }
        }
    }    

    /**
     * Opens the posting dialog with codes from fillaCampiComboBoxContabilizza. OK runs
     * contabilizza with the chosen code, or "" when none is chosen. With "", no ids qualify,
     * nothing is stored for the user, and the posting window still opens if some row is ticked.
     */
    @FXML
    void btnAccontoSaldo(ActionEvent event) throws IOException, ParseException, JSONException {

        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("Quale tipo di operazione si vuole effettuare ?"));
        // A new combo box each time, so earlier codes do not remain.
        edit = new ComboBox();
        fillaCampiComboBoxContabilizza();
        edit.setCursor(Cursor.HAND);

        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);

        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(
                new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                String tipo = "";
                if (edit.getSelectionModel().getSelectedItem() != null)
                {
                    tipo = edit.getSelectionModel().getSelectedItem();
                }

                try {
                    contabilizza(tipo);
                } catch (JSONException | ParseException | IOException ex) {
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                }

                // contabilizza runs on the UI thread and blocks in showAndWait, so the dialog
                // closes only after the posting window has closed.
                dialog.close();
            };
        });

        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(
                new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            };
        });

        btn.setPadding(new Insets(5, 5, 5, 5));
        btn2.setPadding(new Insets(5, 5, 5, 5));

        btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);

        dialogLayout.setActions(lolo);

        dialog.setDialogContainer(stack);
        dialog.show();
    }

    /**
     * Unticks every row and redraws; chk_montegradi keeps its state.
     */
    @FXML
    void btnDeseleziona(ActionEvent event) {
        for (int i = 0; i < lista_table.size(); i++) {
            lista_table.get(i).setColumn_checked(false);
        }
        table.refresh();
    }

    /**
     * Ticks every row and redraws. chk_montegradi is switched on when any row carries the
     * montegradi flag and is never switched off here.
     */
    @FXML
    void btnSeleziona(ActionEvent event) {

        for (int i = 0; i < lista_table.size(); i++) {

            if (lista_table.get(i).getColumn_montegradiboolean()) {
                chk_montegradi.setSelected(true);
            }

            lista_table.get(i).setColumn_checked(true);
        }
        table.refresh();
    }

    /**
     * Opens a dialog listing the flagged slots from fillaCampiComboBoxDelete. OK passes the chosen
     * code to elimnina, which asks for its own confirmation.
     */
    @FXML
    void btnElimina(ActionEvent event) {

        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("Quale tipo di operazione si vuole effettuare ?"));
        edit = new ComboBox();
        fillaCampiComboBoxDelete();
        edit.setCursor(Cursor.HAND);

        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);

        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(
                new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                // The selected code, or null when nothing was chosen.
                String tipo = edit.getSelectionModel().getSelectedItem();

                try {
                    elimnina(tipo);
                } catch (Exception ex) {
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                }

                dialog.close();
            };
        });

        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(
                new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            };
        });

        btn.setPadding(new Insets(5, 5, 5, 5));
        btn2.setPadding(new Insets(5, 5, 5, 5));

        btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);

        dialogLayout.setActions(lolo);

        dialog.setDialogContainer(stack);
        dialog.show();
    }

    /**
     * Undoes the chosen slot on every ticked row, after the user types PROCEDI in a text dialog;
     * cancelling or any other answer does nothing. For each ticked row, deleteRowMx receives the
     * row's document id for that slot and the name of the matching id_doc column.
     */
    private void elimnina(String tipo) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Confermare cancellazione movimento\\i.\nConfermi la cancellazione del\\i Movimento\\i ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        int counter=0;
        if (resultim.isPresent()) {
            // The answer is trimmed, so surrounding spaces are accepted, but the comparison is
            // case-sensitive.
            if (resultim.get().trim().equals("PROCEDI")) {

                try {

                    for (int i = 0; i < lista_table.size(); i++) {
                        ColumnTableLiquidazione dtpo = lista_table.get(i);
                        // Boolean.TRUE.equals treats a null checked value as unticked, without
                        // unboxing.
                        if (dtpo != null && Boolean.TRUE.equals(dtpo.getColumn_checked())) {
                            counter++;
                            // tipo is upper-cased only for the switch. deleteRowMx receives it
                            // unchanged and lower-cases it to name the flag column.
                            switch (tipo.toUpperCase()){
                                case "C1":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc1(),"id_doc1",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C2":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc2(),"id_doc2",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C3":{
                                    deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc3(),"id_doc3",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C4":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc4(),"id_doc4",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C5":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc5(),"id_doc5",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C6":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc6(),"id_doc6",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C7":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc7(),"id_doc7",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C8":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc8(),"id_doc8",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C9":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc9(),"id_doc9",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C10":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc10(),"id_doc10",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "S":{
                                    // The final payment's document column is id_docS, and its flag
                                    // column is s.
                                    deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDocS(),"id_docS",dtpo.getColumn_conferente());
                                    break;
                                }
                            }
                        }
                    }
                    
                    // counter counts ticked rows; deleteRowMx shows its own alerts when the server
                    // reports an error.
                    if(counter>0){
                        // After the loop the form resets and the table empties, so a new search is
                        // needed to see the result.
                        this.resetta();
                        this.lista_table.clear();
                        FXMLDocumentController.toast.startToast("Operazione correttamente eseguita !", "SUCCESSO", "SUCCESSO");
                    }else{
                        FXMLDocumentController.toast.startToast("Selezionare almeno un record ", "INFORMAZIONE", "INFORMAZIONE");
                    }

                } catch (Exception ex) {
                    // Any exception during the loop is shown in an alert and logged.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + ex.getMessage());
                }
            }

        }

    }

    /**
     * Removes one posted document. It deletes the f_movimenti_mx row whose id is id_doc and, in
     * the same request, sets the slot flag to 'false' and clears id_doc_type on every movement in
     * scope that points to that document, not only on row id. A null or blank id_doc returns false
     * without any request.
     */
    private boolean deleteRowMx(int id,String tipo,String id_doc,String id_doc_type,String conferente) throws JSONException {
        boolean ret = false;
        HashMap<Double, String> movimentiPN = new HashMap<>();
        String res[] = new String[1];

        List<String> tipoSQLmx = new ArrayList<>();
        List<String> strSQLmx = new ArrayList<>();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
        List<Boolean> lastIDmx = new ArrayList<>();

        String[][] tipo_insmx = null;
        String[][] valoremx = null;

        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        int iterator = 0;
        String rstrinf = "";

        if (id_doc == null || id_doc.trim().equals("")) {
            return false;
        }

        // The document row is addressed by the document id, not by the movement id.
        rstrinf = "DELETE FROM f_movimenti_mx WHERE id=" + id_doc;
        lastIDmx.add(false);
        tipoSQLmx.add("delete");
        strSQLmx.add(rstrinf);
        lenghtBidimensionalArraymx.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        // Example: tipo "C3", id_doc_type "id_doc3", id_doc "42" → SET c3='false', id_doc3=NULL,
        // limited to the company scope AND id_doc3=42.
        rstrinf = "UPDATE  f_movimenti SET " + tipo.toLowerCase() + "='false', "+id_doc_type+"=NULL WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'  AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND "+id_doc_type+"="+id_doc;
        lastIDmx.add(false);
        tipoSQLmx.add("update");
        strSQLmx.add(rstrinf);
        lenghtBidimensionalArraymx.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        // When both configuration checks pass for this company and conferente, each entry of
        // movimentiPN is sent for deletion first. A reply containing "#ERR" shows an alert and
        // returns false before the database statements are sent.
        if (FXMLDocumentController.ricerca.getMexalLiquidazione(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ)) {
        if (FXMLDocumentController.ricerca.isConfAutoFattura(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, conferente)) {
            for (Map.Entry<Double, String> entry : movimentiPN.entrySet()) {
                Double key = entry.getKey();
                String value = entry.getValue();
                String retw = FXMLDocumentController.sk1Comm.deleteMovPnMexal(key, value);
                if (retw.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", retw);
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - delete()" + retw);
                    return false;
                }
            }
        }
        }

        // Both statements go in one request. The value arrays are null because neither statement
        // uses placeholders.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // Success is judged only by the absence of "#ERR:" in the reply.
        if (!data_select.contains("#ERR:")) {
            ret = true;
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - insert()" + data_select);
        }
        return ret;
    }

    /**
     * Rewrites every slot column of one movement in a single UPDATE sent through dbInteraction,
     * and returns true unless the reply contains "#ERR:". Callers pass the current value for each
     * slot they do not change. The last four arguments are optional pairs: montegradi_bool with
     * montegradi, and przsugrado_bool with przsugrado, each written only when both of its values
     * are non-empty. Failures are logged but not shown; callers count them.
     */
    private boolean updateRow(int id, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8, String val9, String val10, String acc1, String acc2, String acc3, String acc4, String acc5, String acc6, String acc7, String acc8, String acc9, String acc10, String saldo, String c1, String c2, String c3, String c4, String c5, String c6, String c7, String c8, String c9, String c10, String vals, String s, String montegradi_bool,String montegradi,String przsugrado_bool,String przsugrado) throws JSONException {
        boolean ret = false;

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;

        // The value arrays get one row for the UPDATE plus one per docsMX entry, 65 cells each.
        // Only the first cell of the first row is set.
        int num_righe = 1+docsMX.size();

        tipo_ins = new String[num_righe][65];
        valore = new String[num_righe][65];

        // Empty prices, amounts, saldo and vals become "0", so the quoted SQL values hold numeric
        // text. The flags c1..c10 and s are written as given, normally "true" or "false".
        if (val1.equals("")) {
            val1 = "0";
        }
        if (val2.equals("")) {
            val2 = "0";
        }
        if (val3.equals("")) {
            val3 = "0";
        }
        if (val4.equals("")) {
            val4 = "0";
        }
        if (val5.equals("")) {
            val5 = "0";
        }
        if (val6.equals("")) {
            val6 = "0";
        }
        if (val7.equals("")) {
            val7 = "0";
        }
        if (val8.equals("")) {
            val8 = "0";
        }
        if (val9.equals("")) {
            val9 = "0";
        }
        if (val10.equals("")) {
            val10 = "0";
        }

        if (acc1.equals("")) {
            acc1 = "0";
        }
        if (acc2.equals("")) {
            acc2 = "0";
        }
        if (acc3.equals("")) {
            acc3 = "0";
        }
        if (acc4.equals("")) {
            acc4 = "0";
        }
        if (acc5.equals("")) {
            acc5 = "0";
        }
        if (acc6.equals("")) {
            acc6 = "0";
        }
        if (acc7.equals("")) {
            acc7 = "0";
        }
        if (acc8.equals("")) {
            acc8 = "0";
        }
        if (acc9.equals("")) {
            acc9 = "0";
        }
        if (acc10.equals("")) {
            acc10 = "0";
        }

        if (saldo.equals("")) {
            saldo = "0";
        }

        if (vals.equals("")) {
            vals = "0";
        }

        lastID.add(false);
        tipoSQL.add("update");

        String sql = "UPDATE  f_movimenti SET val1='" + val1 + "',val2='" + val2 + "',val3='" + val3 + "',val4='" + val4 + "',val5='" + val5 + "',val6='" + val6 + "',val7='" + val7 + "',val8='" + val8 + "',val9='" + val9 + "',val10='" + val10 + "',acc1='" + acc1 + "',acc2='" + acc2 + "',acc3='" + acc3 + "',acc4='" + acc4 + "',acc5='" + acc5 + "',acc6='" + acc6 + "',acc7='" + acc7 + "',acc8='" + acc8 + "',acc9='" + acc9 + "',acc10='" + acc10 + "',saldo='" + saldo + "',c1='" + c1 + "',c2='" + c2 + "',c3='" + c3 + "',c4='" + c4 + "',c5='" + c5 + "',c6='" + c6 + "',c7='" + c7 + "',c8='" + c8 + "',c9='" + c9 + "',c10='" + c10 + "',vals='" + vals + "',s='" + s + "' ";
         
        // Example: "true" and "180.0" append ",montegradi_boolean='true',montegradi=180.0 ".
        // montegradi goes in unquoted, so it must be numeric text.
        if(!montegradi.equals("") && !montegradi_bool.equals("")){
            sql+=",montegradi_boolean='" + montegradi_bool + "',montegradi="+montegradi+" ";
        }
        if(!przsugrado.equals("") && !przsugrado_bool.equals("")){
            
            sql+=",przsugrado_bool='" + przsugrado_bool + "',przsugrado="+przsugrado+" ";
        }
       
        // The WHERE clause limits the change to the current azienda, icqrf and sotto_az as well as
        // the id.
        sql+= " "
                + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' " + " AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' " + " AND id=" + id;
        strSQL.add(sql);
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        // One update statement with no typed values, wrapped and sent like the other requests.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            ret = true;
        } else {
            Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - insert()" + data_select);
        }
        return ret;
    }

    /**
     * Works like updateRow, and also blanks the registration and document fields (data_reg and
     * data_doc to NULL; serie_d, numero_d and pagamento to ''). It adds one insert into
     * f_movimenti_mx per docsMX entry, all in the same dbInteraction request. On an "#ERR:" reply
     * it shows an alert as well as logging.
     */
    private boolean updateRowContabilizza(int id, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8, String val9, String val10, String acc1, String acc2, String acc3, String acc4, String acc5, String acc6, String acc7, String acc8, String acc9, String acc10, String saldo, String c1, String c2, String c3, String c4, String c5, String c6, String c7, String c8, String c9, String c10, String vals, String s,String data_reg,String data_doc,String serie_d,String numero_d,String pagamento) throws JSONException {
        boolean ret = false;

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;

        // The array rows line up with the statements: row 0 for the UPDATE, then one row per
        // docsMX entry.
        int num_righe = 1+docsMX.size();

        tipo_ins = new String[num_righe][65];
        valore = new String[num_righe][65];

        if (val1.equals("")) {
            val1 = "0";
        }
        if (val2.equals("")) {
            val2 = "0";
        }
        if (val3.equals("")) {
            val3 = "0";
        }
        if (val4.equals("")) {
            val4 = "0";
        }
        if (val5.equals("")) {
            val5 = "0";
        }
        if (val6.equals("")) {
            val6 = "0";
        }
        if (val7.equals("")) {
            val7 = "0";
        }
        if (val8.equals("")) {
            val8 = "0";
        }
        if (val9.equals("")) {
            val9 = "0";
        }
        if (val10.equals("")) {
            val10 = "0";
        }

        if (acc1.equals("")) {
            acc1 = "0";
        }
        if (acc2.equals("")) {
            acc2 = "0";
        }
        if (acc3.equals("")) {
            acc3 = "0";
        }
        if (acc4.equals("")) {
            acc4 = "0";
        }
        if (acc5.equals("")) {
            acc5 = "0";
        }
        if (acc6.equals("")) {
            acc6 = "0";
        }
        if (acc7.equals("")) {
            acc7 = "0";
        }
        if (acc8.equals("")) {
            acc8 = "0";
        }
        if (acc9.equals("")) {
            acc9 = "0";
        }
        if (acc10.equals("")) {
            acc10 = "0";
        }

        if (saldo.equals("")) {
            saldo = "0";
        }

        lastID.add(false);
        tipoSQL.add("update");

        // Unlike updateRow, this always writes vals as given, with no empty-to-"0" step.
        strSQL.add("UPDATE  f_movimenti SET val1='" + val1 + "',val2='" + val2 + "',val3='" + val3 + "',val4='" + val4 + "',val5='" + val5 + "',val6='" + val6 + "',val7='" + val7 + "',val8='" + val8 + "',val9='" + val9 + "',val10='" + val10 + "',acc1='" + acc1 + "',acc2='" + acc2 + "',acc3='" + acc3 + "',acc4='" + acc4 + "',acc5='" + acc5 + "',acc6='" + acc6 + "',acc7='" + acc7 + "',acc8='" + acc8 + "',acc9='" + acc9 + "',acc10='" + acc10 + "',saldo='" + saldo + "',c1='" + c1 + "',c2='" + c2 + "',c3='" + c3 + "',c4='" + c4 + "',c5='" + c5 + "',c6='" + c6 + "',c7='" + c7 + "',c8='" + c8 + "',c9='" + c9 + "',c10='" + c10 + "',vals='" + vals + "',s='" + s + "',data_reg=NULL,data_doc=NULL,serie_d='',numero_d='',pagamento=''"
                + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id=" + id);
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        // each entry: sigla|serie|numero|data reg (yyyyMMdd)|data doc (yyyyMMdd)|cod_forn|id_movPN|imp|id_oper
        for (int i = 0; i < docsMX.size(); i++) {
            // Each entry needs at least nine pipe-separated fields. The pipe is escaped because
            // split takes a regular expression.
            String a[] = docsMX.get(i).trim().split("\\|");
            String sigla = a[0];
            String seriex = a[1];
            String numero_doc = a[2];

            // The eight-digit yyyyMMdd text is cut at positions 4 and 6 and rejoined with hyphens
            // into yyyy-MM-dd.
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(4, 6);
            String gg = a[3].substring(6, 8);
            String data_registrazione = anno + "-" + mese + "-" + gg;

            anno = a[4].substring(0, 4);
            mese = a[4].substring(4, 6);
            gg = a[4].substring(6, 8);
            String data_documento = anno + "-" + mese + "-" + gg;

            String cod_forn = a[5];
            String id_movPN = a[6];
            String imp = a[7];
            String id_oper = a[8];
            
            lastID.add(false);
                
            // 13 tells makeStringJsonDB how many typed values this insert row carries.
            lenghtBidimensionalArray.add(13);
            
            strSQL.add("INSERT INTO f_movimenti_mx (azienda,sotto_az,icqrf,id_oper,sigla,serie,numero_doc,data_registrazione,data_doc,cod_forn,id_movPN,imp,id_oper) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            tipoSQL.add("insert");

            // Each cell of valore lines up with the cell of tipo_ins at the same index.
            valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
            valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            valore[iterator][2] = FXMLDocumentController.GLOBAL_ICQRF;
            valore[iterator][3] = id_oper;
            valore[iterator][4] = sigla;
            valore[iterator][5] = seriex;
            valore[iterator][6] = numero_doc;
            valore[iterator][7] = data_registrazione;
            valore[iterator][8] = data_documento;
            valore[iterator][9] = cod_forn;
            valore[iterator][10] =  id_movPN;
            valore[iterator][11] = imp;
            valore[iterator][12] = id_oper;

            // The type names tell makeStringJsonDB how to send the value at the same position.
            tipo_ins[iterator][0] = "string";
            tipo_ins[iterator][1] = "string";
            tipo_ins[iterator][2] = "string";
            tipo_ins[iterator][3] = "int";
            tipo_ins[iterator][4] = "string";
            tipo_ins[iterator][5] = "double";
            tipo_ins[iterator][6] = "double";
            tipo_ins[iterator][7] = "date";
            tipo_ins[iterator][8] = "date";
            tipo_ins[iterator][9] = "string";
            tipo_ins[iterator][10] = "int";
            tipo_ins[iterator][11] = "double";
            tipo_ins[iterator][12] = "int";

            iterator++;
        }

        // The UPDATE and all inserts travel in one request, and one reply decides the result.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            ret = true;
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - update()" + data_select);
        }
        return ret;
    }

    /**
     * Builds each table row with a double-click handler. Clicks on an empty row are ignored.
     */
    private TableRow createRow(final TableView tv) {
        final TableRow<ColumnTableLiquidazione> row = new TableRow<>();

        // double click toggles the row's checked state
        row.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2 && !(row.isEmpty())) {
                try {
                    ColumnTableLiquidazione rowData = row.getItem();
                    if (rowData.getColumn_checked()) {
                        rowData.setColumn_checked(Boolean.FALSE);
                    } else {
                        rowData.setColumn_checked(Boolean.TRUE);
                        // Ticking a row that has the montegradi flag switches chk_montegradi on;
                        // unticking never switches it off.
                        if(rowData.getColumn_montegradiboolean()){
                            chk_montegradi.setSelected(true);
                        }
                    }

                    // Redraws the cells so the new checked state shows.
                    table.refresh();

                } catch (Exception ex) {
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - initialize()" + ex.getMessage());

                }
            }
        });

        return row;
    }

    /**
     * Writes the committed value into the row object at the edited index, found through the
     * event's table view and position.
     */
    private static void commitCheckedEdit(TableColumn.CellEditEvent t) {
        ((ColumnTableLiquidazione) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_checked((Boolean) t.getNewValue());
    }
}
