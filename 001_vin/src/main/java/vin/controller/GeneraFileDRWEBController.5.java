package vin.controller;
import classi.sianwbs.DettaglioProdottoConfronto;
import classi.sianwbs.Lotti;
import classi.sianwbs.Prodotto;
import classi.sianwbs.Vasi;
import com.jfoenix.controls.JFXDatePicker;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableGeneraFileDRWEB;
import vin.Class.WorkIndicatorDialog;

/**
 * Controller for the screen with a date range and a table of ColumnTableGeneraFileDRWEB rows. The
 * selected row drives the product lookup.
 */
public class GeneraFileDRWEBController implements Initializable {

    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private TableView<ColumnTableGeneraFileDRWEB> table;

    WorkIndicatorDialog wd = null;
    
    /**
     * Reads the product details of one operation, filtered by product codice, in the shape used to
     * compare against the SIAN data. It returns an empty list when no row is selected, when the id
     * is invalid or when the server replies with an error.
     */
    private List<DettaglioProdottoConfronto> getListaProdottiPerOperazioneWBS(String id_oper, String codice){
        List<DettaglioProdottoConfronto> prodottoWBS = new ArrayList<>();
        try {
                        HashMap map = FXMLDocumentController.util.getParameters();
                        // The parameter must be present and Boolean. A missing key fails on
                        // unboxing with NullPointerException, which is not among the caught
                        // exceptions.
                        boolean MEXAL_INVIO_LOTTI_SCARICOflg = (boolean) map.get("MEXAL_INVIO_LOTTI_SCARICO"); 
                        int MEXAL_INVIO_LOTTI_SCARICO = 0; if (MEXAL_INVIO_LOTTI_SCARICOflg) MEXAL_INVIO_LOTTI_SCARICO = 1;
                        Boolean onevalue = false;
                        List<String> ids = new ArrayList<>();

                        // A query only runs when a table row is selected. With no selection the
                        // method returns an empty list.
                        if (table.getSelectionModel().getSelectedItem() != null){
                            onevalue = true;
                            ids.add(table.getSelectionModel().getSelectedItem().getColumn_id()+"");
                        }
                        // Both date pickers must have a value. An empty picker throws
                        // NullPointerException here, before any query is sent.
                        dtp_dadata.getValue().toString();
                        dtp_adata.getValue().toString();
                        
                        if (onevalue) {
                        List<String> strSQL = new ArrayList<>();
                        List<String> tipoSQL = new ArrayList<>();
                        List<Boolean> lastID = new ArrayList<>();
                        lastID.add(false);

                        // The id is parsed and rewritten as a plain integer before it is placed in
                        // the SQL. A null or non-numeric id returns the empty list without any
                        // query being sent.
                        Long idOperazione = parseIdOperazione(id_oper);
                        if (idOperazione == null) return prodottoWBS;
                        id_oper = String.valueOf(idOperazione);

                        // The query starts by resetting the session variables @cnt and @tmp_key.
                        // The numbering below reads their previous values, so without the reset a
                        // second run on the same connection would continue from the last count.
                        // Rows with invio_sian_id=0 are numbered within each data_oper: row2 goes
                        // back to 1 when the date changes and grows by one otherwise. The final
                        // progressivo is the highest sian_send_counter id for that date and icqrf
                        // plus row2. For example, a maximum of 5 and three operations on that day
                        // give 6, 7 and 8. An operation whose invio_sian_id is not 0 keeps that
                        // value as its progressivo.
                        String str = "SET @cnt:=0; SET @tmp_key:='';  SELECT\n" +
                            "a.codice, a.prod_stato,a.tipo_oper,a.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,a.id_mov,a.data_oper,a.invio_sian_data ,a.sian_cod_oper,a.progressivo,a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni ,a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.cali,vaso,lotto,qta,a.perc_igp,IF(IFNULL(a.titolo_alcol_eff,0)='',0,IFNULL(a.titolo_alcol_eff,0)) AS titolo_alcol_eff,IF(IFNULL(a.titolo_alcol_pot,0)='',0,IFNULL(a.titolo_alcol_pot,0)) AS titolo_alcol_pot,IF(IFNULL(a.titolo_alcol_tot,0)='',0,IFNULL(a.titolo_alcol_tot,0)) AS titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.numero_doc_giustificativo,a.data_doc_giustificativo,a.montegradi,a.grado_acidita,serie_fascette,da_fascette,a_fascette,qta_fascette,sian_volume_nominale,a.gg_invecchiamento,a.cod_esonero_deroga,a.note,a.pezzi \n" +
                            " FROM(SELECT a.codice,a.prod_stato,a.tipo_oper,a.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,a.id_mov,a.data_oper,IF(a.invio_sian_data='0000-00-00','',a.invio_sian_data) AS invio_sian_data ,a.sian_cod_oper,a.progressivo,a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni ,a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.cali,  IF(a.vaso='','',IF(flg_vaso_sian,GROUP_CONCAT(CAST(a.vaso AS CHAR) SEPARATOR '|'),'')) AS vaso,GROUP_CONCAT(CAST(a.lotto AS CHAR) SEPARATOR '|') AS lotto,qta,IF(pezzi>=0,GROUP_CONCAT(CAST(a.pezzi AS CHAR) SEPARATOR '|'),GROUP_CONCAT(CAST((a.pezzi*-1) AS CHAR) SEPARATOR '|') ) AS pezzi,a.perc_igp,a.titolo_alcol_eff,a.titolo_alcol_pot,a.titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.numero_doc_giustificativo,IFNULL(a.data_doc_giustificativo,'') AS data_doc_giustificativo,a.montegradi,a.grado_acidita,GROUP_CONCAT(CAST(a.serie_fascette AS CHAR) SEPARATOR '|') AS serie_fascette,GROUP_CONCAT(CAST(a.da_fascette AS CHAR) SEPARATOR '|') AS da_fascette ,GROUP_CONCAT(CAST(a.a_fascette AS CHAR) SEPARATOR '|') AS a_fascette ,GROUP_CONCAT(CAST(a.qta_fascette AS CHAR) SEPARATOR '|') AS qta_fascette ,GROUP_CONCAT(CAST(a.sian_volume_nominale AS CHAR) SEPARATOR '|') AS sian_volume_nominale,CONCAT(" +
                            " a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni,TRIM(a.sian_pratiche_eno),a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.perc_igp,a.titolo_alcol_eff,a.titolo_alcol_pot,a.titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.montegradi,a.grado_acidita) AS keycode,a.gg_invecchiamento,a.cod_esonero_deroga,a.note FROM(" +
                            " SELECT h.codice,c.prod_stato,IFNULL(a.tipo_oper,'')AS tipo_oper,c.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,c.id AS id_mov,a.data_oper,a.invio_sian_data ,b.sian_cod_oper,b.progressivo,c.cod_tipo_vino,c.num_prot_ido,IFNULL(c.data_ido,'') AS data_ido,h.sian_colore,h.sian_cod_stato_fisico,h.sian_cat_prodotto,h.sian_annata,h.sian_altre_varieta,h.sian_classificazione,h.sian_atto_certificato,h.sian_codice_dop_igp,IFNULL(h.sian_percentuale_igp,0) AS sian_percentuale_igp,h.sian_cod_ebac,h.sian_biologico,h.sian_origine_uve,h.sian_paese,h.sian_paese_provenienza,h.sian_cod_zona_viticola,h.sian_varieta,h.sian_perc_varieta,h.sian_cod_sottozona,h.sian_cod_vigna,h.sian_menzioni ,h.sian_pratiche_eno,IF(h.sian_massa_volumica>=99,0,h.sian_massa_volumica) AS sian_massa_volumica,h.sian_annata_percentuale,h.sian_cod_partita_gg_inv,IFNULL(a.cali,0) AS cali, IFNULL(ee.codice_vaso,'') AS vaso,e.flg_invio_sian AS flg_vaso_sian,IFNULL(d.cod_lotto,'') AS lotto,IFNULL(d.qta,0) AS pezzi,c.qta,c.perc_igp,c.titolo_alcol_eff,c.titolo_alcol_pot,c.titolo_alcol_tot,c.metodope,c.tenore_zucchero,IFNULL(c.trattamenti,'') AS trattamenti,a.numero_doc_giustificativo,a.data_doc_giustificativo,IFNULL(c.montegradi,0) AS montegradi,IFNULL(c.grado_acidita,0) AS grado_acidita,IFNULL(dc.serie,'') AS serie_fascette,IFNULL(dc.n_etic_mov_da ,0)AS da_fascette,IFNULL(dc.n_etic_mov_a,0) AS a_fascette,IFNULL(dc.qta_mov,0) AS qta_fascette,IFNULL(h.sian_volume_nominale,'') AS sian_volume_nominale,c.gg_invecchiamento,a.cod_esonero_deroga,IFNULL(a.note,'') AS note FROM c_operazioni AS a LEFT JOIN (" +
                            " SELECT a.id,a.progressivo,a.sian_cod_oper  \n" +
                            " FROM(\n" +
                            " SELECT a.id,a.data_oper,c.sian_cod_oper,IF(invio_sian_id<>0,invio_sian_id,b.progressivo) AS progressivo  \n" +
                            " FROM  c_operazioni AS a \n" +
                            " LEFT JOIN  ( SELECT a.id,a.maxer+row2 AS progressivo    \n" +
                            " FROM(SELECT row2,a.id,a.data_oper,a.id_order,IFNULL(maxer,0) AS maxer,invio_sian_id    \n" +
                            " FROM(SELECT a.azienda,a.sotto_az,a.icqrf,IF(@tmp_key<>CAST(a.data_oper AS CHAR),(@cnt:=1) AND @tmp_key:=CAST(a.data_oper AS CHAR), (@cnt := @cnt+1)) AS row2,a.id,a.data_oper,a.id_order,a.invio_sian_id    \n" +
                            " FROM (     SELECT  a.azienda,a.sotto_az,a.icqrf,a.id,a.data_oper,b.sian_cod_oper,b.id_order ,a.invio_sian_id    FROM c_operazioni AS a    \n" +
                            " LEFT JOIN gen_t_oper_sian AS b ON a.cod_oper=b.tipo_oper    WHERE   a.invio_sian_operazione=1 AND invio_sian_id=0   ";

                        // The same id filter is applied at every nesting level of the query. The
                        // numbering and the final selection must stay limited to the same single
                        // operation.
                        str = str + " AND (a.id=" + id_oper + ") ";


                            str = str + "   GROUP BY a.id    ORDER BY a.data_oper,b.id_order) AS a    ) AS a    LEFT JOIN ( SELECT MAX(id) AS maxer,a.data AS data_oper,a.icqrf\n" +
                            " FROM sian_send_counter AS a\n" +
                            " GROUP BY a.icqrf,a.data) AS c \n" +
                            " ON a.data_oper=c.data_oper AND  a.icqrf=c.icqrf    GROUP BY a.id ORDER BY a.data_oper,a.row2) AS a GROUP BY a.id ORDER BY a.data_oper,a.row2 ) AS b ON a.id=b.id    \n" +
                            " LEFT JOIN gen_t_oper_sian AS c ON a.cod_oper=c.tipo_oper   \n" +
                            " WHERE   a.invio_sian_operazione=1 ";

                        // This filter must match the one in the numbering subquery. Otherwise the
                        // joined progressivo would belong to other rows.
                        str = str + " AND (a.id=" + id_oper + ") ";


                            str = str + "   GROUP BY a.id )AS a  ORDER BY a.data_oper,a.progressivo) AS b ON a.id=b.id LEFT JOIN c_movimenti AS c ON a.id=c.id_oper LEFT JOIN c_movimenti_lotti AS d ON c.id=d.id_mov LEFT JOIN gen_vasi_vinari_mov AS e ON c.id=e.id_mov LEFT JOIN gen_vasi_vinari_ana AS ee ON e.id_vaso=ee.id LEFT JOIN c_movimenti_etic AS dc ON c.id=dc.id_mov LEFT JOIN gen_tipo_vino_ana AS h ON c.cod_tipo_vino=h.codice AND c.azienda=h.azienda AND c.sotto_az=h.sotto_az AND c.icqrf=h.icqrf AND c.cod_committente=h.cod_committente  ";

                        str = str + "   WHERE   a.invio_sian_operazione=1 ";

                        // Outer filter on the operation; the codice filter follows in the string
                        // built next.
                        str = str + " AND (a.id=" + id_oper + ") ";
                            // codice is escaped because it is placed inside a quoted SQL literal
                            str = str + "   GROUP BY a.id,c.id    ORDER BY a.data_oper,b.progressivo    ) AS a     GROUP BY a.id,a.prod_stato,keycode    ORDER BY a.data_oper,a.progressivo) AS a   WHERE a.codice='" + (codice == null ? null : codice.replace("\\", "\\\\").replace("'", "''")) + "' ";

                        strSQL.add(str);
                        tipoSQL.add("selectRS");

                            // A single select statement is wrapped in the JSON envelope and sent
                            // to the server with the dbInteraction#@ prefix.
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null,(String[][]) null, lastID,null );
                            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                            // The server reports failure by including "#ERR:" in its reply. In
                            // that case the raw reply is shown through the dialog label and the
                            // list stays empty.
                            if (!data_select.contains("#ERR:")) {

                                String numero_doc_giustificativo = "";
                                String data_doc_giustificativo = "";
                                String note = "";
                                String cod_committente = "";
                                String progressivo = "";
                                String data_oper = "";
                                String sian_cod_oper = "";
                                String esonero_deroga="";

                                String[][] tipo_insmx = null;
                                String[][] valoremx = null;
                                int iterators = 0;
                                HashMap<String, String[]> hashTokenDataToSend = new HashMap<>();
                                HashMap<String, String[]> hashTokenUUID = new HashMap<>();

                                List<Prodotto> prodotto1 = new ArrayList<>();
                                List<Prodotto> prodotto2 = new ArrayList<>();
                                List<Prodotto> prodotto3 = new ArrayList<>();
                                List<Prodotto> prodotto4 = new ArrayList<>();
                                List<Prodotto> prodotto5 = new ArrayList<>();

                                List<Lotti> lottis = new ArrayList<>();
                                List<Vasi> vasis = new ArrayList<>();
                                List<DettaglioProdottoConfronto> dettaglioProdottoConfrontos = new ArrayList<>();
                                
                                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                for (int i=0; i < arrayJson.length(); i++) {
                                    JSONObject rec = arrayJson.getJSONObject(i);
                                    String prod_stato = rec.get("prod_stato").toString();
                                    String id = rec.get("id").toString();
                                    String id_mov = rec.get("id_mov").toString();

                                    // The first row fixes the current operation. A different id on
                                    // a later row starts fresh product, lot and vessel lists.
                                    if (i==0) id_oper = id;

                                    if (!id_oper.equals(id)){
                                        prodotto1 = new ArrayList<>();
                                        prodotto2 = new ArrayList<>();
                                        prodotto3 = new ArrayList<>();
                                        prodotto4 = new ArrayList<>();
                                        prodotto5 = new ArrayList<>();
                                        lottis = new ArrayList<>();
                                        vasis = new ArrayList<>();
                                        id_oper = id;
                                    }
                                    else{
                                        
                                        // Lots and vessels are rebuilt for every row even within
                                        // the same operation, because each grouped row carries its
                                        // own complete pipe-joined set.
                                        lottis = new ArrayList<>();
                                        vasis = new ArrayList<>();
                                    }

                                    data_oper = rec.get("data_oper").toString();
                                    cod_committente = rec.get("cod_committente").toString();
                                    sian_cod_oper = rec.get("sian_cod_oper").toString();
                                    progressivo = rec.get("progressivo").toString();
                                    String num_prot_ido = rec.get("num_prot_ido").toString();
                                    String data_ido = rec.get("data_ido").toString();
                                    
                                    
                                    String sian_colore = rec.get("sian_colore").toString();

                                    String sian_cod_stato_fisico = rec.get("sian_cod_stato_fisico").toString();                                    
                                    
                                    String sian_cat_prodotto = rec.get("sian_cat_prodotto").toString();
                                    String sian_annata = rec.get("sian_annata").toString();
                                    String sian_altre_varieta = rec.get("sian_altre_varieta").toString();
                                    String sian_classificazione = rec.get("sian_classificazione").toString();
                                    String sian_atto_certificato = rec.get("sian_atto_certificato").toString();
                                    String sian_codice_dop_igp = rec.get("sian_codice_dop_igp").toString();
                                    note  = rec.get("note").toString();
                                    String sian_cod_ebac = rec.get("sian_cod_ebac").toString();

                                    String sian_biologico = rec.get("sian_biologico").toString();                                    
                                    
                                    String sian_origine_uve = rec.get("sian_origine_uve").toString();
                                    String sian_paese = rec.get("sian_paese").toString();
                                    String sian_paese_provenienza = rec.get("sian_paese_provenienza").toString();
                                    String sian_cod_zona_viticola = rec.get("sian_cod_zona_viticola").toString();
                                    String sian_varieta = rec.get("sian_varieta").toString();
                                    String sian_perc_varieta = rec.get("sian_perc_varieta").toString();
                                    String sian_cod_sottozona = rec.get("sian_cod_sottozona").toString();
                                    String sian_cod_vigna = rec.get("sian_cod_vigna").toString();
                                    String sian_menzioni = rec.get("sian_menzioni").toString();
                                    String sian_pratiche_eno = rec.get("sian_pratiche_eno").toString();
                                    
                                    String sian_massa_volumica = rec.get("sian_massa_volumica").toString();                                     

                                    String sian_annata_percentuale = rec.get("sian_annata_percentuale").toString();
                                    String sian_cod_partita_gg_inv = rec.get("sian_cod_partita_gg_inv").toString();
                                    String cali = rec.get("cali").toString();

                                    String vaso = rec.get("vaso").toString();
                                    String lotto = rec.get("lotto").toString();
                                    String qta = rec.get("qta").toString();
                                    String pezzi = rec.get("pezzi").toString();
                                    String perc_igp = rec.get("perc_igp").toString();
                                    
                                    esonero_deroga = rec.get("cod_esonero_deroga").toString();
                                    
                                    String titolo_alcol_eff = rec.get("titolo_alcol_eff").toString();

                                    String titolo_alcol_pot = rec.get("titolo_alcol_pot").toString();

                                    String titolo_alcol_tot = rec.get("titolo_alcol_tot").toString();
                                    
                                    String metodope = rec.get("metodope").toString();
                                    String tenore_zucchero = rec.get("tenore_zucchero").toString();
                                    String trattamenti = rec.get("trattamenti").toString();
                                    numero_doc_giustificativo = rec.get("numero_doc_giustificativo").toString();
                                    data_doc_giustificativo = rec.get("data_doc_giustificativo").toString();

                                    String montegradi = rec.get("montegradi").toString();
                                    
                                    String grado_acidita = rec.get("grado_acidita").toString();
                                    String serie_fascette = rec.get("serie_fascette").toString();
                                    String da_fascette = rec.get("da_fascette").toString();
                                    String a_fascette = rec.get("a_fascette").toString();
                                    
                                    String qta_fascette = rec.get("qta_fascette").toString();

                                    String sian_volume_nominale = rec.get("sian_volume_nominale").toString();
                                    String gg_invecchiamento = rec.get("gg_invecchiamento").toString();
                                    
                                    if (!lotto.equals("")){
                                        // split with limit -1 keeps empty trailing fields. This
                                        // lets position j line up across all GROUP_CONCAT lists:
                                        // "A||C" gives three entries, where the middle one is
                                        // empty.
                                        String[] temp1 = lotto.split("\\|",-1);
                                        String[] temp2 = (pezzi).split("\\|",-1);
                                        
                                        String[] temp3 = da_fascette.split("\\|",-1);
                                        String[] temp4 = a_fascette.split("\\|",-1);
                                        String[] temp5 = serie_fascette.split("\\|",-1);
                                        String[] temp6 = sian_volume_nominale.split("\\|",-1);

                                        // Every list is indexed by the positions of lotto. A
                                        // pezzi, fascette or volume list with fewer entries throws
                                        // ArrayIndexOutOfBoundsException, which the catch below
                                        // does not handle.
                                        for (int j=0; j<temp1.length; j++){
                                            Lotti lotti = new Lotti(temp1[j],temp2[j], temp3[j],temp4[j],temp5[j],temp6[j]);
                                            lottis.add(lotti);
                                        }
                                    }

                                    
                                    if (!vaso.equals("")){
                                        String[] temp1 = vaso.split("\\|",-1);
                                        for (int j=0; j<temp1.length; j++){
                                            Vasi vasi= new Vasi(temp1[j]);
                                            vasis.add(vasi);
                                        }
                                    }

                                   
                                    //VARIETA'
                                    JSONArray arVarieta = new JSONArray();
                                    if (!sian_varieta.equals("")) {
                                        String[] temp1 = sian_varieta.split("\\|",-1);
                                        String[] temp2 = ( sian_perc_varieta).split("\\|",-1);
                                        
                                        for (int j=0; j<temp1.length; j++){
                                            JSONObject obj = new JSONObject();
                                            obj.put("varieta",temp1[j]);
                                            obj.put("perc_varieta",temp2[j]);
                                            arVarieta.put(obj);
                                        }
                                    }

                                    String codvarieta="", percvarieta="";
                                    // Varieties are sorted by code so the joined string does not
                                    // depend on database order. Each percentage stays paired with
                                    // its variety because both travel in the same object. The text
                                    // "null" is removed from every value.
                                    arVarieta = FXMLDocumentController.util.getSortedJSONArray(arVarieta, "varieta");
                                    for (int j=0; j < arVarieta.length(); j++) {
                                        JSONObject objs = arVarieta.getJSONObject(j);
                                        if (j==0) {
                                            codvarieta = objs.get("varieta").toString().replace("null", "");
                                            percvarieta = objs.get("perc_varieta").toString().replace("null", "");
                                        }
                                        else {
                                            codvarieta = codvarieta + "|" + objs.get("varieta").toString().replace("null", "");
                                            percvarieta = percvarieta + "|" + objs.get("perc_varieta").toString().replace("null", "");
                                        }
                                    }


                                    //PAESI PROVENIENZA
                                    JSONArray arPaesiprov = new JSONArray();
                                    if (!sian_paese_provenienza.equals("")) {
                                        String[] temp1 = sian_paese_provenienza.split("\\|",-1);
                                        
                                        for (int j=0; j<temp1.length; j++){
                                            JSONObject obj = new JSONObject();
                                            obj.put("codice",temp1[j]);
                                            arPaesiprov.put(obj);
                                        }
                                    }

                                    String paesiprov="";
                                    // Sorted for the same reason as varieties, so two equal sets
                                    // of countries produce equal strings.
                                    arPaesiprov = FXMLDocumentController.util.getSortedJSONArray(arPaesiprov, "codice");
                                    for (int j=0; j < arPaesiprov.length(); j++) {
                                        JSONObject objs = arPaesiprov.getJSONObject(j);
                                        if (j==0) {
                                            paesiprov = objs.get("codice").toString().replace("null", "");
                                        }
                                        else {
                                            paesiprov = paesiprov + "|" + objs.get("codice").toString().replace("null", "");
                                        }
                                    }




                                    //MENZIONI
                                    JSONArray arMenzioni = new JSONArray();
                                    if (!sian_menzioni.equals("")) {
                                        String[] temp1 = sian_menzioni.split("\\|",-1);
                                        
                                        for (int j=0; j<temp1.length; j++){
                                            JSONObject obj = new JSONObject();
                                            obj.put("codice",temp1[j]);
                                            arMenzioni.put(obj);
                                        }
                                    }

                                    String menzioni="";
                                    // Mentions are sorted and joined with '|' in the same way, so
                                    // the result compares equal whatever the order of the rows.
                                    arMenzioni = FXMLDocumentController.util.getSortedJSONArray(arMenzioni, "codice");
                                    for (int j=0; j < arMenzioni.length(); j++) {
                                        JSONObject objs = arMenzioni.getJSONObject(j);
                                        if (j==0) {
                                            menzioni = objs.get("codice").toString().replace("null", "");
                                        } else {
                                            menzioni = menzioni + "|" + objs.get("codice").toString().replace("null", "");
                                        }
                                    }


                                    //PRATICHE ENOLOGICHE
                                    JSONArray arPraticheEnologiche = new JSONArray();
                                    if (!sian_pratiche_eno.equals("")) {
                                        String[] temp1 = sian_pratiche_eno.split("\\|",-1);
                                        
                                        for (int j=0; j<temp1.length; j++){
                                            JSONObject obj = new JSONObject();
                                            obj.put("codice",temp1[j]);
                                            arPraticheEnologiche.put(obj);
                                        }
                                    }

                                    String praticheeno="";
                                    // Oenological practices follow the same sort-and-join rule.
                                    // The SQL already trims the field before grouping.
                                    arPraticheEnologiche = FXMLDocumentController.util.getSortedJSONArray(arPraticheEnologiche, "codice");
                                    for (int j=0; j < arPraticheEnologiche.length(); j++) {
                                        JSONObject objs = arPraticheEnologiche.getJSONObject(j);
                                        if (j==0) {
                                            praticheeno = objs.get("codice").toString().replace("null", "");
                                        }
                                        else {
                                            praticheeno = praticheeno + "|" + objs.get("codice").toString().replace("null", "");
                                        }
                                    }
                                    // One comparison record is added per grouped result row. It
                                    // uses the codice passed in, not the value read from the row.
                                    prodottoWBS.add(new DettaglioProdottoConfronto(codice, sian_cat_prodotto, sian_atto_certificato, sian_cod_stato_fisico, sian_classificazione, sian_codice_dop_igp, sian_origine_uve, sian_cod_ebac, sian_paese, sian_cod_zona_viticola, sian_altre_varieta, sian_cod_sottozona, sian_cod_vigna, sian_colore, sian_biologico, sian_cod_partita_gg_inv, sian_annata, sian_annata_percentuale, sian_massa_volumica, data_ido, num_prot_ido, "", paesiprov, codvarieta, menzioni, praticheeno, percvarieta, qta));
                                }

                            }
                            else{
                                wd.labelWord = data_select;
                            }
                        }
                        
                    } catch (IOException | URISyntaxException | JSONException ex) {
                        // IO, URI and JSON errors are logged, and the list collected up to that
                        // point is still returned.
                        Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    return prodottoWBS;
    }

    /**
     * Trims the value and parses it as a Long. It returns null for null, non-numeric text or a
     * number outside the long range, and never throws.
     */
    private static Long parseIdOperazione(String value) {
        if (value == null) return null;
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
    
    
}
