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

public class TabDOLCController implements Initializable {

    @FXML
    public CheckBox check_idSian;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;

    public boolean flag_modifica = false;
    /**
     * This must be set before insert_update runs. Its size is read when sizing the arrays, and
     * each entry becomes one c_movimenti_mx row.
     */
    List<String> docsMX = null;
    int idRowSelected = 0; //id della operazione che sto modificando

    /**
     * When true and the SIAN box is not checked, the SIAN id is cleared on saving.
     */
    boolean controlIfChangeDate=false; //controllo se cambio data e se blocco invio di sicurezza (retrodatare)

    WorkIndicatorDialog wd = null;  //gestisco la rotellina di caricamento

    /**
     * Inserisce i movimenti e l'operazione nel database se possibile
     *
     */
    public void insert_update(String data_operazione, String prodotto1, String prodotto3, double qtaKg1, double qtaL1, String percigp1, String titoloalcoltot1, String num_prot1, String data_ido1, String ente_cert1, String num_prot3, String data_ido3, String ente_cert3, double qtaKg3, double qtaL3, String percigp3, String titoloalcoltot3, String note) {
        String data_select = "";
        try {
            int iterator = 0; //conta il numero iterazioni
            int flg;
            Double actualQTA = 0.0;

            HashMap map = FXMLDocumentController.util.getParameters();
            boolean sian_vasi = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString()); //invio vasi vinari a Sian?
            Double totVol = 0.0;
            int iteratorVasca=0;
            int iteratorProdotto=0;
            double qtaKg=0.0;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;

            int size3 = table_vasca3.getItems().size(); //verso le vasche
            int size2 = table_vasca2.getItems().size(); //dalle vasche
            int size1 = table_vasca1.getItems().size(); //da piazzola


            // The base rows are the operation insert and the SET @id_oper row. Editing adds the
            // DELETE of the old operation.
            int mo = 2; //se update 3 altrimenti insert il flusso è diverso
            if (flag_modifica) {
                mo = 3;
            }
            int idsi = 0;
            // The label text must parse as an integer, otherwise NumberFormatException is thrown,
            // and it is not in the caught exceptions.
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                idsi = 1;
            }
            int mas = 0;
            String stato_fisico = "";
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            double massa = 0;
            double volume_nominale = 0;
            // If the SIAN array has several objects, the last one wins. If it is empty, massa
            // stays 0 and stato_fisico stays empty, so only litre products produce detail rows.
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // This rule must match the one at line 234: detail rows are written for Kg products
            // with a positive massa volumica, and for products in litres whatever their massa. One
            // movement plus its SET row always counts as 2.
            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica e l'unità di misura è Kg produce sia il movimento che le righe su c_gen_vasi_vinari_mov
                mas = mas + 2 + size1;
            } else {
                mas = mas + 2;   //altrimenti solo il movimento al sian
            }


            int mas2 = 0;
            for (int i = 0; i < size2; i++) {
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                    massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                // Each row of table 2 gets its own movement and SET @id_mov, so the detail adds at
                // most one row per item, not size2 at once. This must match the check at line 300.
                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica produce sia il movimento che le righe su c_gen_vasi_vinari_mov
                    mas2 = mas2 + 3;
                } else {
                    mas2 = mas2 + 2;   //altrimenti solo il movimento al sian
                }
            }


            int mas3 = 0;
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3 );
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3 );
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // Same rule as line 365. For the loading movement, each row of table 3 adds one detail
            // row.
            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica produce sia il movimento che le righe su c_gen_vasi_vinari_mov
                mas3 = mas3 + 2 + size3;
            } else {
                mas3 = mas3 + 2;   //altrimenti solo il movimento al sian
            }


            // The row count must equal the number of times iterator is advanced below, or an
            // ArrayIndexOutOfBoundsException is thrown. mo counts the operation insert and its SET
            // @id_oper, plus the DELETE when editing. mas, mas2 and mas3 count the movements,
            // their SET @id_mov and any tank detail rows. docsMX adds one row per document, and
            // idsi adds the SIAN update. For example, a new insert where table 1 has 2 tanks with
            // detail, table 2 has 1 row with detail and table 3 has no detail, with 1 document and
            // no SIAN id: 4+3+2+2+1+0 = 12 rows.
            int towt= mas2+ mas3 + mo + (docsMX.size()) + idsi + mas; 

            tipo_ins=new String[towt][35];//creo spazio all'array
            valore=new String[towt][35];
            String hj;

            /* cancello i record fatti in precedenza con lo stesso id operazione
            (* Se non esce nessun id da cancellare non fa nulla) */
            if (flag_modifica) {
                // When editing, the old operation is deleted and everything is inserted again, in
                // the same request, before the new operation.
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }

            //genera query x inserire l'operazione
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                    "DO", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1",
                    "", "", "", "0", "", "", "", "");
            
            // This assumes the sqlUtil lists hold only the statement just generated by the last
            // insert_* call. strSQL, tipoSQL, lastID, lenghtBidimensionalArray and the rows of
            // tipo_ins/valore must stay aligned one-to-one.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
           
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;


            lastID.add(false);
            tipoSQL.add("insert");
            // LAST_INSERT_ID is saved right after the operation insert. Later movement inserts
            // overwrite it, and every movement and MX document refers to @id_oper.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            //AGGIORNA QUERY PER INSERIRE MOVIMENTO DA TAB1
            String cod_prod_mx = "";
            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            // "#ERR" leaves the MX code empty. A literal "null" in the result is removed.
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null","");
            }
            //controllo se ha massa volumica
            stato_fisico="";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            //FACCIO UN INSERT X SCARICO S DA TABELLA 1
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, num_prot1, ente_cert1,
                    data_ido1, "0", (-1.0 * qtaKg1) + "",
                    (-1.0 * qtaL1) + "",stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "", percigp1, titoloalcoltot1, "", "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;


            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov is saved before the detail rows, so that the tank rows point to this
            // unloading movement.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica scrive dettaglio malo
                // One detail row per tank of table 1, with the litres negated. Column_invio sets
                // whether that row is sent to SIAN.
                for (int i = 0; i < size1; i++) {
                    flg = 0; //se 1 invia a sian
                    if (table_vasca1.getItems().get(i).getColumn_invio()) {
                        flg = 1;
                    }

                    //genera query
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_vasca1.getItems().get(i).getColumn_id()+"", "0", "DO", prodotto1,
                            (-1.0 * table_vasca1.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                            flg + ""); //Inserisco il dettaglio
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            // Every row of table 2 is an independent unloading. Its product is looked up again for
            // each row, because it can differ from prodotto1.
            for (int k = 0; k < size2; k++) {
                //AGGIORNA QUERY PER INSERIRE MOVIMENTO DA TAB
                cod_prod_mx = "";
                String prodotto = table_vasca2.getItems().get(k).getColumn_prodotto();
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                if (!res.equals("#ERR")) {
                    cod_prod_mx = res.replace("null","");
                }

                //controllo se a massa volumica
                stato_fisico="";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                    massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                //genera query
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto, "", "", "", "0", (-1.0 * table_vasca2.getItems().get(k).getColumn_qtaKg()) + "", (-1.0 * table_vasca2.getItems().get(k).getColumn_qtaL()) + "",stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                        cod_prod_mx, "", "", table_vasca2.getItems().get(k).getColumn_titoloalcolpot(), "", "", "", "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                // @id_mov is reassigned for each row of table 2, so the detail written just after
                // always belongs to the movement of the same row.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;

                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica scrive dettaglio malo
                    flg = 0; //se 1 invia a sian
                    if (table_vasca2.getItems().get(k).getColumn_invio()) {
                        flg = 1;
                    }
                    //genera query
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_vasca2.getItems().get(k).getColumn_id()+"", "0", "DO", prodotto,
                            (-1.0 * table_vasca2.getItems().get(k).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                            flg + ""); //Inserisco il dettaglio
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            //FACCIO UN INSERT X CARICO C DA TABELLA 3
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null","");
            }
            //controllo se a massa volumica e lo setto.
            stato_fisico="";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }


            //genera query
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto3, num_prot3, ente_cert3,
                    data_ido3, "0", qtaKg3 + "",
                    qtaL3 + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp3, titoloalcoltot3, "", "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica scrive dettaglio malo
                for (int i = 0; i < size3; i++) {
                    flg = 0; //se 1 invia a sian
                    if (table_vasca3.getItems().get(i).getColumn_invio()) {
                        flg = 1;
                    }
                    //genera query
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_vasca3.getItems().get(i).getColumn_id()+"", "0", "DO", prodotto3,
                            table_vasca3.getItems().get(i).getColumn_qtaL() + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                            flg + ""); //Inserisco il dettaglio
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            //per i docs mx ho il formato sigla|serie|numero|data|tipo_mov|causale|magazzino
            //Inserisco il movimento di magazzino su tabella c_movimenti_mx
            for (int i = 0; i < docsMX.size(); i++) {
                // The expected format is sigla|serie|numero|data|tipo_mov|causale|magazzino. At
                // least 7 fields are required, or an ArrayIndexOutOfBoundsException is thrown.
                String[] parts = docsMX.get(i).trim().split("\\|");
                String sigla = parts[0];
                // Numbers may arrive as decimals, such as "3.0". They are parsed as double and
                // truncated downwards, so "3.0" becomes 3.
                int serie = (int) Math.floor(Double.parseDouble(parts[1]));
                int numero = (int) Math.floor(Double.parseDouble(parts[2]));
                int causale = (int) Math.floor(Double.parseDouble(parts[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(parts[6]));
                //data in formato yyyy-mm-dd
                String anno = parts[3].substring(0, 4);
                String mese = parts[3].substring(5, 7);
                String gg = parts[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = parts[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla,
                        serie + "", numero + "", data, causale + "", magazzino + "",
                                "", "", "", "", "",
                        "", "", "", "", "",
                        "", "", "", "",
                        tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            // This runs only if the operation has a SIAN id. It is the single row counted by idsi.
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                /* SE check_idSian > 0 L'operazione ha un id di riconduzione al SIAN e aggiorno invio_sian_id e invio_sian_data */
                lastID.add(false);
                tipoSQL.add("update");
                boolean er = check_idSian.isSelected();
                hj="UPDATE c_operazioni SET invio_sian_id=";
                // If the box is checked, or unchecked while the date has not changed, the id is
                // written with today's date. If it is unchecked after a date change, the id is
                // reset to 0 with an all-zero date.
                if (er) { //se inviato
                    hj+= Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                    
                } else if (!er && !controlIfChangeDate) { //manuale attivato
                    hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                } else if (!er && controlIfChangeDate) { //non lo invio
                    hj+="0,invio_sian_data='0000-00-00' ";
                }
                // @id_oper is the new id of the operation, even when editing, because the old row
                // was deleted.
                hj+="WHERE id=@id_oper";
                
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;
            }
            // All statements are sent in one request, in the order they were added. The variables
            // @id_oper and @id_mov only work if they run in the same session.
            String strJson =  FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL,tipo_ins,valore,lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);  

            // The server reply goes to the loading dialog. Errors are reported with the "#ERR:"
            // prefix.
            wd.labelWord = data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        }

    }

}
