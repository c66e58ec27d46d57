package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabFRABController implements Initializable {

    List<String> docsMX=null;
    int idRowSelected=0;

    @FXML
    private TableView<ColumnTablePoolCompleta> table1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scaricoS2_frab;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_caricoC_frab;
    
    public boolean flag_modifica=false;
    
    WorkIndicatorDialog wd=null;
    
    boolean controlIfChangeDate=false;
    
    @FXML
    public CheckBox check_idSian;
    
    
    public void insert_update(String data_operazione, String prodotto3, double qtaKg1, double qtaL1,double qtaKg2, double qtaL2,double qtaKg3, double qtaL3,                
                String percigp3,String titoloalcoltot3,String titoloalcolpot3,String titoloalcoleff3,String tenore_zucchero3, String note) 
    {
        try {
               
            int iterator = 0;
            HashMap map = FXMLDocumentController.util.getParameters();
            Boolean fl_sian = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            int iteratorVasca = 0, iteratorProdotto = 0;
            double qtaKg = 0.0;
            String num_protC="";
            String data_idoC="";
            String ente_certC="";
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            String tipo_ins[][] = null;
            String valore[][] = null;
            double massa = 0.0;
            double volume_nominale = 0.0;
            int i, j;
            // Base row count: the operation insert and its SET @id_oper, plus the DELETE when
            // editing.
            int operCase=2;
            if(flag_modifica){
                operCase=3;
            }
            int qtaIdSian=0;
                         
            // Throws NumberFormatException if the checkbox text is not an integer; the same text
            // is parsed again when building the UPDATE and both checks must agree, or qtot counts
            // the wrong number of rows.
            if( Integer.parseInt(check_idSian.getText())>0){
                qtaIdSian=1;
            }
            int qta1=0;
            int qta2=0;
            int qta3=0;
            int qta4=0;
            int qta5=0;
            String stato_fisico="";
            String cod_prod_mx="";
            String categoria="";
            String um="";
            String prodotto="";
            String tenore="";
            String sian="";
            JSONObject obj;
            JSONArray ar = null;
            int flg_invio=0;
                        
            for (i = 0; i < table1.getItems().size(); i++)
            {
                prodotto=((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_prodotto();
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                
                massa=0;
		volume_nominale=0;
                // Only the last object in the array is kept; an empty array leaves massa at 0, so
                // the row counts as two slots unless the unit is liters.
                for (j = 0; j < ar.length(); j++)
                {
                    obj = ar.getJSONObject(j); 
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                }                      
                // Because && binds tighter than ||, this reads (massa>0 and kg) or l: liters
                // always count, kilograms only with a positive density. The later test on the same
                // row is written the other way round and must stay equivalent, or the counted rows
                // and the rows used differ.
                if(massa>0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l"))
                {
                    // Three rows: the movement insert, the SET @id_mov line and the vessel
                    // movement insert. Without a vessel movement only the first two are used.
                    qta1+=3;
                }
                else{qta1+=2;}
                
                
            }
                 
            for (i = 0; i < table_scaricoS2_frab.getItems().size(); i++)
            {
                prodotto=((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_prodotto();
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa=0;
		volume_nominale=0;
                for (j = 0; j < ar.length(); j++)
                {
                    obj = ar.getJSONObject(j); 
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                }
                if(massa>0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) 
                {
                    qta2+=3;
                }
                else{qta2+=2;}
            }
        
            prodotto=prodotto3;
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0;
            volume_nominale=0;
            for (j = 0; j < ar.length(); j++)
            {
                obj = ar.getJSONObject(j); 
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            if(massa>0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) 
            {
                // Two rows for the load movement and its SET @id_mov, plus one per vessel row in
                // table_caricoC_frab, since every one of them gets a vessel movement below.
                qta3+=2+table_caricoC_frab.getItems().size();
            }
            else{qta3+=2;}
            
            // numero di righe dei comandi da inviare al server
            int qtot=operCase+docsMX.size()+qtaIdSian+qta1+qta2+qta3;
            // Each row of tipo_ins/valore is one slot per command group, so qtot must match
            // exactly the number of iterator++ steps below; an extra command without a counted row
            // throws ArrayIndexOutOfBoundsException. Example: an edit (3) with 2 MX docs, id set
            // (1), one table1 row of kind "l" (3), one table_scaricoS2_frab row of kind "kg" with
            // mass 0 (2) and a product with 4 load rows of kind "l" (2+4) gives 3+2+1+3+2+6 = 17.
            tipo_ins = new String[qtot][35];
            valore = new String[qtot][35];
            
            // On edit the old operation row is deleted first and then inserted again in the same
            // batch, so the new id replaces idRowSelected.
            if (flag_modifica) {//operCase=3
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }
            // The sqlUtil lists are read right after each insert_* call; each call is taken to
            // refill them, so the order of call and copy must stay as it is.
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"FR",data_operazione,"0","","0","0","0","0","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM, "",note,"1","","", "", "0", "", "", "", "");
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            // Saves the new operation id in a session variable; every following movement, MX
            // document and the final UPDATE refer to @id_oper, so this must come right after the
            // operation insert.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            
            String res="";
           
             for (i = 0; i < table1.getItems().size(); i++)
            {
                res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_prodotto());
                // "#ERR" stops the whole save without sending anything and without setting
                // wd.labelWord.
                if(res.equals("#ERR")){return;}else{cod_prod_mx=res;}
                stato_fisico="";
                prodotto=((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_prodotto();
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian= FXMLDocumentController.ricerca.getSianAnaProdotto(((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_prodotto());
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa=0;
                for (j = 0; j < ar.length(); j++)
                {
                    obj = ar.getJSONObject(j); 
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                }
                
                tenore="";
                if(((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_tenorezucchero()!=null)
                {
                    tenore=((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_tenorezucchero().getCodice();
                }
                 
                
                // Unloads are stored with negated quantities, e.g. 100 kg becomes "-100.0".
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto,"","","","0",(-1*((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_qtaKg())+"",(-1*((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_qtaL())+"","1",FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_percigp(),((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_titoloalcoltot(),((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_titoloalcolpot(),((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_titoloalcoleff(),tenore,"","","","","");
                
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // @id_mov is overwritten for each movement, so the vessel movement must follow its
                // own movement before the next one is added.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                
                // Same condition as the counting pass, written as l or (kg and massa>0); changing
                // either copy alone breaks the row count.
                if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0)
                {
                    // Vessel movements of table1 are always sent with flag 1.
                    flg_invio=1;
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_id()+"","0","FR",prodotto,(-1*((ColumnTablePoolCompleta)table1.getItems().get(i)).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++; 
                }
                
                
            }
           
            for (i = 0; i < table_scaricoS2_frab.getItems().size(); i++)
            {
                cod_prod_mx="";
                prodotto=((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_prodotto();
                // The literal text "null" is stripped from the MX code for these rows only.
                res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null", "");
                if(res.equals("#ERR")){return;}else{cod_prod_mx=res;}
                stato_fisico="";
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian= FXMLDocumentController.ricerca.getSianAnaProdotto(((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_prodotto());
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa=0;
                for (j = 0; j < ar.length(); j++)
                {
                    obj = ar.getJSONObject(j); 
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                }
                
                tenore="";
                if(((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_tenorezucchero()!=null)
                {
                    tenore=((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_tenorezucchero().getCodice();
                }
                
                 
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto,"","","","0",(-1*((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_qtaKg())+"",(-1*((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_qtaL())+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_percigp(),((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_titoloalcoltot(),((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_titoloalcolpot(),((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_titoloalcoleff(),tenore,"","","","","");

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                
                
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                
                if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0)
                {
                   
                    flg_invio=0;
                    // Here the send flag follows each row's own invio setting.
                    if(((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_invio()){flg_invio=1;}
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_id()+"","0","FR",((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_prodotto(),(-1*((ColumnTablePoolCompleta)table_scaricoS2_frab.getItems().get(i)).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                            
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    
                }
                
            }
            
            cod_prod_mx="";
            res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            if(res.equals("#ERR")){ return;}else{cod_prod_mx=res; }
            
            
            stato_fisico=""; 
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            // massa is reset but not read from the data here; the load movement's vessel rows do
            // not depend on it.
            massa=0;
            for (j = 0; j < ar.length(); j++)
            {
                obj = ar.getJSONObject(j); 
                stato_fisico=obj.getString("sian_cod_stato_fisico");
            }
            
            
            // The load movement uses the quantities passed in, with positive sign, unlike the
            // unloads.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto3,"","","","0",qtaKg3+"",qtaL3+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp3,titoloalcoltot3,titoloalcolpot3,titoloalcoleff3,tenore_zucchero3,"","","","","");
                
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            for (i = 0; i < table_caricoC_frab.getItems().size(); i++)
            {
                // The flag is 1 whatever getColumn_invio returns.
                flg_invio=1;
                if(((ColumnTablePoolCompleta)table_caricoC_frab.getItems().get(i)).getColumn_invio()){flg_invio=1;}
                // These rows are added without checking the unit; the counting pass counts them
                // only when the product passes the liters/kilograms test, so a product that fails
                // it gives more rows than qtot allows.
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",((ColumnTablePoolCompleta)table_caricoC_frab.getItems().get(i)).getColumn_id()+"","0","FR",prodotto3,((ColumnTablePoolCompleta)table_caricoC_frab.getItems().get(i)).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                            
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                
            }
            
            // Must match the earlier qtaIdSian check; the text here is trimmed, the earlier one is
            // not.
            if(Integer.parseInt(check_idSian.getText().trim())>0)
            {
                lastID.add(false);
                tipoSQL.add("update");
                
                boolean er=check_idSian.isSelected();
                String hj="UPDATE c_operazioni SET invio_sian_id=";
                // When selected, or not selected with the date unchanged, the id and today's date
                // are written; not selected with the date changed clears both. All branches write
                // the same update text in the first two cases.
                if(er)
                {
                    hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }
                else if(!er && controlIfChangeDate==false)
                {
                    hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }
                else if(!er && controlIfChangeDate==true)
                {
                    hj+="0,invio_sian_data='0000-00-00' ";
                }
                
                hj+="WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
          
            }
             
            String campi[];
            for (i = 0; i < docsMX.size(); i++)
            {
                // Each MX document is "sigla|serie|numero|date|tipo_mov|causale|magazzino";
                // numeric fields are parsed as doubles and floored, e.g. "12.0" gives 12.
                campi=docsMX.get(i).trim().split("\\|");

                String sigla=campi[0];
                int serie=(int)Math.floor(Double.parseDouble(campi[1]));
                int numero=(int)Math.floor(Double.parseDouble(campi[2]));
                int causale=(int)Math.floor(Double.parseDouble(campi[5])); 
                int magazzino=(int)Math.floor(Double.parseDouble(campi[6]));

                // The date field is expected to start with yyyy?mm?dd; characters 5-7 and 8-10 are
                // taken as month and day, so a shorter string throws
                // StringIndexOutOfBoundsException.
                String anno=campi[3].substring(0,4);
                String mese=campi[3].substring(5,7);
                String gg=campi[3].substring(8,10);
                String data=anno+"-"+mese+"-"+gg;
                String tipo_mov=campi[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale+"", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
                
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                
            }
            
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            
            // All commands go in one request; the server reply, or the exception text with
            // "#ERR:", is handed to the work dialog through labelWord, so wd must be set before
            // this method runs.
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + strJson);
            
            wd.labelWord=data_select;
           
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord="#ERR:"+ex.getMessage();
        }
                
    }  
    
}
