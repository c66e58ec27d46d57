package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.SQLutil;
import vin.controller.FXMLDocumentController;

public class TabAUCOController implements Initializable {
    
    @FXML
    public CheckBox check_idSian_au;
    List<String> docsMX = null;
    SQLutil sqlUtil = new SQLutil();
    int mx_id = Integer.MAX_VALUE;
    
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_au = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_au = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_au = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    public boolean flag_modifica = false;
    boolean controlIfChangeDate = false;
    
   
    private void insert_update(
            String data_oper,
            String sigla,
            String serie,
            String numero,
            int id_oper,
            String codice_esonero_deroga,
            String data_docgiust,
            String num_docgiust,
            String note,
            String mx_doc_rag_soc,
            String mx_doc_indirizzo,
            String mx_doc_localita,
            String mx_doc_cap,
            String mx_doc_provincia,
            String mx_doc_codfiscale,
            String mx_doc_piva,
            String mx_doc_pergiu,
            String mx_doc_clifor) throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException{
        
       HashMap map = FXMLDocumentController.util.getParameters();
       boolean invioVasi = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
       int iteratorProdotto = 0;
       List<String> tipoSQL = new ArrayList<>();
       List<String> strSQL = new ArrayList<>();
       List<Integer> lenghtBidimensionalArray = new ArrayList<>();
       List<Boolean> lastID = new ArrayList<>();
       String str = "";
       String data_select = "";
       String[][] tipo_ins = null;
       String[][] valore = null;
       int iterator = 0;
       tipoSQL = new ArrayList<>(); strSQL = new ArrayList<>();
       lenghtBidimensionalArray = new ArrayList<>(); lastID = new ArrayList<>();
       FXMLDocumentController.util.getParameters();
       String h = "";
       String mx_art = "";
       
       String mx_doc_sigla = sigla; String mx_doc_ser = serie; String mx_doc_num = numero; String mx_doc_causale = "0"; String mx_doc_magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
       String mx_doc_cli_cognome = ""; String mx_doc_cli_cod_iso = ""; String mx_doc_cli_nome = ""; String mx_doc_cli_ragsoc = mx_doc_rag_soc; 
       String mx_doc_cli_indirizzo = mx_doc_indirizzo; String mx_doc_cli_cap = mx_doc_cap; String mx_doc_cli_cod_istat = ""; String mx_doc_cli_cod_fiscale = mx_doc_codfiscale; 
       String mx_doc_cli_piva = mx_doc_piva; String mx_doc_cli_pers_giuridica = mx_doc_pergiu; String mx_doc_cli_tipo = "F"; String mx_doc_cli_note = ""; String invio_sian_data = ""; String invio_sian_id = "";
       String mx_doc_data= ""; double mx_doc_cali = 0.0;
       
       // When editing, the existing operation row is read first so that its document, counterpart
       // and SIAN fields carry over to the row that replaces it.
       if(flag_modifica){
            lastID.add(false); tipoSQL.add("select");
            strSQL.add("SELECT IFNULL(mx_id,"+Integer.MAX_VALUE+") AS mx_id,"+"IF(mx_doc_data='0000-00-00',null,mx_doc_data) AS mx_doc_data,"+"IF(ISNULL(cali),0,cali) AS cali,"
                    + "mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,"
                    + "mx_doc_magazzino,"
                    + "mx_doc_clifor,"
                    + "mx_doc_cli_nome,"
                    + "mx_doc_cli_ragsoc,"
                    + "mx_doc_cli_indirizzo,"
                    + "mx_doc_cli_cap,"
                    + "mx_doc_cli_cod_istat,"
                    + "mx_doc_cli_cognome,"
                    + "mx_doc_cli_cod_iso,"
                    + "mx_doc_cli_cod_fiscale,"
                    + "mx_doc_cli_piva,"
                    + "mx_doc_cli_pers_giuridica,"
                    + "mx_doc_cli_note,"
                    + "mx_doc_cli_tipo,"
                    + "IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data,"
                    + "invio_sian_id "
                    + "FROM c_operazioni WHERE id="+id_oper);
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if(data_select.contains("#ERR:") ){
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                  JSONObject rec = arrayJson.getJSONObject(i);
                  // A null mx_id comes back as the text "null" and is turned into
                  // Integer.MAX_VALUE, the same value the field starts with, so "no linked
                  // document id" is always MAX_VALUE.
                  mx_id = Integer.parseInt(rec.get("mx_id").toString().replace("null", "" + Integer.MAX_VALUE));
                    mx_doc_causale = rec.getInt("mx_doc_causale")+"";
                    mx_doc_cali = rec.getDouble("cali");
                    mx_doc_magazzino = rec.getInt("mx_doc_magazzino")+"";
                    mx_doc_clifor = rec.getString("mx_doc_clifor").replace("null", "")+"";
                    mx_doc_cli_cognome = rec.getString("mx_doc_cli_cognome").replace("null", "")+"";
                    mx_doc_cli_nome = rec.getString("mx_doc_cli_nome").replace("null", "")+"";
                    mx_doc_cli_ragsoc = rec.getString("mx_doc_cli_ragsoc").replace("null", "")+"";
                    mx_doc_cli_indirizzo = rec.getString("mx_doc_cli_indirizzo").replace("null", "")+"";
                    mx_doc_cli_cap = rec.getString("mx_doc_cli_cap").replace("null", "")+"";
                    mx_doc_cli_cod_istat = rec.getString("mx_doc_cli_cod_istat").replace("null", "")+"";
                    mx_doc_cli_cod_iso = rec.getString("mx_doc_cli_cod_iso").replace("null", "")+"";
                    mx_doc_cli_cod_fiscale = rec.getString("mx_doc_cli_cod_fiscale").replace("null", "")+"";
                    mx_doc_cli_piva = rec.getString("mx_doc_cli_piva").replace("null", "")+"";
                    mx_doc_cli_pers_giuridica = rec.getString("mx_doc_cli_pers_giuridica").replace("null", "")+"";
                    mx_doc_cli_note = rec.getString("mx_doc_cli_note").replace("null", "")+"";
                    mx_doc_cli_tipo = rec.getString("mx_doc_cli_tipo").replace("null", "")+"";
                    invio_sian_data = rec.getString("invio_sian_data").replace("null", "")+"";
                    mx_doc_data = rec.getString("mx_doc_data").replace("null", "")+"";
                      
                    // An empty send date is stored as the zero date, matching the '0000-00-00'
                    // that the query maps to null.
                    if(invio_sian_data.equals("")){
                        invio_sian_data = "0000-00-00";
                    }
                    invio_sian_id = rec.getInt("invio_sian_id")+"";
            }
        }
       
       tipoSQL = new ArrayList<>();
       strSQL = new ArrayList<>();
       lenghtBidimensionalArray = new ArrayList<>();
       lastID = new ArrayList<>();  
       
       
       int controllocheckid = 0;
        // Adds one slot to the row count only when a SIAN id greater than zero is shown; a
        // non-numeric text makes parseInt throw before anything is sent.
        if(Integer.parseInt(check_idSian_au.getText()) > 0){
            controllocheckid = 1;
        }
       
       int ff = 2;
       if(flag_modifica) ff = 3;
        // one row per statement queued below
        int val = ff + (lista_lotto_au.size() * 3) + (lista_vasca_au.size() * 3) + (lista_kg_au.size()) + docsMX.size() + controllocheckid;
        tipo_ins = new String[val][35]; 
        valore = new String[val][35]; 
        if(flag_modifica) {
            // Editing is done as delete plus insert of the operation, not as an update, so the
            // operation receives a new id.
            strSQL.add("DELETE FROM c_operazioni WHERE id="+id_oper);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            lenghtBidimensionalArray.add(0);
            iterator++;
        }
        
       String val2 = "";
        val2 = "AU";
       
       sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                val2,
                data_oper,
                "0",
                sigla,
                serie,
                numero,
                mx_doc_causale, 
                mx_doc_magazzino,
                mx_doc_clifor,
                mx_doc_cli_cognome,
                mx_doc_cli_nome,
                mx_doc_cli_ragsoc,
                mx_doc_cli_indirizzo,
                mx_doc_cli_cap,
                mx_doc_cli_cod_istat,
                mx_doc_cli_cod_iso,
                mx_doc_cli_cod_fiscale,
                mx_doc_cli_piva,
                mx_doc_cli_pers_giuridica,
                mx_doc_cli_note,
                mx_doc_cli_tipo,
                "",
                "",
                "0",
                FXMLDocumentController.GLOBAL_CODCOMM, 
                codice_esonero_deroga,
                note, 
                "1",
                "",
                data_docgiust,
                num_docgiust,
                String.valueOf(mx_id),
                "",
                "",
                "",
                "");
        // The statements held in sqlUtil from the last insert_* call are copied into the batch, so
        // sqlUtil must be read right after each call and before the next one.
        strSQL.addAll(sqlUtil.strSQL); 
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID); 
        // Row iterator of tipo_ins and valore must stay aligned with the statement order in
        // strSQL; every queued statement, even a plain SET or DELETE, advances iterator by one.
        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        lastID.add(false); tipoSQL.add("insert");
        // Captures the id of the c_operazioni row just inserted into a session variable; every
        // movimento, movimento_mx and the SIAN update below refer to it as @id_oper, so this
        // statement must run right after the insert and before all of them.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;
        
       // Bulk rows with a kg or g unit produce only a movimento, with no vessel or lot row; rows
       // with any other unit are skipped but still count in the reserved size.
       if(lista_kg_au.size() > 0 ){
                for(int i = 0; i < lista_kg_au.size(); i++){
                    String prodotto = lista_kg_au.get(i).getColumn_prodotto();
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    String cod_prod_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                    String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_kg_au.get(i).getColumn_prodotto());
                    // A lookup error stops the whole save before anything is sent; the message is
                    // handed to the work dialog.
                    if(res.contains("#ERR")){
                        wd.labelWord = "#ERR:"+res.toString();
                        return;
                    }
                    JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                    String stato_fisico = "", volumeNominale = "", massaVolumica = "";   
                    // If the lookup returns several rows, only the values of the last one are
                    // kept.
                    for(int j = 0; j < array.length(); j++){
                        JSONObject obj = array.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                        massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                        mx_art = obj.getString("mx_art");
                    }
                    
                    if(volumeNominale.equals("") || volumeNominale.equals("null")){
                        volumeNominale = "0.0";
                    }
                    // A density that is zero, empty or "null" is normalised to "0.0" so that the
                    // parseDouble checks below never fail.
                    if(massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")){
                        massaVolumica = "0.0";
                    }
                    String tenore = "";
                    if(lista_kg_au.get(i).getColumn_tenorezucchero() != null) tenore = lista_kg_au.get(i).getColumn_tenorezucchero().getCodice();
                    
                    if(um.toLowerCase().equals("kg") || um.toLowerCase().equals("g")){
                        sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S", 
                            prodotto,
                            "",
                            "", 
                            "",
                            "0.0",
                            (-1.0*lista_kg_au.get(i).getColumn_qtaKg())+"",
                            (-1.0*lista_kg_au.get(i).getColumn_qtaKg())+"",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "B",
                            "0",
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            cod_prod_mx,
                            lista_kg_au.get(i).getColumn_gginvecchiamento(),
                            lista_kg_au.get(i).getColumn_percigp(), 
                            lista_kg_au.get(i).getColumn_titoloalcoltot(), 
                            lista_kg_au.get(i).getColumn_titoloalcolpot(), 
                            lista_kg_au.get(i).getColumn_titoloalcoleff(), 
                            tenore, 
                            "",
                            "", 
                            "", 
                            "",
                            ""); 
                    strSQL.addAll(sqlUtil.strSQL); 
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]); 
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    }
                }
            }
       
        if(lista_vasca_au.size() > 0 ){
                for(int i = 0; i < lista_vasca_au.size(); i++){
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(lista_vasca_au.get(i).getColumn_prodotto());
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_vasca_au.get(i).getColumn_prodotto());
                    if(res.contains("#ERR")){
                        wd.labelWord = "#ERR:"+res.toString();
                        return;
                    }
                    JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                    String stato_fisico = "", volumeNominale = "", massaVolumica = "";   
                    for(int j = 0; j < array.length(); j++){
                        JSONObject obj = array.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                        massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                        mx_art = obj.getString("mx_art");
                    }
                    
                    if(volumeNominale.equals("") || volumeNominale.equals("null")){
                        volumeNominale = "0.0";
                    }
                    if(massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")){
                        massaVolumica = "0.0";
                    }
                    String tenore = "";
                    if(lista_vasca_au.get(i).getColumn_tenorezucchero() != null) tenore = lista_vasca_au.get(i).getColumn_tenorezucchero().getCodice();
                    
                    String data_ido = "";
                    Date ddo = lista_vasca_au.get(i).getColumn_dataido();
                   if(ddo != null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                   CodiceDescrizione rtw = lista_vasca_au.get(i).getColumn_entecert();
                   String ente = "";
                   if(rtw != null) ente = rtw.getDescrizione();
                    sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S", 
                            lista_vasca_au.get(i).getColumn_prodotto(),
                            lista_vasca_au.get(i).getColumn_numprot(),
                            ente,
                            data_ido,
                            "0.0",
                            (-1.0*lista_vasca_au.get(i).getColumn_qtaKg())+"",
                            (-1.0*lista_vasca_au.get(i).getColumn_qtaL())+"",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "B",
                            "0",
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            mx_art,
                            lista_vasca_au.get(i).getColumn_gginvecchiamento(),
                            lista_vasca_au.get(i).getColumn_percigp(), 
                            lista_vasca_au.get(i).getColumn_titoloalcoltot(), 
                            lista_vasca_au.get(i).getColumn_titoloalcolpot(), 
                            lista_vasca_au.get(i).getColumn_titoloalcoleff(), 
                            tenore, 
                            "",
                            "", 
                            "", 
                            "",
                            "");
                    strSQL.addAll(sqlUtil.strSQL); 
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]); 
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    lastID.add(false); tipoSQL.add("insert");
                    // Captures the id of the movimento just inserted so that the vessel movement
                    // below can refer to it as @id_mov; it is overwritten for every tank row.
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;
                    // A vessel movement is written only for litre products, or for kg products
                    // with a positive density; otherwise the third reserved row for this tank
                    // stays unused.
                    if( (Double.parseDouble(massaVolumica) > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l")) ){
                        int flg_invio = 0;
                        if(lista_vasca_au.get(i).getColumn_invio()) flg_invio = 1;
                        sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, 
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                "@id_mov",
                                lista_vasca_au.get(i).getColumn_id()+"",
                                "0",
                                val2,
                                lista_vasca_au.get(i).getColumn_prodotto(),
                                (-1.0*lista_vasca_au.get(i).getColumn_qtaL())+"",
                                FXMLDocumentController.GLOBAL_ICQRF,
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                flg_invio+"");
                        strSQL.addAll(sqlUtil.strSQL);
                        tipoSQL.addAll(sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                        lastID.addAll(sqlUtil.lastID);
                        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]); 
                        valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;   
                    }
                }
            }
               
            if(lista_lotto_au.size() > 0 ){
                for(int i = 0; i < lista_lotto_au.size(); i++){
                    String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_lotto_au.get(i).getColumn_prodotto());
                    // Unlike kg and tank rows, a lookup error on a lot row only shows an alert and
                    // skips that row, and the rest of the save goes on.
                    if(!res.contains("#ERR")){
                    JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                    String stato_fisico = "", volumeNominale = "",massaVolumica = "";
                    for(int j = 0; j < array.length(); j++){
                        JSONObject obj = array.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                        massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                    }
                    
                    if(volumeNominale.equals("") || volumeNominale.equals("null")){
                        volumeNominale = "0.0";
                    }
                    if(massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")){
                        massaVolumica = "0.0";
                    }
                    
                    // Litres come from the number of packages times the nominal volume, and kg
                    // from litres times the density, or kg equals litres when there is no density.
                    // Example: 12 packages of 0.75 give 9.0 L, and with density 0.99 that is 8.91
                    // kg.
                    double qtaL = lista_lotto_au.get(i).getColumn_nconfez()*Double.parseDouble(volumeNominale);
                    double qtaKg = 0;
                    if( Double.parseDouble(massaVolumica) > 0){
                        qtaKg = qtaL * Double.parseDouble(massaVolumica);
                    }else{
                        qtaKg = qtaL;
                    }
                    
                    String tenore = "";
                    if(lista_lotto_au.get(i).getColumn_tenorezucchero() != null) tenore = lista_lotto_au.get(i).getColumn_tenorezucchero().getCodice();
                    
                   String data_ido = "";
                    Date ddo = lista_lotto_au.get(i).getColumn_dataido();
                   if(ddo != null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                   CodiceDescrizione rtw = lista_lotto_au.get(i).getColumn_entecert();
                   String ente = "";
                   if(rtw != null) ente = rtw.getDescrizione();
                    sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_oper",
                            "S", 
                            lista_lotto_au.get(i).getColumn_prodotto(),
                            lista_lotto_au.get(i).getColumn_numprot(), 
                            ente, 
                            data_ido,
                            volumeNominale,
                            -1*qtaKg+"",
                            (-1.0*qtaL)+"",
                            stato_fisico,
                            FXMLDocumentController.GLOBAL_ICQRF,
                            "B",
                            lista_lotto_au.get(i).getColumn_nconfez()+"",
                            FXMLDocumentController.GLOBAL_CODCOMM, 
                            lista_lotto_au.get(i).getColumn_prodottoMexal(),
                            lista_lotto_au.get(i).getColumn_gginvecchiamento(),
                            lista_lotto_au.get(i).getColumn_percigp(), 
                            lista_lotto_au.get(i).getColumn_titoloalcoltot(), 
                            lista_lotto_au.get(i).getColumn_titoloalcolpot(), 
                            lista_lotto_au.get(i).getColumn_titoloalcoleff(), 
                            tenore, 
                            "",
                            "", 
                            "", 
                            "",
                            "");
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    lastID.add(false); tipoSQL.add("insert");
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;
                    sqlUtil.insert_c_movimenti_lotti("@id_mov", 
                            FXMLDocumentController.GLOBAL_AZIENDA, 
                            FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                            lista_lotto_au.get(i).getColumn_lotto().replace("'", "\\'")+"", 
                            (-1.0*lista_lotto_au.get(i).getColumn_nconfez())+"", 
                            FXMLDocumentController.GLOBAL_ICQRF, 
                            lista_lotto_au.get(i).getColumn_prodottoMexal(), 
                            FXMLDocumentController.GLOBAL_CODCOMM);
                    
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]); 
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    }else{
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.toString());
                    }
                }
            }
        
            // The SIAN update runs after the operation insert because it targets @id_oper. If the
            // box is ticked, or the date was not changed, it stores the shown id with today's
            // date; if it is unticked and the date was changed, it resets the id to 0 with the
            // zero date.
            if(Integer.parseInt(check_idSian_au.getText().trim()) >    0){
               lastID.add(false); tipoSQL.add("update");
               boolean er = check_idSian_au.isSelected();
               String hj = "UPDATE c_operazioni SET invio_sian_id=";
               if(er){
                   hj+=Integer.parseInt(check_idSian_au.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";                  
               }else if(!er && controlIfChangeDate == false){
                   hj+=Integer.parseInt(check_idSian_au.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";                  
               }else if(!er && controlIfChangeDate == true){
                   hj+="0,invio_sian_data='0000-00-00' ";
               }
               hj+="WHERE id=@id_oper";
               strSQL.add(hj);
               lenghtBidimensionalArray.add(0);
               tipo_ins[iterator][0] = "";
               valore[iterator][0] = "";
               iterator++;
            }
               
               
                for(int i = 0; i < docsMX.size(); i++){
                    // Each linked document is a pipe-separated record: sigla, series, number, date
                    // as yyyyMMdd, movement type, causale and warehouse. Numeric fields may come
                    // as decimals and are floored; for example "3.0" becomes 3. The date
                    // "20240115" becomes "2024-01-15".
                    String[] a = docsMX.get(i).trim().split("\\|");
                    String siglae = a[0];
                    int seriee = (int) Math.floor(Double.parseDouble(a[1]));
                    int numeroe = (int) Math.floor(Double.parseDouble(a[2]));
                    int causale = (int)Math.floor(Double.parseDouble(a[5]));
                    int magazzinoe = (int)Math.floor(Double.parseDouble(a[6]));
                    String anno = a[3].substring(0,4);
                    String mese = a[3].substring(4,6);
                    String gg = a[3].substring(6,8);
                    String datae = anno+"-"+mese+"-"+gg;
                    String tipo_mov = a[4];
                    
                    sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                FXMLDocumentController.GLOBAL_ICQRF,
                                                "@id_oper", 
                                                siglae,
                                                seriee+"",
                                                numeroe+"",
                                                datae,
                                                causale+"",
                                                magazzinoe+"",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                tipo_mov,
                                                FXMLDocumentController.GLOBAL_CODCOMM);

                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
               
                // The whole batch is sent in a single request; with the "ON" mode it is presumably
                // applied as one unit by the server, which holds the @id_oper and @id_mov session
                // variables.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            
               
               // On success the server reply is passed to the work dialog. An error reply is not
               // shown here.
               if(!data_select.contains("#ERR:")){
               wd.labelWord = data_select;
               }
        }
    
    
}
