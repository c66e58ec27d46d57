package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.SQLutil;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;

public class TabUSSDController implements Initializable{
    @FXML public Label label_Sian_ve;
    @FXML public CheckBox check_idSian_ve;
    int id_sian_deri=0;
    String cod_oper_de = "";
    
    SQLutil sqlUtil = new SQLutil();
    int mx_id=Integer.MAX_VALUE;
    WorkIndicatorDialog wd=null;
    
    private static String sqlStringLiteral(String value){
        if(value==null) return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    private String checkArtMexal(String codiceTipoVino) throws JSONException{
        String ret="";
        List<String> tipoSQL= new ArrayList<>();                  
        List<String> strSQL= new ArrayList<>();
        List<Integer> lenghtBidimensionalArray= new ArrayList<>();
        List<Boolean> lastID= new ArrayList<>();
        String data_select="";
        tipoSQL.add("select");
        strSQL.add(     "SELECT COUNT(id) AS count FROM gen_tipo_vino_ana_mx WHERE id_tipo_vino_ana=(SELECT id FROM gen_tipo_vino_ana WHERE codice='"+sqlStringLiteral(codiceTipoVino)+"' AND azienda='"+GLOBAL_AZIENDA+"' AND sotto_az='"+GLOBAL_SOTTOAZZ+"' AND icqrf='"+GLOBAL_ICQRF+"')");
        lastID.add(Boolean.FALSE);
        String strJson = util.makeStringJsonDB("ON",tipoSQL, strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
           JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
           JSONObject rec;
           for (int i = 0; i < arrayJson.length(); i++) {
               try {                
                   rec=arrayJson.getJSONObject(i);
                   ret=rec.getInt("count")+"";                 
               } catch (JSONException ex) {
                   ret="#ERR:"+ex.toString();                   
               }
           }
        }else{
            ret="#ERR:"+data_select;
        }
        return ret;
    }
    
    public void elimina(int id_delete) throws JSONException, IOException, FileNotFoundException, URISyntaxException{
        id_sian_deri=0;
        cod_oper_de="";
        List<String> tipoSQL= new ArrayList<>();                   
        List<String> strSQL= new ArrayList<>();
        List<Integer> lenghtBidimensionalArray= new ArrayList<>();                
        List<Boolean> lastID= new ArrayList<>();
        String str="";
        String data_select="";
        String[][] tipo_ins=null;
        String[][] valore=null;
        String strJson="";
        List<String> strSQL1= new ArrayList<>();
        List<String> tipoSQL1= new ArrayList<>();                   
        List<Boolean> lastID1= new ArrayList<>();
        
        strSQL1=new ArrayList<>();        
        tipoSQL1=new ArrayList<>();        
        lastID1=new ArrayList<>();         
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(Boolean.FALSE);
        String sigla="";
        
        strSQL.add("SELECT mx_doc_sigla FROM c_operazioni WHERE id="+id_delete);
        tipoSQL.add("select");
        strJson = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    rec=arrayJson.getJSONObject(i);
                    sigla=rec.getString("mx_doc_sigla");                    
                } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            }
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
        }        
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT invio_sian_id,cod_oper FROM c_operazioni WHERE id="+id_delete);
        tipoSQL.add("select");
        strJson = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    rec=arrayJson.getJSONObject(i);
                    id_sian_deri=rec.getInt("invio_sian_id");
                    cod_oper_de=rec.getString("cod_oper");
                } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            }
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
        }
        int id_mov_=0;        
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(Boolean.FALSE);
        strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
        tipoSQL.add("select");
        strJson = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    rec=arrayJson.getJSONObject(i);
                    id_mov_=rec.getInt("id");
                } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            }
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
        }
        String mx_doc_sigla="";
        String mx_doc_ser="";
        String mx_doc_num="";
        String mx_doc_causale="";
        String mx_doc_magazzino="";
        String mx_doc_clifor="";
        String mx_doc_cli_cognome="";
        String mx_doc_cli_cod_iso="";
        String mx_doc_cli_nome="";
        String mx_doc_cli_ragsoc="";
        String mx_doc_cli_indirizzo="";
        String mx_doc_cli_cap="";
        String mx_doc_cli_cod_istat="";
        String mx_doc_cli_cod_fiscale="";
        String mx_doc_cli_piva="";
        String mx_doc_cli_pers_giuridica="";
        String mx_doc_cli_tipo="";
        String mx_doc_cli_note="";
        String mx_doc_data="";
        String invio_sian_data="";
        String invio_sian_id="";
        double mx_doc_cali=0.0;
        int mx_id=Integer.MAX_VALUE;
        String data_oper="";
        lastID.add(Boolean.FALSE);
        tipoSQL.add("select");
        strSQL.add("SELECT IFNULL(mx_id,"+Integer.MAX_VALUE+") AS mx_id,IF(mx_doc_data='0000-00-00',null,mx_doc_data) AS mx_doc_data,data_oper,IF(ISNULL(cali),0,cali) AS cali,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,mx_doc_cli_nome,mx_doc_cli_ragsoc,mx_doc_cli_indirizzo,mx_doc_cli_cap,mx_doc_cli_cod_istat,mx_doc_cli_cognome,mx_doc_cli_cod_iso,mx_doc_cli_cod_fiscale,mx_doc_cli_piva,mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data,invio_sian_id FROM c_operazioni WHERE id="+id_delete);   
        str = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+str);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) { 
                rec=arrayJson.getJSONObject(i);
                mx_id=Integer.parseInt(rec.get("mx_id").toString().replace("null", String.valueOf(Integer.MAX_VALUE)));
                mx_doc_sigla=rec.getString("mx_doc_sigla");
                mx_doc_ser=rec.getInt("mx_doc_ser")+"";
                mx_doc_num=rec.getInt("mx_doc_num")+"";
                mx_doc_causale=rec.getInt("mx_doc_causale")+"";
                mx_doc_magazzino=rec.getInt("mx_doc_magazzino")+"";
                mx_doc_clifor=rec.getString("mx_doc_clifor").replace("null", "")+"";
                mx_doc_cli_cognome=rec.getString("mx_doc_cli_cognome").replace("null", "")+"";
                mx_doc_cli_nome=rec.getString("mx_doc_cli_nome").replace("null", "")+"";
                mx_doc_cli_ragsoc=rec.getString("mx_doc_cli_ragsoc").replace("null", "")+"";
                mx_doc_cli_indirizzo=rec.getString("mx_doc_cli_indirizzo").replace("null", "")+"";
                mx_doc_cli_cap=rec.getString("mx_doc_cli_cap").replace("null", "")+"";
                mx_doc_cli_cod_istat=rec.getString("mx_doc_cli_cod_istat").replace("null", "")+"";
                mx_doc_cli_cod_iso=rec.getString("mx_doc_cli_cod_iso").replace("null", "")+"";
                mx_doc_cli_cod_fiscale=rec.getString("mx_doc_cli_cod_fiscale").replace("null", "")+"";
                mx_doc_cli_piva=rec.getString("mx_doc_cli_piva").replace("null", "")+"";
                mx_doc_cli_pers_giuridica=rec.getString("mx_doc_cli_pers_giuridica").replace("null", "")+"";
                mx_doc_cli_note=rec.getString("mx_doc_cli_note").replace("null", "")+"";
                mx_doc_cli_tipo=rec.getString("mx_doc_cli_tipo").replace("null", "")+"";
                mx_doc_data=rec.getString("mx_doc_data").replace("null", "")+"";
                invio_sian_data=rec.getString("invio_sian_data").replace("null", "")+"";
                mx_doc_cali=rec.getDouble("cali");
                data_oper=rec.getString("data_oper");
                if(invio_sian_data.equals("")) invio_sian_data="0000-00-00";
                invio_sian_id=rec.getInt("invio_sian_id")+"";
            }
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
        }             
////<editor-fold defaultstate="collapsed" desc="DELETE">
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            int iterator=0;
            if(id_sian_deri>0){                                    
                tipo_ins=new String[2][28];
                valore=new String[2][28];
            }else{
                tipo_ins=new String[1][14];
                valore=new String[1][14];
            }
            lastID.add(Boolean.FALSE);                     
            strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);                        
            tipoSQL.add("delete");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
////</editor-fold>

         
          if(id_sian_deri>0){
            String val1="";            
            val1="SR";
            //c_operazioni
            sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA,GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, val1, data_oper,"0", mx_doc_sigla,  mx_doc_ser, mx_doc_num, mx_doc_causale,  mx_doc_magazzino,  mx_doc_clifor, "", "", mx_doc_cli_ragsoc, mx_doc_cli_indirizzo,  mx_doc_cli_cap, mx_doc_cli_cod_istat,  mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, mx_doc_cli_pers_giuridica, "", mx_doc_cli_tipo, "C", "", invio_sian_id, GLOBAL_CODCOMM, "", "", "1", "", "", "", String.valueOf(mx_id),"", "", "", "");
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            tipo_ins[iterator]=sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
      }   
          strJson = util.makeStringJsonDB("ON",tipoSQL, strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
          data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);          
          if(data_select.contains("#ERR:")){
                wd.labelWord="#ERR:"+data_select;
                return;
          }
    }
           
    private void setIdSIAN(int idRowSelected) throws JSONException{
        List<String> tipoSQL;                   
        List<String> strSQL;
        List<String> strSQL1;
        List<Boolean> lastID;
        tipoSQL=new ArrayList<>();
        strSQL=new ArrayList<>();
        strSQL1=new ArrayList<>();
        lastID=new ArrayList<>();        
        String str="";
        String data_select="";
        String[][] tipo_ins=null;
        String[][] valore=null;
         String ente_cert_vecchio="";
        String ente_cert = "";       
        lastID.add(Boolean.FALSE);       
        String data_ido_vecchio="";
        int id_sian=0;
        String data_sian="";
        lastID.add(Boolean.FALSE);
        tipoSQL.add("select");
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
        str = util.makeStringJsonDB("OFF",tipoSQL, strSQL,null,null,lastID,null);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+str);        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {                
                rec=arrayJson.getJSONObject(i);
                id_sian=rec.getInt("invio_sian_id");
                data_sian=rec.getString("invio_sian_data");
            }
            if (id_sian>0){
                label_Sian_ve.setVisible(true);
                check_idSian_ve.setVisible(true);
                check_idSian_ve.setText(id_sian+"");
                if(!data_sian.equals("")){
                    if(!data_sian.equals("0000-00-00")){
                        if(data_sian.equals("null")){
                            check_idSian_ve.setSelected(false);
                        }else{
                            check_idSian_ve.setSelected(true);
                        }
                    }else{
                        check_idSian_ve.setSelected(false);
                    }
                }else{
                    check_idSian_ve.setSelected(false);
                }
            }else{
                check_idSian_ve.setSelected(false);
                check_idSian_ve.setText("0");
                label_Sian_ve.setVisible(false);
                check_idSian_ve.setVisible(false);
            }
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
        }        
    }
    
}
