package vin.controller;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.WorkIndicatorDialog;

public class GeneraFileDRWEBController implements Initializable {
    WorkIndicatorDialog wd=null;
    
    // Rebuilds the operation with the given id together with its movements, vessels, lots and labels,
    // then sends the whole batch of statements to the server in one request.
    private void getArticoliSdoppia(int id ) throws JSONException{
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID =new ArrayList<>();
        List<String> tipoSQLmx=new ArrayList<>();
        List<String> strSQLmx= new ArrayList<>();
        
        List<Integer> lenghtBidimensionalArraymx=new ArrayList<>();
        List<Boolean> lastIDmx=new ArrayList<>();
        
       String[][] tipo_insmx=null;
        
        String[] res=new String[1];
        String[][] valoremx=null;
        int iterators=0;
      
    HashMap<Integer,String[]> ipos=new HashMap<>();
    HashMap<Integer,String[]> alores=new HashMap<>();    
               
               tipo.add("select");
               strSQL.add("SELECT prod_stato,cod_oper,data_oper,IFNULL(cali,0) AS cali,mx_id,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,mx_doc_cli_cognome,mx_doc_cli_nome,mx_doc_cli_ragsoc,mx_doc_cli_indirizzo,mx_doc_cli_cap,"
                  + "mx_doc_cli_cod_istat,mx_doc_cli_cod_iso,mx_doc_cli_cod_fiscale,mx_doc_cli_piva,mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo,IFNULL(tipo_oper,'') AS tipo_oper,"
                  +"\nCAST(IFNULL(invio_sian_data,'') AS CHAR) AS invio_sian_data,invio_sian_id,IFNULL(cod_esonero_deroga,'') AS cod_esonero_deroga,IFNULL(note,'') AS note,invio_sian_operazione,CAST(IFNULL(mx_doc_data,'') AS CHAR) AS mx_doc_data,"
                          + "numero_doc_giustificativo,CAST(IFNULL(data_doc_giustificativo,'') AS CHAR) AS data_doc_giustificativo,"
                          + "IFNULL(id_conferimento,0) AS id_conferimento,b.id,tipo_mov,cod_tipo_vino,num_prot_ido,ente_cert,CAST(IFNULL(data_ido,'') AS CHAR) AS data_ido,"
                          + "volume,qta,litri,cod_stato_fisico,confez,cod_prod_mx,IFNULL(gg_invecchiamento,0) AS gg_invecchiamento,IFNULL(perc_igp,0) AS perc_igp,IFNULL(titolo_alcol_tot,0) AS titolo_alcol_tot,"
                          + "IFNULL(titolo_alcol_pot,0) AS titolo_alcol_pot,IFNULL(titolo_alcol_eff,0) AS titolo_alcol_eff,IFNULL(tenore_zucchero,0) AS tenore_zucchero,IFNULL(montegradi,0) AS montegradi,IFNULL(grado_acidita,0) AS grado_acidita,"
                          + "IFNULL(metodope,'') AS metodope,IFNULL(trattamenti,'') AS trattamenti,IFNULL(altre_varieta,'') AS altre_varieta\n" +
                              "FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id=b.id_oper WHERE a.id="+id);
                last_ID.add(false);
                String str= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo , strSQL ,null, null, last_ID,null);
                
                  
                String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
                if(!data_select.contains("#ERR:")){
                       
                       JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                      
                            for (int i=0;i<arrayJson.length();i++){
                                      try{
                                      JSONObject rec=arrayJson.getJSONObject(i);
                                      String cod_oper=rec.get("cod_oper").toString();
                                      String data_oper=rec.get("data_oper").toString();
                                      String cali=rec.get("cali").toString();
                                      String mx_id=rec.get("mx_id").toString();
                                      String mx_doc_sigla=rec.get("mx_doc_sigla").toString();
                                      String mx_doc_ser=rec.get("mx_doc_ser").toString();
                                      String mx_doc_num=rec.get("mx_doc_num").toString();
                                      String mx_doc_causale=rec.get("mx_doc_causale").toString();
                                      String mx_doc_magazzino=rec.get("mx_doc_magazzino").toString();
                                      String mx_doc_clifor=rec.get("mx_doc_clifor").toString();
                                      String mx_doc_cli_cognome=rec.get("mx_doc_cli_cognome").toString();
                                      String mx_doc_cli_nome=rec.get("mx_doc_cli_nome").toString();
                                      String mx_doc_cli_ragsoc=rec.get("mx_doc_cli_ragsoc").toString();
                                      String mx_doc_cli_indirizzo=rec.get("mx_doc_cli_indirizzo").toString();
                                      String mx_doc_cli_cap=rec.get("mx_doc_cli_cap").toString();
                                      String mx_doc_cli_cod_istat=rec.get("mx_doc_cli_cod_istat").toString();
                                      String mx_doc_cli_cod_iso=rec.get("mx_doc_cli_cod_iso").toString();
                                      String mx_doc_cli_cod_fiscale=rec.get("mx_doc_cli_cod_fiscale").toString();
                                      String mx_doc_cli_piva=rec.get("mx_doc_cli_piva").toString();
                                      String mx_doc_cli_pers_giuridica=rec.get("mx_doc_cli_pers_giuridica").toString();
                                      String mx_doc_cli_note=rec.get("mx_doc_cli_note").toString();
                                      String mx_doc_cli_tipo=rec.get("mx_doc_cli_tipo").toString();
                                      String tipo_oper=rec.get("tipo_oper").toString();
                                      String invio_sian_data=rec.get("invio_sian_data").toString();
                                      String invio_sian_id=rec.get("invio_sian_id").toString();
                                      String cod_esonero_deroga=rec.get("cod_esonero_deroga").toString();
                                      String note=rec.get("note").toString();
                                      String invio_sian_operazione=rec.get("invio_sian_operazione").toString();
                                       String mx_doc_data=rec.get("mx_doc_data").toString();
                                      String numero_doc_giustificativo=rec.get("numero_doc_giustificativo").toString();
                                      String data_doc_giustificativo=rec.get("data_doc_giustificativo").toString();
                                      String id_conferimento =rec.get("id_conferimento").toString();
                                      String id_mov=rec.get("id").toString();
                                      String tipo_mov=rec.get("tipo_mov").toString();
                                      String cod_tipo_vino=rec.get("cod_tipo_vino").toString();
                                      String num_prot_ido=rec.get("num_prot_ido").toString();
                                      String ente_cert=rec.get("ente_cert").toString();
                                      String data_ido=rec.get("data_ido").toString();
                                      String volume=rec.get("volume").toString();
                                      String qta=rec.get("qta").toString();
                                      String litri=rec.get("litri").toString();
                                      String cod_stato_fisico=rec.get("cod_stato_fisico").toString();
                                      String confez=rec.get("confez").toString();
                                      String cod_prod_mx=rec.get("cod_prod_mx").toString();
                                      String gg_invecchiamento=rec.get("gg_invecchiamento").toString();
                                      String perc_igp=rec.get("perc_igp").toString();
                                      String titolo_alcol_tot=rec.get("titolo_alcol_tot").toString();
                                      String titolo_alcol_pot=rec.get("titolo_alcol_pot").toString();
                                      String titolo_alcol_eff=rec.get("titolo_alcol_eff").toString();
                                      String tenore_zucchero=rec.get("tenore_zucchero").toString();
                                      String montegradi=rec.get("montegradi").toString();
                                      String grado_acidita=rec.get("grado_acidita").toString();
                                      String metodope=rec.get("metodope").toString();
                                      String trattamenti=rec.get("trattamenti").toString();
                                      String altre_varieta=rec.get("altre_varieta").toString();
                                      String prod_stato=rec.get("prod_stato").toString();
                                      
                                      
                                      
                                      switch (i) {
                                        case 0:
                                        
                                            {
                                            
                                            
                                            str="DELETE FROM c_operazioni WHERE id="+id;
                                            lastIDmx.add(false);
                                            tipoSQLmx.add("delete");
                                            strSQLmx.add(str);
                                                                        
                                            lenghtBidimensionalArraymx.add(0);
                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            
                                            
                                            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF , cod_oper, data_oper, cali, mx_doc_sigla,
                                                  mx_doc_ser, mx_doc_num, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, mx_doc_cli_cognome, mx_doc_cli_nome, mx_doc_cli_ragsoc, 
                                                  mx_doc_cli_indirizzo, mx_doc_cli_cap, mx_doc_cli_cod_istat, mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, 
                                                  mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo, tipo_oper, invio_sian_data, invio_sian_id, FXMLDocumentController.GLOBAL_CODCOMM, cod_esonero_deroga, 
                                                  note,invio_sian_operazione,mx_doc_data,data_doc_giustificativo,numero_doc_giustificativo,mx_id,id_conferimento,"","","");
                                            
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                            
                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;
                                            
                                            lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            strSQLmx.add("SET @id_oper:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);
                                            
                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",tipo_mov, 
                                                  cod_tipo_vino, num_prot_ido, ente_cert, data_ido,volume,
                                                  qta, litri, cod_stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, prod_stato,
                                                  confez,FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx, gg_invecchiamento, perc_igp,
                                                  titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,
                                                  tenore_zucchero,grado_acidita, montegradi,metodope,trattamenti,
                                                  altre_varieta);
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                            
                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;
                                            
                                            lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);
                                            
                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            String codice_fisico=getstatoFisico(cod_tipo_vino);
                                            List<String> tipos = new ArrayList<>();
                                            List<String> strSQLs = new ArrayList<>();
                                            List<Boolean> last_IDs =new ArrayList<>();
                    switch (codice_fisico) {
                        case "":
                        case "1": {
                            
                            strSQLs.add("SELECT  id_vaso,a.tipo_mov,cod_oper,a.cod_tipo_vino,qta_mov,flg_invio_sian FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                            tipos.add("select");
                            last_IDs.add(false);
                           
                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                            if(!data_selects.contains("#ERR:")){

                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                   for(int j=0;j<ar.length();j++){

                                       JSONObject obj=ar.getJSONObject(j);
                                       String id_vaso=obj.get("id_vaso").toString();
                                       String tipo_movement=obj.get("tipo_mov").toString();
                                       String cod_opers=obj.get("cod_oper").toString();
                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString();
                                       String qta_mov=obj.get("qta_mov").toString();
                                       String flg_invio_sian=obj.get("flg_invio_sian").toString();

                                       FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",id_vaso,"0",cod_opers, cod_tipo_vinos, qta_mov, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio_sian);
                                       strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                       tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                       lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                       lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                       ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                       alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                       iterators++;

                                   }
                                 }
                        }   break;
                        case "2":
                        case "3": {
                            
                            tipos = new ArrayList<>();
                             strSQLs = new ArrayList<>();
                             last_IDs =new ArrayList<>();
                            strSQLs.add("SELECT  b.cod_lotto,b.qta,b.mx_art FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                            tipos.add("select");
                            last_IDs.add(false);
                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                            if(!data_selects.contains("#ERR:")){

                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                   for(int j=0;j<ar.length();j++){

                                       JSONObject obj=ar.getJSONObject(j);
                                       String cod_lotto=obj.get("cod_lotto").toString();
                                       String qtas=obj.get("qta").toString();
                                       String mx_art=obj.get("mx_art").toString();

                                       FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ, cod_lotto,qtas,FXMLDocumentController.GLOBAL_ICQRF,mx_art, FXMLDocumentController.GLOBAL_CODCOMM);


                                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                        ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                        alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                        iterators++;
                                   }
                                 }
                            
                            tipos = new ArrayList<>();
                             strSQLs = new ArrayList<>();
                             last_IDs =new ArrayList<>();
                            strSQLs.add("SELECT  a.cod_tipo_vino,IFNULL(b.cod_lotto,'') AS cod_lotto ,IFNULL(b.data_mov,'0000-00-00') AS data_mov,IFNULL(b.serie,'0') As serie,IFNULL(b.qta_mov,0) AS qta_mov,IFNULL(b.n_etic_mov_da,'0') AS n_etic_mov_da,IFNULL(b.n_etic_mov_a,'0') AS n_etic_mov_a,IFNULL(b.capacita,'0') AS capacita FROM c_movimenti AS a LEFT JOIN c_movimenti_etic AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                            tipos.add("select");
                            last_IDs.add(false);
                             strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                            data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                            if(!data_selects.contains("#ERR:")){

                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                   for(int j=0;j<ar.length();j++){

                                       JSONObject obj=ar.getJSONObject(j);
                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString(); 
                                       String cod_lotto=obj.get("cod_lotto").toString(); 
                                       String data_mov=obj.get("data_mov").toString();
                                       String serie=obj.get("serie").toString();
                                       String qta_mov=obj.get("qta_mov").toString();
                                       String n_etic_mov_a=obj.get("n_etic_mov_a").toString();
                                       String n_etic_mov_da=obj.get("n_etic_mov_da").toString();
                                       String capacita=obj.get("capacita").toString();

                                       
                                       if(!qta_mov.equals("0")){
                                           FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"0","@id_mov",cod_tipo_vinos,cod_lotto,data_mov,serie,qta_mov,n_etic_mov_da,n_etic_mov_a,FXMLDocumentController.GLOBAL_ICQRF,capacita, FXMLDocumentController.GLOBAL_CODCOMM);
                                           strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                           tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                           lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                           lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                           ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                           alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                           iterators++;
                                       }
                                   }
                            }
                        }   break;
                    }
                                            break;
                                            
                                            }
                                        case 15:
                                            {
                                            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF , cod_oper, data_oper, cali, mx_doc_sigla,
                                                  mx_doc_ser, mx_doc_num, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, mx_doc_cli_cognome, mx_doc_cli_nome, mx_doc_cli_ragsoc, 
                                                  mx_doc_cli_indirizzo, mx_doc_cli_cap, mx_doc_cli_cod_istat, mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, 
                                                  mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo, tipo_oper, invio_sian_data, invio_sian_id, FXMLDocumentController.GLOBAL_CODCOMM, cod_esonero_deroga, 
                                                  note,invio_sian_operazione,mx_doc_data,data_doc_giustificativo,numero_doc_giustificativo,mx_id,id_conferimento,"","","");
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                            
                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;

                                             lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            strSQLmx.add("SET @id_oper:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);

                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",tipo_mov, 
                                                  cod_tipo_vino, num_prot_ido, ente_cert, data_ido,volume,
                                                  qta, litri, cod_stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, prod_stato,
                                                  confez,FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx, gg_invecchiamento, perc_igp,
                                                  titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,
                                                  tenore_zucchero,grado_acidita, montegradi,metodope,trattamenti,
                                                  altre_varieta);
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                            

                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;

                                            lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);

                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                             String codice_fisico=getstatoFisico(cod_tipo_vino);
                                             List<String> tipos = new ArrayList<>();
                                             List<String> strSQLs = new ArrayList<>();
                                             List<Boolean> last_IDs =new ArrayList<>();
                                    switch (codice_fisico) {
                                        case "1":
                                        case "": {
                                         
                                            strSQLs.add("SELECT  id_vaso,tipo_mov,cod_oper,cod_tipo_vino,qta_mov,flg_invio_sian FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                           
                                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String id_vaso=obj.get("id_vaso").toString();
                                                       String tipo_movement=obj.get("tipo_mov").toString();
                                                       String cod_opers=obj.get("cod_oper").toString();
                                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString();
                                                       String qta_mov=obj.get("qta_mov").toString();
                                                       String flg_invio_sian=obj.get("flg_invio_sian").toString();

                                                       FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",id_vaso,"0",cod_opers, cod_tipo_vinos, qta_mov, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio_sian);
                                                       strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                       tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                       lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                       lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                       ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                       alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                       iterators++;

                                                   }
                                                 }
                                        }   break;
                                        case "2":
                                        case "3": {
                                            
                                            tipos = new ArrayList<>();
                                             strSQLs = new ArrayList<>();
                                             last_IDs =new ArrayList<>();
                                            strSQLs.add("SELECT  b.cod_lotto,b.qta,b.mx_art FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String cod_lotto=obj.get("cod_lotto").toString();
                                                       String qtas=obj.get("qta").toString();
                                                       String mx_art=obj.get("mx_art").toString();

                                                       FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ, cod_lotto,qtas,FXMLDocumentController.GLOBAL_ICQRF,mx_art, FXMLDocumentController.GLOBAL_CODCOMM);


                                                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                        ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                        alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                        iterators++;
                                                   }
                                                 }
                                            
                                            tipos = new ArrayList<>();
                                             strSQLs = new ArrayList<>();
                                             last_IDs =new ArrayList<>();
                                            strSQLs.add("SELECT  a.cod_tipo_vino,IFNULL(b.cod_lotto,'') AS cod_lotto ,IFNULL(b.data_mov,'0000-00-00') AS data_mov,IFNULL(b.serie,'0') As serie,IFNULL(b.qta_mov,0) AS qta_mov,IFNULL(b.n_etic_mov_da,'0') AS n_etic_mov_da,IFNULL(b.n_etic_mov_a,'0') AS n_etic_mov_a,IFNULL(b.capacita,'0') AS capacita FROM c_movimenti AS a LEFT JOIN c_movimenti_etic AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                             strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString(); 
                                                       String cod_lotto=obj.get("cod_lotto").toString(); 
                                                       String data_mov=obj.get("data_mov").toString();
                                                       String serie=obj.get("serie").toString();
                                                       String qta_mov=obj.get("qta_mov").toString();
                                                       String n_etic_mov_a=obj.get("n_etic_mov_a").toString();
                                                       String n_etic_mov_da=obj.get("n_etic_mov_da").toString();
                                                       String capacita=obj.get("capacita").toString();

                                                       if(!qta_mov.equals("0")){
                                                           FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"0","@id_mov",cod_tipo_vinos,cod_lotto,data_mov,serie,qta_mov,n_etic_mov_da,n_etic_mov_a,FXMLDocumentController.GLOBAL_ICQRF,capacita, FXMLDocumentController.GLOBAL_CODCOMM);
                                                           strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                           tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                           lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                           lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                           ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                           alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                           iterators++;
                                                       }
                                                   }
                                            }
                                        }   break;
                                    }
                                            break;
                                            }
                                        default:
                                        {
                                            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",tipo_mov, 
                                                  cod_tipo_vino, num_prot_ido, ente_cert, data_ido,volume,
                                                  qta, litri, cod_stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, prod_stato,
                                                  confez,FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx, gg_invecchiamento, perc_igp,
                                                  titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,
                                                  tenore_zucchero,grado_acidita, montegradi,metodope,trattamenti,
                                                  altre_varieta);
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;

                                            lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);

                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            
                                           String codice_fisico=getstatoFisico(cod_tipo_vino);
                                            List<String> tipos = new ArrayList<>();
                                             List<String> strSQLs = new ArrayList<>();
                                             List<Boolean> last_IDs =new ArrayList<>();
                                    switch (codice_fisico) {
                                        case "1":
                                        case "": {
                                            
                                            strSQLs.add("SELECT  id_vaso,a.tipo_mov,cod_oper,a.cod_tipo_vino,qta_mov,flg_invio_sian FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                           
                                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String id_vaso=obj.get("id_vaso").toString();
                                                       String tipo_movement=obj.get("tipo_mov").toString();
                                                       String cod_opers=obj.get("cod_oper").toString();
                                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString();
                                                       String qta_mov=obj.get("qta_mov").toString();
                                                       String flg_invio_sian=obj.get("flg_invio_sian").toString();

                                                       FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",id_vaso,"0",cod_opers, cod_tipo_vinos, qta_mov, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio_sian);
                                                       strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                       tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                       lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                       lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                       ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                       alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                       iterators++;

                                                   }
                                                 }
                                        }   break;
                                        case "2":
                                        case "3": {
                                            
                                            tipos = new ArrayList<>();
                                             strSQLs = new ArrayList<>();
                                             last_IDs =new ArrayList<>();
                                            strSQLs.add("SELECT  b.cod_lotto,b.qta,b.mx_art FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String cod_lotto=obj.get("cod_lotto").toString();
                                                       String qtas=obj.get("qta").toString();
                                                       String mx_art=obj.get("mx_art").toString();

                                                       FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ, cod_lotto,qtas,FXMLDocumentController.GLOBAL_ICQRF,mx_art, FXMLDocumentController.GLOBAL_CODCOMM);


                                                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                        ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                        alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                        iterators++;
                                                   }
                                                 }
                                            
                                            tipos = new ArrayList<>();
                                             strSQLs = new ArrayList<>();
                                             last_IDs =new ArrayList<>();
                                            strSQLs.add("SELECT  a.cod_tipo_vino,IFNULL(b.cod_lotto,'') AS cod_lotto ,IFNULL(b.data_mov,'0000-00-00') AS data_mov,IFNULL(b.serie,'0') As serie,IFNULL(b.qta_mov,0) AS qta_mov,IFNULL(b.n_etic_mov_da,'0') AS n_etic_mov_da,IFNULL(b.n_etic_mov_a,'0') AS n_etic_mov_a,IFNULL(b.capacita,'0') AS capacita FROM c_movimenti AS a LEFT JOIN c_movimenti_etic AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                             strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString(); 
                                                       String cod_lotto=obj.get("cod_lotto").toString(); 
                                                       String data_mov=obj.get("data_mov").toString();
                                                       String serie=obj.get("serie").toString();
                                                       String qta_mov=obj.get("qta_mov").toString();
                                                       String n_etic_mov_a=obj.get("n_etic_mov_a").toString();
                                                       String n_etic_mov_da=obj.get("n_etic_mov_da").toString();
                                                       String capacita=obj.get("capacita").toString();

                                                       if(!qta_mov.equals("0")){
                                                           FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"0","@id_mov",cod_tipo_vinos,cod_lotto,data_mov,serie,qta_mov,n_etic_mov_da,n_etic_mov_a,FXMLDocumentController.GLOBAL_ICQRF,capacita, FXMLDocumentController.GLOBAL_CODCOMM);
                                                           strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                           tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                           lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                           lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                           ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                           alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                           iterators++;
                                                       }
                                                   }
                                            }
                                        }   break;
                                    }
                                            break;
                                        }
                                        
                                            }
                                
                                  }catch (JSONException  ex) {
                                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
                                 }
                              }
                    
                      tipo_insmx=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                      valoremx=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                      String strJson= FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx , strSQLmx ,tipo_insmx, valoremx, lastIDmx,lenghtBidimensionalArraymx);
                      data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                      if(data_select.contains("#ERR")){
                          wd.labelWord=data_select;
                        }
                  } 
        }

}
