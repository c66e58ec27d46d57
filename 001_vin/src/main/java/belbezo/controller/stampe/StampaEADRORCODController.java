/*
 * Produces a movement report over a_testata_ie815 rows joined with a_testata_ie818, for a
 * shipping-date range, as PDF or Excel. btnStampa starts a WorkIndicatorDialog whose task calls
 * stampa. stampa builds the SQL text, wraps it with the global azienda, sotto_az and excise code
 * through jasperReport.JSONjr, and sends it to the server as a JasperConfReport request. The
 * reply, a file name or an error, travels back in the dialog's labelWord together with a 1 or 0
 * result. The end notification then either shows the error or downloads and opens the file.
 */
package belbezo.controller.stampe;

import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXRadioButton;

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
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

/**
 * FXML Controller class
 *
 */
public class StampaEADRORCODController implements Initializable {

    JasperReport jasperReport = new JasperReport();
    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private JFXRadioButton rd_pdf;
    @FXML
    private ToggleGroup group_tipo;
    @FXML
    private JFXRadioButton rd_excel;
    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The user data on each radio button is the format code read back in stampa: 1 for PDF, 2
        // for Excel.
        rd_excel.setUserData("2");
        rd_pdf.setUserData("1");
    }    
     /**
      * Returns the report query. The range on data_sped is inclusive at both ends and expects ISO
      * year-month-day text, while the output dates are formatted day-month-year. Missing ie818
      * dates become empty strings, and rows are ordered by shipping date and then time, joined as
      * text.
      */
     public String stampaRegistroBelbezoVini(String dadata,String adata)
    {
        return "SELECT a.utente,a.arc,a.numero_localedraftdaa,DATE_FORMAT(a.data_operazione,'%d-%m-%Y') AS data_operazione,a.ora_operazione,a.tipo_doc,a.tipo_mov,a.annullato,a.numero_doc,DATE_FORMAT(a.data_doc,'%d-%m-%Y') AS data_doc,DATE_FORMAT(a.data_sped,'%d-%m-%Y') AS data_sped,a.ora_sped,a.tipo_destinazione,a.nazione_accisa,a.ufficio_esportazione,\n" +
"a.dest_codice,a.dest_denominazione,a.dest_codiceidentificativo,a.importo_accisa,IF(IFNULL(b.data_arrivoprod,'')='','',DATE_FORMAT(b.data_arrivoprod,'%d-%m-%Y')) AS data_arrivoprod,IF(a.forzata_accisa=true,'X','') AS forzata_accisa,IF(IFNULL(b.data_validazione,'')='','',DATE_FORMAT(b.data_validazione,'%d-%m-%Y')) AS data_validazione \n" +
"FROM a_testata_ie815 AS a \n" +
"LEFT JOIN a_testata_ie818 AS b ON a.id=b.id_ie815\n" +
"LEFT JOIN belbezo_invii_operazioni AS bb ON a.id=bb.id_oper\n" +
"WHERE a.data_sped>='"+dadata+"' AND a.data_sped<='"+adata+"' AND a.azienda='"+GLOBAL_AZIENDA+"' AND a.sotto_az='"+GLOBAL_SOTTOAZZ+"' AND a.cod_accisa='"+GLOBAL_ICQRF+"'\n" +
"ORDER BY  CONCAT(data_sped , ora_sped) ASC ";
    }

    @FXML
    private void btnStampa(ActionEvent event) {
         wd = new WorkIndicatorDialog<>(dtp_dadata.getScene().getWindow(), "Salvataggio in corso...");
         wd.addTaskEndNotification(result -> {
             // A result of 0 means failure, and labelWord holds the server's error. Otherwise
             // labelWord holds the server file name to download.
             if((Integer) result==0)
             {
                 util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", wd.labelWord);
                 wd=null;
             }
             else
             {
                try {
                    File file=util.downloadAndOpenFileTemp(wd.labelWord);
                    wd=null;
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
                 toast.startToast("Operazione eseguita con successo","SUCCESSO","SUCCESSO");
                } catch (IOException ex) {
                    Logger.getLogger(StampaRegistroBelbezoViniController.class.getName()).log(Level.SEVERE, null, ex);
                }
             }
         });
        // An exception inside stampa is logged and leaves the result at 0, which the notification
        // reports as an error.
        wd.exec("123", inputParam -> {
            int o= 0;
            try {
                o= stampa();
            } catch (Exception ex) {
                Wbs.log.error("Class:StampaRegistro - "+GLOBAL_UTENTE+" - registro()" + ex.getMessage());
            }
            return o;
        });
    }
    WorkIndicatorDialog wd=null;
    /**
     * Returns 1 when the server reply has no #ERR and 0 otherwise, storing the reply in
     * wd.labelWord either way. It relies on wd being set, as it is inside the task started by
     * btnStampa.
     */
    private int stampa() throws JSONException, IOException
    {
      int res=0;
      List<String> tipoSQL = new ArrayList<>();
      List<String> strSQL = new ArrayList<>();
      List<Integer> lenghtBidimensionalArray = new ArrayList<>();
      List<Boolean> lastID = new ArrayList<>();
      String data_select = "";
        LocalDate dtp_dadata = this.dtp_dadata.getValue();
        LocalDate dtp_adata = this.dtp_adata.getValue();
        String dadata="";
        String adata="";
        if(dtp_adata!=null)
        adata=dtp_adata.toString();
        if(dtp_dadata!=null)
        dadata=dtp_dadata.toString();
        // An empty date picker defaults to today, so with both pickers empty the report covers the
        // current day only.
        if(dadata.equals(""))
            dadata=LocalDate.now().toString();
        if(adata.equals(""))
            adata=LocalDate.now().toString();
        int tipo=0;
        // The format code comes from the selected toggle's user data. With no toggle selected,
        // tipo stays 0 and the Excel template is used, because only 1 selects the PDF one.
        for (int i = 0; i < group_tipo.getToggles().size(); i++) {
            if(group_tipo.getToggles().get(i).isSelected()) {
                Toggle sd= group_tipo.getToggles().get(i);
                tipo=Integer.parseInt(sd.getUserData().toString());
            }
        }
      String strWHERE=this.stampaRegistroBelbezoVini(dadata,adata);
      List<String> key = new ArrayList<>();
      List<Object> value = new ArrayList<>();
      key.add("QUERY");
      key.add("AZIENDA");
      key.add("SOTTO_AZ");
      key.add("COD_ACCISA");
      value.add(strWHERE);
      value.add(GLOBAL_AZIENDA);
      value.add(GLOBAL_SOTTOAZZ);
      value.add(GLOBAL_ICQRF);
      String resp="";
      String nome="";
      if(tipo==1)
      {
          nome="stampa_moveadP.jrxml";
      }
      else
      {
          nome="stampa_moveadE.jrxml";
      }
      // The payload built from the template name, the parameters and the format code becomes the
      // body of the JasperConfReport request; the server's reply is the name of the generated
      // file.
      resp=jasperReport.JSONjr(nome, key, value,tipo,"");
      String nomeFile=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperConfReport#@"+resp);
      if(!nomeFile.contains("#ERR"))
      {
          wd.labelWord=nomeFile;
         res=1;
      }
      else
      {
         res=0;
         wd.labelWord=nomeFile;
      }
     return res;
    }
    
}
