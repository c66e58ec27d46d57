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

/**
 * Controller for the loading-operation tab. It collects vat, lot and weight rows and saves them as
 * one operation together with its movements.
 */
public class TabCASDController implements Initializable {
    @FXML
    public CheckBox check_idSian_aq;
    List<String> docsMX=null;
    SQLutil sqlUtil = new SQLutil();
    /**
     * Sent unchanged as the operation's MX id. Until it is reassigned, the value stored is the
     * text of Integer.MAX_VALUE.
     */
    int mx_id=Integer.MAX_VALUE;
    /**
     * Each of these three lists feeds a different kind of movement row in insert_update. Vat rows
     * also get a vessel movement, and lot rows also get a lot row and possibly labels.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_aq = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_aq = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_aq = FXCollections.observableArrayList();
    public boolean flag_modifica=false;
    /**
     * Read only when the SIAN checkbox is cleared. It picks between keeping the SIAN id and
     * resetting it to zero.
     */
    boolean controlIfChangeDate = false;
    String id_conferimento="";
    String mx_doc_clifor_key="";
    String data_doc="";
    String data_inizio_trasp="";
   
    WorkIndicatorDialog wd = null;

    // Builds the SQL statements for the operation, its movements, lots, labels
    // and MX documents, then sends them to the server in one request.
    private void insert_update(String data_oper, String sigla, String serie, String numero, int id_oper, String codice_esonero_deroga,String data_docgiust,String num_docgiust,String note,String mx_doc_rag_soc, String mx_doc_indirizzo, String mx_doc_localita, String mx_doc_cap, String mx_doc_provincia,String mx_doc_codfiscale,String mx_doc_piva,String mx_doc_pergiu,String mx_doc_clifor,String cod_istat,String cod_iso,String mx_doc_tipo) throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str="";
            String data_select="";
            String[][] tipo_ins = null;
            String[][] valore = null;
            HashMap<Integer, String[]> ipos = new HashMap<>();
            HashMap<Integer, String[]> alores = new HashMap<>();
            int iterator = 0;

                // Parameterless statements such as DELETE and SET all share this one-element array
                // as their empty type/value entry.
                lenghtBidimensionalArray = new ArrayList<>();
                String mx_art="";
                String mx_doc_sigla = sigla;
                String mx_doc_causale = "0";
                String mx_doc_magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
                
                lenghtBidimensionalArray = new ArrayList<>();
                String[] resw = new String[1];
                resw[0] = "";
                    int controllocheckid=0;
                    if(Integer.parseInt(check_idSian_aq.getText())>0)controllocheckid=1;
                // When editing, the old operation row is deleted first and then re-inserted as a
                // new row. Because of this, the operation id changes on every save.
                if (flag_modifica == true) {
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_oper);
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(0);
                    lastID.add(false);
                    
                    resw[0] = "";
                    ipos.put(iterator, resw);
                    alores.put(iterator, resw);
                    iterator++;
                }
                String val2="";
                // The operation class is CA for IC, CL, BD, DL and RC documents and AQ for every
                // other sigla. The same value is reused for the vessel movements.
                if(!sigla.equals("IC")&&!sigla.equals("CL")&&!sigla.equals("BD")&&!sigla.equals("DL")&&!mx_doc_sigla.equals("RC"))val2="AQ";
                else val2="CA";
                sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, val2, data_oper, "0", sigla, serie, numero, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, "", "", mx_doc_rag_soc, mx_doc_indirizzo, mx_doc_cap, cod_istat,cod_iso, mx_doc_codfiscale, mx_doc_piva, mx_doc_pergiu, "", mx_doc_tipo, "", "", "0",  FXMLDocumentController.GLOBAL_CODCOMM, codice_esonero_deroga, note, "1",data_oper,data_docgiust,num_docgiust,String.valueOf(mx_id),id_conferimento,mx_doc_clifor_key,data_doc,data_inizio_trasp);
                // sqlUtil holds the statements built by the last insert_* call. They are copied
                // out here, before the next call to sqlUtil.
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
                    
                lastID.add(false);
                tipoSQL.add("insert");
                // This must directly follow the c_operazioni insert, so that LAST_INSERT_ID()
                // returns the new operation id. Every later statement refers to it as @id_oper.
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                lastID.add(false);
                resw[0] = "";
                ipos.put(iterator, resw);
                alores.put(iterator, resw);
                iterator++;
                // Weight rows only produce a movement when the product's unit is kg or g. Rows
                // with other units are skipped without any message. A lookup error shows an alert,
                // but the save continues with the other rows.
                if (lista_kg_aq.size() > 0) {
                    for (int i = 0; i < lista_kg_aq.size(); i++) {
                        String prodotto = lista_kg_aq.get(i).getColumn_prodotto();
                        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        String cod_prod_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                        String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_kg_aq.get(i).getColumn_prodotto());
                        if (!res.contains("#ERR")) {
                            JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico = "";
                            String volumeNominale = "";
                            String massaVolumica = "";
                            // If several records come back, the values from the last one are used.
                            // If none come back, the fields stay empty and volumeNominale falls
                            // back to "0.0".
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico = obj.getString("sian_cod_stato_fisico");
                                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                                mx_art=obj.getString("mx_art");
                            }
                            if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                                volumeNominale = "0.0";
                            }
                            if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                                massaVolumica = "0.0";
                            }
                                    String tenore="";
                            if(lista_kg_aq.get(i).getColumn_tenorezucchero()!=null)tenore=lista_kg_aq.get(i).getColumn_tenorezucchero().getCodice();
                            if (um.toLowerCase().equals("kg") || um.toLowerCase().equals("g")) {
                                sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto, "", "", "", "0.0", lista_kg_aq.get(i).getColumn_qtaKg() + "", lista_kg_aq.get(i).getColumn_qtaKg() + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0",  FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, lista_kg_aq.get(i).getColumn_gginvecchiamento(),lista_kg_aq.get(i).getColumn_percigp(),lista_kg_aq.get(i).getColumn_titoloalcoltot(),lista_kg_aq.get(i).getColumn_titoloalcolpot(),lista_kg_aq.get(i).getColumn_titoloalcoleff(),tenore,"","","","","");
                                strSQL.addAll(sqlUtil.strSQL);
                                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                                lastID.addAll(sqlUtil.lastID);
                                
                                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                                iterator++;
                            }
                        } else {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.trim());
                        }
                    }
                }
                if (lista_vasca_aq.size() > 0) {
                    for (int i = 0; i < lista_vasca_aq.size(); i++) {
                        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(lista_vasca_aq.get(i).getColumn_prodotto());
                        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_vasca_aq.get(i).getColumn_prodotto());
                        // Unlike the other two lists, a lookup error on a vat row stops the whole
                        // save before anything is sent to the server.
                        if (res.contains("#ERR")) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res.toString());
                            return;
                        }
                        JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                        String stato_fisico = "";
                        String volumeNominale = "";
                        String massaVolumica = "";
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject obj = array.getJSONObject(j);
                            stato_fisico = obj.getString("sian_cod_stato_fisico");
                            volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                            massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                            mx_art=obj.getString("mx_art");
                        }
                        if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                            volumeNominale = "0.0";
                        }
                        if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                            massaVolumica = "0.0";
                        }
                                String tenore="";
                        if(lista_vasca_aq.get(i).getColumn_tenorezucchero()!=null)tenore=lista_vasca_aq.get(i).getColumn_tenorezucchero().getCodice();
                        String data_ido = "";
                        Date ddo = lista_vasca_aq.get(i).getColumn_dataido();
                        if (ddo != null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                        CodiceDescrizione rw = lista_vasca_aq.get(i).getColumn_entecert();
                        String ente = "";
                        if (rw != null) ente = rw.getDescrizione();
                        sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", lista_vasca_aq.get(i).getColumn_prodotto(), lista_vasca_aq.get(i).getColumn_numprot(), ente, data_ido, "0.0", lista_vasca_aq.get(i).getColumn_qtaKg() + "", lista_vasca_aq.get(i).getColumn_qtaL() + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0",  FXMLDocumentController.GLOBAL_CODCOMM, mx_art, lista_vasca_aq.get(i).getColumn_gginvecchiamento(),lista_vasca_aq.get(i).getColumn_percigp(),lista_vasca_aq.get(i).getColumn_titoloalcoltot(),lista_vasca_aq.get(i).getColumn_titoloalcolpot(),lista_vasca_aq.get(i).getColumn_titoloalcoleff(),tenore,"","","","","");
                        strSQL.addAll(sqlUtil.strSQL);
                        tipoSQL.addAll(sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                        lastID.addAll(sqlUtil.lastID);
                        
                        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator++;
                        tipoSQL.add("insert");
                        // @id_mov is overwritten for each movement. The vessel, lot and label rows
                        // that follow must therefore be queued before the next movement insert.
                        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                        lenghtBidimensionalArray.add(0);
                        lastID.add(false);
                        resw[0] = "";
                        ipos.put(iterator, resw);
                        alores.put(iterator, resw);
                        iterator++;

                        // Because && binds tighter than ||, this condition reads as (density > 0
                        // and unit kg) or unit l.
                        if (Double.parseDouble(massaVolumica) > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                            int flg_invio = 0;
                            if (lista_vasca_aq.get(i).getColumn_invio()) {
                                flg_invio = 1;
                            }
                            // The vessel movement stores the litre quantity and the send-to-SIAN
                            // flag, which is 1 when the row's invio box is set and 0 otherwise.
                            sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", lista_vasca_aq.get(i).getColumn_id() + "", "0", val2, lista_vasca_aq.get(i).getColumn_prodotto(), lista_vasca_aq.get(i).getColumn_qtaL()+"", FXMLDocumentController.GLOBAL_ICQRF,  FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+"");
                            strSQL.addAll(sqlUtil.strSQL);
                            tipoSQL.addAll(sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                            lastID.addAll(sqlUtil.lastID);
                            
                            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                            iterator++;
                        }
                    }
                }
                if (lista_lotto_aq.size() > 0) {
                    for (int i = 0; i < lista_lotto_aq.size(); i++) {
                        String res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_lotto_aq.get(i).getColumn_prodotto());
                        if (!res.contains("#ERR")) {
                            JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico = "";
                            String volumeNominale = "";
                            String massaVolumica = "";
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico = obj.getString("sian_cod_stato_fisico");
                                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                            }
                            if (volumeNominale.equals("") || volumeNominale.equals("null")) {
                                volumeNominale = "0.0";
                            }
                            if (massaVolumica.equals("0.0") || massaVolumica.equals("") || massaVolumica.equals("null")) {
                                massaVolumica = "0.0";
                            }

                            // Lot quantities come from the package count times the nominal volume.
                            // For example, 12 packages × 0.75 = 9.0 L. With a density of 0.99 that
                            // gives 8.91 kg. With no density, kg is taken to be equal to litres.
                            double qtaL = lista_lotto_aq.get(i).getColumn_nconfez() * Double.parseDouble(volumeNominale);
                            double qtaKg = 0;
                            if (Double.parseDouble(massaVolumica) > 0) {
                                qtaKg = qtaL * Double.parseDouble(massaVolumica);
                            } else {
                                qtaKg = qtaL;
                            }
                            String tenore="";
                        if(lista_lotto_aq.get(i).getColumn_tenorezucchero()!=null)tenore=lista_lotto_aq.get(i).getColumn_tenorezucchero().getCodice();
                            String data_ido = "";
                            Date ddo = lista_lotto_aq.get(i).getColumn_dataido();
                            if (ddo != null) {
                                data_ido = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                            }
                            CodiceDescrizione rw = lista_lotto_aq.get(i).getColumn_entecert();
                            String ente = "";
                            if (rw != null) {
                                ente = rw.getDescrizione();
                            }
                            // For lot rows the nominal volume and the package count are stored in
                            // the fields that are "0.0" and "0" for vat and weight rows.
                            sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", lista_lotto_aq.get(i).getColumn_prodotto(), lista_lotto_aq.get(i).getColumn_numprot(), ente, data_ido, volumeNominale, qtaKg + "", qtaL + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", lista_lotto_aq.get(i).getColumn_nconfez()+"", FXMLDocumentController.GLOBAL_CODCOMM, lista_lotto_aq.get(i).getColumn_prodottoMexal(), lista_lotto_aq.get(i).getColumn_gginvecchiamento(),lista_lotto_aq.get(i).getColumn_percigp(),lista_lotto_aq.get(i).getColumn_titoloalcoltot(),lista_lotto_aq.get(i).getColumn_titoloalcolpot(),lista_lotto_aq.get(i).getColumn_titoloalcoleff(),tenore,"","","","","");
                            strSQL.addAll(sqlUtil.strSQL);
                            tipoSQL.addAll(sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                            lastID.addAll(sqlUtil.lastID);
                            
                            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                            iterator++;
                            tipoSQL.add("insert");
                            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                            lenghtBidimensionalArray.add(0);
                            lastID.add(false);
                            resw[0] = "";
                            ipos.put(iterator, resw);
                            alores.put(iterator, resw);
                            iterator++;
                            // Single quotes in the lot code are backslash-escaped before being put
                            // into the statement.
                            sqlUtil.insert_c_movimenti_lotti("@id_mov", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, lista_lotto_aq.get(i).getColumn_lotto().replace("'", "\\'") + "", lista_lotto_aq.get(i).getColumn_nconfez() + "", FXMLDocumentController.GLOBAL_ICQRF, lista_lotto_aq.get(i).getColumn_prodottoMexal(),  FXMLDocumentController.GLOBAL_CODCOMM);
                            strSQL.addAll(sqlUtil.strSQL);
                            tipoSQL.addAll(sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                            lastID.addAll(sqlUtil.lastID);
                            
                            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                            iterator++;

                                String fa_serie = lista_lotto_aq.get(i).getColumn_serie();
                                String fa_da = lista_lotto_aq.get(i).getColumn_da();
                                String fa_a = lista_lotto_aq.get(i).getColumn_a();
                                // Labels are queued only when the operation's own serie is
                                // non-empty. The row's fa_serie is not checked.
                                if (!serie.equals("")) {
                                    String tot = "";
                                    if (tot.equals("")) {
                                        tot = "0";
                                    }
                                    // Empty label bounds are treated as 0, so that parseInt does
                                    // not fail. Any other non-numeric text still throws
                                    // NumberFormatException.
                                    if (fa_da.equals("")) {
                                        fa_da = "0";
                                    }
                                    if (fa_a.equals("")) {
                                        fa_a = "0";
                                    }
                                    // The count is da minus a. For example, da 100 and a 40 give
                                    // 60, while da 1 and a 50 give -49.
                                    tot = String.valueOf(Integer.parseInt(fa_da) - Integer.parseInt(fa_a));
                                    sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "0", "@id_mov", lista_lotto_aq.get(i).getColumn_prodotto(), lista_lotto_aq.get(i).getColumn_lotto(), data_oper, fa_serie, tot, fa_da, fa_a, FXMLDocumentController.GLOBAL_ICQRF, "0",  FXMLDocumentController.GLOBAL_CODCOMM);
                                    strSQL.addAll(sqlUtil.strSQL);
                                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                                    lastID.addAll(sqlUtil.lastID);
                                    
                                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                                    iterator++;
                                }

                        } else {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", res.toString());
                        }
                    }
                }
                // The SIAN update runs only for a positive id. Text that is not an integer throws
                // NumberFormatException, and so does the same check near the top of the method.
                if(Integer.parseInt(check_idSian_aq.getText().trim())>0){
                tipoSQL.add("update");
                boolean er=check_idSian_aq.isSelected();
                String hj="UPDATE c_operazioni SET invio_sian_id=";
                // If the box is checked, or the date was not changed, the id is kept and stamped
                // with today's date. If the box is cleared after a date change, both fields are
                // reset to 0 and '0000-00-00'.
                if(er){
                    hj+=Integer.parseInt(check_idSian_aq.getText())+",invio_sian_data='"+ LocalDate.now().toString()+"' ";
                }else if(!er&&controlIfChangeDate==false){
                    hj+=Integer.parseInt(check_idSian_aq.getText())+",invio_sian_data='"+ LocalDate.now().toString()+"' ";
                }else if(!er&&controlIfChangeDate){
                    hj+="0,invio_sian_data='0000-00-00' ";
                }
                // This targets the row just inserted through @id_oper, not the id_oper parameter
                // that was deleted above.
                hj+="WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                lastID.add(false);
                resw[0] = "";
                ipos.put(iterator, resw);
                alores.put(iterator, resw);
                iterator++;
                }
                // Each entry is pipe-separated as
                // sigla|serie|numero|date|tipo_mov|causale|magazzino. An entry with fewer than
                // seven fields throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < docsMX.size(); i++) {
                    String a[] = docsMX.get(i).trim().split("\\|");
                    String siglae = a[0];
                    // Numeric fields may come as decimals. They are parsed as double and floored,
                    // so "12.0" becomes 12.
                    int seriee = (int) Math.floor(Double.parseDouble(a[1]));
                    int numeroe = (int) Math.floor(Double.parseDouble(a[2]));
                    int causale = (int) Math.floor(Double.parseDouble(a[5]));
                    int magazzinoe = (int) Math.floor(Double.parseDouble(a[6]));
                    // Only the first ten characters of the date are used. The characters at
                    // positions 4 and 7 are replaced with hyphens, so "2020/03/05 00:00" becomes
                    // "2020-03-05".
                    String anno = a[3].substring(0, 4);
                    String mese = a[3].substring(5, 7);
                    String gg = a[3].substring(8, 10);
                    String datae = anno + "-" + mese + "-" + gg;
                    String tipo_mov = a[4];
                    sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", siglae, seriee + "", numeroe + "", datae, causale + "", magazzinoe + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,  FXMLDocumentController.GLOBAL_CODCOMM);
                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                }
                // The maps are keyed 0..iterator-1 and are turned into arrays in that order,
                // matching the statement list.
                tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

                // The whole batch goes in one request with the "dbInteraction#@" prefix. The raw
                // reply is left in wd.labelWord for the work dialog, so wd must be set before this
                // method is called.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest( FXMLDocumentController.GLOBAL_IP,  FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                wd.labelWord=data_select;
    }
}
