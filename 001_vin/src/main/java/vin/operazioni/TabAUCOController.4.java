package vin.operazioni;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller of the AU operation tab: loads a record's SIAN identifier and
 * fills the lot, tank and plain-quantity lists with its movement data.
 */
public class TabAUCOController implements Initializable {
     @FXML
    public ComboBox cmbx_sigla_au;
    @FXML
    public TextField editText_serie_au;
    @FXML
    public TextField editText_numero_au;
    @FXML
    public DatePicker dtp_data_au;
    @FXML
    public Label label_Sian_au;
    @FXML
    public CheckBox check_idSian_au;
    @FXML
    public ComboBox cmbx_esoneroderoga_au;
    @FXML
    public TextArea note_auco;
    
    String num_prot_aucchio = "";
    ;
    int mx_id = Integer.MAX_VALUE;
    //OBSERVABLE LIST FOR  POOL TABLE(AU,CO,()
    public int idRowSelected = -1;
    
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_au = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_au = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_au = FXCollections.observableArrayList();
    
    WorkIndicatorDialog wd = null;
    public boolean flag_modifica = false;
    
      private void setIdSIAN(int idRowSelected) throws JSONException {
        /*
         SIAN COMUNICAZIONE OPERAZIONI
          */
        String str = "";
        String data_select = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = null;
        String[][] valore = null;
        List<Boolean> lastID = new ArrayList<>();
        List<String[]> blob = new ArrayList<>();
        String ente_cert_vecchio = "";
        String ente_cert = "";
        lastID.add(false);
        String data_ido_vecchio = "";

        /**
         * ****SIAN***************************
         */
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni "
                + "WHERE id=" + idRowSelected
                + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (data_select.contains("#ERR:") == false) {
            //***RECUPERO ID E DATA DI INVIO SIAN***
            JSONArray ja_data_sian = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < ja_data_sian.length(); i++) {
                JSONObject jo_data_sian = ja_data_sian.getJSONObject(i);
                id_sian = jo_data_sian.getInt("invio_sian_id");
                data_sian = jo_data_sian.getString("invio_sian_data");
            }
            if (id_sian > 0) {
                //checked
                label_Sian_au.setVisible(true);
                check_idSian_au.setVisible(true);
                check_idSian_au.setText(id_sian + "");
                //Spunto il check Sian solo se la data di invio sian di questa operazione è valorizzata
                if (data_sian.equals("") == false) {
                    if (data_sian.equals("0000-00-00") == false) {
                        if (data_sian.equals("null")) {
                            check_idSian_au.setSelected(false);
                        } else {
                            check_idSian_au.setSelected(true);
                        }
                    } else {
                        check_idSian_au.setSelected(false);
                    }
                } else {
                    check_idSian_au.setSelected(false);
                }
            } else {
                //non checked
                check_idSian_au.setSelected(false);
                check_idSian_au.setText("0");
                label_Sian_au.setVisible(false);
                check_idSian_au.setVisible(false);
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }
    }
    
    public void modifica(int id_row) throws JSONException, ParseException {
        num_prot_aucchio = "";

        /*
         DICHIARAZIONI GENERICHE
         */
        String str = "";
        String data_select = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = null;
        String[][] valore = null;
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);

        /**
         * ****SIAN***************************
         */
        int id_sian = 0;
        String data_sian = "";
        //SETTO L'ID RIGA SELEZIONATA NELLA VARIABILE GLOBALE
        idRowSelected = id_row;
        //CHECK SE DEVO VISUALIZZARE ICONA SIAN**************************************
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    setIdSIAN(idRowSelected);
                } catch (JSONException ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }
            }
        });

        /*
        APERTURA AU
         */
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID.add(false);
        //info generali
        strSQL.add("SELECT IFNULL(a.mx_id,2147483647) AS mx_id,a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,a.mx_doc_causale,a.mx_doc_clifor AS mx_doc_vech,"
                + "IF(IFNULL(t.codice,'')='',tt.codice,t.codice) AS mx_doc_clifor,"
                + "IF(IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),IFNULL(tt.descrizione,''))='',IFNULL(tt.descrizione,''),IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),IFNULL(t.rag_soc,''))) AS rag_soc,"
                + "a.mx_doc_magazzino,a.mx_doc_cli_cognome,a.mx_doc_cli_tipo,a.numero_doc_giustificativo,a.mx_doc_cli_nome,a.mx_doc_cli_ragsoc,"
                + "a.mx_doc_cli_indirizzo,a.mx_doc_cli_cap,a.mx_doc_cli_cod_istat,a.data_doc_giustificativo,"
                + "z.sian_volume_nominale,b.cod_prod_mx,b.gg_invecchiamento,a.cod_esonero_deroga,z.sian_massa_volumica,b.tenore_zucchero,"
                + "b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,"
                + "b.id AS id_movimento,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,"
                + "b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,a.id_conferimento "
                + "FROM c_operazioni AS a "
                + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf AND z.cod_committente=b.cod_committente "
                + "LEFT JOIN gen_ana_clifor  AS t ON a.azienda=t.azienda AND a.sotto_az=t.sotto_az AND a.mx_doc_clifor=t.codice "
                + "LEFT JOIN gen_ana_indirizzi  AS tt ON a.azienda=tt.azienda AND a.sotto_az=tt.sotto_az AND a.mx_doc_clifor=tt.codice "
                + "WHERE a.id=" + idRowSelected
                + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                + "AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
           tipoSQL.add("select");
         lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:") == false) {
            JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int j = 0; j < array.length(); j++) {
                JSONObject obj = array.getJSONObject(j);
                String sigla = obj.getString("mx_doc_sigla");
                int serie = obj.getInt("mx_doc_ser");
                int numero = obj.getInt("mx_doc_num");
                String data_oper = obj.getString("data_oper");
                String fornitore = obj.getString("mx_doc_clifor");
                int id_movimento = obj.getInt("id_movimento");
                String prodotto = obj.getString("codice");
                String prodottodescr = obj.getString("descrizione");
                String cod_prod_mx = obj.getString("cod_prod_mx");
                String stato_fisico = obj.getString("cod_stato_fisico");
                double capacita = obj.getDouble("sian_volume_nominale");
                double massaVolumica = obj.getDouble("sian_massa_volumica");
                String titoloalcoltot = obj.getString("titolo_alcol_tot");
                String titoloalcolpot = obj.getString("titolo_alcol_pot");
                String titoloalcoleff = obj.getString("titolo_alcol_eff");
                String percigp = obj.getString("perc_igp");
                String tenorezucchero = obj.getString("tenore_zucchero");
                String codiceVasca = "";
                mx_id = Integer.parseInt(obj.get("mx_id").toString());
                int id_vasca = 0;
                double giacenzaVasca = 0;
                double capacitaVasca = 0;
                double litri = -1 * obj.getDouble("litri");
                double qta = -1 * obj.getDouble("qta");
                double qta_mov = 0;
                String n_protocollo = obj.getString("num_prot_ido");
                String ente_cert = obj.getString("ente_cert");
                CodiceDescrizione ente= null;
                if (ente_cert.equals("")==false){
                    String id_ente  = FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert);
                    if (id_ente.equals("")==false)ente = new CodiceDescrizione(id_ente, ente_cert);
                }
                String data_ido = obj.getString("data_ido").replace("null", "");
                String cod_esonero_deroga = obj.getString("cod_esonero_deroga");
                String data_doc_giust = obj.getString("data_doc_giustificativo").replace("null", "");
                String data_doc_giustificativo = data_doc_giust;
                String num_doc_giustificativo = obj.getString("numero_doc_giustificativo");
                String note = obj.getString("note");
                String gg_invecchiamento = obj.getString("gg_invecchiamento");

                String um = "";
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                /*
                 GESTIONE STATUS VASCHE O LOTTI
                 */
                if (stato_fisico.equals("1") == false && stato_fisico.equals("") == false) {
                    /*
                        LOTTI
                     */
                    tipoSQL = new ArrayList<>();
                    strSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);
                    tipoSQL.add("select");
              strSQL.add("SELECT * FROM (SELECT b.qta AS kg,b.cod_prod_mx AS cod_prod_mx,IFNULL(c.serie,'') AS serie,IFNULL(c.qta_mov,0) AS qta_mov ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da,a.cod_lotto,b.cod_tipo_vino,b.num_prot_ido,b.confez,b.volume,b.qta,b.litri,b.azienda,b.sotto_az,b.icqrf,b.cod_committente  FROM c_movimenti_lotti As a LEFT JOIN c_movimenti AS b ON b.id=a.id_mov LEFT JOIN c_movimenti_etic AS c ON b.id=c.id_mov WHERE b.id="+id_movimento+") AS x LEFT JOIN "
                    + "gen_tipo_vino_ana AS y ON x.cod_tipo_vino=y.codice AND x.azienda=y.azienda AND x.sotto_az=y.sotto_az AND x.icqrf=y.icqrf AND x.cod_committente=y.cod_committente ");
                    str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    String codiceLotto = "";
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                            FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                    if (data_select.contains("#ERR:") == false) {
                        JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        for (int k = 0; k < arrayJsofn.length(); k++) {
                            try {
                                JSONObject recd = arrayJsofn.getJSONObject(k);
                                codiceLotto = recd.getString("cod_lotto");
                                /*
                                 lotto
                                 */
                                  qta_mov = recd.getDouble("confez");
                            } catch (Exception ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                            }
                        }

                        //si inserisce una sola riga lotto con l'ultimo lotto letto
                        ComboBox g = new ComboBox();
                        g.setItems(lista_tenorezucchero);
                        if (tenorezucchero.equals("")) {
                            g.getSelectionModel().selectFirst();
                        } else {
                            g.getSelectionModel().select(tenorezucchero);
                        }
                        CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                        Date date = null;
                        if (data_ido.equals("") == false) {
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            date = format.parse(data_ido);
                        }
                        lista_lotto_au.add(new ColumnTablePoolCompleta(0, prodotto, prodottodescr, "", "", 0, 0, percigp, titoloalcoltot, titoloalcolpot,
                                titoloalcoleff, s, 0, 0, false, gg_invecchiamento,
                                n_protocollo, ente, date, cod_prod_mx, "", codiceLotto, qta_mov, "", "", "", "", "", "", "", "", "", 0));

                    } else {
                        wd.labelWord = "#ERR:" + data_select;
                    }

                } else {
                    if ((um.toLowerCase().equals("kg") == true && massaVolumica > 0) || (um.toLowerCase().equals("l") == true)) {
                        /*
                            VASCONI
                         */
                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);
                        tipoSQL.add("select");
                        strSQL.add("SELECT x.flg_invio_sian,x.capacita,x.codice_vaso,x.descr_vaso,ABS(x.qta_mov) AS qta_mov,x.id,x.id_mov_gen,SUM(y.qta_mov) AS giacenza FROM "
                                + "("
                                + "SELECT a.flg_invio_sian,a.qta_mov,b.codice_vaso,b.descr_vaso,b.capacita,b.id,a.id AS id_mov_gen FROM "
                                + "(SELECT flg_invio_sian,qta_mov,id_vaso,id_mov,id,cod_tipo_vino FROM gen_vasi_vinari_mov WHERE id_mov=" + id_movimento + ") AS a "
                                + "LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id GROUP BY a.id_vaso"
                                + ") AS x "
                                + "LEFT JOIN gen_vasi_vinari_mov AS y ON x.id=y.id_vaso "
                                + "GROUP BY y.id_vaso");
                        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                        if (data_select.contains("#ERR:") == false) {
                            JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            for (int k = 0; k < arrayJsofn.length(); k++) {
                                try {
                                    JSONObject recd = arrayJsofn.getJSONObject(k);
                                    id_vasca = recd.getInt("id");
                                    codiceVasca = recd.getString("codice_vaso");
                                    String descrVasca = recd.getString("descr_vaso");
                                       
                                     capacitaVasca=0;
                                        double residuo=0;
                                    giacenzaVasca = recd.getDouble("giacenza");
                                    //recupero quantità del movimento
                                    qta_mov = recd.getDouble("qta_mov");
                                    //giacenza, residuo e capacità della vasca per il prodotto
                                    JSONArray arrayd = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id_vasca + " AND cod_tipo_vino='" + prodotto + "' GROUP BY id ", false);
                                    for (int p = 0; p < arrayd.length(); p++) {
                                        JSONObject recde = arrayd.getJSONObject(p);
                                        recde.getInt("id");
                                        giacenzaVasca = recde.getDouble("giacenza");
                                        residuo = recde.getDouble("residuo");
                                        capacitaVasca = recde.getDouble("capacita");
                                    }
                                    
                                /*
                                    VASCA
                                     */
                                Date date = null;
                                if (data_ido.equals("") == false) {
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    date = format.parse(data_ido);
                                }
                                boolean relbool = false;
                                if (recd.getInt("flg_invio_sian") == 1) {
                                    relbool = true;
                                }
                                ComboBox g = new ComboBox();
                                g.setItems(lista_tenorezucchero);
                                if (tenorezucchero.equals("")) {
                                    g.getSelectionModel().selectFirst();
                                } else {
                                    g.getSelectionModel().select(tenorezucchero);
                                }
                                CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                                
                                lista_vasca_au.add(new ColumnTablePoolCompleta(id_vasca, prodotto, prodottodescr, codiceVasca,
                                        descrVasca, FXMLDocumentController.util.MyMathRound(giacenzaVasca, 3), FXMLDocumentController.util.MyMathRound(residuo, 3), percigp, titoloalcoltot, titoloalcolpot,
                                        titoloalcoleff, s,
                                        FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta, 3), relbool, gg_invecchiamento,
                                        n_protocollo, ente, date, cod_prod_mx, "", "", 0, "", "", "",
                                        "", "", "", "", "", "", capacitaVasca));
                                    
                                } catch (Exception ex) {
                                    wd.labelWord = "#ERR:" + ex.toString();
                                }
                            }

                        } else {
                            wd.labelWord = "#ERR:" + data_select;
                        }
                    } else {
                        qta_mov = obj.getDouble("qta");
                        ComboBox g = new ComboBox();
                        g.setItems(lista_tenorezucchero);
                        if (tenorezucchero.equals("")) {
                            g.getSelectionModel().selectFirst();
                        } else {
                            g.getSelectionModel().select(tenorezucchero);
                        }
                        CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                        lista_kg_au.add(new ColumnTablePoolCompleta(id_movimento, prodotto, prodottodescr, "", "", 0, 0, "", "", "",
                                "", s, qta_mov, qta_mov, false, gg_invecchiamento,
                                "", null, null, cod_prod_mx, "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                    }
                }
                
                //aggiorno i campi di testata
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        LocalDate lt = LocalDate.parse(data_oper);
                        dtp_data_au.setValue(lt);
                        if (cod_esonero_deroga.equals("")) {
                            cmbx_esoneroderoga_au.getSelectionModel().selectFirst();
                        } else {
                            cmbx_esoneroderoga_au.getSelectionModel().select(cod_esonero_deroga);
                        }
                        
                        cmbx_sigla_au.getSelectionModel().select(sigla);
                        editText_numero_au.setText(numero + "");
                        editText_serie_au.setText(serie + "");
                        note_auco.setText(note);
                    }
                });
           }
            flag_modifica = true;
            
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }
        
    }
     
}
