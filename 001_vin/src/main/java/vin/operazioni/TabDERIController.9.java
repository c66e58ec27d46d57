package vin.operazioni;
import java.io.FileNotFoundException;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.Class.ColumnTablePoolSimple;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabDERIController  implements Initializable {

    /**
     * Each entry holds pipe-separated fields: sigla, serie, numero, a date as yyyy-mm-dd, tipo
     * movimento, causale and magazzino. It is read by insert_update, which fails with a
     * NullPointerException while it is still null.
     */
    List<String> docsMX = null;
    String azienda = "";
    String sotto_az = "";
    String icqrf = "";
    String id_oper = "";
    String tipo_mov = "";
    String prodotto = "";
    String num_prot_ido = "";
    String ente_cert = "";
    String data_ido = "";
    String volume = "";
    String qta = "";
    String litri = "";
    String stato_fisico = "";
    String prod_stato = "";
    String n_confez = "";
    String cod_committente = "";
    String gg_invecchiamento = "";
    String titolo_alcol_tot = "";
    String titolo_alcol_pot = "";
    String titolo_alcol_eff = "";
    String perc_igp = "";
    String tenore_zucchero = "";
    String cod_prod_mx = "";

    // ETICHETTE
    String id_ido = "";
    String id_mov = "";
    /**
     * Label (fascette) fields are reused for each lot. They are reset on every pass, so nothing
     * carries over between rows.
     */
    String fascette_da = "";
    String fascette_a = "";
    String fascette_tot = "";
    String fascette_serie = "";
    String cod_lotto = "";
    String data_mov = "";
    String capacita = "";
    boolean controlIfChangeDate=false;

    @FXML
    public CheckBox check_idSian_deri;

    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoC_deri= FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaS_deri= FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaC_deri= FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;

    /**
     * When true, the row idRowSelected is deleted and the operation is rebuilt, not updated in
     * place.
     */
    public boolean flag_modifica=false;
    int idRowSelected=0;


    /**
     * Builds the SQL batch of one DERI operation (operation, movements, lots, labels, vessels,
     * SIAN id and Mexal documents) and sends it to the server in a single request.
     */
    private void insert_update(String data_oper, String tipovinoS, String tipovinoC,
                               String capacitaS, String capacitaC, String stato_fisicoS,
                               String stato_fisicoC, String num_protS, String ente_certS,
                               String data_idoS, double qtaS, double qtaC,
                               String num_protC, String ente_certC, String data_idoC,
                               String note, String esonero_deroga, String data_doc_giust,
                               String num_doc_giust, String titolo_alcol_totS, String titolo_alcol_potS,
                               String titolo_alcol_effS, String titolo_alcol_totC, String titolo_alcol_potC,
                               String titolo_alcol_effC, String perc_igpS, String perc_igpC,
                               String tenore_zuccheroS, String tenore_zuccheroC  ) throws JSONException, IOException, FileNotFoundException, URISyntaxException {

        // The SIAN_INVIO_VASI parameter must be present or toString() throws. Its flag is read
        // here but no later line of this method uses it.
        HashMap map = FXMLDocumentController.util.getParameters();
        boolean flg_invio_vasi=Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
        List<String> tipoSQL = new ArrayList<>(); // array lista componenti (insert,delete, select...)
        List<String> strSQL = new ArrayList<>();  // array lista stringhe SQL
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); // array lista numero di componenti per ogni array di SQL
        List<Boolean> lastID = new ArrayList<>();  // array lIsta per i valori degli ID o altro

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;

        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();
        String categoriaS = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(tipovinoS);
        String umS = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaS);
        int countS = 0;
        double massaS = 0;
        // A product counted in litres, or in kg with a positive sian_massa_volumica, reserves 3
        // rows per tank row. A kg product with no mass reserves only 1.
        if (umS.toLowerCase().equals("l")) {
            countS = countS + 3;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(tipovinoS);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            // When the JSON array has several entries, the last entry sets massaS. An empty array
            // leaves it at 0.
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                massaS = obj.getDouble("sian_massa_volumica");
            }
            if (massaS > 0) {
                countS = countS + 3;
            } else{
                countS = countS + 1;
            }
        }
        int countC = 0;
        double massaC = 0;
        String categoriaC = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(tipovinoC);
        String umC = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaC);
        if (umC.toLowerCase().equals("l")) {
            countC = countC + 3;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(tipovinoC);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                massaC = obj.getDouble("sian_massa_volumica");
            }
            if (massaC > 0) {
                countC = countC + 3;
            } else {
                countC = countC + 1;
            }
        }
        // Both Mexal parameters must be present, or toString() throws. The values read here are
        // not used later in this method.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MyDBPC = lis.get("MEXAL_COLLEGAMENTO").toString().trim();
        String MyProdottoCarico = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString().trim();

        int val = 0;
        int countcheck=0;
        // The checkbox text must parse as an integer; an empty or non-numeric text throws
        // NumberFormatException. A value above 0 reserves one row for the SIAN id update.
        if (Integer.parseInt(check_idSian_deri.getText().toString().trim()) > 0){
            countcheck=1;
        }

        int tru = 0;
        // When editing, one extra row is reserved for the DELETE of the old operation, which is
        // then inserted again.
        if (flag_modifica){
            tru=5;//4+1

        } else {
            tru = 4;
        }
        // Row budget for tipo_ins and valore, so it must match the rows the method writes.
        // Example: not modifying (4), SIAN id > 0 (1), 2 tank rows per side at 3 each (12), one
        // lot per side at 4 each (8), 2 Mexal documents (2) gives 27 rows of 35 slots. Adding a
        // statement without raising this budget overflows the arrays.
        val = tru
                + countcheck
                + (countS *lista_table_vascaS_deri.size())
                + (lista_table_vascaC_deri.size() * countC)
                + (lista_table_lottoS_deri.size() * 4)
                + (lista_table_lottoC_deri.size() * 4)
                + docsMX.size();
        //create arrays by val
        tipo_ins = new String[val][35];
        valore = new String[val][35];
        //delete DERI and update
        if (flag_modifica){
            // The delete has to come first so that the reinsert further down takes its place in
            // the same batch.
            strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            lenghtBidimensionalArray.add(0);
            iterator++;
            //end delete
        }
        //start DERI
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "DR", data_oper, "0", "0",
                "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, esonero_deroga, note, "1", "", data_doc_giust, num_doc_giust,
                "0", "", "", "", "");

        // sqlUtil keeps the result of its last insert_* call, so each block copies that result
        // right after the call, before the next call overwrites it.
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);// valori SQL
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);// quanti valori
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);// valori per insert
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);// se l'insert deve calcolare l'ID o no

        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);// L,I,N,S,D
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);// valori SQL di insert

        iterator++;
        //end DERI

        //start ID
        lastID.add(false);// LAST_INSERT_ID()
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";

        iterator++;
        //end ID
        //start c_movimenti_S
        for (int i = 0; i < lista_table_lottoS_deri.size(); i++) {
            azienda = FXMLDocumentController.GLOBAL_AZIENDA;
            sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            id_oper = "@id_oper";
            tipo_mov = "S";
            prodotto = tipovinoS;
            num_prot_ido = num_protS;
            n_confez = lista_table_lottoS_deri.get(i).getColumn_qta() + "";
            volume = capacitaS + "";
            // Unload lines are stored with a negative sign: 10 bottles of capacity 0.75 give qta
            // and litri of -7.5. The value of capacitaS must parse as a double.
            qta = (-1.00 * (lista_table_lottoS_deri.get(i).getColumn_qta() * Double.parseDouble(capacitaS))) + "";
            litri = (-1.00 * (lista_table_lottoS_deri.get(i).getColumn_qta() * Double.parseDouble(capacitaS))) + "";
            stato_fisico = stato_fisicoS;
            icqrf = FXMLDocumentController.GLOBAL_ICQRF;
            prod_stato = "B";
            ente_cert = ente_certS;
            data_ido = data_idoS;
            cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
            titolo_alcol_tot = titolo_alcol_totS;
            titolo_alcol_pot = titolo_alcol_potS;
            titolo_alcol_eff = titolo_alcol_effS;
            perc_igp = perc_igpS;
            tenore_zucchero = tenore_zuccheroS;
            cod_prod_mx = lista_table_lottoS_deri.get(i).getColumn_prodottomexal();

            FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda, sotto_az, id_oper,
                    tipo_mov, prodotto, num_prot_ido,
                    ente_cert, data_ido, volume,
                    qta, litri, stato_fisico,
                    icqrf, prod_stato, n_confez,
                    cod_committente, cod_prod_mx, gg_invecchiamento,
                    perc_igp, titolo_alcol_tot, titolo_alcol_pot,
                    titolo_alcol_eff, tenore_zucchero, "",
                    "", "", "", "");

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //start ID
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("insert");
            // Replaces @id_mov with the id of this lot's movement; the lot and label rows that
            // follow take it from here. The order inside the loop must stay as it is.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            //end ID
            // start c_movimenti_lotti
            FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov", azienda, sotto_az, lista_table_lottoS_deri.get(i).getColumn_lotto(),
                    (-1.00 * lista_table_lottoS_deri.get(i).getColumn_qta()) + "", icqrf, cod_prod_mx, cod_committente);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            // end c_movimenti_lotti
            //start c_movimenti_etic
            if (!lista_table_lottoS_deri.get(i).getColumn_serie().equals("")) {
                azienda = FXMLDocumentController.GLOBAL_AZIENDA;
                sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                id_ido = "0";
                id_mov = "@id_mov";
                prodotto = tipovinoS;
                cod_lotto = lista_table_lottoS_deri.get(i).getColumn_lotto();
                data_mov = data_oper;
                fascette_serie = lista_table_lottoS_deri.get(i).getColumn_serie();
                fascette_tot = lista_table_lottoS_deri.get(i).getColumn_tot();
                fascette_da = lista_table_lottoS_deri.get(i).getColumn_da();
                fascette_a = lista_table_lottoS_deri.get(i).getColumn_a();
                icqrf = FXMLDocumentController.GLOBAL_ICQRF;
                capacita = capacitaS;
                cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
                if (fascette_a.equals("")) {
                    fascette_a = "0";
                }
                if (fascette_da.equals("")) {
                    fascette_da = "0";
                }
                if (fascette_tot.equals("")) {
                    fascette_tot = "0";
                }

                FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(azienda, sotto_az, id_ido, id_mov, prodotto,
                        cod_lotto, data_mov, fascette_serie, fascette_tot,
                        fascette_da, fascette_a, icqrf, capacita, cod_committente);

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        // A bulk movement is added only when the physical state is "1" or blank. When no Mexal
        // product is found the method returns without sending anything.
        if (stato_fisicoS.equals("1") || stato_fisicoS.equals("")) {

            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovinoS);
            String cod_prod_mx = "";
            if (res.equals("#ERR")) {
                // Nothing has been sent yet at this point, so leaving here drops the whole
                // operation.
                return;
            } else {
                cod_prod_mx = res;
            }
            //start c_movimenti_S
            azienda = FXMLDocumentController.GLOBAL_AZIENDA;
            sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            id_oper = "@id_oper";
            tipo_mov = "S";
            prodotto = tipovinoS;
            num_prot_ido = num_protS;
            n_confez = "0";
            volume = capacitaS+"";
            // The bulk unload line stores the full quantity qtaS as a negative number, with no
            // bottle count.
            qta = (-1.00 * qtaS)+"";
            litri = (-1.00 * qtaS)+"";
            stato_fisico = stato_fisicoS;
            icqrf = FXMLDocumentController.GLOBAL_ICQRF;
            prod_stato = "B";
            ente_cert = ente_certS;
            data_ido = data_idoS;
            cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
            titolo_alcol_tot = titolo_alcol_totS;
            titolo_alcol_pot = titolo_alcol_potS;
            titolo_alcol_eff = titolo_alcol_effS;
            perc_igp = perc_igpS;
            tenore_zucchero = tenore_zuccheroS;


            FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az, id_oper,
                    tipo_mov, prodotto, num_prot_ido,
                    ente_cert, data_ido, volume,
                    qta, litri, stato_fisico,
                    icqrf, prod_stato, n_confez,
                    cod_committente, cod_prod_mx, gg_invecchiamento,
                    perc_igp,titolo_alcol_tot, titolo_alcol_pot,
                    titolo_alcol_eff, tenore_zucchero, "",
                    "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //end c_movimenti_S
            //start ID
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            //end ID
            if (!categoriaS.equals("01")&&
                    !categoriaS.equals("02")&&
                    !categoriaS.equals("03")&&
                    !categoriaS.equals("200")&&
                    (umS.toLowerCase().equals("l")||
                            (umS.toLowerCase().equals("kg")&&massaS>0))) {
                //start gen_vasi_vinari_mov
                for(int i=0;i<lista_table_vascaS_deri.size();i++){
                    int flg_invio_sian=0;
                    if(lista_table_vascaS_deri.get(i).getColumn_invio()){
                        flg_invio_sian=1;
                    }
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(azienda,sotto_az,"@id_mov",
                            lista_table_vascaS_deri.get(i).getColumn_id()+"","0","DR"
                            ,prodotto,(-1.00*lista_table_vascaS_deri.get(i).getColumn_qtaL())+""
                            ,icqrf, cod_committente,flg_invio_sian+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
                //end gen_vasi_vinari_mov
            }


        }


        //start c_movimenti_C
        for (int i = 0; i < lista_table_lottoC_deri.size(); i++) {
            azienda = FXMLDocumentController.GLOBAL_AZIENDA;
            sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            id_oper = "@id_oper";
            tipo_mov = "C";
            prodotto = tipovinoC;
            num_prot_ido = num_protC;
            n_confez = lista_table_lottoC_deri.get(i).getColumn_qta() + "";
            volume = capacitaC + "";
            // Load lines use positive values: 10 bottles of capacity 0.75 give 7.5.
            qta = (lista_table_lottoC_deri.get(i).getColumn_qta() * Double.parseDouble(capacitaC)) + "";
            litri = (lista_table_lottoC_deri.get(i).getColumn_qta() * Double.parseDouble(capacitaC)) + "";
            stato_fisico = stato_fisicoC;
            icqrf = FXMLDocumentController.GLOBAL_ICQRF;
            prod_stato = "F";
            ente_cert = ente_certC;
            data_ido = data_idoC;
            cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
            titolo_alcol_tot = titolo_alcol_totC;
            titolo_alcol_pot = titolo_alcol_potC;
            titolo_alcol_eff = titolo_alcol_effC;
            cod_lotto = lista_table_lottoC_deri.get(i).getColumn_lotto();
            perc_igp = perc_igpC;
            tenore_zucchero = tenore_zuccheroC;
            cod_prod_mx = lista_table_lottoC_deri.get(i).getColumn_prodottomexal();

            FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az, id_oper,
                    tipo_mov, prodotto, num_prot_ido,
                    ente_cert, data_ido, volume,
                    qta, litri, stato_fisico,
                    icqrf, prod_stato, n_confez,
                    cod_committente, cod_prod_mx, gg_invecchiamento,
                    perc_igp,titolo_alcol_tot, titolo_alcol_pot,
                    titolo_alcol_eff, tenore_zucchero, "",
                    "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //start ID
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            //end ID
            // start c_movimenti_lotti
            FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov", azienda, sotto_az, lista_table_lottoC_deri.get(i).getColumn_lotto(),
                    n_confez, icqrf, cod_prod_mx, cod_committente);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            // end c_movimenti_lotti

            //start c_movimenti_etic
            if (!lista_table_lottoC_deri.get(i).getColumn_serie().equals("")) {
                azienda = FXMLDocumentController.GLOBAL_AZIENDA;
                sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                id_ido = "0";
                id_mov = "@id_mov";
                // The label rows on the load side use the unload product (tipovinoS) and capacity
                // (capacitaS), not the load ones.
                prodotto = tipovinoS;
                cod_lotto = lista_table_lottoC_deri.get(i).getColumn_lotto();
                data_mov = data_oper;
                fascette_serie = lista_table_lottoC_deri.get(i).getColumn_serie();
                fascette_tot = lista_table_lottoC_deri.get(i).getColumn_tot();
                fascette_da = lista_table_lottoC_deri.get(i).getColumn_da();
                fascette_a = lista_table_lottoC_deri.get(i).getColumn_a();
                icqrf = FXMLDocumentController.GLOBAL_ICQRF;
                capacita = capacitaS;
                cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
                if (fascette_a.equals("")) {
                    fascette_a = "0";
                }
                if (fascette_da.equals("")) {
                    fascette_da = "0";
                }
                if (fascette_tot.equals("")) {
                    fascette_tot = "0";
                }
                FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(azienda, sotto_az, id_ido, id_mov, prodotto,
                        cod_lotto, data_mov, fascette_serie, fascette_tot,
                        fascette_da, fascette_a, icqrf, capacita, cod_committente);

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                // The array given to toArray has a fixed size of 25. When the list is shorter,
                // element size is set to null and later slots stay null, so this row is not sized
                // the same way as the others.
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[25]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[25]);
                iterator++;
                //end c_movimenti_etic
            }
        }
        if (stato_fisicoC.equals("1") || stato_fisicoC.equals("")) {

            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovinoC);
            String cod_prod_mx = "";
            if (res.equals("#ERR")) {
                return;
            } else {
                cod_prod_mx = res;
            }
            //start c_movimenti_C
            azienda = FXMLDocumentController.GLOBAL_AZIENDA;
            sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            id_oper = "@id_oper";
            tipo_mov = "C";
            prodotto = tipovinoC;
            num_prot_ido = num_protC;
            n_confez = "0";
            volume = capacitaC + "";
            qta = qtaC + "";
            litri = qtaC + "";
            stato_fisico = stato_fisicoC;
            icqrf = FXMLDocumentController.GLOBAL_ICQRF;
            prod_stato = "F";
            ente_cert = ente_certC;
            data_ido = data_idoC;
            cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
            titolo_alcol_tot = titolo_alcol_totC;
            titolo_alcol_pot = titolo_alcol_potC;
            titolo_alcol_eff = titolo_alcol_effC;
            perc_igp = perc_igpC;
            tenore_zucchero = tenore_zuccheroC;

            FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az, id_oper,
                    tipo_mov, prodotto, num_prot_ido,
                    ente_cert, data_ido, volume,
                    qta, litri, stato_fisico,
                    icqrf, prod_stato, n_confez,
                    cod_committente, cod_prod_mx, gg_invecchiamento,
                    perc_igp,titolo_alcol_tot, titolo_alcol_pot,
                    titolo_alcol_eff, tenore_zucchero, "",
                    "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //end c_movimenti_C
            //start ID
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            //end ID
            if (!categoriaC.equals("01")&&
                    !categoriaC.equals("02")&&
                    !categoriaC.equals("03")&&
                    !categoriaC.equals("200")&&
                    (umC.toLowerCase().equals("l")||(umC.toLowerCase().equals("kg")&&massaC>0))) {
                //start gen_vasi_vinari_mov
                for(int i=0;i<lista_table_vascaC_deri.size();i++){
                    int flg_invio_sian=0;
                    if(lista_table_vascaC_deri.get(i).getColumn_invio()){
                        flg_invio_sian=1;
                    }
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(azienda,sotto_az,"@id_mov",
                            lista_table_vascaC_deri.get(i).getColumn_id()+"","0","DR"
                            ,prodotto,lista_table_vascaC_deri.get(i).getColumn_qtaL()+""
                            ,icqrf, cod_committente, flg_invio_sian+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
                //end gen_vasi_vinari_mov
            }
        }


        //check id sian
        if (Integer.parseInt(check_idSian_deri.getText().trim())>0) {
            lastID.add(false);// LAST_INSERT_ID()
            tipoSQL.add("update");
            boolean er=check_idSian_deri.isSelected();
            String hj= "UPDATE c_operazioni SET invio_sian_id=";
            if(er){
                hj=hj+Integer.parseInt(check_idSian_deri.getText())+",invio_sian_data='"+ LocalDate.now().toString()+"' ";
            }else if ((!er)&&(!controlIfChangeDate)){
                hj=hj+Integer.parseInt(check_idSian_deri.getText())+",invio_sian_data='"+ LocalDate.now().toString()+"' ";
            } else if ((!er)&&(controlIfChangeDate)){
                hj=hj+"0,invio_sian_data='0000-00-00' ";
            }

            hj=hj+"WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
        }
        for (int i = 0; i < docsMX.size(); i++) {

            // Each field must be present: a date shorter than 10 characters, or fewer than 7
            // fields, throws. Numeric fields such as "12.0" are cut down to integers.
            String[] a = docsMX.get(i).trim().split("\\|");
            String sigla = a[0];
            int serie =(int) Math.floor(Double.parseDouble(a[1]));
            int numero =(int) Math.floor(Double.parseDouble(a[2]));
            int causale =(int) Math.floor(Double.parseDouble(a[5]));
            int magazzino =(int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla,
                    serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }
        // The whole batch goes out in one request, with statements in list order. The server reply
        // is shown in the work dialog, wd, which must already be set.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord=data_select;

    }

}
