package belbezo.controller.operazioni;

import belbezo.classi.ColumnTableOperazioniBelbezo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {
    
    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    
    JasperReport jasperReport=new JasperReport();

    private String selectReportRiservaEADPag2(String id){
        String ret = "SELECT dest_linguadescr AS dest_lingua,dest_numerocivico,dest_citta,codice_statomembro,numeroserie_esenzione,"
                + "ldest_codiceidentificativo,ldest_denominazione,ldest_indirizzo,ldest_cap,ldest_linguadescr,ldest_numerocivico,"
                + "ldest_citta,codice_statomembro,numeroserie_esenzione,ufficio_esportazione,numero_doc,data_doc,data_sped,"
                + "ora_sped,numero_localedraftdaa,tipo_speditore,sped_autoritafisc,codice_tipgaranti\n"
                + "FROM a_testata_ie815 WHERE id=" + id;
        return ret;
    }
    
    private String selectReportRiservaEADPag3(String id){
        String ret = "SELECT spedgarac_conto AS sped_codicecontogaranzia,spedgarac_tipologiagara AS sped_tipogaranzia,"
                + "spedgarac_importocau AS sped_importogaranzia,"
                + "destgarac_conto AS dest_codicecontogaranzia,destgarac_tipologiagara AS dest_tipogaranzia,"
                + "destgarac_importocau AS dest_importogaranzia,"
                + "traspgarac_conto AS trasp_codicecontogaranzia,traspgarac_tipologiagara AS trasp_tipogaranzia,"
                + "traspgarac_importocau AS trasp_importogaranzia,"
                + "propgarac_conto AS prop_codicecontogaranzia,propgarac_tipologiagara AS prop_tipogaranzia,"
                + "propgarac_importocau AS prop_importogaranzia\n"
                + "FROM a_testata_ie815 WHERE id=" + id;
        return ret;
    }
    
    private String selectReportRiservaEADPag4(String id){
        String ret = "SELECT a.codice_modalitatrap AS codice_trasporto,a.trasp_infagg AS infagg_trasporto,a.trasp_linguaingagg AS linguainfagg_trasporto,"
                + "aztrasp_codiceidentificativo AS aztrasp_piva,aztrasp_denominazione AS aztrasp_denominazione,aztrasp_indirizzo,\n"
                + "aztrasp_cap AS aztrasp_cap,aztrasp_linguadescr AS aztrasp_linguadescr,aztrasp_numerocivico,aztrasp_citta,\n"
                + "primotrasp_codiceidentificato AS primotrasp_piva,primotrasp_denominazione AS primotrasp_denominazione,primotrasp_indirizzo,\n"
                + "primotrasp_cap AS primotrasp_cap,primotrasp_linguadescr AS primotrasp_linguadescr,primotrasp_numerocivico,primotrasp_citta,"
                + "IFNULL(b.unita_trasp,'') AS codice_unitatrasp,IFNULL(b.identificativo_unitatrasp,'') AS identificativo_unitatrasp "
                + ",IFNULL(b.identificazione_commsig,'') AS identificazione_sigillicomm,IFNULL(b.infsig,'') AS inf_sigilli,"
                + "IFNULL(b.lingua_infsig,'') AS lingua_infsigilli \n"
                + "   FROM a_testata_ie815 AS a\n"
                + "LEFT JOIN a_traspdettagli_ie815 AS b ON a.id=b.id_testata  WHERE a.id=" + id ;
        return ret;
    }
    
    private int countImballaggi(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(c.id),0) AS counter_imb\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter_imb = rec.get("counter_imb").toString();
                ret = Integer.parseInt(counter_imb);
            }
            
        }
        return ret;
    }
    
    private int countTrattVino(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }
    
    private int countTraspDettagli(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_traspdettagli_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }
    
    private int countDAU(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_dau_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }
    
    private int countCertificato(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_certificati_ie815 AS d ON a.id=d.id_testata\n"
                + "WHERE a.id=" + id + " GROUP BY a.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }
    
    private int countGaranti(String id) throws JSONException{
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(d.id),0) AS counter\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_garanti_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " GROUP BY b.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String counter = rec.get("counter").toString();
                ret = Integer.parseInt(counter);
            }
            
        }
        return ret;
    }
    
    private String selectReportRiservaEADPag56(String id){
        String ret = "SELECT b.progressivo AS iteratore_corpo,cpa,codice_nc,quantita,peso_lordo,peso_netto,densita,grado_alcolico,grado_plato,"
                + "contrassegno_fiscale,lingua_contrfisc,IFNULL(uso_contrfisc,'') AS indicatore_contrfisc,\n"
                + "denominazione_origine,lingua_denominazione AS lingua_denominazioneorigine,IFNULL(dim_prod,'') AS dimensioni_produttore,densita,"
                + "IFNULL(taric,'') AS codice_taric,cadd AS codice_cadd,aams AS codice_aams,\n"
                + "descr_comm AS descrizione_commerciale,lingua_descrcomm,marchio_prod AS marchio_prodotti,lingua_marchioprod AS lingua_marchioprodotti,"
                + "tipo_imb AS codice_imballaggio,numero_imb AS numero_colli,\n"
                + "identificativo_commsig AS identificatore_sigcomm,infsig AS inf_sig,lingua_infsig AS lingua_infsig,"
                + "b.progressivo AS iteratore_imballaggi, categoria_vino AS categoria_prodottoviti,\n"
                + "zona_coltivazione AS codice_zonaviti, paese_terzo AS paese_terzo,altre_inf,lingua_altreinf,"
                + "IFNULL(d.codice,'') AS codoper_zonavit\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " \n"
                + "GROUP BY b.id";
        return ret;
    }
    
    private String selectReportRiservaEADPag6(String id) throws JSONException{
        String ret="";
        if(countImballaggi(id)>1){
            ret = "SELECT tipo_imb AS codice_imballaggio,numero_imb AS numero_colli,\n"
                    + "identificativo_commsig AS identificatore_sigcomm,infsig AS inf_sig,lingua_infsig AS lingua_infsig\n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                    + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                    + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                    + "WHERE a.id=" + id + " \n"
                    + "GROUP BY c.id";
        }
        return ret;
    }
    private String selectReportRiservaEADPag10(String id) throws JSONException{
        String ret="";
        if(countTrattVino(id)>1){
            ret = "SELECT  IFNULL(d.codice,'') AS codoper_zonavit\n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                    + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                    + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                    + "WHERE a.id=" + id + " \n"
                    + "GROUP BY d.id";
        }
        return ret;
    }
    
    private String selectReportRiservaEADPag9(String id) throws JSONException{
        String ret="";
        if(countTraspDettagli(id)>1){
            ret = "SELECT  IFNULL(d.unita_trasp,'') AS unita_trasp,identificativo_unitatrasp,identificazione_commsig,infsig,"
                    + "lingua_infsig,infagg,lingua_infagg \n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                    + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                    + "LEFT JOIN a_traspdettagli_ie815 AS d ON b.id=d.id_corpo\n"
                    + "WHERE a.id=" + id + " \n"
                    + "GROUP BY d.id";
        }
        return ret;
    }
    
    private String selectReportRiservaEADPag7(String id) throws JSONException{
        String ret="";
        if(countDAU(id)>1){
            ret = "SELECT  IFNULL(d.codice,'') AS dau\n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                    + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                    + "LEFT JOIN a_dau_ie815 AS d ON b.id=d.id_corpo\n"
                    + "WHERE a.id=" + id + " \n"
                    + "GROUP BY d.id";
        }
        return ret;
    }
    
    private String selectReportRiservaEADPag8(String id) throws JSONException{
        String ret="";
        if(countCertificato(id)>1){
            ret = "SELECT  IFNULL(d.breve_descrdoc,'') AS breve_descrdoc,lingua_brevedescrdoc,rid_doc,lingua_rifdoc,"
                    + "identificativo_doc,tipo_doc\n"
                    + "FROM a_testata_ie815 AS a \n"
                    + "LEFT JOIN a_certificati_ie815 AS d ON a.id=d.id_testata\n"
                    + "WHERE a.id=" + id + " GROUP BY a.id";
        }
        return ret;
    }
    

    @FXML
    private void btnPrintriserva(ActionEvent event) throws JSONException, IOException {
        ColumnTableOperazioniBelbezo oper = (ColumnTableOperazioniBelbezo) table.getSelectionModel().getSelectedItem();
        int tipoStampa = 0;
        tipoStampa=1;
        if(oper!=null){
            JSONArray nomeFileJRXML = new JSONArray();
            int pagine=9;
            for(int i=1;i<=pagine;i++){
                JSONObject obj= new JSONObject();
                String strWHERE="";
                switch(i){
                    case 1:
                        strWHERE = selectReportRiservaEADPag1(oper.getColumn_id());
                        break;
                    case 2:
                        strWHERE = selectReportRiservaEADPag2(oper.getColumn_id());
                        break;   
                    case 3:
                        strWHERE = selectReportRiservaEADPag3(oper.getColumn_id());
                        break;
                    case 4:
                        strWHERE = selectReportRiservaEADPag4(oper.getColumn_id());
                        break;
                    case 5:
                        strWHERE = selectReportRiservaEADPag56(oper.getColumn_id());
                        break;
                    case 6:
                        strWHERE = selectReportRiservaEADPag6(oper.getColumn_id());
                        break;
                    case 7:
                        strWHERE = selectReportRiservaEADPag7(oper.getColumn_id());
                        break;
                    case 8:
                        strWHERE = selectReportRiservaEADPag8(oper.getColumn_id());
                        break;
                    case 9:
                        strWHERE = selectReportRiservaEADPag9(oper.getColumn_id());
                        break;
                    case 10:
                        strWHERE = selectReportRiservaEADPag10(oper.getColumn_id());
                        break;
                }
                // a page with no query is left out of the report
                if(!strWHERE.equals("")){
                    JSONArray array2=new JSONArray();
                    for (int j=0; j<2; j++){
                        JSONObject obj2= new JSONObject();
                        if(j==0){
                            obj2.put("key", "AZIENDA");
                            obj2.put("value", FXMLDocumentController.GLOBAL_AZIENDA); 
                        }else if(j==1){
                            obj2.put("key", "QUERY");
                            obj2.put("value", strWHERE);
                        }
                        array2.put(obj2);
                    }
                    obj.put("nomeFileJrxml", "paginar" + i + ".jrxml");
                    obj.put("parametri", array2);
                    nomeFileJRXML.put(obj);
                }
            }
            
            
            String resp = jasperReport.JSONjrMulti(nomeFileJRXML, tipoStampa, "belbezo_report");
            String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperConfMultiReport#@" + resp);
            FXMLDocumentController.util.downloadFileTemp(nomeFile);
        }
        
        
    }
    
    @FXML
    private void btnPrint(ActionEvent event) throws JSONException, IOException {
        ColumnTableOperazioniBelbezo oper = (ColumnTableOperazioniBelbezo) table.getSelectionModel().getSelectedItem();
        if(oper!=null && !oper.getColumn_arc().equals("")){
            FXMLDocumentController.util.printPDFEAD(jasperReport, oper.getColumn_id());
        }
        
    }
    
}
