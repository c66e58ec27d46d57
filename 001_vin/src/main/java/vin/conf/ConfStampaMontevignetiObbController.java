/*
 * Prints suppliers' vineyard holdings, meaning cadastral parcels and their obligation rows,
 * optionally for a single conferente code, and downloads the result. The search button fills the
 * code field from a modal conferente picker. The print button runs gostampa as a
 * WorkIndicatorDialog task; gostampa builds the SQL with selectReport, sends it with the company
 * keys through JasperReport and the server connection, and downloads the returned file. No input
 * is required: an empty code prints all suppliers of the current company.
 */
package vin.conf;

import com.jfoenix.controls.JFXRadioButton;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaConferentiController;

public class ConfStampaMontevignetiObbController implements Initializable {

    @FXML
    JFXRadioButton chk_pdf;
    @FXML
    JFXRadioButton chk_xls;

    @FXML
    private TextField editText_conf;

   
    JasperReport jasperReport = new JasperReport();

    WorkIndicatorDialog wd = null;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {

        wd = new WorkIndicatorDialog(editText_conf.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;

        });
        // the report is generated in background while the progress dialog is shown
        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException ex) {
                Logger.getLogger(ConfStampaMontevignetiObbController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(ConfStampaMontevignetiObbController.class.getName()).log(Level.SEVERE, null, ex);
            }

            return 1;
        });

    }

    private void gostampa() throws JSONException, IOException {

        List<String> key = new ArrayList<String>();
        List<Object> value = new ArrayList<Object>();
        int tipoStampa = 0;

        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";

        // The code is trimmed, so a field holding only spaces means no filter.
        String codice = editText_conf.getText().trim();

        String strWHERE = selectReport(codice);
        // Only three parameters are sent here; there is no ICQRF key, and the query does not
        // filter on it.
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        value.add((Object) strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);

        nomeFileJRXML = "conf_stampasociomontevignetiobb.jrxml";
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 2, "");
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);

        FXMLDocumentController.util.downloadFileTemp(nomeFile);

    }

    private String selectReport(String conf) {

        String ret = "";

        // The chain runs supplier, then cadastral parcel, then obligation row, then registry name
        // and classification. Because the WHERE clause tests c.azienda, a supplier without
        // obligation rows has NULL there and is dropped, despite the LEFT JOINs. The b.data_mod IS
        // NULL test keeps only parcels with no modification date.
        ret = "SELECT a.cod_forn,IF(d.rag_soc='',CONCAT(d.nome,' ',d.cognome),d.rag_soc) AS descrizione,tipo_allegato,b.anno_impianto,\n"
                + "b.data_mod,b.toponimo,b.sesto_su_fila,b.sesto_tra_fila,b.areasigc,b.nrpiante,\n"
                + "b.resaperettaro,c.cod_obb,c.cod_vigna,c.superficie,c.nr_ceppi,e.descrizione AS classificazione\n"
                + "FROM f_ana_fornitore AS a \n"
                + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn\n"
                + "LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata\n"
                + "LEFT JOIN gen_ana_clifor AS d ON a.cod_forn=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az\n"
                + "LEFT JOIN sian_t_classificazione AS e ON c.classificazione=e.codice\n"
                + "WHERE c.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND c.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND b.data_mod IS NULL \n";

        if (!conf.equals("")) {
            // Same escaping as the other screens: backslashes are doubled first, then single
            // quotes.
            ret = ret+" AND a.cod_forn='"+conf.replace("\\", "\\\\").replace("'", "''")+"' ";
        }
        // Grouping on c.id yields one row per obligation row.
        ret = ret + " GROUP BY c.id ";

        return ret;

    }

    @FXML
    void btnCerca(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/RicercaConferenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CONFERENTI");
        stage.setScene(new Scene((Pane) loader.load()));

        RicercaConferentiController controller = loader.<RicercaConferentiController>getController();

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);

        stage.showAndWait();

        // The code is read after the modal picker has closed; an empty code keeps the field's
        // current text.
        String codice = controller.getCodice();
        if (!codice.equals("")) {
            editText_conf.setText(codice);
            
        }
        // The picker stage is closed explicitly once its code has been read.
        stage.close();

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

}
