package evviren.controller;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class OperazioneVinificazioneAutomaticaController implements Initializable {

    boolean VNF_CANTINESOCIALI = false;
    ObservableList<ColumnTablePoolCompleta> lista_capigi = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_scasvin = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_scasvin1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_casvin = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_casvin1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_scasfec = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_casfec = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;

    /*
     * Records pigiatura, svinatura, the optional second svinatura (tipo "2") and sfecciatura:
     * creates the Mexal documents, collects the SQL statements and sends them to the server.
     * The outcome (or the error) is left in wd.labelWord.
     */
    private void salva(String data_operazione_pigi, String data_operazione_svin, String data_operazione_svin1, String data_operazione_sfec,
                              String prodotto_scpigi, String prodotto_capigi, String prodotto_raspi_pigi, String prodotto_vinacce_pigi, String prodotto_scsvin, String prodotto_casvin, String prodotto_scsvin1,
                              String prodotto_casvin1, String prodotto_fecce_svin, String prodotto_vinacce_svin, String prodotto_scsfec, String prodotto_casfec, String prodotto_fecce_sfec,
                              String qta_scpigi, String qta_capigi, String qta_raspi_pigi, String qta_vinacce_pigi, String qta_scsvin, String qta_casvin, String qta_scsvin1, String qta_casvin1, String qta_vinacce_svin, String qta_fecce_svin, String qta_vinacce_svin1, String qta_fecce_svin1,
                              String qta_fecce_sfec, String qta_scsfec, String qta_casfec, String tipo) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        int iterator = 0;
        Double lenghtGlobale = 0d, lenghtPartial = 0d;
        int iteratorVasca = 0;
        int iteratorProdotto = 0;
        double qtaKg = 0;
        String num_protC = "";
        String data_idoC = "";
        String ente_certC = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
        String data_select = "";
        String resulT = "";
        String[] ress = new String[1];
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer, String[]> ipos = new HashMap();
        HashMap<Integer, String[]> alores = new HashMap();
        List<String> iva_prodotto = new ArrayList();
        List<String> prodotto = new ArrayList();
        List<Double> qta = new ArrayList();
        List<String> lotto = new ArrayList();
        List<Double> lotto_qta = new ArrayList();
        List<String> docsMX_casd = new ArrayList();
        List<String> docsMX_pigi = new ArrayList();
        List<String> docsMX_svin = new ArrayList();
        List<String> docsMX_svin1 = new ArrayList();
        List<String> docsMX_sfec = new ArrayList();
        String cod_prod_mx = "";
        String res = "";
        String stato_fisico = "";
        String categoria = "";
        String um = "";
        String sian = "";
        JSONArray ar = null;
        HashMap lis = FXMLDocumentController.util.getParameters();
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
        double massa = 0d;

        if (!VNF_CANTINESOCIALI) {
            /*CREAZIONE DEL DOCUMENTO DI MOSTO*/
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();

            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scpigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scpigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scpigi);

            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            int collegato = Integer.parseInt(resulT);
            if (collegato > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi)));
                    qta.add(Double.parseDouble(qta_scpigi));
                    lotto.add("");
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi)));
                    qta.add(Double.parseDouble(qta_scpigi));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }

            if (prodotto.size() > 0) {
                String sigla = "", tipo_mov = "", numero = "";
                try {
                    sigla = SIGLA_WBS_MEXAL_CR;
                    tipo_mov = "CAR";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_pigi, qta, prodotto, sigla,
                            tipo_mov, "CASD", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                            FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX_casd.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                } catch (IOException ex) {
                    Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            if (!wd.labelWord.equals("")) {
                /*elimino tutto quello che ho aggiunto*/
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX_casd);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            /*INSERIMENTO NEL DATABASE DI UNA NUOVA VINIFICAZIONE*/
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "CA",
                    data_operazione_pigi, "0", "CL", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "", "0", "", "", "",
                    "");

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //ultimoprogressivo 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;

            /*INSERISCO IL CARICO DI MOSTO*/
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scpigi);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scpigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scpigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }

            BigDecimal numKg = new BigDecimal(qta_capigi);
            BigDecimal numL = new BigDecimal(qta_capigi);
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_scpigi, "", "", "", "0",
                    numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //MR SQL insert, amministrativo e commerciale
            for (int i = 0; i < docsMX_casd.size(); i++) {
                String[] a = docsMX_casd.get(i).trim().split("\\|");
                String sigla = a[0];
                int serie = (int) Math.floor(Double.parseDouble(a[1]));
                int numero = (int) Math.floor(Double.parseDouble(a[2]));
                int causale = (int) Math.floor(Double.parseDouble(a[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                String anno = a[3].substring(0, 4);
                String mese = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = a[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla,
                        serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }
        }
        boolean ret = true;

        /*EFFETTUO LO SCARICO DI MOSTO*/
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scpigi);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scpigi);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scpigi);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato = Integer.parseInt(resulT);
        if (collegato > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi));
                qta.add(Double.parseDouble(qta_scpigi));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi)));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                qta.add(Double.parseDouble(qta_scpigi));
                lotto.add("");
                lotto_qta.add(0d);
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi)));
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi));
            } // um kg 
        }

        if (Double.parseDouble(qta_raspi_pigi) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_raspi_pigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_raspi_pigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_raspi_pigi);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato1 = Integer.parseInt(resulT);
            if (collegato1 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_raspi_pigi));
                    qta.add(Double.parseDouble(qta_raspi_pigi));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_raspi_pigi)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_raspi_pigi));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_raspi_pigi)));
                    qta.add(Double.parseDouble(qta_raspi_pigi));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        if (Double.parseDouble(qta_vinacce_pigi) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_vinacce_pigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_vinacce_pigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_vinacce_pigi);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato1 = Integer.parseInt(resulT);
            if (collegato1 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_pigi));
                    qta.add(Double.parseDouble(qta_vinacce_pigi));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_pigi)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_pigi));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_pigi)));
                    qta.add(Double.parseDouble(qta_vinacce_pigi));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            sigla = SIGLA_WBS_MEXAL_SC;
            tipo_mov = "SCA";
            numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_pigi, qta, prodotto, sigla, tipo_mov,
                    "PIGI", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                    FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
            if (!wd.labelWord.contains("#ERR")) {
                docsMX_pigi.add(wd.labelWord);
                wd.labelWord = "";
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_pigi);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*EFFETTUO IL CARICO DI CAPPELLO IN VASCA*/
        /*definisco un documento mex*/
        prodotto.clear();
        qta.clear();
        lotto.clear();
        lotto_qta.clear();
        iva_prodotto.clear();

        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_capigi);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_capigi);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_capigi);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato1 = Integer.parseInt(resulT);
        if (collegato1 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_capigi));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_capigi)));
                qta.add(Double.parseDouble(qta_capigi));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_capigi));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_capigi)));
                qta.add(Double.parseDouble(qta_capigi));
                lotto.add("");
                lotto_qta.add(0d);
            } // um kg 
        }
        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            try {
                sigla = SIGLA_WBS_MEXAL_CR;
                tipo_mov = "CAR";
                numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_pigi, qta, prodotto, sigla,
                        tipo_mov, "PIGI", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                        FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX_pigi.add(wd.labelWord);
                    wd.labelWord = "";
                }
            } catch (IOException ex) {
                Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_pigi);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*ESEGUO LA PIGIATURA SULL'ARCHIVIO*/
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "PI", data_operazione_pigi,
                "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "", "0", "", "", "", "");

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        /*INSERISCO LO SCARICO DI MOSTO*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scpigi);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scpigi);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scpigi);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        BigDecimal numKg = new BigDecimal(qta_capigi);
        numKg = numKg.multiply(new BigDecimal(-1));
        BigDecimal numL = new BigDecimal(qta_capigi);
        numL = numL.multiply(new BigDecimal(-1));
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_scpigi, "", "", "", "0",
                numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        numKg = new BigDecimal(qta_raspi_pigi);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_raspi_pigi);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_raspi_pigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_raspi_pigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_raspi_pigi);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_raspi_pigi);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_raspi_pigi, "", "", "", "0",
                    numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "",
                    "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        numKg = new BigDecimal(qta_vinacce_pigi);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_vinacce_pigi);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_vinacce_pigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_vinacce_pigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_vinacce_pigi);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_vinacce_pigi);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_vinacce_pigi, "", "", "", "0",
                    numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I2", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "",
                    "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*carico il mosto sulla vasca*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_capigi);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_capigi);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_capigi);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_capigi);
        numL = new BigDecimal(qta_capigi);
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_capigi, "", "", "", "0",
                numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "",
                "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        for (int i = 0; i < lista_capigi.size(); i++) {
            int flg_invio = 1;
            if (lista_capigi.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_capigi.get(i).getColumn_qtaL());
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_capigi.get(i).getColumn_id()), "0", "PI",
                    prodotto_capigi, litri.toString(), FXMLDocumentController.GLOBAL_ICQRF,
                    FXMLDocumentController.GLOBAL_CODCOMM, String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        //MR SQL insert, amministrativo e commerciale
        for (int i = 0; i < docsMX_pigi.size(); i++) {
            String[] a = docsMX_pigi.get(i).trim().split("\\|");
            String sigla = a[0];
            int serie = (int) Math.floor(Double.parseDouble(a[1]));
            int numero = (int) Math.floor(Double.parseDouble(a[2]));
            int causale = (int) Math.floor(Double.parseDouble(a[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper",
                    sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /********************************************************************SVINATURA DI MOSTO********************************************************************************************************/
        /*SCARICO MOSTO*/
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsvin);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsvin);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scsvin);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato2 = Integer.parseInt(resulT);
        if (collegato2 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin));
                qta.add(Double.parseDouble(qta_scsvin));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin)));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                qta.add(Double.parseDouble(qta_scsvin));
                lotto.add("");
                lotto_qta.add(0d);
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin)));
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin));
            } // um kg 
        }

        /*FECCE DI SVINATURA*/
        if (Double.parseDouble(qta_fecce_svin) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_fecce_svin);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_fecce_svin);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_fecce_svin);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato3 = Integer.parseInt(resulT);
            if (collegato3 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_svin));
                    qta.add(Double.parseDouble(qta_fecce_svin));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_svin)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_svin));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_svin)));
                    qta.add(Double.parseDouble(qta_fecce_svin));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        /*VINACCE DI SVINATURA*/
        if (Double.parseDouble(qta_vinacce_svin) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_vinacce_svin);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_vinacce_svin);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_vinacce_svin);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato3 = Integer.parseInt(resulT);
            if (collegato3 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_svin));
                    qta.add(Double.parseDouble(qta_vinacce_svin));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_svin)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_svin));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_svin)));
                    qta.add(Double.parseDouble(qta_vinacce_svin));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            sigla = SIGLA_WBS_MEXAL_SC;
            tipo_mov = "SCA";
            numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_svin, qta, prodotto, sigla,
                    tipo_mov, "SVIN", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                    FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
            if (!wd.labelWord.contains("#ERR")) {
                docsMX_svin.add(wd.labelWord);
                wd.labelWord = "";
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_svin);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*CARICO DI CAPPELLO DI VINO ROSSO SULLE VASCHE*/
        /*Costruisco il documento mexal*/
        prodotto.clear();
        qta.clear();
        lotto.clear();
        lotto_qta.clear();
        iva_prodotto.clear();

        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casvin);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casvin);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_casvin);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }
        int collegato3 = Integer.parseInt(resulT);
        if (collegato3 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin)));
                qta.add(Double.parseDouble(qta_casvin));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin)));
                qta.add(Double.parseDouble(qta_casvin));
                lotto.add("");
                lotto_qta.add(0d);
            } // um kg
        }

        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            try {
                sigla = SIGLA_WBS_MEXAL_CR;
                tipo_mov = "CAR";
                numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_svin, qta, prodotto,
                        sigla, tipo_mov, "SVIN", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                        FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX_svin.add(wd.labelWord);
                    wd.labelWord = "";
                }
            } catch (IOException ex) {
                Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_svin);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*ESEGUO LA SVINATURA SULL'ARCHIVIO*/
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "SV",
                data_operazione_svin, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "", "0", "",
                "", "", "");

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        /*INSERISCO LO SCARICO DI MOSTO PER LA SVINATURA*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scsvin);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsvin);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsvin);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_scsvin);
        numKg = numKg.multiply(new BigDecimal(-1));
        numL = new BigDecimal(qta_scsvin);
        numL = numL.multiply(new BigDecimal(-1));
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_scsvin, "", "", "", "0",
                numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B",
                "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "",
                "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        for (int i = 0; i < lista_scasvin.size(); i++) {
            int flg_invio = 1;
            if (lista_scasvin.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_scasvin.get(i).getColumn_qtaL()).multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_scasvin.get(i).getColumn_id()), "0",
                    "SV", prodotto_scsvin, litri.toString(), FXMLDocumentController.GLOBAL_ICQRF,
                    FXMLDocumentController.GLOBAL_CODCOMM, String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*INSERISCO LO SCARICO DI VINACCE*/
        numKg = new BigDecimal(qta_vinacce_svin);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_vinacce_svin);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_vinacce_svin);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_vinacce_svin);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_vinacce_svin);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_vinacce_svin);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_vinacce_svin, "", "", "",
                    "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*INSERISCO LO SCARICO DI FECCE*/
        numKg = new BigDecimal(qta_fecce_svin);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_fecce_svin);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_fecce_svin);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_fecce_svin);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_fecce_svin);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_fecce_svin);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_fecce_svin, "", "", "",
                    "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "I2", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*carico il vino sulla vasca*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_casvin);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casvin);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casvin);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_casvin);
        numL = new BigDecimal(qta_casvin);
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_casvin, "", "", "",
                "0", numKg.toString(), numL.toString(), stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        //VASCA VINO
        for (int i = 0; i < lista_casvin.size(); i++) {
            int flg_invio = 1;
            if (lista_casvin.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_casvin.get(i).getColumn_qtaL());
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_casvin.get(i).getColumn_id()), "0",
                    "SV", prodotto_casvin, litri.toString(), FXMLDocumentController.GLOBAL_ICQRF,
                    FXMLDocumentController.GLOBAL_CODCOMM, String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        //MR SQL insert, amministrativo e commerciale
        for (int i = 0; i < docsMX_svin.size(); i++) {
            String[] a = docsMX_svin.get(i).trim().split("\\|");
            String sigla = a[0];
            int serie = (int) Math.floor(Double.parseDouble(a[1]));
            int numero = (int) Math.floor(Double.parseDouble(a[2]));
            int causale = (int) Math.floor(Double.parseDouble(a[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                    "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,
                    FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*******************************************************************SECONDA SVINATURA (tipo "2")*********************************************************************************************************/
        if (tipo.equals("2")) {
            /*SCARICO DI MOSTO*/
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsvin1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsvin1);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scsvin1);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            int collegato4 = Integer.parseInt(resulT);
            if (collegato4 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin1));
                    qta.add(Double.parseDouble(qta_scsvin1));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin1)));
                    lotto.add("");
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    qta.add(Double.parseDouble(qta_scsvin1));
                    lotto.add("");
                    lotto_qta.add(0d);
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin1)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin1));
                } // um kg 
            }

            if (prodotto.size() > 0) {
                String sigla = "", tipo_mov = "", numero = "";
                sigla = SIGLA_WBS_MEXAL_SC;
                tipo_mov = "SCA";
                numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_svin1, qta,
                        prodotto, sigla, tipo_mov, "SVIN", lotto, iva_prodotto, lotto_qta, 0, false,
                        false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX_svin1.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }

            if (!wd.labelWord.equals("")) {
                /*elimino tutto quello che ho aggiunto*/
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX_svin1);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            /*CARICO TRAVASATO IN VASCA DI VINO*/
            /*Costruisco il documento mexal*/
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();

            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casvin1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casvin1);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_casvin1);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            int collegato5 = Integer.parseInt(resulT);
            if (collegato5 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin1));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin1)));
                    qta.add(Double.parseDouble(qta_casvin1));
                    lotto.add("");
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin1));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin1)));
                    qta.add(Double.parseDouble(qta_casvin1));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }

            if (prodotto.size() > 0) {
                String sigla = "", tipo_mov = "", numero = "";
                try {
                    sigla = SIGLA_WBS_MEXAL_CR;
                    tipo_mov = "CAR";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_svin1, qta,
                            prodotto, sigla, tipo_mov, "SVIN", lotto, iva_prodotto, lotto_qta, 0, false,
                            false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX_svin1.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                } catch (IOException ex) {
                    Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            if (!wd.labelWord.equals("")) {
                /*elimino tutto quello che ho aggiunto*/
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX_svin1);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            /*ESEGUO IL TRAVASO SULL'ARCHIVIO*/
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "SV",
                    data_operazione_svin1, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1",
                    "", "", "", "0", "", "", "", "");

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //ultimoprogressivo 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;

            /*INSERISCO LO SCARICO DI MOSTO PER LA SVINATURA*/
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scsvin1);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsvin1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsvin1);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_scsvin1);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_scsvin1);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_scsvin1, "", "",
                    "", "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "",
                    "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //ultimoprogressivo 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;

            for (int i = 0; i < lista_scasvin1.size(); i++) {
                int flg_invio = 1;
                if (lista_scasvin1.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                BigDecimal litri = new BigDecimal(lista_scasvin1.get(i).getColumn_qtaL()).multiply(new BigDecimal(-1));
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                        String.valueOf(lista_scasvin1.get(i).getColumn_id()),
                        "0", "SV", prodotto_scsvin1, litri.toString(),
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        String.valueOf(flg_invio));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            /*INSERISCO LO SCARICO DI VINACCE*/
            numKg = new BigDecimal(qta_vinacce_svin1);
            if (numKg.doubleValue() > 0) {
                cod_prod_mx = "";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(qta_vinacce_svin1);
                if (res.equals("#ERR")) {
                    return;
                }
                cod_prod_mx = res.replace("null", "");
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(qta_vinacce_svin1);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(qta_vinacce_svin1);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                numKg = new BigDecimal(qta_vinacce_svin1);
                numKg = numKg.multiply(new BigDecimal(-1));
                numL = new BigDecimal(qta_vinacce_svin1);
                numL = numL.multiply(new BigDecimal(-1));
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", qta_vinacce_svin1, "",
                        "", "", "0", numKg.toString(), numL.toString(), stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF, "I1", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "",
                        "", "", "", "", "0");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            /*INSERISCO LO SCARICO DI FECCE*/
            numKg = new BigDecimal(qta_fecce_svin1);
            if (numKg.doubleValue() > 0) {
                cod_prod_mx = "";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(qta_fecce_svin1);
                if (res.equals("#ERR")) {
                    return;
                }
                cod_prod_mx = res.replace("null", "");
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(qta_fecce_svin1);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(qta_fecce_svin1);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                numKg = new BigDecimal(qta_fecce_svin1);
                numKg = numKg.multiply(new BigDecimal(-1));
                numL = new BigDecimal(qta_fecce_svin1);
                numL = numL.multiply(new BigDecimal(-1));
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", qta_fecce_svin1, "",
                        "", "", "0", numKg.toString(), numL.toString(), stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF, "I2", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "",
                        "", "", "", "", "0");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            /*carico il vino sulla vasca*/
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_casvin1);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casvin1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casvin1);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_casvin1);
            numL = new BigDecimal(qta_casvin1);
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_casvin1, "", "",
                    "", "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "",
                    "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //ultimoprogressivo 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;

            for (int i = 0; i < lista_casvin1.size(); i++) {
                int flg_invio = 1;
                if (lista_casvin1.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                BigDecimal litri = new BigDecimal(lista_casvin1.get(i).getColumn_qtaL());
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                        String.valueOf(lista_casvin1.get(i).getColumn_id()),
                        "0", "SV", prodotto_casvin1, litri.toString(),
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        String.valueOf(flg_invio));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            //MR SQL insert, amministrativo e commerciale
            for (int i = 0; i < docsMX_svin1.size(); i++) {
                String[] a = docsMX_svin1.get(i).trim().split("\\|");
                String sigla = a[0];
                int serie = (int) Math.floor(Double.parseDouble(a[1]));
                int numero = (int) Math.floor(Double.parseDouble(a[2]));
                int causale = (int) Math.floor(Double.parseDouble(a[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                String anno = a[3].substring(0, 4);
                String mese = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = a[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                        "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,
                        FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }
        }

        /*******************************************************************FECCIATURA DEL VINO**********************************************************************************************************/
        /*SCARICO DEL VINO*/
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsfec);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsfec);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scsfec);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato4 = Integer.parseInt(resulT);
        if (collegato4 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsfec));
                qta.add(Double.parseDouble(qta_scsfec));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsfec)));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                qta.add(Double.parseDouble(qta_scsfec));
                lotto.add("");
                lotto_qta.add(0d);
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsfec)));
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsfec));
            } // um kg 
        }

        /*FECCIA DI VINO*/
        if (Double.parseDouble(qta_fecce_sfec) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_fecce_sfec);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_fecce_sfec);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_fecce_sfec);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            int collegato5 = Integer.parseInt(resulT);
            if (collegato5 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_sfec));
                    qta.add(Double.parseDouble(qta_fecce_sfec));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_sfec)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_sfec));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_sfec)));
                    qta.add(Double.parseDouble(qta_fecce_sfec));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            sigla = SIGLA_WBS_MEXAL_SC;
            tipo_mov = "SCA";
            numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_sfec, qta, prodotto,
                    sigla, tipo_mov, "SFEC", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                    FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
            if (!wd.labelWord.contains("#ERR")) {
                docsMX_sfec.add(wd.labelWord);
                wd.labelWord = "";
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_sfec);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*CARICO FECCIATO IN VASCA*/
        /*definisco un documento mex*/
        prodotto.clear();
        qta.clear();
        lotto.clear();
        lotto_qta.clear();
        iva_prodotto.clear();

        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casfec);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casfec);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_casfec);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato5 = Integer.parseInt(resulT);
        if (collegato5 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casfec));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casfec)));
                qta.add(Double.parseDouble(qta_casfec));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casfec));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casfec)));
                qta.add(Double.parseDouble(qta_casfec));
                lotto.add("");
                lotto_qta.add(0d);
            } // um kg 
        }

        /*EFFETTUO IL CARICO DI FECCIATO IN VASCA DI VINO*/
        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            try {
                sigla = SIGLA_WBS_MEXAL_CR;
                tipo_mov = "CAR";
                numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_sfec, qta,
                        prodotto, sigla, tipo_mov, "SFEC", lotto, iva_prodotto, lotto_qta, 0, false,
                        false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX_sfec.add(wd.labelWord);
                    wd.labelWord = "";
                }
            } catch (IOException ex) {
                Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_sfec);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*ESEGUO LA SFECCIATURA SULL'ARCHIVIO*/
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "SF",
                data_operazione_sfec, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "",
                "", "0", "", "", "", "");

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        /*INSERISCO LO SCARICO DI VINO PER LA SFECCIATURA*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scsfec);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsfec);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsfec);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_scsfec);
        numKg = numKg.multiply(new BigDecimal(-1));
        numL = new BigDecimal(qta_scsfec);
        numL = numL.multiply(new BigDecimal(-1));
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_scsfec, "", "",
                "", "0", numKg.toString(), numL.toString(), stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "",
                "", "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        for (int i = 0; i < lista_scasfec.size(); i++) {
            int flg_invio = 1;
            if (lista_scasfec.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_scasfec.get(i).getColumn_qtaL()).multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_scasfec.get(i).getColumn_id()),
                    "0", "SV", prodotto_scsfec, litri.toString(),
                    FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                    String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*INSERISCO LO SCARICO DI FECCE*/
        numKg = new BigDecimal(qta_fecce_sfec);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_fecce_sfec);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_fecce_sfec);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_fecce_sfec);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_fecce_sfec);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_fecce_sfec);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_fecce_sfec, "", "",
                    "", "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "I1", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "",
                    "", "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*carico il vino sulla vasca*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_casfec);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casfec);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casfec);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_casfec);
        numL = new BigDecimal(qta_casfec);
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_casfec, "",
                "", "", "0", numKg.toString(), numL.toString(), stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "",
                "", "", "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        for (int i = 0; i < lista_casfec.size(); i++) {
            int flg_invio = 1;
            if (lista_casfec.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_casfec.get(i).getColumn_qtaL());
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_casfec.get(i).getColumn_id()), "0", "SF", prodotto_casfec, litri.toString(),
                    FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                    String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        //MR SQL insert, amministrativo e commerciale
        for (int i = 0; i < docsMX_sfec.size(); i++) {
            String[] a = docsMX_sfec.get(i).trim().split("\\|");
            String sigla = a[0];
            int serie = (int) Math.floor(Double.parseDouble(a[1]));
            int numero = (int) Math.floor(Double.parseDouble(a[2]));
            int causale = (int) Math.floor(Double.parseDouble(a[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                    "@id_oper", sigla, serie + "", numero + "", data, causale + "",
                    magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        str = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        wd.labelWord = data_select;
        return;
    }
}
