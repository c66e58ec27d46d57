package vin.mvv;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableMVVSpeditore;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class MVV_SpeditoreController implements Initializable {
        ObservableList<ColumnTableMVVSpeditore> lista = FXCollections.observableArrayList();    
    
        private void inviaDettMVV(ColumnTableMVVSpeditore oper,String tipoINVIO) throws JSONException, IOException {
            String id_mvv = oper.getColumn_id() + "";
            // The stored error for this MVV is cleared before anything is sent. A failed request
            // then leaves no error text from an earlier attempt on the record.
            updateMVV_errore("", "", oper.getColumn_id(), "", tipoINVIO);
            // lo stato dell'MVV viene considerato sempre PRONTO
            String stato_mvv = "PRONTO";

            // stato_mvv is fixed to PRONTO just above, so this branch always runs.
            if (stato_mvv.equals("PRONTO")) {
                //inizio invio al sirpv
                String data_select = "";
                boolean flg_pec = oper.getColumn_flgpec();

                // The request is one string with fields joined by "#@". The order is azienda,
                // sottoazienda, ICQRF, MVV id, then the PEC flag, which is written as "true" or
                // "false". The receiver depends on this order.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "DettMvvSiRPv#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + oper.getColumn_id().toString() + "#@" + flg_pec);

                // Any reply that contains "#ERR:" anywhere counts as a failure. Only that case is
                // logged; nothing is updated.
                if (!data_select.contains("#ERR:")) {
                    JSONObject obj = new JSONObject(data_select);
                    String codice = obj.get("codice").toString();
                    String messaggio = obj.get("messaggio").toString();

                    String numero_mvv = obj.get("marca_temporale").toString().replace("null", "");
                    String marca_temporale = obj.get("numero_mvv").toString().replace("null", "");
                    // The PDF content is taken as the UTF-8 bytes of the JSON value's text.
                    // getBytes never returns null, so the check below only skips the download when
                    // the value is an empty string.
                    byte[] pdf = obj.get("pdf").toString().getBytes(StandardCharsets.UTF_8);
                    //setto lo stato dell'MVV in NON PRONTO, INVIATO
                    String stato = "NON PRONTO";
                    // The state becomes INVIATO only when a number came back. An empty reply, or
                    // one that was literally "null", leaves it at NON PRONTO. replace() removes
                    // every "null" substring, not just a whole-value null.
                    if (!numero_mvv.equals("")) {
                        stato = "INVIATO";
                    }
                    // The id goes through a string and back to int. It must therefore hold a plain
                    // integer, or parseInt throws NumberFormatException out of this method.
                    updateMVVNumeroMVV(codice, messaggio, numero_mvv, marca_temporale, Integer.parseInt(id_mvv), stato, tipoINVIO);
                    //download del PDF
                    if (pdf != null && pdf.length > 0) {
                        downloadPDF(pdf, numero_mvv);
                    }

                } else {
                    Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
                }
            }
        }


        private List<CodiceDescrizione> getEbacchus(String id_mvv) throws JSONException {
            List<CodiceDescrizione> res = new ArrayList<CodiceDescrizione>();

            //prelevo i codici e-bacchus dell'MVV
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();

            List<Boolean> lastID = new ArrayList<>();
            // lastID has exactly one entry, matching the single statement in tipoSQL/strSQL. The
            // three lists must stay the same length and in the same order.
            lastID.add(false);

            long idTestata;
            try {
                // The id is parsed as a number before it is concatenated into the SQL text.
                // Non-numeric input therefore never reaches the query. Instead an alert is shown
                // and an empty list is returned.
                idTestata = Long.parseLong(id_mvv.trim());
            } catch (NumberFormatException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                return res;
            }

            tipoSQL.add("select");
            strSQL.add("SELECT codice FROM mvv_ebacchus WHERE id_testatamvv=" + idTestata);


            String sqlRequest = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);                    
            
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + sqlRequest);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // The e-bacchus code is used both as code and as description.
                        res.add(new CodiceDescrizione(rec.get("codice").toString(), rec.get("codice").toString()));
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            } else {
               // On a server error the result stays empty, so callers cannot tell "no codes" apart
               // from "request failed".
               FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
            
            return res;
        }    
    
        /**
         * Returns PRONTO or NON PRONTO for the acquirente. It returns an empty string when the
         * subject list could not be fetched.
         */
        private String controlloAcquirente(String soggetto, String cuaa, String tipo_pers, String nome,
                String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune, String stato, String tipo, String icqrfsogg, boolean flag_dest, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
            String stato_soggetto = ""; // PRONTO, NON PRONTO
            String data_select = "";
                    
   
        // Only "REALE" (case-insensitive) uses the real service. Any other value, including an
        // empty one, goes to the TEST endpoints.
        if (tipoInvio.toUpperCase().equals("REALE")){
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }else{//TEST
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }
    
     
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();

                JSONArray lista = rec.getJSONArray("lista");// ritorna l'elenco dei soggetti
                if (lista != null) {
                    //controllo se il soggetto e presente nell'elenco
                    int ch = 0;
                    for (int j = 0; j < lista.length(); j++) {
                        JSONObject obj = lista.getJSONObject(j);
                        String codiceSogg = obj.getString("codice");
                        if (codiceSogg.equals(soggetto)) {
                            ch++;
                            break;
                        }
                    }

                    // prelevo l'id di trasmissione del soggetto
                    String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");  
                    // Not yet in the remote list: first check the local transmission table, then
                    // the required fields, and only then ask the remote service.
                    if (ch == 0) {
                        //Prima effettuo il controllo nella tebella delle trasmissini soggetti e poi verifico se campi obbligatori
                        //sono compilati correttamente
                        boolean checks = controlloSoggIfExistTableInvii(soggetto,  tipoInvio, "INVIO-SOGG");
                        // When checks is false, the else branch below sends the subject as NON
                        // PRONTO.
                        if (checks) {
                            boolean rets = controlloCaratteristicheSoggettoMVV_ANA_Acquirente(soggetto, id_mvv);
                            if (rets) {
                                // effettuo il controllo nella trasmissione 
                                if (!id_trasmissione.equals("")) {//nel caso in cui restituisce stringa vuota, significa che il wbs non ha inviato nulla    
                                
                                if (tipoInvio.toUpperCase().equals("REALE")){
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                
                                }else{//TEST
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                                                       
                                }

                                   
                                    if (!data_select.contains("#ERR:")) {//elaboro il messaggio GetSoggetto con id_soggetto di trasmisione
                                        rec = new JSONObject(data_select);
                                        codice = rec.get("codice").toString();//codice restituito dall'ultima chiamta
                                        messaggio = rec.get("messaggio").toString();
                                        JSONArray listass = rec.getJSONArray("lista");
                                        for (int i = 0; i < listass.length(); i++) {
                                            // The codice from the reply takes precedence. Only
                                            // when it is empty is the first entry of the list
                                            // used, and later entries are ignored.
                                            if (codice.equals("")) { // si prende solo il primo errore
                                                codice = listass.getJSONObject(i).get("codice_errore").toString();
                                                messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                            }
                                        }
                                        // Only S07 (any case) makes the subject PRONTO. Every
                                        // other code, and an empty one, gives NON PRONTO.
                                        if (codice.toUpperCase().equals("S07")) {
                                            stato_soggetto = "PRONTO";
                                        } else {
                                            stato_soggetto = "NON PRONTO";                                            
                                        }
                                        // The error is saved for the MVV before the transmission
                                        // record is touched, so it is stored even if the update or
                                        // delete fails.
                                        updateMVV_errore(codice, messaggio, id_mvv, soggetto, tipoInvio);

                                        // A transmission with a code is kept and updated. One with
                                        // no code at all is removed.
                                        if (!codice.equals("")) {
                                            updateTrasmissione(id_trasmissione, codice, messaggio, tipoInvio);
                                        } else {
                                            deleteTrasmissione(id_trasmissione, tipoInvio);
                                        }
                                        
                                    }
                                }
                            } else {
                                // The Boolean result is discarded, and the state is NON PRONTO
                                // whatever it returned.
                                aggiornaAnaAcqSuMVV(soggetto, String.valueOf(id_mvv), flag_dest, tipoInvio).booleanValue();
                                stato_soggetto = "NON PRONTO";
                            }
                        } else {
                            stato_soggetto = "NON PRONTO";
                            // sendSoggetto takes the destination flag as an int, 1 for true and 0
                            // for false.
                            int flagValue = 0;
                            if (flag_dest){
                                flagValue = 1;
                            }
                            sendSoggetto(id_mvv, stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, flagValue, tipoInvio);
                        }

                    } else {
                        // Already present remotely, so the subject is PRONTO and its pending
                        // transmission record is dropped.
                        stato_soggetto = "PRONTO";
                        deleteTrasmissione(id_trasmissione, tipoInvio);
                    }
                }
            } else {
                Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);                
            }
            return stato_soggetto;
        }

        /**
         * Same flow as controlloAcquirente, but it validates with the LDestinatario checks and
         * updates through aggiornaAnaLDestSuMVV.
         */
        private String controlloLDestinatario(String soggetto, String cuaa, String tipo_pers, String nome,
                String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune, String stato, String tipo, String icqrfsogg, boolean flag_dest, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
            String stato_soggetto = ""; // PRONTO, NON PRONTO
            String data_select = "";
         
        // Only "REALE" (case-insensitive) selects the real service; everything else goes to TEST.
        if (tipoInvio.toUpperCase().equals("REALE")){
             data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }else{//TEST
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();

                JSONArray lista = rec.getJSONArray("lista");// ritorna l'elenco dei soggetti
                if (lista != null) {
                    //controllo se il soggetto e presente nell'elenco
                    int ch = 0;
                    for (int j = 0; j < lista.length(); j++) {
                        JSONObject obj = lista.getJSONObject(j);
                        String codiceSogg = obj.getString("codice");
                        if (codiceSogg.equals(soggetto)) {
                            ch++;
                            break;
                        }
                    }

                    // prelevo l'id di trasmissione del soggetto
                    String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");  
                    if (ch == 0) {
                        //Prima effettuo il controllo nella tebella delle trasmissini soggetti e poi verifico se campi obbligatori
                        //sono compilati correttamente
                        boolean checks = controlloSoggIfExistTableInvii(soggetto,  tipoInvio, "INVIO-SOGG");
                        if (checks) {
                            boolean rets = controlloCaratteristicheSoggettoMVV_ANA_LDestinatario(soggetto, id_mvv);
                            if (rets) {
                                // effettuo il controllo nella trasmissione 
                                if (!id_trasmissione.equals("")) {//nel caso in cui restituisce stringa vuota, significa che il wbs non ha inviato nulla    
      
                               if (tipoInvio.toUpperCase().equals("REALE")){
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                
                                }else{//TEST
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                                                       
                                }               
                                  
                                    if (!data_select.contains("#ERR:")) {//elaboro il messaggio GetSoggetto con id_soggetto di trasmisione
                                        rec = new JSONObject(data_select);
                                        codice = rec.get("codice").toString();//codice restituito dall'ultima chiamta
                                        messaggio = rec.get("messaggio").toString();
                                        JSONArray listass = rec.getJSONArray("lista");
                                        for (int i = 0; i < listass.length(); i++) {
                                            // The first list error is used only when the top-level
                                            // codice is empty.
                                            if (codice.equals("")) { // si prende solo il primo errore
                                                codice = listass.getJSONObject(i).get("codice_errore").toString();
                                                messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                            }
                                        }
                                        // PRONTO only for S07, regardless of case.
                                        if (codice.toUpperCase().equals("S07")) {
                                            stato_soggetto = "PRONTO";
                                        } else {
                                            stato_soggetto = "NON PRONTO";                                            
                                        }

                                        updateMVV_errore(codice, messaggio, id_mvv, soggetto, tipoInvio);

                                        // A non-empty code updates the transmission; an empty one
                                        // deletes it.
                                        if (!codice.equals("")) {
                                            updateTrasmissione(id_trasmissione, codice, messaggio, tipoInvio);
                                        } else {
                                            deleteTrasmissione(id_trasmissione, tipoInvio);
                                        }
                                    }
                                }
                            } else {
                                // The result is ignored, and the state is NON PRONTO regardless.
                                aggiornaAnaLDestSuMVV(soggetto, String.valueOf(id_mvv), flag_dest, tipoInvio).booleanValue();
                                stato_soggetto = "NON PRONTO";
                            }
                        } else {
                            stato_soggetto = "NON PRONTO";
                            int flagValue = 0;
                            if (flag_dest){
                                flagValue = 1;
                            }                            
                            sendSoggetto(id_mvv, stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, flagValue, tipoInvio);
                        }

                    } else {
                        // Found in the remote list, so the subject is PRONTO and its transmission
                        // record is removed.
                        stato_soggetto = "PRONTO";
                        deleteTrasmissione(id_trasmissione, tipoInvio);
                    }
                }
            } else {
                Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);                
            }
            return stato_soggetto;
        }

        /**
         * Same flow as the other two checks, using the LSpeditore validation and update. Unlike
         * them, it also logs a failed GetSogg request.
         */
        private String controlloLSpeditore(String soggetto, String cuaa, String tipo_pers, String nome,
                String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune, String stato, String tipo, String icqrfsogg, boolean flag_dest, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
            String stato_soggetto = ""; // PRONTO, NON PRONTO
            String data_select = "";
           
        // Only "REALE" (case-insensitive) selects the real service; everything else goes to TEST.
        if (tipoInvio.toUpperCase().equals("REALE")){
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);

        }else{//TEST
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }   
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();

                JSONArray lista = rec.getJSONArray("lista");// ritorna l'elenco dei soggetti
                if (lista != null) {
                    //controllo se il soggetto e presente nell'elenco
                    int ch = 0;
                    for (int j = 0; j < lista.length(); j++) {
                        JSONObject obj = lista.getJSONObject(j);
                        String codiceSogg = obj.getString("codice");
                        if (codiceSogg.equals(soggetto)) {
                            ch++;
                            break;
                        }
                    }

                    // prelevo l'id di trasmissione del soggetto
                    String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");  
                    if (ch == 0) {
                        //Prima effettuo il controllo nella tebella delle trasmissini soggetti e poi verifico se campi obbligatori
                        //sono compilati correttamente
                        boolean checks = controlloSoggIfExistTableInvii(soggetto,  tipoInvio, "INVIO-SOGG");
                        if (checks) {
                            boolean rets = controlloCaratteristicheSoggettoMVV_ANA_LSpeditore(soggetto, id_mvv);
                            if (rets) {
                                // effettuo il controllo nella trasmissione 
                                if (!id_trasmissione.equals("")) {//nel caso in cui restituisce stringa vuota, significa che il wbs non ha inviato nulla    
                                                              
                               if (tipoInvio.toUpperCase().equals("REALE")){
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                
                                }else{//TEST
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                                                       
                                }          
                                    if (!data_select.contains("#ERR:")) {//elaboro il messaggio GetSoggetto con id_soggetto di trasmisione
                                        rec = new JSONObject(data_select);
                                        codice = rec.get("codice").toString();//codice restituito dall'ultima chiamta
                                        messaggio = rec.get("messaggio").toString();
                                        JSONArray listass = rec.getJSONArray("lista");
                                        for (int i = 0; i < listass.length(); i++) {
                                            // The first list error is taken only if the reply's
                                            // own codice is empty.
                                            if (codice.equals("")) { // si prende solo il primo errore
                                                codice = listass.getJSONObject(i).get("codice_errore").toString();
                                                messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                            }
                                        }
                                        // PRONTO only for S07, regardless of case.
                                        if (codice.toUpperCase().equals("S07")) {
                                            stato_soggetto = "PRONTO";
                                        } else {
                                            stato_soggetto = "NON PRONTO";                                            
                                        }

                                        updateMVV_errore(codice, messaggio, id_mvv, soggetto, tipoInvio);

                                        // A non-empty code updates the transmission; an empty one
                                        // deletes it.
                                        if (!codice.equals("")) {
                                            updateTrasmissione(id_trasmissione, codice, messaggio, tipoInvio);
                                        } else {
                                            deleteTrasmissione(id_trasmissione, tipoInvio);
                                        }
                                    } else {
                                        // A failed GetSogg leaves stato_soggetto empty and the
                                        // transmission untouched.
                                        Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - " + data_select);
                                    }
                                }
                            } else {
                                // The result is ignored, and the state is NON PRONTO regardless.
                                aggiornaAnaLSpedSuMVV(soggetto, String.valueOf(id_mvv), flag_dest, tipoInvio).booleanValue();
                                stato_soggetto = "NON PRONTO";
                            }
                        } else {
                            stato_soggetto = "NON PRONTO";
                            int flagValue = 0;
                            if (flag_dest){
                                flagValue = 1;
                            }                            
                            sendSoggetto(id_mvv, stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, flagValue, tipoInvio);
                        }

                    } else {
                        // Found remotely, so the subject is PRONTO and its transmission record is
                        // removed.
                        stato_soggetto = "PRONTO";
                        deleteTrasmissione(id_trasmissione, tipoInvio);
                    }
                }
            } else {
                Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);                
            }
            return stato_soggetto;
        }


}
