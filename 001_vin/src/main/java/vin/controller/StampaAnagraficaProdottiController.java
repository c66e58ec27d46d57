/*
 * Prints the wine-type catalogue of the current company, sub-company, ICQRF and client code,
 * optionally narrowed by product code, vintage, physical state and the hiding of rows flagged as
 * cancelled. initialize groups the radio buttons, preselects chk_tutto and chk_standard, and opens
 * a modal product search when the product field receives its first character. btnActionStampa runs
 * gostampa as a background task behind a progress dialog; gostampa reads the selected toggles and
 * text fields, builds the query with selectReport, packs it with its parameters through
 * JasperReport.JSONjr, sends the result as a "JasperReport" request and downloads the file named
 * by the reply.
 */
package vin.controller;

import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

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
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

public class StampaAnagraficaProdottiController implements Initializable {

    @FXML
    private Label label_prodotto;

    @FXML
    private Label label_annata;

    @FXML
    private Label label_codoper;

    @FXML
    private Label label_coddopigp;

    @FXML
    private JFXRadioButton chk_imbo;

    @FXML
    private JFXRadioButton chk_sfuso;

    @FXML
    private JFXRadioButton chk_imbse;

    @FXML
    private JFXRadioButton chk_tutto;

    @FXML
    JFXRadioButton chk_standard;

    @FXML
    JFXRadioButton chk_estesa;

    @FXML
    JFXRadioButton chk_qtatutto;

    @FXML
    JFXRadioButton chk_precancellati;

    @FXML
    private JFXTextField editText_prodotto;

    @FXML
    private JFXTextField editText_annata;

    JasperReport jasperReport = new JasperReport();

    /**
     * Both groups are created in initialize, so gostampa needs initialize to have run first.
     */
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa2 = null;

    /**
     * Progress dialog of the running print; the task-end notification sets it back to null.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {

        wd = new WorkIndicatorDialog<Integer>(
                editText_annata.getScene().getWindow(),
                "Caricamento in corso...");

        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });

        wd.exec("123", inputParam -> {
            try {
                gostampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    private void gostampa() throws IOException, JSONException {

        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        // tipoStampa is fixed at 2 for JSONjr here, while the customer register passes 0.
        final int tipoStampa = 2;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        String alladata = "";

        // initialize preselects one button in each group, so a selection exists; the filters are
        // chosen by the buttons' text, so changing a label in the FXML changes which branch runs.
        JFXRadioButton chk_TipoVino = (JFXRadioButton) groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2 = (JFXRadioButton) groupTipoStampa2.getSelectedToggle();

        // Any layout button other than the one labelled "Standard" sets tipoStampa2 to 1.
        if (!chk_TipoStampa2.getText().equals("Standard")) {
            tipoStampa2 = 1;
        }

        // Maps the button text to a condition on sian_cod_stato_fisico: "Imbottigliato" gives '2',
        // "Sfuso" gives '1' or empty, "Imbottigliato senza etichetta" gives '3'; any other button,
        // such as chk_tutto, adds no condition.
        if (chk_TipoVino.getText().equals("Imbottigliato")) {
            stato_fisico = " (a.sian_cod_stato_fisico='2') ";

        } else if (chk_TipoVino.getText().equals("Sfuso")) {
            stato_fisico = " (a.sian_cod_stato_fisico='1' OR a.sian_cod_stato_fisico='') ";

        } else if (chk_TipoVino.getText().equals("Imbottigliato senza etichetta")) {
            stato_fisico = " (a.sian_cod_stato_fisico='3') ";
       } else {
            stato_fisico = "";
        }

        // Both text fields are trimmed, so input of only spaces counts as empty and adds no
        // filter.
        boolean togli_precancellati = chk_precancellati.isSelected();
        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();

        String strWHERE = selectReport(annata, prodotto, stato_fisico, togli_precancellati);
        // Keys and values are parallel lists, the i-th key naming the i-th value; A_DATA is sent
        // as the empty alladata.
        key.add("A_DATA");
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        key.add("COD_COMMITTENTE");

        value.add(alladata);
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        value.add(FXMLDocumentController.GLOBAL_CODCOMM);

        if (tipoStampa2 == 0) {
            String h2 = "";
            nomeFileJRXML = "catalogo.jrxml";
        } else if (tipoStampa2 == 1) {
            nomeFileJRXML = "catalogo.jrxml";
        }

        // The JSONjr reply is forwarded to the server, whose answer is passed to downloadFileTemp
        // as the file name.
        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }

    /**
     * The join with c_movimenti selects none of its columns, so a wine type with several movements
     * yields repeated rows that DISTINCT folds into one; descriptions come from the sian_t_*
     * tables and the Mexal code from gen_tipo_vino_ana_mx, empty when absent.
     */
    private String selectReport(String annata, String prodotto, String stato_fisico, boolean togli_precancellati) {

        String stringa = "SELECT DISTINCT a.id AS ID, a.cancellato,a.codice AS codice, a.descrizione AS descrizione, IFNULL(c.codice,'') AS mexal, sian_cat_prodotto AS categoria,d.DESCRIZIONE AS descr_categoria, sian_classificazione AS classificazione,g.DESCRIZIONE AS descr_classificazione, sian_atto_certificato AS atto_certificato,o.DESCRIZIONE AS descr_attocert, "
                + "sian_cod_stato_fisico AS stato_fisico,k.DESCRIZIONE AS descr_fisico, sian_colore AS colore,j.DESCRIZIONE AS descr_colore, sian_biologico AS biologico,q.DESCRIZIONE AS descr_bio, sian_codice_dop_igp AS codice_dop_igp,f.Descrizione AS descr_dopigp, sian_cod_sottozona AS sottozona,r.DESCRIZIONE AS descr_sottozona, sian_cod_vigna AS vigna, sian_menzioni AS menzione,";
        // A zero date '0000-00-00' is returned as NULL.
        stringa += "IFNULL(num_prot_ido,'') AS protocollo, IF(data_ido = '0000-00-00', NULL, data_ido) AS data_ido, ";
        stringa += " sian_cod_ebac AS ebacchus, sian_annata AS annata, sian_annata_percentuale AS perc_annata, "
                + "sian_varieta AS varieta, sian_perc_varieta AS perc_varieta, sian_origine_uve AS origine_uve, sian_paese AS provenienza, sian_paese_provenienza AS paesi_provenienza, sian_cod_zona_viticola AS zona_viticola, sian_pratiche_eno AS pratiche_enologiche, sian_cod_partita_gg_inv AS codice_partita, sian_massa_volumica AS massa_volumica, a.cod_committente AS cod_committente FROM gen_tipo_vino_ana AS a "
                + "LEFT JOIN c_movimenti AS b ON a.codice = b.cod_tipo_vino AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente LEFT JOIN gen_tipo_vino_ana_mx AS c ON a.id = c.id_tipo_vino_ana AND a.azienda = c.azienda AND a.sotto_az = c.sotto_az AND a.icqrf = c.icqrf AND a.cod_committente = c.cod_committente LEFT JOIN sian_t_dopigp AS f ON a.sian_codice_dop_igp=f.Codice AND f.progressivo='' "
                + "LEFT JOIN sian_t_stato_fisico AS k ON a.sian_cod_stato_fisico=k.CODICE "
                + "LEFT JOIN sian_t_colore AS j ON a.sian_colore=j.CODICE "
                + "LEFT JOIN sian_t_classificazione AS g ON a.sian_classificazione=g.CODICE "
                + "LEFT JOIN sian_t_atto_certificato AS o ON a.sian_atto_certificato=o.CODICE "
                + "LEFT JOIN sian_t_categoria AS d ON a.sian_cat_prodotto=d.CODICE "
                + "LEFT JOIN sian_t_biologico AS q ON a.sian_biologico=q.CODICE "
                + "LEFT JOIN sian_t_sottozone AS r ON a.sian_cod_sottozona=r.CODICE "
                + "WHERE a.azienda = '" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az = '" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf = '" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente = '" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";

        // User input is escaped before being placed inside the SQL literals
        if (!prodotto.equals("")) {
            // For example, code AB'1 is sent as 'AB''1', and each backslash is doubled.
            stringa += "AND a.codice='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' ";
        }

        if (!stato_fisico.equals("")) {
            // stato_fisico comes only from gostampa's fixed strings, which are parenthesised, so
            // the OR in the "Sfuso" case stays inside the AND chain.
            stringa += "AND  " + stato_fisico;
        }

        if (!annata.equals("")) {
            stringa += "AND a.sian_annata='" + annata.replace("\\", "\\\\").replace("'", "''") + "' ";
        }

        // When ticked, rows with cancellato other than 0 are left out.
        if (togli_precancellati) {
            stringa += "AND a.cancellato=0 ";
        }

        // The sort key is the codice alias of a.codice.
        stringa += "ORDER BY codice";

        return stringa;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Grouping makes each set of radio buttons mutually exclusive; the preselection lets
        // gostampa read a selected toggle without the user touching the buttons.
        groupTipoVino = new ToggleGroup();
        chk_imbo.setToggleGroup(groupTipoVino);
        chk_sfuso.setToggleGroup(groupTipoVino);
        chk_imbse.setToggleGroup(groupTipoVino);
        chk_tutto.setToggleGroup(groupTipoVino);
        groupTipoVino.selectToggle(chk_tutto);

        groupTipoStampa2 = new ToggleGroup();
        chk_estesa.setToggleGroup(groupTipoStampa2);
        chk_standard.setToggleGroup(groupTipoStampa2);
        groupTipoStampa2.selectToggle(chk_standard);

        // The search opens only when the text becomes exactly one character long, as when the
        // first character is typed; pasting several characters at once does not open it.
        editText_prodotto.textProperty().addListener((observable, oldValue, newValue) -> {

            try {
                if (!newValue.equals("") && newValue.length() == 1) {

                    editText_prodotto.getText().trim();
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);

                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));

                    SearchProdottoPool controller = loader.<SearchProdottoPool>getController();
                    controller.setSearch(newValue, " ", "");

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    // showAndWait blocks until the search window closes, so the getter below reads
                    // the user's choice.
                    stage.showAndWait();

                    String codice = controller.getCodice();
                    controller.getDesString();
                    controller.getAttoCert();
                    controller.getAnno();
                    controller.getCapacita();
                    controller.getID();

                    // The chosen code replaces the typed character; an empty code clears the
                    // field, and neither case leaves a one-character text that would reopen the
                    // search.
                    if (!codice.equals("")) {
                        editText_prodotto.setText(codice);
                    } else {
                        editText_prodotto.setText("");
                    }
                    stage.close();
                }
            } catch (Exception ex) {
                // Failures loading or showing the search window are reported as an error alert.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }

        });
    }

}
