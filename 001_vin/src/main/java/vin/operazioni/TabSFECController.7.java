package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabSFECController implements Initializable {

    @FXML
    public CheckBox check_idSian;
    
    ObservableList< ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList< ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    
    @FXML private TableView< ColumnTablePoolCompleta> table_1;
    @FXML private TableView< ColumnTablePoolCompleta> table_3;   
    
    List<String> docsMX = null;
    
    int idRowSelected = 0;
    public boolean flag_modifica = false;
    
    boolean controlIfChangeDate = false;
            
    WorkIndicatorDialog wd = null;
    
    /*
     * Builds the list of database statements for the operation, from the product tables and the
     * document list, sends them to the server and shows the reply or the error in the dialog.
     */
     public void insert_update(String ente_cert1, String data_ido1, String num_prot1,
            String data_operazione,
            String prodotto2,String prodotto1, double qtaKg1, double qtaL1, double qtaKg2, double qtaL2,double qtaKg3, double qtaL3, 
             String percigp1, String note
     ) {
        try {
            int iterator = 0;
            Double prj = 0.0;
            
            HashMap map = FXMLDocumentController.util.getParameters();                
            boolean flg_transfer = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            
            Double resto = 0.0;
            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            
            double qtaKg = 0.0;
            
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";
            
            List<String> tipoSQL  = new ArrayList<>();
            List<String> strSQL   = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID  = new ArrayList<>();
            String str = "",data_select = "";
            
            String[][] tipo_ins = null;
            String[][] valore = null;
            
            int size1 = table_1.getItems().size();
            int size3 = table_3.getItems().size();
            
            int mo = 2;
            if (flag_modifica) {
                mo = 3;
            }
            
            int idsi = 0;
            // A positive number in the checkbox text means a SIAN id exists, so one extra slot is
            // reserved for the UPDATE added near the end; the text must parse as an integer or
            // NumberFormatException escapes the catch.
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                idsi = 1;
            }
            
            int mas1 = 0;
            int mas2 = 0;
            int mas3 = 0;
            
            String stato_fisico = "";
            String categoria    = "";
            String um           = "";
            String sian         = "";
            JSONArray ar        = null;
          
            double massa = 0.0;
            double volume_nominale = 0.0;
            String prodotto = prodotto1;
            
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;volume_nominale = 0.0;
            // Only the last element of the SIAN array is kept; with an empty array massa stays 0,
            // so only a litre unit can count vessel rows.
            for (int j = 0;j < ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // Because && binds tighter than ||, this reads (massa > 0 and unit kg) or unit l; a
            // litre product counts its vessel rows even with no density. The same grouping must
            // stay in step with the test that later writes the vessel rows, or the arrays come out
            // the wrong size.
            if (massa > 0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                // Two slots for the outgoing movement and its id capture, plus one per table_1
                // vessel row written for it.
                mas1 += 2 + size1;
            } else {
                mas1 += 2;
            }
            if (!prodotto2.equals("")) {
                mas2++;
            }
            for (int i = 0;i < size3;i++) {
                prodotto = ((ColumnTablePoolCompleta) table_3.getItems().get(i)).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0.0;volume_nominale = 0.0;
                for (int j = 0;j < ar.length();j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (massa > 0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                    // Three slots: movement insert, id capture and one vessel row; otherwise the
                    // vessel row is skipped but the id capture is still written, so 2 would be one
                    // short.
                    mas3 += 3;
                } else {
                    mas3 += 2;
                }
            }
            
            // The row count must cover every slot the method fills: 2 for the operation insert and
            // its id capture (3 when editing adds the delete), one per document, one for the SIAN
            // update, mas1/mas2/mas3 for the products. Example: editing, 2 documents, SIAN id set,
            // a litre product with 3 table_1 rows, prodotto2 set and one litre row in table_3
            // gives 3+2+1+5+1+3 = 15 rows.
            int towt = mo+docsMX.size() + idsi+ mas1+mas2+mas3;
            
            //bidimensional
            tipo_ins = new String[towt][35];
            valore = new String[towt][35];
            
            if (flag_modifica) {
                // When editing, the old operation is deleted first and the whole set is written
                // again under a new id.
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                // Statements with no bound values still take a row with an empty first cell and a
                // length of 0, so that every list keeps one entry per statement.
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }
            
            FXMLDocumentController.sqlUtil.insert_c_operazioni(
                    FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF, "SF", data_operazione, "0"
                                                           ,                   "",
                                                           "0",               "0",
                                                           "0",                   "0",
                     "", "", "",
                    "", "",  "", "", "",
                    "",           "",        "",
                    "", "", "",                 "", "0",  FXMLDocumentController.GLOBAL_CODCOMM,
                    "", note, "1", "", "", "", "0", "", "", "", "");
            // sqlUtil leaves the statement it just built in its own lists; copying them right
            // after each call keeps strSQL, tipoSQL, lastID and the length list index-aligned with
            // the tipo_ins/valore rows.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            // Captures the new operation id in a session variable; every later movement and the
            // SIAN update refer to @id_oper, so this must run right after the operation insert and
            // before any of them.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            
                String cod_prod_mx = "";
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
                // "#ERR" from the lookup ends the method without sending anything; the literal
                // text "null" is stripped so a missing code becomes empty.
                if (!res.equals("#ERR")) {
                    cod_prod_mx = res.replace("null", "");
                    stato_fisico = "";
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    massa = 0.0;
                    for (int j = 0; j < ar.length(); j++) {
                        JSONObject obj = ar.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                    
                   
                    FXMLDocumentController.sqlUtil.insert_c_movimenti(
                            FXMLDocumentController.GLOBAL_AZIENDA, 
                            FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", 
                            prodotto1, num_prot1,
                            ente_cert1, data_ido1, "0", (-1.0 * qtaKg1) + "", (-1.0 * qtaL1) + "", 
                            stato_fisico, 
                            FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, 
                            cod_prod_mx, "", percigp1, "",
                            "", "", "", "", "","","","");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;

                    lastID.add(false);
                    tipoSQL.add("insert");
                    // Captures this movement id for the vessel rows that follow; each table_3 row
                    // resets it, so its vessel row must come before the next movement.
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;

                        // Same grouping as the sizing test: a litre unit always writes the vessel
                        // rows, kg only with a positive density.
                        if (um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa > 0.0) {
                            for (int i = 0; i < size1; i++) {
                                int flg_invio = 0;
                                // lista_1 is read by the same index as table_1 rows, so the two
                                // lists must hold the rows in the same order.
                                if (lista_1.get(i).getColumn_invio()) {
                                    flg_invio = 1;
                                }
                                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                        FXMLDocumentController.GLOBAL_AZIENDA,
                                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", table_1.getItems().get(i).getColumn_id() + "",
                                        "0", "SF", prodotto1, (-1.0 * table_1.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                                        flg_invio + "");
                                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                                iterator++;

                            }
                        }
                    if (!prodotto2.equals("")) {
                        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                        if (res.equals("#ERR")) {
                            // Returning here drops every statement built so far; nothing reaches
                            // the server.
                            return; 
                        }
                        cod_prod_mx = res.replace("null", "");
                        FXMLDocumentController.sqlUtil.insert_c_movimenti(
                                FXMLDocumentController.GLOBAL_AZIENDA, 
                                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", 
                                prodotto2, "",
                                "", "", "0", qtaKg2 + "", qtaL2 + "", 
                                stato_fisico, 
                                FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM, 
                                cod_prod_mx, "", "", "",
                                "", "", "", "", "","","","");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;

                    }
                    for (int i = 0; i < size3; i++) {
                        cod_prod_mx = "";
                        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(table_3.getItems().get(i).getColumn_prodotto());
                        if (res.equals("#ERR")) {
                          return;
                        }
                        cod_prod_mx = res.replace("null", "");
                        stato_fisico = "";
                        prodotto = ((ColumnTablePoolCompleta) table_3.getItems().get(i)).getColumn_prodotto();
                        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_3.getItems().get(i).getColumn_prodotto());
                        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        massa = 0.0;
                        for (int j = 0; j < ar.length(); j++) {
                            JSONObject obj = ar.getJSONObject(j);
                            stato_fisico = obj.getString("sian_cod_stato_fisico");
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                        String tenore = "";
                        if (table_3.getItems().get(i).getColumn_tenorezucchero() != null) {
                            tenore = table_3.getItems().get(i).getColumn_tenorezucchero().getCodice();
                        }

                        String data_ido3 = "";
                        
                        Date ddo = ((ColumnTablePoolCompleta) table_3.getItems().get(i)).getColumn_dataido();
                        if (ddo != null) {
                            data_ido3 = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                        }

                        CodiceDescrizione rtw = ((ColumnTablePoolCompleta) table_3.getItems().get(i)).getColumn_entecert();
                        String ente3 = "";
                        if (rtw != null) {
                            ente3 = rtw.getDescrizione();
                        }

                        FXMLDocumentController.sqlUtil.insert_c_movimenti(
                                FXMLDocumentController.GLOBAL_AZIENDA, 
                                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", 
                                prodotto, table_3.getItems().get(i).getColumn_numprot(),
                                ente3, data_ido3, "0", table_3.getItems().get(i).getColumn_qtaKg() + "", table_3.getItems().get(i).getColumn_qtaL() + "",
                                "1", 
                                FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM, 
                                cod_prod_mx, "", table_3.getItems().get(i).getColumn_percigp(),
                                table_3.getItems().get(i).getColumn_titoloalcoltot(),table_3.getItems().get(i).getColumn_titoloalcolpot(),table_3.getItems().get(i).getColumn_titoloalcoleff(),tenore, "", "", "", "","");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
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

                        
                        if (um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa > 0.0) {
                            int flg_invio=0;
                            // lista_3 must line up index by index with table_3.
                            if(lista_3.get(i).getColumn_invio()){
                                flg_invio=1;
                            }
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                    FXMLDocumentController.GLOBAL_AZIENDA, 
                                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", table_3.getItems().get(i).getColumn_id() + "", 
                                    "0", "SF", prodotto, table_3.getItems().get(i).getColumn_qtaL() + "", 
                                    FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator++;
                        }
                    }
                    if(Integer.parseInt(check_idSian.getText().trim())>0){
                        lastID.add(false);
                        tipoSQL.add("update");
                        boolean er=check_idSian.isSelected();
                        String hj="UPDATE c_operazioni SET invio_sian_id=";
                        if(er){
                            // A selected box stamps the SIAN id with today's date, as does an
                            // unselected box while the date flag is unset; only unselected with
                            // the flag set clears the id and writes a zero date.
                            hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                        }else{
                            if(!er && !controlIfChangeDate){
                                //NON è stato cambiato, data invio SIAN
                                hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                            }else{
                                if(!er && controlIfChangeDate){
                                    hj+="0,invio_sian_data='0000-00-00' ";
                                }
                            }
                        }
                        // Targets the operation inserted above through @id_oper, not
                        // idRowSelected, since an edited row has been deleted and recreated.
                        hj+="WHERE id=@id_oper";
                        strSQL.add(hj);
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;
                    }

                    for (int i = 0; i < docsMX.size(); i++) {
                        // Each document is a pipe-separated record: code, series, number, date,
                        // movement type, reason, warehouse. Numbers may arrive as decimals and are
                        // floored, e.g. "12.0" becomes 12.
                        String[] a = docsMX.get(i).trim().split("\\|");
                        String sigla = a[0];
                        int serie = (int) Math.floor(Double.parseDouble(a[1]));
                        int numero = (int) Math.floor(Double.parseDouble(a[2]));
                        int causale = (int) Math.floor(Double.parseDouble(a[5]));
                        int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                        // The date field must start with yyyy-MM-dd; characters 0-4, 5-7 and 8-10
                        // are cut out and joined again, so a shorter field throws
                        // StringIndexOutOfBoundsException, which is not caught here.
                        String anno = a[3].substring(0, 4);
                        String mese = a[3].substring(5, 7);
                        String gg = a[3].substring(8, 10);
                        String data = anno + "-" + mese + "-" + gg;
                        String tipo_mov = a[4];

                        FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                FXMLDocumentController.GLOBAL_ICQRF,
                                "@id_oper", sigla, serie + "", 
                                numero + "", data,
                                causale + "", magazzino
                                + "", "", "",
                                "", "", "", "",
                                "", "", "",
                                "", "", "", "",
                                tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);

                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;

                    }
                                         
                    // All statements travel in one request, in list order, so the id captures run
                    // before the statements that use them.
                    String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                            FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                    // The server reply, or the exception message below, is shown through the work
                    // dialog label; wd must be set before this method runs.
                    wd.labelWord=data_select;
                    
                } else {
                    return;
                }
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord=ex.getMessage();
        }
    }
}
