/*
 * Sends requests from this client to a socket server and turns the replies into results, opening a
 * fresh connection for every request. Most calls send one text line made of a command name and its
 * arguments joined by "#@", then read one reply line back. Failures come back as text holding
 * "#ERR" rather than as exceptions, so every caller tests the returned string. Database lookups
 * travel as "dbInteraction" commands built by makeStringJsonDB, and their JSON array replies
 * supply article codes, units, VAT values and recorded document numbers. The document builders
 * resolve codes with getCodFromMx or getDBP and existing numbers with checkDocMx, fill parallel
 * per-line lists, and hand them to putDocMx, which packs a "testata"/"corpo" JSON message.
 */
package vin.Comunicator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Alert;

import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/**
 * No connection is kept between calls: each request method opens and closes its own socket. The
 * lookup and document methods reach one another through the static FXMLDocumentController.sk1Comm
 * instance rather than through this, and they read host, port and company keys from static fields
 * of that controller.
 */
public class Sk1SrvCommunicator {

    public String[] columnsTable = null;
    public Utility util;

    public String[] getColumnstable() {
        return columnsTable;
    }

    public String getError() {
        return error;
    }

    /**
     * Holds the message of the last failure from startServerUpdate or downloadServerUpdate. Both
     * methods reset it to an empty string on entry, so an empty value after one of those calls
     * means that call did not fail.
     */
    public String error = "";

    /**
     * Escapes a value for use inside a single-quoted SQL literal. Backslashes are doubled first
     * and quotes are prefixed with a backslash second, so the backslashes added for quotes are not
     * doubled again. For example, O'Ne\il becomes O\'Ne\\il. A null value stays null and, once
     * concatenated, becomes the text null inside the quotes.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Sends strRequest as one line and returns the first line of the reply. The result is never
     * null. A closed stream with no line gives a "#ERR:" message, a SocketException gives "#ERR:
     * Errore di risposta dal server" plus the exception text, and any other exception gives "#ERR:
     * Errore" plus its text. Callers therefore detect failure with contains("#ERR:") instead of
     * catching exceptions.
     */
    public String ServerEsecuteRequest(String serverHost, int serverPort, String strRequest) {
        String result = "";

        Socket socket1 = null;
        BufferedReader bufferLine1 = null;

        try {
            // A new socket per call means nothing carries over on the connection from one request
            // to the next. Only the first reply line is read; anything the server sends after it
            // is dropped when the socket closes.
            socket1 = new Socket(serverHost, serverPort);
            bufferLine1 = null;
            PrintWriter outStream = new PrintWriter(socket1.getOutputStream(), true);
            outStream.println(strRequest);
            outStream.flush();
            while (bufferLine1 == null) {
                bufferLine1 = new BufferedReader(new InputStreamReader(socket1.getInputStream()));
            }
            // readLine blocks until the server sends a line end or closes the connection. No read
            // timeout is set on the socket, so the call waits as long as the server does.
            String resp = bufferLine1.readLine();
            result = resp == null ? "#ERR: Errore di risposta dal server: nessuna risposta" : resp;
        } catch (java.net.SocketException ex) {
            result = "#ERR: Errore di risposta dal server: " + ex;
        } catch (Exception ex) {
            result = "#ERR: Errore : " + ex;
        } finally {
            try {
                bufferLine1.close();
                socket1.close();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Sends the "update_start" command and returns true when the single reply line holds no
     * "#ERR:". On any failure it stores the message in error and also shows a blocking Swing error
     * dialog, so it must run where a dialog may appear. If the server closes without sending a
     * line, resp is null and the contains call throws, which lands in the generic "Errore" branch.
     */
    public boolean startServerUpdate(String serverHost, int serverPort) {
        this.error = "";
        boolean result = false;

        Socket socket1 = null;
        BufferedReader bufferLine1 = null;

        try {
            socket1 = new Socket(serverHost, serverPort);
            bufferLine1 = null;
            PrintWriter outStream = new PrintWriter(socket1.getOutputStream(), true);
            outStream.println("update_start");
            outStream.flush();
            bufferLine1 = new BufferedReader(new InputStreamReader(socket1.getInputStream()));
            String resp = bufferLine1.readLine();
            if (!resp.contains("#ERR:")) {
                result = true;
            } else {
                this.error = "Errore di risposta dal server: " + resp;
                JOptionPane.showMessageDialog(null, "Errore di risposta dal server: " + resp, "Sk1 Client", JOptionPane.ERROR_MESSAGE);
            }
        } catch (java.net.SocketException ex) {
            this.error = "Errore di risposta dal server: " + ex;
            JOptionPane.showMessageDialog(null, "Errore di risposta dal server: " + ex, "Sk1 Client", JOptionPane.ERROR_MESSAGE);

        } catch (Exception ex) {
            this.error = "Errore : " + ex;
            JOptionPane.showMessageDialog(null, "Errore : " + ex, "Sk1 Client", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                bufferLine1.close();
                socket1.close();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Opens two connections and writes "update_download" on the second one. It returns true as
     * soon as the command is written and flushed, without reading any reply, so true means only
     * that the request was sent. Failures set error and show a Swing dialog, as in
     * startServerUpdate.
     */
    public boolean downloadServerUpdate(String serverHost, int serverPort) {
        this.error = "";
        boolean result = false;

        Socket socket1 = null;
        Socket socket2 = null;
        BufferedReader bufferLine1 = null;
        BufferedReader bufferLine2 = null;

        try {
            socket1 = new Socket(serverHost, serverPort);
            socket2 = new Socket(serverHost, serverPort);
            bufferLine1 = null;
            bufferLine2 = null;
            PrintWriter outStream = new PrintWriter(socket2.getOutputStream(), true);
            outStream.println("update_download");
            outStream.flush();
            result = true;
        } catch (java.net.SocketException ex) {
            this.error = "Errore di risposta dal server: " + ex;
            JOptionPane.showMessageDialog(null, "Errore di risposta dal server: " + ex, "Sk1 Client", JOptionPane.ERROR_MESSAGE);

        } catch (Exception ex) {
            this.error = "Errore : " + ex;
            JOptionPane.showMessageDialog(null, "Errore : " + ex, "Sk1 Client", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                socket1.close();
                socket2.close();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /* CREAZIONE TESTATA DOCUMENTI SLCL
     */
    public String SLCLCreate(String data_oper, List<Double> qta, List<String> cod_prod, String sigla,
            String tipo_mov, String nota, List<String> lotto_cod, List<Double> lotto_cod_qta,
            int id_oper, List<Double> prz, List<String> um, List<String> iva, List<String> riga_desc, List<String> descrizione, List<String> tipo_riga, List<String> sconto, List<Double> magr_a_doc, List<Double> magr_da_doc) throws JSONException, IOException {
        // Builds a document from lines the caller has already prepared. The caller's lists go
        // straight to putDocMx with no lookups, using series 1, number 0, warehouse 1 and
        // sub-company "1". The lists must be index-aligned and at least as long as tipo_riga,
        // because putDocMx reads element i of each list for every tipo_riga entry. Returns
        // putDocMx's result, or an empty string when cod_prod is empty and nothing is sent.
        double serie = 0;
        double numero = 0;
        int cod_causale = 0;
        String data = "";
        String cli = "";
        double mag_a = 0;
        double mag_da = 0;
        String sotto_az = "";
        double cod_pagamento = 0;
        List<String> mx_docs = new ArrayList<String>();
        String ret = "";
        String magazzino = "1";
        if (magazzino.contains("#ERR")) {
            return magazzino;
        }
        serie = 1;
        numero = 0;
        // Dashes are removed from the operation date, so a YYYY-MM-DD value becomes YYYYMMDD in
        // the document header. The other builders below do the same.
        data = data_oper.replace("-", "");
        cod_causale = 0;
        cli = "";
        mag_da = Integer.parseInt(magazzino);
        mag_a = 0;
        cod_pagamento = 0;
        sotto_az = "1";
        //Comunico a MX la creazione del documento
        if (cod_prod.size() > 0) {
            // cod_prod goes in as the article-code list, and magr_da_doc and magr_a_doc go in as
            // the from and to warehouse lists, in the order putDocMx expects.
            ret = FXMLDocumentController.sk1Comm.putDocMx(tipo_mov, 1, sigla, serie, numero, data,
                    cod_causale, cli, nota, mag_da, mag_a, cod_pagamento, sotto_az, tipo_riga, cod_prod, um, qta, prz, sconto, iva, riga_desc, descrizione, magr_da_doc, magr_a_doc, lotto_cod, lotto_cod_qta);
            return ret;
        }
        return ret;
    }

    /**
     * Counts the link rows recorded for the gen_tipo_vino_ana record whose codice matches,
     * filtered by the global company, sub-company, ICQRF and committente keys. The count comes
     * back as text. It is "0" when no row is returned, because the outer GROUP BY yields no row
     * for an unmatched code. Otherwise it is the server's count, or "#ERR:" plus the message when
     * the request fails or a row has no integer count.
     */
    public String checkArtMexal(String codiceTipoVino) throws JSONException {
        String ret = "0";
        String str = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        //1)CONTROLLO SE ANAGRAFICA FA RIFERIMENTO AD UN ARTICOLO
        tipoSQL.add("select");
        strSQL.add("SELECT COUNT(id) AS count FROM gen_tipo_vino_ana_mx WHERE id_tipo_vino_ana=(SELECT id FROM gen_tipo_vino_ana WHERE codice='" + sqlText(codiceTipoVino) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY id ) GROUP BY id_tipo_vino_ana ");
        lastID.add(false);
        str = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The SQL travels after the "dbInteraction#@" prefix. The reply is expected to be a JSON
        // array of row objects, which strJsonToJSONArray parses.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // With several rows, the last row's count wins. A JSONException on one row sets the
            // error text, but a later good row overwrites it.
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = "" + rec.getInt("count");
                } catch (JSONException ex) {
                    ret = "#ERR:" + ex.toString();
                }
            }
        } else {
            // data_select already contains "#ERR:", so the returned text carries the marker twice,
            // as in "#ERR:#ERR: Errore ...". Callers testing contains("#ERR:") still catch it.
            ret = "#ERR:" + data_select;
        }
        return ret;
    }

    /**
     * Performs the same count as checkArtMexal, but against gen_ana_belbezo_articoli and its _mx
     * link table. Here the ICQRF global is matched against cod_accisa, and there is no committente
     * filter. Return values follow checkArtMexal: "0", the count, or "#ERR:" text.
     */
    public String checkArtMexalBelbezo(String codiceTipoVino) throws JSONException {
        String ret = "0";
        String str = "";
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        //1)CONTROLLO SE ANAGRAFICA FA RIFERIMENTO AD UN ARTICOLO
        tipoSQL.add("select");
        strSQL.add("SELECT COUNT(id) AS count FROM gen_ana_belbezo_articoli_mx WHERE id_tipo_vino_ana=(SELECT id FROM gen_ana_belbezo_articoli WHERE codice='" + sqlText(codiceTipoVino) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "'  GROUP BY id ) GROUP BY id_tipo_vino_ana ");
        lastID.add(false);
        str = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = "" + rec.getInt("count");
                } catch (JSONException ex) {
                    ret = "#ERR:" + ex.toString();
                }
            }
        } else {
            ret = "#ERR:" + data_select;
        }
        return ret;
    }

    /* CREAZIONE TESTATA DOCUMENTI FINE ANNO GENERA CARICO LOTTI DAL'INVENTARIO
     */
    public String SLCLCreate(String data_oper, List<Double> qta_sfuso, List<String> cod_prod, String sigla,
            String tipo_mov, String nota, List<String> lotto_cod, List<Double> lotto_cod_qta,
            int id_oper, String cod_cliente) throws JSONException, IOException {
        // Maps each product code to its destination article with getCodFromMx and takes the
        // quantity and lot data from the caller's lists at the same index. qta_sfuso, lotto_cod
        // and lotto_cod_qta must each be at least as long as cod_prod. Prices are 0, and discounts
        // and descriptions are empty. Returns putDocMx's "sigla|serie|numero|..." text, the first
        // lookup error, or an empty string when cod_prod is empty.
        double serie = 0;
        double numero = 0;
        int cod_causale = 0;
        String data = "";
        String cli = cod_cliente;
        double mag_a = 0;
        double mag_da = 0;
        String sotto_az = "";
        double cod_pagamento = 0;
        List<String> tipo_riga = new ArrayList<String>();
        List<String> cod_art = new ArrayList<String>();
        List<String> um = new ArrayList<String>();
        //qta da documentare
        List<Double> qta = new ArrayList<Double>();
        List<Double> prz = new ArrayList<Double>();
        List<String> sconto = new ArrayList<String>();
        List<String> iva = new ArrayList<String>();
        List<String> riga_desc = new ArrayList<String>();
        List<String> descrizione = new ArrayList<String>();
        List<Double> magr_da_doc = new ArrayList<Double>();
        List<Double> magr_a_doc = new ArrayList<Double>();
        List<String> lotto = new ArrayList<String>();
        List<Double> lotto_qta = new ArrayList<Double>();
        List<String> mx_docs = new ArrayList<String>();
        String ret = "";
        // The global warehouse value may hold an "#ERR" message instead of a number; in that case
        // it is returned as the result before anything is sent. If it holds neither,
        // Integer.parseInt below throws NumberFormatException out of the method.
        String magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
        if (magazzino.contains("#ERR")) {
            return magazzino;
        }
        serie = 1;
        numero = 0;
        data = data_oper.replace("-", "");
        cod_causale = 0;
        cli = "";
        mag_da = Integer.parseInt(magazzino);
        mag_a = 0;
        cod_pagamento = 0;
        sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        //Trasformo il sfuso in articolo di MX

        //pulisco gli array di supporto
        tipo_riga.clear();
        qta.clear();
        prz.clear();
        sconto.clear();
        riga_desc.clear();
        descrizione.clear();
        magr_da_doc.clear();
        magr_a_doc.clear();
        lotto.clear();
        lotto_qta.clear();
        mx_docs.clear();
        cod_art.clear();
        um.clear();
        iva.clear();
        for (int i = 0; i < cod_prod.size(); i++) {
            //trasformo il codice e decodifico l'articolo di destinazione
            String pipeMX = FXMLDocumentController.sk1Comm.getCodFromMx(cod_prod.get(i));
            // getCodFromMx errors begin with "#ERR " or "#ERR:" depending on where they arise, so
            // this check uses "#ERR" without the colon to catch both. The first failing code stops
            // the whole document, and nothing is sent.
            if (pipeMX.contains("#ERR")) {
                //ERRORE MX
                return pipeMX;
            }
            // The lookup reply has the form code|um|iva. split takes a regex, so the pipe is
            // escaped. For "A1|LT|22" the line gets article A1, unit LT and VAT 22.
            String[] ar = pipeMX.split("\\|");
            String art = ar[0].trim();
            cod_art.add(art);
            um.add(ar[1].trim());
            iva.add(ar[2].trim());
            tipo_riga.add("R");
            qta.add(qta_sfuso.get(i));
            prz.add((double) 0);
            sconto.add("");
            riga_desc.add("");
            descrizione.add("");
            magr_da_doc.add((double) 0);
            magr_a_doc.add((double) 0);
            lotto.add(lotto_cod.get(i));
            lotto_qta.add(lotto_cod_qta.get(i));
        }
        // checkDocMx returns rows of the form tipo_mov|sigla|serie|numero|... When a row's
        // movement type equals tipo_mov, its series and number replace the defaults 1 and 0, so
        // the document goes out with the numbers already recorded for this operation. With several
        // matching rows the last one wins, and a non-numeric field throws NumberFormatException.
        mx_docs = FXMLDocumentController.sk1Comm.checkDocMx(id_oper);
        for (int i = 0; i < mx_docs.size(); i++) {
            String[] ar = mx_docs.get(i).split("\\|");
            if (ar[0].equals(tipo_mov)) {
                serie = Integer.parseInt(ar[2]);
                numero = Integer.parseInt(ar[3]);
            }
        }
        //Comunico a MX la creazione del documento
        if (cod_art.size() > 0) {
            ret = FXMLDocumentController.sk1Comm.putDocMx(tipo_mov, 1, sigla, serie, numero, data,
                    cod_causale, cli, nota, mag_da, mag_a, cod_pagamento, sotto_az, tipo_riga, cod_art, um, qta, prz, sconto, iva, riga_desc, descrizione, magr_da_doc, magr_a_doc, lotto, lotto_qta);
            return ret;
        }
        return ret;
    }

    /* CREAZIONE TESTATA DOCUMENTI SLDBP RICEZIONE VINO (X INVENTARIO) X DBP
     */
    public List<String> SLDBPCreate(String data_oper, List<Double> qta_sfuso, List<String> cod_prod, String sigla,
            String tipo_mov, String nota, int id_oper) throws JSONException, IOException {
        // Creates one document per product that has components. getDBP lists the components of
        // each code in cod_prod. Components known to ricerca.checkIfProdottoExist are left out,
        // and each remaining one becomes a line whose quantity is derived from qta_sfuso at the
        // same index. The returned list holds putDocMx's result for each document sent, in product
        // order; products with no components add nothing. On the first error the list ends with
        // that error text after the results of earlier documents, so the last element shows
        // whether the run stopped early.
        double serie = 0;
        double numero = 0;
        int cod_causale = 0;
        String data = "";
        String cli = "";
        double mag_a = 0;
        double mag_da = 0;
        String sotto_az = "";
        double cod_pagamento = 0;
        List<String> tipo_riga = new ArrayList<String>();
        List<String> cod_art = new ArrayList<String>();
        List<String> um = new ArrayList<String>();
        //qta da documentare
        List<Double> qta = new ArrayList<Double>();
        List<Double> prz = new ArrayList<Double>();
        List<String> sconto = new ArrayList<String>();
        List<String> iva = new ArrayList<String>();
        List<String> riga_desc = new ArrayList<String>();
        List<String> descrizione = new ArrayList<String>();
        List<Double> magr_da_doc = new ArrayList<Double>();
        List<Double> magr_a_doc = new ArrayList<Double>();
        List<String> lotto = new ArrayList<String>();
        List<Double> lotto_qta = new ArrayList<Double>();
        List<String> mx_docs = new ArrayList<String>();
        List<String> ret = new ArrayList<String>();
        // Same check as in SLCLCreate, but the warehouse error is wrapped as the only element of
        // the returned list.
        String magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
        if (magazzino.contains("#ERR")) {
            ret.add(magazzino);
            return ret;
        }
        serie = 1;
        numero = 0;
        data = data_oper.replace("-", "");
        cod_causale = 0;
        cli = "";
        mag_da = Integer.parseInt(magazzino);
        mag_a = 0;
        cod_pagamento = 0;
        sotto_az = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        //Trasformo il sfuso in articolo di MX
        //pulisco gli array di supporto
        tipo_riga.clear();
        qta.clear();
        prz.clear();
        sconto.clear();
        riga_desc.clear();
        descrizione.clear();
        magr_da_doc.clear();
        magr_a_doc.clear();
        lotto.clear();
        lotto_qta.clear();
        mx_docs.clear();
        for (int i = 0; i < cod_prod.size(); i++) {
            //trasformo il codice e decodifico l'articolo di destinazione
            List<String> pipeMX = FXMLDocumentController.sk1Comm.getDBP(cod_prod.get(i));
            // Every per-line list is cleared for each product, so each document carries only that
            // product's components and never lines from the previous one.
            cod_art.clear();
            um.clear();
            iva.clear();
            qta.clear();
            tipo_riga.clear();
            prz.clear();
            sconto.clear();
            riga_desc.clear();
            descrizione.clear();
            magr_da_doc.clear();
            magr_a_doc.clear();
            lotto.clear();
            lotto_qta.clear();
            double qta_art = 0;
            // The caller's quantity for this product is the base from which every component
            // quantity is scaled.
            double valore_norm = (double) qta_sfuso.get(i);//GET ORIGINAL VALUE
            if (pipeMX.size() > 0) {
                for (int j = 0; j < pipeMX.size(); j++) {
                    // getDBP puts an error entry before the component line it concerns, so
                    // returning here happens before that line is used.
                    if (pipeMX.get(j).contains("#ERR")) {
                        //ERRORE MX
                        ret.add(pipeMX.get(j));
                        return ret;
                    }
                    String[] ar = pipeMX.get(j).split("\\|");
                    //documento riga per riga
                    if (!FXMLDocumentController.ricerca.checkIfProdottoExist(ar[0])) {
                        cod_art.add(ar[0]);
                        um.add(ar[1]);
                        String valQta = ar[2].trim();
                        qta_art = 0;
                        // qta_form decides the scaling. With a V and a slash, the product quantity
                        // is divided by the number after the slash and rounded up: "V/0.75" with
                        // 10 gives 13.33, then 14. With a V and an asterisk, the quantity is
                        // multiplied: "V*2" with 10 gives 20. With a V and neither sign, it stays
                        // 0. The slash test comes first when both signs appear. Without a V, the
                        // whole text is the factor: "2" with 10 gives 20, and non-numeric text
                        // throws NumberFormatException.
                        if (valQta.toUpperCase().contains("V")) {
                            if (valQta.toUpperCase().contains("V")) {
                                if (valQta.contains("/")) {
                                    // Everything after the first slash is parsed, so only the
                                    // divisor may follow it. A zero divisor gives infinity rather
                                    // than an exception, and ceil keeps it infinite.
                                    String qtativo = valQta.substring(valQta.indexOf("/") + 1, valQta.length());
                                    double rte = valore_norm / Double.parseDouble(qtativo);
                                    qta_art = Math.ceil(rte);
                                } else //Lo split è diverso x i decimali
                                {
                                    if (valQta.contains("*")) {
                                        String qtativo = valQta.substring(valQta.indexOf("*") + 1, valQta.length());
                                        qta_art = valore_norm * Double.parseDouble(qtativo);
                                    }
                                }
                            }
                            qta.add(qta_art);
                            iva.add(ar[3]);
                        } else {
                            Double vaf = (Double.valueOf(valQta) * valore_norm);
                            qta.add(vaf);
                            iva.add(ar[3]);
                        }
                        tipo_riga.add("R");
                        prz.add((double) 0);
                        sconto.add("");
                        riga_desc.add("");
                        descrizione.add("");
                        magr_da_doc.add((double) 0);
                        magr_a_doc.add((double) 0);
                        lotto.add("");
                        lotto_qta.add((double) 0);
                    }
                }
                // checkDocMx is queried again for every product with the same id_oper and
                // tipo_mov, so every document in one call gets the same series and number lookup.
                mx_docs = FXMLDocumentController.sk1Comm.checkDocMx(id_oper);
                for (int k = 0; k < mx_docs.size(); k++) {
                    String[] ar = mx_docs.get(k).split("\\|");
                    if (ar[0].equals(tipo_mov)) {
                        serie = Integer.parseInt(ar[2]);
                        numero = Integer.parseInt(ar[3]);
                    }
                }
                //Comunico a MX la creazione del documento
                String h = FXMLDocumentController.sk1Comm.putDocMx(tipo_mov, 1, sigla, serie, numero, data, cod_causale,
                        cli, nota, mag_da, mag_a, cod_pagamento, sotto_az, tipo_riga, cod_art, um, qta, prz, sconto, iva, riga_desc, descrizione, magr_da_doc, magr_a_doc, lotto, lotto_qta);
                // Successful results are appended and the loop goes on, so the list grows by one
                // entry per document created.
                if (h.contains("#ERR")) {
                    ret.add(h);
                    //ERRORE MX
                    return ret;
                } else {
                    ret.add(h);
                }
            }
        }
        return ret;
    }

    /**
     * Restiruce una lista di stringhe (Lista articoli)
     *
     * @param cod_prod_mx
     * @return
     * @throws JSONException
     */
    public List<String> getDBP(String cod_prod_mx) throws JSONException {
        // Lists the components of a finished product as code|um|qta_form|iva strings. It first
        // selects codice_comp_mx and qta_form for codice_pf_mx under the global company keys.
        // Then, for each component, it asks the server with "mxCodiceSelectArti" for the unit and
        // VAT. A failed component lookup adds the error text and still adds the component line, so
        // an error entry precedes the line it concerns. A failed first query returns only its
        // error text, and no rows give an empty list.
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        List<String> list = new ArrayList<String>();
        String data_select = "";
        tipoSQL = new ArrayList<String>();
        strSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);

        String codice_componente_mx = "";
        String qta_form = "";
        tipoSQL.add("select");
        String iva = "";
        String um = "";
        String cod_alt = "";
        strSQL.add("SELECT codice_comp_mx,qta_form FROM gen_tipo_vino_ana_mx_comp WHERE codice_pf_mx='" + sqlText(cod_prod_mx) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        //Interrogo il MX CHIEDENDO TUTTI I COMPONENTI del pezzo formato
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            //Se true indica che ho trovato un risultato
            if (!data_select.equals("[]")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int g = 0; g < arrayJson.length(); g++) {
                    JSONObject rec = arrayJson.getJSONObject(g);
                    //costruisco la stringa dove inserisco tutti gli articoli con le qta documentabili
                    if (!rec.getString("codice_comp_mx").equals("null")) {
                        codice_componente_mx = rec.getString("codice_comp_mx");
                        qta_form = rec.getString("qta_form");
                        if (!codice_componente_mx.equals("")) {
                            // data_select is overwritten by the article lookup. The outer loop is
                            // unaffected because the first reply was already parsed into
                            // arrayJson.
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "mxCodiceSelectArti#@" + codice_componente_mx + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ);
                            if (!data_select.contains("#ERR:")) {
                                JSONArray arrayJson2 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                iva = "";
                                um = "";
                                for (int i = 0; i < arrayJson2.length(); i++) {
                                    JSONObject rec2 = arrayJson2.getJSONObject(i);
                                    // The VAT is read as a double and turned into text, so 22
                                    // becomes "22.0". With several article rows, the last row's
                                    // unit and VAT are used.
                                    iva = String.valueOf(rec2.getDouble("iva"));
                                    cod_alt = rec2.getString("cod_alt");
                                    um = rec2.getString("um");
                                }
                            } else {
                                list.add(data_select);
                            }
                            list.add(codice_componente_mx + "|" + um + "|" + qta_form + "|" + iva);
                        }
                    }
                }
            }
        } else {
            list.add(data_select);
        }
        return list;
    }

    /* Restiruce una picola stringa contenete il codice articolo corrispondete del vino nel MX
     */
    public String getCodFromMx(String codice_prodotto) throws JSONException {
        //cerco il prodotto nel mx
        List<String> tipoSQL = new ArrayList<String>();
        // Returns the destination article for a product as codice|um|iva, joining
        // gen_tipo_vino_ana with its _mx link table under the global company, sub-company, ICQRF
        // and committente keys. Failures come back as text: "#ERR" messages for a missing unit or
        // VAT or for no rows, or the server's "#ERR:" reply, which also opens an alert window. A
        // JSONException returns its own text and shows an alert.
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String codice_mx = "";
        String um = "";
        String iva = "";
        String str = "";
        String ret = "";
        String data_select = "";
        tipoSQL = new ArrayList<String>();
        strSQL = new ArrayList<String>();
        lenghtBidimensionalArray = new ArrayList<Integer>();
        lastID.add(false);

        //se è chiamato da Elenco Sfuso
        boolean x = false;
        // A code starting with "#@" is looked up by the linked article code b.codice instead of
        // the product code a.codice. replace removes every "#@" in the code, not only the leading
        // one.
        if (codice_prodotto.startsWith("#@")) {
            x = true;
            codice_prodotto = codice_prodotto.replace("#@", "");
        }

        // Because of the LEFT JOIN, a product without a linked article still yields a row, with
        // null b columns. When those arrive as the text null, the blanking below empties them, and
        // the row fails the unit/VAT check rather than the no-rows check.
        String select = "SELECT b.codice,b.um,b.iva FROM gen_tipo_vino_ana AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana ";
        if (x) {
            select += "WHERE b.codice='" + sqlText(codice_prodotto) + "'  ";
        } else {
            select += "WHERE a.codice='" + sqlText(codice_prodotto) + "' ";
        }

        select += "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
        strSQL.add(select);
        tipoSQL.add("select");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        //Interrogo il MX per ottenere il codice corrispondente al prodotto
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJsont = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int id = 0; id < arrayJsont.length(); id++) {
                try {
                    JSONObject rec = arrayJsont.getJSONObject(id);
                    codice_mx = rec.getString("codice").replace("null", "");
                    //converto all'UM
                    um = rec.getString("um").replace("null", "");
                    iva = rec.getString("iva").replace("null", "");
                    // Returns on the first row that lacks a unit or a VAT value, before any later
                    // row is examined.
                    if (um.equals("") || iva.equals("")) {
                        return "#ERR UM/IVA mancante in cod.articolo " + codice_prodotto;
                    }
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return ex.toString();
                }
            }
            // No rows means the product code itself was not found under the global keys.
            if (arrayJsont.length() == 0) {
                return "#ERR articolo MX mancante per cod.articolo " + codice_prodotto;
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return data_select;
        }
        // With several rows, the last row's values form the result.
        ret = codice_mx + "|" + um + "|" + iva;
        return ret;
    }

    /*Controlla i documenti del mx e me li restituisce in formato stringa convergente
     */
    public List<String> checkDocMx(int id_oper) throws JSONException {
        // Reads the document references stored in c_movimenti_mx for one operation and returns
        // each row as tipo_mov|sigla|serie|numero|data|clifor|magazzino|causale. Callers split on
        // the pipe and use index 0 for the movement type and indexes 2 and 3 for series and
        // number. An empty list means nothing is recorded. On failure, an alert window is shown
        // and the list ends with the error text.
        List<String> ret = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        String data_select = "";
        tipoSQL = new ArrayList<String>();
        strSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        lastID.add(false);

        tipoSQL.add("select");
        // id_oper is an int, so it is concatenated without quotes.
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data,mx_doc_clifor,mx_doc_magazzino,mx_doc_causale FROM c_movimenti_mx WHERE id_oper=" + id_oper);
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // getInt is used for series, number, warehouse and causal, so a value that
                    // cannot be read as an int throws JSONException. The catch turns that into an
                    // alert and a final error entry.
                    ret.add(rec.getString("tipo_mov") + "|" + rec.getString("mx_doc_sigla") + "|" + rec.getInt("mx_doc_ser") + "|" + rec.getInt("mx_doc_num") + "|" + rec.getString("mx_doc_data") + "|" + rec.getString("mx_doc_clifor") + "|" + rec.getInt("mx_doc_magazzino") + "|" + rec.getInt("mx_doc_causale"));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    ret.add(ex.toString());
                    return ret;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            ret.add(data_select);
        }
        return ret;
    }

    /*Metodo generico x generare determinati tipi di documento dal gestionale di destinazione
     (righe del corpo passate come mappe chiave/valore)
     */
    public String putDocDBMXS(String tipo_mov, int tip_put, String sigla, double serie, double numero,
            String data, int cod_causale, String cod_cli, String nota, double mag_da,
            double mag_a, double cod_pag, String sottaz, List<HashMap<String, String>> map, int stampa) throws JSONException, IOException {
        // Sends a document whose body lines arrive as maps. Each map becomes one JSON object with
        // its keys and values copied as strings, and the header carries the scalar arguments plus
        // stampa. The message goes out as "DBMXScreateGESTDoc#@json#@company". The server reply is
        // returned as it is, without the number parsing that putDocMx does.
        String ret = "";
        //mappo i parametri

        List<String> tipo_riga = new ArrayList<String>();
        List<String> cod_art = new ArrayList<String>();
        List<String> um = new ArrayList<String>();
        List<Double> prz = new ArrayList<Double>();
        List<Double> qta = new ArrayList<Double>();
        List<String> iva = new ArrayList<String>();
        List<String> sconto = new ArrayList<String>();
        List<String> riga_desc = new ArrayList<String>();
        List<String> descrizione = new ArrayList<String>();

        JSONObject objTestata = new JSONObject();
        objTestata.put("tip_put", tip_put);
        objTestata.put("sigla", sigla);
        objTestata.put("serie", serie);
        objTestata.put("numero", numero);
        objTestata.put("data", data);
        objTestata.put("causale", cod_causale);
        objTestata.put("cod_cli", cod_cli);
        objTestata.put("nota", nota);
        objTestata.put("mag_da", mag_da);
        objTestata.put("mag_a", mag_a);
        objTestata.put("cod_pag", cod_pag);
        objTestata.put("sottaz", sottaz);
        objTestata.put("stampa", stampa);
        JSONArray arrayTestata = new JSONArray();
        arrayTestata.put(objTestata);
        JSONArray arrayCorpo = new JSONArray();
        // An empty map list sends a header with an empty "corpo" array.
        for (int i = 0; i < map.size(); i++) {
            HashMap<String, String> mapper = map.get(i);
            JSONObject objCorpo = new JSONObject();
            //Itero la mappa per ottenere i dati
            for (Map.Entry<String, String> entry : mapper.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                objCorpo.put(key, value);
            }
            arrayCorpo.put(objCorpo);
        }
        JSONObject mainObj = new JSONObject();
        mainObj.put("testata", arrayTestata);
        mainObj.put("corpo", arrayCorpo);
        ret = ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "DBMXScreateGESTDoc#@" + mainObj.toString() + "#@" + FXMLDocumentController.GLOBAL_AZIENDA);
        return ret;
    }

    /*Inserisce documento di trasferimento a Mexal
     */
    public String putDocDBMXSTRASF(String tipo_mov, int tip_put, String sigla, String serie, String numero,
            String data, String cod_cli, String nota, String sottaz, String azienda, String sigla_doc_trasf) throws JSONException, IOException {
        // Sends a transfer document header only, with series and number as text, as
        // "DBMXSDocTrasf#@json#@azienda". The company comes from the azienda argument, both inside
        // the header and after the JSON, instead of from the global company field. The raw reply
        // is returned, so callers must check it for "#ERR:" themselves.
        String ret = "";
        //mappo i parametri
        //oggetto json
        JSONObject objTestata = new JSONObject();
        objTestata.put("tip_put", tip_put);
        objTestata.put("sigla_doc_trasf", sigla_doc_trasf);
        objTestata.put("sigla", sigla);
        objTestata.put("serie", serie);
        objTestata.put("numero", numero);
        objTestata.put("data", data);
        objTestata.put("cod_cli", cod_cli);
        objTestata.put("nota", nota);
        objTestata.put("sottaz", sottaz);
        objTestata.put("azienda", azienda);
        //oggetto json
        JSONArray arrayTestata = new JSONArray();
        arrayTestata.put(objTestata);

        JSONObject mainObj = new JSONObject();
        mainObj.put("testata", arrayTestata);
        ret = ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "DBMXSDocTrasf#@" + mainObj.toString() + "#@" + azienda);
        return ret;
    }

    /*Metodo generico x generare determinati tipi di documento dal gestionale di destinazione
     */
    public String putDocMx(String tipo_mov, int tip_put, String sigla, double serie, double numero,
            String data, int cod_causale, String cod_cli, String nota, double mag_da,
            double mag_a, double cod_pag, String sottaz, List<String> tipo_riga,
            List<String> cod_art, List<String> um, List<Double> qta, List<Double> prz,
            List<String> sconto, List<String> iva, List<String> riga_desc, List<String> descrizione,
            List<Double> magr_da, List<Double> magr_a, List<String> lotto, List<Double> lotto_qta) throws JSONException, IOException {
        // Packs one header object, plus one body object per line, into
        // {"testata":[...],"corpo":[...]} and sends it as "createGESTDoc#@json#@company".
        // tipo_riga sets the line count, and every other list is read at the same index, so a
        // shorter list throws IndexOutOfBoundsException. A reply without "#ERR:" must be the new
        // document number; it is parsed as a double, and a non-numeric reply throws
        // NumberFormatException.
        String ret = "";
        //mappo i parametri
        //oggetto json
        JSONObject objTestata = new JSONObject();
        objTestata.put("tip_put", tip_put);
        objTestata.put("sigla", sigla);
        objTestata.put("serie", serie);
        objTestata.put("numero", numero);
        objTestata.put("data", data);
        objTestata.put("causale", cod_causale);
        objTestata.put("cod_cli", cod_cli);
        objTestata.put("nota", nota);
        objTestata.put("mag_da", mag_da);
        objTestata.put("mag_a", mag_a);
        objTestata.put("cod_pag", cod_pag);
        objTestata.put("sottaz", sottaz);
        JSONArray arrayTestata = new JSONArray();
        arrayTestata.put(objTestata);

        //oggetto json
        JSONArray arrayCorpo = new JSONArray();
        for (int i = 0; i < tipo_riga.size(); i++) {
            JSONObject objCorpo = new JSONObject();
            objCorpo.put("tipo_riga", tipo_riga.get(i));
            objCorpo.put("cod_art", cod_art.get(i));
            objCorpo.put("um", um.get(i));
            objCorpo.put("qta", qta.get(i));
            objCorpo.put("prz", prz.get(i));
            objCorpo.put("sconto", sconto.get(i));
            objCorpo.put("iva", iva.get(i));
            objCorpo.put("riga_desc", riga_desc.get(i));
            objCorpo.put("descrizione", descrizione.get(i));
            objCorpo.put("magr_da", magr_da.get(i));
            objCorpo.put("magr_a", magr_a.get(i));
            objCorpo.put("lotto", lotto.get(i));
            objCorpo.put("lotto_qta", lotto_qta.get(i));
            arrayCorpo.put(objCorpo);
        }
        JSONObject mainObj = new JSONObject();
        mainObj.put("testata", arrayTestata);
        mainObj.put("corpo", arrayCorpo);

        ret = ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "createGESTDoc#@" + mainObj.toString() + "#@" + FXMLDocumentController.GLOBAL_AZIENDA);

        //controllo se contiene n.doc valido altrimenti interpreto il valore come un eccezione
        if (ret.contains("#ERR:")) {
            return ret;
        } else {
            // On success the result is sigla|serie|numero|data|tipo_mov|causale|mag_da, with the
            // doubles printed in Java's default form. For sigla "BC", serie 1, reply "42", date D,
            // causal 0 and warehouse 1, the result is "BC|1.0|42.0|D|" + tipo_mov + "|0|1.0".
            // tipo_mov is not sent to the server and appears only in this result.
            numero = Double.parseDouble(ret);
            ret = sigla + "|" + serie + "|" + numero + "|" + data + "|" + tipo_mov + "|" + cod_causale + "|" + mag_da;
        }
        return ret;
    }

    /*Inserisce un movimento di primanota nel gestionale di destinazione
     */
    public String putMovPNMexal(String sigla, Double serie, Double numero_doc, Double cod_pagamento, String data_registrazione,
            String data_doc, String iva, String contoConferente, String contoIva, String contoSaldo, String contoAcconto,
            Double qtaConferente, Double qtaSaldo, Double qtaAcconto, String descrizione) throws JSONException, IOException {

        // Sends one primanota entry header, holding accounts, amounts and a description, as
        // "insertMovimentoPN#@company#@subcompany#@json". Here the JSON comes last, unlike in the
        // document commands. A successful reply is the id of the new entry.
        String ret = "";
        //mappo i parametri

        //oggetto json
        JSONArray arrayTestata = new JSONArray();
        JSONObject objTestata = new JSONObject();
        objTestata.put("sigla", sigla);
        objTestata.put("serie", serie);
        objTestata.put("numero", numero_doc);
        objTestata.put("cod_pagamento", 1);
        objTestata.put("iva", iva);
        objTestata.put("data_registrazione", data_registrazione);
        objTestata.put("data_doc", data_doc);
        objTestata.put("contoConferente", contoConferente);
        objTestata.put("contoIva", contoIva);
        objTestata.put("contoAcconto", contoAcconto);
        objTestata.put("contoSaldo", contoSaldo);

        objTestata.put("qtaSaldo", qtaSaldo);
        objTestata.put("qtaAcconto", qtaAcconto);
        objTestata.put("qtaConferente", qtaConferente);
        objTestata.put("descrizione", descrizione);
        arrayTestata.put(objTestata);

        //oggetto json
        JSONObject mainObj = new JSONObject();
        mainObj.put("testata", arrayTestata);
        ret = ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "insertMovimentoPN#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + mainObj.toString());
        //controllo se contiene n.doc valido altrimenti interpreto il valore come un eccezione
        if (ret.contains("#ERR:")) {
            return ret;
        } else {
            // The reply is parsed as a double, and a non-numeric reply throws
            // NumberFormatException. When numero_doc is 0, the entry id stands in as the document
            // number. The result is
            // sigla|serie|numero|data_registrazione|data_doc|contoConferente|id|qtaConferente, so
            // the id sits at index 6.
            double id_movPN = Double.parseDouble(ret);//Id inserimento  primanota
            //caso in cui n.documento sarà seza valore
            if (numero_doc == 0) {
                numero_doc = id_movPN;
            }
            ret = sigla + "|" + serie + "|" + numero_doc + "|" + data_registrazione + "|" + data_doc + "|" + contoConferente + "|" + id_movPN + "|" + qtaConferente;
        }
        return ret;
    }

    /*Elimina i documenti indicati dal gestionale di destinazione
     */
    public String deleteDocMexal(String[] sigla, int[] serie, int[] numero, String[] data, String[] cod_cli) throws JSONException {
        // Deletes several documents in one request. The arrays are parallel: sigla sets the count,
        // each index becomes one header entry, and a shorter array throws
        // ArrayIndexOutOfBoundsException. The message is
        // "deleteGESTDoc#@json#@company#@subcompany", and the raw reply is returned. Empty arrays
        // send an empty "testata" list.
        String ret = "";
        JSONArray arrayTestata = new JSONArray();
        for (int i = 0; i < sigla.length; i++) {
            JSONObject objTestata = new JSONObject();
            objTestata.put("sigla", sigla[i]);
            objTestata.put("serie", serie[i]);
            objTestata.put("numero", numero[i]);
            objTestata.put("data", data[i]);
            objTestata.put("cod_cli", cod_cli[i]);
            arrayTestata.put(objTestata);
        }

        //oggetto json
        JSONObject mainObj = new JSONObject();
        mainObj.put("testata", arrayTestata);
        ret = ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "deleteGESTDoc#@" + mainObj.toString() + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ);
        return ret;

    }

    /*Elimina un movimento di primanota dal gestionale di destinazione
     */
    public String deleteMovPnMexal(Double id_movPN, String data_registrazione) throws JSONException {
        // Removes one primanota entry, identified by an id of the kind putMovPNMexal parses from
        // the server reply, together with its registration date. The arguments follow the same
        // company, sub-company, JSON order as insertMovimentoPN. The raw reply is returned, which
        // is "#ERR:" text on failure.
        String ret = "";
        JSONArray arrayTestata = new JSONArray();
        JSONObject objTestata = new JSONObject();
        objTestata.put("id_movPN", id_movPN);
        objTestata.put("data_registrazione", data_registrazione);
        arrayTestata.put(objTestata);
        JSONObject mainObj = new JSONObject();
        mainObj.put("testata", arrayTestata);

        ret = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "deleteMovimentoPN#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + mainObj.toString());

        return ret;
    }

    /**
     * Download File da request da server sk1
     *
     * @param serverHost
     * @param serverPort
     * @param fileNameRequest
     * @param fileNameSaved
     * @return
     */
    public boolean Sk1fileDownloadRequest(String serverHost, int serverPort, String fileNameRequest, String fileNameSaved) throws FileNotFoundException, IOException {
        // Sends fileNameRequest as one line and writes every byte received afterwards into
        // fileNameSaved. A connection failure returns false. After connecting, I/O errors
        // propagate as IOException, and a finished copy returns true. The copy ends only when the
        // server closes its side, so the server marks the end of the file by closing the
        // connection.
        boolean ret = false;
        Socket s = null;
        BufferedReader get = null;
        PrintWriter put = null;
        try {
            s = new Socket(serverHost, serverPort);
            get = new BufferedReader(new InputStreamReader(s.getInputStream()));
            put = new PrintWriter(s.getOutputStream(), true);
        } catch (Exception e) {
            return ret;
        }
        InputStreamReader src = new InputStreamReader(s.getInputStream());
        System.out.println("Enter the file name to transfer from server:");
        String f = fileNameRequest;
        put.println(f);//send filename request

        //file to save
        File f1 = new File(fileNameSaved);
        // Opening fileNameSaved creates or truncates it before any data arrives, so an interrupted
        // transfer leaves an empty or partial file.
        FileOutputStream fs = new FileOutputStream(f1);

        //read file from server
        BufferedInputStream d = new BufferedInputStream(s.getInputStream());
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(f1));
        // Data is copied in chunks of up to 1024 bytes and flushed after each chunk, so bytes
        // reach the file as they arrive.
        byte buffer[] = new byte[1024];
        int read = 0;
        while ((read = d.read(buffer)) != -1) {
            outStream.write(buffer, 0, read);
            outStream.flush();
        }
        ret = true;
        outStream.close();
        fs.close();
        System.out.println("File received");
        s.close();
        return ret;
    }

    /**
     * UPLOAD FILE IN DIR TEMP SERVER DA SVAE
     *
     * @param serverHost
     * @param serverPort
     * @param fileNameSaved
     * @param path
     * @return
     */
    public boolean Sk1fileUploadRequest(String serverHost, int serverPort, String fileNameSaved, String path) throws FileNotFoundException, IOException {
        // Streams the local file at path to the server, then writes fileNameSaved as a text line
        // on the same connection, so the name arrives after the content. If the file does not
        // exist, only the name line is sent and the method still returns true. false means the
        // socket could not be opened, and the socket is closed in finally even when the copy
        // throws.
        boolean ret = false;
        Socket s = null;
        BufferedReader get = null;
        PrintWriter put = null;
        try {
            s = new Socket(serverHost, serverPort);
        } catch (Exception e) {
            return ret;
        }
        try {
            put = new PrintWriter(s.getOutputStream(), true);

            //fileSend
            File f = new File(path);
            if (f.exists()) {
                BufferedInputStream d = new BufferedInputStream(new FileInputStream(path));
                BufferedOutputStream outStream = new BufferedOutputStream(s.getOutputStream());
                //send local file to server
                byte buffer[] = new byte[1024];
                int read = 0;
                while ((read = d.read(buffer)) != -1) {
                    outStream.write(buffer, 0, read);
                    outStream.flush();
                }
            }
            put.println(fileNameSaved);
            ret = true;
            System.out.println("File SEND");
        } finally {
            s.close();
        }
        return ret;
    }

    /**
     * Sends strRequest as a serialized Java String object through ObjectOutputStream, not as a
     * text line, and reads no reply. The result is an empty string when the write succeeds and
     * "#ERR:" text when connecting or writing fails, so an empty result means only that the object
     * was sent.
     */
    public String ServerEsecuteRequestJSON(String serverHost, int serverPort, String strRequest) {
        String result = "";
        Socket socket1 = null;
        //Input stream
        ObjectInputStream inputStream = null;
        ObjectOutputStream outputStream = null;

        BufferedReader bufferLine1 = null;
        OutputStreamWriter out = null;
        try {
            socket1 = new Socket(serverHost, serverPort);
            bufferLine1 = null;

            outputStream = new ObjectOutputStream(socket1.getOutputStream());
            outputStream.writeObject(strRequest);
            outputStream.flush();
        } catch (java.net.SocketException ex) {
            result = "#ERR: Errore di risposta dal server: " + ex;
        } catch (Exception ex) {
            result = "#ERR: Errore : " + ex;
        } finally {
            try {
                socket1.close();
                bufferLine1.close();
                out.close();
            } catch (Exception ex) {
            }
        }
        return result;
    }
}
