package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabCASDController implements Initializable {

    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca_aq, table_kg_aq, table_lotto_aq;
    @FXML
    private TextField editText_codcli_casd;
    @FXML
    public TextField editText_serie_aq, editText_numero_aq, editText_numerodocgiust_casd;
    @FXML
    private Label txt_descrcli;
    @FXML
    public ComboBox cmbx_sigla_aq, cmbx_esoneroderoga_aq;
    @FXML
    public DatePicker dtp_data_aq, dtp_docgiustificativo_casd;

    @FXML
    public TextArea note_casd;

    String id_conferimento = "", mx_doc_clifor_key = "", data_doc = "", data_inizio_trasp = "", num_prot_vecchio = "";
    int mx_id = 2147483647;
    public int idRowSelected = -1;
    WorkIndicatorDialog wd = null;

    public ObservableList<ColumnTablePoolCompleta> lista_vasca_aq = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_aq = FXCollections.observableArrayList();
    public ObservableList<vin.Class.CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
     public ObservableList<ColumnTablePoolCompleta> lista_kg_aq = FXCollections.observableArrayList();
     public boolean flag_modifica = false;
     boolean KG_ROUNDUP = false;

    /**
     * Escapes a value for use inside a single-quoted SQL literal: backslashes are doubled first,
     * then each quote becomes two quotes, so "O'Neil" turns into "O''Neil". A null value yields an
     * empty string, not the text "null".
     */
    private static String sqlStringLiteral(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace("'", "''");
    }
         
 /**
  * Loads the operation whose id is idRowSelected into the form and its three tables; the id_row
  * argument is not read. The header query returns one row per movement (and per label range joined
  * to it), and each row adds table rows and schedules a refresh of the header fields.
  */
 public void modifica(int id_row) throws JSONException, ParseException, IOException, FileNotFoundException, URISyntaxException {
      // Cleared on every load so a protocol number left over from an earlier record is not carried
      // into this one.
      num_prot_vecchio = "";
      HashMap lis = FXMLDocumentController.util.getParameters();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "", data_select = "";
        String[][] tipo_ins = null, 
                valore = null;
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lenghtBidimensionalArray = new ArrayList<Integer>();
        lastID.add(false);
            String mx_doc_clifor = "",mx_doc_cli_tipo="";
            // IFNULL defaults keep the JSON values non-null for the fields read with getString
            // below. The customer code and name come from the address table when it has a match,
            // and from the customer table otherwise; a name without a company name is built as
            // surname followed by first name.
            strSQL.add("SELECT IFNULL(a.mx_id,2147483647) AS mx_id,IFNULL(a.data_inizio_trasp,'') AS data_inizio_trasp,IFNULL(a.data_doc,'') AS data_doc,IFNULL(a.mx_doc_clifor_key,'') AS mx_doc_clifor_key,"
                    + "a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,a.mx_doc_causale,a.mx_doc_clifor AS mx_doc_vech,"
                    + "IF(IFNULL(t.codice,'')='',tt.codice,t.codice) AS mx_doc_clifor,"
                    + "IF(IFNULL(tt.id,'')='',IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),t.rag_soc),\n" +
                    "IF(IFNULL(tt.descrizione,'')='',IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),t.rag_soc),tt.descrizione)) AS rag_soc,"
                     + "a.mx_doc_magazzino,a.mx_doc_cli_cognome,a.mx_doc_cli_tipo,a.numero_doc_giustificativo,a.mx_doc_cli_nome,a.mx_doc_cli_ragsoc,a.mx_doc_cli_indirizzo,a.mx_doc_cli_cap,a.mx_doc_cli_cod_istat,"
                     + "a.data_doc_giustificativo,z.sian_volume_nominale,b.cod_prod_mx,b.gg_invecchiamento,a.cod_esonero_deroga,"
                     + "z.sian_massa_volumica,b.tenore_zucchero,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,"
                    + "a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id AS id_movimento,b.tipo_mov" +
                                ",b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido" +
                                ",b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper"+
                                ",b.confez,b.volume,a.id_conferimento,IFNULL(dd.serie,'') AS fa_serie,IFNULL(dd.n_etic_mov_da,0) AS fa_da,IFNULL(dd.n_etic_mov_a,0) AS fa_a,IFNULL(dd.qta_mov,0) AS fa_qta " +
                            "FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                                    + "LEFT JOIN c_movimenti_etic AS dd ON b.id=dd.id_mov "
                                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino "
                                    + "AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf AND z.cod_committente=b.cod_committente "
                                    + "LEFT JOIN gen_ana_clifor  AS t ON a.azienda=t.azienda AND a.sotto_az=t.sotto_az AND a.mx_doc_clifor=t.codice "
                                    + "LEFT JOIN gen_ana_indirizzi  AS tt ON a.azienda=tt.azienda AND a.sotto_az=tt.sotto_az AND a.mx_doc_clifor=tt.codice "
                            + "WHERE a.id=" + idRowSelected + " ");
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null,
                    lastID, null);
            
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
           
            // A reply containing "#ERR:" is shown on the work dialog and nothing is loaded, so the
            // tables keep their previous items and flag_modifica is not set.
            if (data_select.contains("#ERR:"))
                wd.labelWord = "#ERR:" + data_select;
            else {
                JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject obj = array.getJSONObject(j);
                    String sigla = obj.getString("mx_doc_sigla");
                    int serie = obj.getInt("mx_doc_ser");
                    int numero = Integer.parseInt(obj.get("mx_doc_num").toString());
                    String data_oper=obj.getString("data_oper");
                    mx_doc_clifor = obj.getString("mx_doc_clifor");
                    data_inizio_trasp=obj.get("data_inizio_trasp").toString();
                    data_doc=obj.get("data_doc").toString();
                    mx_doc_clifor_key=obj.getString("mx_doc_clifor_key");
                    // Nullable columns reach this code as the text "null", so that text is removed
                    // to give an empty string. Any other occurrence of "null" inside a real value
                    // would be removed too.
                    mx_doc_cli_tipo= obj.getString("mx_doc_cli_tipo").replace("null","")+"";
                    int id_movimento = obj.getInt("id_movimento");
                    id_conferimento= obj.get("id_conferimento").toString().replace("null","");
                    String prodotto = obj.getString("codice");
                    String prodottodescr = obj.getString("descrizione");
                    String cod_prod_mx = obj.getString("cod_prod_mx");
                    String stato_fisico = obj.getString("cod_stato_fisico");
                    obj.getDouble("sian_volume_nominale");
                    double massaVolumica = obj.getDouble("sian_massa_volumica");
                    // mx_id falls back to Integer.MAX_VALUE (2147483647) both in the query and
                    // when the JSON value prints as "null", so a missing link always reads as that
                    // sentinel rather than failing to parse.
                    String titoloalcoltot=obj.getString("titolo_alcol_tot");
                    String titoloalcolpot=obj.getString("titolo_alcol_pot");
                    String titoloalcoleff=obj.getString("titolo_alcol_eff");
                    String descrdoclcli = obj.get("rag_soc").toString();
                     mx_id = Integer.parseInt(obj.get("mx_id").toString().replace("null","2147483647"));
                    String percigp = obj.getString("perc_igp");
                    String tenorezucchero = obj.getString("tenore_zucchero");
                    int id_vasca = 0;
                    String fa_serie=obj.getString("fa_serie"),fa_da=obj.get("fa_da").toString(),fa_a=obj.get("fa_a").toString();
                    obj.get("fa_qta").toString();
                     double massa = obj.getDouble("sian_massa_volumica"),giacenzaVasca=0,residuo=0,capacitaVasca=0;
                     obj.getDouble("litri");
                     obj.getDouble("qta");
                     double qta_mov = 0.00,kg=0;
                     String n_protocollo= obj.getString("num_prot_ido");
                     String ente_cert=obj.getString("ente_cert");
                     vin.Class.CodiceDescrizione ente=null;
                     // The certifying body is attached only when its name is set and the lookup
                     // returns an id; in every other case ente stays null.
                     if(!ente_cert.equals("")){
                        String id_ente=FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert);
                        if(!id_ente.equals("")) ente=new vin.Class.CodiceDescrizione(id_ente, ente_cert);
                     }
                     String data_ido= obj.getString("data_ido").replace("null","");
                     String cod_esonero_deroga=obj.getString("cod_esonero_deroga");
                    String data_docgiust= obj.getString("data_doc_giustificativo").replace("null",""),num_docgiust=obj.getString("numero_doc_giustificativo").replace("null","");
                    String note=obj.getString("note");
                    String gg_invecchiamento=obj.getString("gg_invecchiamento");
                    // The note is cleared only when it is exactly "null". A note that merely
                    // contains that word is kept unchanged.
                    if(note.equals("null")) note=note.replace("null","");
                    String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    
                    // Physical state "1" or an empty state takes the bulk path; any other state is
                    // treated as packaged and handled per lot.
                    if(stato_fisico.equals("1") || stato_fisico.equals("")){
                        // bulk product measured in litres (or kg with a known density): one row per vat
                        if((um.toLowerCase().equals("kg") && massaVolumica>0)||um.toLowerCase().equals("l")){
                            tipoSQL = new ArrayList<String>();
                            strSQL = new ArrayList<String>();
                            lastID = new ArrayList<Boolean>();
                            lastID.add(false);
                            tipoSQL.add("select");
                            // The inner query keeps one movement line per vat (GROUP BY id_vaso)
                            // and uses the absolute moved quantity. The outer join then adds up
                            // every movement of that vat to give its stock.
                            strSQL.add("SELECT x.flg_invio_sian,x.capacita,x.codice_vaso,x.descr_vaso,ABS(x.qta_mov) AS qta_mov,x.id,x.id_mov_gen,SUM(y.qta_mov) AS giacenza FROM (SELECT a.flg_invio_sian,a.qta_mov,b.codice_vaso,b.descr_vaso,b.capacita,b.id,a.id AS id_mov_gen FROM "
                                    + "(SELECT flg_invio_sian,qta_mov,id_vaso,id_mov,id,cod_tipo_vino FROM gen_vasi_vinari_mov WHERE id_mov="+id_movimento+") AS a "
                                    + "LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id "
                                    + "GROUP BY a.id_vaso) AS x "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS y ON x.id=y.id_vaso "
                                            + "GROUP BY y.id_vaso");
                            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,
                                    lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                            
                            if (data_select.contains("#ERR:"))
                                wd.labelWord = "#ERR:" + data_select;
                            else {
                                JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                for (int k = 0; k < arrayJsofn.length(); k++) {
                                    try {
                                        JSONObject recd = arrayJsofn.getJSONObject(k);
                                        id_vasca = recd.getInt("id");
                                        final String codiceVasca = recd.getString("codice_vaso");
                                        final String descrVasca = recd.getString("descr_vaso");
                                        capacitaVasca=0;
                                        giacenzaVasca = recd.getDouble("giacenza");
                                        qta_mov = recd.getDouble("qta_mov");
                                        residuo = 0.00;
                                        // The stock taken from the first query is replaced by the
                                        // per-vat figure for this product when that lookup returns
                                        // rows. When it returns nothing, residuo and capacity stay
                                        // 0.
                                        JSONArray arrayd = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id_vasca + " AND cod_tipo_vino='" + sqlStringLiteral(prodotto) + "' GROUP BY id ", false);
                                        for (int p = 0; p < arrayd.length(); p++) {
                                            JSONObject recde = arrayd.getJSONObject(p);
                                            recde.getInt("id");
                                            giacenzaVasca = recde.getDouble("giacenza");
                                            residuo = recde.getDouble("residuo");
                                            capacitaVasca = recde.getDouble("capacita");
                                        }
                                        Date date = null;
                                        if (!data_ido.equals("")) {
                                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                            // data_ido must be in yyyy-MM-dd form. A parse error
                                            // is caught per vat, so that vat is skipped and no row
                                            // is added for it.
                                            date = format.parse(data_ido);
                                        }
                                        kg=0;
                                            if(um.toLowerCase().equals("kg") && massaVolumica>0){
                                                // A density between 0 and 99 is applied as a factor;
                                                // for example 100 L at 0.998 gives 99.8 kg. Any
                                                // other value leaves the quantity as it is. The
                                                // KG_ROUNDUP parameter must be present in the map as
                                                // a Boolean, otherwise the cast throws and this vat
                                                // is skipped.
                                                if(massa>0 && massa<99) kg=qta_mov*massa;
                                                else kg=qta_mov;
                                                // This local variable hides the KG_ROUNDUP field, so
                                                // the field is never updated by this method.
                                                boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
                                                if(KG_ROUNDUP) kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                                
                                            }else kg=qta_mov;
                                        boolean relbool=false;
                                        if (recd.getInt("flg_invio_sian") == 1 )  relbool=true;
                                        vin.Class.CodiceDescrizione us = null;
                                        // A throwaway combo box is used to choose the
                                        // sugar-content item. select(String) matches by equals
                                        // against the list items, so us can end up null when the
                                        // list holds CodiceDescrizione objects; an empty value
                                        // takes the first entry instead.
                                        ComboBox g = new ComboBox();
                                        g.setItems(lista_tenorezucchero);

                                        if (!tenorezucchero.equals("")) {
                                            g.getSelectionModel().select(tenorezucchero);
                                            us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                        } else {
                                            g.getSelectionModel().selectFirst();
                                            us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                        }
                                        
                                        // Quantities are rounded to 3 decimals for display. The
                                        // empty strings and zeros fill fields that do not apply to
                                        // bulk rows.
                                        lista_vasca_aq.add(new ColumnTablePoolCompleta(id_vasca, prodotto, prodottodescr, codiceVasca, descrVasca, FXMLDocumentController.util.MyMathRound(giacenzaVasca,3),
                                                FXMLDocumentController.util.MyMathRound(residuo,3), percigp, titoloalcoltot,titoloalcolpot,titoloalcoleff,us,FXMLDocumentController.util.MyMathRound(qta_mov,3),
                                                FXMLDocumentController.util.MyMathRound(kg,3), relbool,gg_invecchiamento,n_protocollo,ente,date,cod_prod_mx,"","",0.00,fa_serie,fa_da,fa_a,"","","","","","",capacitaVasca));
                                    } catch (Exception ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                    }
                                }
                            }
                        } else {
                            // other units: a single row with the moved quantity
                            qta_mov = obj.getDouble("qta");
                            vin.Class.CodiceDescrizione us = null;
                            ComboBox g = new ComboBox();
                            g.setItems(lista_tenorezucchero);

                            if (!tenorezucchero.equals("")) {
                                g.getSelectionModel().select(tenorezucchero);
                                us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                            } else {
                                g.getSelectionModel().selectFirst();
                                us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                            }
                            lista_kg_aq.add(new ColumnTablePoolCompleta(id_movimento, prodotto, prodottodescr, "", "", 0.0, 0.0,
                                    "", "", "", "", us, qta_mov, qta_mov, false, gg_invecchiamento, "", null, null, cod_prod_mx,
                                    "", "", 0.0, fa_serie, fa_da, fa_a, "", "", "", "", "", "", 0.0));
                        }
                    }else{
                        // packaged product: one row per lot
                        tipoSQL = new ArrayList<String>();
                        strSQL = new ArrayList<String>();
                        lastID = new ArrayList<Boolean>();
                        lastID.add(false);
                        tipoSQL.add("select");
                        strSQL.add("SELECT * FROM (SELECT b.qta AS kg,b.cod_prod_mx AS cod_prod_mx,IFNULL(c.serie,'') AS serie,IFNULL(c.qta_mov,0) AS qta_mov ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,"
                                    + "IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da,a.cod_lotto,b.cod_tipo_vino,b.num_prot_ido,b.confez,b.volume,b.qta,b.litri,b.azienda,b.sotto_az,b.icqrf,b.cod_committente "+
                                " FROM c_movimenti_lotti As a " +
"LEFT JOIN c_movimenti AS b ON b.id=a.id_mov " +
"LEFT JOIN c_movimenti_etic AS c ON b.id=c.id_mov WHERE b.id="+id_movimento+") AS x "
                                + "LEFT JOIN gen_tipo_vino_ana AS y ON x.cod_tipo_vino=y.codice "
                                + "AND x.azienda=y.azienda AND x.sotto_az=y.sotto_az AND x.icqrf=y.icqrf AND x.cod_committente=y.cod_committente ");
                        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,
                                lastID, null);
                        String codiceLotto ="";
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                            
                            if (data_select.contains("#ERR:"))
                                wd.labelWord = "#ERR:" + data_select;
                            else {
                                JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                // Only the last lot row read is kept, so several lots on one
                                // movement still produce a single table row, built from the last
                                // cod_lotto and confez. If the query returns no rows, that single
                                // row is still added with an empty lot and 0 quantity.
                                for (int k = 0; k < arrayJsofn.length(); k++) {
                                    try {
                                    JSONObject recd = arrayJsofn.getJSONObject(k);
                                    codiceLotto=recd.getString("cod_lotto");
                                    qta_mov=recd.getDouble("confez");
                                    } catch (Exception ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                    }
                                }
                                        vin.Class.CodiceDescrizione us = null;
                                        ComboBox g = new ComboBox();
                                        g.setItems(lista_tenorezucchero);

                                        if (!tenorezucchero.equals("")) {
                                            g.getSelectionModel().select(tenorezucchero);
                                            us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                        } else {
                                            g.getSelectionModel().selectFirst();
                                            us = (vin.Class.CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                        }
                                    Date date = null;
                                        if (!data_ido.equals("")) {
                                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                            date = format.parse(data_ido);
                                        }
                                       lista_lotto_aq.add(new ColumnTablePoolCompleta(0, prodotto, prodottodescr, "", "", 0.0, 0.0,
                                                percigp, titoloalcoltot,titoloalcolpot,titoloalcoleff,us,0.0,0.0,false,
                                                gg_invecchiamento, n_protocollo, ente, date, cod_prod_mx,"",codiceLotto,qta_mov,fa_serie,fa_da,fa_a,"","","","","","",0.0));
                            
                            }
                        
                    }
                    // Copied into a local variable because the Runnable can only capture variables
                    // that are effectively final, and mx_doc_clifor is reassigned on every
                    // iteration.
                    String codclimx=mx_doc_clifor;
                    // Controls are updated on the FX thread. With several header rows, these
                    // updates run in order and the last row wins.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (!codclimx.equals("")) {
                                editText_codcli_casd.setText(codclimx);
                                txt_descrcli.setText(descrdoclcli);
                            } else {
                                editText_codcli_casd.setText("");
                                txt_descrcli.setText("");
                            }
                             // data_oper is parsed as an ISO date. A bad or empty value throws
                             // inside the FX task, after the customer fields have already been
                             // set.
                             LocalDate lt = LocalDate.parse(data_oper);
                             if (!data_docgiust.equals("")) {
                                LocalDate lwt = LocalDate.parse(data_docgiust);
                                if (lwt != null) dtp_docgiustificativo_casd.setValue(lwt);
                            }else dtp_docgiustificativo_casd.setValue(null);
                            dtp_data_aq.setValue(lt);
                            
                            // An empty code and "0" both select the first entry, which acts as the
                            // default exemption choice.
                            if(cod_esonero_deroga.equals("")) cmbx_esoneroderoga_aq.getSelectionModel().selectFirst();
                            else if(cod_esonero_deroga.equals("0")) cmbx_esoneroderoga_aq.getSelectionModel().selectFirst();
                            else cmbx_esoneroderoga_aq.getSelectionModel().select(cod_esonero_deroga);
                            
                            editText_numerodocgiust_casd.setText(num_docgiust);
                                editText_numero_aq.setText(numero + "");
                                editText_serie_aq.setText(serie + "");
                                cmbx_sigla_aq.getSelectionModel().select(sigla);
                        }
                    });
                    // Unlike the fields above, the note is set right away rather than through
                    // runLater, so this method is expected to run on the FX thread.
                    note_casd.setText(note);
                }
                // The tables are bound only after all rows have been added, and only when the
                // header query succeeded; flag_modifica then marks the form as being in edit mode.
                table_vasca_aq.setItems(lista_vasca_aq);
                table_lotto_aq.setItems(lista_lotto_aq);
                table_kg_aq.setItems(lista_kg_aq);
                flag_modifica = true;
            }
  }
}
