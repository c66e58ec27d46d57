/*
 * Lets the user filter movement records by product code, transport date range and movement number,
 * runs the matching query on the server, and keeps the raw reply for the opener to read through
 * getResult. When the first character is typed into an empty product-code field, a modal product
 * search opens, and the field takes the code chosen there. btnRicerca runs the query on the REALE
 * number column inside a WorkIndicatorDialog and closes this window when the task ends.
 * alertDialogTESTREALE offers a TEST/REALE choice and runs the same query for the chosen column.
 * stampaMovimenti builds the SQL text, and reportTabMovimenti sends it and stores the reply in
 * retJSON.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

public class RicercaMVVController implements Initializable {

    // -- INIZIALE
    String retJSON = "";
    JasperReport jasperReport = new JasperReport();
    /**
     * Holds the last server reply written by reportTabMovimenti.
     */
    String data_select = "";

    List<String> strSQL;
    List<String> tipoSQL;
    List<Boolean> lastID;
    String strJson = "";

    String operazione = "";

   

    // STAMPA MOVIMENTI
    @FXML
    TextField editText_codice;
    @FXML
    DatePicker dtp_da;
    @FXML
    DatePicker dtp_a;
    @FXML
    TextField editText_numero;
    

    @FXML
    Button btnStampa, btnOk;

    
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // STAMPA MOVIMENTI
        try {

            // --CODICE PRODOTTO
            editText_codice.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // Empty text, and text longer than one character, is ignored, so the search
                    // opens only when the field goes from empty to its first character.
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {
                            try {
                                String descr = "";
                                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTipoVinoAnagrafica.fxml"));
                                Stage stage = new Stage();
                                stage.setMaximized(false);
                                stage.setTitle("Prodotto");
                                stage.setScene(new Scene((Pane) loader.load()));

                                SearchTipoVinoAnagraficaController controller = loader.<SearchTipoVinoAnagraficaController>getController();
                                // The typed character becomes the initial search term in the
                                // product window.
                                controller.setSearch(newValue);

                                stage.initModality(Modality.APPLICATION_MODAL);
                                stage.setResizable(false);
                                // showAndWait blocks until the product window closes, so the code
                                // read on the next lines is the user's final choice.
                                stage.showAndWait();

                                String codice = controller.getCodice();
                                descr = controller.getDesString();

                                // An empty code means nothing was chosen, and the typed character
                                // stays. setText fires this listener again with the full code, and
                                // that call does nothing when the code is longer than one
                                // character.
                                if (!codice.equals("")) {
                                    editText_codice.setText(codice);

                                }

                            } catch (IOException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                    }
                }
            });

        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

   
    @FXML
    private void btnRicerca(ActionEvent event) throws IOException, JSONException {

        String numero = editText_numero.getText().trim();

        // The end notification closes this window once the task finishes, which lets the opener
        // read getResult.
        wd = new WorkIndicatorDialog<>(editText_codice.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            Stage stage = (Stage) editText_codice.getScene().getWindow();
            stage.close();
            wd = null;
        });

        // The task always searches the REALE number column. JSON and IO failures are logged, and
        // the task still returns 1, which leaves retJSON unchanged.
        wd.exec("123", inputParam -> {

            try {
                reportTabMovimenti("REALE");
            } catch (JSONException | IOException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }

            return 1;
        });
        
    }

    /**
     * Shared by the search button and the dialog handlers; each end notification clears it.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    private StackPane stack;
    // DIALOG

    ComboBox<String> edit;

    
    /**
     * Builds a JFXDialog inside stack with a TEST/REALE combo. OK starts a background task that
     * runs the query only when tipoOper is "RICERCA", ANNULLA just closes the dialog, and both
     * buttons close it.
     */
    private void alertDialogTESTREALE(String tipoOper) {
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));

        edit = new ComboBox<>();
        edit.getItems().add("TEST");
        edit.getItems().add("REALE");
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
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                wd = new WorkIndicatorDialog<>(stack.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    try {
                        System.out.println(result);

                        // labelWord carries the message set in the task's catch block; when it is
                        // non-empty, the error is shown as a toast.
                        if (!wd.labelWord.equals("")) {
                            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        }

                        wd = null;
                    } catch (Exception ex) {
                        Logger.getLogger(GeneraFileVascheController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });

                wd.exec("123", inputParam -> {
                    try {

                        // The combo value picks which number column the filter compares against;
                        // any exception is caught and its message is handed to the end
                        // notification through wd.labelWord.
                        String tipo = edit.getSelectionModel().getSelectedItem();
                        
                        if(tipoOper.equals("RICERCA")){
                            reportTabMovimenti(tipo);
                        }
                        
                    } catch (Exception ex) {
                        wd.labelWord = ex.getMessage();
                    }

                    return 1;
                });

                dialog.close();
            }
        });
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction((ActionEvent event) -> {

            dialog.close();
        });

        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));

        btn.setStyle("-fx-background-color: #00A65A;"
                + "-fx-text-fill: #FFFFFF;"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;"
                + "-fx-text-fill: #FFFFFF;"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 14px;");

        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);

        dialogLayout.setActions(lolo);
        dialog.setDialogContainer(stack);

        dialog.show();
    }

  

    // STAMPA MOVIMENTI
    private void reportTabMovimenti(String tipoINVIO) throws JSONException, IOException {
        String codice = "";
        String data_da = "";
        String data_a = "";
        String annata = "";
        String numero = "";
        String progressivo = "";

        // Form values are read as they are; an unset date picker leaves its bound as "", which
        // drops that condition from the query.
        codice = editText_codice.getText();
        LocalDate dadate = dtp_da.getValue();
        LocalDate adate = dtp_a.getValue();
        numero = editText_numero.getText();
        
        if (dadate != null) {
            // LocalDate.toString gives ISO year-month-day text, which the query compares with
            // data_trasporto as a string literal.
            data_da = dadate.toString();
        }

        if (adate != null) {
            data_a = adate.toString();
        }

        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String stringa = "";
        String strJson = "";

        lastID = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        
        // The lists run in parallel with one entry per statement; this request sends one select
        // and passes null for the length list.
        lastID.add(false);
        stringa = stampaMovimenti(data_a, data_da, codice, numero,tipoINVIO);
        strSQL.add(stringa);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // An error reply gets an extra "#ERR:" prefix, so callers can test the result for that
        // marker; any other reply is stored unchanged.
        if (data_select.contains("#ERR:")) {
            retJSON = "#ERR:" + data_select;
        }else{
            retJSON = data_select;
        }
    }

    /**
     * Starts from the header/body join limited to the global company, ICQRF and sub-company
     * values, then appends one AND clause for each non-empty filter.
     */
    private String stampaMovimenti(String a_data, String da_data, String prodotto, String numero_mvv,String tipoINVIO) {
       
        String stringa = "";

        stringa = "SELECT b.prodotto,a.id,a.dest_codice,a.acq_codice,a.stato_inviotest,a.marcatemporaletest,a.stato_invioreale,a.marcatemporalereale,a.data_trasporto,a.numeromvvtest,a.numeromvvreale "
                + "FROM mvv_testata AS a LEFT JOIN mvv_corpo AS b ON a.id=b.id_testata WHERE   a.azienda= '" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.sotto_az= '" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ";
        
        if (!prodotto.equals("")) {
            // Single quotes are doubled so the value stays inside its SQL string literal, so O'X
            // becomes O''X.
            stringa += "AND b.prodotto='" + prodotto.replace("'", "''") + "' ";
        }

        if (!da_data.equals("")) {
            stringa += "AND a.data_trasporto>='" + da_data + "' ";
        }

        if (!a_data.equals("")) {
            stringa += "AND a.data_trasporto<='" + a_data + "' ";
        }

        if(!numero_mvv.equals("")){
            // tipoINVIO picks the column name: "REALE" gives numeromvvreale and "TEST" gives
            // numeromvvtest.
            stringa += "AND a.numeromvv"+tipoINVIO.toLowerCase()+"='" +numero_mvv.replace("'", "''")+ "' ";
        }
        // The left join yields one row per body line, and GROUP BY a.id folds these back into one
        // row per header, newest transport date first.
        stringa += " GROUP BY a.id ORDER BY a.data_trasporto DESC";
        
        return stringa;

    }

    /**
     * Returns "" until a query has finished; on a server error the text starts with "#ERR:".
     */
    public String getResult() {
        return retJSON;
    }

}
