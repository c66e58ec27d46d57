/*
 * Reads the child rows of a document from the a_*_ie813, ie815, ie818 and ie819 tables through a
 * remote database server, and turns an edited document into one JSONObject. Each reader builds one
 * SELECT whose WHERE value goes through numericId, wraps it with
 * FXMLDocumentController.util.makeStringJsonDB, and sends it prefixed by "dbInteraction#@" through
 * FXMLDocumentController.sk1Comm to GLOBAL_IP and GLOBAL_PORT. It maps the returned rows only when
 * the reply lacks "#ERR:". Readers that return lists give an empty list on that marker, and
 * readers that build one message block give null; each block carries a row count plus 1-based
 * position numbers tagged with a fixed letter. Some readers chain: each body row triggers the
 * treatment and packaging readers, and each ie818 row triggers getDBFrommotivi, so one call can
 * cost many round trips. The class keeps no state, so calls can come in any order, and makeJSONDAA
 * needs no server.
 */
package belbezo.classi;

import belbezo.classi.invio.BodyMessage_A_body_certificati;
import belbezo.classi.invio.BodyMessage_A_body_certificati_body;
import belbezo.classi.invio.BodyMessage_A_body_dau;
import belbezo.classi.invio.BodyMessage_A_body_dau_body;
import belbezo.classi.invio.BodyMessage_A_body_dettaglioTrasporto;
import belbezo.classi.invio.BodyMessage_A_body_dettaglioTrasporto_body;
import belbezo.classi.invio.BodyMessage_A_body_garanti;
import belbezo.classi.invio.BodyMessage_A_body_garanti_body;
import belbezo.classi.invio.BodyMessage_IE813_body_E_detttrasp;
import belbezo.classi.invio.BodyMessage_IE813_body_E_detttrasp_body;
import belbezo.classi.invio.BodyMessage_IE813_body_E_garanti;
import belbezo.classi.invio.BodyMessage_IE813_body_E_garanti_body;
import belbezo.classi.invio.BodyMessage_general_body_record;
import belbezo.classi.invio.BodyMessage_general_body_record_contrassegnoFiscale;
import belbezo.classi.invio.BodyMessage_general_body_record_descrizioneCommerciale;
import belbezo.classi.invio.BodyMessage_general_body_record_descrizioneOrigine;
import belbezo.classi.invio.BodyMessage_general_body_record_imballi;
import belbezo.classi.invio.BodyMessage_general_body_record_imballi_body;
import belbezo.classi.invio.BodyMessage_general_body_record_marchioProdotti;
import belbezo.classi.invio.BodyMessage_general_body_record_operazioniVino;
import belbezo.classi.invio.BodyMessage_general_body_record_operazioniVino_body;
import belbezo.classi.invio.BodyMessage_general_body_record_prodottiVino;
import belbezo.classi.invio.BodyMessage_general_body_record_prodottiVino_altreinfo;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.controller.FXMLDocumentController;

/**
 * Has no fields: each method depends only on its arguments and on the static members of
 * FXMLDocumentController that it reads, so separate instances behave the same.
 */
public class RicercaClassiOperazioni {

    /**
     * Builds the full JSON form of a document: scalar arguments become top-level keys, and each
     * list argument becomes an array under its own key ("certificati", "dau", "garanti",
     * "dettagli_trasporto", "dettagli_daa", "dettagli_daaie818", "motivi_rigetto"). A null list
     * still produces its key with an empty array, so readers of the result can rely on every array
     * key being present. Several JSON keys differ from the parameter or column names, so a change
     * here must be matched wherever these keys are read.
     */
    public JSONObject makeJSONDAA(String id, String tipo_messaggio, String codice_messaggio, String numero_localedraftdaa, String tipo_destinazione, String responsabile_trasp, String unitam_trasp, String durata_trasp, String flg_differita, String sped_codice, String sped_denominazione, String sped_codiceidentificativo, String sped_indirizzo, String sped_numerocivico, String sped_cap, String sped_citta, String sped_linguadescr, String lsped_codice, String lsped_denominazione, String lsped_codiceidentificativo, String lsped_indirizzo, String lsped_numerocivico, String lsped_cap, String lsped_citta, String lsped_linguadescr, String sped_codiceufficio, String sped_autoritafisc, String dest_codice, String dest_denominazione, String dest_codiceidentificativo, String dest_eori, String dest_indirizzo, String dest_numerocivico, String dest_cap, String dest_citta, String dest_linguadescr, String codice_statomembro, String numeroserie_esenzione, String ldest_codice, String ldest_denominazione, String ldest_codiceidentificativo, String ldest_indirizzo, String ldest_numerocivico, String ldest_cap, String ldest_citta, String ldest_linguadescr, String ufficio_esportazione, String codice_modalitatrap, String trasp_infagg, String trasp_linguaingagg, String aztrasp_codice, String aztrasp_denominazione, String aztrasp_codiceidentificativo, String aztrasp_indirizzo, String aztrasp_numerocivico, String aztrasp_cap, String aztrasp_citta, String aztrasp_linguadescr, String primotrasp_codice, String primotrasp_denominazione, String primotrasp_codiceidentificato, String primotrasp_indirizzo, String primotrasp_numerocivico, String primotrasp_cap, String primotrasp_citta, String primotrasp_linguadescr, String numero_doc, String data_doc, String tipo_speditore, String data_sped, String ora_sped, String codice_tipgaranti, String spedgarac_conto, String spedgarac_tipologiagara, String spedgarac_importocau, String destgarac_conto, String destgarac_tipologiagara, String destgarac_importocau, String traspgarac_conto, String traspgarac_tipologiagara, String traspgarac_importocau, String propgarac_conto, String propgarac_tipologiagara, String propgarac_importocau, String arc, ObservableList<ColumnTableCertificati> certificati,
            ObservableList<ColumnTableDettDAA> dettdaa, ObservableList<ColumnTableDettTrasp> detttrasp, ObservableList<ColumnTableSoggettiEAD> garanti, ObservableList<CodiceDescrizione> dau, String nazione_accisa, String tipo_doc, String importo_accisa, String tipo_mov, ObservableList<ColumnTableCaloEcc> caloecc, String esito_globale, String data_arrivoprod, String infagg_nota, String linguainfagg_nota, String progressivo_data, String data_rigetto, String flag_rigetto, ObservableList<ColumnTableMotiviRigetto> motivi_rigetto, String inviato, String data_validazione, String ora_validazione) throws JSONException {
        // With org.json, put with a null value removes the key instead of storing null, so any
        // null scalar argument leaves its key absent, while empty strings are kept as "".
        JSONObject objDAA = new JSONObject();
        objDAA.put("id", id);
        objDAA.put("flag_rigetto", flag_rigetto);
        objDAA.put("inviato", inviato);
        objDAA.put("data_rigetto", data_rigetto);
        objDAA.put("progressivo_data", progressivo_data);
        objDAA.put("linguainfagg_nota", linguainfagg_nota);
        objDAA.put("infagg_nota", infagg_nota);
        objDAA.put("data_arrivoprod", data_arrivoprod);
        objDAA.put("esito_globale", esito_globale);
        objDAA.put("tipo_mov", tipo_mov);
        objDAA.put("importo_accisa", importo_accisa);
        objDAA.put("tipo_doc", tipo_doc);
        objDAA.put("nazione_accisa", nazione_accisa);
        objDAA.put("tipo_messaggio", tipo_messaggio);
        objDAA.put("codice_messaggio", codice_messaggio);
        objDAA.put("numero_localedraftdaa", numero_localedraftdaa);
        objDAA.put("tipo_destinazione", tipo_destinazione);
        objDAA.put("responsabile_trasp", responsabile_trasp);
        // The key is "unita_trasp" even though the parameter is named unitam_trasp; the key, not
        // the parameter name, is what consumers see.
        objDAA.put("unita_trasp", unitam_trasp);
        objDAA.put("durata_trasp", durata_trasp);
        objDAA.put("flg_differita", flg_differita);

        objDAA.put("sped_codice", sped_codice);
        objDAA.put("sped_denominazione", sped_denominazione);
        objDAA.put("sped_codiceidentificativo", sped_codiceidentificativo);
        objDAA.put("sped_numerocivico", sped_numerocivico);
        objDAA.put("sped_indirizzo", sped_indirizzo);
        objDAA.put("sped_cap", sped_cap);
        objDAA.put("sped_citta", sped_citta);
        objDAA.put("sped_linguadescr", sped_linguadescr);

        objDAA.put("lsped_codice", lsped_codice);
        objDAA.put("lsped_denominazione", lsped_denominazione);
        objDAA.put("lsped_codiceidentificativo", lsped_codiceidentificativo);
        objDAA.put("lsped_indirizzo", lsped_indirizzo);
        objDAA.put("lsped_numerocivico", lsped_numerocivico);
        objDAA.put("lsped_cap", lsped_cap);
        objDAA.put("lsped_citta", lsped_citta);
        objDAA.put("lsped_linguadescr", lsped_linguadescr);

        objDAA.put("sped_codiceufficio", sped_codiceufficio);
        objDAA.put("sped_autoritafisc", sped_autoritafisc);

        objDAA.put("dest_codice", dest_codice);
        objDAA.put("dest_denominazione", dest_denominazione);
        objDAA.put("dest_codiceidentificativo", dest_codiceidentificativo);
        objDAA.put("dest_eori", dest_eori);
        objDAA.put("dest_indirizzo", dest_indirizzo);
        objDAA.put("dest_numerocivico", dest_numerocivico);
        objDAA.put("dest_cap", dest_cap);
        objDAA.put("dest_citta", dest_citta);
        objDAA.put("dest_linguadescr", dest_linguadescr);

        objDAA.put("codice_statomembro", codice_statomembro);
        objDAA.put("numeroserie_esenzione", numeroserie_esenzione);

        objDAA.put("ldest_codice", ldest_codice);
        objDAA.put("ldest_denominazione", ldest_denominazione);
        objDAA.put("ldest_codiceidentificativo", ldest_codiceidentificativo);
        objDAA.put("ldest_indirizzo", ldest_indirizzo);
        objDAA.put("ldest_numerocivico", ldest_numerocivico);
        objDAA.put("ldest_cap", ldest_cap);
        objDAA.put("ldest_citta", ldest_citta);
        objDAA.put("ldest_linguadescr", ldest_linguadescr);

        objDAA.put("ufficio_esportazione", ufficio_esportazione);

        objDAA.put("codice_modalitatrap", codice_modalitatrap);

        objDAA.put("trasp_infagg", trasp_infagg);
        objDAA.put("trasp_linguaingagg", trasp_linguaingagg);

        objDAA.put("aztrasp_codice", aztrasp_codice);
        objDAA.put("aztrasp_cap", aztrasp_cap);
        objDAA.put("aztrasp_denominazione", aztrasp_denominazione);
        objDAA.put("aztrasp_codiceidentificativo", aztrasp_codiceidentificativo);
        objDAA.put("aztrasp_indirizzo", aztrasp_indirizzo);
        objDAA.put("aztrasp_numerocivico", aztrasp_numerocivico);
        objDAA.put("aztrasp_citta", aztrasp_citta);
        objDAA.put("aztrasp_linguadescr", aztrasp_linguadescr);

        objDAA.put("primotrasp_codice", primotrasp_codice);
        objDAA.put("primotrasp_denominazione", primotrasp_denominazione);
        // The key ends in "codiceidentificativo" while the parameter ends in "codiceidentificato",
        // so renaming the parameter changes nothing in the output but renaming the key does.
        objDAA.put("primotrasp_codiceidentificativo", primotrasp_codiceidentificato);
        objDAA.put("primotrasp_indirizzo", primotrasp_indirizzo);
        objDAA.put("primotrasp_numerocivico", primotrasp_numerocivico);
        objDAA.put("primotrasp_cap", primotrasp_cap);
        objDAA.put("primotrasp_citta", primotrasp_citta);
        objDAA.put("primotrasp_linguadescr", primotrasp_linguadescr);

        objDAA.put("numero_doc", numero_doc);
        objDAA.put("data_doc", data_doc);

        objDAA.put("tipo_speditore", tipo_speditore);
        objDAA.put("data_sped", data_sped);
        objDAA.put("ora_sped", ora_sped);

        objDAA.put("codice_tipgaranti", codice_tipgaranti);

        objDAA.put("spedgarac_conto", spedgarac_conto);
        objDAA.put("spedgarac_tipologiagara", spedgarac_tipologiagara);
        objDAA.put("spedgarac_importocau", spedgarac_importocau);

        objDAA.put("destgarac_conto", destgarac_conto);
        objDAA.put("destgarac_tipologiagara", destgarac_tipologiagara);
        objDAA.put("destgarac_importocau", destgarac_importocau);

        objDAA.put("traspgarac_conto", traspgarac_conto);
        objDAA.put("traspgarac_tipologiagara", traspgarac_tipologiagara);
        objDAA.put("traspgarac_importocau", traspgarac_importocau);

        objDAA.put("propgarac_conto", propgarac_conto);
        objDAA.put("propgarac_tipologiagara", propgarac_tipologiagara);
        objDAA.put("propgarac_importocau", propgarac_importocau);

        // The ARC value and the validation date and time sit at the top level next to the header
        // fields, not inside any of the arrays built below.
        objDAA.put("arc", arc);
        objDAA.put("ora_validazione", ora_validazione);
        objDAA.put("data_validazione", data_validazione);

        // Each certificate row becomes one object; the loop keeps list order, so index i in the
        // array is the i-th row shown in the source list.
        JSONArray jsonCertificati = new JSONArray();
        if (certificati != null) {
            for (int i = 0; i < certificati.size(); i++) {
                JSONObject jsonObj = new JSONObject();

                String ids = certificati.get(i).getColumn_id();
                String breve_descrdoc = certificati.get(i).getColumn_brevedescrdoc();
                String lingua_brevedescrdoc = certificati.get(i).getColumn_linguabrevedescrdoc();
                String lingua_rifdoc = certificati.get(i).getColumn_linguarifdoc();
                String rid_doc = certificati.get(i).getColumn_rifdoc();
                String tipo_docc = certificati.get(i).getColumn_tipodoc();
                String identificativo_doc = certificati.get(i).getColumn_identificativodoc();

                jsonObj.put("id", ids);
                // The JSON keys "lingua_brevedocdescr" and "breve_docdescr" swap word order
                // compared with the getters and the a_certificati_ie815 columns
                // (lingua_brevedescrdoc, breve_descrdoc), so the two spellings must not be mixed
                // up when reading this object back.
                jsonObj.put("lingua_brevedocdescr", lingua_brevedescrdoc);
                jsonObj.put("lingua_rifdoc", lingua_rifdoc);
                jsonObj.put("rid_doc", rid_doc);
                jsonObj.put("tipo_doc", tipo_docc);
                jsonObj.put("identificativo_doc", identificativo_doc);
                jsonObj.put("breve_docdescr", breve_descrdoc);
                jsonCertificati.put(jsonObj);
            }
        }
        objDAA.put("certificati", jsonCertificati);

        // Only the code of each CodiceDescrizione is written; its description is dropped, so a
        // round trip through this JSON keeps codes alone.
        JSONArray jsonDau = new JSONArray();
        if (dau != null) {
            for (int i = 0; i < dau.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                String codice = dau.get(i).getCodice();
                jsonObj.put("codice", codice);
                jsonDau.put(jsonObj);
            }
        }
        objDAA.put("dau", jsonDau);

        JSONArray jsonGaranti = new JSONArray();
        if (garanti != null) {
            for (int i = 0; i < garanti.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                // String.valueOf turns the guarantor id into text, for example 17 becomes "17", so
                // "id" is a string here as it is in the other arrays.
                String idd = String.valueOf(garanti.get(i).getColumn_id());
                String cap = garanti.get(i).getColumn_cap();
                String citta = garanti.get(i).getColumn_citta();
                String codice_identificativo = garanti.get(i).getColumn_codiceidentificativo();
                String descrizione = garanti.get(i).getColumn_descrizione();
                String indirizzo = garanti.get(i).getColumn_indirizzo();
                String lingua_descrizioni = garanti.get(i).getColumn_linguadescr();
                String numero_civico = garanti.get(i).getColumn_numerocivico();
                String piva = garanti.get(i).getColumn_piva();
                String codice = garanti.get(i).getColumn_codice();

                jsonObj.put("id", idd);
                jsonObj.put("cap", cap);
                jsonObj.put("citta", citta);
                jsonObj.put("codice_identificativo", codice_identificativo);
                jsonObj.put("descrizione", descrizione);
                jsonObj.put("indirizzo", indirizzo);
                // The key is the singular "lingua_descrizione", while the database column read by
                // getFromDBGaranti is lingua_descrizioni.
                jsonObj.put("lingua_descrizione", lingua_descrizioni);
                jsonObj.put("numero_civico", numero_civico);
                jsonObj.put("piva", piva);
                jsonObj.put("codice", codice);
                jsonGaranti.put(jsonObj);
            }
        }
        objDAA.put("garanti", jsonGaranti);

        // Transport detail rows go under the key "dettagli_trasporto", with one object per row and
        // eight keys each.
        JSONArray jsonDettTrasp = new JSONArray();
        if (detttrasp != null) {
            for (int i = 0; i < detttrasp.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                String idd = detttrasp.get(i).getColumn_id();
                String identificazione_commsig = detttrasp.get(i).getColumn_identificativocommsig();
                String identificativo_unitatrasp = detttrasp.get(i).getColumn_identificativoutrasp();
                String infagg = detttrasp.get(i).getColumn_infagg();
                String infsig = detttrasp.get(i).getColumn_infsig();
                String lingua_infagg = detttrasp.get(i).getColumn_linguainfagg();
                String lingua_infsig = detttrasp.get(i).getColumn_linguainfsig();
                String unita_trasp = detttrasp.get(i).getColumn_unitatrasp();

                jsonObj.put("id", idd);
                jsonObj.put("identificazione_commsig", identificazione_commsig);
                jsonObj.put("identificativo_unitatrasp", identificativo_unitatrasp);
                jsonObj.put("infagg", infagg);
                jsonObj.put("infsig", infsig);
                jsonObj.put("lingua_infagg", lingua_infagg);
                jsonObj.put("lingua_infsig", lingua_infsig);
                jsonObj.put("unita_trasp", unita_trasp);
                jsonDettTrasp.put(jsonObj);
            }
        }
        objDAA.put("dettagli_trasporto", jsonDettTrasp);

        JSONArray jsonDettDAA = new JSONArray();
        if (dettdaa != null) {
            for (int i = 0; i < dettdaa.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                // The bulk flag is read as a primitive boolean and later stored as a JSON boolean
                // (true/false), not as a string like the other row fields.
                boolean flg_sduso = dettdaa.get(i).getColumn_flgsfuso();

                String aams = dettdaa.get(i).getColumn_aams();
                String cadd = dettdaa.get(i).getColumn_cadd();
                String capacita = dettdaa.get(i).getColumn_capacita();
                String codice = dettdaa.get(i).getColumn_codice();
                String contrassegno_fiscale = dettdaa.get(i).getColumn_contrassegnofiscale();
                String cpa = dettdaa.get(i).getColumn_cpa();
                String denominazione_origine = dettdaa.get(i).getColumn_denominazioneorigine();
                String densita = dettdaa.get(i).getColumn_densita();
                String descr_comm = dettdaa.get(i).getColumn_descrcomm();
                String descrizione = dettdaa.get(i).getColumn_descrizione();
                String dim_prod = dettdaa.get(i).getColumn_dimensioniproduttore();
                String grado_alcolico = dettdaa.get(i).getColumn_gradoalcolico();
                String grado_plato = dettdaa.get(i).getColumn_gradoplato();
                String idd = dettdaa.get(i).getColumn_id();
                String idd_testata = dettdaa.get(i).getColumn_idtestata();
                String lingua_contrfisc = dettdaa.get(i).getColumn_linguacontrassegnofiscale();
                String lingua_denominazione = dettdaa.get(i).getColumn_linguadenominazioneorigine();
                String lingua_descrcomm = dettdaa.get(i).getColumn_linguadescrcomm();
                String lingua_marchioprod = dettdaa.get(i).getColumn_linguamarchioprodotti();
                String marchio_prod = dettdaa.get(i).getColumn_marchioprodotti();
                String codice_nc = dettdaa.get(i).getColumn_nc();
                String peso_lordo = dettdaa.get(i).getColumn_pesolordo();
                String peso_netto = dettdaa.get(i).getColumn_pesonetto();
                String accisa = dettdaa.get(i).getColumn_accisa();
                String quantita = dettdaa.get(i).getColumn_quantita();
                String taric = dettdaa.get(i).getColumn_tarica();
                String nr_bottiglie = dettdaa.get(i).getColumn_nrbottiglie();
                String uso_contrfisc= dettdaa.get(i).getColumn_usocontrassegnofiscale();

                // The wine data is optional: when the row has no ColumnTableVino the five wine
                // keys are still written, each as "", and lista_tratt stays null, which gives an
                // empty "trattamento_vino" array further down.
                ColumnTableVino vino = dettdaa.get(i).getColumn_vino();
                String altre_inf = "";
                String categoria_vino = "";
                String lingua_altreinf = "";
                String paese_terzo = "";
                String zona_coltivazione = "";
                List<CodiceDescrizione> lista_tratt = null;
                if (vino != null) {
                    altre_inf = vino.getColumn_altreinf();
                    categoria_vino = vino.getColumn_categoriavino();
                    lingua_altreinf = vino.getColumn_linguaaltreinf();
                    paese_terzo = vino.getColumn_paeseterzo();
                    zona_coltivazione = vino.getColumn_zonacoltivazione();
                    lista_tratt = vino.getColumn_trattamentivino();
                }

                String codice_prodotto = dettdaa.get(i).getColumn_codiceprodotto();
                String tipo_stoccaggio = dettdaa.get(i).getColumn_tipostoccaggio();

                // Keys are written in a different order from the getters above; key order in a
                // JSONObject carries no meaning, so only the key names matter.
                jsonObj.put("flg_sfuso", flg_sduso);
                jsonObj.put("codice_nc", codice_nc);
                jsonObj.put("accisa", accisa);
                jsonObj.put("cpa", cpa);
                jsonObj.put("codice_prodotto", codice_prodotto);
                jsonObj.put("tipo_stoccaggio", tipo_stoccaggio);
                jsonObj.put("peso_lordo", peso_lordo);
                jsonObj.put("quantita", quantita);
                jsonObj.put("peso_netto", peso_netto);
                jsonObj.put("densita", densita);
                jsonObj.put("grado_alcolico", grado_alcolico);
                jsonObj.put("grado_plato", grado_plato);
                jsonObj.put("contrassegno_fiscale", contrassegno_fiscale);
                jsonObj.put("lingua_contrfisc", lingua_contrfisc);
                jsonObj.put("uso_contrfisc", uso_contrfisc);
                jsonObj.put("denominazione_origine", denominazione_origine);
                jsonObj.put("lingua_denominazione", lingua_denominazione);
                jsonObj.put("dim_prod", dim_prod);
                jsonObj.put("taric", taric);
                jsonObj.put("aams", aams);
                jsonObj.put("cadd", cadd);
                jsonObj.put("descr_comm", descr_comm);
                jsonObj.put("lingua_descrcomm", lingua_descrcomm);
                jsonObj.put("marchio_prod", marchio_prod);
                jsonObj.put("lingua_marchioprod", lingua_marchioprod);
                jsonObj.put("codice", codice);
                jsonObj.put("descrizione", descrizione);
               //vino
                jsonObj.put("categoria_vino", categoria_vino);
                jsonObj.put("zona_coltivazione", zona_coltivazione);
                jsonObj.put("paese_terzo", paese_terzo);
                jsonObj.put("altre_inf", altre_inf);
                jsonObj.put("lingua_altreinf", lingua_altreinf);
                // fine vino
                jsonObj.put("capacita", capacita);
                jsonObj.put("nr_bottiglie", nr_bottiglie);
                jsonObj.put("id", idd);
                jsonObj.put("id_testata", idd_testata);

                // Packaging rows are nested inside their body row under "imballaggi"; a null list
                // gives an empty array, not a missing key.
                List<ColumnTableImballaggi> ret = dettdaa.get(i).getColumn_imballaggi();
                JSONArray aryImb = new JSONArray();
                if (ret != null) {
                    for (int j = 0; j < ret.size(); j++) {
                        ColumnTableImballaggi oper = ret.get(j);
                        String ids = oper.getColumn_id();
                        String identificativo_imb = oper.getColumn_identificativoimb();
                        String identificativo_commsig = oper.getColumn_identificazionecomm();
                        String infsig = oper.getColumn_infsigilli();
                        String lingua_infsig = oper.getColumn_linguainfsig();
                        String numero_imb = oper.getColumn_numeroimballaggi();
                        String tipo_imb = oper.getColumn_tipoimballaggio();
                        // Each packaging object carries the value of getColumn_id as "id"; when
                        // the list came from getFromDBImballaggi that value is the body id passed
                        // to it, not a packaging row id.
                        JSONObject objk = new JSONObject();
                        objk.put("identificativo_commsig", identificativo_commsig);
                        objk.put("identificativo_imb", identificativo_imb);
                        objk.put("infsig", infsig);
                        objk.put("lingua_infsig", lingua_infsig);
                        objk.put("tipo_imb", tipo_imb);
                        objk.put("numero_imb", numero_imb);
                        objk.put("id", ids);
                        aryImb.put(objk);
                    }
                }
                jsonObj.put("imballaggi", aryImb);

                // Only the treatment codes are written, one {"codice": ...} object per treatment,
                // so descriptions loaded by getFromDBTrattamenti are not part of the JSON.
                JSONArray aryTra = new JSONArray();
                if (lista_tratt != null) {
                    for (int j = 0; j < lista_tratt.size(); j++) {
                        CodiceDescrizione oper = lista_tratt.get(j);
                        String codices = oper.getCodice();
                        JSONObject objk = new JSONObject();
                        objk.put("codice", codices);
                        aryTra.put(objk);
                    }
                }
                jsonObj.put("trattamento_vino", aryTra);
                jsonDettDAA.put(jsonObj);
            }
        }
        objDAA.put("dettagli_daa", jsonDettDAA);

        // Rows of the caloecc list go under "dettagli_daaie818", each with its own nested "motivi"
        // array built from getLista.
        JSONArray jsonDettDAAIe818 = new JSONArray();
        if (caloecc != null) {

            for (int i = 0; i < caloecc.size(); i++) {
                JSONObject jsonObj = new JSONObject();

                String calo_ecc = caloecc.get(i).getColumn_caloecc();
                String cpa_caloecc = caloecc.get(i).getColumn_cpacaloecc();
                String ids_indcaloecc = caloecc.get(i).getColumn_id();
                String ind_caloecc = caloecc.get(i).getColumn_indcaloecc();
                String progressivo_caloecc = caloecc.get(i).getColumn_progressivoart();
                String qta_caloecc = caloecc.get(i).getColumn_qtacaloecc();
                jsonObj.put("calo_ecc", calo_ecc);
                jsonObj.put("cpa_caloecc", cpa_caloecc);
                jsonObj.put("id", ids_indcaloecc);
                jsonObj.put("ind_caloecc", ind_caloecc);
                jsonObj.put("progressivo_caloecc", progressivo_caloecc);
                jsonObj.put("qta_caloecc", qta_caloecc);

                List<ColumnTableMotiviInso> motivi = caloecc.get(i).getLista();
                JSONArray aryImb = new JSONArray();
                if (motivi != null) {
                    for (int j = 0; j < motivi.size(); j++) {
                        ColumnTableMotiviInso oper = motivi.get(j);
                        String ids_motivi = oper.getColumn_id();
                        String codice_motivi = oper.getColumn_codicemotivo();
                        String infagg_motivi = oper.getColumn_infagg();
                        String linguainfagg_motivi = oper.getColumn_linguainfagg();
                        JSONObject objk = new JSONObject();
                        // Motive keys carry the suffix "_motivi" (linguainfagg_motivi,
                        // infagg_motivi, codice_motivi) to keep them apart from the parent row
                        // keys in the same object.
                        objk.put("linguainfagg_motivi", linguainfagg_motivi);
                        objk.put("infagg_motivi", infagg_motivi);
                        objk.put("codice_motivi", codice_motivi);
                        objk.put("id", ids_motivi);
                        aryImb.put(objk);
                    }
                }
                jsonObj.put("motivi", aryImb);

                jsonDettDAAIe818.put(jsonObj);
            }
        }
        objDAA.put("dettagli_daaie818", jsonDettDAAIe818);

        // Motive rows under "motivi_rigetto" are written without an "id" key, unlike the other
        // arrays, so only code, additional text and its language travel in the JSON.
        JSONArray jsonDettDAAIe819 = new JSONArray();
        if (motivi_rigetto != null) {
            for (int i = 0; i < motivi_rigetto.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                String codice_motivo = motivi_rigetto.get(i).getColumn_codicemotivo();
                String inf_agg = motivi_rigetto.get(i).getColumn_infagg();
                String lingua_infagg = motivi_rigetto.get(i).getColumn_linguainfagg();

                jsonObj.put("codice_motivo", codice_motivo);
                jsonObj.put("inf_agg", inf_agg);
                jsonObj.put("lingua_infagg", lingua_infagg);
                jsonDettDAAIe819.put(jsonObj);
            }
        }
        objDAA.put("motivi_rigetto", jsonDettDAAIe819);
        return objDAA;
    }

    /**
     * Shorter overload that builds a flat object with the identifiers, the ARC and a single motive
     * (code, additional text, language) at the top level instead of in an array. As in the long
     * form, a null argument leaves its key out.
     */
    public JSONObject makeJSONDAA(String id, String codice_messaggio, String numero_localedraftdaa, String codice_motivo, String inf_agg, String lingua_infagg, String arc) throws JSONException {
        JSONObject objDAA = new JSONObject();
        objDAA.put("id", id);
        objDAA.put("codice_messaggio", codice_messaggio);
        objDAA.put("numero_localedraftdaa", numero_localedraftdaa);
        objDAA.put("arc", arc);

        objDAA.put("codice_motivo", codice_motivo);
        objDAA.put("inf_agg", inf_agg);
        objDAA.put("lingua_infagg", lingua_infagg);
        return objDAA;
    }

    /**
     * Loads the body rows of header id from a_corpo_ie815 as ColumnTableDettDAA objects, attaching
     * to each its wine data, treatments and packaging. Each body row costs two more server
     * requests, so the result is complete only after all nested lookups return.
     */
    public ObservableList<ColumnTableDettDAA> getFromDBDettDAA(String id) throws JSONException {
        ObservableList<ColumnTableDettDAA> ret = FXCollections.observableArrayList();

        // The three lists passed to makeStringJsonDB each get exactly one entry below, describing
        // the single statement sent in this request.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        // IFNULL(accisa,0) makes a missing amount come back as 0 instead of NULL, so
        // obj.get("accisa") always finds a value for that column.
        String str = "SELECT "
                + " id,azienda,sotto_az,cod_accisa,id_testata,cpa,codice_nc,quantita,peso_lordo,peso_netto,densita,grado_alcolico, grado_plato,contrassegno_fiscale,lingua_contrfisc,uso_contrfisc,denominazione_origine,lingua_denominazione,dim_prod,taric,cadd,aams,descr_comm,lingua_descrcomm,marchio_prod,lingua_marchioprod,codice,descrizione,categoria_vino,zona_coltivazione,paese_terzo,altre_inf,lingua_altreinf,capacita,IFNULL(accisa,0) AS accisa,a.codice_prodotto,tipo_stoccaggio,nr_bottiglie,flg_sfuso FROM a_corpo_ie815 AS a "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        // The request text is built from the statement lists; only strSQL carries the query, while
        // tipoSQL marks it as a "select".
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The call returns the raw reply string, which is either rows in JSON text or a reply
        // carrying the "#ERR:" marker.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The marker is searched anywhere in the reply, so any reply containing "#ERR:" skips
        // mapping and the method returns an empty list.
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                // org.json get throws JSONException when a key is absent, so a missing column
                // stops the whole load, and the exception reaches the caller through the throws
                // clause.
                String flg_sfuso = obj.get("flg_sfuso").toString();
                String cpa = obj.get("cpa").toString();
                String codice_nc = obj.get("codice_nc").toString();
                String quantita = obj.get("quantita").toString();
                String peso_lordo = obj.get("peso_lordo").toString();
                String peso_netto = obj.get("peso_netto").toString();
                String densita = obj.get("densita").toString();
                String grado_alcolico = obj.get("grado_alcolico").toString();
                String grado_plato = obj.get("grado_plato").toString();
                String contrassegno_fiscale = obj.get("contrassegno_fiscale").toString();
                String lingua_contrfisc = obj.get("lingua_contrfisc").toString();
                String uso_contrfisc = obj.get("uso_contrfisc").toString();
                String denominazione_origine = obj.get("denominazione_origine").toString();
                String lingua_denominazione = obj.get("lingua_denominazione").toString();
                String dim_prod = obj.get("dim_prod").toString();
                String taric = obj.get("taric").toString();
                String cadd = obj.get("cadd").toString();
                String aams = obj.get("aams").toString();
                String descr_comm = obj.get("descr_comm").toString();
                String lingua_descrcomm = obj.get("lingua_descrcomm").toString();
                String marchio_prod = obj.get("marchio_prod").toString();
                String lingua_marchioprod = obj.get("lingua_marchioprod").toString();
                String codice = obj.get("codice").toString();
                String descrizione = obj.get("descrizione").toString();
                //vino
                String categoria_vino = obj.get("categoria_vino").toString();
                String zona_coltivazione = obj.get("zona_coltivazione").toString();
                String paese_terzo = obj.get("paese_terzo").toString();
                String altre_inf = obj.get("altre_inf").toString();
                String lingua_altreinf = obj.get("lingua_altreinf").toString();
                //fine vino
                String capacita = obj.get("capacita").toString();
                String accisa = obj.get("accisa").toString();
                String tipo_stoccaggio = obj.get("tipo_stoccaggio").toString();
                String nr_bottiglie = obj.get("nr_bottiglie").toString();
                String codice_prodotto = obj.get("codice_prodotto").toString();

                // The body row id links this row to its treatments and packaging, which are stored
                // with id_corpo equal to this value.
                String id_corpo = obj.get("id").toString();

                // Two further requests per body row: with 3 body rows this method sends 1 + 3 × 2
                // = 7 requests in total.
                List<CodiceDescrizione> listas_vino = getFromDBTrattamenti(id_corpo);
                ColumnTableVino vino = new ColumnTableVino(categoria_vino, zona_coltivazione, paese_terzo, altre_inf, lingua_altreinf, listas_vino);

                List<ColumnTableImballaggi> listas_imb = getFromDBImballaggi(id_corpo);
                // Boolean.parseBoolean is true only for the text "true" in any letter case; "1",
                // "yes" or "null" all leave the flag false.
                boolean flg_ = false;
                if (Boolean.parseBoolean(flg_sfuso)) {
                    flg_ = true;
                }

                // The last argument is the header id passed in, so each row keeps a link to its
                // parent document.
                ColumnTableDettDAA detDaa = new ColumnTableDettDAA(id_corpo, codice, cpa, codice_nc, quantita, peso_lordo, peso_netto, densita, grado_alcolico, grado_plato, contrassegno_fiscale, lingua_contrfisc, uso_contrfisc, denominazione_origine, lingua_denominazione, dim_prod, taric, cadd, aams, descr_comm, lingua_descrcomm, marchio_prod, lingua_marchioprod, listas_imb, vino, capacita, descrizione, accisa, codice_prodotto, tipo_stoccaggio, nr_bottiglie, flg_, id);
                ret.add(detDaa);
            }

        }
        return ret;
    }

    /**
     * Builds the outgoing message records for the body rows of header id, numbering them 1, 2, 3
     * in the order the rows come back. Packaging and treatment blocks are fetched per row and may
     * be null when their own request fails.
     */
    public List<BodyMessage_general_body_record> getDettaglioDaaInvio(String id) throws JSONException {
        List<BodyMessage_general_body_record> ret = new ArrayList<>();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        // This SELECT omits accisa, codice_prodotto, tipo_stoccaggio, nr_bottiglie and flg_sfuso,
        // because the message record built below takes none of them.
        String str = "SELECT "
                + " id,azienda,sotto_az,cod_accisa,id_testata,cpa,codice_nc,quantita,peso_lordo,peso_netto,densita,grado_alcolico, grado_plato,contrassegno_fiscale,lingua_contrfisc,uso_contrfisc,denominazione_origine,lingua_denominazione,dim_prod,taric,cadd,aams,descr_comm,lingua_descrcomm,marchio_prod,lingua_marchioprod,codice,descrizione,categoria_vino,zona_coltivazione,paese_terzo,altre_inf,lingua_altreinf,capacita FROM a_corpo_ie815 AS a "
                + "WHERE a.id_testata=" + numericId(id);

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String cpa = obj.get("cpa").toString();
                String codice_nc = obj.get("codice_nc").toString();
                String quantita = obj.get("quantita").toString();
                String peso_lordo = obj.get("peso_lordo").toString();
                String peso_netto = obj.get("peso_netto").toString();
                String densita = obj.get("densita").toString();
                String grado_alcolico = obj.get("grado_alcolico").toString();
                String grado_plato = obj.get("grado_plato").toString();
                String contrassegno_fiscale = obj.get("contrassegno_fiscale").toString();
                String lingua_contrfisc = obj.get("lingua_contrfisc").toString();
                String uso_contrfisc = obj.get("uso_contrfisc").toString();
                String denominazione_origine = obj.get("denominazione_origine").toString();
                String lingua_denominazione = obj.get("lingua_denominazione").toString();
                String dim_prod = obj.get("dim_prod").toString();
                String taric = obj.get("taric").toString();
                String cadd = obj.get("cadd").toString();
                String aams = obj.get("aams").toString();
                String descr_comm = obj.get("descr_comm").toString();
                String lingua_descrcomm = obj.get("lingua_descrcomm").toString();
                String marchio_prod = obj.get("marchio_prod").toString();
                String lingua_marchioprod = obj.get("lingua_marchioprod").toString();
                String codice = obj.get("codice").toString();
                String descrizione = obj.get("descrizione").toString();
                //vino
                String categoria_vino = obj.get("categoria_vino").toString();
                String zona_coltivazione = obj.get("zona_coltivazione").toString();
                String paese_terzo = obj.get("paese_terzo").toString();
                String altre_inf = obj.get("altre_inf").toString();
                String lingua_altreinf = obj.get("lingua_altreinf").toString();
                //fine vino
                String capacita = obj.get("capacita").toString();
                String id_corpo = obj.get("id").toString();
                // Each of these wrappers pairs a text with its language code; the language comes
                // first in every constructor call.
                BodyMessage_general_body_record_contrassegnoFiscale contrfisc = new BodyMessage_general_body_record_contrassegnoFiscale(lingua_contrfisc, contrassegno_fiscale);
                BodyMessage_general_body_record_marchioProdotti marchio_prodotti = new BodyMessage_general_body_record_marchioProdotti(lingua_marchioprod, marchio_prod);
                BodyMessage_general_body_record_descrizioneCommerciale descrizione_commerciale = new BodyMessage_general_body_record_descrizioneCommerciale(lingua_descrcomm, descr_comm);
                BodyMessage_general_body_record_descrizioneOrigine descrizione_origine = new BodyMessage_general_body_record_descrizioneOrigine(lingua_denominazione, denominazione_origine);
                // Both helpers send their own request keyed by this body row id, so a failure
                // there gives a null block inside an otherwise built record.
                BodyMessage_general_body_record_imballi imballi = getImballaggiInvio(id_corpo);
                BodyMessage_general_body_record_operazioniVino operazioni_vino = getTrattamentiInvio(id_corpo);
                // The wine block takes the category, then the third country, then the growing
                // zone, plus a nested pair of language and additional text.
                BodyMessage_general_body_record_prodottiVino prodotti_vino = new BodyMessage_general_body_record_prodottiVino(categoria_vino, paese_terzo, zona_coltivazione, new BodyMessage_general_body_record_prodottiVino_altreinfo(lingua_altreinf, altre_inf));

                // The position number is i + 1, so the first row is "1"; the query has no ORDER
                // BY, so the numbers follow the order the server returns the rows.
                BodyMessage_general_body_record rr = new BodyMessage_general_body_record(String.valueOf(i + 1), taric, cadd, aams, cpa, grado_alcolico, codice_nc, grado_plato, densita, lingua_contrfisc, peso_lordo, peso_netto, quantita, dim_prod, marchio_prodotti, descrizione_commerciale, descrizione_origine, contrfisc, imballi, operazioni_vino, prodotti_vino, uso_contrfisc);
                ret.add(rr);
            }
        }
        return ret;
    }

    /**
     * Loads the DAU codes of header id as CodiceDescrizione pairs; an error reply gives an empty
     * list.
     */
    public ObservableList<CodiceDescrizione> getFromDBDau(String id) throws JSONException {
        ObservableList<CodiceDescrizione> ret = FXCollections.observableArrayList();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        // Only codice and id are used below; the other selected columns are read by nothing in
        // this method.
        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,a.codice,id FROM a_dau_ie815 AS a "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String descrizione = obj.get("codice").toString(); // a DAU is listed by its code, as Ie815Controller adds it
                String codice = obj.get("codice").toString();
                ret.add(new CodiceDescrizione(codice, descrizione));
            }

        }
        return ret;
    }

    /**
     * Loads the ie818 body rows of header id, with the description of each code looked up in two
     * tables, and attaches the motives of each row through getDBFrommotivi.
     */
    public List<ColumnTableCaloEcc> getDettaglioDaaIE818(String id) throws JSONException {
        List<ColumnTableCaloEcc> ret = new ArrayList<>();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        // Both lookups are LEFT JOINs wrapped in IFNULL, so a code missing from belbezo_t_024 or
        // belbezo_t_012 still returns its row, with "" as description instead of null.
        String str = "SELECT "
                + " id,azienda,sotto_az,cod_accisa,id_testata,calo_ecc,qta_caloecc,ind_caloecc,cpa_caloecc,progressivo_articoloie815,IFNULL(b.descrizione,'') AS descrcaloind, IFNULL(c.descrizione,'') AS descrcalocpa  FROM a_corpo_ie818 AS a "
                + "LEFT JOIN belbezo_t_024 AS b ON a.ind_caloecc=b.codice "
                + "LEFT JOIN belbezo_t_012 AS c ON a.cpa_caloecc=c.cpa "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String id_corpo = obj.get("id").toString();
                String calo_ecc = obj.get("calo_ecc").toString();
                String qta_caloecc = obj.get("qta_caloecc").toString();
                String ind_caloecc = obj.get("ind_caloecc").toString();
                String cpa_caloecc = obj.get("cpa_caloecc").toString();
                String descrcaloind = obj.get("descrcaloind").toString();
                String descrcalocpa = obj.get("descrcalocpa").toString();
                String progressivo_articoloie815 = obj.get("progressivo_articoloie815").toString();

                // One extra request per ie818 row: 4 rows mean 1 + 4 = 5 requests.
                List<ColumnTableMotiviInso> lista_motivi = getDBFrommotivi(id_corpo);
                // The constructor takes the cpa before the quantity and the indicator, and
                // calo_ecc only after them, which differs from the column order of the SELECT.
                ret.add(new ColumnTableCaloEcc(id_corpo, cpa_caloecc, qta_caloecc, ind_caloecc, calo_ecc, lista_motivi, progressivo_articoloie815, descrcaloind, descrcalocpa));

            }

        }
        return ret;
    }

    /**
     * Loads the motives of one ie818 body row; the filter is on id_corpo, so id must be a body row
     * id, not a header id.
     */
    public List<ColumnTableMotiviInso> getDBFrommotivi(String id) throws JSONException {
        List<ColumnTableMotiviInso> ret = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT "
                + "  id,azienda,sotto_az,cod_accisa,codice,inf_agg,lingua_infagg,progressivo FROM a_motivi_ie818 AS a "
                + "WHERE a.id_corpo=" + numericId(id);

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                // Each motive keeps its own row id, which makeJSONDAA later writes as "id" inside
                // the nested "motivi" array.
                String codice = obj.get("codice").toString();
                String inf_agg = obj.get("inf_agg").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                String idd = obj.get("id").toString();

                ret.add(new ColumnTableMotiviInso(idd, codice, inf_agg, lingua_infagg));
            }
        }
        return ret;
    }

    /**
     * Loads the guarantors of header id from a_garanti_ie815 as ColumnTableSoggettiEAD rows for
     * display; an error reply gives an empty list.
     */
    public ObservableList<ColumnTableSoggettiEAD> getFromDBGaranti(String id) throws JSONException {
        ObservableList<ColumnTableSoggettiEAD> ret = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        String str = "SELECT "
                + "  azienda,sotto_az,cod_accisa,codice_identificativo,piva,descrizione,indirizzo,numero_civico,cap,citta,lingua_descrizioni,id,codice FROM a_garanti_ie815 AS a "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String codice_identificativo = obj.get("codice_identificativo").toString();
                String piva = obj.get("piva").toString();
                String descrizione = obj.get("descrizione").toString();
                String indirizzo = obj.get("indirizzo").toString();
                String numero_civico = obj.get("numero_civico").toString();
                String cap = obj.get("cap").toString();
                String citta = obj.get("citta").toString();
                String lingua_descrizione = obj.get("lingua_descrizioni").toString();
                String codice = obj.get("codice").toString();
                String idd = obj.get("id").toString();
                // Integer.parseInt throws NumberFormatException for an id that is not an int, e.g.
                // above 2147483647; the empty strings and the leading false fill the constructor
                // positions this table has no column for.
                ret.add(new ColumnTableSoggettiEAD(false, Integer.parseInt(idd), codice, descrizione, "", "", "", piva, "", "", indirizzo, cap, citta, "", "", lingua_descrizione, numero_civico, codice_identificativo));
            }
        }
        return ret;
    }

    /**
     * Same mapping as getFromDBGaranti but reads a_garanti_ie813, so the two must change together
     * if the row layout changes.
     */
    public ObservableList<ColumnTableSoggettiEAD> getFromDBGarantiIE813(String id) throws JSONException {
        ObservableList<ColumnTableSoggettiEAD> ret = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        String str = "SELECT "
                + "  azienda,sotto_az,cod_accisa,codice_identificativo,piva,descrizione,indirizzo,numero_civico,cap,citta,lingua_descrizioni,id,codice FROM a_garanti_ie813 AS a "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String codice_identificativo = obj.get("codice_identificativo").toString();
                String piva = obj.get("piva").toString();
                String descrizione = obj.get("descrizione").toString();
                String indirizzo = obj.get("indirizzo").toString();
                String numero_civico = obj.get("numero_civico").toString();
                String cap = obj.get("cap").toString();
                String citta = obj.get("citta").toString();
                String lingua_descrizione = obj.get("lingua_descrizioni").toString();
                String codice = obj.get("codice").toString();
                String idd = obj.get("id").toString();
                ret.add(new ColumnTableSoggettiEAD(false, Integer.parseInt(idd), codice, descrizione, "", "", "", piva, "", "", indirizzo, cap, citta, "", "", lingua_descrizione, numero_civico, codice_identificativo));
            }
        }
        return ret;
    }

    /**
     * Treatments joined to their descriptions. Because of the LEFT JOIN, a code missing from
     * belbezo_t_020 still returns its row, with a null description.
     */
    public ObservableList<CodiceDescrizione> getFromDBTrattamenti(String id) throws JSONException {
        // Returns an empty list when the reply carries "#ERR:", so a failed lookup and a body row
        // with no treatments look the same to the caller.
        ObservableList<CodiceDescrizione> ret = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        // The filter is on id_corpo, so id must be a body row id from a_corpo_ie815, as passed by
        // getFromDBDettDAA.
        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,a.codice,id,b.descrizione FROM a_trattamentovino_ie815 AS a "
                + "LEFT JOIN belbezo_t_020 AS b ON a.codice=b.codice "
                + "WHERE a.id_corpo=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String descrizione = obj.get("descrizione").toString();
                String codice = obj.get("codice").toString();
                ret.add(new CodiceDescrizione(codice, descrizione));
            }

        }
        return ret;
    }

    /**
     * Builds the treatments block of one body row for sending: a count plus one entry per
     * treatment code, tagged "O" and numbered from 1. It returns null when the reply carries
     * "#ERR:", and a block with count "0" and an empty list when there are no rows.
     */
    public BodyMessage_general_body_record_operazioniVino getTrattamentiInvio(String id) throws JSONException {
        BodyMessage_general_body_record_operazioniVino ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,a.codice,id,b.descrizione FROM a_trattamentovino_ie815 AS a "
                + "LEFT JOIN belbezo_t_020 AS b ON a.codice=b.codice "
                + "WHERE a.id_corpo=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // The count is taken from the number of rows returned, so it always matches the size
            // of the list built below; 3 rows give "3".
            String progr_tot = String.valueOf(arrayJson.length());
            String lingua_descrizione = "";
            List<BodyMessage_general_body_record_operazioniVino_body> lista = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                lingua_descrizione = obj.get("descrizione").toString();
                String codice = obj.get("codice").toString();

                String tipo_progressivo = "O";
                // Each entry holds the type letter, the 1-based position and the code; the
                // description read from the join is not part of the entry.
                lista.add(new BodyMessage_general_body_record_operazioniVino_body(tipo_progressivo, String.valueOf(i + 1), codice));
            }
            ret = new BodyMessage_general_body_record_operazioniVino(progr_tot, lista);
        }
        return ret;
    }

    /**
     * Loads the packaging rows of one body row; the query selects no packaging row id, so every
     * item gets the body id passed in as its id.
     */
    public ObservableList<ColumnTableImballaggi> getFromDBImballaggi(String id) throws JSONException {
        ObservableList<ColumnTableImballaggi> ret = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,id_corpo,tipo_imb,numero_imb,identificativo_commsig,infsig,lingua_infsig,identificativo_imb FROM a_imballaggi_ie815 AS a "
                + "WHERE a.id_corpo=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject objj = arrayJson.getJSONObject(i);
                String tipo_imb = objj.get("tipo_imb").toString();
                String numero_imb = objj.get("numero_imb").toString();
                String identificativo_commsig = objj.get("identificativo_commsig").toString();
                String infsig = objj.get("infsig").toString();
                String lingua_infsig = objj.get("lingua_infsig").toString();
                String identificativo_imb = objj.get("identificativo_imb").toString();
                // For body id "42" with two packaging rows, both items carry "42" as their id.
                ret.add(new ColumnTableImballaggi(id, tipo_imb, numero_imb, identificativo_commsig, infsig, lingua_infsig, identificativo_imb));
            }

        }
        return ret;
    }

    /**
     * Builds the packaging block of one body row for sending, tagged "M" and numbered from 1, or
     * returns null when the reply carries "#ERR:".
     */
    public BodyMessage_general_body_record_imballi getImballaggiInvio(String id) throws JSONException {
        BodyMessage_general_body_record_imballi ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        String str = "SELECT "
                + " id,azienda,sotto_az,cod_accisa,id_corpo,tipo_imb,numero_imb,identificativo_commsig,infsig,lingua_infsig,identificativo_imb FROM a_imballaggi_ie815 AS a "
                + "WHERE a.id_corpo=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // The count is the number of rows returned, so zero rows give a block with "0" and an
            // empty list rather than null.
            String progr_tot = String.valueOf(arrayJson.length());

            List<BodyMessage_general_body_record_imballi_body> lista = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject objj = arrayJson.getJSONObject(i);
                String ids = objj.get("id").toString();
                String tipo_imb = objj.get("tipo_imb").toString();
                String numero_imb = objj.get("numero_imb").toString();
                String identificativo_commsig = objj.get("identificativo_commsig").toString();
                String infsig = objj.get("infsig").toString();
                String lingua_infsig = objj.get("lingua_infsig").toString();
                String identificativo_imb = objj.get("identificativo_imb").toString();
                String tipo_progressivo = "M";
                // The constructor takes the language of the seal information before the
                // information itself, then the packaging identifier last.
                lista.add(new BodyMessage_general_body_record_imballi_body(tipo_progressivo, String.valueOf(i + 1), tipo_imb, numero_imb, identificativo_commsig, lingua_infsig, infsig, identificativo_imb));
            }
            ret = new BodyMessage_general_body_record_imballi(progr_tot, lista);
        }
        return ret;
    }

    /**
     * Loads the transport detail rows of header id from a_traspdettagli_ie815 for display; an
     * error reply gives an empty list.
     */
    public ObservableList<ColumnTableDettTrasp> getFromDBTraspDett(String id) throws JSONException {
        ObservableList<ColumnTableDettTrasp> ret = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // This query uses no table alias, so the WHERE column is written bare as id_testata.
        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,id,unita_trasp,identificativo_unitatrasp,identificazione_commsig,infsig,lingua_infsig,infagg,lingua_infagg FROM a_traspdettagli_ie815 "
                + "WHERE id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String unita_trasp = obj.get("unita_trasp").toString();
                String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
                String identificazione_commsig = obj.get("identificazione_commsig").toString();
                String infsig = obj.get("infsig").toString();
                String infagg = obj.get("infagg").toString();
                String lingua_infsig = obj.get("lingua_infsig").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                String idd = obj.get("id").toString();
                // The constructor takes the seal language after the seal text, while the outgoing
                // builders below take the language first.
                ret.add(new ColumnTableDettTrasp(idd, unita_trasp, identificativo_unitatrasp, identificazione_commsig, infsig, lingua_infsig, infagg, lingua_infagg));

            }

        }
        return ret;
    }

    /**
     * Same mapping as getFromDBTraspDett but reads a_traspdettagli_ie813.
     */
    public ObservableList<ColumnTableDettTrasp> getFromDBTraspDettIE813(String id) throws JSONException {
        ObservableList<ColumnTableDettTrasp> ret = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,id,unita_trasp,identificativo_unitatrasp,identificazione_commsig,infsig,lingua_infsig,infagg,lingua_infagg FROM a_traspdettagli_ie813 "
                + "WHERE id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String unita_trasp = obj.get("unita_trasp").toString();
                String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
                String identificazione_commsig = obj.get("identificazione_commsig").toString();
                String infsig = obj.get("infsig").toString();
                String infagg = obj.get("infagg").toString();
                String lingua_infsig = obj.get("lingua_infsig").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                String idd = obj.get("id").toString();
                ret.add(new ColumnTableDettTrasp(idd, unita_trasp, identificativo_unitatrasp, identificazione_commsig, infsig, lingua_infsig, infagg, lingua_infagg));

            }

        }
        return ret;
    }

    /**
     * Builds the transport details block of header id for sending, tagged "I" and numbered from 1,
     * or returns null when the reply carries "#ERR:".
     */
    public BodyMessage_A_body_dettaglioTrasporto getTraspDettInvio(String id) throws JSONException {
        BodyMessage_A_body_dettaglioTrasporto ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,id,unita_trasp,identificativo_unitatrasp,identificazione_commsig,infsig,lingua_infsig,infagg,lingua_infagg FROM a_traspdettagli_ie815 "
                + "WHERE id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            String progr_tot = String.valueOf(arrayJson.length());
            List<BodyMessage_A_body_dettaglioTrasporto_body> lista = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                String unita_trasp = obj.get("unita_trasp").toString();
                String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
                String identificazione_commsig = obj.get("identificazione_commsig").toString();
                String infsig = obj.get("infsig").toString();
                String infagg = obj.get("infagg").toString();
                String lingua_infsig = obj.get("lingua_infsig").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                String ids = obj.get("id").toString();
                String tipo_progressivo = "I";
                // Here the position number comes before the type letter, while the ie813 builder
                // below passes the letter first; swapping them would put the letter where the
                // number belongs.
                lista.add(new BodyMessage_A_body_dettaglioTrasporto_body(String.valueOf(i + 1), tipo_progressivo, unita_trasp, identificativo_unitatrasp, lingua_infsig, infsig, identificazione_commsig, lingua_infagg, infagg));
            }
            ret = new BodyMessage_A_body_dettaglioTrasporto(progr_tot, lista);
        }
        return ret;
    }

    /**
     * Same data as getTraspDettInvio but from a_traspdettagli_ie813, producing the ie813 block
     * type.
     */
    public BodyMessage_IE813_body_E_detttrasp getTraspDettInvioIE813(String id) throws JSONException {
        BodyMessage_IE813_body_E_detttrasp ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,id,unita_trasp,identificativo_unitatrasp,identificazione_commsig,infsig,lingua_infsig,infagg,lingua_infagg FROM a_traspdettagli_ie813 "
                + "WHERE id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            String progr_tot = String.valueOf(arrayJson.length());
            List<BodyMessage_IE813_body_E_detttrasp_body> lista = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                String unita_trasp = obj.get("unita_trasp").toString();
                String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
                String identificazione_commsig = obj.get("identificazione_commsig").toString();
                String infsig = obj.get("infsig").toString();
                String infagg = obj.get("infagg").toString();
                String lingua_infsig = obj.get("lingua_infsig").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                String ids = obj.get("id").toString();
                String tipo_progressivo = "I";
                // The ie813 body constructor takes the type letter first, then the position
                // number, the reverse of the ie815 builder above.
                lista.add(new BodyMessage_IE813_body_E_detttrasp_body(tipo_progressivo, String.valueOf(i + 1), unita_trasp, identificativo_unitatrasp, lingua_infsig, infsig, identificazione_commsig, lingua_infagg, infagg));
            }
            ret = new BodyMessage_IE813_body_E_detttrasp(progr_tot, lista);
        }
        return ret;
    }

    /**
     * Builds the guarantors block of header id for sending, tagged "H" and numbered from 1, or
     * returns null when the reply carries "#ERR:".
     */
    public BodyMessage_A_body_garanti getGarantiInvio(String id) throws JSONException {
        BodyMessage_A_body_garanti ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        String str = "SELECT "
                + "  azienda,sotto_az,cod_accisa,codice_identificativo,piva,descrizione,indirizzo,numero_civico,cap,citta,lingua_descrizioni,id,codice FROM a_garanti_ie815 AS a "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // The count equals the number of rows returned; with no rows the block still exists,
            // with "0" and an empty list.
            String progr_tot = String.valueOf(arrayJson.length());
            String lingua_descrizione = "";
            List<BodyMessage_A_body_garanti_body> lista = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String codice_identificativo = obj.get("codice_identificativo").toString();
                String piva = obj.get("piva").toString();
                String descrizione = obj.get("descrizione").toString();
                String indirizzo = obj.get("indirizzo").toString();
                String numero_civico = obj.get("numero_civico").toString();
                String cap = obj.get("cap").toString();
                String citta = obj.get("citta").toString();
                // The block's language is overwritten on every row, so the block ends up with the
                // language of the last row: rows with "IT" then "EN" give "EN", and no rows leave
                // "".
                lingua_descrizione = obj.get("lingua_descrizioni").toString();
                String codice = obj.get("codice").toString();
                String ids = obj.get("id").toString();
                String tipo_progressivo = "H";
                // Each entry also keeps its own language as the last argument, alongside the
                // block-level value.
                lista.add(new BodyMessage_A_body_garanti_body(String.valueOf(i + 1), tipo_progressivo, piva, descrizione, indirizzo, numero_civico, cap, citta, codice_identificativo, lingua_descrizione));

            }
            ret = new BodyMessage_A_body_garanti(progr_tot, lingua_descrizione, lista);
        }
        return ret;
    }

    /**
     * Builds the DAU block, with type letter "G" and numbering from 1. It returns null on "#ERR:".
     * The block's second value is the language: a_dau_ie815 holds none, so it stays "".
     */
    public BodyMessage_A_body_dau getDauInvio(String id) throws JSONException {
        BodyMessage_A_body_dau ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        // The literal '' AS descrizione gives each row a descrizione key, so the
        // obj.get("descrizione") below finds a value instead of throwing JSONException.
        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,a.codice,id,'' AS descrizione FROM a_dau_ie815 AS a "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            String progr_tot = String.valueOf(arrayJson.length());
            String lingua_descrizione = "";
            List<BodyMessage_A_body_dau_body> lista = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                lingua_descrizione = obj.get("descrizione").toString();
                String codice = obj.get("codice").toString();
                String tipo_progressivo = "G";
                lista.add(new BodyMessage_A_body_dau_body(String.valueOf(i + 1), tipo_progressivo, codice));

            }
            ret = new BodyMessage_A_body_dau(progr_tot, lingua_descrizione, lista);
        }
        return ret;
    }

    /**
     * Builds the ie813 guarantors block from a_garanti_ie813, tagged "H" and numbered from 1, or
     * returns null when the reply carries "#ERR:".
     */
    public BodyMessage_IE813_body_E_garanti getGarantiInvioIE813(String id) throws JSONException {
        BodyMessage_IE813_body_E_garanti ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        String str = "SELECT "
                + "  azienda,sotto_az,cod_accisa,codice_identificativo,piva,descrizione,indirizzo,numero_civico,cap,citta,lingua_descrizioni,id,codice FROM a_garanti_ie813 AS a "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            String progr_tot = String.valueOf(arrayJson.length());
            String lingua_descrizione = "";
            List<BodyMessage_IE813_body_E_garanti_body> lista = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);

                String codice_identificativo = obj.get("codice_identificativo").toString();
                String piva = obj.get("piva").toString();
                String descrizione = obj.get("descrizione").toString();
                String indirizzo = obj.get("indirizzo").toString();
                String numero_civico = obj.get("numero_civico").toString();
                String cap = obj.get("cap").toString();
                String citta = obj.get("citta").toString();
                // As in getGarantiInvio, the block language ends up as the last row's value, or ""
                // when there are no rows.
                lingua_descrizione = obj.get("lingua_descrizioni").toString();
                String codice = obj.get("codice").toString();
                String ids = obj.get("id").toString();
                String tipo_progressivo = "H";
                // Unlike the ie815 entry, the ie813 entry takes no language of its own and puts
                // piva last instead of third.
                lista.add(new BodyMessage_IE813_body_E_garanti_body(String.valueOf(i + 1), tipo_progressivo, descrizione, indirizzo, numero_civico, cap, citta, codice_identificativo, piva));

            }
            ret = new BodyMessage_IE813_body_E_garanti(progr_tot, lingua_descrizione, lista);
        }
        return ret;
    }

    /**
     * Loads the ie819 motive rows of the given header id, each with the descriptions of its
     * language and motive code, for display; an error reply gives an empty list.
     */
    public List<ColumnTableMotiviRigetto> getMotiviRigetto(String id) throws JSONException {

        List<ColumnTableMotiviRigetto> ret = new ArrayList<>();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        // The header column here is id_testa, not id_testata as in the other tables; both LEFT
        // JOINs use IFNULL, so a code with no description row yields "".
        String str = "SELECT "
                + "  a.azienda,a.sotto_az,a.cod_accisa,a.codice_motivo,a.inf_agg,a.lingua_infagg,a.id,IFNULL(b.descrizione,'') AS descr_linguainfagg,IFNULL(c.descrizione,'') AS descr_codicemotivo FROM a_corpo_ie819 AS a "
                + "LEFT JOIN belbezo_t_001 AS b ON a.lingua_infagg=b.codice "
                + "LEFT JOIN belbezo_t_027 AS c ON a.codice_motivo=c.codice "
                + "WHERE a.id_testa=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String codice_motivo = obj.get("codice_motivo").toString();
                String inf_agg = obj.get("inf_agg").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                String descr_linguainfagg = obj.get("descr_linguainfagg").toString();
                String descr_codicemotivo = obj.get("descr_codicemotivo").toString();
                String idd = obj.get("id").toString();
                // The two descriptions come last in the constructor, after the raw language code
                // they describe.
                ColumnTableMotiviRigetto motivo = new ColumnTableMotiviRigetto(idd, codice_motivo, inf_agg, lingua_infagg, descr_linguainfagg, descr_codicemotivo);
                ret.add(motivo);
            }
        }

        return ret;
    }

    /**
     * Builds the certificates block of header id for sending, tagged "L" and numbered from 1, or
     * returns null when the reply carries "#ERR:".
     */
    public BodyMessage_A_body_certificati getCertificatiInvio(String id) throws JSONException {
        BodyMessage_A_body_certificati ret = null;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,id,breve_descrdoc,lingua_brevedescrdoc,rid_doc,lingua_rifdoc,tipo_doc,identificativo_doc FROM a_certificati_ie815 AS a "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // The count is the number of rows returned, so it matches the list size exactly.
            String progr_tot = String.valueOf(arrayJson.length());
            List<BodyMessage_A_body_certificati_body> lista = new ArrayList<>();
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String breve_docdescr = obj.get("breve_descrdoc").toString();
                String lingua_brevedocdescr = obj.get("lingua_brevedescrdoc").toString();
                String rid_doc = obj.get("rid_doc").toString();
                String lingua_rifdoc = obj.get("lingua_rifdoc").toString();
                String tipo_doc = obj.get("tipo_doc").toString();
                String identificativo_doc = obj.get("identificativo_doc").toString();
                String ids = obj.get("id").toString();
                String tipo_progressivo = "L";
                // The constructor takes the short description's language before its text, and then
                // the identifier before the document type, the reverse of the column order in the
                // SELECT.
                lista.add(new BodyMessage_A_body_certificati_body(String.valueOf(i + 1), tipo_progressivo, lingua_brevedocdescr, breve_docdescr, rid_doc, lingua_rifdoc, identificativo_doc, tipo_doc));
            }
            ret = new BodyMessage_A_body_certificati(progr_tot, lista);
        }
        return ret;
    }

    /**
     * Loads the certificates of header id from a_certificati_ie815 for display; an error reply
     * gives an empty list.
     */
    public ObservableList<ColumnTableCertificati> getFromDBCertificati(String id) throws JSONException {
        ObservableList<ColumnTableCertificati> ret = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        String str = "SELECT "
                + " azienda,sotto_az,cod_accisa,id,breve_descrdoc,lingua_brevedescrdoc,rid_doc,lingua_rifdoc,tipo_doc,identificativo_doc FROM a_certificati_ie815 AS a "
                + "WHERE a.id_testata=" + numericId(id);
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                String breve_docdescr = obj.get("breve_descrdoc").toString();
                String lingua_brevedocdescr = obj.get("lingua_brevedescrdoc").toString();
                String rid_doc = obj.get("rid_doc").toString();
                String lingua_rifdoc = obj.get("lingua_rifdoc").toString();
                String tipo_doc = obj.get("tipo_doc").toString();
                String identificativo_doc = obj.get("identificativo_doc").toString();
                String idd = obj.get("id").toString();
                // This constructor takes the short description before its language, the reverse of
                // the outgoing builder above.
                ret.add(new ColumnTableCertificati(idd, breve_docdescr, lingua_brevedocdescr, rid_doc, lingua_rifdoc, tipo_doc, identificativo_doc));

            }

        }
        return ret;
    }

    /**
     * Turns id into plain decimal text before it is appended to SQL: "  0042 " becomes "42", "-3"
     * stays "-3", and text such as "12a" or a value beyond the long range throws
     * NumberFormatException. A null id fails at trim with NullPointerException. Either way the
     * query is never sent, and because both exceptions are unchecked they are not covered by the
     * throws JSONException clauses.
     */
    private static String numericId(String id) {
        return String.valueOf(Long.parseLong(id.trim()));
    }

}
