package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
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

public class TabACETController implements Initializable {

// <editor-fold defaultstate="collapsed" desc=" GUI TabScene "> 
    @FXML
    public CheckBox check_idSian;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca4;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" variabili inizializzate e struppiate "> 
    public boolean flag_modifica = false;
    WorkIndicatorDialog wd = null;
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    List<String> docsMX = null;
    int idRowSelected = 0;
    boolean controlIfChangeDate = false;
// </editor-fold>

    public boolean insert_update(String data_operazione, String prodotto2, String prodotto4, String prodotto3,
            double qtaKg1, double qtaL1, double qtaKg4, double qtaL4, double qtaKg3, double qtaL3,
            String titoloalcolpot4, String titoloalcoleff4, String grado_acidita4, String montegradi4, String note)
            throws IOException, JSONException, FileNotFoundException, URISyntaxException {
         
        int iterator = 0;
        boolean rt = false;
        // Parameters are loaded before the shared sqlUtil builders are used below.
        FXMLDocumentController.util.getParameters();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String sqlText = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        int size1 = table_vasca1.getItems().size(); // <= esce dal tank
        int size4 = table_vasca4.getItems().size(); // <= entra nel tank
        int size3 = table_vasca3.getItems().size(); // <= esce dal tank

        // <editor-fold defaultstate="collapsed" desc=" MOVIMENTI VASCA 1 " > 
        //-------------------- 
        int mo = 2;
        if (this.flag_modifica) {
            mo = 3;
        }

        int idsi = 0;
        // check_idSian's text must parse as an integer, else NumberFormatException before anything
        // is sent; a positive value adds the final invio_sian UPDATE row.
        if (Integer.parseInt(this.check_idSian.getText()) > 0) {
            idsi = 1;
        }

        //-----------------------------------------------
        //entra nella vasca 4
        int mas2 = 0;
        double massa, volume_nominale;
        massa = volume_nominale = 0.0;
        String stato_fisico = "";
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4);
        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        // When the SIAN array has several entries only the last one's values survive; an empty
        // array leaves massa at 0 and stato_fisico empty.
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        // Precedence makes this (massa > 0 && unit is kg) || unit is l, so litre products always
        // count vessel rows; the same condition is repeated before each vessel write and must
        // match here or the row count drifts.
        if (massa > 0 && um.toLowerCase().equals("kg")
                || um.toLowerCase().equals("l")) {
            // Tank 4 needs its F movement, its @id_mov SET and one vessel row per item of
            // table_vasca4; sized from size4 although the loop below iterates lista_4, so both
            // lists must stay the same length.
            mas2 = mas2 + 2 + size4;//scarico generico + scaricod di ogni vaso entrato
        } else {
            mas2 = mas2 + 2;//scarico generico + scarico del vaso cisterna in vaso vinario
        }

        //-----------------------------------------------
        //uscita dalla vasca 1
        int mas = 0;
        for (int i = 0; i < size1; i++) {

            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (massa > 0 && um.toLowerCase().equals("kg")
                    || um.toLowerCase().equals("l")) {
                // Each tank 1 row uses an S movement, an @id_mov SET and, when volumetric, one
                // vessel row; this must mirror the body of the loop over size1 below.
                mas = mas + 3;//scarico generico + id movimento + scarico da vasca
            } else {
                mas = mas + 2;//scarico generico + id movimento
            }
        }

        //-----------------------------------------------
        //esce dalla vasca 3
        int mas3 = 0;
        if (!prodotto3.equals("")) {
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (massa > 0 && um.toLowerCase().equals("kg")
                    || um.toLowerCase().equals("l")) {
                // Sized from size3 but the vessel loop below reads lista_3, so lista_3 must hold
                // at least size3 items.
                mas3 = mas3 + 2 + size3;//scarico generico + scaricod di ogni vaso
            } else {
                mas3 = mas3 + 2;//scarico generico + id movimento
            }
        }
        //-----------------------------------------------
        //vasca 2
        int mas4 = 0;
        if (prodotto2.equals("")) {
            mas4 = 0;
        } else {
            mas4 = 1;
        }

        // The row count must equal the number of iterator++ steps below, otherwise tipo_ins/valore
        // overflow with ArrayIndexOutOfBoundsException or carry null trailing rows. mo covers the
        // optional DELETE, the c_operazioni insert and the @id_oper SET (2, or 3 when editing);
        // idsi covers the final UPDATE; docsMX.size() covers one row per MX document. Example:
        // editing, size1=2 both volumetric, size4=3 volumetric, prodotto3 empty, prodotto2 set,
        // one MX doc, id sent: 5+3+1+1+6+0+1 = 17.
        int towt = mas2 + mo + this.docsMX.size() + idsi + mas + mas3 + mas4;
        tipo_ins = new String[towt][40];
        valore = new String[towt][40];

        //-------------------- 
        if (this.flag_modifica) {
            // Editing is done by deleting the old operation and reinserting it whole inside the
            // same batch, so the delete must come first.
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + this.idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";

            lenghtBidimensionalArray.add(0);
            iterator++;
        } //-------------------- 
        FXMLDocumentController.sqlUtil.insert_c_operazioni(
                FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                "AC",
                data_operazione,
                "0", "",
                "0", "0", "0", "0",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "0", FXMLDocumentController.GLOBAL_CODCOMM,
                "", note, "1", "", "", "", "0", "", "", "", "");
        // Each sqlUtil insert_* call leaves its statement in sqlUtil's shared lists; they are
        // copied right after the call because the next call replaces them. The four lists and the
        // two arrays must advance in step, one entry per statement.
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        //-------------------- 
        lastID.add(false);
        tipoSQL.add("insert");
        // Later movements reference @id_oper, so this SET must immediately follow the c_operazioni
        // insert and run in the same session on the server.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        String cod_prod_mx = "";
        String res = "";

        for (int k = 0; k < size1; k++) {
            //scarico da vasca 1

            String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
            //gestione entità MX
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if (!res.equals("#ERR")) {
                // If the lookup fails, cod_prod_mx keeps the value from the previous product
                // rather than being cleared.
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            //--------------------
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            // Quantities are negated because this is an outflow (S) from tank 1.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto1,
                    "", "", "",
                    "0",
                    (-1.0 * table_vasca1.getItems().get(k).getColumn_qtaKg()) + "",
                    (-1.0 * table_vasca1.getItems().get(k).getColumn_qtaL()) + "",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "B",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx,
                    "",
                    table_vasca1.getItems().get(k).getColumn_percigp(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcolpot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),
                    "",
                    table_vasca1.getItems().get(k).getColumn_gradoacidita(),
                    table_vasca1.getItems().get(k).getColumn_montegradi(), "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //-------------------- 
            lastID.add(false);
            tipoSQL.add("insert");
            // Overwrites @id_mov so the vessel row below attaches to this movement; each
            // movement's vessel rows must be written before the next SET.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            if (massa > 0 && um.toLowerCase().equals("kg")
                    || um.toLowerCase().equals("l")) {
                //Write table gen_vasi_vinari_mov
                //flg_invio or not
                int flg_invio = 0;
                // flg_invio is sent as "1" or "0".
                if (table_vasca1.getItems().get(k).getColumn_invio()) {
                    flg_invio = 1;
                }
                //con entita mx stesso codice vino

                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        table_vasca1.getItems().get(k).getColumn_id() + "",
                        "0", "AC", prodotto1,
                        (-1.0 * table_vasca1.getItems().get(k).getColumn_qtaL()) + "",
                        FXMLDocumentController.GLOBAL_ICQRF,
                        FXMLDocumentController.GLOBAL_CODCOMM,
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
        // Tank 2 gets a zero-quantity movement with no @id_mov SET and no vessel rows, matching
        // mas4 = 1. Its stato_fisico is whatever the last tank 1 lookup left, or empty if
        // table_vasca1 is empty.
        if (!prodotto2.equals("")) {
            //movimento vasca 2
            FXMLDocumentController.sqlUtil.insert_c_movimenti(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto2,
                    "", "", "",
                    "0",
                    "0",
                    "0",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "I1",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    "", "", "", "", "", "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }
        // </editor-fold> 

        // <editor-fold defaultstate="collapsed" desc=" MOVIMENTI VASCA 3 " > 
        if (!prodotto3.equals("")) {
            //con entita mx shift codice vino                    
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            //------
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            //--------------------  
            FXMLDocumentController.sqlUtil.insert_c_movimenti(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto3,
                    "", "",
                    "",
                    "0",
                    (-1 * qtaKg3) + "",
                    (-1 * qtaL3) + "",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "I2",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //-------------------- 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;                    

            if (massa > 0 && um.toLowerCase().equals("kg")
                    || um.toLowerCase().equals("l")) {
                
                // Outflow from each tank 3 vessel is negated litres, recorded against the tank 3
                // movement's @id_mov.
                for (int i = 0; i < size3; i++) {
                    //scarico dal vaso con es                
                    int flg_invio = 0;
                    if (lista_3.get(i).getColumn_invio()) {
                        flg_invio = 1;
                    }
                    
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                            FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_mov",
                            lista_3.get(i).getColumn_id() + "",
                            "0", "AC", prodotto3,
                            (-1.0 * lista_3.get(i).getColumn_qtaL()) + "",
                            FXMLDocumentController.GLOBAL_ICQRF,
                            FXMLDocumentController.GLOBAL_CODCOMM,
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

        }// </editor-fold> 

        ///carico nella vasca 4
        // <editor-fold defaultstate="collapsed" desc=" MOVIMENTI VASCA 4 " > 
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto4);
        if (!res.equals("#ERR")) {
            cod_prod_mx = res.replace("null", "");
        }
        stato_fisico = "";
        //--------------------
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0.0;
        volume_nominale = 0.0;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        
        // Inflow (C) into tank 4 with positive quantities and the analytical values passed in for
        // the resulting product.
        FXMLDocumentController.sqlUtil.insert_c_movimenti(
                FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                "@id_oper",
                "C",
                prodotto4,
                "", "", "",
                "0",
                qtaKg4 + "",
                qtaL4 + "",
                stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF,
                "F",
                "0",
                FXMLDocumentController.GLOBAL_CODCOMM,
                cod_prod_mx,
                "", "",
                "", titoloalcolpot4,
                titoloalcoleff4, "",
                grado_acidita4,
                montegradi4,
                "", "", "");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        //-------------------- 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        // Vessel quantities are positive here because product enters tank 4.
        if (massa > 0 && um.toLowerCase().equals("kg")
                || um.toLowerCase().equals("l")) {
            for (int i = 0; i < size4; i++) {
                //carico dal vaso solo se presente                
                //Write table gen_vasi_vinari_mov
                //flg_invio or not
                int flg_invio = 0;
                if (lista_4.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                //con entita mx stesso codice vino                                          
                
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                        FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        lista_4.get(i).getColumn_id() + "",
                        "0", "AC", prodotto4,
                        lista_4.get(i).getColumn_qtaL() + "",
                        FXMLDocumentController.GLOBAL_ICQRF,
                        FXMLDocumentController.GLOBAL_CODCOMM,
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

        // </editor-fold>
        //documenti entita MX: sigla|serie|numero|data|tipo_mov|causale|magazzino
        for (int i = 0; i < docsMX.size(); i++) {
            // Each line must be sigla|serie|numero|data|tipo_mov|causale|magazzino; fewer fields
            // throw ArrayIndexOutOfBoundsException and non-numeric fields throw
            // NumberFormatException.
            String[] trArray = docsMX.get(i).trim().split("\\|");//riga rapporto trasformazione
            String sigla = trArray[0];
            // Numbers may arrive as decimals such as "3.0"; they are truncated to int.
            int serie = (int) Math.floor(Double.parseDouble(trArray[1]));
            int numero = (int) Math.floor(Double.parseDouble(trArray[2]));
            int causale = (int) Math.floor(Double.parseDouble(trArray[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(trArray[6]));
            // The date must start with yyyy-MM-dd; only those first ten characters are kept, so
            // any time part is dropped.
            String anno = trArray[3].substring(0, 4);//2018
            String mese = trArray[3].substring(5, 7);//2018-05-24 --> 05
            String gg = trArray[3].substring(8, 10);//2018-05-24 --> 24
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = trArray[4];
            
            //scarico
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "@id_oper",//associato all'operazione
                    sigla,
                    serie + "",
                    numero + "",
                    data,
                    causale + "",
                    magazzino + "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    tipo_mov,
                    FXMLDocumentController.GLOBAL_CODCOMM);

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

        }
//-------------------- 
        if (Integer.parseInt(this.check_idSian.getText().trim()) > 0) {
            lastID.add(false);
            tipoSQL.add("update");
            boolean er = this.check_idSian.isSelected();
            String hj = "UPDATE c_operazioni SET invio_sian_id=";
            // Selected, or unselected with the date unchanged, both store the id with today's
            // date; only unselected with a changed date resets the id to 0 and the date to
            // 0000-00-00.
            if (er) {
                //metti id invio e data invio attuale
                hj = hj + Integer.parseInt(this.check_idSian.getText())
                        + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (!er && !this.controlIfChangeDate) {
                //metti id invio e data invio attuale
                hj = hj + Integer.parseInt(this.check_idSian.getText())
                        + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (!er && this.controlIfChangeDate) {
                //azzera id invio e data invio
                hj = hj + "0,invio_sian_data='0000-00-00' ";
            }
            // The update targets the operation just inserted, via @id_oper.
            hj = hj + "WHERE id=@id_oper";
            strSQL.add(hj);

            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
        }

        // All statements go in one request so the server can run them together and share @id_oper
        // and @id_mov between them.
        String strJson = FXMLDocumentController.util.makeStringJsonDB(
                "ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        // wd must be set before this call or a NullPointerException follows; the server reply is
        // shown there.
        wd.labelWord = data_select;

        // rt is never changed, so this method always returns false; callers read the outcome from
        // wd.labelWord.
        return rt;
    }
}
