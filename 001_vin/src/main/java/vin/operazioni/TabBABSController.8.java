package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabBABSController  implements Initializable {

    @FXML public CheckBox check_idSian;
    @FXML private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML private TableView<ColumnTablePoolCompleta> table_vasca3;


    public boolean flag_modifica=false;
    
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();   // dati vasca3
    List<String> docsMX=null;
    
    int idRowSelected=0;
    boolean controlIfChangeDate=false;
    WorkIndicatorDialog wd=null;
    
    // raccoglie le istruzioni SQL dell'operazione BA e le invia al server; la risposta va in wd.labelWord
    public boolean insert_update(String data_operazione,String prodotto3,double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,String titoloalcoltot3,String titoloalcoleff3,String altre_varieta3,String note,String data_doc_giust,String num_doc_giust,String esonero_deroga,String percigp3) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        
        int iterator=0;
        boolean result=false;
        String[][] tipo_ins;
        String valore[][];
        FXMLDocumentController.util.getParameters();
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();

        String text="";
        String data_select="";
        
        tipo_ins=null;
        valore=null;
        String cod_prod_mx="";
        String res="";

        int size1 = table_vasca1.getItems().size();
        int size2 = table_vasca2.getItems().size();
        int size3 = table_vasca3.getItems().size();
        
        // mo is 2 for the operation insert and its SET, 3 when editing adds the DELETE.
        int mo=2;
        if(flag_modifica) mo=3;

        int idsi=0;
        // A positive SIAN id reserves one extra row for the update at the end.
        if(Integer.parseInt(check_idSian.getText())>0) idsi=1;
        
        int mas3=0;
        String stato_fisico="";
        String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        JSONObject obj=null;
        double massa=0;
        double volume_nominale=0;
        // Only the last element of the SIAN array counts; an empty array leaves massa at 0 and
        // stato_fisico empty, which sends kilogram products down the branch without tank rows.
        for(int j=0;j<ar.length();j++){
            obj=ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
        }
        // A product gets tank rows when its unit is litres, or kilograms with a positive mass per
        // volume; every later branch repeats this test, so the row count and the rows written stay
        // in step.
        if( (massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) mas3=mas3+ 2 +size3;
        else mas3=mas3+2;

        int mas=0;
        for(int i=0; i<size1; i++)
        {
           stato_fisico="";
           categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
           um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           sian=FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
           ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
           massa=0;
           volume_nominale=0;
           for(int j=0;j<ar.length();j++){
                obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            if( (massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) mas=mas+ 3;
            else mas=mas+2;
        }

        
        int mas2=0;
        for(int i=0; i<size2; i++)
        {
           stato_fisico="";
           categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
           um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           sian=FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
           ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
           massa=0;
           volume_nominale=0;
           for(int j=0;j<ar.length();j++){
                obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            if( (massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) mas2=mas2+ 3;
            else mas2=mas2 +2;
        }        
        
            
        // Array rows must cover every step that writes tipo_ins/valore: mo (operation insert and
        // its SET, plus the DELETE when editing), 3 per source row with a tank entry or 2 without,
        // mas3 for the final movement, its SET and one row per destination tank, one per docsMX
        // entry and one for the SIAN update. Example: new operation, two vasca1 rows both tracked
        // by tank, one vasca2 row not tracked, a litre product into 2 tanks, 1 MX document and a
        // SIAN id gives 2+6+2+4+1+1 = 16 rows.
        int towt= mas2 + mo + docsMX.size() + idsi + mas + mas3;
        
        tipo_ins=new String[towt][35];
        valore=new String[towt][35];

        // When editing, the old operation row is deleted first and a new one is inserted, so
        // @id_oper is a new id rather than idRowSelected.
        if(flag_modifica){
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
            tipoSQL.add("delete");
            lastID.add(Boolean.FALSE);
            
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            
            lenghtBidimensionalArray.add(0);
            iterator += 1;
        }

        
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"BA",data_operazione,"0","","0","0","0","0","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM,esonero_deroga,note,"1","",data_doc_giust,num_doc_giust,"0","","","","");
        // sqlUtil refills its lists on every insert_* call, so they are copied out at once, before
        // the next call replaces them.
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        
        lastID.add(Boolean.FALSE);
        tipoSQL.add("insert");
        // The operation id is stored in a session variable straight after its insert, so every
        // movement and MX link below can refer to @id_oper; nothing may be inserted between the
        // two.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        // SET statements have no parameters; an empty first cell and length 0 keep this row
        // aligned with its statement.
        tipo_ins[iterator][0]="";
        valore[iterator][0]="";
        iterator++;

        
        int flg_invio=0;
        // scarico da vasca 1
        for(int k=0; k<size1; k++)
        {
            String prodotto1=table_vasca1.getItems().get(k).getColumn_prodotto();
            res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            // On "#ERR" cod_prod_mx keeps the value from the previous product, or stays empty if
            // there was none; the text "null" in a found code is removed.
            if(!res.equals("#ERR")) cod_prod_mx=res.replace("null", "");
            stato_fisico="";
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0;
            volume_nominale=0;
            for(int j=0;j<ar.length();j++){
                obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            
            String tenore_zucchero="";
            if(table_vasca1.getItems().get(k).getColumn_tenorezucchero()!=null){
                CodiceDescrizione er=table_vasca1.getItems().get(k).getColumn_tenorezucchero();
                tenore_zucchero=er.getCodice();
            }
            
            String data_ido1="";
            Date ddo=table_vasca1.getItems().get(k).getColumn_dataido();
            if(ddo!=null) data_ido1=new SimpleDateFormat("yyyy-MM-dd").format(ddo);
            
            CodiceDescrizione rtw=table_vasca1.getItems().get(k).getColumn_entecert();
            String ente1="";
            if(rtw!=null) ente1=rtw.getDescrizione();
            String num_prot1=table_vasca1.getItems().get(k).getColumn_numprot();
            // Outgoing movements ("S") carry negative kilograms and litres; the loaded movement
            // further down ("C") carries the positive totals given by the caller.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto1,num_prot1,ente1,data_ido1,"0",(-1.0*table_vasca1.getItems().get(k).getColumn_qtaKg())+"", (-1.0*table_vasca1.getItems().get(k).getColumn_qtaL())+"", stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",table_vasca1.getItems().get(k).getColumn_percigp(),table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),table_vasca1.getItems().get(k).getColumn_titoloalcolpot(), table_vasca1.getItems().get(k).getColumn_titoloalcoleff(), tenore_zucchero, table_vasca1.getItems().get(k).getColumn_gradoacidita(), table_vasca1.getItems().get(k).getColumn_montegradi(), "","", table_vasca1.getItems().get(k).getColumn_altrevarieta());
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
            lastID.add(Boolean.FALSE);
            tipoSQL.add("insert");
            // @id_mov is reset after each movement so the tank row that follows links to that
            // movement and not to an earlier one.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            if((massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")){
                flg_invio=0;
                if(table_vasca1.getItems().get(k).getColumn_invio()) flg_invio=1; 
                // The tank movement stores the negated litres only, whatever the product's unit.
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_vasca1.getItems().get(k).getColumn_id()+"","0","BA",prodotto1,(-1.0*table_vasca1.getItems().get(k).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            } 
            
        }

        
        // scarico da vasca 2
        for(int k=0; k<size2; k++)
        {
            String prodotto1=table_vasca2.getItems().get(k).getColumn_prodotto();
            res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if(!res.equals("#ERR")) cod_prod_mx=res.replace("null", "");
            stato_fisico="";
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0;
            volume_nominale=0;
            for(int j=0;j<ar.length();j++){
                obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            // vasca2 rows are written without certification number, body, date or sugar content,
            // unlike vasca1.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto1,"","","","0",(-1.0*table_vasca2.getItems().get(k).getColumn_qtaKg())+"", (-1.0*table_vasca2.getItems().get(k).getColumn_qtaL())+"", stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",table_vasca2.getItems().get(k).getColumn_percigp(),table_vasca2.getItems().get(k).getColumn_titoloalcoltot(),table_vasca2.getItems().get(k).getColumn_titoloalcolpot(), table_vasca2.getItems().get(k).getColumn_titoloalcoleff(), "", table_vasca2.getItems().get(k).getColumn_gradoacidita(), table_vasca2.getItems().get(k).getColumn_montegradi(), "", "", table_vasca2.getItems().get(k).getColumn_altrevarieta());
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
            lastID.add(Boolean.FALSE);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
            
            if((massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")){
                flg_invio=0;
                if(table_vasca2.getItems().get(k).getColumn_invio()) flg_invio=1; 
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_vasca2.getItems().get(k).getColumn_id()+"","0","BA",prodotto1,(-1.0*table_vasca2.getItems().get(k).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
            
        }


        res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
        if(!res.equals("#ERR")) cod_prod_mx=res.replace("null", "");
        stato_fisico="";
        categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa=0;
        volume_nominale=0;
        for(int j=0;j<ar.length();j++){
            obj=ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
        }
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto3,"","","","0",qtaKg3+"", qtaL3+"", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp3,titoloalcoltot3,"", titoloalcoleff3,"", "","","","",altre_varieta3);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        
        lastID.add(Boolean.FALSE);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0]="";
        valore[iterator][0]="";
        iterator++;

        
        // carico vasca 3 con il prodotto
        if((massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")){
            for(int i=0; i<size3; i++){
                flg_invio=0;
                if(lista_3.get(i).getColumn_invio()) flg_invio=1;
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_3.get(i).getColumn_id()+"","0","BA",prodotto3,lista_3.get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        
        // collegamento mx prodotto
        for(int i=0;i<docsMX.size();i++){
            // Each entry is pipe separated: code, series, number, date, movement type, reason and
            // warehouse. Numeric fields may arrive as decimals and are floored, so "12.0" becomes
            // 12. The date field needs at least 10 characters; positions 0-4, 5-7 and 8-10 are
            // joined with dashes.
            String[] parts=docsMX.get(i).trim().split("\\|");
            
            String sigla=parts[0];
            int serie=(int)Math.floor(Double.parseDouble(parts[1]));
            int numero=(int)Math.floor(Double.parseDouble(parts[2]));
            int causale=(int)Math.floor(Double.parseDouble(parts[5]));
            int magazzino=(int)Math.floor(Double.parseDouble(parts[6]));
            String anno = parts[3].substring(0, 4);
            String mese = parts[3].substring(5, 7);
            String gg =  parts[3].substring(8, 10);
            String data =anno + "-" + mese + "-" + gg;
            
            String tipo_mov=parts[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_oper",sigla,serie+"",numero+"",data,""+causale,magazzino+"","","","","","","","","","","","","","",tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }
        
        // aggiornamento dei dati di invio SIAN dell'operazione
        if(Integer.parseInt(check_idSian.getText().trim())>0){
            lastID.add(Boolean.FALSE);
            tipoSQL.add("update");
            boolean er=check_idSian.isSelected();
            String hj="UPDATE c_operazioni SET invio_sian_id=";
            // When checked, or unchecked without a date change, the id is kept and the send date
            // set to today; unchecked after a date change, both are reset to 0 and the zero date.
            if(er)hj=hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            else if(!er && controlIfChangeDate==false)  hj=hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                else if(!er && controlIfChangeDate==true) hj=hj + "0,invio_sian_data='0000-00-00' ";
            hj=hj + "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
        }
        
        
        // The lists and arrays are sent as one batch in the order they were built; that order is
        // what makes the session variables resolve.
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);    
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // The server reply is only passed to the dialog label; the method itself always returns
        // false.
        wd.labelWord=data_select;
        return result;
    }
     

}
