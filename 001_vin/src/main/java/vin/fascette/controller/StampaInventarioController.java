/*
 * Prints the fascette inventory report up to a chosen date. `btnActionStampa` validates the date
 * and then runs the work inside a `WorkIndicatorDialog` task. The task picks a start date from the
 * closure lookup, the chosen month and the server's first-movement dates. It pairs parameter names
 * with values, including the SQL built by `getSelect`. It then asks the server to render
 * `inventario_faE.jrxml` and downloads the returned file. `wd` holds the running dialog and is
 * cleared by the end notification.
 */
package vin.fascette.controller;

import com.jfoenix.controls.JFXDatePicker;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;

public class StampaInventarioController implements Initializable {

    WorkIndicatorDialog wd =null;
    @FXML
    private Label label_alladata;
    @FXML
    private JFXDatePicker dtp_alladata;
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Defaults the end date to today, so the report can be printed without picking a date.
        dtp_alladata.setValue(LocalDate.now());
    }    

    JasperReport jasperReport = new JasperReport();
    @FXML
    private void btnActionStampa(ActionEvent event) throws IOException, JSONException{
        LocalDate dataScelta= dtp_alladata.getValue();
        // Guards against a cleared picker; the empty value is caught on the next line.
        String alla_data= dataScelta==null ? "" : dataScelta.toString();
        // The error toast and early return stop the progress dialog from being created when no
        // date is set.
        if(alla_data.equals("")){FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");return;}
        wd=new WorkIndicatorDialog(dtp_alladata.getScene().getWindow(),"Caricamento in corso..."); 
        // Runs when the task finishes; it prints the task's result and drops the dialog reference.
        wd.addTaskEndNotification(result -> {
            System.out.println(result); wd =null;
        });
        wd.exec("123", inputParam -> {
        try{    
            String dalladata =""; 
            // The month picks the branch below: January to July uses the previous August as the
            // fallback start, and August onward uses the chosen year's August.
            int mese=dtp_alladata.getValue().getMonthValue();
            // se non risulta nessuna chiusura parto per forza dall'1 gennaio 2017
            if(!FXMLDocumentController.ricerca.getIfChiusuraNeverWBS(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF)){
                String anno=String.valueOf(dtp_alladata.getValue().getYear()); 
                // anno scelto non successivo a quello corrente
                if(LocalDate.now().getYear()>=dtp_alladata.getValue().getYear()){
                    // prima di agosto sono a cavallo con l'anno prima
                    if(mese<8){
                        // Converting through `parseInt` returns the same year text. A date chosen
                        // in March of year Y queries Y, and if nothing is found it falls back to
                        // (Y-1)-08-01.
                        dalladata= FXMLDocumentController.ricerca.getDataPerStampaDalla(String.valueOf(Integer.parseInt(anno)));
                        if(dalladata.equals("")){
                            dalladata=(Integer.parseInt(anno)-1)+"-08-01";
                        }
                    }else{ // da agosto in poi mi cerco il giorno del primo movimento, data prima
                          // From August on, the server's date for year Y is used when it exists;
                          // otherwise Y-08-01 is used.
                          String datas= FXMLDocumentController.ricerca.getDataPerStampaDallaPrima(anno);
                          if(!datas.equals("")){
                              dalladata=datas;
                          }else{
                              dalladata=anno+"-08-01";
                          }
                    }
                }else{ // anno scelto futuro: parto dal 1 agosto dell'anno corrente
                     dalladata= String.valueOf(LocalDate.now().getYear())+"-08-01";
                }
            }else{
                dalladata="2017-01-01";
            }
             // `key` and `value` pair up by index: QUERY with the SQL, then azienda, sotto_az,
             // icqrf and cod_committente.
             List<String> key= new ArrayList<>();
             List<Object> value= new ArrayList<>();
             key.add("QUERY");  key.add("AZIENDA"); key.add("SOTTO_AZ");key.add("ICQRF");key.add("COD_COMMITTENTE");
             value.add(getSelect(dalladata, alla_data)); value.add(FXMLDocumentController.GLOBAL_AZIENDA); value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ); value.add(FXMLDocumentController.GLOBAL_ICQRF);
             value.add(FXMLDocumentController.GLOBAL_CODCOMM);
             int tipoStampa=2; String nomeFileJRXML="";
             nomeFileJRXML="inventario_faE.jrxml";
             // The rendering request is sent as JSON with the `JasperReport#@` prefix. The
             // server's reply is used as the name of the file to download.
             String resp=jasperReport.JSONjr(nomeFileJRXML,key,value,tipoStampa,""); String nomeFile=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"JasperReport#@"+resp ); 
             FXMLDocumentController.util.downloadFileTemp(nomeFile);
        }catch(Exception ex){
            System.out.println(ex.toString());
        }
        return 1;
        });
    }
    
    /**
     * Selects fascette movements with `data_operazione` between the two dates, both ends included.
     * A left join adds the product description, so movements without a matching product keep a
     * null `descr_prod`.
     */
    private String getSelect(String dalla_data, String alla_data){
        String ret="";
        ret="SELECT a.data_operazione,a.sigla,a.codice_prodotto,a.num_protocollo,a.data_ido,a.ente_cert,a.lotto,a.serie,a.da_numero,a.a_numero,b.descrizione AS descr_prod \n" +
                    "FROM movimenti_fascette AS a\n" +
                    "LEFT JOIN gen_tipo_vino_ana AS b ON a.codice_prodotto=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente\n" +
                    "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente=''\n" +
                    "AND a.data_operazione<='"+alla_data+"' AND a.data_operazione>='"+dalla_data+"'";
        return ret;
    }
}
