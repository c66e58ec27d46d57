/*
 * Prints the members' book (libro soci) report for a date range, optionally for one member code.
 * btnCercaConferente opens a modal search window and copies the chosen code into the member field.
 * btnActionStampa runs gostampa as a task of a WorkIndicatorDialog. gostampa checks both dates,
 * gets the SQL text from selectReport and packs it with the global company keys into
 * JasperReport.JSONjr parameters. It then sends them to the server and downloads the file the
 * server names in its reply.
 */
package vin.controller.librosoci;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONException;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaConferentiController;

public class ConfStampaLibroSociController implements Initializable {

    @FXML
    private DatePicker dtp_dadata;
    @FXML
    private DatePicker dtp_adata;
    @FXML
    private TextField editText_conferente;

    @FXML
    void btnCercaConferente(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/RicercaConferenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CONFERENTI");
        stage.setScene(new Scene((Pane) loader.load()));
        RicercaConferentiController controller = loader.getController();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);        
        // showAndWait blocks until the search window closes, so getCodice is read only after the
        // user has chosen or closed it.
        stage.showAndWait();
        
        String codice = controller.getCodice();
        // An empty code means nothing was chosen, and the field keeps its previous text.
        if (!codice.equals("")) {
            editText_conferente.setText(codice);
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }    
    
    JasperReport jasperReport = new JasperReport();

    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;

    WorkIndicatorDialog wd = null;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // The dialog is owned by the window that holds the member field.
        wd = new WorkIndicatorDialog(editText_conferente.getScene().getWindow(),"Caricamento in corso...");

        // When the task ends its result is printed and wd is cleared, so the next click builds a
        // new dialog.
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        // gostampa's checked exceptions are logged here, not thrown, and the task returns 1
        // whether or not the print succeeded.
        wd.exec("123", (inputParam) -> {
            try {
                gostampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(ConfStampaLibroSociController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    private void gostampa() throws JSONException, IOException {
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        int tipoStampa = 2;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        String dalladata = "";
        String alladata = "";        
        // An empty member code prints every member; selectReport adds the member filter only when
        // this text is non-empty.
        String conferente = editText_conferente.getText();
        LocalDate dataAlla = dtp_adata.getValue();
        if (dataAlla != null) {
            alladata = dataAlla.toString();
        }
        LocalDate dataDalla = dtp_dadata.getValue();
        if (dataDalla != null) {
            dalladata = dataDalla.toString();
        }
        // Both dates are required. The end date is checked first, so with both empty only the
        // "Alla Data" message is shown.
        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        if (dalladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        String strWHERE = selectReport(dalladata, alladata,conferente);

        // key and value are parallel lists: entry i of key names entry i of value, so QUERY pairs
        // with strWHERE and AZIENDA with GLOBAL_AZIENDA.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);

            nomeFileJRXML = "registroLibroSoci_E.jrxml";

        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
        // The report request is sent with the "JasperReport#@" prefix, and the reply is used as
        // the name of the file to download.
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);

        FXMLDocumentController.util.downloadFileTemp(nomeFile);

    }

    /**
     * Selects the movements dated from dadata to adata inclusive for the current company keys.
     * Each row carries the member description and an opening balance: the sum of importo for that
     * member before dadata. For example, earlier movements of 100 and -30 give saldo 70, and a
     * member with no earlier rows gets 0 through IFNULL.
     */
    private String selectReport(String dadata, String adata, String conferente) {
        String ret = "";        
        // escape the typed code before putting it into the SQL literals
        String conferenteSql = sqlLiteral(conferente);
        
        // descrizione_socio is surname plus name when pers_fisica is 'S', otherwise the company
        // name rag_soc.
        ret = "SELECT a.data_operazione,a.codice_socio,\n"
                + "IF(c.pers_fisica='S',CONCAT(c.cognome,' ',c.nome),c.rag_soc) AS descrizione_socio,\n"
                + "a.articolo,a.n_volume,a.n_pagina,a.azienda,a.sotto_az,a.icqrf,a.importo,IFNULL(importo_dalla.saldo,0) AS saldo\n"
                + " FROM f_movimenti_libro  AS a\n"
                + "LEFT JOIN (\n"
                + "SELECT data_operazione,codice_socio,azienda,sotto_az,icqrf,SUM(importo) AS saldo \n"
                + "FROM f_movimenti_libro  \n"
                + "WHERE azienda='" + sqlLiteral(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND sotto_az='" + sqlLiteral(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND icqrf='" + sqlLiteral(FXMLDocumentController.GLOBAL_ICQRF) + "' AND data_operazione<'" + sqlLiteral(dadata) + "'\n";
        // The member filter goes into both the balance subquery and the outer WHERE, so the
        // balance and the listed rows cover the same member.
        if (!conferente.equals("")) {
            ret += " AND codice_socio='" + conferenteSql + "' ";
        }
        ret += "GROUP BY codice_socio) AS importo_dalla \n"
                + "ON a.azienda=importo_dalla.azienda AND a.sotto_az=importo_dalla.sotto_az AND a.icqrf=importo_dalla.icqrf AND a.codice_socio=importo_dalla.codice_socio\n"                
                + "LEFT JOIN gen_ana_clifor AS c ON a.codice_socio=c.codice AND a.azienda=c.azienda AND a.sotto_az=c.sotto_az\n"
                + "WHERE a.data_operazione>='" + sqlLiteral(dadata) + "' AND a.data_operazione<='" + sqlLiteral(adata) + "' \n"
                + "AND a.azienda='" + sqlLiteral(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='" + sqlLiteral(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='" + sqlLiteral(FXMLDocumentController.GLOBAL_ICQRF) + "'\n";
        if (!conferente.equals("")) {
            ret += " AND a.codice_socio='" + conferenteSql + "' ";
        }
        ret += "ORDER BY a.data_operazione ASC ";
        return ret;
    }

    /**
     * Doubles backslashes and single quotes so the text can sit inside a quoted SQL literal. For
     * example, O'Neil becomes O''Neil and a\b becomes a\\b. A null argument becomes the text
     * "null".
     */
    private static String sqlLiteral(Object value) {
        String s = String.valueOf(value);
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    

    private ObservableList<CodiceDescrizioneComboBox> lista_colore = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_classificazione = FXCollections.observableArrayList();

}
