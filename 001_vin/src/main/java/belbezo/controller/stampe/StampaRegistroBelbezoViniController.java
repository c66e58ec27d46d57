/*
 * Prints a date-range register as PDF or spreadsheet through a remote server. A button opens a
 * dialog that asks for a register number, and a background task then runs the work. The task asks
 * the server for the latest balance date before the start date and builds one of two large SQL
 * strings. It sends that query, with the company, sub-company and excise identifiers, as a report
 * request, and the completion callback downloads and opens the produced file. The task and the
 * callback share the wd field: runStampa must create it before stampa runs, because stampa writes
 * the server's file name or error text into wd.labelWord and the callback reads it back.
 */
package belbezo.controller.stampe;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class StampaRegistroBelbezoViniController implements Initializable {

    /**
     * One report helper is kept for the controller's lifetime. stampa calls its JSONjr to turn the
     * template name, the key/value lists and the output type into the request payload.
     */
    JasperReport jasperReport = new JasperReport();

    /**
     * Start of the range. If no date is picked, stampa uses today.
     */
    @FXML
    private JFXDatePicker dtp_dadata;
    /**
     * End of the range. If no date is picked, stampa also uses today.
     */
    @FXML
    private JFXDatePicker dtp_adata;
    /**
     * Output type. stampa parses the selected toggle's user data as an int: 1 selects the P
     * templates and any other value selects the E templates.
     */
    @FXML
    private ToggleGroup group_tipo;
    @FXML
    private JFXRadioButton rd_pdf;
    @FXML
    private JFXRadioButton rd_excel;
    /**
     * When checked, stampa builds the query with stampaRegistroBelbezoViniDiff and picks the _diff
     * templates.
     */
    @FXML
    private JFXCheckBox chk_vecchia;
    /**
     * Container that the number-entry dialog in btnStampa is shown on.
     */
    @FXML
    private StackPane stack;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // These strings are parsed with Integer.parseInt in stampa, so they must stay numeric. "1"
        // gives the PDF templates and "2" falls through to the E templates.
        rd_excel.setUserData("2");
        rd_pdf.setUserData("1");
    }

    /**
     * Builds the full SQL text for the standard register. The inner UNION collects rows from three
     * sources: shipments by data_sped, ie813 records by data_operazione with inviato=1, and ie818
     * validations by data_validazione with inviato=1 and esito_glob 1 or 2. All three drop headers
     * with an empty arc or with a linked ie810 row (ISNULL(ce.id)). The rows are ordered by date,
     * document number and the two progressives, and the outer select walks them in that order.
     */
    public String stampaRegistroBelbezoVini(String azienda, String sotto_az, String cod_accisa, String dadata, String adata, String last_datamov) {
        // disponibile is a running value kept in the session variable @vars: ROR rows add accisa
        // and other rows subtract it, where accisa is importo_accisa*-1. Example with @vars at 0
        // and b.importo 1000: a non-ROR row with importo_accisa 50 has accisa -50, so @vars
        // becomes 50 and disponibile is 1050.
        String ret = "SELECT 0 AS id_progressivo,a.codice_prodotto,tipo_doc,IF(tipo_doc<>\"ROR\",a.data_operazione,\"\") AS data_emissione,numero_localedraftdaa,numero_doc,\n"
                + "IF(tipo_doc=\"ROR\",a.data_operazione,\"\") AS data_terzacopia,dest_siglainiziale,dest_codiceidentificativo,tipo_stoccaggio,volume_nominale,nr_bottiglie,idr,ROUND(quantita_lidrati,2) AS quantita_lidrati,grado_alcolico,causale_mov,valore_fisso30,\n"
                + "a.tipo_reg,a.codice_ufficio,a.anno_registro, a.numero_registro,IF(tipo_doc<>\"ROR\",accisa,0) AS accisa_sospesa,IF(tipo_doc=\"ROR\",accisa,0) AS accisa_assolta,ROUND(b.importo,2) AS disponibile_alladata,\n"
                + "CAST(IF(tipo_doc=\"ROR\",ROUND(IFNULL((b.importo+@vars:=@vars+(accisa)),0),2),ROUND(IFNULL((b.importo+@vars:=@vars-(accisa)),0),2)) AS DECIMAL(22,4)) AS disponibile\n"
                + "FROM (SELECT NULL AS id,4 AS id_testa,a.azienda , a.sotto_az , a.cod_accisa,a.data_operazione,\"P\" AS tipo_r,\"I\" AS tipo_mo,b.tipo_reg,b.codice_ufficio,b.anno_registro,\n"
                + " b.numero_registro,IFNULL(a.codice_prodotto,'') AS codice_prodotto,a.codice,0 AS idrkg,0 AS idr,quantita_lidrati,\n"
                + "grado_alcolico,volume_nominale, nr_bottiglie,tipo_doc,a.numero_doc,\n"
                + " data_doc,dest_siglainiziale,dest_codiceidentificativo,IF(tipo_doc=\"ROR\" || tipo_doc=\"COD\",\"\",tipo_movimento) AS tipo_movimento,\n"
                + "b.causale_mov,note,nprog_arcrif,numero_localedraftdaa,progressivo_dettdaa,parte_fissa,tipo_stoccaggio, IF(tipo_doc=\"ROR\" || tipo_doc=\"COD\",\"\",valore_fisso30) AS valore_fisso30,accisa \n"
                + "FROM (\n"
                + "SELECT a.azienda , a.sotto_az , a.cod_accisa,data_sped AS data_operazione,ora_sped AS ora_operazione,a.arc,CONCAT(\"ALCOAV\",a.cod_accisa,DATE_FORMAT(a.data_sped, \"%Y%m%d\"),\"C\",\"I\") AS parte_fissa,CONCAT(b.cpa,b.codice_nc,IF(b.taric=0,\"\",b.taric),b.cadd) AS codice_prodotto,b.codice,CAST(quantita AS DECIMAL(16,5)) AS quantita_lidrati,\n"
                + "b.grado_alcolico,b.tipo_stoccaggio AS tipo_stoccaggio ,CAST(IF(b.capacita>0,b.capacita,0) AS DECIMAL(8,5)) AS volume_nominale,FLOOR(IF(b.capacita>0,b.nr_bottiglie,0)) AS nr_bottiglie,a.tipo_doc,a.arc AS numero_doc,\n"
                + "DATE_FORMAT(a.data_operazione, \"%Y%m%d\") AS data_doc,IFNULL(SUBSTRING(a.dest_codiceidentificativo,1,2),\"\") AS dest_siglainiziale,IFNULL(a.dest_codiceidentificativo,\"\")  AS dest_codiceidentificativo,\"S\" AS tipo_movimento,\"002\" AS valore_fisso30,\"\" AS note,LPAD(a.progressivo_data,2,\"0\")  AS nprog_arcrif,\n"
                + "a.numero_localedraftdaa AS numero_localedraftdaa,\n"
                + "LPAD(b.progressivo,3,\"0\") AS progressivo_dettdaa,(a.importo_accisa *-1) AS accisa \n"
                + "FROM a_testata_ie815 AS a\n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata\n"
                + "LEFT JOIN a_testata_ie810 AS ce ON a.id=ce.id_ie815 \n"
                + "WHERE a.data_sped>=\"" + dadata + "\" AND a.data_sped<=\"" + adata + "\" AND a.azienda=\"" + azienda + "\" AND a.sotto_az=\"" + sotto_az + "\" \n"
                + "AND a.cod_accisa=\"" + cod_accisa + "\" AND a.arc<>'' AND ISNULL(ce.id)\n"
                + "GROUP BY a.id\n"
                + "UNION\n"
                + "SELECT a.azienda , a.sotto_az , a.cod_accisa,c.data_operazione,c.ora_operazione,a.arc,CONCAT(\"ALCOAV\",a.cod_accisa,DATE_FORMAT(c.data_operazione, \"%Y%m%d\"),\"C\",\"I\") AS parte_fissa,CONCAT(b.cpa,b.codice_nc,IF(b.taric=0,\"\",b.taric),b.cadd) AS codice_prodotto,b.codice,CAST(quantita AS DECIMAL(16,5)) AS quantita_lidrati,\n"
                + "b.grado_alcolico,b.tipo_stoccaggio AS tipo_stoccaggio ,CAST(IF(b.capacita>0,b.capacita,0) AS DECIMAL(8,5)) AS volume_nominale,FLOOR(IF(b.capacita>0,b.nr_bottiglie,0)) AS nr_bottiglie,c.tipo_doc,a.arc AS numero_doc,\n"
                + "DATE_FORMAT(a.data_operazione, \"%Y%m%d\") AS data_doc,IFNULL(SUBSTRING(a.dest_codiceidentificativo,1,2),\"\") AS dest_siglainiziale,IFNULL(a.dest_codiceidentificativo,\"\") AS dest_prodotto,\"\" AS tipo_movimento,\"\" AS valore_fisso30,\"\" AS note,LPAD(c.progressivo,2,\"0\")  AS nprog_arcrif,\n"
                + "a.numero_localedraftdaa AS numero_localedraftdaa,\n"
                + "LPAD(b.progressivo,3,\"0\") AS progressivo_dettdaa,(a.importo_accisa *-1) AS accisa\n"
                + "FROM a_testata_ie815 AS a\n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata\n"
                + "LEFT JOIN a_testata_ie813 AS c ON a.id=c.id_ie815\n"
                + "LEFT JOIN a_testata_ie810 AS ce ON a.id=ce.id_ie815 \n"
                + "WHERE c.data_operazione>=\"" + dadata + "\" AND c.data_operazione<=\"" + adata + "\" AND a.azienda=\"" + azienda + "\" AND a.sotto_az=\"" + sotto_az + "\" \n"
                + " AND a.cod_accisa=\"" + cod_accisa + "\" AND a.arc<>'' AND c.inviato=1 AND ISNULL(ce.id)\n"
                + "GROUP BY c.id,a.id\n"
                + "UNION\n"
                + "SELECT a.azienda , a.sotto_az , a.cod_accisa,c.data_validazione AS data_operazione,c.ora_validazione AS ora_operazione,a.arc,CONCAT(\"ALCOAV\",a.cod_accisa,DATE_FORMAT(c.data_validazione, \"%Y%m%d\"),\"C\",\"I\") AS parte_fissa,CONCAT(b.cpa,b.codice_nc,IF(b.taric=0,\"\",b.taric),b.cadd) AS codice_prodotto,b.codice,CAST(quantita AS DECIMAL(16,5)) AS quantita_lidrati,\n"
                + "b.grado_alcolico,b.tipo_stoccaggio AS tipo_stoccaggio ,CAST(IF(b.capacita>0,b.capacita,0) AS DECIMAL(8,5)) AS volume_nominale,FLOOR(IF(b.capacita>0,b.nr_bottiglie,0)) AS nr_bottiglie,c.tipo_doc,a.arc AS numero_doc,\n"
                + "DATE_FORMAT(a.data_operazione, \"%Y%m%d\") AS data_doc,IFNULL(SUBSTRING(a.dest_codiceidentificativo,1,2),\"\") AS dest_siglainiziale,IFNULL(a.dest_codiceidentificativo,\"\")  AS dest_codiceidentificativo,\"\" AS tipo_movimento,\"\" AS valore_fisso30,\"\" AS note,LPAD(c.progressivo_data,2,\"0\")  AS nprog_arcrif,\n"
                + "a.numero_localedraftdaa AS numero_localedraftdaa,\n"
                + "LPAD(b.progressivo,3,\"0\") AS progressivo_dettdaa,(a.importo_accisa *-1) AS accisa\n"
                + "FROM a_testata_ie815 AS a\n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata\n"
                + "LEFT JOIN a_testata_ie818 AS c ON a.id=c.id_ie815\n"
                + "LEFT JOIN a_testata_ie810 AS ce ON a.id=ce.id_ie815 \n"
                + "WHERE c.data_validazione>=\"" + dadata + "\" AND c.data_validazione<=\"" + adata + "\" \n"
                + "AND a.azienda=\"" + azienda + "\" AND a.sotto_az=\"" + sotto_az + "\" AND a.cod_accisa=\"" + cod_accisa + "\" AND a.arc<>'' AND c.inviato=1 AND ISNULL(ce.id) AND (c.esito_glob=\"1\" OR c.esito_glob=\"2\")\n"
                + "GROUP BY c.id,a.id\n"
                + ") AS a \n"
                + "LEFT JOIN gen_t_belbezo_mxmag AS b ON a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.cod_accisa=b.cod_accisa \n"
                + "ORDER BY a.data_operazione,numero_doc,nprog_arcrif,progressivo_dettdaa) AS a\n"
                + "LEFT JOIN (\n";
        // With no earlier balance date, the opening figure comes from deposits dated before adata.
        // VERSATO is summed as positive, SCADUTO and IMPEGNATO are negated, and the three partial
        // sums are added. Example: 5000 paid, 1200 committed and 300 expired give 3500.
        if (last_datamov.equals("")) {
            ret += "SELECT SUM(a.importo) AS importo,a.azienda,a.sotto_az,a.cod_accisa \n"
                    + "FROM(\n"
                    + "SELECT SUM(importo)*-1 AS importo,a.azienda,a.sotto_az,a.cod_accisa \n"
                    + "FROM a_belbezo_cauzioni AS a \n"
                    + "WHERE  a.data_cauzione<\"" + adata + "\" AND a.azienda=\"" + azienda + "\" AND sotto_az=\"" + sotto_az + "\"  AND cod_accisa=\"" + cod_accisa + "\" AND tipo_cauzione=\"SCADUTO\"\n"
                    + "GROUP BY a.azienda,a.sotto_az,cod_accisa,tipo_cauzione\n"
                    + "UNION\n"
                    + "SELECT SUM(importo)*-1 AS importo,a.azienda,a.sotto_az,a.cod_accisa \n"
                    + "FROM a_belbezo_cauzioni AS a \n"
                    + "WHERE  a.data_cauzione<\"" + adata + "\" AND a.azienda=\"" + azienda + "\" AND sotto_az=\"" + sotto_az + "\"  AND cod_accisa=\"" + cod_accisa + "\" AND tipo_cauzione=\"IMPEGNATO\"\n"
                    + "GROUP BY a.azienda,a.sotto_az,cod_accisa,tipo_cauzione\n"
                    + "UNION\n"
                    + "SELECT SUM(importo) AS importo,a.azienda,a.sotto_az,a.cod_accisa \n"
                    + "FROM a_belbezo_cauzioni AS a \n"
                    + "WHERE  a.data_cauzione<\"" + adata + "\" AND a.azienda=\"" + azienda + "\" AND sotto_az=\"" + sotto_az + "\"  AND cod_accisa=\"" + cod_accisa + "\" AND tipo_cauzione=\"VERSATO\"\n"
                    + "GROUP BY a.azienda,a.sotto_az,cod_accisa,tipo_cauzione) AS a\n"
                    + "GROUP BY a.azienda,a.sotto_az,a.cod_accisa\n";
        } else {
            // Otherwise the opening figure is importo_disponibile from the a_alcoav_f row at the
            // last balance date, read as 0 when that column is NULL.
            ret += "SELECT IFNULL(importo_disponibile,0) AS importo,azienda,sotto_az,cod_accisa \n"
                    + "FROM a_alcoav_f AS a\n"
                    + "WHERE a.azienda=\"" + azienda + "\" AND sotto_az=\"" + sotto_az + "\" AND cod_accisa=\"" + cod_accisa + "\" \n"
                    + "AND data_mov='" + last_datamov + "'\n";

        }
        // Closes the LEFT JOIN on company, sub-company and excise code, so every register row
        // carries the same opening figure. If nothing matches, b.importo is NULL,
        // disponibile_alladata is NULL, and disponibile becomes 0 through its IFNULL.
        ret += "\n"
                + ") AS b ON a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.cod_accisa=b.cod_accisa;";
        return ret;

    }

    /**
     * Builds the alternative register query used when chk_vecchia is checked. It takes only two
     * sources, shipments and ie818 validations, and the validations also accept esito_glob 21.
     * Quantities are summed per group and dates are formatted as dd/mm/yyyy. ROR is labelled
     * RIENTRO, EAD is labelled SPEDIZIONE, and any other type gets an empty label.
     */
    public String stampaRegistroBelbezoViniDiff(String azienda, String sotto_az, String cod_accisa, String dadata, String adata, String last_datamov) {
        // Here the running "impegnato" value has the opposite sign to the standard query: ROR rows
        // subtract accisa and the others add it, again through @vars in the inner ORDER BY
        // sequence.
        String ret = "\n"
                + "SELECT 0 AS id_progressivo,a.codice_prodotto,IF(tipo_doc='ROR','RIENTRO',IF(tipo_doc='EAD','SPEDIZIONE','')) AS tipo_doc,DATE_FORMAT(a.data_operazione, \"%d/%m/%Y\") AS data_emissione,\n"
                + "DATE_FORMAT(a.data_doc,\"%d/%m/%Y\") AS data_documento,a.arc,d.anno_registro AS anno_protocollo ,d.numero_registro AS numero_protocollo,\n"
                + "dest_siglainiziale,a.dest_citta,dest_denominazione AS dest,ROUND(quantita_lidrati,2) AS quantita_lidrati,ROUND(IF(tipo_doc<>\"ROR\",ROUND(accisa,2),0),2) AS accisa_sospesa,\n"
                + "ROUND(IF(tipo_doc=\"ROR\",ROUND(accisa,2),0),2) AS accisa_assolta,ROUND(b.importo_impegnato,2) AS disponibile_alladata,note,\n"
                + "CAST(IF(tipo_doc=\"ROR\",IFNULL((b.importo_impegnato+@vars:=@vars-(accisa)),0),IFNULL((b.importo_impegnato+@vars:=@vars+(accisa)),0)) AS DECIMAL(22,2)) AS impegnato,c.importo_versato\n"
                + "FROM (SELECT NULL AS id,4 AS id_testa,a.azienda , a.sotto_az ,a.arc, a.cod_accisa,a.data_operazione,\"P\" AS tipo_r,\"I\" AS tipo_mo,b.tipo_reg,b.codice_ufficio,b.anno_registro,\n"
                + " b.numero_registro,IFNULL(a.codice_prodotto,'') AS codice_prodotto,a.codice,0 AS idrkg,0 AS idr,quantita_lidrati,\n"
                + "grado_alcolico,volume_nominale, nr_bottiglie,tipo_doc,a.numero_doc,\n"
                + " data_doc,dest_siglainiziale,dest_denominazione,dest_codiceidentificativo,IF(tipo_doc=\"ROR\" || tipo_doc=\"COD\",\"\",tipo_movimento) AS tipo_movimento,\n"
                + "b.causale_mov,note,nprog_arcrif,a.dest_citta,numero_localedraftdaa,progressivo_dettdaa,parte_fissa,tipo_stoccaggio, IF(tipo_doc=\"ROR\" || tipo_doc=\"COD\",\"\",valore_fisso30) AS valore_fisso30,accisa \n"
                + "FROM (\n"
                + "SELECT a.azienda , a.sotto_az , a.cod_accisa,data_sped AS data_operazione,ora_sped AS ora_operazione,a.arc,CONCAT(\"ALCOAV\",a.cod_accisa,DATE_FORMAT(a.data_sped, \"%Y%m%d\"),\"C\",\"I\") AS parte_fissa,CONCAT(b.cpa,b.codice_nc,IF(b.taric=0,\"\",b.taric),b.cadd) AS codice_prodotto,b.codice,SUM(CAST(quantita AS DECIMAL(16,5))) AS quantita_lidrati,\n"
                + "b.grado_alcolico,b.tipo_stoccaggio AS tipo_stoccaggio ,CAST(IF(b.capacita>0,b.capacita,0) AS DECIMAL(8,5)) AS volume_nominale,FLOOR(IF(b.capacita>0,b.nr_bottiglie,0)) AS nr_bottiglie,a.tipo_doc,a.arc AS numero_doc,\n"
                + "DATE_FORMAT(a.data_doc, \"%Y%m%d\") AS data_doc,a.dest_citta,IFNULL(SUBSTRING(a.dest_codiceidentificativo,1,2),\"\") AS dest_siglainiziale,a.dest_denominazione,IFNULL(a.dest_codiceidentificativo,\"\")  AS dest_codiceidentificativo,\"S\" AS tipo_movimento,\"002\" AS valore_fisso30,\"\" AS note,LPAD(a.progressivo_data,2,\"0\")  AS nprog_arcrif,\n"
                + "a.numero_localedraftdaa AS numero_localedraftdaa,\n"
                + "LPAD(b.progressivo,3,\"0\") AS progressivo_dettdaa,a.importo_accisa*-1 AS accisa\n"
                + "FROM a_testata_ie815 AS a\n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata\n"
                + "LEFT JOIN a_testata_ie810 AS ce ON a.id=ce.id_ie815 \n"
                + "WHERE a.data_sped>='" + dadata + "' AND a.data_sped<='" + adata + "' AND a.azienda='" + azienda + "' AND a.sotto_az='" + sotto_az + "'   \n"
                + "AND a.cod_accisa='" + cod_accisa + "' AND a.arc<>'' AND ISNULL(ce.id)\n"
                + "GROUP BY a.id\n"
                + "UNION\n"
                + "SELECT a.azienda , a.sotto_az , a.cod_accisa,c.data_validazione AS data_operazione,c.ora_validazione AS ora_operazione,a.arc,CONCAT(\"ALCOAV\",a.cod_accisa,DATE_FORMAT(c.data_validazione, \"%Y%m%d\"),\"C\",\"I\") AS parte_fissa,CONCAT(b.cpa,b.codice_nc,IF(b.taric=0,\"\",b.taric),b.cadd) AS codice_prodotto,b.codice,SUM(CAST(quantita AS DECIMAL(16,5))) AS quantita_lidrati,\n"
                + "b.grado_alcolico,b.tipo_stoccaggio AS tipo_stoccaggio ,CAST(IF(b.capacita>0,b.capacita,0) AS DECIMAL(8,5)) AS volume_nominale,FLOOR(IF(b.capacita>0,b.nr_bottiglie,0)) AS nr_bottiglie,c.tipo_doc,a.arc AS numero_doc,\n"
                + "DATE_FORMAT(a.data_doc, \"%Y%m%d\") AS data_doc,a.dest_citta,IFNULL(SUBSTRING(a.dest_codiceidentificativo,1,2),\"\") AS dest_siglainiziale,a.dest_denominazione,IFNULL(a.dest_codiceidentificativo,\"\")  AS dest_codiceidentificativo,\"\" AS tipo_movimento,\"\" AS valore_fisso30,\"\" AS note,LPAD(c.progressivo_data,2,\"0\")  AS nprog_arcrif,\n"
                + "a.numero_localedraftdaa AS numero_localedraftdaa,\n"
                + "LPAD(b.progressivo,3,\"0\") AS progressivo_dettdaa,a.importo_accisa*-1 AS accisa\n"
                + "FROM a_testata_ie815 AS a\n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata\n"
                + "LEFT JOIN a_testata_ie818 AS c ON a.id=c.id_ie815\n"
                + "LEFT JOIN a_testata_ie810 AS ce ON a.id=ce.id_ie815 \n"
                + "WHERE c.data_validazione>='" + dadata + "' AND c.data_validazione<='" + adata + "' \n"
                + "AND a.azienda='" + azienda + "' AND a.sotto_az='" + sotto_az + "' AND a.cod_accisa='" + cod_accisa + "' AND a.arc<>'' AND c.inviato=1 AND ISNULL(ce.id) AND (c.esito_glob=\"1\" OR c.esito_glob=\"2\" OR c.esito_glob=\"21\")\n"
                + "GROUP BY c.id \n"
                + ") AS a \n"
                + "LEFT JOIN gen_t_belbezo_mxmag AS b ON a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.cod_accisa=b.cod_accisa \n"
                + "ORDER BY a.data_operazione,numero_doc,nprog_arcrif,progressivo_dettdaa) AS a\n"
                + "LEFT JOIN (\n\n";
        // With no earlier balance date, the committed amount is taken from IMPEGNATO rows dated
        // before dadata. Unlike the standard query, this branch compares against dadata and does
        // not sum the rows.
        if (last_datamov.equals("")) {
            ret += "SELECT importo AS importo_impegnato,tipo_cauzione,azienda,sotto_az,cod_accisa FROM a_belbezo_cauzioni WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND cod_accisa='"+cod_accisa+"' AND tipo_cauzione='IMPEGNATO' \n"
                    + "AND data_cauzione<'"+dadata+"'\n";

        } else {
            // Otherwise the committed amount is the sum of all VERSATO rows for the excise code
            // minus the available amount at the last balance date. Example: 5000 paid and 3200
            // available give 1800 committed.
            ret += " \n"
                    + "SELECT b.importo,a.tipo_cauzione,SUM(a.importo)-b.importo AS importo_impegnato,a.azienda,a.sotto_az,a.cod_accisa\n"
                    + "FROM a_belbezo_cauzioni AS a\n"
                    + "LEFT JOIN (\n"
                    + "SELECT IFNULL(importo_disponibile,0) AS importo,a.azienda,a.sotto_az,a.cod_accisa\n"
                    + "FROM a_alcoav_f AS a\n"
                    + "WHERE a.azienda='" + azienda + "' AND a.sotto_az='" + sotto_az + "' AND a.cod_accisa='" + cod_accisa + "' \n"
                    + "AND data_mov='" + last_datamov + " ' LIMIT 1\n"
                    + " ) AS b ON a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.cod_accisa=b.cod_accisa\n"
                    + " WHERE tipo_cauzione='VERSATO'  AND a.cod_accisa='" + cod_accisa + "'\n"
                    + " GROUP BY a.azienda,a.cod_accisa,tipo_cauzione\n";

        }

        // Join c adds the total paid before dadata as importo_versato, and join d supplies the
        // register year and number shown as the protocol fields.
        ret += "\n"
                + ") AS b ON a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.cod_accisa=b.cod_accisa \n"
                + "LEFT JOIN (\n"
                + "SELECT SUM(importo) AS importo_versato,tipo_cauzione,azienda,sotto_az,cod_accisa \n"
                + "FROM a_belbezo_cauzioni \n"
                + "WHERE azienda='" + azienda + "' AND sotto_az='" + sotto_az + "' AND cod_accisa='" + cod_accisa + "' AND tipo_cauzione='VERSATO' \n"
                + "AND data_cauzione<'" + dadata + "'\n"
                + ") AS c ON a.azienda=c.azienda AND a.sotto_az=c.sotto_az AND a.cod_accisa=c.cod_accisa \n"
                + "LEFT JOIN gen_t_belbezo_mxmag AS d ON a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.cod_accisa=d.cod_accisa;";
        return ret;
    }

    /**
     * Creates the progress dialog on the date picker's window and registers the end handler before
     * starting the task. The handler reads the int the task returns: 0 shows an error alert with
     * whatever wd.labelWord holds, and any other value downloads the file named by labelWord.
     */
    private void runStampa(String number) {
        wd = new WorkIndicatorDialog(dtp_dadata.getScene().getWindow(), "Salvataggio in corso...");
        wd.addTaskEndNotification((result) -> {
            if ((int) result == 0) {
                // On failure labelWord holds the server's error reply. If stampa threw before
                // setting it, the alert shows whatever labelWord already held.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", wd.labelWord);
                wd = null;
            } else {

                try {
                    // The server file name must be read from wd before wd is cleared on the next
                    // line.
                    File file = FXMLDocumentController.util.downloadAndOpenFileTemp(wd.labelWord);
                    wd = null;
                    // When the desktop API is unavailable, the file is still downloaded and the
                    // success toast still appears, but nothing is opened.
                    if (Desktop.isDesktopSupported()) {
                        // opened off the FX thread: on Linux the AWT call waits for the GTK lock the FX thread holds
                        new Thread(() -> {
                            try {
                                Desktop.getDesktop().open(file);
                            } catch (IOException ex) {
                                Logger.getLogger(StampaRegistroBelbezoViniController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }).start();
                    }
                    // This line is reached only if the download did not throw. A download
                    // IOException is logged and no toast is shown.
                    FXMLDocumentController.toast.startToast("Operazione eseguita con successo", "SUCCESSO", "SUCCESSO");
                } catch (IOException ex) {
                    Logger.getLogger(StampaRegistroBelbezoViniController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // The task body must return an int, because the end handler casts the result with (int).
        // Any exception from stampa is logged and leaves the result at 0, which sends the handler
        // to the error path.
        wd.exec("123", inputParam -> {
            int o = 0;

            try {
                o = stampa(number);

            } catch (Exception ex) {
                Wbs.log.error("Class:StampaRegistro - " + FXMLDocumentController.GLOBAL_UTENTE + " - registro()" + ex.getMessage());

            }
            return o;
        });
    }

    /**
     * Shows a dialog that asks for the register's progressive number. OK starts the print only
     * when the trimmed text is non-empty. Both OK and ANNULLA close the dialog, so an empty entry
     * simply dismisses it.
     */
    @FXML
    private void btnStampa(ActionEvent event) {
        chk_vecchia.isSelected();
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text(""));
        Label txt = new Label("Progressivo Registro: ");
        JFXTextField edit = new JFXTextField();
        FXMLDocumentController.util.addOnlyNumber(edit);
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(txt);
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);
        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Trimming makes an entry of only spaces count as empty, so no print starts.
                String res = edit.getText().trim();
                if (!res.equals("")) {
                    // The number is passed through untouched and ends up as the NUMBER value of
                    // the report request.
                    runStampa(res);
                }
                dialog.close();

            }
        });
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            }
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
    /**
     * Shared by runStampa's callback and by stampa, which runs in the background task. It is
     * reassigned on each print and nulled once the result is consumed.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Runs inside the background task and returns 1 when the server produced a report, or 0 when
     * it did not, leaving the file name or error text in wd.labelWord. Steps in order: resolve the
     * dates, read the output type, fetch the last balance date before dadata, build the query,
     * choose the template, and send the report request.
     */
    private int stampa(String number) throws JSONException, IOException {
        int res = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        LocalDate dd = dtp_dadata.getValue();
        LocalDate da = dtp_adata.getValue();
        String dadata = "";
        String adata = "";
        boolean old = chk_vecchia.isSelected();
        if (da != null) {
            adata = da.toString();
        }

        if (dd != null) {
            dadata = dd.toString();
        }
        // Missing dates fall back to today, so an untouched form prints a single-day range.
        if (dadata.equals("")) {
            dadata = LocalDate.now().toString();
        }
        if (adata.equals("")) {
            adata = LocalDate.now().toString();
        }

        // Stays 0 if no toggle is selected. The template choice then falls to the E branch and 0
        // is passed as the type.
        int tipo = 0;
        for (int i = 0; i < group_tipo.getToggles().size(); i++) {
            if (group_tipo.getToggles().get(i).isSelected()) {
                Toggle sd = group_tipo.getToggles().get(i);
                tipo = Integer.parseInt(sd.getUserData().toString());
            }
        }

        String last_datamov = "";

        // IFNULL(MAX(...),'') returns one row with an empty string when no earlier balance exists.
        // That empty value makes both query builders use the deposits branch.
        String str = "SELECT IFNULL(MAX(data_mov),'') AS data_mov \n"
                + "FROM a_alcoav_f AS a \n"
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.data_mov<'" + dadata + "' ";
        // The four lists are parallel and indexed alike; this request carries a single select at
        // index 0.
        lastID.add(false);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On an error reply last_datamov stays empty, so the query falls back to the deposits
        // branch instead of failing.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                // MAX yields one row, so the loop keeps that row's value. With more rows the last
                // one would win.
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject daa = arrayJson.getJSONObject(i);

                    last_datamov = daa.get("data_mov").toString();
                }
            }

        }

        String strWHERE = "";
        // The checkbox is read at the start of this method, so both the query builder and the
        // template choice follow the same state.
        if (old) {
            strWHERE = stampaRegistroBelbezoViniDiff(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, dadata, adata, last_datamov);
        } else {
            strWHERE = stampaRegistroBelbezoVini(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, dadata, adata, last_datamov);
        }

        // Keys and values are paired by position, so QUERY goes with the SQL text and NUMBER with
        // the value typed in the dialog.
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("COD_ACCISA");
        key.add("NUMBER");
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        value.add(number);
        String resp = "";
        String nome = "";
        // The output type chooses the suffix and the checkbox chooses _diff. Example: PDF with the
        // box unchecked gives registroViniP.jrxml, and the spreadsheet option with the box checked
        // gives registroVini_diffE.jrxml.
        if (tipo == 1) {
            if (old) {
                nome = "registroVini_diffP.jrxml";
            } else {
                nome = "registroViniP.jrxml";
            }

        } else {
            if (old) {
                nome = "registroVini_diffE.jrxml";
            } else {
                nome = "registroViniE.jrxml";
            }
        }
        resp = jasperReport.JSONjr(nome, key, value, tipo, "");
        // The payload from JSONjr is sent with the JasperConfReport#@ prefix. The reply is either
        // a file name or text containing #ERR.
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperConfReport#@" + resp);
        // This check looks for "#ERR" without the colon used for the earlier query. Either way
        // labelWord is set, so runStampa's callback always has text to show or a file to download.
        if (!nomeFile.contains("#ERR")) {
            wd.labelWord = nomeFile;
            res = 1;
        } else {
            res = 0;
            wd.labelWord = nomeFile;
        }
        return res;

    }

}
