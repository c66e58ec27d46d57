package vin.Uility;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.Product;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.FXMLDocumentController;
import vin.controller.ToastFXMessages;

public class Utility {

    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    ToastFXMessages toast = new ToastFXMessages();

    // Builds, per series, the number ranges still available: the loaded ("FA") ranges minus the numbers used by the other records.
    public HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> getRangeCertificazioneProdottoFascette(JSONArray array) throws JSONException {
        HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> map_c = new HashMap<>();
        HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> map_s = new HashMap<>();
        HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> map_fine = new HashMap<>();
        int scaricos = 0, caricoc = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String sigla = obj.get("sigla").toString();
            String serie = obj.get("serie").toString();
            String da_numero = obj.get("da_numero").toString();
            String a_numero = obj.get("a_numero").toString();
            HashMap<String, HashMap<Integer, Integer>> insie_c = new HashMap<>();
            HashMap<String, HashMap<Integer, Integer>> insie_s = new HashMap<>();
            if (sigla.equals("FA")) {
                HashMap<Integer, Integer> mapper = new HashMap<>();
                mapper.put(Integer.parseInt(da_numero), Integer.parseInt(a_numero));
                insie_c.put(serie, mapper);
                map_c.put(caricoc, insie_c);
                caricoc++;
            } else {
                HashMap<Integer, Integer> mapper = new HashMap<>();
                mapper.put(Integer.parseInt(da_numero), Integer.parseInt(a_numero));
                insie_s.put(serie, mapper);
                map_s.put(scaricos, insie_s);
                scaricos++;
            }
        }
        HashMap<Integer, HashMap<String, List<Integer>>> numeri_eliminare = new HashMap<>();
        HashMap<Integer, HashMap<String, List<Integer>>> numeri_partenza = new HashMap<>();
        int partenz = 0, arr = 0;
        for (Map.Entry<Integer, HashMap<String, HashMap<Integer, Integer>>> entryb : map_c.entrySet()) {
            Integer key = entryb.getKey();
            HashMap<String, HashMap<Integer, Integer>> value = entryb.getValue();
            for (Map.Entry<String, HashMap<Integer, Integer>> entry : value.entrySet()) {
                String serie_carico = entry.getKey();
                HashMap<Integer, Integer> val = entry.getValue();
                for (Map.Entry<Integer, Integer> entry1 : val.entrySet()) {
                    int da = entry1.getKey(), a = entry1.getValue();
                    int ris_carico = (a - da) + 2;
                    List<Integer> lista_int = new ArrayList<>();
                    for (int i = da; i <= a; i++) {
                        lista_int.add(i);
                    }
                    Collections.sort(lista_int);
                    HashMap<String, List<Integer>> sound = new HashMap<>();
                    sound.put(serie_carico, lista_int);
                    numeri_partenza.put(partenz, sound);
                    partenz++;
                    for (Map.Entry<Integer, HashMap<String, HashMap<Integer, Integer>>> entrybs : map_s.entrySet()) {
                        Integer keyw = entrybs.getKey();
                        HashMap<String, HashMap<Integer, Integer>> valuew = entrybs.getValue();
                        for (Map.Entry<String, HashMap<Integer, Integer>> entry2 : valuew.entrySet()) {
                            String serie_scarico = entry2.getKey();
                            HashMap<Integer, Integer> val2 = entry2.getValue();
                            if (serie_carico.equals(serie_scarico)) {
                                for (Map.Entry<Integer, Integer> entry3 : val2.entrySet()) {
                                    int da_s = entry3.getKey(), a_s = entry3.getValue();
                                    int ris_usato = (a_s - da_s) + 1;
                                    List<Integer> lista_ints = new ArrayList<>();
                                    for (int k = da_s; k <= a_s; k++) {
                                        for (int i = da; i < a; i++) {
                                            if (i == k) {
                                                lista_ints.add(k);
                                            }
                                        }
                                    }
                                    Collections.sort(lista_ints);
                                    HashMap<String, List<Integer>> soundw = new HashMap<>();
                                    soundw.put(serie_scarico, lista_ints);
                                    numeri_eliminare.put(arr, soundw);
                                    arr++;
                                }
                            }
                        }
                    }
                }
            }
        }
        for (Map.Entry<Integer, HashMap<String, List<Integer>>> entryw : numeri_partenza.entrySet()) {
            Integer keyw = entryw.getKey();
            HashMap<String, List<Integer>> valuew = entryw.getValue();
            for (Map.Entry<String, List<Integer>> entry : valuew.entrySet()) {
                String serie = entry.getKey();
                List<Integer> lista_val = entry.getValue();
                for (Map.Entry<Integer, HashMap<String, List<Integer>>> entry1 : numeri_eliminare.entrySet()) {
                    Integer key = entry1.getKey();
                    HashMap<String, List<Integer>> value = entry1.getValue();
                    for (Map.Entry<String, List<Integer>> entry1s : value.entrySet()) {
                        String serie_s = entry1s.getKey();
                        List<Integer> lista_vals = entry1s.getValue();
                        if (serie.equals(serie_s)) {
                            int ds = lista_vals.size();
                            for (int j = 0; j < ds; j++) {
                                int yu = lista_val.size();
                                for (int i = 0; i < yu; i++) {
                                    int carico = lista_val.get(i), cerco = lista_vals.get(j);
                                    if (carico == cerco) {
                                        lista_val.remove(i); //rimuovo l'elemento
                                        lista_val.add(i, 0); //aggiungo zero al posto dell'elemento rimosso

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        int isno = 0;
        for (Map.Entry<Integer, HashMap<String, List<Integer>>> entryd : numeri_partenza.entrySet()) {
            Integer keyw = entryd.getKey();
            HashMap<String, List<Integer>> value = entryd.getValue();
            for (Map.Entry<String, List<Integer>> entry : value.entrySet()) {
                String serie = entry.getKey();
                List<Integer> lista_val = entry.getValue();
                int inizio = 0, da = 0, a = 0;
                int sizer = lista_val.size();
                for (int i = 0; i < sizer; i++) {
                    if (i == sizer - 1) {
                        if (i > 0 && da > 0) {
                            inizio = 0;
                            a = lista_val.get(i);
                            HashMap<Integer, Integer> adder = new HashMap<>();
                            HashMap<String, HashMap<Integer, Integer>> aas = new HashMap<>();
                            adder.put(da, a);
                            aas.put(serie, adder);
                            System.out.println(serie + " " + adder.toString());
                            map_fine.put(isno, aas);
                            isno++;
                            da = 0;
                        }
                    } else {
                        int ogg = lista_val.get(i);
                        if (ogg == 0) {
                            if (i > 0 && da > 0) {
                                inizio = 0;
                                a = lista_val.get(i - 1);
                                HashMap<Integer, Integer> adder = new HashMap<>();
                                HashMap<String, HashMap<Integer, Integer>> aas = new HashMap<>();
                                adder.put(da, a);
                                aas.put(serie, adder);
                                System.out.println(serie + " " + adder.toString());
                                map_fine.put(isno, aas);
                                isno++;
                                da = 0;
                            }
                        } else if (inizio == 0) {
                            da = lista_val.get(i);
                            inizio = 1;
                        }
                    }
                }
            }
        }
        return map_fine;
    }

    public Utility() throws IOException {
    }

    public String getCharForNumber(int i) {
        return i > 0 && i < 27 ? String.valueOf((char) (i + 64)) : null;
    }

    public HashMap<String, Product> importMatrix(String pathname) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(pathname));
            in.readLine();
            in.readLine();
            HashMap<String, Product> index = new HashMap<>();
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split(";", -1);
                String codice = fields[1];
                Product prodotto = new Product(fields);
                index.put(codice, prodotto);
            }
            return index;
        } catch (FileNotFoundException ex) {
            System.out.println(ex);
            return null;
        } catch (IOException ex) {
            System.out.println(ex);
            return null;
        }
    }

    private String selectReportEADPag5(String id) throws JSONException {
        String ret = "";
        ret = "SELECT b.id AS progressivo, categoria_vino AS categoria_prodottoviti,\n"
                + "zona_coltivazione AS codice_zonaviti, paese_terzo AS paese_terzo,altre_inf,lingua_altreinf,IFNULL(d.codice,'') AS codoper_zonavit,IFNULL(d.codice,'') AS codoper_zonavit\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " \n"
                + "GROUP BY b.id,d.id";
        return ret;
    }

    private String selectReportEADPag4(String id) throws JSONException {
        String ret = "";
        ret = "SELECT c.id,c.progressivo,tipo_imb AS codice_imballaggio,numero_imb AS numero_colli,\n"
                + "identificativo_commsig AS identificatore_sigcomm,infsig AS inf_sig,lingua_infsig AS lingua_infsig,identificativo_imb\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " \n"
                + "GROUP BY c.id";
        return ret;
    }

    private String selectReportEADPag3(String id) throws JSONException {
        String ret = "";
        ret = "SELECT b.progressivo AS progressivo,cpa,codice_nc,quantita,peso_lordo,peso_netto,densita,grado_alcolico,grado_plato,contrassegno_fiscale,lingua_contrfisc,IFNULL(uso_contrfisc,'') AS indicatore_contrfisc,\n"
                + "denominazione_origine,lingua_denominazione AS lingua_denominazioneorigine,IFNULL(dim_prod,'') AS dimensioni_produttore,densita,IFNULL(taric,'') AS codice_taric,cadd AS codice_cadd,aams AS codice_aams,\n"
                + "descr_comm AS descrizione_commerciale,lingua_descrcomm,marchio_prod AS marchio_prodotti,lingua_marchioprod AS lingua_marchioprodotti,tipo_imb AS codice_imballaggio,numero_imb AS numero_colli,\n"
                + "identificativo_commsig AS identificatore_sigcomm,infsig AS inf_sig,lingua_infsig AS lingua_infsig,b.progressivo AS iteratore_imballaggi, categoria_vino AS categoria_prodottoviti,\n"
                + "zona_coltivazione AS codice_zonaviti, paese_terzo AS paese_terzo,altre_inf,lingua_altreinf,IFNULL(d.codice,'') AS codoper_zonavit,taric,cadd,aams\n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata  \n"
                + "LEFT JOIN a_imballaggi_ie815 AS c ON b.id=c.id_corpo\n"
                + "LEFT JOIN a_trattamentovino_ie815 AS d ON b.id=d.id_corpo\n"
                + "WHERE a.id=" + id + " \n"
                + "GROUP BY b.id";
        return ret;
    }

    private String selectReportEADPag2(String id) throws JSONException {
        String ret = "";
        ret = "SELECT a.codice_modalitatrap AS codice_trasporto,a.trasp_infagg AS infagg_trasporto,a.trasp_linguaingagg AS linguainfagg_trasporto,aztrasp_codiceidentificativo AS aztrasp_piva,aztrasp_denominazione AS aztrasp_denominazione,aztrasp_indirizzo,\n"
                + "aztrasp_cap AS aztrasp_cap,aztrasp_linguadescr AS aztrasp_linguadescr,aztrasp_numerocivico,aztrasp_citta,\n"
                + "primotrasp_codiceidentificato AS primotrasp_piva,primotrasp_denominazione AS primotrasp_denominazione,primotrasp_indirizzo,\n"
                + "primotrasp_cap AS primotrasp_cap,primotrasp_linguadescr AS primotrasp_linguadescr,primotrasp_numerocivico,primotrasp_citta,IFNULL(b.unita_trasp,'') AS codice_unitatrasp,IFNULL(b.identificativo_unitatrasp,'') AS identificativo_unitatrasp ,IFNULL(b.identificazione_commsig,'') AS identificazione_sigillicomm,b.progressivo,IFNULL(b.infsig,'') AS inf_sigilli,IFNULL(b.lingua_infsig,'') AS lingua_infsigilli \n"
                + "   FROM a_testata_ie815 AS a\n"
                + "LEFT JOIN a_traspdettagli_ie815 AS b ON a.id=b.id_testata  WHERE a.id=" + id;
        return ret;
    }

    private String selectReportEADPag1(String id) throws JSONException {
        String ret = "";
        ret = "SELECT CONCAT(a.tipo_messaggio,'-',bb.descrizione) AS tipo_messaggio,IF(flg_differita=0,'NO','SI') AS flg_differita,CONCAT(a.tipo_destinazione,'-',cc.descrizione) AS tipo_destinazione,CONCAT(durata_trasp,' ',dd.descrizione) AS durata_trasporto,ee.descrizione AS responsabile_trasp,arc,progressivo_data AS progressivo,sped_codiceidentificativo,sped_denominazione AS sped_descrizione,sped_indirizzo,\n"
                + "sped_cap AS sped_codicepostale,sped_linguadescr AS sped_lingua,sped_numerocivico,sped_citta,\n"
                + "lsped_codiceidentificativo,lsped_denominazione AS lsped_descrizione,lsped_indirizzo,\n"
                + "lsped_cap AS lsped_codicepostale,lsped_linguadescr AS lsped_lingua,lsped_numerocivico,lsped_citta, sped_codiceufficio,\n"
                + "dest_codiceidentificativo,dest_denominazione AS dest_descrizione,dest_indirizzo,\n"
                + "dest_cap AS dest_codicepostale,dest_linguadescr AS dest_lingua,dest_numerocivico,dest_citta,\n"
                + "dest_linguadescr AS dest_lingua,dest_numerocivico,dest_citta,codice_statomembro,numeroserie_esenzione,ldest_codiceidentificativo,ldest_denominazione,ldest_indirizzo,ldest_cap,ldest_linguadescr,ldest_numerocivico,ldest_citta,codice_statomembro,numeroserie_esenzione,ufficio_esportazione,numero_doc,data_doc,data_sped,ora_sped,numero_localedraftdaa,tipo_speditore,sped_autoritafisc,codice_tipgaranti,IFNULL(DATE_FORMAT(ii.data_convalida,'%d/%m/%Y'),'') AS data_convalida,IFNULL(ii.ora_convalida,'') AS ora_convalida,sped_autoritafisc \n"
                + "FROM a_testata_ie815 AS a LEFT JOIN belbezo_t_014 AS bb ON a.tipo_messaggio=bb.codice \n"
                + "LEFT JOIN belbezo_t_015 AS cc ON a.tipo_destinazione=cc.codice \n"
                + "LEFT JOIN belbezo_t_002 AS dd ON a.unita_trasp=dd.codice \n"
                + "LEFT JOIN belbezo_t_016 AS ee ON a.responsabile_trasp=ee.codice LEFT JOIN belbezo_invii_operazioni AS ii ON a.id=ii.id_oper \n"
                + "WHERE a.id=" + id + " GROUP BY a.id";
        return ret;
    }

    public void printPDFEAD(JasperReport jasperReport, String id) throws JSONException, IOException {
        int tipoStampa = 0;
        tipoStampa = 1;
        String idTestata = String.valueOf(Long.parseLong(id.trim()));
        JSONArray nomeFileJRXML = new JSONArray();
        int pagine = 5;
        for (int i = 1; i <= pagine; i++) {
            JSONObject obj = new JSONObject();
            String strWHERE = "";
            switch (i) {
                case 1:
                    strWHERE = this.selectReportEADPag1(idTestata);
                    break;
                case 2:
                    strWHERE = this.selectReportEADPag2(idTestata);
                    break;
                case 3:
                    strWHERE = this.selectReportEADPag3(idTestata);
                    break;
                case 4:
                    strWHERE = this.selectReportEADPag4(idTestata);
                    break;
                case 5:
                    strWHERE = this.selectReportEADPag5(idTestata);
                    break;
                default:
                    break;
            }
            if (!strWHERE.equals("")) {
                JSONArray array2 = new JSONArray();
                for (int j = 0; j < 1; j++) {
                    JSONObject obj2 = new JSONObject();
                    obj2.put("key", "QUERY");
                    obj2.put("value", strWHERE);
                    array2.put(obj2);
                }
                obj.put("nomeFileJrxml", "ead815_" + i + ".jrxml");
                obj.put("parametri", array2);
                nomeFileJRXML.put(obj);
            }
        }
        String resp = jasperReport.JSONjrMulti(nomeFileJRXML, tipoStampa, "belbezo_report");
        String nomeFile = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperConfMultiReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }

    public List<ColumnTableCodiceDescrizione> checkUtenteAziendaSottoAzBelbezo(String utente, String azienda, String sotto_az) throws JSONException {
        List<ColumnTableCodiceDescrizione> res = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>(), strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // escape backslashes and quotes so the values stay inside the SQL string literals
        String utenteSql = utente == null ? null : utente.replace("\\", "\\\\").replace("'", "''");
        String aziendaSql = azienda == null ? null : azienda.replace("\\", "\\\\").replace("'", "''");
        String sottoAzSql = sotto_az == null ? null : sotto_az.replace("\\", "\\\\").replace("'", "''");
        String str = "SELECT a.cod_accisa,a.descrizione"
                + ",a.mx_nmag FROM gen_t_belbezo_mxmag AS a "
                + " LEFT JOIN gen_belbezo_conf AS b ON a.id=b.id_genaccise LEFT JOIN gen_utenti_conf AS g"
                + " ON b.id_genutenticonf=g.id LEFT JOIN gen_utenti AS k ON g.id_utente=k.id"
                + " WHERE k.username='" + utenteSql + "' AND g.azienda='" + aziendaSql + "' AND g.sotto_az='" + sottoAzSql + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+ strJson);
        if (!(data_select.contains("#ERR:"))) {
            res.clear();
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String adescr = rec.getString("descrizione").replace("null", ""), descr = "", codice = "", icqrf = "";
                    icqrf = adescr + " ( " + rec.getString("cod_accisa") + "-" + rec.getInt("mx_nmag") + " )";
                    codice = rec.getString("cod_accisa") + "-" + rec.getInt("mx_nmag");
                    res.add(new ColumnTableCodiceDescrizione(0, codice, icqrf));
                } catch (JSONException ex) {
                    return null;
                }
            }
        }
        return res;
    }
}
