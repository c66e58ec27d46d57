package vin.controller;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableGeneraFileDRWEB;

public class GeneraFileDRWEBController implements Initializable {
      
    @FXML private Label lbl_ultimadata;
    
   @FXML
    private TableView<ColumnTableGeneraFileDRWEB> table;
    
   ObservableList<ColumnTableGeneraFileDRWEB> lista = FXCollections.observableArrayList();
   
   private String getstatoFisico(String codice) throws JSONException{
       
        String codi = "";
        String data_select = FXMLDocumentController.ricerca.getSianAnaProdotto(codice);
        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i = 0; i < arrayJson.length(); i++) {
            JSONObject obj = arrayJson.getJSONObject(i);
            codi = obj.get("sian_cod_stato_fisico").toString();
        }
        return codi;
    }
   
   
   private void ultimadatagenerata() throws JSONException, ParseException{
       

        List<String> strSQL = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);
        
        strSQL.add("SELECT MAX(data_oper) AS data_oper FROM c_operazioni WHERE (invio_sian_data<>'0000-00-00' AND invio_sian_data<>'') "
                    + "AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
        tipoSQL.add("select");
        
        String data = "";
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        if (!data_select.contains("#ERR:")){  
    
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i = 0; i < arrayJson.length(); i++) {   
                JSONObject rec = arrayJson.getJSONObject(i);
                data = rec.getString("data_oper").replace("null", "");
        }
            if (!data.equals("")){
                data = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(data);
            }
      
            lbl_ultimadata.setText(data);
            
        }else{
              //mostro messaggio di errore
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  data_select);
        }         
       
         
        
   }
   
   
     private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
     }
   
     private void fillTable(String dadata,String adata) throws JSONException, IOException, FileNotFoundException, URISyntaxException{
        
        HashMap lis = FXMLDocumentController.util.getParameters();    
        boolean CONTROLLO_SOLO_SFIMEST = (Boolean) lis.get("CONTROLLO_SOLO_SFIMEST");  
         
        List<String> tipo = new ArrayList<String>();      
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> last_ID = new ArrayList<Boolean>();
        
        tipo.add("selectRS");
     
        String str =  "DROP TEMPORARY TABLE IF EXISTS tb_a;\n" +
                      "CREATE TEMPORARY TABLE IF NOT EXISTS tb_a(\n" +
                      "tipo_oper VARCHAR(100),\n" +
                      "id_order BIGINT(21),\n" +
                      "id BIGINT(21),\n" +
                      "cod_oper VARCHAR(100),\n" +
                      "data_oper date,\n" +
                      "invio_sian_id BIGINT(21),\n" +
                      "mx_doc_sigla VARCHAR(5),\n" +
                      "mx_doc_ser INT(11),\n" +
                      "mx_doc_num INT(11),\n" +
                      "numero_doc_giustificativo VARCHAR(255),\n" +
                      "data_doc_giustificativo date,\n" +
                      "cod_committente VARCHAR(15),\n" +
                      "mx_doc_clifor varchar(255),\n" +
                      "azienda VARCHAR(10),\n" +
                      "sotto_az VARCHAR(15)\n" +
                      ");\n" +
                      "\n" +
                      "INSERT INTO tb_a(\n"+
                      " SELECT a.tipo_oper,k.id_order,a.id,k.sian_cod_oper AS cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, \n "+
                      "a.mx_doc_num, a.numero_doc_giustificativo,a.data_doc_giustificativo,a.cod_committente,a.mx_doc_clifor,a.azienda,a.sotto_az  \n " +
                      "FROM c_operazioni AS a  "+
                      "LEFT JOIN c_movimenti AS j ON a.id=j.id_oper  \n"+
                      " LEFT JOIN gen_t_oper_sian AS k ON a.cod_oper=k.tipo_oper  \n"+
                      " LEFT JOIN gen_tipo_vino_ana AS b ON j.cod_tipo_vino=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente \n" +
                      " WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  " +
                      "AND a.data_oper>='"+escapeSqlLiteral(dadata)+"' " + 
                      "AND a.data_oper<='"+escapeSqlLiteral(adata)+"'" +
                      " \n GROUP BY a.id\n" +
                      ");";
        
        str = str +  "\n\nDROP TEMPORARY TABLE IF EXISTS tb_b;\n" +
                     "CREATE TEMPORARY TABLE IF NOT EXISTS tb_b(\n" +
                     "tipo_oper VARCHAR(100),\n" +
                     "id BIGINT(21),\n" +
                     "cod_oper VARCHAR(100),\n" +
                     "data_oper date,\n" +
                     "invio_sian_id BIGINT(21),\n" +
                     "mx_doc_sigla VARCHAR(5),\n" +
                     "mx_doc_ser INT(11),\n" +
                     "mx_doc_num INT(11),\n" +
                     "numero_doc_giustificativo VARCHAR(255),\n" +
                     "data_doc_giustificativo date,\n" +
                     "cod_committente VARCHAR(15),\n" +
                     "mx_doc_clifor varchar(255),\n" +
                     "azienda VARCHAR(10),\n" +
                     "sotto_az VARCHAR(15)\n"+
                     ");\n" +
                     "\n" +
                     "INSERT INTO tb_b(\n" +
                     "SELECT IFNULL(a.tipo_oper,'I') AS tipo_oper,a.id,a.cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num,\n" +
                     " a.numero_doc_giustificativo,a.data_doc_giustificativo,a.cod_committente,a.mx_doc_clifor,a.azienda,a.sotto_az   \n" +
                     " FROM tb_a AS a \n" +
                     " ORDER BY a.data_oper,a.id_order,a.invio_sian_id\n" +
                     ");\n";
        
        str = str +  "\n\nDROP TEMPORARY TABLE IF EXISTS tb_c;\n" +
                     "CREATE TEMPORARY TABLE IF NOT EXISTS tb_c(\n" +       
                     "id BIGINT(21),\n" +
                     "id_oper BIGINT(21),\n" +
                     "cod_tipo_vino VARCHAR(100),\n" +
                     "sian_cod_stato_fisico VARCHAR(255)\n" +
                     ");\n" +
                     "CREATE INDEX idx ON tb_c (id_oper);\n" +
                     "INSERt INTO tb_c(\n"+
                     " SELECT a.id,a.id_oper,a.cod_tipo_vino,b.sian_cod_stato_fisico\n" +
                     " FROM  c_movimenti AS a \n"+
                     " LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino=b.codice \n"+
                     " AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente \n" +
                     " WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'\n"+
                     " GROUP BY a.id_oper,b.sian_cat_prodotto,b.sian_classificazione,b.sian_atto_certificato,b.sian_cod_stato_fisico,\n"+
                     " b.sian_colore,b.sian_biologico,b.sian_codice_dop_igp,b.sian_cod_sottozona,b.sian_cod_vigna,b.sian_menzioni,a.num_prot_ido,a.data_ido,\n"+
                     " b.sian_cod_ebac,b.sian_annata,b.sian_annata_percentuale,b.sian_varieta,b.sian_perc_varieta,b.sian_origine_uve,b.sian_paese_provenienza,\n"+
                     " b.sian_paese,b.sian_cod_zona_viticola,b.sian_pratiche_eno,b.sian_cod_partita_gg_inv,b.sian_massa_volumica \n"+
                     ");\n";
        str = str +  "\nDROP TEMPORARY TABLE IF EXISTS tb_d;\n" +
                     "CREATE TEMPORARY TABLE IF NOT EXISTS tb_d(\n" +  
                     "counter BIGINT(21),\n" +
                     "id_oper BIGINT(21),flg_sfuso INT(1)\n" +
                     ");\n"+
                     "INSERT INTO tb_d(\n"+
                     " SELECT COUNT(a.id_oper) AS counter,a.id_oper,IF(sian_cod_stato_fisico='1',1,0)    \n"+
                     " FROM tb_c AS a \n"+
                     " GROUP BY a.id_oper \n"+
                     ");\n";
        str = str +  "\n\nSELECT IF(a.tipo_oper='','I',a.tipo_oper) AS tipo_oper,a.id,a.cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num, a.numero_doc_giustificativo,\n" +
                     "a.data_doc_giustificativo,a.cod_committente,a.mx_doc_clifor,IFNULL(o.counter,0) AS counter,IF(IFNULL(clifor.rag_soc,'')='',CONCAT(IFNULL(clifor.cognome,''),' ',IFNULL(clifor.nome,'')),\n" +
                     "IFNULL(clifor.rag_soc,'')) AS ragsoc_codcomm,\n";
        
        if (CONTROLLO_SOLO_SFIMEST == false){
            str = str +  "IF(\n" +
                       "LENGTH(mx_doc_clifor)<=9,\n" +
                       "IF(mx_doc_clifor='','',IF(IFNULL(chj.paese_iso,'')='380' AND IFNULL(chj.cod_istat_prov_comume,'')='' ,'x',IF(IFNULL(chj.paese_iso,'')='' AND IFNULL(chj.cod_istat_prov_comume,'')='','x',IF(IFNULL(chj.paese_iso,'')='','',IF(IFNULL(chj.paese_iso,'')<>'380' AND IFNULL(chj.cod_istat_prov_comume,'')='','','x')) ))),\n" +
                       "IF(mx_doc_clifor='','',IF(IFNULL(bhj.paese_iso,'')='380' AND IFNULL(bhj.istat_province,'')='' ,'x',IF(IFNULL(bhj.paese_iso,'')='' AND IFNULL(bhj.istat_province,'')='','x',IF(IFNULL(bhj.paese_iso,'')='','',IF(IFNULL(bhj.paese_iso,'')<>'380' AND IFNULL(bhj.istat_province,'')='','','x')))))\n" +
                       ") AS abil_sogg,o.flg_sfuso";
        }else{
            str = str +  "IF(\n" +
                       "o.flg_sfuso=1,\n" +
                       "IF(\n"+
                       "LENGTH(mx_doc_clifor)<=9,\n" +
                       "IF(mx_doc_clifor='','',IF(IFNULL(chj.paese_iso,'')='380' AND IFNULL(chj.cod_istat_prov_comume,'')='' ,'x',IF(IFNULL(chj.paese_iso,'')='' AND IFNULL(chj.cod_istat_prov_comume,'')='','x','' ))),\n" +
                       "IF(mx_doc_clifor='','',IF(IFNULL(bhj.paese_iso,'')='380' AND IFNULL(bhj.istat_province,'')='' ,'x',IF(IFNULL(bhj.paese_iso,'')='' AND IFNULL(bhj.istat_province,'')='','x','' )))\n" +
                       "),\n" +
                       "IF(\n" +
                       "LENGTH(mx_doc_clifor)<=9,\n" +
                       "IF(IFNULL(chj.paese_iso,'')='','',IF(IFNULL(chj.paese_iso,'')='380','','x')),\n" +
                       "IF(IFNULL(bhj.paese_iso,'')='','',IF(IFNULL(bhj.paese_iso,'')='380','','x'))\n" +
                       ")\n" +
                       ") AS abil_sogg,o.flg_sfuso";
        }    
        str = str +  "\nFROM tb_b AS a \n"+
                     " LEFT JOIN tb_d AS o ON a.id=o.id_oper \n" +
                     " LEFT JOIN gen_ana_clifor AS clifor ON a.cod_committente=clifor.codice AND a.azienda=clifor.azienda AND a.sotto_az=clifor.sotto_az \n" +
                     " LEFT JOIN gen_ana_clifor AS chj ON a.mx_doc_clifor=chj.codice AND a.azienda=chj.azienda AND a.sotto_az=chj.sotto_az \n" +
                     " LEFT JOIN gen_ana_indirizzi AS bhj ON a.mx_doc_clifor=bhj.codice AND a.azienda=bhj.azienda AND a.sotto_az=bhj.sotto_az \n" +  
                     "WHERE a.cod_oper<>'AZZERAMENTO' AND a.cod_oper<>'GIACENZA31' \n" +
                     "GROUP BY a.id \n";


        str = str + "ORDER BY a.data_oper,a.invio_sian_id ; ";

        strSQL.add(str);
        
        last_ID.add(false);
        
        String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null); 

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strs);
        
        lista.clear();        
        String back_data = "";
        String back_prog = ""; 
        
        if (!data_select.contains("#ERR:")){    

                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                
                for(int i = 0; i < arrayJson.length(); i++) {   
                    try{
                        JSONObject rec = arrayJson.getJSONObject(i);
                        
                        String abil_sogg = rec.get("abil_sogg").toString();
                        
                        String num = (rec.get("mx_doc_ser").toString()+"/"+rec.get("mx_doc_num").toString());
                        String prog = rec.get("invio_sian_id").toString().replace("null", "0");
                        String clifor = rec.get("mx_doc_clifor").toString().replace("null", "");
                        String tipo_oper = rec.get("tipo_oper").toString().replace("null", "");
                        String cod_committente = rec.get("cod_committente").toString().replace("null", "");
                        String ragsoc_codcomm  = rec.get("ragsoc_codcomm").toString().replace("null", "");
                        
                        // marks a row whose non-zero progressive repeats the previous one on the same date
                        boolean campo_dup = false;
                        String data_oper = rec.getString("data_oper");

                        if (i == 0){
                            back_data = data_oper;
                        }    
                        
                        if(!data_oper.equals(back_data)){
                            //nuova data                                                                              
                            back_data=data_oper;
                            back_prog = prog;
                                        
                        }else{
                            String h = "";
                            if(prog.equals(back_prog) && !prog.equals("0")){
                                campo_dup = true; 
                            }else{
                                back_prog = prog;    
                            }           
                        }
                        
                          lista.add(new ColumnTableGeneraFileDRWEB(
                            rec.getInt("id"),
                            rec.getString("cod_oper"),
                            data_oper, //data
                            Integer.parseInt(prog),
                            rec.getString("mx_doc_sigla"),
                            num,
                            
                            rec.get("numero_doc_giustificativo").toString().replace("null", ""),
                            rec.get("data_doc_giustificativo").toString().replace("null", ""),    
                            Integer.parseInt(rec.get("counter").toString()),
                                false,
                                clifor,                                 
                                cod_committente,
                                tipo_oper,
                                campo_dup,
                                ragsoc_codcomm,
                                abil_sogg
                            )
                        );  
                        
                   } catch (JSONException ex) {
                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  ex.toString());
                   }
                }
        
        }
        
        table.refresh();
    }
}
