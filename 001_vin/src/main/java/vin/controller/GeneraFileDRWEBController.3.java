package vin.controller;

import classi.sianwbs.CodiceVarieta;
import classi.sianwbs.DettaglioProdottoConfronto;
import classi.sianwbs.Menzioni;
import classi.sianwbs.PaesiProvenienza;
import classi.sianwbs.PraticheEnologiche;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableView;
import vin.Class.ColumnTableGeneraFileDRWEB;

public class GeneraFileDRWEBController implements Initializable {
    @FXML
    private TableView<ColumnTableGeneraFileDRWEB> table;
    /**
     * Rows shown for the comparison accumulate here; the method only appends, so rows from earlier
     * comparisons remain unless cleared elsewhere.
     */
    ObservableList<DettaglioProdottoConfronto> listas = FXCollections.observableArrayList();

    // Compares each SIAN product with the first product of the selected operation:
    // differing fields are collected in mapo, identical products in list_equals.
    private void confrontaPerOperazioneProdotti(String cod_full_aggregazione, String tipo_invio){
        try {
            ColumnTableGeneraFileDRWEB dt = table.getSelectionModel().getSelectedItem();

            // With no row selected nothing is compared and listas is left unchanged.
            if (dt != null) {
                List<DettaglioProdottoConfronto> listOne = getListaProdottiPerOperazioneWBS(dt.getColumn_id() + "", cod_full_aggregazione);
                List<DettaglioProdottoConfronto> listSIAN = getListaProdottiSian(tipo_invio, dt.getColumn_dataoper());

                HashMap<String, String> list_equals = new HashMap<>();
                Map<String, Map<String, String>> mapo = new HashMap<>();

                Map<Integer, Integer> last_idx = new HashMap<>();
                for (int i = 0; i < listSIAN.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    List<Menzioni> menz = new ArrayList<>();
                    List<CodiceVarieta> cod_varieta = new ArrayList<>();
                    List<PraticheEnologiche> pratiche_enologiche = new ArrayList<>();
                    List<PaesiProvenienza> paesi_prov = new ArrayList<>();
                    List<Menzioni> menzOne = new ArrayList<>();
                    List<CodiceVarieta> cod_varietaOne = new ArrayList<>();
                    List<PraticheEnologiche> pratiche_enologicheOne = new ArrayList<>();
                    List<PaesiProvenienza> paesi_provOne = new ArrayList<>();

                    // Each getter result is trimmed, so a null field throws NullPointerException
                    // and stops the whole comparison; the exception is only logged.
                    String qta = listSIAN.get(i).getQta().trim();
                    String categoria = listSIAN.get(i).getCategoria().trim();
                    String altre_varieta = listSIAN.get(i).getAltre_varieta().trim();
                    String annata = listSIAN.get(i).getAnnata().trim();
                    String attoCert = listSIAN.get(i).getAttoCert().trim();
                    String biologico = listSIAN.get(i).getBiologico().trim();
                    String classificazione = listSIAN.get(i).getClassificazione().trim();
                    String cod_dopigp = listSIAN.get(i).getCodDopIGP().trim();
                    String cod_ebacchus = listSIAN.get(i).getCodEbacchus().trim();
                    String zona_viticola = listSIAN.get(i).getCodZonaViticola().trim();
                    String colore = listSIAN.get(i).getCod_colore().trim();
                    String partita =listSIAN.get(i).getCod_partita().trim();
                    String sottoZona = listSIAN.get(i).getCod_sottoZona().trim();
                    String statoFisico = listSIAN.get(i).getCod_statofisico().trim();
                    String codVigna = listSIAN.get(i).getCod_vigna().trim();
                    String codice_sian = listSIAN.get(i).getCodice_sian().trim();
                    String dataCert =listSIAN.get(i).getData_cert().trim();
                    String massaVol = listSIAN.get(i).getMassa_vol().trim();
                    String numCert = listSIAN.get(i).getNum_cert().trim();
                    String origineUve = listSIAN.get(i).getOrigineUve().trim();
                    String percAnnata = listSIAN.get(i).getPerc_annata().trim();
                    String provenienza = listSIAN.get(i).getProvenienza().trim();

                    // An empty vintage forces percAnnata to "0" even when a percentage was sent,
                    // so the two fields are always compared as a pair.
                    if(annata.equals("")){
                        percAnnata="0";
                    }
                    if(percAnnata.equals("")){
                        percAnnata="0";
                    }
                    if(massaVol.equals("")){
                        massaVol="0";
                    }

                    // Every comparison reads listOne.get(0): an empty listOne throws
                    // IndexOutOfBoundsException, which the catch below only logs, leaving the
                    // table partly filled.
                    if(!categoria.equals(listOne.get(0).getCategoria().trim())){
                        map.put("categoria", categoria);
                    }
                    if(!altre_varieta.equals(listOne.get(0).getAltre_varieta().trim())){
                        map.put("altre_varieta", altre_varieta);
                    }
                    // The WBS vintage gets the same empty-to-"0" rule, but the SIAN annata itself
                    // is never turned into "0", so an empty SIAN vintage against an empty WBS
                    // vintage still counts as a difference ("" vs "0").
                    String annatawbs = listOne.get(0).getAnnata().trim();
                    if(annatawbs.equals("")){
                        annatawbs="0";
                    }
                    if(!annata.equals(annatawbs)){
                        map.put("annata", annata);
                    }
                    if(!attoCert.equals(listOne.get(0).getAttoCert().trim())){
                        map.put("attoCert", attoCert);
                    }
                    if(!biologico.equals(listOne.get(0).getBiologico().trim())){
                        map.put("biologico", biologico);
                    }
                    if(!classificazione.equals(listOne.get(0).getClassificazione().trim())){
                        map.put("classificazione", classificazione);
                    }
                    if(!cod_dopigp.equals(listOne.get(0).getCodDopIGP().trim())){
                        map.put("cod_dopigp", cod_dopigp);
                    }
                    if(!cod_ebacchus.equals(listOne.get(0).getCodEbacchus().trim())){
                        map.put("cod_ebacchus", cod_ebacchus);
                    }
                    if(!zona_viticola.equals(listOne.get(0).getCodZonaViticola().trim())){
                        map.put("zona_viticola", zona_viticola);
                    }
                    if(!colore.equals(listOne.get(0).getCod_colore().trim())){
                        map.put("colore", colore);
                    }
                    if(!partita.equals(listOne.get(0).getCod_partita().trim())){
                        map.put("partita", partita);
                    }
                    if(!sottoZona.equals(listOne.get(0).getCod_sottoZona().trim())){
                        map.put("sottoZona", sottoZona);
                    }
                    if(!statoFisico.equals(listOne.get(0).getCod_statofisico().trim())){
                        map.put("statoFisico", statoFisico);
                    }
                    if(!codVigna.equals(listOne.get(0).getCod_vigna().trim())){
                        map.put("codVigna", codVigna);
                    }
                    if(!dataCert.equals(listOne.get(0).getData_cert().trim())){
                        map.put("dataCert", dataCert);
                    }
                    // Only the SIAN side of massaVol and percAnnata is defaulted to "0"; an empty
                    // WBS value therefore differs from a SIAN value that was empty and became "0".
                    if(!massaVol.equals(listOne.get(0).getMassa_vol().trim())){
                        map.put("massaVol", massaVol);
                    }
                    if(!numCert.equals(listOne.get(0).getNum_cert().trim())){
                        map.put("numCert", numCert);
                    }
                    if(!origineUve.equals(listOne.get(0).getOrigineUve().trim())){
                        map.put("origineUve", origineUve);
                    }
                    if(!percAnnata.equals(listOne.get(0).getPerc_annata().trim())){
                        map.put("percAnnata", percAnnata);
                    }
                    if(!provenienza.equals(listOne.get(0).getProvenienza().trim())){
                        map.put("provenienza", provenienza);
                    }

                    // Quantity is always stored and never compared, so it goes into both mapo and
                    // list_equals.
                    map.put("qta", qta);


                    // o is the write index while copying codes into arrays; o1 counts matches and
                    // is reset before each list.
                    int o = 0;
                    int o1 = 0;
                    // Codes and percentages are parallel lists split on "|"; the limit -1 keeps
                    // trailing empty entries, so "A|B|" gives three codes. If the percentage list
                    // is shorter, var2[j] throws ArrayIndexOutOfBoundsException.
                    if(!listSIAN.get(i).getCod_varieta().trim().equals("")) {
                        String[] var = listSIAN.get(i).getCod_varieta().trim().split("\\|", -1);
                        String[] var2 = listSIAN.get(i).getPerc_varieta().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            CodiceVarieta vard = new CodiceVarieta(var[j], var2[j]);
                            cod_varieta.add(vard);
                        }
                    }

                    if(!listSIAN.get(i).getPratiche_enologiche().trim().equals("")) {
                        String[] var = listSIAN.get(i).getPratiche_enologiche().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            PraticheEnologiche vard = new PraticheEnologiche(var[j]);
                            pratiche_enologiche.add(vard);
                        }
                    }
                    if(!listSIAN.get(i).getMenzioni().trim().equals("")) {
                        String[] var = listSIAN.get(i).getMenzioni().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            Menzioni vard = new Menzioni(var[j]);
                            menz.add(vard);
                        }
                    }

                    if(!listSIAN.get(i).getPaesi_provenienza().trim().equals("")) {
                        String[] var = listSIAN.get(i).getPaesi_provenienza().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            PaesiProvenienza vard = new PaesiProvenienza(var[j]);
                            paesi_prov.add(vard);
                        }
                    }

                    if(!listOne.get(0).getCod_varieta().trim().equals("")) {
                        String[] var = listOne.get(0).getCod_varieta().trim().split("\\|", -1);
                        String[] var2 = listOne.get(0).getPerc_varieta().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            CodiceVarieta vard = new CodiceVarieta(var[j], var2[j]);
                            cod_varietaOne.add(vard);
                        }
                    }

                    if(!listOne.get(0).getPratiche_enologiche().trim().equals("")) {
                        String[] var = listOne.get(0).getPratiche_enologiche().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            PraticheEnologiche vard = new PraticheEnologiche(var[j]);
                            pratiche_enologicheOne.add(vard);
                        }
                    }
                    if(!listOne.get(0).getMenzioni().trim().equals("")) {
                        String[] var = listOne.get(0).getMenzioni().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            Menzioni vard = new Menzioni(var[j]);
                            menzOne.add(vard);
                        }
                    }
                    if(!listOne.get(0).getPaesi_provenienza().trim().equals("")) {
                        String[] var = listOne.get(0).getPaesi_provenienza().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            PaesiProvenienza vard = new PaesiProvenienza(var[j]);
                            paesi_provOne.add(vard);
                        }
                    }

                    // o1 counts matching pairs, not distinct matches: a SIAN code found twice in
                    // the WBS list counts twice, and a duplicate on one side can offset a missing
                    // code elsewhere. Codes present only in the WBS list never lower o1, so extra
                    // WBS entries go unnoticed.
                    for (int j = 0; j < menz.size(); j++) {
                        for (int k = 0; k < menzOne.size(); k++) {
                            if (menzOne.get(k).getCodice().equals(menz.get(j).getCodice())){
                                o1++;
                            }
                        }
                    }
                    // The condition is o1 != menz.size(). Example: SIAN [A,B] and WBS [A] give o1
                    // = 1, which differs from 2, so "[A, B]" is recorded; an empty SIAN list
                    // always gives 0 == 0 and records nothing.
                    if(o1<menz.size() || o1>menz.size()){
                        String[] array = new String[menz.size()];
                        o=0;
                        for(Menzioni value : menz){
                            array[o]=value.getCodice();
                            o++;
                        }
                        // The stored value is the Arrays.toString form, such as "[A, B]", not the
                        // original "|"-separated text.
                        map.put("menzioni", Arrays.toString(array));
                    }

                    o1 = 0;
                    for (int j = 0; j < pratiche_enologiche.size(); j++) {
                        for (int k = 0; k < pratiche_enologicheOne.size(); k++) {
                            if (pratiche_enologicheOne.get(k).getCodice().equals(pratiche_enologiche.get(j).getCodice())){
                                o1++;
                            }
                        }
                    }
                    if(o1<pratiche_enologiche.size() || o1>pratiche_enologiche.size()){
                        String[] array = new String[pratiche_enologiche.size()];
                        o=0;
                        for(PraticheEnologiche value : pratiche_enologiche){
                            array[o]=value.getCodice();
                            o++;
                        }
                        map.put("pratiche_enologiche", Arrays.toString(array));
                    }
                    o1 = 0;
                    for (int j = 0; j < paesi_prov.size(); j++) {
                        for (int k = 0; k < paesi_provOne.size(); k++) {
                            if (paesi_provOne.get(k).getCodice().equals(paesi_prov.get(j).getCodice())){
                                o1++;
                            }
                        }
                    }
                    if(o1<paesi_prov.size() || o1>paesi_prov.size()){
                        String[] array = new String[paesi_prov.size()];
                        o=0;
                        for(PaesiProvenienza value : paesi_prov){
                            array[o]=value.getCodice();
                            o++;
                        }
                        map.put("paesi_prov", Arrays.toString(array));
                    }

                    o1 = 0;
                    for (int j = 0; j < cod_varieta.size(); j++) {
                        for (int k = 0; k < cod_varietaOne.size(); k++) {
                            // Varieties match only when both code and percentage are equal as
                            // strings, so "50" and "50.0" count as different.
                            if (cod_varietaOne.get(k).getCodice().equals(cod_varieta.get(j).getCodice()) &&
                            cod_varietaOne.get(k).getPercentuale().equals(cod_varieta.get(j).getPercentuale())){
                                o1++;
                            }
                        }
                    }
                    // When varieties differ, codes and percentages are stored as two aligned
                    // bracketed lists, so position n of one goes with position n of the other.
                    if(o1<cod_varieta.size() || o1>cod_varieta.size()){
                        String[] array = new String[cod_varieta.size()];
                        String[] array2 = new String[cod_varieta.size()];
                        o=0;
                        for(CodiceVarieta value : cod_varieta){
                            array[o]=value.getCodice();
                            array2[o]=value.getPercentuale();
                            o++;
                        }
                        map.put("codice_varieta", Arrays.toString(array));
                        map.put("percVarieta", Arrays.toString(array2));
                    }

                    // map always holds "qta", so a size above 1 means at least one other field
                    // differed; a product that matches on every compared field lands in
                    // list_equals with just its quantity.
                    if (map.size() > 1) {
                        mapo.put(codice_sian, map);
                    } else {
                        // Keyed by codice_sian: two SIAN products with the same code keep only the
                        // later one, in list_equals and in mapo alike.
                        list_equals.put(codice_sian, qta);
                    }
                }

                // This adds the first WBS product once per entry of listOne, so a list of three
                // yields three identical rows, not the three products.
                for(int i =0;i<listOne.size();i++){
                    listas.add(listOne.get(0));
                }

                for (Map.Entry<String, String> entry : list_equals.entrySet()){
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // An identical product is shown by its SIAN code and quantity alone; every
                    // other field is left empty.
                    listas.add(new DettaglioProdottoConfronto(key, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", value));
                }


                // Once any row exists in listas, the differing products are not added at all, so
                // they appear only when listOne was empty and list_equals was empty.
                if(listas.size()<2) {
                    for (Map.Entry<String, Map<String, String>> entry : mapo.entrySet()) {
                        String key = entry.getKey();
                        Map<String, String> value = entry.getValue();
                        String valors = "";
                        String codice_sian = key;
                        String categoria = "";
                        String altre_varieta = "";
                        String annata = "";
                        String attoCert = "";
                        String biologico = "";
                        String classificazione = "";
                        String cod_dopigp = "";
                        String cod_ebacchus = "";
                        String zona_viticola = "";
                        String colore = "";
                        String partita ="";
                        String sottoZona = "";
                        String statoFisico = "";
                        String codVigna = "";
                        String dataCert = "";
                        String massaVol = "";
                        String numCert = "";
                        String origineUve = "";
                        String percAnnata = "";
                        String provenienza = "";
                        String paesi_prov = "";
                        String codice_varieta = "";
                        String pratiche_enologiche = "";
                        String percVarieta = "";
                        String qta = "";
                        String menzioni = "";
                        // Fields missing from the map stay "", so in the row an empty field means
                        // "same as the WBS product" as well as "empty".
                        for (Map.Entry<String, String> entry1 : value.entrySet()) {
                            String key1 = entry1.getKey();
                            String value1 = entry1.getValue();

                            // The keys must match the names written by the map.put calls above; a
                            // key with no case here is silently ignored.
                            switch (key1) {
                                case "categoria":
                                    categoria=value1;
                                    break;
                                case "qta":
                                    qta=value1;
                                    break;
                                case "altre_varieta":
                                    altre_varieta=value1;
                                    break;
                                case "classificazione":
                                    classificazione=value1;
                                    break;
                                case "attoCert":
                                    attoCert=value1;
                                    break;
                                case "annata":
                                    annata=value1;
                                    break;
                                case "biologico":
                                    biologico=value1;
                                    break;
                                case "cod_ebacchus":
                                    cod_ebacchus=value1;
                                    break;
                                case "cod_dopigp":
                                    cod_dopigp=value1;
                                    break;
                                case "zona_viticola":
                                    zona_viticola=value1;
                                    break;
                                case "colore":
                                    colore=value1;
                                    break;
                                case "partita":
                                    partita=value1;
                                    break;
                                case "sottoZona":
                                    sottoZona=value1;
                                    break;
                                case "statoFisico":
                                    statoFisico=value1;
                                    break;
                                case "codVigna":
                                    codVigna=value1;
                                    break;
                                case "dataCert":
                                    dataCert=value1;
                                    break;
                                case "massaVol":
                                    massaVol=value1;
                                    break;
                                case "numCert":
                                    numCert=value1;
                                    break;
                                case "origineUve":
                                    origineUve=value1;
                                    break;
                                case "percAnnata":
                                    percAnnata=value1;
                                    break;
                                case "provenienza":
                                    provenienza=value1;
                                    break;
                                case "codice_varieta":
                                    codice_varieta=value1;
                                    break;
                                case "paesi_prov":
                                    paesi_prov=value1;
                                    break;
                                case "pratiche_enologiche":
                                    pratiche_enologiche=value1;
                                    break;
                                case "menzioni":
                                    menzioni=value1;
                                    break;
                                case "percVarieta":
                                    percVarieta=value1;
                                    break;
                            }
                            // valors gathers a readable "key: value" summary, but it is not used
                            // after the loop.
                            valors+=" "+key1+": "+value1;
                        }

                        // The empty string at position 22 fills a constructor slot with no
                        // counterpart among the compared fields.
                        listas.add(new DettaglioProdottoConfronto(codice_sian, categoria, attoCert, statoFisico, classificazione, cod_dopigp, origineUve, cod_ebacchus, provenienza,zona_viticola,altre_varieta, sottoZona,codVigna, colore, biologico, partita, annata,percAnnata,massaVol, dataCert, numCert, "",paesi_prov,codice_varieta,menzioni,pratiche_enologiche,percVarieta,qta));


                    }

                }


            }


        } catch (Exception ex) {
            // Any failure, including the index and null errors noted above, is only logged; the
            // rows added before the failure remain in listas.
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
