package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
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
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabSVINController implements Initializable {
    
    @FXML
    public CheckBox check_idSian;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;

    public boolean flag_modifica = false; 
    
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca4;

    WorkIndicatorDialog wd = null;
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    
    List<String> docsMX = null;
    
    int idRowSelected=0;
    
    boolean controlIfChangeDate = false;
    

    /**
     * Builds in one batch the SV operation: header, discharge of prodotto1, optional loads of
     * prodotto2 and prodotto3, load of prodotto4, per-vessel rows, linked documents and SIAN
     * update, then sends it to the server. The result or "#ERR:" message is left in wd.labelWord,
     * so wd must be set before the call.
     */
    public void insert_update(String data_operazione,String prodotto1,String prodotto2,String prodotto3,String prodotto4,double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,double qtaKg4,double qtaL4,String percigp1,String percigp4,String titoloalcoltot1,String titoloalcolpot1,String titoloalcoleff2,String note){

        try{


            int iterator=0;


            //recupero i parametri
            Double min=0.0d;
            HashMap hParam = FXMLDocumentController.util.getParameters();
            boolean cbSIAN_CONTROLLI =  Boolean.parseBoolean(hParam.get("SIAN_INVIO_VASI").toString());
            Double var_max_vin =0.0d;


            int iteratorVasca=0;
            int iteratorProdotto=0;
            double qtaKg=0.0d;

            String num_protC="";
            String data_idoC="";
            String ente_certC="";

            List<String> tipoSQL=new ArrayList<>();
            List<String> strSQL=new ArrayList<>();
            List<Integer> lenghtBidimensionalArray=new ArrayList<>();
            List<Boolean> lastID=new ArrayList<>();
            String str="";


            String data_select="";


            String tipo_ins[][]=null;
            String valore[][]=null;

            // Vessel counts come from the tables' items while the loops later read lista_1 and
            // lista_4 by index; both must hold the same rows or get(i) fails or rows are skipped.
            int size4 = table_vasca4.getItems().size();
            int size1 = table_vasca1.getItems().size();
            
            int mo=2; //movimenti
            if(flag_modifica){
                mo=3;
            }
            
            int idsi=0; //id   sian
            // check_idSian text must be an integer; a non-numeric label throws
            // NumberFormatException, which the catch does not handle.
            if(Integer.parseInt(check_idSian.getText())>0){
                idsi=1;
            }
            
            int mas=0;

            String stato_fisico="";
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1); //categoria
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

            double massa=0.0d;
            double volume_nominale=0.0d;

            // Only the last element of the SIAN array is kept; an empty array leaves massa at 0
            // and stato_fisico empty.
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }

            // un prodotto può essere considerato
            // "liquido" se massa volumica (sian) >0 e um=kg, OPPURE
            // il um corrisponde a litri

            if ((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                mas=mas+2+size1; //pezzo fisso (movimenti scarico) + pezzo variabile (numero vaso)
            }
            else{
                mas=mas+2; //pezzo fisso (movimenti scarico)
            }
            
            int mas4=0;

            stato_fisico="";
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4); //categoria
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

            massa=0.0d;
            volume_nominale=0.0d;

            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }

            // un prodotto può essere considerato
            // "liquido" se massa volumica (sian) >0 e um=kg, OPPURE
            // il um corrisponde a litri

            if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")){
                mas4=mas4+2+size4; //pezzo fisso (movimento carico) + pezzo variabile (numero vaso)
            }
            else{
                mas4=mas4+2; //pezzo fisso (movimento carico)
            }

            int prod2=0;
            // prodotto2 and prodotto3 must not be null; an empty string means the by-product is
            // absent.
            if(!prodotto2.equals("")){
                prod2=1;
            }
            
            int prod3=0;
            if(!prodotto3.equals("")){
                prod3=1;
            }

            // Rows in tipo_ins/valore, one per SQL step: mo covers the c_operazioni insert and SET
            // @id_oper (plus the DELETE when flag_modifica), mas covers the discharge movement and
            // its SET @id_mov plus one row per vessel of table 1, mas4 the same for the final
            // product and table 4, prod2/prod3 the optional by-products, docsMX one row each, idsi
            // the final UPDATE. Adding a step without raising this count overflows the array.
            int towt = (prod2+prod3+mas4+mo)+docsMX.size()+idsi+mas;

            tipo_ins=new String[towt][35];
            valore = new String[towt][35];
            
            
            // In edit mode the old operation row is removed first in the same batch, then
            // rewritten as a new insert.
            if(flag_modifica){
                strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected); 
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                lenghtBidimensionalArray.add(0);
                iterator++;
                
            } 

            //inizio query
            //insert c_operazioni
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"SV",data_operazione,"0","","0","0","0","0","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM,"",note,"1","","","","0","","","","");
            // Each sqlUtil call refills its shared lists; they are copied right away because the
            // next call replaces them.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            // Captures the new c_operazioni id so later movement rows can refer to it through
            // @id_oper.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            String cod_prod_mx="";
            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if(!res.equals("#ERR")){
                cod_prod_mx = res.replace("null", "");
            }

            stato_fisico="";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1); //categoria
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

            massa=0.0d;
            volume_nominale=0.0d;

            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }

            // Discharge is stored with negative kg and litres; e.g. qtaKg1 = 100 becomes "-100.0".
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto1,"","","","",(-1.0*qtaKg1)+"",(-1.0*qtaL1)+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp1,titoloalcoltot1,titoloalcolpot1,"","","","","","","");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;


            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov links the following vessel rows to the discharge movement just inserted.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            // massa and um still hold prodotto1's values, reread above, so this matches the count
            // in mas.
            if ((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                for(int i=0;i<size1;i++){
                    int flg_invio=0;

                    if(lista_1.get(i).getColumn_invio()){
                        flg_invio=1;
                    }

                    // Vessel quantity is negated like the discharge: 50 L becomes "-50.0".
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_1.get(i).getColumn_id()+"","0","SV",prodotto1,(-1.0*lista_1.get(i).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            if(!prodotto2.equals("")){

                cod_prod_mx="";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                if(!res.equals("#ERR")){
                    cod_prod_mx = res.replace("null", "");
                }

                stato_fisico="";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                // Load movements for optional products carry positive quantities; codes I1, I2 and
                // F tag which slot they fill.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto2,"","","","",qtaKg2+"",qtaL2+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","","","",titoloalcoleff2,"","","","","","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            if(!prodotto3.equals("")){

                cod_prod_mx="";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
                if(!res.equals("#ERR")){
                    cod_prod_mx = res.replace("null", "");
                }

                stato_fisico="";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto3,"","","","",qtaKg3+"",qtaL3+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I2","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","","","","","","","","","","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            cod_prod_mx="";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto4);
            if(!res.equals("#ERR")){
                cod_prod_mx = res.replace("null", "");
            }

            stato_fisico="";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);

            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4); //categoria
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

            massa=0.0d;
            volume_nominale=0.0d;

            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }

            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto4,"","","","",qtaKg4+"",qtaL4+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp4,"","","","","","","","","");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;


            lastID.add(false);
            tipoSQL.add("insert");
            // Resets @id_mov to the final-product movement so table 4 vessel rows point to the
            // load, not the discharge.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            // massa and um now refer to prodotto4, reloaded just above.
            if ((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                for(int i=0;i<size4;i++){
                    int flg_invio=0;

                    if(lista_4.get(i).getColumn_invio()){
                        flg_invio=1;
                    }

                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_4.get(i).getColumn_id()+"","0","SV",prodotto4,lista_4.get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
            for(int i=0;i<docsMX.size();i++){
                // Each document is a pipe-separated record: sigla, serie, numero, date, tipo_mov,
                // causale, magazzino. Numbers may come as decimals, e.g. "3.0" becomes 3.
                String[] campi = docsMX.get(i).trim().split("\\|");
                String sigla=campi[0];
                int serie=(int) Math.floor(Double.parseDouble(campi[1]));
                int numero=(int) Math.floor(Double.parseDouble(campi[2]));
                int causale=(int) Math.floor(Double.parseDouble(campi[5]));
                int magazzino=(int) Math.floor(Double.parseDouble(campi[6]));

                // The date field must start in yyyy-MM-dd form; shorter text throws
                // StringIndexOutOfBoundsException.
                String anno = campi[3].substring(0, 4);
                String mese = campi[3].substring(5,7);
                String gg = campi[3].substring(8,10);
                String data = anno + "-" + mese + "-" + gg;

                String tipo_mov=campi[4];

                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_oper",sigla,serie+"",numero+"",data,causale+"",magazzino+"","","","","","","","","","","","","","",tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
            
            // Same condition as idsi, so this row is counted in towt only when it is written.
            if(Integer.parseInt(check_idSian.getText().trim())>0){ //id sian presente
                
                lastID.add(false);
                tipoSQL.add("update");
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                // Checked, or unchecked with the date unchanged, keeps the SIAN id with today's
                // date; unchecked after a date change clears it to 0 and a zero date.
                if(er){
                    hj=hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                   
                }
                else if(!er && !controlIfChangeDate){
                    hj=hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }
                else if(!er && controlIfChangeDate){
                    hj=hj+"0,invio_sian_data='0000-00-00' ";
                }
                hj=hj+"WHERE id=@id_oper";                
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;
            }

            
            // All steps are sent together; tipoSQL, strSQL, lastID and lenghtBidimensionalArray
            // must stay aligned index by index with the rows of tipo_ins and valore.
            String strJson =  FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL,tipo_ins,valore, lastID, lenghtBidimensionalArray);


            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);


            wd.labelWord=data_select;

       }catch(IOException | URISyntaxException | JSONException ex){

           wd.labelWord="#ERR:"+ex.getMessage();

       }
    
    }


}
