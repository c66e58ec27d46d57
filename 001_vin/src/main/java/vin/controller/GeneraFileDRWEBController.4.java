package vin.controller;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.Initializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneraFileDRWEBController implements Initializable {

    /**
     * Returns the product codes (codice) moved by the operation with the given id, read through
     * the server's dbInteraction request. The result is never null; it is empty when nothing
     * matches or on error.
     */
    private List<String> getProdottiOperazione(String id_oper) {
        List<String> codices = new ArrayList<>();
        try {
            String sql;
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            // A single false entry in lastID, matching the single statement added to strSQL below.
            lastID.add(false);

            //Individuo tutti prodotti dell'operazione
            sql = "SET @cnt:=0; SET @tmp_key:='';  SELECT\n"
                + "a.codice, a.prod_stato,a.tipo_oper,a.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,a.id_mov,a.data_oper,a.invio_sian_data ,a.sian_cod_oper,a.progressivo,a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni ,a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.cali,vaso,lotto,qta,a.perc_igp,IF(IFNULL(a.titolo_alcol_eff,0)='',0,IFNULL(a.titolo_alcol_eff,0)) AS titolo_alcol_eff,IF(IFNULL(a.titolo_alcol_pot,0)='',0,IFNULL(a.titolo_alcol_pot,0)) AS titolo_alcol_pot,IF(IFNULL(a.titolo_alcol_tot,0)='',0,IFNULL(a.titolo_alcol_tot,0)) AS titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.numero_doc_giustificativo,a.data_doc_giustificativo,a.montegradi,a.grado_acidita,serie_fascette,da_fascette,a_fascette,qta_fascette,sian_volume_nominale,a.gg_invecchiamento,a.cod_esonero_deroga,a.note,a.pezzi \n"
                + " FROM(SELECT a.codice,a.prod_stato,a.tipo_oper,a.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,a.id_mov,a.data_oper,IF(a.invio_sian_data='0000-00-00','',a.invio_sian_data) AS invio_sian_data ,a.sian_cod_oper,a.progressivo,a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni ,a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.cali, "
                + " IF(a.vaso='','',IF(flg_vaso_sian,GROUP_CONCAT(CAST(a.vaso AS CHAR) SEPARATOR '|'),'')) AS vaso,"
                + "GROUP_CONCAT(CAST(a.lotto AS CHAR) SEPARATOR '|') AS lotto,qta,IF(pezzi>=0,GROUP_CONCAT(CAST(a.pezzi AS CHAR) SEPARATOR '|'),GROUP_CONCAT(CAST((a.pezzi*-1) AS CHAR) SEPARATOR '|') ) AS pezzi,a.perc_igp,a.titolo_alcol_eff,a.titolo_alcol_pot,a.titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.numero_doc_giustificativo,IFNULL(a.data_doc_giustificativo,'') AS data_doc_giustificativo,a.montegradi,a.grado_acidita,GROUP_CONCAT(CAST(a.serie_fascette AS CHAR) SEPARATOR '|') AS serie_fascette,"
                + "GROUP_CONCAT(CAST(a.da_fascette AS CHAR) SEPARATOR '|') AS da_fascette ,"
                + "GROUP_CONCAT(CAST(a.a_fascette AS CHAR) SEPARATOR '|') AS a_fascette ,"
                + "GROUP_CONCAT(CAST(a.qta_fascette AS CHAR) SEPARATOR '|') AS qta_fascette ,"
                + "GROUP_CONCAT(CAST(a.sian_volume_nominale AS CHAR) SEPARATOR '|') AS sian_volume_nominale,"
                + "CONCAT( a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni,TRIM(a.sian_pratiche_eno),a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.perc_igp,a.titolo_alcol_eff,a.titolo_alcol_pot,a.titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.montegradi,a.grado_acidita) AS keycode,a.gg_invecchiamento,a.cod_esonero_deroga,a.note FROM("
                + " SELECT h.codice,c.prod_stato,IFNULL(a.tipo_oper,'')AS tipo_oper,c.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,c.id AS id_mov,a.data_oper,a.invio_sian_data ,b.sian_cod_oper,b.progressivo,c.cod_tipo_vino,c.num_prot_ido,IFNULL(c.data_ido,'') AS data_ido,h.sian_colore,h.sian_cod_stato_fisico,h.sian_cat_prodotto,h.sian_annata,h.sian_altre_varieta,h.sian_classificazione,h.sian_atto_certificato,h.sian_codice_dop_igp,IFNULL(h.sian_percentuale_igp,0) AS sian_percentuale_igp,h.sian_cod_ebac,h.sian_biologico,h.sian_origine_uve,h.sian_paese,h.sian_paese_provenienza,h.sian_cod_zona_viticola,h.sian_varieta,h.sian_perc_varieta,h.sian_cod_sottozona,h.sian_cod_vigna,h.sian_menzioni ,h.sian_pratiche_eno,IF(h.sian_massa_volumica>=99,0,h.sian_massa_volumica) AS sian_massa_volumica,h.sian_annata_percentuale,h.sian_cod_partita_gg_inv,IFNULL(a.cali,0) AS cali, IFNULL(ee.codice_vaso,'') AS vaso,e.flg_invio_sian AS flg_vaso_sian,IFNULL(d.cod_lotto,'') AS lotto,IFNULL(d.qta,0) AS pezzi,c.qta,c.perc_igp,c.titolo_alcol_eff,c.titolo_alcol_pot,c.titolo_alcol_tot,c.metodope,c.tenore_zucchero,IFNULL(c.trattamenti,'') AS trattamenti,a.numero_doc_giustificativo,a.data_doc_giustificativo,IFNULL(c.montegradi,0) AS montegradi,IFNULL(c.grado_acidita,0) AS grado_acidita,IFNULL(dc.serie,'') AS serie_fascette,IFNULL(dc.n_etic_mov_da ,0)AS da_fascette,IFNULL(dc.n_etic_mov_a,0) AS a_fascette,IFNULL(dc.qta_mov,0) AS qta_fascette,IFNULL(h.sian_volume_nominale,'') AS sian_volume_nominale,c.gg_invecchiamento,a.cod_esonero_deroga,IFNULL(a.note,'') AS note FROM"
                + " c_operazioni AS a"
                + " LEFT JOIN ( SELECT a.id,a.progressivo,a.sian_cod_oper  \n"
                + " FROM(\n"
                + " SELECT a.id,a.data_oper,c.sian_cod_oper,IF(invio_sian_id<>0,invio_sian_id,b.progressivo) AS progressivo  \n"
                + " FROM  c_operazioni AS a \n"
                + " LEFT JOIN  ( SELECT a.id,a.maxer+row2 AS progressivo    \n"
                + " FROM(SELECT row2,a.id,a.data_oper,a.id_order,IFNULL(maxer,0) AS maxer,invio_sian_id    \n"
                + " FROM(SELECT a.azienda,a.sotto_az,a.icqrf,IF(@tmp_key<>CAST(a.data_oper AS CHAR),(@cnt:=1) AND @tmp_key:=CAST(a.data_oper AS CHAR), (@cnt := @cnt+1)) AS row2,a.id,a.data_oper,a.id_order,a.invio_sian_id    \n"
                + " FROM ("
                + "     SELECT  a.azienda,a.sotto_az,a.icqrf,a.id,a.data_oper,b.sian_cod_oper,b.id_order ,a.invio_sian_id    FROM c_operazioni AS a    \n"
                + " LEFT JOIN gen_t_oper_sian AS b ON a.cod_oper=b.tipo_oper    WHERE   a.invio_sian_operazione=1 AND invio_sian_id=0   ";
            // The same id filter is applied at three nesting levels; each subquery scans
            // c_operazioni on its own, so dropping one would let that level read every operation
            // with invio_sian_operazione=1.
            sql += " AND (a.id=" + sqlLiteral(id_oper) + ") ";
            sql += "   GROUP BY a.id    ORDER BY a.data_oper,b.id_order) AS a    ) AS a    LEFT JOIN ( SELECT MAX(id) AS maxer,a.data AS data_oper,a.icqrf\n"
                + " FROM sian_send_counter AS a\n"
                + " GROUP BY a.icqrf,a.data) AS c \n"
                + " ON a.data_oper=c.data_oper AND  a.icqrf=c.icqrf    GROUP BY a.id ORDER BY a.data_oper,a.row2) AS a GROUP BY a.id ORDER BY a.data_oper,a.row2 ) AS b ON a.id=b.id    \n"
                + " LEFT JOIN gen_t_oper_sian AS c ON a.cod_oper=c.tipo_oper   \n"
                + " WHERE   a.invio_sian_operazione=1 ";
            sql += " AND (a.id=" + sqlLiteral(id_oper) + ") ";
            sql += "   GROUP BY a.id )AS a  ORDER BY a.data_oper,a.progressivo) AS b ON a.id=b.id "
                + "LEFT JOIN c_movimenti AS c ON a.id=c.id_oper "
                + "LEFT JOIN c_movimenti_lotti AS d ON c.id=d.id_mov "
                + "LEFT JOIN gen_vasi_vinari_mov AS e"
                + " ON c.id=e.id_mov "
                + "LEFT JOIN gen_vasi_vinari_ana AS ee ON e.id_vaso=ee.id "
                + "LEFT JOIN c_movimenti_etic AS dc ON c.id=dc.id_mov "
                + "LEFT JOIN gen_tipo_vino_ana AS h ON c.cod_tipo_vino=h.codice AND c.azienda=h.azienda AND c.sotto_az=h.sotto_az AND c.icqrf=h.icqrf AND c.cod_committente=h.cod_committente  "
                + "    WHERE   a.invio_sian_operazione=1 ";
            sql += " AND (a.id=" + sqlLiteral(id_oper) + ") ";
            // Grouping by a.id,c.id gives one row per movement; the outer GROUP BY then merges
            // movements whose keycode matches, joining their lots, vessels and seal ranges with
            // '|'.
            sql += "   GROUP BY a.id,c.id"
                + "    ORDER BY a.data_oper,b.progressivo"
                + "    ) AS a     GROUP BY a.id,a.prod_stato,keycode"
                + "    ORDER BY a.data_oper,a.progressivo) AS a  ";

            // The session variables @cnt and @tmp_key are set inside the same string, so the row
            // numbering that drives progressivo restarts at each change of data_oper only if the
            // statements run in order on one connection.
            strSQL.add(sql);
            tipoSQL.add("selectRS");
            
            // The request is sent as one JSON payload: tipoSQL, strSQL and lastID are parallel
            // lists, one entry per statement, so entry 0 of each describes the single "selectRS"
            // query built above.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            // Any reply containing "#ERR:" is treated as failure and leaves the list empty, so
            // callers cannot tell a server error from an operation with no products.
            if(!data_select.contains("#ERR:")){
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec =  arrayJson.getJSONObject(i);
                    // One entry per grouped row, not per distinct product: rows are grouped by id,
                    // prod_stato and keycode, so the same codice can appear more than once when
                    // its state or SIAN attributes differ.
                    codices.add(rec.get("codice").toString());
                }
            }
        } catch (JSONException ex) {
            // JSON parse failures are only logged; the method still returns whatever codes were
            // collected before the failure, possibly none.
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }
        return codices;
    }

    /**
     * Quotes a value as a single SQL string literal: backslashes are doubled first, then single
     * quotes, so "a'b\c" becomes 'a''b\\c'. Null yields the bare keyword NULL, which makes
     * "a.id=NULL" match no row.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }
  
}
