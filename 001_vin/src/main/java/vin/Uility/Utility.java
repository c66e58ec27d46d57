/*
 * Gathers the client's server calls and UI helpers around one request channel. Each method builds
 * either a "#@"-joined command or, through makeStringJsonDB, a JSON batch of SQL statements sent
 * as "dbInteraction". It passes that to ServerEsecuteRequest and parses the JSON reply. The send
 * methods choose a live or "TEST"-prefixed command from tipoInvio and record each returned
 * transmission with insertInvio or insertInvioSogg; verificaTrasmissione later reads the outcome
 * and writes the counts back with updateTrasmissione. The e-document methods either request a
 * generated file, saved under the working directory's temp folder, or send and then mark their
 * header rows as sent. Company, sub-company, icqrf, committente and server address come from
 * FXMLDocumentController's static fields, so those must be set before any call. The remaining
 * methods load settings, convert dates and numbers, build JSON payloads and attach JavaFX
 * listeners and dialogs.
 */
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
import com.jfoenix.controls.JFXComboBox;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import vin.Wbs;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import static vin.Wbs.log;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.codec.binary.Base64;
import vin.Class.ColumnDettaglioInvio;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.awt.Desktop;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.apache.commons.lang3.SystemUtils;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Locale;
import vin.Class.CodiceDescrizione;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.control.Alert;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import classi.sianwbs.CodiceVarieta;
import classi.sianwbs.DettaglioProdotto;
import classi.sianwbs.Lotti;
import classi.sianwbs.Menzioni;
import classi.sianwbs.OperElimina;
import classi.sianwbs.Operazione;
import classi.sianwbs.PaesiProvenienza;
import classi.sianwbs.PraticheEnologiche;
import classi.sianwbs.Prodotto;
import classi.sianwbs.Vasi;
import classi.sianwbs.VasoVinario;
import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableGridVasiVinariInvio;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import org.apache.commons.io.FilenameUtils;
import vin.Class.ColumnTableProdMVV;

/**
 * Client-side wrapper for the SiRPV server requests. Each request is a command name followed by
 * "#@"-separated fields taken from the FXMLDocumentController globals. Any reply that contains
 * "#ERR:" anywhere is treated as a failure.
 */
public class Utility {

    /**
     * All send methods share this one communicator instance, so requests made through one Utility
     * object go through the same connection.
     */
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    /**
     * Parses select replies into a JSONArray for the methods that read rows through this instance.
     * Several other methods use FXMLDocumentController.jsonUtil instead, so two helper instances
     * are in use within this one class.
     */
    JsonUtils jsonUtil = new JsonUtils();
    /**
     * Shows the short error notice that the download methods raise when Sk1fileDownloadRequest
     * reports failure. For those methods this notice is the only sign of a failed download,
     * because they return nothing and throw nothing for it.
     */
    ToastFXMessages toast = new ToastFXMessages();

    // Builds, per series, the number ranges still available: the loaded ("FA") ranges minus the numbers used by the other records.
    public HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> getRangeCertificazioneProdottoFascette(JSONArray array) throws JSONException {
        // Three maps keyed by running counters: map_c holds the "FA" ranges, map_s the range of
        // every other record, and map_fine the free ranges that are returned. Each value is a
        // one-entry map from series to a one-entry map from first to last number, so several
        // ranges of one series never overwrite each other.
        HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> map_c = new HashMap<>();
        HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> map_s = new HashMap<>();
        HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> map_fine = new HashMap<>();
        // caricoc and scaricos number the entries of map_c and map_s in input order. They serve
        // only as unique keys, so two records with the same series and range are both kept.
        int scaricos = 0, caricoc = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String sigla = obj.get("sigla").toString();
            String serie = obj.get("serie").toString();
            // da_numero and a_numero must be integer text, or parseInt below throws
            // NumberFormatException and stops the whole computation. Every field is read with get,
            // so a record without sigla, serie, da_numero or a_numero throws JSONException.
            String da_numero = obj.get("da_numero").toString();
            String a_numero = obj.get("a_numero").toString();
            HashMap<String, HashMap<Integer, Integer>> insie_c = new HashMap<>();
            HashMap<String, HashMap<Integer, Integer>> insie_s = new HashMap<>();
            // Only the exact, case-sensitive sigla "FA" counts as a loaded range. Any other sigla,
            // including "fa", is treated as a range of numbers already used.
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
        // numeri_partenza gets, for each loaded range, the list of every number in it.
        // numeri_eliminare gets, for each pair of a loaded range and a used range of the same
        // series, the numbers they share. Each map is keyed by its own counter, partenz and arr.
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
                    // Expands the loaded range into single numbers, both ends included, so a range
                    // 1..10 yields ten entries. A range whose end is below its start yields an
                    // empty list and later no free range.
                    for (int i = da; i <= a; i++) {
                        lista_int.add(i);
                    }
                    Collections.sort(lista_int);
                    HashMap<String, List<Integer>> sound = new HashMap<>();
                    sound.put(serie_carico, lista_int);
                    numeri_partenza.put(partenz, sound);
                    partenz++;
                    // Each loaded range is compared with every used range. Series are matched by
                    // exact string equality, so "1" and "01" count as different series and their
                    // numbers never cancel each other.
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
                                    // Keeps only the used numbers that fall inside the current
                                    // loaded range. For a load 1..10 and a use 8..12, lista_ints
                                    // becomes 8, 9, 10, and 11 and 12 are left out for this load.
                                    // The double loop runs the product of both range sizes, which
                                    // matters for wide ranges.
                                    for (int k = da_s; k <= a_s; k++) {
                                        for (int i = da; i <= a; i++) {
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
        // Marks every used number as 0 in each loaded list of the same series instead of deleting
        // it. The zeros later split the list into the runs of numbers that are still free.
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
                            // For each used number, every position of the loaded list is checked.
                            // The list keeps its length throughout, so the size read into yu stays
                            // valid for the inner loop.
                            for (int j = 0; j < ds; j++) {
                                int yu = lista_val.size();
                                for (int i = 0; i < yu; i++) {
                                    int carico = lista_val.get(i), cerco = lista_vals.get(j);
                                    if (carico == cerco) {
                                        // Removing and re-inserting at the same index keeps every
                                        // later element where it was, so the positions still to be
                                        // scanned are not shifted by the replacement.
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
        // Scans each marked list and turns runs of nonzero numbers into ranges. For example, a
        // load 1..10 with 4..5 used gives 1,2,3,0,0,6,7,8,9,10, and the scan records 1..3 at the
        // first zero and 6..10 at the last index.
        int isno = 0;
        for (Map.Entry<Integer, HashMap<String, List<Integer>>> entryd : numeri_partenza.entrySet()) {
            Integer keyw = entryd.getKey();
            HashMap<String, List<Integer>> value = entryd.getValue();
            for (Map.Entry<String, List<Integer>> entry : value.entrySet()) {
                String serie = entry.getKey();
                List<Integer> lista_val = entry.getValue();
                // inizio is 1 while a run is open and da holds the run's first number. A zero
                // closes the open run, using the element just before the zero as its end.
                int inizio = 0, da = 0, a = 0;
                int sizer = lista_val.size();
                for (int i = 0; i < sizer; i++) {
                    // At the last position any open run is closed there. A last value of 0 makes
                    // the range end at the previous element; otherwise it ends at the last element
                    // itself. A run is recorded only when da was set and the list has more than
                    // one element.
                    if (i == sizer - 1) {
                        if (i > 0 && da > 0) {
                            inizio = 0;
                            a = lista_val.get(i) == 0 ? lista_val.get(i - 1) : lista_val.get(i);
                            HashMap<Integer, Integer> adder = new HashMap<>();
                            HashMap<String, HashMap<Integer, Integer>> aas = new HashMap<>();
                            adder.put(da, a);
                            aas.put(serie, adder);
                            // Each free range is also printed to standard output, as the series
                            // followed by the {da=a} map.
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
                            // A nonzero value opens a run only when none is open. While a run is
                            // open, later nonzero values are passed over, and only the position
                            // that closes the run matters.
                            da = lista_val.get(i);
                            inizio = 1;
                        }
                    }
                }
            }
        }
        // Keys run from 0 in the order in which ranges were found. A series whose numbers are all
        // used produces no entry, and an input without any "FA" record returns an empty map.
        return map_fine;
    }

    /**
     * The field initialisers create the communicator, JSON helper and toast when the object is
     * built, and the body adds nothing. The declared IOException must still be handled by every
     * caller that creates a Utility.
     */
    public Utility() throws IOException {
    }

    /**
     * Maps 1..26 to the capital letters A..Z by adding 64 to reach their character codes, so 1
     * gives "A" and 3 gives "C". Zero, negative numbers and anything from 27 up give null, which
     * callers must handle.
     */
    public String getCharForNumber(int i) {
        return i > 0 && i < 27 ? String.valueOf((char) (i + 64)) : null;
    }

    /**
     * Reads a semicolon-separated file into a map from its second column to a Product built from
     * the whole row.
     */
    public HashMap<String, Product> importMatrix(String pathname) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(pathname));
            // The first two lines are skipped as headers, so the data must start on the third
            // line. A file with fewer lines simply gives an empty map.
            in.readLine();
            in.readLine();
            HashMap<String, Product> index = new HashMap<>();
            String line;
            while ((line = in.readLine()) != null) {
                // The -1 limit keeps trailing empty columns, so a row ending in ";;" still passes
                // every column to Product. A line without a semicolon has one field, and fields[1]
                // then throws ArrayIndexOutOfBoundsException, which is not caught here.
                String[] fields = line.split(";", -1);
                String codice = fields[1];
                Product prodotto = new Product(fields);
                // A repeated code replaces the earlier row, so the last line carrying that code
                // wins.
                index.put(codice, prodotto);
            }
            return index;
        } catch (FileNotFoundException ex) {
            // A missing file or a read error is printed and turns into null, so callers must test
            // for null as well as for an empty map.
            System.out.println(ex);
            return null;
        } catch (IOException ex) {
            System.out.println(ex);
            return null;
        }
    }

    /**
     * Query for the fifth report page: one row per body line and wine treatment, with category,
     * growing zone, third country and other information. id is joined into the SQL as text; its
     * only caller in this class, printPDFEAD, passes it already reduced to a plain long.
     */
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

    /**
     * Query for the fourth report page: one row per packaging record of the header, with packaging
     * type, number of packages and the seal data.
     */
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

    /**
     * Query for the third report page: one row per body line of the header, with product codes,
     * quantities, weights, degrees, descriptions, and the packaging and treatment columns taken
     * from the joined tables.
     */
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

    /**
     * Query for the second report page: transport mode, carrier and first carrier, joined to every
     * transport detail row of the header, so the page gets one row per transport unit.
     */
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

    /**
     * Query for the first report page: one grouped header row. The message type, destination type,
     * duration unit and transport responsible are shown with descriptions looked up in
     * belbezo_t_014, 015, 002 and 016. The validation date is formatted as day/month/year, or left
     * empty when absent.
     */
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

    /**
     * Builds the five-page report request for one IE815 header, has the server render it, then
     * downloads and opens the result.
     */
    public void printPDFEAD(JasperReport jasperReport, String id) throws JSONException, IOException {
        // tipoStampa ends up as 1, the print type passed to JSONjrMulti below.
        int tipoStampa = 0;
        tipoStampa = 1;
        // Normalises the id through a long: " 0042 " becomes "42". Non-numeric text throws
        // NumberFormatException before any request is sent, so every page query gets digits only.
        String idTestata = String.valueOf(Long.parseLong(id.trim()));
        JSONArray nomeFileJRXML = new JSONArray();
        int pagine = 5;
        // Pages 1 to 5 each get one entry with the template ead815_<page>.jrxml and a single QUERY
        // parameter holding that page's SQL. Every page number in the loop has a query, so all
        // five pages are always included.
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
                // The loop runs exactly once, adding the single QUERY key/value pair the templates
                // receive.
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
        // JSONjrMulti turns the page list into the request text, and the server reply to
        // "JasperConfMultiReport" is taken as the name of the generated file.
        String resp = jasperReport.JSONjrMulti(nomeFileJRXML, tipoStampa, "belbezo_report");
        String nomeFile = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperConfMultiReport#@" + resp);
        // downloadFileTemp skips only a reply exactly equal to "#ERR:". Any other reply, including
        // a longer error text, is requested from the server as a file name.
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }

    /**
     * Excise-code counterpart of checkUtenteAziendaSottoAz: lists the cod_accisa and warehouse
     * pairs the user may access for the company and sub-company.
     */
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
        // A null argument reaches the SQL as the text null inside quotes, so it matches only a
        // stored value "null".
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
        // A server error leaves the list empty. A row without descrizione or cod_accisa, or with a
        // non-numeric mx_nmag, returns null instead and drops the rows already read.
        if (!(data_select.contains("#ERR:"))) {
            res.clear();
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // With cod_accisa "X1", mx_nmag 2 and descrizione "Main", codice is "X1-2" and
                    // the shown text is "Main ( X1-2 )". Every "null" substring of descrizione is
                    // removed first.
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

    /**
     * Loads the icqrf/warehouse pairs the user may access for the company and sub-company. Returns
     * an empty list when the server replies with "#ERR:". Returns null if any row lacks a field or
     * has the wrong type, which drops the rows already read.
     */
    public List<ColumnTableCodiceDescrizione> checkUtenteAziendaSottoAz(String utente, String azienda,String sotto_az) throws JSONException{
        List<ColumnTableCodiceDescrizione> res = new ArrayList<ColumnTableCodiceDescrizione>();

        List <String>tipoSQL=new ArrayList<String>();
        List <String>strSQL=new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List <Boolean>lastID=new ArrayList<Boolean>();
        String data_select = "";

        lastID.add(false);

        // The WHERE conditions on k and g filter on the joined user tables, so only icqrf rows
        // linked to this user through gen_icqrf_conf come back. The gen_ana_clifor join adds the
        // committente's names.
        String sql = "SELECT a.icqrf,a.descrizione,a.cod_committente,a.mx_nmag,h.rag_soc,h.nome,h.cognome FROM gen_t_icqrf_mxmag AS a " +
                " LEFT JOIN gen_icqrf_conf AS b ON a.id=b.id_genicqrf " +
                "LEFT JOIN gen_utenti_conf AS g ON b.id_genutenticonf=g.id " +
                "LEFT JOIN gen_utenti AS k ON g.id_utente=k.id " +
                "LEFT JOIN gen_ana_clifor AS h ON a.cod_committente=h.codice AND a.azienda=h.azienda AND a.sotto_az=h.sotto_az " +
                "WHERE k.username='"+escapeSqlString(utente)+"' AND g.azienda='"+escapeSqlString(azienda)+"' AND g.sotto_az='"+escapeSqlString(sotto_az)+"' ";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);



        // "OFF" is the transaction flag used by the plain select requests in this class.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            res.clear();

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);


            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    // The replace removes every "null" substring, not only a whole null value, so
                    // a real text containing "null" loses that part too.
                    String cod_comm = rec.getString("cod_committente").replace("null", "");
                    String nome = rec.getString("nome").replace("null", "");
                    String cognome = rec.getString("cognome").replace("null", "");
                    String rag_soc = rec.getString("rag_soc").replace("null", "");
                    String adescr = rec.getString("descrizione").replace("null", "");

                    String descr = "";
                    String codice = "";
                    String icqrf = "";

                    // Prefers the company name. If it is empty, the person's name is used, which
                    // gives " " when both name parts are empty as well.
                    if(!rag_soc.equals(""))
                        descr = rag_soc;
                    else
                        descr = nome+" "+cognome;

                    // This tests the raw cod_committente value, not the "null"-stripped copy. A
                    // JSON null therefore takes the else branch and yields a trailing "-" in
                    // codice with an empty cod_comm.
                    if(rec.getString("cod_committente").equals("")){
                        // For example icqrf "A1", mx_nmag 3 and no committente give codice "A1-3".
                        // With committente "C9" it becomes "A1-3-C9".
                        icqrf = adescr+" ( "+rec.getString("icqrf")+"-"+rec.getInt("mx_nmag")+" )";
                        codice = rec.getString("icqrf")+"-"+rec.getInt("mx_nmag");
                    }else{
                        icqrf = adescr+"("+rec.getString("icqrf")+"-"+rec.getInt("mx_nmag")+"-"+descr+")";
                        codice = rec.getString("icqrf")+"-"+rec.getInt("mx_nmag")+"-"+cod_comm;
                    }
                    res.add(new ColumnTableCodiceDescrizione(0, codice, icqrf));

                } catch (JSONException exa) {
                    // A single bad row aborts the whole load with null, so callers must check for
                    // null as well as for an empty list.
                    return  null;
                }
            }

        }

        return  res;
    }

    /**
     * Editable combo box that narrows its items to those whose text starts with what was typed,
     * ignoring case. The full item list is captured once at construction, so items added to the
     * combo box later are never offered.
     */
    public class AutoCompleteComboBoxListenerJFX<T> implements EventHandler<KeyEvent> {

        /**
         * The combo box whose editor is watched. handle replaces its items on each key release, so
         * its item list changes while the user types.
         */
        private JFXComboBox<T> comboBox;
        /**
         * The full item list kept from construction. Filtering always starts from this list, so
         * deleting typed characters brings back items an earlier filter had removed.
         */
        private ObservableList<T> data;
        /**
         * Set by BACK_SPACE and DELETE so that the next moveCaret uses the saved caretPos.
         * moveCaret clears it again after one use.
         */
        private boolean moveCaretToPos = false;
        private int caretPos;

        /**
         * Package-private, so instances are made from inside this package, one per combo box.
         * Creating one makes the combo editable and installs both key handlers at once.
         */
        AutoCompleteComboBoxListenerJFX(JFXComboBox<T> comboBox) {
            this.comboBox = comboBox;
            data = comboBox.getItems();

            this.comboBox.setEditable(true);
            // Hides the popup on every key press. handle() reopens it on key release only when
            // matches remain.
            this.comboBox.setOnKeyPressed(event -> comboBox.hide());
            this.comboBox.setOnKeyReleased(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handle(KeyEvent event) {

            // UP and DOWN only move the caret to the end and, for DOWN, open the popup. They
            // return before the filter runs, so moving through the list with the arrows does not
            // rebuild it.
            if (event.getCode() == KeyCode.UP) {
                // caretPos -1 tells moveCaret to put the caret at the end of the text instead of
                // at a saved position.
                caretPos = -1;
                moveCaret(comboBox.getEditor().getText().length());
                return;
            } else if (event.getCode() == KeyCode.DOWN) {
                if (!comboBox.isShowing()) {
                    comboBox.show();
                }
                caretPos = -1;
                moveCaret(comboBox.getEditor().getText().length());
                return;
            } else if (event.getCode() == KeyCode.BACK_SPACE) {
                moveCaretToPos = true;
                // Saves the caret so that, after the filter rewrites the editor text, the caret
                // goes back where the deletion happened rather than jumping to the end.
                caretPos = comboBox.getEditor().getCaretPosition();
            } else if (event.getCode() == KeyCode.DELETE) {
                moveCaretToPos = true;
                caretPos = comboBox.getEditor().getCaretPosition();
            }

            if (event.getCharacter().matches("[a-z]")) {
                // Upper-cases the value through String.valueOf, so a null value becomes "NULL".
                // The cast assumes T is String.
                comboBox.setValue((T) String.valueOf(comboBox.getValue()).toUpperCase());
            }

            // Navigation keys and Ctrl chords return before filtering so they do not reset the
            // item list or move the caret.
            if (event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.LEFT
                    || event.isControlDown() || event.getCode() == KeyCode.HOME
                    || event.getCode() == KeyCode.END || event.getCode() == KeyCode.TAB) {
                return;
            }

            // Keep only the items that start with the typed text
            ObservableList<T> list = FXCollections.observableArrayList();
            // Matching is a case-insensitive prefix test on String.valueOf(item): typing "ba"
            // keeps "Banco" and "BARCA" but not "Alba".
            for (T aData : data) {
                if (String.valueOf(aData).toLowerCase().startsWith(comboBox.getEditor().getText().toLowerCase())) {
                    list.add(aData);
                }
            }
            // The text is read before setItems, because replacing the items can change the editor
            // text. It is then written back.
            String t = comboBox.getEditor().getText();

            comboBox.setItems(list);
            comboBox.getEditor().setText(t);
            // Without a BACK_SPACE or DELETE in this event, caretPos is reset to -1, so the caret
            // goes to the end of the text.
            if (!moveCaretToPos) {
                caretPos = -1;
            }
            moveCaret(t.length());
            // The popup is shown only when something matches; with no match it stays hidden after
            // the key press closed it.
            if (!list.isEmpty()) {
                comboBox.show();
            }
        }

        /**
         * Puts the caret at textLength when caretPos is -1, and at the saved position otherwise.
         */
        private void moveCaret(int textLength) {
            if (caretPos == -1) {
                comboBox.getEditor().positionCaret(textLength);
            } else {
                comboBox.getEditor().positionCaret(caretPos);
            }
            // The saved position is used for a single move only, then cleared.
            moveCaretToPos = false;
        }

    }

    /**
     * The dialog is opened on the JavaFX thread, so this may be called from any thread. The future
     * completes with null if the user cancels.
     */
    public static void openDialogSave(final Stage stage, CompletableFuture<File> future) {
        Platform.runLater(() -> {
            FileChooser fileChooser = new FileChooser();

            // showSaveDialog blocks on the FX thread until the user chooses. The chosen File, or
            // null, then completes the future, so a caller waiting on another thread resumes.
            future.complete(fileChooser.showSaveDialog(stage));
        });
    }

    /**
     * Drops and recreates the per-user temporary import table, leaving it empty. JSON errors are
     * printed and swallowed, and a server error reply is ignored, so callers get no sign of
     * failure.
     */
    public void cancellaTMPDoc(String utente) {
        // The whole drop-and-create script goes in one request and is built with the shared util
        // instance and the "OFF" flag.
        try {
            String[] res = new String[1];

            List <String>tipoSQL=new ArrayList<String>();
            List <String>strSQL=new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
            List <Boolean>lastID=new ArrayList<Boolean>();

            String sql = "";
            String data_select = "";

            String [][] tipo_ins=null;
            String [][] valore=null;
            HashMap<String, String> hashSystemInfo = new HashMap<String, String>();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            int iterator = 0;

            lastID.add(false);

            // Recreates the current user's temporary document import table
            String tmpTable = quoteSqlIdentifier("belbezo_t_tmp_importdoc_"+FXMLDocumentController.GLOBAL_UTENTE);
            // The table name carries the current user from GLOBAL_UTENTE, not the utente
            // parameter, so each user drops and recreates only their own table. Both statements go
            // in one request string, so the server side must accept several statements at once.
            sql = "DROP TABLE IF EXISTS "+tmpTable+";\n" +
                    "CREATE TABLE "+tmpTable+" (\n" +
                    "  utente varchar(100) DEFAULT NULL,\n" +
                    "  azienda varchar(10) DEFAULT NULL,\n" +
                    "  sotto_az varchar(15) DEFAULT NULL,\n" +
                    "  sigla varchar(2) DEFAULT NULL,\n" +
                    "  serie smallint(2) DEFAULT NULL,\n" +
                    "  numero int(6) DEFAULT NULL,\n" +
                    "  data date DEFAULT NULL,\n" +
                    "  cod_clifor varchar(9) DEFAULT NULL,\n" +
                    "  num_crea_riga int(10) DEFAULT NULL,\n" +
                    "  trasformato tinyint(1) DEFAULT '0',\n" +
                    "  codice_articolo varchar(60) DEFAULT NULL,\n" +
                    "  qta decimal(22,5) DEFAULT '0.00000',\n" +
                    "  conf decimal(22,5) DEFAULT NULL,\n" +
                    "  cod_accisa varchar(20) DEFAULT NULL,\n" +
                    "  ordinamento int(100) DEFAULT '1'\n" +
                    ") ENGINE=InnoDB DEFAULT CHARSET=latin1;";
            strSQL.add(sql);
            // This request is sent with type "selectRS", not "select", and the result is not read,
            // so only the presence of "#ERR:" matters here.
            tipoSQL.add("selectRS");
            lenghtBidimensionalArray.add(0);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {

            }

        } catch (JSONException ex) {
            // Only JSON building errors reach this catch, and they are printed to standard output.
            System.out.println(ex.toString());
        }
    }

    /**
     * Sends a carrier-cancellation list and, when a transmission id comes back, checks its outcome
     * at once.
     */
    public String cancellaTrasp(JSONObject json,String tipoInvio) throws JSONException{
        // The list size is passed as the total number of sends. A json without a "lista" array
        // throws JSONException before anything is sent.
        JSONArray js = json.getJSONArray("lista");
        // Goes through FXMLDocumentController.util, the shared Utility, rather than this object.
        // sendCancTrasp returns "" on an error reply, so the check below then skips the
        // verification.
        String id_trasmissione = FXMLDocumentController.util.sendCancTrasp(tipoInvio,json, "CancTrasSiRPV",String.valueOf(js.length()));
        // The transmission is checked only when the reply is neither an error nor empty. The raw
        // reply, including an error text, is still returned to the caller.
        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            // verificaTrasmissione reads the transmission status and stores its counts in
            // gen_t_invii through updateTrasmissione. The table rows it returns are dropped here.
            verificaTrasmissione(tipoInvio,id_trasmissione,"CancTrasSiRPV");
        }
        return id_trasmissione;
    }

    /**
     * Same flow as cancellaTrasp for subject cancellations. The command name CancSoggSiRPV serves
     * both as the recorded operation and as the key for the status check.
     */
    public String cancellaSogg(JSONObject json,String tipoInvio) throws JSONException{
        JSONArray js = json.getJSONArray("lista");
        String id_trasmissione = FXMLDocumentController.util.sendCancSoggetto(tipoInvio,json, "CancSoggSiRPV",String.valueOf(js.length()));
        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            verificaTrasmissione(tipoInvio,id_trasmissione,"CancSoggSiRPV");
        }
        return id_trasmissione;
    }

    /**
     * Sends new or changed subjects through the five-argument sendSoggetto, then verifies the
     * transmission with SoggSiRPV.
     */
    public String invioSogg(String tipooperazione,JSONObject json,String tipoInvio) throws JSONException{
        JSONArray js = json.getJSONArray("lista");
        // The operation recorded by insertInvio is the fixed text "SoggSiRPV", and the number of
        // "lista" entries becomes nrinviitot.
        String id_trasmissione = FXMLDocumentController.util.sendSoggetto(tipoInvio,tipooperazione,"SoggSiRPV", json,String.valueOf(js.length()));

        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            verificaTrasmissione(tipoInvio,id_trasmissione,"SoggSiRPV");
        }
        return id_trasmissione;
    }

    /**
     * Carrier counterpart of invioSogg. It sends through the five-argument sendTrasportatore and
     * verifies with TrasSiRPV.
     */
    public String invioTrasp(String tipooperazione,JSONObject json,String tipoInvio) throws JSONException{

        JSONArray js = json.getJSONArray("lista");
        String id_trasmissione = FXMLDocumentController.util.sendTrasportatore(tipoInvio,tipooperazione,"TrasSiRPV", json,String.valueOf(js.length()));
        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            verificaTrasmissione(tipoInvio,id_trasmissione,"TrasSiRPV");
        }
        return id_trasmissione;
    }

    /**
     * Vineyard counterpart of invioSogg. sendVigne derives test or real from tipoInvio, and
     * verificaTrasmissione then uses the single GetVigneSiRPV command with a test flag.
     */
    public String invioVigna(String tipooperazione,JSONObject json,String tipoInvio) throws JSONException{
        JSONArray js = json.getJSONArray("lista");
        String id_trasmissione = FXMLDocumentController.util.sendVigne(tipoInvio,tipooperazione,"VigneSiRPV", json,String.valueOf(js.length()));
        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            verificaTrasmissione(tipoInvio,id_trasmissione,"VigneSiRPV");
        }
        return id_trasmissione;
    }

    /**
     * Lists the subject codes registered on the service for the current company, sub-company and
     * icqrf.
     */
    public List<String> getCodiciSoggSIAN(String tipo) throws JSONException{
        List<String> listas = new ArrayList<String>();

        String data_select = "";
        // Any tipo containing "test", ignoring case, goes to the test service. Every other value
        // goes to the real service.
        if(tipo.toLowerCase().contains("test"))
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"TESTVisSoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF);
        else
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"VisSoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF);

        if(!data_select.contains("#ERR:")){
            // A non-error reply must be a JSON object with codice, messaggio and lista, or
            // JSONException propagates. Codes come back in reply order, and a server error gives
            // an empty list.
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();

            // getJSONArray throws when "lista" is missing, so the null check below never fires on
            // that path.
            JSONArray lista = rec.getJSONArray("lista");
            String codiceSogg ="";
            if(lista!=null){
                int ch = 0;
                for(int j=0;j<lista.length();j++){

                    JSONObject obj = lista.getJSONObject(j);
                    // getString requires each entry's codice to be present as a string. Duplicate
                    // codes are kept.
                    codiceSogg = obj.getString("codice");

                    listas.add(codiceSogg);
                }
            }
        }
        return listas;
    }

    /**
     * Carrier counterpart of getCodiciSoggSIAN.
     */
    public List<String> getCodiciTraspSIAN(String tipo) throws JSONException{
        List<String> listas = new ArrayList<String>();

        String data_select = "";
        // The rule here is the reverse of getCodiciSoggSIAN: only a tipo containing "REALE" goes
        // to the real service, and everything else goes to the test one.
        if(tipo.toUpperCase().contains("REALE"))
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"VisTrasSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@");
        else
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"TESTVisTrasSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@");

        // The request ends with an extra "#@" and so carries an empty trailing field, unlike the
        // subject listing. The reply is then read exactly as getCodiciSoggSIAN reads its own.
        if(!data_select.contains("#ERR:")){
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();

            JSONArray lista = rec.getJSONArray("lista");
            String codiceSogg ="";
            if(lista!=null){
                int ch = 0;
                for(int j=0;j<lista.length();j++){

                    JSONObject obj = lista.getJSONObject(j);
                    codiceSogg = obj.getString("codice");

                    listas.add(codiceSogg);
                }
            }
        }
        return listas;
    }

    /**
     * Returns true only when the server reply has no "#ERR:" and parses as a JSON object.
     * nrinviitot is not used. The empty field between the two "#@" separators is part of the
     * request format.
     */
    public boolean generaNumeroProgressivo(JSONObject json,String nrinviitot) throws JSONException{
        String request = "";
        boolean ret = false;
        request = "generaProgressivoOperSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@#@"+json.toString();
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,request);
        if(!data_select.contains("#ERR:")){
            JSONObject rec = new JSONObject(data_select);
            ret = true;
        }
        return ret;
    }

    /**
     * Sends operations to the live or test operation service, with the creaFile flag appended as
     * "true" or "false" after the JSON.
     */
    public String sendOperazioniProva(String tipoInvio, String tipooperazione, String operazione, JSONObject json,String nrinviitot,boolean creaFile) throws JSONException{
        String request = "";
        String id_trasmissione = "";
        // Only an exact "REALE", ignoring case, selects the real service. Any other value sends to
        // the test one.
        if(tipoInvio.toUpperCase().equals("REALE"))
            request = "sendOperSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@"+tipooperazione+"#@"+json.toString()+"#@"+String.valueOf(creaFile);
        else
            request = "TESTsendOperSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@"+tipooperazione+"#@"+json.toString()+"#@"+String.valueOf(creaFile);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,request);
        if(!data_select.contains("#ERR:")){
            // This reply names the id "idTrasmissione", while sendVaso and similar methods read
            // "id_trasmissione". A reply without codice or idTrasmissione throws JSONException
            // before anything is recorded.
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            id_trasmissione = rec.get("idTrasmissione").toString();

            // A successful send is recorded with insertInvio. On an error, the error text itself
            // is returned in place of the transmission id.
            insertInvio(id_trasmissione,codice,"",tipoInvio,operazione,nrinviitot,"",null);
        }else{
            id_trasmissione = data_select;
        }
        return id_trasmissione;
    }

    /**
     * Builds {"lista":[{"id":...},...]} in list order. An empty list gives an empty "lista" array.
     */
    public JSONObject makeJSONOperIDS(List<String> lista) throws JSONException{

        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();
        for(int i=0;i<lista.size();i++){
            JSONObject objTestata = new JSONObject();

            objTestata.put("id", lista.get(i));
            arrayGeneral.put(objTestata);

        }
        mainObj.put("lista", arrayGeneral);
        return mainObj;
    }

    /**
     * True when any matching system_information row has mdlcnf above zero. It is false when there
     * are no rows or the server replies with an error. A non-numeric value throws
     * NumberFormatException.
     */
    public boolean getModuloConf(String azienda, String icqrf) throws JSONException {
        boolean ret = false;
        List <String>tipo=new ArrayList<String>();
        List <String>strSQL=new ArrayList<String>();
        List <Boolean>last_ID=new ArrayList<Boolean>();

        tipo.add("select");
        String res = "";
        // azienda and icqrf go through escapeSqlString, which doubles quotes. The later getModulo
        // methods use sqlString, which escapes quotes with a backslash instead.
        String sql = "SELECT mdlcnf FROM system_information  WHERE azienda='"+escapeSqlString(azienda)+"' AND icqrf='"+escapeSqlString(icqrf)+"' ";
        strSQL.add(sql);
        last_ID.add(false);

        String strd =  FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i=0;i<arrayJson.length();i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String  mdlcnf = onj.get("mdlcnf").toString();

                    // Rows are combined with OR: one positive row is enough, and later zero rows
                    // do not reset ret.
                    if(Integer.parseInt(mdlcnf) > 0)
                        ret = true;
                }
            }
        } else
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        return ret;
    }

    /**
     * Same rule as getModuloConf, but for the mdlvv column.
     */
    public boolean getModuloMVV(String azienda, String icqrf) throws JSONException {
        boolean ret = false;
        List <String>tipo=new ArrayList<String>();
        List <String>strSQL=new ArrayList<String>();
        List <Boolean>last_ID=new ArrayList<Boolean>();

        tipo.add("select");
        String res = "";
        String sql = "SELECT mdlvv FROM system_information  WHERE azienda='"+escapeSqlString(azienda)+"' AND icqrf='"+escapeSqlString(icqrf)+"' ";
        strSQL.add(sql);
        last_ID.add(false);

        String strd =  FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i=0;i<arrayJson.length();i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String  mdlvv = onj.get("mdlvv").toString();

                    if(Integer.parseInt(mdlvv) > 0)
                        ret = true;
                }
            }
        } else
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        return ret;
    }

    private static String escapeSqlString(String value) {
        // Escapes backslash before doubling quotes so the backslashes added for quotes are not
        // escaped again; e.g. O'Neil becomes O''Neil and a\' becomes a\\''. A null value becomes
        // the literal text "null", not SQL NULL.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    private static String quoteSqlIdentifier(String name) {
        // Wraps the name in backticks and doubles any backtick inside it, so a name like a`b
        // becomes `a``b` and stays one identifier. A null name becomes `null`.
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * Escapes a value for a quoted SQL literal by doubling backslashes and putting a backslash
     * before each quote, so O'Neil becomes O\'Neil. A null input returns null, which string
     * concatenation then writes as null between the quotes.
     */
    private static String sqlString(String value)
    {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * True when any system_information row of the company and icqrf has mdldbext above 0. It is
     * false when no row matches or the server replies with "#ERR:", which is logged.
     */
    public boolean getModuloDBEXT(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        // sqlString keeps a quote inside azienda or icqrf from ending the SQL literal early.
        String str="SELECT mdldbext FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdlvv = onj.get("mdldbext").toString();
                    // parseInt throws NumberFormatException on a non-integer or empty value, and
                    // that exception leaves the method.
                    if(Integer.parseInt(mdlvv)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:getModuloDBEXT - " + FXMLDocumentController.GLOBAL_UTENTE + " - getModuloDBEXT()" + data_select);
        }
        return ret;
    }

    /**
     * Same check as getModuloDBEXT for the mdli column: true when any matching row holds a
     * positive integer, and false with no rows or an error reply.
     */
    public boolean getModuloImport(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT mdli FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdli = onj.get("mdli").toString();
                    if(Integer.parseInt(mdli)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            // The error is logged under the class and method text used by getModuloConf, not this
            // method's name, so log searches must use that text.
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

    /**
     * Same check for the mdlvinificazione column, with the same error logging.
     */
    public boolean getModuloVinificazione(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT mdlvinificazione FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdli = onj.get("mdlvinificazione").toString();
                    if(Integer.parseInt(mdli)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

    /**
     * Same check for the mdlfasc column, with the same error logging.
     */
    public boolean getModuloFascette(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT mdlfasc FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdli = onj.get("mdlfasc").toString();
                    if(Integer.parseInt(mdli)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

    /**
     * Same check for the mdllibrosoci column, with the same error logging.
     */
    public boolean getModuloLibroSoci(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT mdllibrosoci FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdli = onj.get("mdllibrosoci").toString();
                    if(Integer.parseInt(mdli)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

    /**
     * Checks whether the licence of the company and icqrf is still in force, using the contract
     * date and the prg number of days held in system_information.
     */
    public boolean getLicenzaCorretta(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        // days is the contract date plus prg days, minus today. With a contract 10 days ago and
        // prg 30, days is 20 and the check passes; with prg 5 it is -5 and fails. A null dtp_ctr
        // becomes 0, the Unix epoch, so days is negative unless prg is very large.
        String str="SELECT DATE(FROM_UNIXTIME(dtp_off)) AS data_offline,DATE(FROM_UNIXTIME(IFNULL(dtp_ctr,0))) AS data_contratto,\n"+
        "DATEDIFF(DATE_ADD(DATE(FROM_UNIXTIME(IFNULL(dtp_ctr,0))), INTERVAL prg DAY),DATE(NOW())) AS days,DATE(NOW()) AS oggi,prg FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    // Unlike the getModulo checks, each row overwrites ret, so when several rows
                    // match, the last one decides.
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String data_offline = onj.get("data_offline").toString();
                    String data_contratto = onj.get("data_contratto").toString();
                    String days = onj.get("days").toString();
                    String oggi = onj.get("oggi").toString();
                    String prg = onj.get("prg").toString();
                    // days left until the contract date plus prg days expires
                    if(Integer.parseInt(days)>=0)
                    {
                      ret=true;
                    }
                    else
                    {
                      ret=false;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

    /**
     * Excise-code version of getLicenzaCorretta. It reads system_information_ac by cod_accisa with
     * the same days rule.
     */
    public boolean getLicenzaCorrettaBelbezo(String azienda,String cod_accisa) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT DATE(FROM_UNIXTIME(dtp_off)) AS data_offline,DATE(FROM_UNIXTIME(IFNULL(dtp_ctr,0))) AS data_contratto,\n"+
        "DATEDIFF(DATE_ADD(DATE(FROM_UNIXTIME(IFNULL(dtp_ctr,0))), INTERVAL prg DAY),DATE(NOW())) AS days,DATE(NOW()) AS oggi,prg FROM system_information_ac  WHERE azienda='"+sqlString(azienda)+"' AND cod_accisa='"+sqlString(cod_accisa)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String data_offline = onj.get("data_offline").toString();
                    String data_contratto = onj.get("data_contratto").toString();
                    String days = onj.get("days").toString();
                    String oggi = onj.get("oggi").toString();
                    String prg = onj.get("prg").toString();
                    if(Integer.parseInt(days)>=0)
                    {
                      ret=true;
                    }
                    else
                    {
                      ret=false;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

    /**
     * True when the product code has at least one component row for the current company and
     * sub-company. An error reply gives false, the same as no components.
     */
    public boolean getIfComponenteMX(String codiceMX) throws JSONException {
     boolean ret=false;

     List<String> tipoSQL=new ArrayList<String>();
     List<String> strSQL=new ArrayList<String>();
     List<Boolean> lastID=new ArrayList<Boolean>();
     List<Integer> lenghtBidimensionalArray=new ArrayList<>();
    
     String strJson="";
     String data_select="";

     tipoSQL=new ArrayList<String>();
     strSQL=new ArrayList<String>();
     lastID=new ArrayList<Boolean>();
     lastID.add(false);
     String codice_componente_mx="";
     String qta_form="";

     tipoSQL.add("select");
     String iva="";
     String um="",cod_alt="";
     // codiceMX goes through sqlString, while the company fields are joined as they stand.
     strSQL.add("SELECT codice_comp_mx,qta_form FROM gen_tipo_vino_ana_mx_comp WHERE codice_pf_mx='"+sqlString(codiceMX)+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
     strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
     data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

     if(!data_select.contains("#ERR:")) {
          // A reply of exactly "[]" counts as no components without parsing it.
          if(!data_select.equals("[]")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                if (arrayJson.length() > 0){
                    ret=true;
                }
          }
     }
     else
     {
          ret=false;
     }
    return ret;
  }

    /**
     * Deletes the listed documents one at a time and stops at the first reply containing "#ERR",
     * which it returns. Documents deleted before that stay deleted.
     */
    public String deleteDocMX(List<String> docsMX)throws JSONException, IOException, IOException{
        String res="";
       


        for (int i = 0; i < docsMX.size(); i++) {
            String[] si= new String[1] ;
            int[] se= new int[1];
            int[] nu= new int[1];
            String[] da= new String[1];
            String[] cl= new String[1];

            // each entry is sigla|serie|numero|yyyyMMdd
            String[] h=docsMX.get(i).split("\\|");
       
            si[0]=h[0];
            // serie and numero may arrive in decimal form: floor turns "1.0" into 1 and "15.7"
            // into 15.
            se[0]=(int)Math.floor(Double.parseDouble(h[1]));
            nu[0]=(int)Math.floor(Double.parseDouble(h[2]));
            // h[3] must hold at least eight characters of yyyyMMdd, which are turned into
            // yyyy-MM-dd. An entry with fewer than four parts, or a shorter date, throws.
            String anno=h[3].substring(0, 4);
            String mese=h[3].substring(4, 6);
            String gg=h[3].substring(6, 8);
            da[0]=anno+"-"+mese+"-"+gg;
            cl[0]="";
            
            // Each call carries one-element arrays with an empty customer field.
            res = sk1Comm.deleteDocMexal(si, se, nu, da, cl);
            if(res.contains("#ERR")){
                return res;
            }
        }
        
        // Returns the last reply when every deletion passes, or "" for an empty list.
        return res;
    }

    /**
     * Reads the VAT code of an article for the current company, sub-company, icqrf and
     * committente.
     */
    public String getIvaArtMexal(String codiceTipoVino) throws JSONException{

          // The starting "0" is what callers get when no row matches.
          String ret ="0";
          List<String> tipoSQL=new ArrayList<String>();
          List<String> strSQL=new ArrayList<String>();
          List<Integer> lenghtBidimensionalArray=new ArrayList<>();
          List<Boolean> lastID=new ArrayList<Boolean>();
     
          String strJson="";
          JSONArray arrayJson;

          String data_select="";
          tipoSQL.add("select");
          strSQL.add("SELECT IFNULL(iva,'') AS iva FROM gen_tipo_vino_ana_mx WHERE codice='"+sqlString(codiceTipoVino)+"'  AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ");
          lastID.add(false);
          // This read uses the "ON" transaction flag and the communicator and JSON helper held by
          // FXMLDocumentController, not this object's fields.
          strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
          if(!data_select.contains("#ERR:"))
           {
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
      
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                       
                            // With several rows the last iva wins, and IFNULL turns a missing
                            // value into "".
                            ret = "" + rec.get("iva").toString();
                     
                       
                    }
                    catch (JSONException ex) {ret= "#ERR:"+ex.toString();}
                }
            }
            else
            {
               // The error reply is wrapped again, so the result starts with "#ERR:" and still
               // contains the server text.
               ret="#ERR:"+data_select;
            }
          return ret;
    }

    /**
     * Excise-code variant reading gen_ana_belbezo_articoli_mx, with cod_accisa matched against
     * GLOBAL_ICQRF. Results follow the same rules as getIvaArtMexal.
     */
    public String getIvaArtMexalBelbezo(String codiceTipoVino) throws JSONException{

          String ret ="0";
          List<String> tipoSQL=new ArrayList<String>();
          List<String> strSQL=new ArrayList<String>();
          List<Integer> lenghtBidimensionalArray=new ArrayList<>();
          List<Boolean> lastID=new ArrayList<Boolean>();

          String strJson="";
          JSONArray arrayJson;

          String data_select="";
          tipoSQL.add("select");
          strSQL.add("SELECT IFNULL(iva,'') AS iva FROM gen_ana_belbezo_articoli_mx WHERE codice='"+sqlString(codiceTipoVino)+"'  AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"' ");
          lastID.add(false);
          strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
          if(!data_select.contains("#ERR:"))
           {
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                            ret = "" + rec.get("iva").toString();


                    }
                    catch (JSONException ex) {ret= "#ERR:"+ex.toString();}
                }
            }
            else
            {
               ret="#ERR:"+data_select;
            }
          return ret;
    }

    /**
     * Expands a product into one document line per component for the bulk quantity qta_sfuso. The
     * quantity of each line comes from the component's rule.
     */
    public List<HashMap<String, String>> DBP(String prodotto,double qta_sfuso) throws JSONException,IOException {
        List<HashMap<String, String>> ret=new ArrayList<>();
        double serie=0,numero=0;
        int cod_causale=0;
        String data="",cli="";
        double mag_a=0,mag_da=0;
        String sotto_az="";
        double cod_pagamento=0;
        String magazzino=FXMLDocumentController.GLOBAL_MAGAZZINO;
        serie=1;
        numero=0;
        cod_causale=0;
        cli="";
        // GLOBAL_MAGAZZINO must be integer text, or parseInt throws. The value travels as double
        // text such as "3.0".
        mag_da=Integer.parseInt(magazzino);
        mag_a=0;
        cod_pagamento=0;
        sotto_az=FXMLDocumentController.GLOBAL_SOTTOAZZ;


        // Each element is read as a "|"-separated line: component code, unit, quantity rule and
        // VAT code, in that order.
        List<String> pipeMX=sk1Comm.getDBP(prodotto);

        HashMap<String,String> mapper=new HashMap<>();
        double valore_norm=qta_sfuso;
        if(pipeMX.size()>0){
            for (int j = 0; j < pipeMX.size(); j++) {
                mapper=new HashMap<>();
                // Lines carrying "#ERR" are skipped, and so are components for which
                // checkIfProdottoExist returns true.
                if(!pipeMX.get(j).contains("#ERR")){
                    String[] ar=pipeMX.get(j).split("\\|",-1);
                    if(!FXMLDocumentController.ricerca.checkIfProdottoExist(ar[0])){
                        // A decimal comma is accepted: "0,75" becomes "0.75" before it is parsed.
                        String valQta=ar[2].trim();
                        valQta=valQta.replace(",", ".");
                        double qta_art=0.00;
                        // "V/n" divides the bulk quantity by n rounding up, "V*n" multiplies it; a plain number is a factor
                        if(valQta.toUpperCase().contains("V")) {
                            if ( valQta.toUpperCase().contains("V")) {
                                // With bulk quantity 100, "V/6" gives ceil(16.67) = 17 and "V*2"
                                // gives 200. A rule with V but with neither / nor * leaves qta_art
                                // at 0.
                                if (valQta.contains("/")) {
                                    String qtativo = valQta.substring((valQta.indexOf("/") + 1), valQta.length());
                                    double rte = valore_norm/ Double.parseDouble(qtativo);
                                    qta_art = Math.ceil(rte);

                                } else if (valQta.contains("*")) {
                                    String qtativo = valQta.substring((valQta.indexOf("*") + 1), valQta.length());
                                    qta_art = valore_norm * Double.parseDouble(qtativo);
                                }
                            }
                        }
                        else
                        {
                            // A plain number multiplies the bulk quantity: "0.75" with 100 gives
                            // 75.0. Non-numeric text throws NumberFormatException.
                            Double vaf=(Double.valueOf(valQta) * valore_norm);
                            qta_art= vaf;

                        }
                        mapper.put("tipo_riga","R");
                        mapper.put("cod_art",ar[0]);
                        mapper.put("descrizione","");
                        mapper.put("sconto","0");
                        mapper.put("riga_desc","");
                        mapper.put("um",ar[1]);
                        mapper.put("iva",ar[3]);
                        // The price is fixed at "1" here, and the warehouse values are double text
                        // such as "3.0" and "0.0".
                        mapper.put("prz","1");
                        // The quantity is double text, so 17 becomes "17.0".
                        mapper.put("qta",qta_art+"");
                        mapper.put("magr_da",String.valueOf(mag_da));
                        mapper.put("magr_a",String.valueOf(mag_a));
                        mapper.put("lotto","");
                        mapper.put("lotto_qta","0");
                        mapper.put("controp_articolo","");
                        mapper.put("controp_iva","");
                        ret.add(mapper);
                    }
                }
            }
        }
        
        return ret;
    }

    /**
     * Metodo che invia un documento a MEXAL con le righe dei prodotti indicati
     */
    public String createDocMX(String data_oper, List<Double> qta, List<String> cod_prod,
        String sigla, String tipo_mov, String nota, List<String> lotto_cod, List<String> iva_prod,
        List<Double> lotto_cod_qta, int id_oper, boolean collegamento_wbsmexallotti, boolean mexal_dbp,
        String cod_cli, String magazzino,String numero_) throws JSONException, IOException, IOException {

        // Fixed settings for every document made here: payment code 1, put type 1, series 1,
        // causale 0 and no printing.
        String res="";
        int cod_pag=1;
        int tipo_put=1;
        double serie=1;
        // numero_ and magazzino must parse as numbers; a non-numeric or null value throws before
        // anything is sent.
        double numero=Double.parseDouble(numero_);
        int cod_causale=0;
        double mag_da=Double.parseDouble(magazzino);
        double mag_a=0;
        String sotto_az=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        int stampa=0;

        List<HashMap<String,String>> map = new ArrayList<>();
        HashMap<String,String> mapper = new HashMap<>();

        String codice="",lotto="",lotto_qta="0",um="",descrizione="",prz="0";
        String note=nota;

        // cod_prod drives the loop, so qta, iva_prod and, when lots are linked, lotto_cod and
        // lotto_cod_qta must have at least as many entries, or get(i) throws
        // IndexOutOfBoundsException.
        for(int i=0;i<cod_prod.size();i++){

            if(mexal_dbp){
                // With mexal_dbp set, the lines for this product come from DBP and are added to the
                // list built so far; the lot lists and iva_prod are not read in this branch.
                map.addAll(DBP(cod_prod.get(i),qta.get(i)));
            }else{
                if(collegamento_wbsmexallotti){
                    lotto=lotto_cod.get(i);
                    // The lot quantity goes out as Double.toString text, so 12 becomes "12.0".
                    lotto_qta=lotto_cod_qta.get(i).toString();
                }else{
                    lotto="";
                    lotto_qta="0";
                }

                // A fresh map per row is needed because the list keeps references; reusing one map
                // would make every row show the last product's values.
                mapper = new HashMap<>();
                mapper.put("tipo_riga","R");
                mapper.put("cod_art",(cod_prod.get(i)));
                mapper.put("descrizione",descrizione);
                mapper.put("sconto","0");
                mapper.put("riga_desc","");
                mapper.put("um",um);
                mapper.put("iva",iva_prod.get(i));
                mapper.put("prz",prz);
                mapper.put("qta",(qta.get(i).toString()));
                // The warehouse numbers are sent as double text, so magazzino "3" becomes "3.0" in
                // magr_da and magr_a.
                mapper.put("magr_da",String.valueOf(mag_da));
                mapper.put("magr_a",String.valueOf(mag_a));
                mapper.put("lotto",lotto);
                mapper.put("lotto_qta",lotto_qta);
                mapper.put("controp_articolo","");
                mapper.put("controp_iva","");
                map.add(mapper);
            }
        }

        // putDocDBMXS receives all the rows in one call, with the customer, the note and the
        // source warehouse. Its reply goes into the returned string, or is returned unchanged when
        // it contains "#ERR".
        String ret=sk1Comm.putDocDBMXS(tipo_mov,tipo_put, sigla, serie, numero, data_oper, cod_causale,
        cod_cli, note, mag_da, mag_a, cod_pag, sotto_az, map, stampa);

        // Any reply containing "#ERR" is returned unchanged to the caller; otherwise the caller
        // gets sigla|serie|returned number|date|movement|causale|warehouse.
        if(!ret.contains("#ERR")){
            // serie and mag_da are doubles, so with sigla "BC", reply "15", date "2024-01-10",
            // tipo_mov "S" and warehouse 3 the result is "BC|1.0|15|2024-01-10|S|0|3.0".
            String sty=sigla+"|"+serie+"|"+ret+"|"+data_oper+"|"+tipo_mov+"|"+cod_causale+"|"+mag_da;
            res=sty;
        }else{
            res=ret;
        }

        return res;
    }

    /**
     * Metodo che invia un documento a MEXAL con le righe dei prodotti indicati,
     * usando la serie passata
     */
    public String createDocMXBelbezo(String data_oper, List<Double> qta, List<String> cod_prod,
            String sigla, String tipo_mov, String nota, List<String> lotto_cod,List<String> iva_prod,
            List<Double> lotto_cod_qta, int id_oper, boolean collegamento_wbsmexallotti, boolean mexal_dbp,
            String cod_cli, String magazzino, String numero_,double serie) throws JSONException, IOException, IOException {

        // Same as createDocMX, except that the series comes from the caller and the customer code
        // is appended to the returned string.
        String res="";
        int cod_pag=1;
        int tipo_put=1;
        double numero=Double.parseDouble(numero_);
        int cod_causale=0;
        double mag_da=Double.parseDouble(magazzino);
        double mag_a=0;
        String sotto_az=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        int stampa=0;

        List<HashMap<String,String>> map = new ArrayList<>();
        HashMap<String,String> mapper = new HashMap<>();

        String codice="",lotto="",lotto_qta="0",um="",descrizione="",prz="0";
        String note=nota;

        for(int i=0;i<cod_prod.size();i++){

            if(mexal_dbp){
                map.addAll(DBP(cod_prod.get(i),qta.get(i)));
            }else{
                if(collegamento_wbsmexallotti){
                    lotto=lotto_cod.get(i);
                    lotto_qta=lotto_cod_qta.get(i).toString();
                }else{
                    lotto="";
                    lotto_qta="0";
                }

                mapper = new HashMap<>();
                mapper.put("tipo_riga","R");
                mapper.put("cod_art",(cod_prod.get(i)));
                mapper.put("descrizione",descrizione);
                mapper.put("sconto","0");
                mapper.put("riga_desc","");
                mapper.put("um",um);
                mapper.put("iva",iva_prod.get(i));
                mapper.put("prz",prz);
                mapper.put("qta",(qta.get(i).toString()));
                mapper.put("magr_da",String.valueOf(mag_da));
                mapper.put("magr_a",String.valueOf(mag_a));
                mapper.put("lotto",lotto);
                mapper.put("lotto_qta",lotto_qta);
                mapper.put("controp_articolo","");
                mapper.put("controp_iva","");
                map.add(mapper);
            }
        }

        // The caller's series is passed unchanged to putDocDBMXS, and it appears as double text in
        // the result.
        String ret=sk1Comm.putDocDBMXS(tipo_mov,tipo_put, sigla, serie, numero, data_oper, cod_causale,
            cod_cli, note, mag_da, mag_a, cod_pag, sotto_az, map, stampa);

        if(!ret.contains("#ERR")){
            // With serie 2 and cod_cli "C01" the string ends "...|2.0|...|3.0|C01".
            String sty=sigla+"|"+serie+"|"+ret+"|"+data_oper+"|"+tipo_mov+"|"+cod_causale+"|"+mag_da+"|"+cod_cli;
            res=sty;
        }else{
            res=ret;
        }

        return res;
    }

    /**
     * Metodo che invia un documento di trasferimento a MEXAL
     */
    public String createDocMXTrasf(String data_oper,String sigla_trasf, String sigla, String tipo_mov, String nota,
            String cod_cli, String magazzino, String numero, String serie) throws JSONException, IOException, IOException {

        // Asks the document service for a transfer document from sigla_trasf to sigla. Series and
        // number are passed as text, whereas createDocMX parses them into numbers.
        String res="";
        int tipo_put=1;

        int cod_causale=0;

        String sotto_az=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        String azienda=FXMLDocumentController.GLOBAL_AZIENDA;

        String note=nota;

        // No line list is built here; the transfer is defined by the two siglas, series, number,
        // date and customer.
        String ret=sk1Comm.putDocDBMXSTRASF(tipo_mov,tipo_put, sigla, serie, numero, data_oper,
                                            cod_cli, note, sotto_az, azienda, sigla_trasf);

        if(!ret.contains("#ERR")){
            // The double bar leaves an empty field between the reply and the warehouse, so readers
            // of this string must split on "|" keeping empty fields.
            res=ret+"||"+magazzino+"|"+cod_cli;
        }else{
            res=ret;
        }

        return res;
    }

    /**
     * Ottiene il JSONArray ordinato per la chiave specificata
     */
    public JSONArray getSortedJSONArray(JSONArray jsonArr, String keyforsort) throws JSONException {
        // Copies the objects into a list, sorts it, and copies them into a new array, so the input
        // array keeps its order.
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();

        for (int i = 0; i < jsonArr.length(); i++) {
            jsonValues.add(jsonArr.getJSONObject(i));
        }

        // Both values are cast to String, so a numeric value under the key throws
        // ClassCastException instead of being compared.
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {

                String valA = new String();
                String valB = new String();
                try {
                    valA = (String) a.get(keyforsort);
                    valB = (String) b.get(keyforsort);
                }
                catch (JSONException e) {
                    // chiave mancante: si confrontano i valori letti fin qui
                }
                // compareTo orders by character codes and is case-sensitive: "10" comes before "9"
                // and "Z" before "a". When a lacks the key, both values stay "" and the pair
                // counts as equal; when only b lacks it, b sorts first.
                return valA.compareTo(valB);
            }
        });

        // The source length is reused because the sorted list holds exactly the same objects.
        for (int i = 0; i < jsonArr.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        return sortedJsonArray;
    }

    /**
     * Memorizza le informazioni sulle trasmissioni dei dettagli degli invii fatti
     */
    public boolean insertInvioSogg(String codice,String id_mvv,String id_trasmissione,
            String codice_errore,String messaggio_errore,String tipoInvio,
            String operazione) throws JSONException{

        boolean ret=false;

        List <String> tipo = new ArrayList <String>();
        List <String> strSQL = new ArrayList <String>();
        List <Boolean> last_ID=new ArrayList <Boolean> ();
        List <Integer> lengthSQL=new ArrayList <Integer> ();

        // One statement with nine parameters, so a single row of nine types and nine values.
        String [][] tipoval = new String [1][9];
        String [][] val = new String [1][9];

        // Sent as an "insert" with bound values and the "ON" transaction flag.
        tipo.add("insert");
        // tipoInvio picks the table by suffix, lowered to match table names; it must come from a
        // known set because it is concatenated into the SQL.
        String str="INSERT INTO gen_t_inviisogg"+tipoInvio.toLowerCase()+" (codice_soggetto,id_trasmissione,id_mvv,azienda,sotto_az,icqrf,codice_errore,messaggio_errore,operazione) VALUES (?,?,?,?,?,?,?,?,?) ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(9);

        tipoval[0][0]="string"; val[0][0]=codice;
        tipoval[0][1]="string"; val[0][1]=id_trasmissione;
        // id_mvv is sent typed as int, so it must be numeric text.
        tipoval[0][2]="int";    val[0][2]=id_mvv ;
        tipoval[0][3]="string"; val[0][3]=FXMLDocumentController.GLOBAL_AZIENDA ;
        tipoval[0][4]="string"; val[0][4]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        tipoval[0][5]="string"; val[0][5]=FXMLDocumentController.GLOBAL_ICQRF ;
        tipoval[0][6]="string"; val[0][6]=codice_errore;
        tipoval[0][7]="string"; val[0][7]=messaggio_errore;
        tipoval[0][8]="string"; val[0][8]=operazione;

        // The array widths must match the nine placeholders and lengthSQL, since the values are
        // bound by position.
        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID,lengthSQL);

        // Success is decided only by the absence of "#ERR:" in the server reply; any other text
        // counts as stored.
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Memorizza le informazioni sulle trasmissioni degli invii fatti
     */
    public boolean insertInvio(String id_trasmissione,String codice_errore,String messaggio_errore,
    String tipoInvio,String operazione,String nrinviitot,
    String numero_ricevutaacc, byte [] pdf ) throws JSONException{

        boolean ret=false;

        List <String> tipo = new ArrayList <String>();
        List <String> strSQL = new ArrayList <String>();
        List <Boolean> last_ID=new ArrayList <Boolean> ();
        List <Integer> lengthSQL=new ArrayList <Integer> ();

        // One row of thirteen types and values for the thirteen placeholders.
        String [][] tipoval = new String [1][13];
        String [][] val = new String [1][13];

        tipo.add("insert");
        String str="INSERT INTO gen_t_invii (id_trasmissione,azienda,sotto_az,icqrf,codice_errore,"
            + "messaggio_errore,operazione,datainvio,orainvio,ninviitot,tipo,numero_ricevutaacc,pdf) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(13);

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        // The current time is formatted then parsed back, giving the ISO local time text sent in
        // orainvio.
        LocalTime time1 = LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // LocalDate.toString already uses yyyy-MM-dd, so this parse always succeeds.
        LocalDate date = LocalDate.parse(LocalDate.now().toString(), formatter);

        // Values follow the column order of the INSERT: id, company scope, error code and message,
        // operation, date, time, count, type, receipt number and pdf.
        tipoval[0][0]="string"; val[0][0]=id_trasmissione;
        tipoval[0][1]="string"; val[0][1]=FXMLDocumentController.GLOBAL_AZIENDA ;
        tipoval[0][2]="string"; val[0][2]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        tipoval[0][3]="string"; val[0][3]=FXMLDocumentController.GLOBAL_ICQRF ;
        tipoval[0][4]="string"; val[0][4]=codice_errore;
        tipoval[0][5]="string"; val[0][5]=messaggio_errore;
        tipoval[0][6]="string"; val[0][6]=operazione;
        tipoval[0][7]="date"; val[0][7]=date.toString();
        tipoval[0][8]="time"; val[0][8]=time1.toString();
        // nrinviitot is tagged int, so it must be numeric text such as "3".
        tipoval[0][9]="int"; val[0][9]=nrinviitot;
        // Stored upper case here, while insertInvioSogg lowers the same value for its table name.
        tipoval[0][10]="string"; val[0][10]=tipoInvio.toUpperCase();
        tipoval[0][11]="string"; val[0][11]=numero_ricevutaacc;
        tipoval[0][12]="blob";
        if(pdf!=null){
            // The PDF goes out as the text form of the byte array, for example "[37, 80, 68]", and
            // an absent PDF as an empty string.
            val[0][12]=Arrays.toString(pdf);
        }else{
            val[0][12]="";
        }

        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID,lengthSQL);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Memorizza le informazioni sulle trasmissioni delle operazioni degli invii fatti
     */
    public boolean insertOperazioniInvio(String id_trasmissione,JSONObject json) throws JSONException{

        boolean ret=false;

        String[] res=new String[1];
        List<String> tipoSQL=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<Integer> ();
        List<Boolean> lastID=new ArrayList<Boolean> ();

        String str="";
        String data_select="";

        String [][] tipo_ins=null;
        String [][] valore=null;

        // Per-operation type and value arrays keyed by position. They become the two-dimensional
        // arrays that makeStringJsonDB expects.
        HashMap<Integer,String[]> ipos=new HashMap<Integer, String[]> ();
        HashMap<Integer,String[]> alores=new HashMap<Integer, String[]> ();
        int iterator=0;

        // The JSON must hold an array under "lista" whose objects each have an "id", or
        // JSONException is thrown.
        JSONArray ar = json.getJSONArray("lista");
        for (int i = 0; i < ar.length(); i++) {
            JSONObject obj = ar.getJSONObject(i);

            String id_oper=obj.get("id").toString();
            // insert_t_invii_opers fills the shared buffers of sqlUtil, which are copied right
            // after; the statement lists and the per-row value arrays must stay aligned by index.
            FXMLDocumentController.sqlUtil.insert_t_invii_opers(id_trasmissione, id_oper);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            // The iterator key keeps rows in the same order as the statements added to strSQL.
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

            iterator++;
        }

        // HashMapBidimensionalTOArrayBidimensional orders rows by key, so row i of tipo_ins and
        // valore matches the i-th statement in strSQL.
        tipo_ins=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        // All operations go in one request, so one reply decides the result for the whole list.
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Cancella l'elemento nella tabella delle chiusure giacenza
     */
    public Boolean deleteChiusureGiacenzaWBS(String azienda, String dadata,
            String adata, String icqrf) throws JSONException {

        boolean ret=false;

        List<String> tipo = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List <Boolean> last_ID=new ArrayList <Boolean> ();

        // A plain delete without bound values, sent with the "ON" transaction flag.
        tipo.add("delete");

        // gli apici nei valori vengono raddoppiati per non alterare la query
        String str = "DELETE FROM gen_t_chiusuragiacenze WHERE azienda='"+String.valueOf(azienda).replace("'", "''") +"' AND icqrf='"+ String.valueOf(icqrf).replace("'", "''")+"' "
                   + "AND dadata='"+ String.valueOf(dadata).replace("'", "''")+"' AND adata='"+ String.valueOf(adata).replace("'", "''")+"' ";

        strSQL.add(str);
        last_ID.add(false);

        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, null, null, last_ID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        // true only means the reply held no "#ERR:"; deleting zero rows also counts as success.
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Inserisce le informazioni sulla chiusura giacenza effettuata, sostituendo
     * quella già presente per lo stesso periodo.
     */
    public boolean insertChiusureGiacenzaWBS(String codice, String messaggio, String stato, String azienda, String sotto_az,
        String icqrf, String utente,String dadata, String adata) throws JSONException{

        // Any row for the same company, register and period is removed first, so re-running a
        // closure replaces it; the delete's result is ignored and the insert runs anyway.
        deleteChiusureGiacenzaWBS(azienda, dadata, adata, icqrf);

        boolean ret=false;

        List <String> tipo = new ArrayList <String>();
        List <String> strSQL = new ArrayList <String>();
        List <Boolean> last_ID=new ArrayList <Boolean> ();
        List <Integer> lengthSQL=new ArrayList <Integer> ();

        // The arrays are sized 11 while only ten placeholders and ten values are used; lengthSQL
        // 10 tells the builder how many to read.
        String [][] tipoval = new String [1][11];
        String [][] val = new String [1][11];

        tipo.add("insert");
        String str="INSERT INTO gen_t_chiusuragiacenze (codice,messaggio,data,stato,azienda,sotto_az,icqrf,utente,dadata,adata) "
        + "VALUES (?,?,?,?,?,?,?,?,?,?) ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(10);

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime time1 = LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate date = LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0]="string"; val[0][0]=codice;
        tipoval[0][1]="string"; val[0][1]=messaggio;
        // data records today's date in yyyy-MM-dd form, separate from the closure period in dadata
        // and adata.
        tipoval[0][2]="date";   val[0][2]=date.toString() ;
        tipoval[0][3]="string"; val[0][3]=stato;
        tipoval[0][4]="string"; val[0][4]=azienda;
        tipoval[0][5]="string"; val[0][5]=sotto_az;
        tipoval[0][6]="string"; val[0][6]=icqrf;
        tipoval[0][7]="string"; val[0][7]=utente;
        // dadata and adata are sent as date values, so they must be in a date format the server
        // accepts.
        tipoval[0][8]="date"; val[0][8]=dadata;
        tipoval[0][9]="date"; val[0][9]=adata;

        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID,lengthSQL);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Sends a subject to the registry service and, on success, records the transmission with the
     * returned code and id.
     */
    public void sendSoggetto(int id_mvv, String stato_mvv, String cuaa, String tipo_pers, String nome,
            String cognome, String rag_soc, String codiceSoggetto, String indirizzo, String cap, String provincia,
            String comune, String stato, String tipo, String icqrfsogg, int flag_dest, String tipoInvio,
            String tipooperazione, String operazione) throws JSONException{

        String string="";

        // invio reale oppure di test, secondo tipoInvio
        if(tipoInvio.toUpperCase().equals("REALE")){
            // Fields are joined with "#@", so a value containing that sequence would shift every
            // later field.
            string="SoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"
            +FXMLDocumentController.GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"
            +rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+"#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo+"#@"+icqrfsogg+"#@"+flag_dest;
        }else{
            string="TESTSoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"
                +FXMLDocumentController.GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"
                +rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+"#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo+"#@"+icqrfsogg+"#@"+flag_dest;

        }

        // The request is built from plain fields rather than JSON, so each null argument becomes
        // the text "null" in its field.
        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);

        if(!data_select.contains("#ERR:")){

            // A success reply must be JSON with "codice" and "id_trasmissione", or JSONException
            // reaches the caller.
            JSONObject rec=new JSONObject(data_select);
            String codice=rec.get("codice").toString();
            String id_trasmissione=rec.get("id_trasmissione").toString();

            // The returned codice is stored as the error code with an empty message.
            insertInvioSogg(codiceSoggetto,String.valueOf(id_mvv),id_trasmissione,codice,"",tipoInvio,operazione);
        }else{
            // A failed send is only logged; nothing is stored and no error reaches the caller.
            Wbs.log.error("Class:MVV-Speditore - "+FXMLDocumentController.GLOBAL_UTENTE+" - "+data_select);
        }

    }

    /**
     * Returns the server's id_trasmissione, or an empty string when the reply contains "#ERR:";
     * only a non-error reply is recorded through insertInvio.
     */
    public String sendVaso(String tipoInvio,String tipooperazione,String operazione,JSONObject json,String nrinviitot) throws JSONException {
         String request="";
        String id_trasmissione="";
        // Any casing of "REALE" selects the live command; every other value, including an empty
        // string, sends the "TEST"-prefixed command instead. A null tipoInvio throws here.
        if (tipoInvio.toUpperCase().equals("REALE")){
            // Fields are joined with "#@", so a field value containing "#@" would shift every
            // later field on the server side.
            request="VasiSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+json.toString();
            
        }else{
            request="TESTVasiSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+json.toString();
        }
        String data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, request);    
        // The error test matches "#ERR:" anywhere in the reply; any other reply is parsed as JSON
        // and must carry both "codice" and "id_trasmissione", or a JSONException propagates to the
        // caller.
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            // The record is written only after both fields have been read, so a reply missing
            // either key leaves nothing recorded.
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }else{
            log.error("Class:sendVaso - "+GLOBAL_UTENTE+" - "+data_select);
        }
        return id_trasmissione;
    }

    /**
     * Unlike sendVaso, the cancel request carries no tipooperazione field; tipooperazione is
     * accepted but not sent.
     */
    public String sendCancVaso(String tipoInvio,String tipooperazione,String operazione,JSONObject json,String nrinviitot) throws JSONException {
        String id_trasmissione="";
        String data_select="";
        if (tipoInvio.toUpperCase().equals("REALE")){
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "CancVasiSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@" +json.toString());
        }else{
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "TESTCancVasiSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@" +json.toString());
        }
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }else{
            // The log tag here names a different class than this method, so searches for
            // sendCancVaso failures must use this text.
            log.error("Class:MVV-Speditore - "+GLOBAL_UTENTE+" - "+data_select);
        }
        return id_trasmissione;
    }

    /**
     * Same flow as sendCancVaso with the "CancSoggSiRPV" command; returns an empty string on an
     * error reply.
     */
    public String sendCancSoggetto(String tipoInvio,JSONObject json,String operazione,String nrinviitot) throws JSONException {
        String id_trasmissione="";
        String data_select="";
        if (tipoInvio.toUpperCase().equals("REALE")){
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "CancSoggSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@" +json.toString());
        }else{
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "TESTCancSoggSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+json.toString());
        }
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }else{
            log.error("Class:MVV-Speditore - "+GLOBAL_UTENTE+" - "+data_select);
        }
        return id_trasmissione;
    }

    /**
     * Same flow as sendCancVaso with the "CancTrasSiRPV" command.
     */
    public String sendCancTrasp(String tipoInvio,JSONObject json,String operazione,String nrinviitot) throws JSONException {
        String id_trasmissione="";
        String data_select="";
        if (tipoInvio.toUpperCase().equals("REALE")){
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "CancTrasSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@" +json.toString());
        }else{
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "TESTCancTrasSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+json.toString());
        }
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }else{
            log.error("Class:sendCancTrasp - "+GLOBAL_UTENTE+" - "+data_select);
        }
        return id_trasmissione;
    }

    /**
     * Sends each field as its own "#@"-separated value rather than as JSON, so the server reads
     * them by position and the order below must be kept.
     */
    public void sendTrasportatore(int id_mvv,String stato_mvv,String cuaa,String tipo_pers,String nome,String cognome,String rag_soc,
            String codiceSoggetto,String indirizzo,String cap,String provincia,String comune,String stato,String tipo,String tipoInvio,String tipooperazione,String operazione) throws JSONException {
        String request="";
        if (tipoInvio.toUpperCase().equals("REALE")){
            request="TrasSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+ "#@"+
                    cuaa+ "#@"+
                    tipo_pers+ "#@"+nome+ "#@"+cognome+ "#@"+rag_soc+ "#@"+codiceSoggetto+ "#@"+indirizzo+ "#@"+cap+ "#@"+provincia+ "#@"+
                    comune+ "#@"+
                    stato+ "#@"+
                    tipo;
        }else{
            request="TESTTrasSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+ "#@"+
                    cuaa+ "#@"+tipo_pers+ "#@"+nome+ "#@"+cognome+ "#@"+rag_soc+ "#@"+codiceSoggetto+ "#@"+indirizzo+ "#@"+cap+ "#@"+provincia+ "#@"+
                    comune+ "#@"+
                    stato+ "#@"+
                    tipo;
        }
        String data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, request);    
        // An error reply is neither logged nor reported here; the method returns void, so the
        // caller cannot tell a failure from a success.
        if(!data_select.contains("#ERR:")){
            
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            String id_trasmissione= rec.get("id_trasmissione").toString();
            // The record is keyed by codiceSoggetto and id_mvv (as a string) instead of the
            // nrinviitot count used by the other send methods.
            insertInvioSogg(codiceSoggetto,String.valueOf(id_mvv),id_trasmissione,codice,"",
                   tipoInvio,operazione);
        }
    }

    /**
     * Sends the subjects in json to the live or test SoggSiRPV command and records the
     * transmission with insertInvio. Returns the server's id_trasmissione, or "" on an error
     * reply.
     */
    public String sendSoggetto(String tipoInvio,String tipooperazione,String operazione,JSONObject json,String nrinviitot) throws JSONException {
        String request="";
        String id_trasmissione="";
        if (tipoInvio.toUpperCase().equals("REALE")){
            request="SoggSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+json.toString();
        }else{
            request="TESTSoggSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+json.toString();
        }
        String data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, request); 
        // An error reply is not logged here, unlike sendVaso; the caller only sees an empty
        // id_trasmissione.
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }
        
        return id_trasmissione;
    }

    /**
     * Reads the outcome of a transmission from the status command that matches oper. It turns each
     * reply row into a ColumnDettaglioInvio and stores the final code, message and counts through
     * updateTrasmissione.
     */
    public ObservableList<ColumnDettaglioInvio> verificaTrasmissione(String tipoInvio, String id_trasmissione, String oper) throws JSONException {
        String data_select = "", stato_soggetto = "";
        ObservableList<ColumnDettaglioInvio> res = FXCollections.observableArrayList();
        // The status command is "Get" plus oper, prefixed with "TEST" unless tipoInvio contains
        // "REALE" in any case. This method tests containment, while the send methods require an
        // exact "REALE".
        if (oper.equals("TrasSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("SoggSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("VasiSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancTrasSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancSoggSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancSoggSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancOperSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("VasiSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("VigneSiRPV")) {
            // Vineyards use one command for both services and pass the test choice as a field,
            // which is true only when tipoInvio equals "test" ignoring case.
            boolean tst = false;
            if (tipoInvio.toLowerCase().equals("test")) {
                tst = true;
            }
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetVigneSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione + "#@" + String.valueOf(tst));
        } else if (oper.equals("CancVasiSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancVasiSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("OperSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        }

        // An oper that matches no branch leaves data_select empty. That passes the error test, and
        // new JSONObject("") then throws JSONException.
        if (!data_select.contains("#ERR:")) {
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();
            String numero_operazione = "", data_operazione = "", cod_operazione = "", codice_vario = "";

            // The reply must contain codice, messaggio and a lista array, or a missing key throws
            // JSONException.
            JSONArray listass = rec.getJSONArray("lista");

            // The codes S07, G01 and G04 (and V01 for vessels) add one to nrinviiok, "000" resets
            // both counters to zero, and any other code adds an error. Rows S07, X, S07 give 2 ok
            // and 1 error; rows S07, 000, S07 give 1 ok and 0 errors.
            int nrinviiok = 0, nrinviierrore = 0;
            if (listass.length() > 0) {
                for (int i = 0; i < listass.length(); i++) {
                    if (oper.equals("OperSiRPV") || oper.equals("CancOperSiRPV")) {
                        // Operation rows carry their own number, date, operation code, result code
                        // and description.
                        numero_operazione = listass.getJSONObject(i).get("num_oper").toString();
                        data_operazione = listass.getJSONObject(i).get("data_oper").toString();
                        cod_operazione = listass.getJSONObject(i).get("cod_oper").toString();
                        codice = listass.getJSONObject(i).get("codice").toString();
                        messaggio = listass.getJSONObject(i).get("descrizione").toString();
                        if (codice.equals("S07")) {
                            nrinviiok++;
                        } else if (codice.equals("000")) {
                            nrinviierrore = 0;
                            nrinviiok = 0;
                        } else if (codice.equals("G04")) {
                            nrinviiok++;
                        } else if (codice.equals("G01")) {
                            nrinviiok++;
                        } else {
                            nrinviierrore++;
                        }
                    } else if (oper.equals("VasiSiRPV") || oper.equals("CancVasiSiRPV")) {
                        // Vessel rows keep the vessel code in codice_vario and report their result
                        // through codice_errore and messaggio_errore.
                        codice_vario = listass.getJSONObject(i).get("codice").toString();
                        codice = listass.getJSONObject(i).get("codice_errore").toString();
                        messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                        if (codice.equals("S07")) {
                            nrinviiok++;
                        } else if (codice.equals("000")) {
                            nrinviierrore = 0;
                            nrinviiok = 0;
                        } else if (codice.equals("G01")) {
                            nrinviiok++;
                        } else if (codice.equals("G04")) {
                            nrinviiok++;
                        } else if (codice.equals("V01")) {
                            nrinviiok++;
                        } else {
                            nrinviierrore++;
                        }
                    } else {
                        // For the other services the row fields are read only when the top-level
                        // codice is empty. Otherwise every row repeats the top-level code and
                        // message.
                        if (rec.get("codice").toString().equals("")) {
                            codice_vario = listass.getJSONObject(i).get("codice").toString();
                            codice = listass.getJSONObject(i).get("codice_errore").toString();
                            messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                        }
                        if (codice.equals("S07")) {
                            nrinviiok++;
                        } else if (codice.equals("000")) {
                            nrinviierrore = 0;
                            nrinviiok = 0;
                        } else if (codice.equals("G04")) {
                            nrinviiok++;
                        } else if (codice.equals("G01")) {
                            nrinviiok++;
                        } else {
                            nrinviierrore++;
                        }
                    }
                    String cod_committente = "";
                    // The committente is looked up only for rows with an operation number, using
                    // the first ten characters of the operation date, so that date must be at
                    // least ten characters long.
                    if (!numero_operazione.equals("")) {
                        cod_committente = FXMLDocumentController.ricerca.getCodCommittenteFromInviiiEff(id_trasmissione, numero_operazione, data_operazione.substring(0, 10));
                    }

                    // One table row per reply row, with the vessel or subject code, the result
                    // code and message and, for operations, the number, date, code and
                    // committente.
                    res.add(new ColumnDettaglioInvio(codice_vario, codice, messaggio, numero_operazione, data_operazione, cod_operazione, cod_committente));
                }
            } else {
                // With an empty lista the top-level code alone decides, and an unknown code sets
                // the error count to 1.
                if (codice.equals("S07")) {
                    nrinviiok++;
                } else if (codice.equals("000")) {
                    nrinviierrore = 0;
                    nrinviiok = 0;
                } else if (codice.equals("G01")) {
                    nrinviiok++;
                } else if (codice.equals("G04")) {
                    nrinviiok++;
                } else {
                    nrinviierrore = 1;
                }
                String cod_committente = "";
                res.add(new ColumnDettaglioInvio(codice_vario, codice, messaggio, numero_operazione, data_operazione, cod_operazione, cod_committente));
            }
            // codice and messaggio now hold the last row's values, and they are stored with both
            // counts as text.
            updateTrasmissione(id_trasmissione, codice, messaggio, nrinviiok + "", nrinviierrore + "");
        }
        return res;
    }

    /**
     * Encrypts the text with AES under the key built below and returns the cipher bytes as Base64.
     * A null input returns null.
     */
    public String encode(String passwordToHash) throws Exception {
        if (passwordToHash != null) {
            try {

                String key = "Bar12345Bar12345"; // 128 bit key
                Key aesKey = new SecretKeySpec(key.getBytes(), "AES");
                // Cipher.getInstance("AES") takes the provider's default mode and padding for AES,
                // so decode must use the same transformation string to read the result back.
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, aesKey);

                // encrypt the text
                byte[] encrypted = cipher.doFinal(passwordToHash.getBytes(StandardCharsets.UTF_8));
                // Base64 output is plain ASCII, so the result can be stored or sent as text.
                String encoded = Base64.encodeBase64String(encrypted);

                return encoded;
            } catch (Exception se) {
                // Any failure, including a key or padding problem, is rethrown as a plain
                // Exception whose message carries the original error text.
                throw new Exception("Exception while encoding " + se.toString());
            }
        }
        return null;

    }

    /**
     * Reverses encode: the Base64 text is decoded to bytes and decrypted with the same key spec
     * and transformation. A null input returns null.
     */
    public String decode(String hashToPassword) throws Exception {
        if (hashToPassword != null) {
            try {
                String key = "Bar12345Bar12345"; // 128 bit key
                Key aesKey = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES");

                // decrypt the text
                cipher.init(Cipher.DECRYPT_MODE, aesKey);
                byte[] bytes = Base64.decodeBase64(hashToPassword);

                String decrypted = new String(cipher.doFinal(bytes));
                return decrypted;
            } catch (InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException se) {
                throw new Exception("Exception while encoding " + se.toString());
            }

        }
        return null;

    }

    /**
     * Sends the ALCOAV record id with the trailing flag false and turns each row of the reply's
     * lista into an "#ERR:" line. It then sets the header row's flags with
     * aggiornaOperazioneALCOAV.
     */
    public String sendOperazioniDAA_ALCOAV_file( String tipo, String id,String tipoInvio,String tipo_richiesta) throws JSONException {
         String ret = "";
        String request = "";
        request = "ALCOAVOperSiRPV#@" +FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id+ "#@" + tipo + "#@" + tipoInvio + "#@" + tipo_richiesta+ "#@" + false;
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:")) {
            JSONObject obja = new JSONObject(data_select);
            JSONArray array = obja.getJSONArray("lista");
            int lines=0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Each row must carry line1, p_record, t_record, n_campo, cod_errore, progressivo,
                // arc, riga, campo, ripetizione and codice_errore, or get throws JSONException.
                String line1 = obj.get("line1").toString();
                String p_record = obj.get("p_record").toString();
                String t_record = obj.get("t_record").toString();
                String n_campo = obj.get("n_campo").toString();
                String cod_errore = obj.get("cod_errore").toString();
                // The description for cod_errore is fetched for every row, even when the row has
                // no such code.
                String descr_err = FXMLDocumentController.ricerca.getDescrizioneTa28(cod_errore);
                String progr = ((obj.get("progressivo").toString()));
                String progressivo = "";
                if (!progr.equals("")) {
                    // Leading zeros are removed, so "007" becomes "7". Non-numeric text throws
                    // NumberFormatException out of the method.
                    progressivo = String.valueOf(Integer.parseInt(progr));
                }
                obj.get("arc").toString();
                
                String riga = obj.get("riga").toString();
                String campo = obj.get("campo").toString();
                String ripetizione = obj.get("ripetizione").toString();
                String codice_errore = obj.get("codice_errore").toString().trim();
                // A formal error code takes precedence over cod_errore. A row with neither still
                // adds a bare "#ERR: line:" entry, so every row produces a line.
                if (!codice_errore.equals("")) {
                    String descr_errore = FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                    ret += "#ERR: riga: " + riga + " campo: " + campo
                            + " ripetizione: " + ripetizione + " codice_errore: " + codice_errore + " descrizione: " + descr_errore + "\n\r";
                } else if (!cod_errore.equals("")) {
                    ret += "#ERR: line: " + line1 + " Progressivo: " + p_record + " Tipo: " + t_record + " N_campo: " + n_campo + " Codice_errore: " + cod_errore + " Descrizione: " + descr_err + "\n\r";
                // line1 must be at least two characters long, or substring throws. Rows whose
                // first two characters contain S are counted in lines.
                String tipol=line1.substring(0,2).trim();
                if(tipol.toUpperCase().contains("S"))lines++;
                } else {
                    ret += "#ERR: line: " + line1 + " \n\r";

                }
            }
           // Any reply row makes ret non-empty and records inviato=1, errori=1; only an empty
           // lista records errori=0. Both non-empty branches pass the same flags.
           if (!ret.equals("") && lines>0){
                aggiornaOperazioneALCOAV(id,1,1,0);
           }
           else if(!ret.equals(""))
               aggiornaOperazioneALCOAV(id,1,1,0);
            else if(ret.equals(""))
               aggiornaOperazioneALCOAV(id,1,0,0);
           
        } else {
            // A server error returns its text and leaves the header row unchanged.
            ret = data_select;
        }
        return ret;
    }

    /**
     * Requests the ALCOAV file for record id with the trailing flag true, saves the reply with
     * downloadFileTempNoOpen, then marks the header row as inviato=1, errori=1, cancellato=0 with
     * today's date. Returns "" on success or the server's "#ERR:" text, in which case no row is
     * updated.
     */
    public String generaOperazioniDAA_ALCOAV_file(String tipo,String id, String tipoInvio,String tipo_richiesta) throws JSONException, IOException {
        String ret = "";
        String string = "";

        // Field order is positional on the server side: command, azienda, sottoazienda, ICQRF, id,
        // tipo, tipoInvio, tipo_richiesta, flag. Values are concatenated raw, so a value
        // containing "#@" would shift every later field.
        string ="ALCOAVOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id + "#@" + tipo + "#@" + tipoInvio + "#@" + tipo_richiesta + "#@" + true ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
            downloadFileTempNoOpen(data_select);
            // Runs only after the file was saved; its boolean result is ignored, so a failed
            // update still returns "".
            aggiornaOperazioneALCOAV(id,1,1,0);
        } else {
            ret = data_select;
        }

        return ret;

    }

    /**
     * Asks the server to create a new ALCOAV flow for the user and date range and returns the raw
     * reply, including any "#ERR:" text, unchecked. tipoInvio is accepted but not sent.
     */
    public String creaOperazioniDAA_ALCOAV_file(String tipoInvio,String nome_flusso,String dadata,String adata,String note) throws JSONException {
        String ret = "";
        String string = "";
        
        string ="ALCOAVGeneraOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA 
                + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF +
                "#@" + FXMLDocumentController.GLOBAL_UTENTE +"#@" + nome_flusso +"#@" + dadata + "#@" + adata  + "#@" + note;
     
        
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        ret = data_select;
        
        return ret;
    }

     /**
      * Same layout as creaOperazioniDAA_ALCOAV_file plus id_testa and data_modifica at the end;
      * the reply is returned unchecked and tipoInvio is not sent.
      */
     public String ALCOAVAggiornaFOperSiRPV(String tipoInvio,String nome_flusso,String dadata,String adata,String note,String id_testa,String data_modifica) throws JSONException {
        String ret = "";
        String string = "";
        
        string ="ALCOAVAggiornaFOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA 
                + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF +
                "#@" + FXMLDocumentController.GLOBAL_UTENTE +"#@" + nome_flusso +"#@" + dadata + "#@" + adata  + "#@" + note + "#@" + id_testa + "#@" + data_modifica;
     
        
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        ret = data_select;
        
        return ret;
    }

          /**
           * Stores the arc returned by the server on row id of a_testata_ie815. Returns true
           * unless the reply contains "#ERR:".
           */
          private boolean aggiornaOperazioneArc(String arc, String id) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        // The arrays are sized for up to 13 parameters, but only the first lengthSQL entries (here
        // 2) are filled; the order must match the "?" placeholders in the SQL.
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        // "updateInjection" is the statement type used here for updates with bound values, filled
        // into the "?" placeholders in order.
        tipo.add("updateInjection");
        String str = "UPDATE a_testata_ie815 SET arc=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(2);
        // These parse calls only round-trip the current time and date and their results are
        // discarded; a format change here would throw rather than alter the update.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "string";
        val[0][0] = arc;
        tipoval[0][1] = "int";
        // id travels as a string tagged "int", so it must be numeric text.
        val[0][1] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }

         /**
          * Updates the flags and today's date in data_inviofile on row id of a_alcoav_testa; five
          * parameters in placeholder order.
          */
         private boolean aggiornaOperazioneALCOAV(String id, int inviato, int errori, int cancellato) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        tipo.add("updateInjection");
        // Five placeholders: the three flags, the send date and the row id, bound in that order.
        String str = "UPDATE a_alcoav_testa SET inviato=?, errori=?, cancellato=?, data_inviofile=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(5);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // LocalDate.toString is ISO yyyy-MM-dd, so the parse always succeeds and date holds today,
        // e.g. 2024-03-05.
        LocalDate date = LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "int";
        val[0][0] = String.valueOf(inviato);
        tipoval[0][1] = "int";
        val[0][1] = String.valueOf(errori);
        tipoval[0][2] = "int";
        val[0][2] = String.valueOf(cancellato);
        tipoval[0][3] = "date";
        val[0][3] = date.toString();
        tipoval[0][4] = "int";
        val[0][4] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }

     /**
      * Marks the IE810 header as sent (inviato=1) and stores progressivo. An empty progressivo is
      * still sent, tagged "int".
      */
     private boolean aggiornaInviatoIE810(String id, String progressivo) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        tipo.add("updateInjection");
        // Three placeholders: inviato fixed to 1, progressivo, and id.
        String str = "UPDATE a_testata_ie810 SET inviato=?,progressivo=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(3);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "int";
        val[0][0] = "1";
        tipoval[0][1] = "int";
        val[0][1] = progressivo;
        tipoval[0][2] = "int";
        val[0][2] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }

     /**
      * Same as aggiornaInviatoIE810 but for a_testata_ie813.
      */
     private boolean aggiornaInviatoIE813(String id, String progressivo) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        tipo.add("updateInjection");
        String str = "UPDATE a_testata_ie813 SET inviato=?,progressivo=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(3);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "int";
        val[0][0] = "1";
        tipoval[0][1] = "int";
        val[0][1] = progressivo;
        tipoval[0][2] = "int";
        val[0][2] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }

     /**
      * Marks the IE818 or IE819 header (a_testata_<msg>) as sent and stores progressivo plus the validation date (yyyy-MM-dd)
      * and time; both may be empty strings when the server gave no usable timestamp.
      */
     private boolean aggiornaInviatoIE818(String msg, String id, String progressivo,String data_convalida,String ora_convalida) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        tipo.add("updateInjection");
        // msg is joined into the table name. Callers in this class pass only "ie818" and "ie819".
        String str = "UPDATE a_testata_" + msg + " SET inviato=?,progressivo=?,data_validazione=?,ora_validazione=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(5);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "int";
        val[0][0] = "1";
        tipoval[0][1] = "int";
        val[0][1] = progressivo;
        // data_convalida is tagged date and ora_convalida time. The callers pass yyyy-MM-dd and
        // the text that follows the date, or "" for both.
        tipoval[0][2] = "date";
        val[0][2] = data_convalida;
        tipoval[0][3] = "time";
        val[0][3] = ora_convalida;
        tipoval[0][4] = "int";
        val[0][4] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }

    /**
     * File-generation variant of the IE815 request (flag true): the reply is saved locally and no
     * row is updated.
     */
    public String generaOperazioniDAA_IE815_file(String tipoInvio,String id_tipo) throws JSONException, IOException {
        String ret = "";
        String string = "";

        string ="IE815OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo + "#@" + tipoInvio + "#@" + true ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
            downloadFileTempNoOpen(data_select);
        } else {
            ret = data_select;
        }

        return ret;

    }

     /**
      * Same IE815 command with flag false, so the reply is a JSON object with a "lista" array. One
      * "#ERR:" line is appended for each problem; the arc is stored only for clean rows when
      * tipoInvio is "reale" in any case.
      */
     public String sendOperazioniDAA_IE815_file(String tipoInvio,String id_tipo) throws JSONException {
        String ret = "";
        String string = "";

        string ="IE815OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo + "#@" + tipoInvio+ "#@" + false ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
             JSONObject rec = new JSONObject(data_select);
               JSONArray arrayJson=rec.getJSONArray("lista");
               for (int i=0;i<arrayJson.length();i++) {
                   JSONObject obsj=arrayJson.getJSONObject(i);
                  // Each row must have arc, riga, campo, ripetizione, codice_errore and errore, or
                  // a missing key throws JSONException.
                  String arc=obsj.get("arc").toString();
                  String riga=obsj.get("riga").toString();
                  String campo=obsj.get("campo").toString();
                  String ripetizione=obsj.get("ripetizione").toString();
                  String codice_errore=obsj.get("codice_errore").toString().trim();
                  String errore=obsj.get("errore").toString().trim();
                  
                  // A free-text errore takes precedence; codice_errore is checked only when errore
                  // is empty.
                  if (errore.equals("")) {
                   if (!codice_errore.equals("")) {
                       String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                        ret += "#ERR: riga: " + riga + " campo: " + campo + " ripetizione: " + ripetizione+ " codice_errore: " + codice_errore + " descrizione: " + descr_errore + "\n\r";
                
                   } else {
                        // tipoInvio is compared with "reale" ignoring case, so a test send never
                        // stores an arc.
                        if (tipoInvio.toLowerCase().equals("reale"))  {
                          // Its result is ignored, so a failed arc update does not appear in ret.
                          aggiornaOperazioneArc(arc,id_tipo);
                         }
                       }
                  } else {
                       // Lines end in "\n\r"; callers that split ret should expect that order.
                       ret += "#ERR: " + errore +  " \n\r";
                  }
               }
            
        } else {
            ret = data_select;
        }

        return ret;

    }

       /**
        * Sends obj as JSON inline in the command. obj's serialised text must not contain "#@", or
        * the server splits it. Returns "" when the reply's errore is empty, otherwise "#ERR:" plus
        * it.
        */
       public String sendOperazioniDAA_IE815(String tipoInvio,JSONObject obj) throws JSONException {
        String ret = "";
        String string = "";

        // The command name always carries the TEST prefix and the XML suffix, whatever tipoInvio
        // is; tipoInvio travels as the last field.
        string ="TESTIE815OperSiRPVXML#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + obj.toString() + "#@" + tipoInvio;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
             JSONObject rec = new JSONObject(data_select);
              // The reply must hold an errore key. An empty value means success, and the method
              // returns "".
              String  errore=rec.get("errore").toString();
               if (!errore.equals("")) {
                    ret = "#ERR:" + errore;
	       } 
                  
                  
   	} else {
            ret = data_select;
        }
   return ret;
   }  

      /**
       * IE810 send (flag false). Each clean row in "lista" marks the header sent with its
       * progressivo; rows carrying codice_errore become "#ERR:" lines instead.
       */
      public String sendOperazioniDAA_IE810_file(String tipoInvio,String id_tipo) throws JSONException {
        String ret = "";
        String string = "";

        // id_tipo.toString() throws NullPointerException on a null id before the request is built.
        string ="IE810OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo.toString() + "#@" + tipoInvio + "#@" + false ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
             JSONObject rec = new JSONObject(data_select);
               JSONArray arrayJson=rec.getJSONArray("lista");
               for (int i=0;i<arrayJson.length();i++) {
                   JSONObject obsj=arrayJson.getJSONObject(i);
               	  String progr=obsj.get("progressivo").toString();
                  String progressivo = "";
                 if (!progr.equals("")) {
                       // Normalises the number, e.g. "007" becomes "7"; non-numeric text throws
                       // NumberFormatException out of the method.
                       progressivo = String.valueOf(Integer.parseInt(progr));
                 }
                  // Result discarded, but get throws JSONException if "arc" is absent, so each row
                  // must contain it.
                  obsj.get("arc").toString();
                  String riga=obsj.get("riga").toString();
                  String campo=obsj.get("campo").toString();
                  String ripetizione=obsj.get("ripetizione").toString();
                  String codice_errore=obsj.get("codice_errore").toString().trim();
                  if (!codice_errore.equals("")) {
                       String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                        ret += "#ERR: riga: " + riga + " campo: " + campo + " ripetizione: " + ripetizione+ " codice_errore: " + codice_errore + " descrizione: " + descr_errore + "\n\r";
        	  } else  {
                      // Called once per clean row with the same id_tipo, so with several rows the
                      // last progressivo wins.
                      aggiornaInviatoIE810(id_tipo,progressivo);
                   }
               }
            
        } else {
            ret = data_select;
        }

        return ret;

    }

        /**
         * File-generation variant of the IE810 request (flag true); no row is updated.
         */
        public String generaOperazioniDAA_IE810_file(String tipoInvio,String id_tipo) throws JSONException, IOException {
        String ret = "";
        String string = "";

        string ="IE810OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo.toString() + "#@" + tipoInvio + "#@" + true ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
            downloadFileTempNoOpen(data_select);
        } else {
            ret = data_select;
        }

        return ret;

    }

       /**
        * IE818 send (flag false). Like the IE810 variant, but clean rows also carry
        * data_convalida, which is split into date and time before the update.
        */
       public String sendOperazioniDAA_IE818_file(String tipoInvio,String id_tipo) throws JSONException {
        String ret = "";
        String string = "";

        string ="IE818OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo.toString() + "#@" + tipoInvio + "#@"  + false ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
             JSONObject rec = new JSONObject(data_select);
               JSONArray arrayJson=rec.getJSONArray("lista");
               for (int i=0;i<arrayJson.length();i++) {
                   JSONObject obsj=arrayJson.getJSONObject(i);
               	  String progr=obsj.get("progressivo").toString();
                  String progressivo = "";
                  if (!progr.equals("")) {
                       progressivo = String.valueOf(Integer.parseInt(progr));
                  }
                  obsj.get("arc").toString();
                  String riga=obsj.get("riga").toString();
                  String campo=obsj.get("campo").toString();
                  String ripetizione=obsj.get("ripetizione").toString();
                  String codice_errore=obsj.get("codice_errore").toString().trim();
                  if (!codice_errore.equals("")) {
                       String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                        ret += "#ERR: riga: " + riga + " campo: " + campo + " ripetizione: " + ripetizione+ " codice_errore: " + codice_errore + " descrizione: " + descr_errore + "\n\r";
        	  } else {
                       String data_convalida="";
                       String ora_convalida="";
                       // data_convalida must be present in every clean row, even when it is empty,
                       // or get throws JSONException.
                       String data_convalidas=obsj.get("data_convalida").toString();
                       if (!data_convalidas.equals("")) {
                            // first 8 chars hold the date as dd/MM/yy, the time follows after a separator
                            data_convalida=data_convalidas.substring(0,8);
                            try {
                              // SimpleDateFormat is lenient by default, so out-of-range parts roll
                              // over instead of failing, e.g. "32/01/24" becomes 2024-02-01.
                              Date dob = new SimpleDateFormat("dd/MM/yy").parse(data_convalida);
                              data_convalida = new SimpleDateFormat("yyyy-MM-dd").format(dob);
                              // Runs after a successful parse and skips index 8 as the separator;
                              // for "05/03/24 10:15:00" the time is "10:15:00". A value exactly 8
                              // characters long throws StringIndexOutOfBoundsException, which is
                              // not caught here.
                              ora_convalida=data_convalidas.substring(9,data_convalidas.length());
                             
                            } catch (ParseException ex) {
                              // On a bad date both parts are blanked, so the row is still marked
                              // sent, without a validation timestamp.
                              data_convalida="";
                              ora_convalida="";
                             
                            }
                       } else {
                           data_convalida="";
                           ora_convalida="";
                       }
                      // The table suffix "ie818" selects a_testata_ie818. Each clean row updates
                      // the same id_tipo, so the last row's values remain.
                      aggiornaInviatoIE818("ie818",id_tipo,progressivo,data_convalida,ora_convalida);
                  
                   }
                  
               }
             } else {
            ret = data_select;
        }

        return ret;

    }

       /**
        * File-generation variant of the IE818 request (flag true); the reply is saved locally and
        * no row is updated.
        */
       public String generaOperazioniDAA_IE818_file(String tipoInvio,String id_tipo) throws JSONException, IOException {
        String ret = "";
        String string = "";

        string ="IE818OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo.toString() + "#@" + tipoInvio + "#@" + true ;
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
            downloadFileTempNoOpen(data_select);
        } else {
            ret = data_select;
        }
        return ret;
    }

    /**
     * Resolves nomeFile inside cartella and rejects any name whose canonical parent is not exactly
     * that folder. For example, "../x.pdf" or "sub/x.pdf" throws IOException, while "123_ABC.pdf"
     * passes. The returned path is the plain (non-canonical) one.
     */
    private static String percorsoInCartella(String cartella, String nomeFile) throws IOException
    {
        File base = new File(cartella).getCanonicalFile();
        File file = new File(cartella, nomeFile);
        // The comparison uses canonical forms so that "..", "." and links cannot move the file out
        // of cartella.
        if (!base.equals(file.getCanonicalFile().getParentFile()))
        {
            throw new IOException("Nome file non valido: " + nomeFile);
        }
        return file.getPath();
    }

    /**
     * Sends the IE819 operations with the trailing flag false. Rows that carry an error code are
     * gathered into the returned text. Every other row is marked sent immediately, so a reply can
     * partly succeed and partly fail. Returns "" only when no row has an error.
     */
    public String sendOperazioniDAA_IE819_file(String tipoInvio,String id) throws JSONException
    {

        String ret = "";
        String request = "";
       
        // The last field, false, selects sending. The genera variant passes true and gets a file
        // back instead.
        request = "IE819OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+id.toString()+"#@"+tipoInvio+"#@"+false;

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);   
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            JSONArray arrayJson = rec.getJSONArray("lista");
            for (int i = 0; i < arrayJson.length();i++)
            {
               
                String data_convalida="";
                String ora_convalida="";
                JSONObject obsj = arrayJson.getJSONObject(i);
                String progr=obsj.get("progressivo").toString();
                String progressivo="";
                if(!progr.equals(""))
                {
                    // Round-tripping through int drops leading zeros, so "007" becomes "7". A
                    // non-numeric value throws NumberFormatException, which is not caught here.
                    progressivo=String.valueOf(Integer.parseInt(progr));
                }
                  
                // The value is discarded, but get still throws JSONException when the row has no
                // "arc" key.
                obsj.get("arc").toString();
                String riga=obsj.get("riga").toString();
                String campo=obsj.get("campo").toString();
                String ripetizione=obsj.get("ripetizione").toString();
                String codice_errore=obsj.get("codice_errore").toString().trim();
                if(!codice_errore.equals(""))
                {
                    String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                    // Each error ends with "\n\r", so the result holds one error per line.
                    ret+="#ERR: riga: " + riga+" campo: " + campo+" ripetizione: "+ripetizione+" codice_errore: "+codice_errore+" descrizione: "+descr_errore+"\n\r";

                }
                else
                {
                   String data_convalidas=obsj.get("data_convalida").toString();
                   if(!data_convalidas.equals(""))
                   {
                       // the first 8 characters hold the date as dd/MM/yy, the time follows after a separator
                       data_convalida=data_convalidas.substring(0, 8);
                        
                       try
                       {
                           // The two-digit year is resolved by SimpleDateFormat relative to the
                           // current date. For example, "05/03/24 10:15" gives "2024-03-05" and
                           // the time "10:15".
                           Date dob = new SimpleDateFormat("dd/MM/yy").parse(data_convalida);
                           data_convalida = new SimpleDateFormat("yyyy-MM-dd").format(dob);
                           // This assumes the time starts at index 9, after one separator
                           // character. A shorter string throws StringIndexOutOfBoundsException,
                           // which this catch does not handle.
                           ora_convalida=data_convalidas.substring(9,data_convalidas.length());
                       }
                       catch (ParseException ex)
                       {
                           // An unparsable date clears both date and time, but the row is still
                           // marked as sent below.
                           data_convalida="";
                           ora_convalida="";
                       }


                   }
                  else
                  {
                      data_convalida="";
                      ora_convalida="";
                  }
                  
                 // Uses the IE818 updater with the "ie819" suffix, so the row in a_testata_ie819
                 // gets inviato, progressivo and the validation timestamp.
                 aggiornaInviatoIE818("ie819", id.toString(), progressivo, data_convalida, ora_convalida);

                }

            }

        }
        else
        {
            ret=data_select;
        }

        return ret;
    }

    /**
     * Requests the IE819 file with the flag true and saves it through downloadFileTempNoOpen.
     * Returns "" on success or the server's error text.
     */
    public String generaOperazioniDAA_IE819_file(String tipoInvio,String id) throws JSONException, IOException
    {
        String ret = "";
        String request = "";
      
        request = "IE819OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+id.toString()+"#@"+tipoInvio+"#@"+true;

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);  
        if (!data_select.contains("#ERR:"))
        {
            downloadFileTempNoOpen(data_select);
        }
        else 
        {
            ret=data_select;
        }
        
        return ret;
    }

    /**
     * IE813 counterpart of sendOperazioniDAA_IE819_file. It records only the progressivo, with no
     * validation date or time.
     */
    public String sendOperazioniDAA_IE813_file(String tipoInvio,String id) throws JSONException
    {

        String ret = "";
        String request = "";
       
        request = "IE813OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+id.toString()+"#@"+tipoInvio+"#@"+false;

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);     
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            JSONArray arrayJson = rec.getJSONArray("lista");
            for (int i = 0; i < arrayJson.length();i++)
            {
               
                JSONObject obsj = arrayJson.getJSONObject(i);
                String progr=obsj.get("progressivo").toString();
                String progressivo="";
                if(!progr.equals(""))
                {
                    // Leading zeros are dropped here as in IE819, so "007" becomes "7".
                    progressivo=String.valueOf(Integer.parseInt(progr));
                }
                  
                obsj.get("arc").toString();
                String riga=obsj.get("riga").toString();
                String campo=obsj.get("campo").toString();
                String ripetizione=obsj.get("ripetizione").toString();
                String codice_errore=obsj.get("codice_errore").toString().trim();
                if(!codice_errore.equals(""))
                {
                    String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                    ret+="#ERR: riga: " + riga+" campo: " + campo+" ripetizione: "+ripetizione+" codice_errore: "+codice_errore+" descrizione: "+descr_errore+"\n\r";
                }
                else
                {
                    // Each clean row updates the same header with its own progressivo, so with
                    // several clean rows the last one remains.
                    aggiornaInviatoIE813(id.toString(), progressivo);

                }

            }
       }
       else
       {
            ret=data_select;
       }

       return ret;
    }

    /**
     * Requests the IE813 file with the flag true. Returns "" on success or the server's error
     * text.
     */
    public String generaOperazioniDAA_IE813_file(String tipoInvio,String id) throws JSONException, IOException
    {
        String ret = "";
        String request = "";
      
        request = "IE813OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+id.toString()+"#@"+tipoInvio+"#@"+true;

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            downloadFileTempNoOpen(data_select);
        }
        else
        {
            ret=data_select;
        }

        return ret;
    }

    /**
     * Any tipoInvio other than "REALE" (compared case-insensitively) goes to the TEST command.
     * Returns the idTrasmissione on success, or the full error reply on failure.
     */
    public String sendCancOperazioni(String tipoInvio, String tipooperazione, String operazione,JSONObject json,String nrinviitot) throws JSONException
    {
        String request = "";
        String id_trasmissione="";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "CancOperSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+json.toString();
        }
        else
        {
            request = "TEST" + "CancOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+json.toString();
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            // The id key is read as "idTrasmissione", the same as in sendOperazioni and
            // sendOperazioniProva.
            id_trasmissione = rec.get("idTrasmissione").toString();

            // The send is logged with an empty message, an empty receipt number and no pdf.
            insertInvio(id_trasmissione, codice, "", tipoInvio, operazione,nrinviitot,"",null);
        }
        else
        {
            id_trasmissione=data_select;
        }

        return id_trasmissione;
    }

    /**
     * Unlike sendCancOperazioni, a failed reply returns "" rather than the error text. Callers can
     * only detect failure by the empty id.
     */
    public String sendOperazioni(String tipoInvio, String tipooperazione, String operazione,JSONObject json,String nrinviitot) throws JSONException
    {
        String request = "";
        String id_trasmissione="";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "OperSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@"+tipooperazione+"#@"+json.toString();
        }
        else
        {
            request = "TEST" + "OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@"+tipooperazione+"#@"+json.toString();
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            id_trasmissione = rec.get("idTrasmissione").toString();

            // The send header is stored before its operations, and both are keyed by the same
            // id_trasmissione.
            insertInvio(id_trasmissione, codice, "", tipoInvio, operazione,nrinviitot,"",null);
            // insertOperazioniInvio needs json to hold a "lista" array of objects with an "id"
            // key. Without it, JSONException is thrown after the send header has already been
            // stored.
            insertOperazioniInvio(id_trasmissione, json);
        }

        return id_trasmissione;
    }

    /**
     * Reads the status of the previous campaign's closure and logs it. Returns "codice -
     * messaggio", or "" when the reply is an error.
     */
    public String sendStatoCampagna(String tipoInvio, String tipooperazione, String operazione,String nrinviitot,String dadata,String adata) throws JSONException
    {
        String request = "";
        String ret = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "GetStatoChiusuraCampagnaPrec" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }
        else
        {
            request = "TEST" + "GetStatoChiusuraCampagnaPrec#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            messaggio = rec.get("messaggio").toString();
            ret = codice + " - " + messaggio;
            // The closure row is stored with an empty stato and replaces any row for the same
            // company, icqrf and date range.
            insertChiusureGiacenzaWBS(codice, messaggio, "", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_UTENTE, dadata, adata);
        }
        return ret;
    }

    /**
     * Same flow as sendStatoCampagna, but with the closing command. The result is stored before
     * the return text is built; an error reply is returned as it is.
     */
    public String sendChiudiStatoCampagna(String tipoInvio, String tipooperazione, String operazione,String nrinviitot,String dadata,String adata) throws JSONException
    {
        String request = "";
        String ret = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "ChiudiCampagnaPrecSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }
        else
        {
            request = "TEST" + "ChiudiCampagnaPrecSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            messaggio = rec.get("messaggio").toString();
            insertChiusureGiacenzaWBS(codice, messaggio, "", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_UTENTE, dadata, adata);
            ret = codice + " - " + messaggio;
        }
        else
        {
            return data_select;
        }
        return ret;
    }

    /**
     * Always sends for real, with no TEST variant, and passes the user and the date range. Returns
     * "" on success or the error reply on failure.
     */
    public String sendChiudiStatoCampagnaWBS(String dadata,String adata) throws JSONException
    {
        String request = "";
        String messaggio = "";
       
            request = "chiudiGiacenzeWBS" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_UTENTE+"#@"+dadata+"#@"+adata;
        

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            String codice="";
            // a plain "OK:" reply carries no JSON to parse
            if(!data_select.contains("OK:"))
            {

                // A reply without "OK:" must be JSON with codice and messaggio, or JSONException
                // propagates. The values read are not passed back to the caller.
                JSONObject rec = new JSONObject(data_select);
                codice = rec.get("codice").toString();
                messaggio = rec.get("messaggio").toString();
            }
            
        }
        else
        {
            return data_select;
        }
        return "";
    }

    /**
     * Requests the stock declaration for the companies, logs it, saves the returned PDF under
     * user.dir/temp and tries to open it. Always returns "", so errors are not reported to the
     * caller.
     */
    public String sendDichiarazioneGiacenzeAziende(String tipoInvio, String tipooperazione, String operazione,String nrinviitot) throws JSONException, FileNotFoundException, IOException
    {
        String request = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "DichiarazioneGiacenzaAziende" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }
        else
        {
            request = "TEST" + "DichiarazioneGiacenzaAziende#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            JSONObject rec = new JSONObject(data_select);
            // replace removes every "null" substring, which covers a JSON null and also any
            // occurrence inside a real value.
            String identificativoAttoAgea = rec.get("identificativoAttoAgea").toString().replace("null", "");
            String codice = rec.get("codice").toString().replace("null", "");
            messaggio = rec.get("messaggio").toString().replace("null", "");
            String numRicevutaAccettazione = rec.get("numRicevutaAccettazione").toString().replace("null", "");
            // pdf holds the Base64 text as UTF-8 bytes, so insertInvio stores it still encoded. It
            // is never null, and it is empty only when the field is an empty string.
            byte[] pdf=rec.get("pdf").toString().getBytes(StandardCharsets.UTF_8);


            // The receipt is stored with identificativoAttoAgea as its transmission id, together
            // with the receipt number and the PDF still in its encoded form.
            insertInvio(identificativoAttoAgea, codice,messaggio, tipoInvio, operazione,nrinviitot,numRicevutaAccettazione,pdf);
            String pathToSave="";
            if(pdf!=null && pdf.length>0)
            {
                // decodeBase64 turns the Base64 bytes into the PDF bytes that are written below.
                byte[] valueDecoded = Base64.decodeBase64(pdf);
                // This name must stay a single path element, or percorsoInCartella rejects it. For
                // example, "R1_A9.pdf" is accepted.
                String nomeFile=numRicevutaAccettazione+"_"+identificativoAttoAgea+".pdf";
                boolean isWindows = SystemUtils.IS_OS_WINDOWS;
                String br="";
                if(isWindows)
                {
                    br="\\";
                }
                else
                {
                    br="/";
                }
                String workingDir = System.getProperty("user.dir");
                // The file goes to the working directory's temp folder as <receipt>_<act>.pdf. If
                // temp does not exist, FileOutputStream throws FileNotFoundException to the
                // caller.
                pathToSave=percorsoInCartella(workingDir+br+"temp", nomeFile);
                // An existing file with the same name is overwritten.
                OutputStream out = new FileOutputStream(pathToSave);
                out.write(valueDecoded);
                out.close();
               
            }
             // Opening the file runs even when no PDF was written. In that case the path stays "",
             // and any IOException is ignored.
             if (Desktop.isDesktopSupported())
             {
                try
                {
                    File myFile = new File(pathToSave);
                    Desktop.getDesktop().open(myFile);
                } catch (IOException ex) {}
            }

        }
        return "";

    }

     /**
      * Same flow as sendDichiarazioneGiacenzeAziende, with the extra identificativo field appended
      * to the request.
      */
     public String sendRilasciaDichiarazioneGiacenzaCAA(String tipoInvio, String tipooperazione, String operazione,String nrinviitot,String identificativo) throws JSONException, FileNotFoundException, IOException
    {
        String request = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "RilasciaDichiarazioneGiacenzaCAA" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+identificativo;
        }
        else
        {
            request = "TEST" + "RilasciaDichiarazioneGiacenzaCAA#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+identificativo;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            JSONObject rec = new JSONObject(data_select);
            String identificativoAttoAgea = rec.get("identificativoAttoAgea").toString().replace("null", "");
            String codice = rec.get("codice").toString().replace("null", "");
            messaggio = rec.get("messaggio").toString().replace("null", "");
            String numRicevutaAccettazione = rec.get("numRicevutaAccettazione").toString().replace("null", "");
            // This field is still Base64 text. It is decoded only when the file is written.
            byte[] pdf=rec.get("pdf").toString().getBytes(StandardCharsets.UTF_8);


            insertInvio(identificativoAttoAgea, codice,messaggio, tipoInvio, operazione,nrinviitot,numRicevutaAccettazione,pdf);
            String pathToSave="";
            if(pdf!=null && pdf.length>0)
            {
                byte[] valueDecoded = Base64.decodeBase64(pdf);
                String nomeFile=numRicevutaAccettazione+"_"+identificativoAttoAgea+".pdf";
                boolean isWindows = SystemUtils.IS_OS_WINDOWS;
                String br="";
                if(isWindows)
                {
                    br="\\";
                }
                else
                {
                    br="/";
                }
                String workingDir = System.getProperty("user.dir");
                // Same temp location and naming as sendDichiarazioneGiacenzeAziende; the
                // identificativo sent in the request is not part of the file name.
                pathToSave=percorsoInCartella(workingDir+br+"temp", nomeFile);
                OutputStream out = new FileOutputStream(pathToSave);
                out.write(valueDecoded);
                out.close();

            }
             if (Desktop.isDesktopSupported())
             {
                try
                {
                    File myFile = new File(pathToSave);
                    Desktop.getDesktop().open(myFile);
                } catch (IOException ex) {}
            }

        }
        return "";

    }

    /**
     * CAA variant of the stock declaration. Parsing, logging, saving and opening are identical to
     * sendDichiarazioneGiacenzeAziende.
     */
    public String sendDichiarazioneGiacenzeCAA(String tipoInvio, String tipooperazione, String operazione,String nrinviitot) throws JSONException, FileNotFoundException, IOException
    {
        String request = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "DichiarazioneGiacenzaCAA" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }
        else
        {
            request = "TEST" + "DichiarazioneGiacenzaCAA#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            JSONObject rec = new JSONObject(data_select);
            String identificativoAttoAgea = rec.get("identificativoAttoAgea").toString().replace("null", "");
            String codice = rec.get("codice").toString().replace("null", "");
            messaggio = rec.get("messaggio").toString().replace("null", "");
            String numRicevutaAccettazione = rec.get("numRicevutaAccettazione").toString().replace("null", "");
            // pdf is empty only when the field is an empty string, and it is stored still encoded.
            byte[] pdf=rec.get("pdf").toString().getBytes(StandardCharsets.UTF_8);


            insertInvio(identificativoAttoAgea, codice,messaggio, tipoInvio, operazione,nrinviitot,numRicevutaAccettazione,pdf);
            String pathToSave="";
            if(pdf!=null && pdf.length>0)
            {
                byte[] valueDecoded = Base64.decodeBase64(pdf);
                String nomeFile=numRicevutaAccettazione+"_"+identificativoAttoAgea+".pdf";
                boolean isWindows = SystemUtils.IS_OS_WINDOWS;
                String br="";
                if(isWindows)
                {
                    br="\\";
                }
                else
                {
                    br="/";
                }
                String workingDir = System.getProperty("user.dir");
                pathToSave=percorsoInCartella(workingDir+br+"temp", nomeFile);
                OutputStream out = new FileOutputStream(pathToSave);
                out.write(valueDecoded);
                out.close();

            }
             if (Desktop.isDesktopSupported())
             {
                try
                {
                    File myFile = new File(pathToSave);
                    Desktop.getDesktop().open(myFile);
                } catch (IOException ex) {}
            }

        }
        return "";

    }

    /**
     * Sends the carriers in json to the live or test TrasSiRPV command and records the
     * transmission. Returns id_trasmissione, or "" when the reply contains "#ERR:", which is not
     * logged.
     */
    public String sendTrasportatore(final String tipoInvio, String tipooperazione, String operazione,final JSONObject json,final String nrinviitot) throws JSONException {

        String data_select = "",string="";

        String id_trasmissione = "", codice = "";

        if (tipoInvio.toUpperCase().equals("REALE")) {
            string = "TrasSiRPV#@" + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + tipooperazione + "#@" + json.toString();

        } else {
            string = "TESTTrasSiRPV#@" + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + tipooperazione + "#@" + json.toString();
        }
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
          JSONObject rec= new JSONObject(data_select);
          codice=rec.get("codice").toString();
          // The reply must carry codice and id_trasmissione; a missing key throws JSONException
          // before insertInvio runs.
          id_trasmissione=rec.get("id_trasmissione").toString();
          insertInvio(id_trasmissione, codice, "", tipoInvio, operazione, nrinviitot, "",null);
        }
       
        return id_trasmissione;
    }

    /**
     * Sends the vineyards in json with a single VigneSiRPV command and records the transmission
     * like the other send methods.
     */
    public String sendVigne(final String tipoInvio, String tipooperazione, String operazione,final JSONObject json,final String nrinviitot) throws JSONException {        
        String data_select = "",string="";
        String id_trasmissione = "", codice = "";
        boolean test=false;
        
        // Only "test", ignoring case, sets the flag. Any other value, such as "TEST1" or "reale",
        // sends false.
        if (tipoInvio.toLowerCase().equals("test")) {
            test=true;
        }

        // The boolean sits between tipooperazione and the JSON, so the field order differs from
        // the other send commands.
        string = "VigneSiRPV#@" + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + tipooperazione + "#@"+String.valueOf(test)+"#@" + json.toString();
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
          JSONObject rec= new JSONObject(data_select);
          codice=rec.get("codice").toString();
          id_trasmissione=rec.get("id_trasmissione").toString();
          insertInvio(id_trasmissione, codice, "", tipoInvio, operazione, nrinviitot, "",null);
        }
       
       return id_trasmissione;
    }

    /**
     * Deletes the subject-send rows of one transmission from gen_t_inviisogg followed by the
     * tipoInvio suffix.
     */
    public Boolean deleteTrasmissioneSogg(String id_trasmissione,String tipoInvio) throws JSONException{
        boolean ret=false;
        final List<String> tipo = new ArrayList<>();
        final List<String> strSQL = new ArrayList<>();
        final List<Boolean> last_ID = new ArrayList<>();
        
        tipo.add("delete");
        // The suffix is appended as given, while insertInvioSogg lower-cases it, so the same table
        // is reached only with a lower-case tipoInvio.
        String str = "DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_trasmissione='"+id_trasmissione+"'";
        strSQL.add(str);
        last_ID.add(false);
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, null, null, last_ID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
          ret=true;
        }
        
        return ret;
    }

    /**
     * Writes a transmission's final code, message and ok and error counts into gen_t_invii.
     * verificaTrasmissione calls it after reading the status.
     */
    public Boolean updateTrasmissione(String id_trasmissione, String codice_errore, String messaggio, String nrinviiok, String nrinviierrore) throws JSONException {
        boolean ret=false;
        final List<String> tipo = new ArrayList<>();
        final List<String> strSQL = new ArrayList<>();
        final List<Boolean> last_ID = new ArrayList<>();
        String[][] value=new String[1][5];String[][] tipos=new String[1][5];
        List<Integer> lengthSQL=new ArrayList<>();
        
        tipo.add("updateInjection");
        String str = "UPDATE gen_t_invii SET codice_errore=?,messaggio_errore=?,ninviiok=?,ninviierrore=?  WHERE id_trasmissione=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(5);
        // Values are bound in placeholder order: code, message, ok count, error count, id. The
        // counts are tagged int, so they must be numeric text such as "2".
        value[0][0]=codice_errore;tipos[0][0]="string";
        value[0][1]=messaggio;tipos[0][1]="string";
        value[0][2]=nrinviiok;tipos[0][2]="int";
        value[0][3]=nrinviierrore;tipos[0][3]="int";
        value[0][4]=id_trasmissione;tipos[0][4]="string";
        
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipos, value, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
          ret=true;
        }
        
        return ret;
    }

    /**
     * Returns the id_trasmissione when gen_t_invii holds a row for it with this operation in the
     * current company scope, or "" otherwise, which makes it an existence test.
     */
    public String getIdTrasmissioneSoggetti(String tipoInvio,String operazione,String id_trasmissione) throws JSONException {
        String ret="";
       final List<String> tipo = new ArrayList<>();
        final List<String> strSQL = new ArrayList<>();
        final List<Boolean> last_ID = new ArrayList<>();
        
        tipo.add("select");
        String str = "SELECT id_trasmissione FROM gen_t_invii WHERE id_trasmissione='"+id_trasmissione+"' AND azienda='"+GLOBAL_AZIENDA+"' "
                  + "AND sotto_az='"+GLOBAL_SOTTOAZZ+"' AND icqrf='"+GLOBAL_ICQRF+"' AND operazione='"+operazione+"' ";
        
        strSQL.add(str);
        last_ID.add(false);
        
        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);

        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
          if(arrayJson.length()>0){
              for (int i = 0; i < arrayJson.length(); i++) {
                  // Every "null" substring is removed, so a JSON null reads as "".
                  ret=arrayJson.getJSONObject(i).get("id_trasmissione").toString().replace("null","");
              }
          }
            
        } else {
            log.error("Class:GeneraSoggetti - " + GLOBAL_UTENTE + " - elimina()" + data_select);
        }

        
        return ret;
    }

    /**
     * True when the subject code already appears in the send table for tipoInvio in the current
     * company scope.
     */
    public boolean controlloSoggIfExistTableInvii(String codiceSogg, String tipoInvio) throws JSONException {        
        boolean ret = false;
        final List<String> tipo = new ArrayList<>();
        final List<String> strSQL = new ArrayList<>();
        final List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        // tipoInvio is appended to the table name as given, as in deleteTrasmissioneSogg.
        String str = "SELECT id_trasmissione,id,id_mvv FROM gen_t_inviisogg" + tipoInvio + " WHERE codice_soggetto='" + codiceSogg + "' AND azienda='" + GLOBAL_AZIENDA + "' "
                + "AND sotto_az='" + GLOBAL_SOTTOAZZ + "' AND icqrf='" + GLOBAL_ICQRF + "' ";

        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);

        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strd);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                ret = true;
            }

        } else {
            log.error("Class:MVV-Speditore - " + GLOBAL_UTENTE + " - elimina()" + data_select);
        }

        return ret;
    }

    // Spells an integer out in Italian words; with abbr the last two digits are appended as "/NN".
    public String convertNumberToString(Integer n, boolean abbr) {

        if (n == null) {
            return "!!! Insert number !!!";
        }

        if (String.valueOf(n).indexOf('.') >= 0) {
            return "!!! Only integer number !!!";
        }

        // Zero is handled here because the group loop writes words only for nonzero digits.
        if (n == 0) {
            return "ZERO";
        }

        // lettu holds the units, lettu1 the teens and lettd the tens. prefs holds the singular
        // group names and prefp the plural ones, indexed by group: 1 thousand, 2 million, 3
        // billion.
        String lettu[] = {"", "UNO", "DUE", "TRE", "QUATTRO", "CINQUE", "SEI", "SETTE", "OTTO", "NOVE"};
        String lettu1[] = {"DIECI", "UNDICI", "DODICI", "TREDICI", "QUATTORDICI", "QUINDICI", "SEDICI", "DICIASETTE", "DICIOTTO", "DICIANNOVE"};
        String lettd[] = {"", "DIECI", "VENTI", "TRENTA", "QUARANTA", "CINQUANTA", "SESSANTA", "SETTANTA", "OTTANTA", "NOVANTA"};
        String prefs[] = {"", "UNMILA", "UNMILIONE", "UNMILIARDO"};
        String prefp[] = {"", "MILA", "MILIONI", "MILIARDI"};

        String numero = String.valueOf(n).replace(" / ^\\s + |\\s + $ / g", "");

        // cdu is the position of the first digit within its three-digit group (2 hundreds, 1 tens,
        // 0 units), and molt is that group's index. For 1234 they are 0 and 1.
        int lmax = numero.length();

        int cdu = (lmax - 1) % 3;

        int molt = (lmax - 1) / 3;

        if (molt > 3) {
            molt %= 4;
        }

        String risultato = "";
        char cha;
        int car, cent_dec, decine;
        // Each pass spells one group of up to three digits, then sets cdu to 2 so that every later
        // group starts at its hundreds digit.
        for (int i = 0; i < lmax;) {
            String ris_par = "";
            cent_dec = 0;
            decine = 0;
            if (i < lmax - 3 && molt < 1) {
                molt = 3;
            }

            cha = numero.charAt(i);
            car = Character.getNumericValue(cha);

            // A hundreds digit of 1 gives "CENTO", and any other digit puts its unit in front: 2
            // gives "DUECENTO".
            if (cdu == 2) {
                if (car > 0) {
                    if (car != 1) {
                        ris_par = lettu[car] + "CENTO";
                    } else {
                        ris_par = "CENTO";
                    }
                    cent_dec = 1;
                }
                i++;
                cha = numero.charAt(i);
                car = Character.getNumericValue(cha);
            }

            if (cdu >= 1) {
                if (car == 1) {
                    // A tens digit of 1 defers to the teens table with the next digit, so 1
                    // followed by 5 gives "QUINDICI".
                    decine = 1;
                } else if (car > 1) {
                    ris_par = ris_par + lettd[car];
                    cent_dec = 2;
                }
                i++;
                cha = numero.charAt(i);
                car = Character.getNumericValue(cha);
            }

            if (cdu >= 0) {
                if (decine == 1) {
                    ris_par = ris_par + lettu1[car];
                    cent_dec = 1;
                } else {
                    // Before UNO or OTTO the tens word loses its last vowel, so 21 becomes
                    // "VENTUNO" and 28 "VENTOTTO".
                    if ((car == 1 || car == 8) && cent_dec == 2) {
                        ris_par = ris_par.substring(0, ris_par.length() - 1);
                    }

                    // A lone 1 in the units of a higher group is left out, because the singular
                    // group word supplies it: 1000 becomes "UNMILA" rather than "UNOMILA".
                    if ((car == 1 && cent_dec > 0) || car > 1 || molt == 0) {
                        ris_par = ris_par + lettu[car];
                    }
                }
            }

            // A group that is exactly 1 takes the singular name and others take the plural:
            // 1000000 gives "UNMILIONE" and 2000000 gives "DUEMILIONI".
            if (decine == 1 || cent_dec > 0 || car != 0 || molt == 3) {
                if (cent_dec == 0 && car == 1) {
                    ris_par = ris_par + prefs[molt];
                }
                else {
                    ris_par = ris_par + prefp[molt];
                }
            }

            // The leading group of a number from 1000 to 1999 becomes "MILLE", so 1234 becomes
            // "MILLEDUECENTOTRENTAQUATTRO".
            if ((ris_par.equals("UNMILA") || ris_par.equals("MILA")) && i == 0) {
                ris_par = "MILLE";
            }

            i++;
            molt--;
            cdu = 2;

            risultato = risultato + ris_par;

            // With abbr set, the loop stops once it has passed the start of the last three digits
            // and appends the last two, so 125 gives "CENTOVENTICINQUE/25".
            if (abbr == true && i >= lmax - 3) {
                risultato += "/" + numero.substring(numero.length() - 2);
                break;
            }
        }

        return risultato;
    }

    /**
     * Turns a map of rows keyed by integers into an array ordered by ascending key.
     */
    public String[][] HashMapBidimensionalTOArrayBidimensional(HashMap<Integer, String[]> map) {
        int ui = 0;

        String[][] arrays = new String[map.size()][];

        Set set = map.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry me = (Map.Entry) iterator.next();
        }

        // The TreeMap sorts the keys, so keys 2, 0, 1 come out as rows 0, 1, 2. Gaps between keys
        // are closed up, and the row arrays are shared with the map rather than copied.
        Map<Integer, String[]> hmap = new TreeMap<>(map);

        Set set2 = map.entrySet();
        iterator = set2.iterator();
        while (iterator.hasNext()) {
            Map.Entry me = (Map.Entry) iterator.next();
        }

        for (Map.Entry<Integer, String[]> entry : hmap.entrySet()) {
            Integer key = entry.getKey();
            String[] value = entry.getValue();
            final String[] stringArray = value;

            arrays[ui] = stringArray;
            ui++;
        }

        return arrays;
    }

    /**
     * Right-justifies str in a field n wide and turns every space into 0, so ("42", 5) gives
     * "00042". Spaces already inside str also become zeros, and a str longer than n comes back
     * unchanged.
     */
    public static String padLeftZeros(String str, int n) {
        return String.format("%1$" + n + "s", str).replace(' ', '0');
    }

    /**
     * Returns today's date moved by mounth months through Calendar: -3 gives three months earlier
     * and 2 gives two months later. When the day does not exist in the target month, Calendar
     * clamps it to that month's last day.
     */
    public LocalDate getDateBeforeDate(final int mounth) {
        LocalDate dtp = LocalDate.now();

        Date referenceDate = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(referenceDate);

        c.add(Calendar.MONTH, mounth);

        ZoneId defaultZoneId = ZoneId.systemDefault();
        LocalDate dt = c.getTime().toInstant().atZone(defaultZoneId).toLocalDate();

        return dt;

    }

    /**
     * Cuts the area's text back to maxLength characters after each change. setText fires this
     * listener again, which then finds the length in range. Pasting "abcdefg" with maxLength 5
     * leaves "abcde".
     */
    public static void addTextLimiter(final TextArea tf, final int maxLength) {
        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> ov, final String oldValue, final String newValue) {
                if (tf.getText().length() > maxLength) {
                    String s = tf.getText().substring(0, maxLength);
                    tf.setText(s);
                }
            }
        });
    }

    // The year used here runs from August 1st to July 31st.
    public String getDataFineAnnoWBS() {
        // Months 1 to 7 belong to the year ending this July 31, and months 8 to 12 to the year
        // ending next July 31; in month 9 of year Y the result is (Y+1)-07-31.
        LocalDate dtp = LocalDate.now();
        int mese_oggi = dtp.getMonthValue(), anno_oggi = dtp.getYear(), anno_domani = 0;

        if (mese_oggi <= 7) {
            anno_domani = anno_oggi;
        } else {
            anno_domani = anno_oggi + 1;
        }

        String adata = anno_domani + "-07-31";

        return adata;
    }

    /**
     * Start of the same August-to-July year: in months 1 to 7 of year Y it returns (Y-1)-08-01,
     * and from month 8 on Y-08-01.
     */
    public String getDataInzioAnnoWBS() {
        String res;
        LocalDate dtp = LocalDate.now();
        int mese_oggi = dtp.getMonthValue(), anno_oggi = dtp.getYear(), anno_ieri = 0;
        if (mese_oggi <= 7) {
            anno_ieri = anno_oggi - 1;
        } else {
            anno_ieri = anno_oggi;
        }

        String dadata = anno_ieri + "-08-01";

        return dadata;
    }

     /**
      * Shows body read-only in a text area inside a JFXDialog over stack, with an OK button that
      * closes it.
      */
     public void alertWindow(StackPane stack, String body ,String heading,String type) {
        JFXDialogLayout dialogLayout =new JFXDialogLayout();
        dialogLayout.setHeading(new Text(heading));
        TextArea area=new TextArea(body);
        area.setEditable(false);
        dialogLayout.setBody(area);
        
        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        // type is matched ignoring case: "errore", "information" and "success" each set a
        // background colour, and any other value keeps the default style. A null type throws
        // NullPointerException.
        if(type.toLowerCase().equals("errore")){
           dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        }else if(type.toLowerCase().equals("information")){
           dialog.setStyle("-fx-background-color: rgba(251,254,0,0.5);");
        }else if(type.toLowerCase().equals("success")){
           dialog.setStyle("-fx-background-color: rgba(0,163,87,0.5);");
        }
        
        
        
        JFXButton btn = new JFXButton("OK");
        btn.setStyle("-fx-font-weight: bold;");
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            }
        });
        // The hand cursor shows while the pointer is over the button and goes back to the default
        // when it leaves.
        btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ((Node)event.getSource()).setCursor(Cursor.HAND);
            }
        });
        btn.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ((Node)event.getSource()).setCursor(Cursor.DEFAULT);
            }
        });
        dialogLayout.setActions(btn);
        dialog.setDialogContainer(stack);
        dialog.show();
    }

     /**
      * Answer of the last confirmation dialog, written by its OK handler and read after the nested
      * loop ends. It is shared by every dialog opened on this object.
      */
     boolean returnAlert=false;

     /**
      * Text field of the current confirmation dialog, replaced on each call.
      */
     JFXTextField edit;

      /**
       * Set to 1 when either button closes the dialog; nothing in this class resets it.
       */
      int timer=0;

    /**
     * Asks the user to type PROCEDI and returns true only when the trimmed text equals it exactly.
     * Typing "procedi" or pressing cancel returns false.
     */
    public boolean alertWindowConferma(StackPane stack,String heading) {
        returnAlert=false;
        JFXDialogLayout dialogLayout =new JFXDialogLayout();
        dialogLayout.setHeading(new Text(heading));
        
         Label txt=new Label("DIGITARE PROCEDI ");
         edit=new JFXTextField();
         HBox lolo2=new HBox();
         lolo2.getChildren().add(txt);
         lolo2.getChildren().add(edit);
         lolo2.setSpacing(5);
         lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);
        
        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
      
        JFXButton btn = new JFXButton("OK");
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String res=edit.getText().trim();
                if(res.equals("PROCEDI")){
                 returnAlert=true;
                }
                timer=1;
                dialog.close();
            }
        });
        JFXButton btn2 = new JFXButton("ANNULLA");        
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                timer=1;
                dialog.close();
            }
        });
        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));
         btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
         btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
         HBox lolo=new HBox();
         lolo.getChildren().add(btn);
         lolo.getChildren().add(btn2);
         lolo.setSpacing(5);
        
        dialogLayout.setActions(lolo);
        dialog.setDialogContainer(stack);
        // waits for the answer: the nested event loop ends when the dialog closes
        dialog.setOnDialogClosed(e -> Platform.exitNestedEventLoop(dialog, null));
        
        dialog.show();
        // enterNestedEventLoop blocks this call while the FX thread keeps handling events, so the
        // method must run on the JavaFX application thread. It returns once onDialogClosed leaves
        // the loop.
        Platform.enterNestedEventLoop(dialog);
 
        return returnAlert;
    }

     /**
      * Lists the other product codes of the current company scope that share the codice_sian
      * linked to prodotto in sian_comparatore. prodotto itself is excluded.
      */
     public List<String> getListaProdottiUgualiSIAN(String prodotto) throws JSONException{
      List<String> res=new ArrayList<>();
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> lista2 = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "",data_oper = "";
       
        lastID.add(false);
        
        data_oper = "";
        tipoSQL.add("select");
        // The inner lookup uses "=", so it must return at most one codice_sian. With more than
        // one, the database rejects the query, the reply carries "#ERR:" and the list comes back
        // empty.
        strSQL.add("SELECT codice FROM gen_tipo_vino_ana WHERE id IN (SELECT id_prodotto FROM sian_comparatore WHERE codice_sian= (SELECT a.codice_sian FROM sian_comparatore AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.id_prodotto=b.id WHERE b.codice='"+escapeSqlString(prodotto)+"')) AND codice<>'"+escapeSqlString(prodotto)+"' AND azienda='" + GLOBAL_AZIENDA + "' AND "
                + "sotto_az='" + GLOBAL_SOTTOAZZ + "' AND icqrf='"+GLOBAL_ICQRF+"' AND cod_committente='"+GLOBAL_CODCOMM+"'");
        
        // Uses this object's makeStringJsonDB with the "OFF" transaction flag.
        String strJson = makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

        for (int i = 0; i < arrayJson.length(); i++) {
            JSONObject obj = arrayJson.getJSONObject(i);
                res.add(obj.getString("codice"));                
            }
        } 
        
        return res;
    }

    //Parsa la data in formato stringa e restituisce un oggetto data
    public Date parseStringToDate(String string) throws ParseException {
        // Expects slashes, for example "2024/03/15"; text with dashes throws ParseException.
        // Locale.ENGLISH only affects names, which this all-numeric pattern does not use.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        Date date = format.parse(string);

        return date;
    }

    //Formatta un oggetto data in una stringa yyyy-MM-dd
    public String parseDateToStringEngland(Date today) {
        // Uses dashes, the same pattern the date checks and conversions below parse, so its output
        // can be passed back to them.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String reportDate = df.format(today);

        return reportDate;
    }   

    //Restituisce il separatore di percorso del sistema operativo
    public String getPathSO(){
       // SystemUtils decides from the os.name system property; every non-Windows system gets "/".
       boolean isWindows = SystemUtils.IS_OS_WINDOWS;
        String br="";
        if(isWindows)
            br="\\";
        else
            br="/";
        return br;
    }

    //Verifica se la data indicata coincide con la data dell'operazione salvata
    public boolean checkIFSameDate(int id_oper,String data) throws JSONException, ParseException{
        boolean ret=false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String strJson="";
        String data_select="";
        lastID.add(false);
        String data_oper="";
        tipoSQL.add("select");
        // id_oper is an int, so joining it straight into the SQL text can only produce digits and
        // a sign.
        strSQL.add("SELECT data_oper FROM c_operazioni WHERE id="+id_oper);
         strJson=this.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            // A server reply holding "#ERR:" leaves ret false, so a failed request looks the same
            // as a different date.
            if(data_select.contains("#ERR:")){
            }
            else{
                JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
                // If several rows come back, only the last data_oper is kept, since each pass
                // overwrites the previous value.
                for(int i=0;i<arrayJson.length();i++){
                    JSONObject obj=arrayJson.getJSONObject(i);
                    data_oper=obj.getString("data_oper");
                }
                // No rows, or an empty data_oper, leaves ret false, so an operation that does not
                // exist never counts as the same date.
                if(!data_oper.equals("")){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Both strings must be in yyyy-MM-dd form; SimpleDateFormat is lenient by
                    // default, so "2024-02-30" is accepted and rolls over to a March date instead
                    // of failing.
                    Date date_nuova = sdf.parse(data);
                    Date date_vecchia = sdf.parse(data_oper);
                    // Both dates are parsed with the same pattern and time zone, so two equal day
                    // strings give equal Date values at midnight.
                    if(date_nuova.equals(date_vecchia)){
                        ret=true;
                    }
                }
                else{
                    ret=false;
                }
        }
        
        return ret;
    }

    /**
     * Appends to the list passed in, not to a copy, and returns that same list, so calling twice
     * without clearing adds the rows twice.
     */
    public ObservableList<CodiceDescrizione> EsoneroDerogaComboBox(ObservableList<CodiceDescrizione> obs) throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String strJson="";
        String data_select="";
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT codice,descrizione FROM sian_t_causale_obbligo_deroga");
        strJson=this.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            // On a server error the list is returned unchanged, with no empty first entry.
            if(data_select.contains("#ERR:")){
            }
            else{
                // A null entry is added first so the combo box has an empty choice before the
                // server rows; it is added only when the request did not fail.
                obs.add(null);
                JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++){
                    JSONObject obj=arrayJson.getJSONObject(i);
                    String codice=obj.getString("codice");
                    String valore=obj.getString("descrizione");
                    
                    obs.add(new CodiceDescrizione(codice,valore));
                }
            }
        return obs;
    }

    /**
     * Loads the excise-side switches from gen_ini for the current company into a raw map. Its
     * values are Boolean for the flags and String for the two free-text codes.
     */
    public HashMap getParametersBelbezo() throws FileNotFoundException, IOException, URISyntaxException, JSONException {
        HashMap list = new HashMap();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String strJson = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        boolean collegamento_mexal = false;
        boolean collegamento_imb_mexal = false;
        boolean invio_vasche_sian = false;
        boolean invio_lotti_sian = false;
        boolean produzione_mexal = false;
        boolean gestione_vasche = false;
        boolean kg_roundup = false;
        lastID.add(false);
        tipoSQL.add("select");
        // The company code is the only value put inside quotes in this query, so it goes through
        // escapeSqlLiteral before being joined into the SQL text.
        strSQL.add("SELECT codice,valore FROM gen_ini WHERE azienda='" + escapeSqlLiteral(FXMLDocumentController.GLOBAL_AZIENDA) + "' ");
        strJson = this.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        // This method uses the communicator and JSON helper held statically by
        // FXMLDocumentController, while getParameters uses the fields of this instance.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // A reply holding "[]" anywhere is treated as empty, so the returned map stays empty and
        // callers get null for every key.
        if (!data_select.contains("#ERR:") && !data_select.contains("[]")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                String codice = obj.getString("codice");
                String valored = obj.getString("valore");
                String h = "";
                if (codice.equals("RICERCA_BELBEZO_MEXAL")) {
                    // valore must be an integer text: "1" gives true and any other number, for
                    // example "0" or "2", gives false, while a non-numeric value throws
                    // NumberFormatException and stops the whole load.
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RICERCA_BELBEZO_MEXAL", true);
                    } else {
                        list.put("RICERCA_BELBEZO_MEXAL", false);
                    }
                }else if (codice.equals("RICERCA_CLIENTI_DUEM")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RICERCA_CLIENTI_DUEM", true);
                    } else {
                        list.put("RICERCA_CLIENTI_DUEM", false);
                    }
                }
                else if (codice.equals("PRENDI_CIVICO_INDIRIZZO")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("PRENDI_CIVICO_INDIRIZZO", true);
                    } else {
                        list.put("PRENDI_CIVICO_INDIRIZZO", false);
                    }
                }
                else if (codice.equals("ORA_AVANTI_ORASPED")) {
                        // ORA_AVANTI_ORASPED and CODICE_CAMBIO_LCONS_ACC keep the stored text
                        // unparsed.
                        list.put("ORA_AVANTI_ORASPED",valored);
                }
                else if (codice.equals("CODICE_CAMBIO_LCONS_ACC")) {
                        list.put("CODICE_CAMBIO_LCONS_ACC",valored);
                }
                 else if (codice.equals("PRENDI_LPAESE_MEXAL")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("PRENDI_LPAESE_MEXAL", true);
                    } else {
                        list.put("PRENDI_LPAESE_MEXAL", false);
                    }
                }
                 else if (codice.equals("CALCOLO_R_ACCISA_4")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("CALCOLO_R_ACCISA_4", true);
                    } else {
                        list.put("CALCOLO_R_ACCISA_4", false);
                    }
                }
                
               
            }
        }
        return list;
    }

    //Separa l'indirizzo dal numero civico usando il separatore indicato
    public HashMap getIndirizzoANDNumeroCivicoFromRow(String tpx,String value) throws FileNotFoundException, IOException, URISyntaxException, JSONException {
        HashMap<String,String> ret=new HashMap();
        // tpx is a regular expression, not plain text, so separators like "." or "|" need
        // escaping; the limit of -1 keeps trailing empty pieces, so "Via Roma," split on "," gives
        // an empty numero_civico.
        String [] stroi=value.split(tpx,-1);
        // With more than one piece, only the first and the last are kept: "Via Roma, 5, int 2"
        // split on "," gives indirizzo "Via Roma" and numero_civico " int 2", dropping the middle
        // piece and leaving leading spaces in place.
        if(stroi.length>1){
            ret.put("indirizzo", stroi[0]);
            ret.put("numero_civico", stroi[stroi.length-1]);
        }
        else{
            // When the separator is not found, the whole value becomes the address and the street
            // number is empty rather than null.
            ret.put("indirizzo", value);
            ret.put("numero_civico", "");
        }
        return ret;
    }

    /**
     * Loads the company's settings from gen_ini into a raw map. Flag codes become Boolean,
     * WBS_SHOW_LISTE_OPERAZIONI becomes an Integer, and the VNF_ and SIGLA_ codes stay text.
     */
    public HashMap getParameters() throws FileNotFoundException, IOException, URISyntaxException, JSONException {
        HashMap list = new HashMap();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String strJson = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        boolean collegamento_mexal = false;
        boolean collegamento_imb_mexal = false;
        boolean invio_vasche_sian = false;
        boolean invio_lotti_sian = false;
        boolean produzione_mexal = false;
        boolean gestione_vasche = false;
        boolean kg_roundup = false;
        lastID.add(false);
        tipoSQL.add("select");
        // IFNULL turns NULL columns into empty strings so getString does not fail on a missing
        // value; an empty valore on a flag code still makes Integer.parseInt throw
        // NumberFormatException.
        strSQL.add("SELECT IFNULL(codice,'') AS codice,IFNULL(valore,'') AS valore FROM gen_ini WHERE azienda='" + escapeSqlLiteral(FXMLDocumentController.GLOBAL_AZIENDA) + "' ");
        strJson = this.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The same empty-reply check as in getParametersBelbezo: on an error or an empty result the
        // map comes back with no keys, and a missing flag reads as null rather than false.
        if (!data_select.contains("#ERR:") && !data_select.contains("[]")) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            // If gen_ini holds the same codice twice, the later row overwrites the earlier one in
            // the map; codes not listed in this chain are skipped.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                String codice = obj.getString("codice");
                String valored = obj.getString("valore");
                String h = "";
                if (codice.equals("MEXAL_COLLEGAMENTO")) {
                    // Every flag in this chain follows the same rule: only the integer 1 maps to
                    // true, and a non-integer valore throws and leaves the rest of the rows
                    // unread.
                    if (Integer.parseInt(valored) == 1) {
                        list.put("MEXAL_COLLEGAMENTO", true);
                    } else {
                        list.put("MEXAL_COLLEGAMENTO", false);
                    }
                }else if (codice.equals("GESTISCI_AUTO_CERT_ETIC")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("GESTISCI_AUTO_CERT_ETIC", true);
                    } else {
                        list.put("GESTISCI_AUTO_CERT_ETIC", false);
                    }
                }
                 else if (codice.equals("CONTROLLO_SOLO_SFIMEST")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("CONTROLLO_SOLO_SFIMEST", true);
                    } else {
                        list.put("CONTROLLO_SOLO_SFIMEST", false);
                    }
                }
                else if (codice.equals("MEXAL_COLLEGAMENTO_PRODOTTO_CONF")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("MEXAL_COLLEGAMENTO_PRODOTTO_CONF", true);
                    } else {
                        list.put("MEXAL_COLLEGAMENTO_PRODOTTO_CONF", false);
                    }
                } else if (codice.equals("WBS_MEXAL_LOTTI")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("WBS_MEXAL_LOTTI", true);
                    } else {
                        list.put("WBS_MEXAL_LOTTI", false);
                    }
                } else if (codice.equals("RICHIESTA_DOCMEXAL_MODIFICA")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RICHIESTA_DOCMEXAL_MODIFICA", true);
                    } else {
                        list.put("RICHIESTA_DOCMEXAL_MODIFICA", false);
                    }
                } else if (codice.equals("MEXAL_PRODUZIONE")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("MEXAL_PRODUZIONE", true);
                    } else {
                        list.put("MEXAL_PRODUZIONE", false);
                    }
                } else if (codice.equals("SIAN_INVIO_VASI")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("SIAN_INVIO_VASI", true);
                    } else {
                        list.put("SIAN_INVIO_VASI", false);
                    }
                } else if (codice.equals("OBBL_TITOLO_ALCOL_POT_MVV")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("OBBL_TITOLO_ALCOL_POT_MVV", true);
                    } else {
                        list.put("OBBL_TITOLO_ALCOL_POT_MVV", false);
                    }
                } else if (codice.equals("OBBL_TITOLO_ALCOL_TOT_MVV")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("OBBL_TITOLO_ALCOL_TOT_MVV", true);
                    } else {
                        list.put("OBBL_TITOLO_ALCOL_TOT_MVV", false);
                    }
                } else if (codice.equals("OBBL_TITOLO_ALCOL_EFF_MVV")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("OBBL_TITOLO_ALCOL_EFF_MVV", true);
                    } else {
                        list.put("OBBL_TITOLO_ALCOL_EFF_MVV", false);
                    }
                } else if (codice.equals("BLOCCO_15_ART_OPER")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("BLOCCO_15_ART_OPER", true);
                    } else {
                        list.put("BLOCCO_15_ART_OPER", false);
                    }
                } else if (codice.equals("SIAN_INVIO_LOTTI")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("SIAN_INVIO_LOTTI", true);
                    } else {
                        list.put("SIAN_INVIO_LOTTI", false);
                    }
                } else if (codice.equals("GESTIONE_VASCHE")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("GESTIONE_VASCHE", true);
                    } else {
                        list.put("GESTIONE_VASCHE", false);
                    }
                } else if (codice.equals("INVIO_SOGG_MVV")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("INVIO_SOGG_MVV", true);
                    } else {
                        list.put("INVIO_SOGG_MVV", false);
                    }
                } else if (codice.equals("KG_ROUNDUP")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("KG_ROUNDUP", true);
                    } else {
                        list.put("KG_ROUNDUP", false);
                    }
                } else if (codice.equals("IMBO_DALAB")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("IMBO_DALAB", true);
                    } else {
                        list.put("IMBO_DALAB", false);
                    }
                } else if (codice.equals("MEXAL_INVIO_LOTTI_SCARICO")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("MEXAL_INVIO_LOTTI_SCARICO", true);
                    } else {
                        list.put("MEXAL_INVIO_LOTTI_SCARICO", false);
                    }
                } else if (codice.equals("WBS_SHOW_LISTE_OPERAZIONI")) {
                    // This entry is stored as an Integer rather than a Boolean, so callers must
                    // cast it to Integer; the other non-flag entries are kept as raw strings.
                    list.put("WBS_SHOW_LISTE_OPERAZIONI", Integer.parseInt(valored));
                } else if (codice.equals("DESCR_AUTOMATICA_ARTICOLI_17P")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("DESCR_AUTOMATICA_ARTICOLI_17P", true);
                    } else {
                        list.put("DESCR_AUTOMATICA_ARTICOLI_17P", false);
                    }
                }
                 else if (codice.equals("RICERCA_BELBEZO_MEXAL")) {
                    // The same code is also read by getParametersBelbezo from the same table and
                    // company, so both maps hold the same value for it.
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RICERCA_BELBEZO_MEXAL", true);
                    } else {
                        list.put("RICERCA_BELBEZO_MEXAL", false);
                    }
                } 
                else if (codice.equals("RAGGRUPPA_ARTICOLI_OC")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RAGGRUPPA_ARTICOLI_OC", true);
                    } else {
                        list.put("RAGGRUPPA_ARTICOLI_OC", false);
                    }
                }
                else if (codice.equals("VNF_CANTINESOCIALI")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("VNF_CANTINESOCIALI", true);
                    } else {
                        list.put("VNF_CANTINESOCIALI", false);
                    }
                }
                else if (codice.equals("VNF_CREA_ARTICOLI_MEXAL")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("VNF_CREA_ARTICOLI_MEXAL", true);
                    } else {
                        list.put("VNF_CREA_ARTICOLI_MEXAL", false);
                    }
                }
                else if (codice.equals("VNF_DATAOPER_PLUS_SVIN_ROSSO")) {
                        // The VNF_* and SIGLA_* entries are stored as the unparsed string from
                        // gen_ini, so any number conversion is left to whoever reads the map.
                        list.put("VNF_DATAOPER_PLUS_SVIN_ROSSO", valored);
                }
                 else if (codice.equals("VNF_DATAOPER_PLUS_SFEC_ROSSO")) {
                        list.put("VNF_DATAOPER_PLUS_SFEC_ROSSO", valored);
                }
                else if (codice.equals("VNF_PERCRASPI_PIGI_ROSSO")) {
                        list.put("VNF_PERCRASPI_PIGI_ROSSO", valored);
                }
                else if (codice.equals("VNF_PERCVINACCE_PIGI_ROSSO")) {
                        list.put("VNF_PERCVINACCE_PIGI_ROSSO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SVIN_ROSSO")) {
                        list.put("VNF_PERCFECCE_SVIN_ROSSO", valored);
                }
                 else if (codice.equals("VNF_PERCVINACCE_SVIN_ROSSO")) {
                        list.put("VNF_PERCVINACCE_SVIN_ROSSO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SFEC_ROSSO")) {
                        list.put("VNF_PERCFECCE_SFEC_ROSSO", valored);
                }
                 else if (codice.equals("VNF_DATAOPER_PLUS_SVIN_BIANCO")) {
                        list.put("VNF_DATAOPER_PLUS_SVIN_BIANCO", valored);
                }
                 else if (codice.equals("VNF_DATAOPER_PLUS_SFEC_BIANCO")) {
                        list.put("VNF_DATAOPER_PLUS_SFEC_BIANCO", valored);
                }
                else if (codice.equals("VNF_PERCRASPI_PIGI_BIANCO")) {
                        list.put("VNF_PERCRASPI_PIGI_BIANCO", valored);
                }
                else if (codice.equals("VNF_PERCVINACCE_PIGI_BIANCO")) {
                        list.put("VNF_PERCVINACCE_PIGI_BIANCO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SVIN_BIANCO")) {
                        list.put("VNF_PERCFECCE_SVIN_BIANCO", valored);
                }
                 else if (codice.equals("VNF_PERCVINACCE_SVIN_BIANCO")) {
                        list.put("VNF_PERCVINACCE_SVIN_BIANCO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SFEC_BIANCO")) {
                        list.put("VNF_PERCFECCE_SFEC_BIANCO", valored);
                }
                else if (codice.equals("VNF_DATAOPER_PLUS_SVIN_ROSATO")) {
                        list.put("VNF_DATAOPER_PLUS_SVIN_ROSATO", valored);
                }
                 else if (codice.equals("VNF_DATAOPER_PLUS_SFEC_ROSATO")) {
                        list.put("VNF_DATAOPER_PLUS_SFEC_ROSATO", valored);
                }
                else if (codice.equals("VNF_PERCRASPI_PIGI_ROSATO")) {
                        list.put("VNF_PERCRASPI_PIGI_ROSATO", valored);
                }
                else if (codice.equals("VNF_PERCVINACCE_PIGI_ROSATO")) {
                        list.put("VNF_PERCVINACCE_PIGI_ROSATO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SVIN_ROSATO")) {
                        list.put("VNF_PERCFECCE_SVIN_ROSATO", valored);
                }
                 else if (codice.equals("VNF_PERCVINACCE_SVIN_ROSATO")) {
                        list.put("VNF_PERCVINACCE_SVIN_ROSATO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SFEC_ROSATO")) {
                        list.put("VNF_PERCFECCE_SFEC_ROSATO", valored);
                }
                 else if (codice.equals("SIGLA_WBS_MEXAL_SC")) {
                     list.put("SIGLA_WBS_MEXAL_SC", valored);
                }
                 else if (codice.equals("SIGLA_WBS_MEXAL_CR")) {
                     list.put("SIGLA_WBS_MEXAL_CR", valored);
                }

            }
        }
        return list;
    }

    public String AnnoMeseGiornoTOGiornoMeseAnno(String currentDate) throws ParseException {
        String dataStr = "";
        // Null or empty input returns an empty string instead of throwing, so blank date fields
        // can be shown as they are.
        if (currentDate != null && !currentDate.equals("")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date tempDate = simpleDateFormat.parse(currentDate);

            // Example: "2024-03-15" becomes "15/03/2024".
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            dataStr = outputDateFormat.format(tempDate);
        }
        return dataStr;
    }

    //Rende il valore utilizzabile all'interno di una stringa SQL delimitata da apici
    private static String escapeSqlLiteral(Object value) {
        // String.valueOf turns a null company code into the text "null", so the WHERE clause then
        // matches the literal company "null" and no exception is thrown.
        String s = String.valueOf(value);
        // Backslashes are doubled first so the backslashes that appear when quotes are doubled are
        // not doubled again; a single quote becomes two quotes, so "l'olio" becomes "l''olio" and
        // cannot close the surrounding quoted literal.
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Unlike the reverse conversion, null or empty input is not checked here: parse throws, for
     * example ParseException on "", so callers must pass a date in dd/MM/yyyy form.
     */
    public String GiornoMeseAnnoToAnnoMeseGiorno(String currentDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date tempDate = simpleDateFormat.parse(currentDate);

        // Example: "15/03/2024" becomes "2024-03-15", ready for the yyyy-MM-dd comparisons above.
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return outputDateFormat.format(tempDate);
    }

    // parte intera del valore (troncata verso lo zero)
    public int getFIXPART(double value) {
        int ret = 0;

        // The "##" pattern has no grouping and no decimals, and RoundingMode.DOWN drops the
        // fraction toward zero: 7.9 gives 7 and -7.9 gives -7. A value outside the int range makes
        // parseInt throw NumberFormatException.
        DecimalFormat df = new DecimalFormat("##");
        df.setRoundingMode(RoundingMode.DOWN);
        ret = Integer.parseInt(df.format(value));

        return ret;
    }

    /**
     * Rounds valo to i decimals, half up. new BigDecimal(double) keeps the exact binary value, so
     * 1.25 with i=1 gives 1.3, but 2.675 with i=2 is really slightly below 2.675 and gives 2.67.
     */
    public double MyMathRound(double valo, int i) {
        double ret = 0;
        BigDecimal res = new BigDecimal(valo).setScale(i, BigDecimal.ROUND_HALF_UP);
        ret = Double.parseDouble(res.toString());
        return ret;

    }

    /**
     * Rounds up toward positive infinity to a whole number: 2.1 gives 3.0 and -2.9 gives -2.0. A
     * null argument throws NullPointerException when it is unboxed.
     */
    public double RoundUpCeiling(Double valo) {
        double ret = 0;

        BigDecimal res = new BigDecimal(valo).setScale(0, RoundingMode.CEILING);
        ret = Double.parseDouble(res.toString());
        return ret;
    }

	/**
     * restituisce se in anagrafica vasca c'e il flag per l'invio al portale
     */
    public boolean getAnagVascaFlagInvioSian(String id) throws JSONException {
        boolean ret = false;
        String str = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        boolean collegamento_mexal = false;
        boolean collegamento_imb_mexal = false;
        boolean invio_vasche_sian = false;
        boolean invio_lotti_sian = false;
        boolean produzione_mexal = false;
        boolean gestione_vasche = false;

        /**
         * impostare il corretto valore per effettuare query di tipo select
         * semplice. valore select = false;;
         */
        lastID.add(false);
        tipoSQL.add("select");

        // id is joined into the SQL without quotes, so it must be numeric text.
        strSQL.add("SELECT flg_no_invio_sian FROM gen_vasi_vinari_ana WHERE id=" + id);

        str = makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:") && !data_select.contains("[]") ) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                // getInt throws JSONException when the column is null or not numeric.
                int codice = obj.getInt("flg_no_invio_sian");
                if (codice == 1) {
                    ret = true;
                }
            }
        }

        return ret;

    }

	/**
     * restituisce se in anagrafica il vaso ha il flag di gruppo
     */
    public boolean getFlagGruppoVaso(int id) throws JSONException {
        boolean ret = false;
        String str = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        /**
         * impostare il corretto valore per effettuare query di tipo select
         * semplice. valore select = false;;
         */
        lastID.add(false);
        tipoSQL.add("select");

        strSQL.add("SELECT flg_gruppo FROM gen_vasi_vinari_ana WHERE id=" + id);

        str = makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:") && !data_select.contains("[]") ) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                int codice = obj.getInt("flg_gruppo");
                if (codice == 1) {
                    ret = true;
                }
            }
        }

        return ret;

    }

    /**
     * Strips every character that is not a digit or a dot after each change, so "12a.5" becomes
     * "12.5". Several dots are kept, so "1.2.3" passes.
     */
    public void addOnlyNumber(TextField tf) {

        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (!newValue.matches("^[0-9.]+$")) {
                    tf.setText(newValue.replaceAll("[^\\d.]", ""));

                }
            }
        });
    }

    /**
     * Truncates the field to maxLength characters after each change; a maxLength of 0 or less
     * disables the limit.
     */
    public void addTextLimiterAll(TextField tf, final int maxLength) {
        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (maxLength > 0) {
                    if (tf.getText().length() > maxLength) {

                        String s = tf.getText().substring(0, maxLength);
                        tf.setText(s);
                    }
                }

            }
        });
    }

    /**
     * Keeps digits only, then applies the length limit, so "a1b2c3" with maxLength 2 becomes "12".
     * The setText call re-enters this listener, which applies both rules again before the outer
     * call goes on.
     */
    public void addTextLimiter(TextField tf, final int maxLength) {

        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (!newValue.matches("\\d*")) {
                    tf.setText(newValue.replaceAll("[^\\d]", ""));
                }

                if (maxLength > 0) {
                    if (tf.getText().length() > maxLength) {

                        String s = tf.getText().substring(0, maxLength);
                        tf.setText(s);
                    }
                }
            }
        });
    }

    /**
     * Upper-cases any text that is not made only of digits. Setting text equal to the current
     * value raises no further change, so the re-entry stops after one round.
     */
    public void addTextToUpperCase(TextField tf) {

        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (!newValue.matches("\\d*")) {
                    tf.setText(newValue.toUpperCase());
                }
            }
        });
    }

    /**
     * Creates logerror.txt next to the running jar when it does not exist yet. Errors are logged,
     * not thrown.
     */
    public void createFileLog() {
        try {

            // The folder is found by deleting the text WbsClient.jar from the jar path, so the jar
            // must carry that name: .../app/WbsClient.jar gives .../app/.
            String path = getFilePathOfJar().toString().replace("WbsClient.jar", "");

            File f = new File(path + "logerror.txt");
            if (!f.exists()) {
                f.createNewFile();
            }

        } catch (IOException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Path of the code source this class was loaded from: the jar file when run from a jar, or the
     * classes folder otherwise.
     */
    public File getFilePathOfJar() throws URISyntaxException {
        return new File(Utility.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
    }

    /**
     * Returns the named file beside the jar, first creating it with two comment lines and empty
     * path_teleaccise and default_layout keys when it does not exist.
     */
    public File checkIfExistOrCreateConfigProperties(String namoffile) throws URISyntaxException, IOException {

        File path = new File(getFilePathOfJar().toString().replace("WbsClient.jar", "") + namoffile);

        if (!path.exists()) {

            path.createNewFile();

            PrintWriter writer = new PrintWriter(getFilePathOfJar().toString().replace("WbsClient.jar", "") + namoffile, "UTF-8");
            writer.println("#Configurazione Client");
            writer.println("#Thu Jul 21 16:51:58 CEST 2016");
            writer.println("path_teleaccise=");
            writer.println("default_layout=");
            writer.close();
        }

        return path;

    }

    /**
     * Appends one line "yyyy/MM/dd HH:mm:ss - message" to logerror.txt beside the jar. FileWriter
     * in append mode creates the file if needed, and I/O errors other than the ones caught reach
     * the caller.
     */
    public void writeLog(String message) throws IOException {

        try {
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(getFilePathOfJar().toString().replace("WbsClient.jar", "") + "logerror.txt", true)));

            DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date dt = new Date();

            String data = dateformat.format(dt);
            writer.println(data + " - " + message);
            writer.close();

        } catch (FileNotFoundException | UnsupportedEncodingException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Shows a standard alert and blocks until it is closed, so it must be called on the JavaFX
     * application thread. An empty header keeps the default header text, and a null header throws
     * NullPointerException.
     */
    public void alertWindow(Alert.AlertType type, String title, String header, String content) {

        Alert alert = new Alert(type);
        alert.setTitle(title);
        if (!header.equals("")) {

            alert.setHeaderText(header);
        }
        alert.setContentText(content);

        alert.showAndWait();

    }

    /**
     * Shows an alert whose expandable area holds a mail link and the contents of doc/<nomefile>
     * under the working directory, when that file exists.
     */
    public void alertWindowTextArea(Alert.AlertType type, String title, String header, String content, String nomefile) throws IOException {

        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(content);

        Label label = new Label("Leggimi versioni:");

        TextArea textArea = new TextArea();

        String br = getPathSO();

        String workingDir = System.getProperty("user.dir");

        String pathToSave = workingDir + br + "doc" + br + nomefile;
        File myFile = new File(pathToSave);
        if (myFile.exists()) {
            BufferedReader b = new BufferedReader(new FileReader(myFile));

            String lines = "";
            // Each line is appended with "\n", so the area shows the file line by line.
            while ((lines = b.readLine()) != null) {

                textArea.appendText(lines + "\n");
            }

            b.close();

        }

        textArea.setEditable(false);
        textArea.setWrapText(true);

        textArea.setMaxWidth(Double.MAX_VALUE);
        textArea.setMaxHeight(Double.MAX_VALUE);
        GridPane.setVgrow(textArea, Priority.ALWAYS);
        GridPane.setHgrow(textArea, Priority.ALWAYS);

        GridPane expContent = new GridPane();
        expContent.setMaxWidth(Double.MAX_VALUE);

        Hyperlink hp = new Hyperlink("assistenza@vendor.example");
        expContent.add(hp, 0, 0);
        expContent.add(label, 0, 1);
        expContent.add(textArea, 0, 2);

        hp.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Desktop desktop = null;
                // The mail client opens only where Desktop and its MAIL action are supported;
                // otherwise the handler throws RuntimeException on the FX thread.
                if (Desktop.isDesktopSupported()
                        && (desktop = Desktop.getDesktop()).isSupported(Desktop.Action.MAIL)) {
                    try {
                        URI mailto = new URI("mailto:assistenza@vendor.example?subject=Assistenza%20WBS");
                        desktop.mail(mailto);
                    } catch (URISyntaxException | IOException ex) {
                        Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    throw new RuntimeException("desktop doesn't support mailto; mail is dead anyway ;)");
                }
            }
        });

        // Set expandable content into the dialog pane.
        alert.getDialogPane().setExpandableContent(expContent);

        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/wbslogo16.png")));

        alert.showAndWait();

    }

    /**
     * Returns the stock of one product up to adata from the inventory query, or 0.0 when no row
     * comes back or the server reports an error.
     */
    public Double getGiacenzaProdotto(String prodotto, String adata) throws JSONException {
        Double doub = 0.0;
        String str = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";

        /**
         * impostare il corretto valore per effettuare query di tipo select
         * semplice. valore select = false;;
         */
        lastID.add(false);
        tipoSQL.add("select");
        // The empty from-date and filters make selectReportInventario use its defaults, and
        // grouping by product gives one row for this product.
        strSQL.add(selectReportInventario("", adata, "", prodotto, "", ""));
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                doub = rec.getDouble("qta");

            }

        }
        return doub;
    }

    /**
     * Litres of one product certified under a given protocol number and date within the date
     * range, read through selectReportInventarioC. Returns 0.0 when nothing matches.
     */
    public Double getGiacenzaProdottoCertificazione(String da_data, String prodotto, String adata, String numprot, String datacert) throws JSONException {
        Double doub = 0.0;
        String str = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";

        /**
         * impostare il corretto valore per effettuare query di tipo select
         * semplice. valore select = false;;
         */
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add(selectReportInventarioC(da_data, adata, prodotto, numprot, datacert));
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // The query also groups by protocol, certifying body and date, so several rows can
                // come back; the last one read is returned.
                doub = rec.getDouble("litri");

            }

        }
        return doub;

    }

    /**
     * Builds the certified-stock query: movements of the current company scope, limited to one
     * protocol number and certification date, to operations dated between da_data and a_data, and
     * to products with sian_atto_certificato '2' and a physical state other than '2'.
     */
    private String selectReportInventarioC(String da_data, String a_data, String prodotto, String numprot, String datacert) {
        String ret = "";

        ret = "SELECT * FROM ( "
                + "SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, b.sian_annata AS ANNATA, SUM(a.qta) AS QTA, SUM(a.litri) AS LITRI, SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI, a.num_prot_ido AS PROTOCOLLO, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) AS DATA "
                + "FROM c_movimenti AS a "
                + "LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente "
                + "LEFT JOIN c_operazioni AS c ON a.id_oper = c.id "
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";

        // An empty a_data means today. da_data has no default here, so an empty one gives the
        // condition >= ''.
        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();

        }

        if (!prodotto.equals("")) {
            ret = ret + "AND a.cod_tipo_vino = '" + escapeSqlString(prodotto) + "' ";
        }

        // numprot and datacert are joined as they stand, so they must not contain quotes.
        ret = ret + "AND a.num_prot_ido='" + numprot + "' AND a.data_ido='" + datacert + "' ";
        ret = ret + "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "' AND b.sian_atto_certificato = '2' AND b.sian_cod_stato_fisico <> '2' ";

        ret = ret + "GROUP BY a.cod_tipo_vino, a.num_prot_ido, a.ente_cert, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) ";
        ret = ret + ") AS a ";

        return ret;
    }

    /**
     * Builds the per-product stock query. It sums quantities, litres and piece counts signed by
     * quantity over the movements of the current company scope.
     */
    private String selectReportInventario(String da_data, String a_data, String annata, String prodotto, String stato_fisico, String cod_dop) {
        String ret = "";

        ret = "SELECT * FROM ( "
                + "SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, b.sian_annata AS ANNATA, SUM(a.qta) AS QTA, SUM(a.litri) AS LITRI, SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI, a.num_prot_ido AS PROTOCOLLO, a.ente_cert AS ENTE, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) AS DATA,'' AS LOTTO "
                + "FROM c_movimenti AS a "
                + "LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente "
                + "LEFT JOIN c_operazioni AS c ON a.id_oper = c.id "
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";

        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();

        }

        // An empty da_data starts from a fixed early date, so all movements up to a_data are
        // summed.
        if (da_data.equals("")) {
            da_data = "2017-01-01";

        }

        if (!prodotto.equals("")) {
            ret = ret + "AND a.cod_tipo_vino = '" + escapeSqlString(prodotto) + "' ";
        }

        if (!stato_fisico.equals("")) {
            // stato_fisico is appended right after the column name, so it must carry its own
            // operator and value, for example "='1'" or "<>'2'".
            ret = ret + "AND b.sian_cod_stato_fisico" + stato_fisico + " ";
        }

        if (!annata.equals("")) {
            ret = ret + "AND b.sian_annata = '" + annata + "' ";
        }

        if (!cod_dop.equals("")) {
            ret = ret + "AND b.sian_codice_dop_igp='" + cod_dop + "' ";
        }

        // Both ends of the date range are inclusive, and the dates are compared as yyyy-MM-dd
        // text.
        ret = ret + "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "' ";

        ret = ret + "GROUP BY a.cod_tipo_vino ";
        ret = ret + ") AS a ";

        return ret;
    }

    /**
     * Builds the request body for the dbInteraction command from parallel lists with one entry per
     * statement.
     */
    public String makeStringJsonDB(String transaction, List<String> tipo, List<String> strSQL, String[][] tipo_ins, String[][] valore, List<Boolean> last_ID, List<Integer> lenghtBidimensionalArray) throws JSONException {
        /**
         * transaction: messa a OFF (quindi non esegue transazioni SQL)
         * tipo:(insert,select,update etc etc)
         */
        String ret = "";
        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();
        JSONObject objVal = new JSONObject();

        // tipo drives the loop, so strSQL and last_ID need at least as many entries. With bound
        // values, lenghtBidimensionalArray needs one entry per statement as well.
        for (int i = 0; i < tipo.size(); i++) {

            JSONObject objTestata = new JSONObject();
            objTestata.put("transaction", transaction);
            objTestata.put("tipo", tipo.get(i));
            objTestata.put("strSQL", strSQL.get(i));
            objTestata.put("last_ID", last_ID.get(i));

            List lista = new ArrayList();
            List lista2 = new ArrayList();
            // Bound values are sent only when both arrays are given. Otherwise the statement
            // carries empty tipo_ins and valore lists and no lenghtBidimensionalArray key, which
            // is why callers may pass null for that list.
            if (tipo_ins != null && valore != null) {

                objTestata.put("lenghtBidimensionalArray", lenghtBidimensionalArray.get(i));

                // Row i is copied cell by cell, including trailing cells never filled: an insert
                // with 11-wide arrays and 10 placeholders sends 11 entries, the last null, next to
                // the count 10.
                if (i < valore.length) {

                    if (valore[i][0] != null) {
                        if (valore.length > 0) {

                            int g = valore[i].length;
                            for (int k = 0; k < g; k++) {

                                lista.add(valore[i][k]);
                                lista2.add(tipo_ins[i][k]);

                            }
                            //popolare arraylist
                            objTestata.put("tipo_ins", lista2);
                            objTestata.put("valore", lista);
                        } else {

                            //solo primo valore
                            valore[i][0] = "";
                            lista.add("");
                            tipo_ins[i][0] = "";
                            lista2.add("");
                            //popolare arraylist
                            objTestata.put("tipo_ins", lista2);
                            objTestata.put("valore", lista);

                        }
                    } else {

                        //se non ci sono valori da aggiungere alla query con i ? e quindi valore[i][0] == null,
                        //allora passa un array di lunghezza 0 oppure se null imposta una arraylist vuota
                        objTestata.put("tipo_ins", lista2);
                        objTestata.put("valore", lista);

                    }

                } else {
                    //se i è maggiore di lunghezza dell'array multidimensionale allora può essere passato un array vuoto
                    //oppure se null allora imposta una arraylist vuota 

                    objTestata.put("tipo_ins", lista2);
                    objTestata.put("valore", lista);
                }
            } else {
                objTestata.put("tipo_ins", lista);
                objTestata.put("valore", lista2);

            }

            // Every statement goes into the same objVal under its index, and objVal is appended
            // once per statement. For n statements "testata" therefore holds n references to one
            // object with keys "0" to "n-1"; a single select becomes {"testata":[{"0":{...}}]}.
            objVal.put(i + "", objTestata);
            arrayGeneral.put(objVal);

        }

        mainObj.put("testata", arrayGeneral);
        ret = mainObj.toString();
        return ret;
    }

    /**
     * Writes def[0], def[1] and def[2] into three keys of config.properties beside the jar and
     * keeps any other keys, so def needs at least three entries.
     */
    public void setParamOnConfigProperties(String[] def) throws FileNotFoundException, IOException, URISyntaxException {

        Properties props = new Properties();
        File f;
        f = checkIfExistOrCreateConfigProperties("config.properties");

        if (!f.exists()) {
            f.mkdir();
        }

        InputStream is = null;
        is = new FileInputStream(f);

        if (is == null) {
            is = getClass().getResourceAsStream("config.properties");
        }
        // The existing keys are loaded first, so store rewrites the file with them plus the three
        // new values. store replaces the file's comment lines with its own header and a timestamp
        // line.
        props.load(is);
        props.setProperty("path_teleaccise", def[0]);
        props.setProperty("collegamento_mexal", def[1]);
        props.setProperty("default_layout", def[2]);

        OutputStream out = new FileOutputStream(f);
        props.store(out, "Configurazione Client");
    }

    /**
     * Reports whether a fixed host name resolves, writing a log line before and after the lookup.
     * Only UnknownHostException gives false.
     */
    public boolean isInternetReachable() {
        try {
            writeLog("sono dentro la funzione");
            InetAddress address = InetAddress.getByName("java.sun.com");
            if (address == null) {
                return false;
            }
            writeLog("passa dopo la funzione");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (IOException ex) {
            // A failure to write the log is only logged, and the method still returns true.
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;

    }

    /**
     * Returns the path_teleaccise and default_layout values from config.properties beside the jar,
     * creating the file first when it is missing.
     */
    public List<String> checkLayout() throws JSONException{
        List<String>layout=new ArrayList<String>();
        try {
            Properties props = new Properties();
            File f=null;
    
            f=checkIfExistOrCreateConfigProperties("config.properties");
            InputStream is=null;
            
                is = new FileInputStream(f);
             
            
            if(is==null) is = this.getClass().getResourceAsStream("config.properties");
            props.load(is);

            // A missing key gives null in the list, and the template file gives two empty strings.
            String path=props.getProperty("path_teleaccise");
            String default_layout=props.getProperty("default_layout");
            
            layout.add(path);
            layout.add(default_layout);
            is.close();
        } catch (IOException ex) {
            // On an I/O error the list holds whatever was added before the failure, which may be
            // nothing.
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        }
        return layout;
    }  

       /**
        * Searches customers or suppliers through the mxSelectCli command and returns the raw
        * reply.
        */
       public String searchCliFor(String clifor, String CF) throws JSONException, IOException{
        JSONObject objTestata = new JSONObject();
        objTestata.put("text",clifor);
        JSONArray arrayTestata = new JSONArray();
        arrayTestata.put(objTestata);

        JSONObject objCorpo = new JSONObject();
        objCorpo.put("tipo",CF);
        JSONArray arrayCorpo = new JSONArray();
        arrayCorpo.put(objCorpo);

        JSONObject mainObj = new JSONObject(); 
        mainObj.put("testata",arrayTestata);
        mainObj.put("corpo",arrayCorpo);
        // The JSON body comes right after the command, before the company fields, unlike the
        // SQL-based requests.
        return sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "mxSelectCli#@"+mainObj.toString()+"#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ);
    }

     /**
      * Selects the addresses of the current company scope joined to their customer; an empty
      * clifor returns every address. The raw reply, including any error text, is returned.
      */
     public String searchCliForIndirizziDB(String clifor, String CF) throws JSONException, IOException{
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> valore =new ArrayList();
        List<Boolean> lastID=new ArrayList();
        String strJson=null;
        String data_select="";
       
        lastID.add(false);
        tipoSQL.add("select");
        // cod_istat_prov_comume is the province ISTAT code followed by the town code.
        String res="SELECT CONCAT(a.istat_province ,istat_paese ) AS cod_istat_prov_comume,b.cod_fisc,b.pers_fisica,b.p_iva,b.provincia,b.telefono,b.fax,IFNULL(b.cod_pag,0) AS cod_pag,b.web,b.email,a.id,a.codice,a.indirizzo,a.localita,a.cap,a.stato,a.istat_paese,a.paese_iso,a.telefono,a.codice_cliente,a.istat_province,a.azienda,a.sotto_az,b.nome,b.cognome,b.rag_soc \n" +
"FROM gen_ana_indirizzi AS a \n" +
"LEFT JOIN gen_ana_clifor AS b ON a.codice_cliente =b.codice  AND a.azienda =b.azienda AND a.sotto_az=b.sotto_az   "+
               "WHERE a.azienda='"+sqlText(FXMLDocumentController.GLOBAL_AZIENDA)+"' AND a.sotto_az='"+sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ)+"' ";
        // quotes and backslashes in the code are escaped before going into the SQL text
        if(!clifor.equals(""))res+= "AND a.codice='"+clifor.replace("\\", "\\\\").replace("'", "''")+"'";
        strSQL.add(res);
        strJson=makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        
        return data_select;
    }

       /**
        * Joins customer rows and address rows of the current company scope, optionally filtered by
        * type and code, and returns the raw reply.
        */
       public String searchCliForDB(String clifor, String CF) throws JSONException, IOException{
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> valore =new ArrayList();
        List<Boolean> lastID=new ArrayList();
        String strJson=null;
        String data_select="";
       
        lastID.add(false);
        tipoSQL.add("select");
        String res="SELECT * FROM(SELECT azienda,sotto_az,IFNULL(tipo,'') AS tipo,IFNULL(codice,'') AS codice,IFNULL(rag_soc,'') AS rag_soc,IFNULL(nome,'') AS nome,IFNULL(cognome,'') AS cognome,IFNULL(p_iva,'') AS p_iva,IFNULL(cod_fisc,'') AS cod_fisc,IFNULL(indirizzo,'') AS indirizzo,IFNULL(cap,'') AS cap,IFNULL(localita,'') AS localita,IFNULL(provincia,'') AS provincia,IFNULL(telefono,'') AS telefono,IFNULL(fax,'') AS fax,IFNULL(email,'') AS email,IFNULL(web,'') AS web,IFNULL(cod_pag,0) AS cod_pag,IFNULL(pers_fisica,'') AS pers_fisica,IFNULL(paese_iso,'') AS paese_iso,IFNULL(cod_istat_prov_comume,'') AS cod_istat_prov_comume FROM gen_ana_clifor WHERE azienda='"+sqlText(FXMLDocumentController.GLOBAL_AZIENDA)+"' AND sotto_az='"+sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ)+"' ";
        // quotes and backslashes in the filters are escaped before going into the SQL text
        if(!CF.equals(""))res+= "AND tipo='"+CF.replace("\\", "\\\\").replace("'", "''")+"' ";
        if(!clifor.equals(""))res+= "AND codice='"+clifor.replace("\\", "\\\\").replace("'", "''")+"'";
        // In the second part, the WHERE on a drops addresses without a matching customer, because
        // their a columns are null. The name comes from the address description, falling back to
        // the customer's rag_soc.
        res+=
                "UNION\n" +
"SELECT a.azienda,a.sotto_az,'' AS tipo,IFNULL(b.codice,'') AS codice,IF(IFNULL(b.descrizione,'')='',IFNULL(a.rag_soc,''),IFNULL(b.descrizione,'')) AS rag_soc,'' AS nome,'' AS cognome,IFNULL(a.p_iva,'') AS p_iva,\n" +
"IFNULL(a.cod_fisc,'') AS cod_fisc,IFNULL(b.indirizzo,'') AS indirizzo,IFNULL(b.cap,'') AS cap,IFNULL(b.localita,'') AS localita,'' AS provincia,IFNULL(a.telefono,'') AS telefono,\n" +
"IFNULL(a.fax,'') AS fax,IFNULL(a.email,'') AS email,IFNULL(a.web,'') AS web,IFNULL(a.cod_pag,0) AS cod_pag,'' AS pers_fisica,IFNULL(b.paese_iso,'') AS paese_iso,\n" +
"IFNULL(b.istat_province,'') AS cod_istat_prov_comume \n" +
"FROM gen_ana_indirizzi AS b \n" +
"LEFT JOIN gen_ana_clifor AS a ON b.codice_cliente=a.codice AND b.azienda=a.azienda AND b.sotto_az=a.sotto_az  \n"+
               "WHERE a.azienda='"+sqlText(FXMLDocumentController.GLOBAL_AZIENDA)+"' AND a.sotto_az='"+sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ)+"' ";
        if(!CF.equals(""))res+= "AND a.tipo='"+CF.replace("\\", "\\\\").replace("'", "''")+"' ";
         if(!clifor.equals(""))res+= "AND b.codice='"+clifor.replace("\\", "\\\\").replace("'", "''")+"'";
        // Grouping by company, sub-company and code returns each code once, even when it appears
        // in both parts.
        res+=
                ") AS a GROUP BY a.azienda,a.sotto_az,a.codice";
        strSQL.add(res);
        // This select is sent with the "ON" transaction flag, while the address search uses "OFF".
        strJson=makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        
        return data_select;
    }

        /**
         * Same structure as makeStringJsonDB, but returned as a JSONObject. Here the first value
         * of a row is compared with "": a row starting with "" sends empty lists, and a null first
         * value throws NullPointerException.
         */
        public JSONObject makeObjectJsonDB(String transaction, List<String>tipo,List<String>strSQL,String [][] tipo_ins, String[][]valore,List<Boolean> last_ID,List<Integer> lenghtBidimensionalArray) throws JSONException{
        JSONObject ret=null;
        JSONObject mainObj = new JSONObject(); 
        JSONArray arrayGeneral = new JSONArray();
        JSONObject objVal = new JSONObject();
        
        for(int i=0;i<tipo.size();i++){
            
            JSONObject objTestata = new JSONObject();
            objTestata.put("transaction",transaction);
            objTestata.put("tipo",tipo.get(i));
            objTestata.put("strSQL",strSQL.get(i));
            objTestata.put("last_ID",last_ID.get(i));
             List<String> list = new ArrayList<String>();
             List<String> list2 = new ArrayList<String>();
            if(tipo_ins!=null && valore!=null){
                objTestata.put("lenghtBidimensionalArray", lenghtBidimensionalArray.get(i));
              
                if(i<valore.length){
                    
                    if(!valore[i][0].equals("")){
                        for(int k=0;k<valore[i].length;k++){
                                
                            list.add(valore[i][k]);
                            list2.add(tipo_ins[i][k]);
                        }
                            objTestata.put("tipo_ins",list2);  
                            objTestata.put("valore",list); 
                    }
                    else{
                            objTestata.put("tipo_ins",list2);  
                            objTestata.put("valore",list);
                }
                    }  
                else{
                            objTestata.put("tipo_ins",list2);  
                            objTestata.put("valore",list);
                    }
                
            }
            else{
                    objTestata.put("tipo_ins",list);  
                    objTestata.put("valore",list2); 
                }
         
            // Shares one objVal across statements, in the same way as makeStringJsonDB.
            objVal.put(i+"", objTestata);
            arrayGeneral.put(objVal);
            }
        mainObj.put("testata",arrayGeneral);
        ret=mainObj;
        return ret;
    }

        /**
         * Builds {"lista":[...]} for cancelling subjects or carriers. As in makeJSONSoggTrasp, one
         * shared object keyed "0" to "n-1", holding {"codice":...} values, is appended once per
         * entry.
         */
        public JSONObject makeJSONCancSoggTrasp(List<ColumnTableClienti> lista) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray arrayGeneral = new JSONArray();
            JSONObject objVal = new JSONObject();
            for(int i=0;i<lista.size();i++){
                JSONObject objTestata = new JSONObject();
                objTestata.put("codice",(lista.get(i).getColumn_codice()));
                objVal.put(i+"", objTestata);
                arrayGeneral.put(objVal);
            }
            mainObj.put("lista",arrayGeneral);
            return mainObj;
        }

         /**
          * Builds a plain "lista" array with one {"cod_vaso":...} object per vessel; an empty list
          * gives an empty array.
          */
         public JSONObject makeJSONCancVasi(List<VasoVinario> lista) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray arrayGeneral = new JSONArray();
            for(int i=0;i<lista.size();i++){
                JSONObject objTestata = new JSONObject();
                objTestata.put("cod_vaso",(lista.get(i).getCodice_vaso()));
                arrayGeneral.put(objTestata);
            }
            mainObj.put("lista",arrayGeneral);
            return mainObj;
        }

         /**
          * Vessel payload from table rows, with descr_vaso, volume_vaso, tipo_vaso and cod_vaso,
          * built with the shared keyed object as in makeJSONCancSoggTrasp.
          */
         public JSONObject makeJSONSendVasoT(List<ColumnTableGridVasiVinariInvio> lista) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray arrayGeneral = new JSONArray();
            JSONObject objVal = new JSONObject();
            for(int i=0;i<lista.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("descr_vaso",(lista.get(i).getColumn_descrizione()));
                obj.put("volume_vaso",(lista.get(i).getColumn_capacita()));
                obj.put("tipo_vaso",(lista.get(i).getColumn_tipovaso()));
                obj.put("cod_vaso",(lista.get(i).getColumn_codicevaso()));
                objVal.put(i+"", obj);
                arrayGeneral.put(objVal);
            }
            mainObj.put("lista",arrayGeneral);
            return mainObj;
        }

        /**
         * Turns a list of products into a JSON array. Each product carries its measures, its
         * vessel codes, its lots with label ranges, and a one-element dettaglio array with the
         * certification detail and four nested code lists.
         */
        private JSONArray getProdotto1JSON(List<Prodotto> prodotto) throws JSONException{
            JSONArray prod1 = new JSONArray();
            for(int j=0;j<prodotto.size();j++){
                JSONObject objProd = new JSONObject();
                objProd.put("trattamento",prodotto.get(j).getTrattamento());
                objProd.put("metodope",prodotto.get(j).getMetodope());
                objProd.put("tenorezucchero",prodotto.get(j).getTenorezucchero());
                objProd.put("titoloalcolpot",prodotto.get(j).getTitoloalcolpot());
                objProd.put("titoloalcoleff",prodotto.get(j).getTitoloalcoleff());
                objProd.put("titoloalcoltot",prodotto.get(j).getTitoloalcoltot());
                objProd.put("column_quantita",prodotto.get(j).getColumn_quantita());
                objProd.put("cali",prodotto.get(j).getCali());
                objProd.put("gg_inv",prodotto.get(j).getGg_inv());
                objProd.put("grado_acidita",prodotto.get(j).getGrado_acidita());
                objProd.put("percigp",prodotto.get(j).getPerc_igp());
                objProd.put("montegradi",prodotto.get(j).getMontegradi());
                
                // getVasi, getLotti, getDettaglio and the four detail lists must not be null; an
                // empty list becomes [].
                List<Vasi> vas=prodotto.get(j).getVasi();
                JSONArray vasi = new JSONArray();
                for(int k=0;k<vas.size();k++){
                    JSONObject objvaso = new JSONObject();
                    objvaso.put("codice",vas.get(k).getCodice());
                    vasi.put(objvaso);
                }
                List<Lotti> lot=prodotto.get(j).getLotti();
                JSONArray lotti = new JSONArray();
                for(int k=0;k<lot.size();k++){
                    JSONObject objLot = new JSONObject();
                    objLot.put("lotto",lot.get(k).getLotto());
                    objLot.put("pezzi",lot.get(k).getPezzi());
                    objLot.put("num_inizio_fascette",lot.get(k).getNum_inizio_fascette());
                    objLot.put("num_fine_fascette",lot.get(k).getNum_fine_fascette());
                    objLot.put("serie_fascette",lot.get(k).getSerie_fascette());
                    objLot.put("vol_nom",lot.get(k).getVol_nom());
                    lotti.put(objLot);
                }
                DettaglioProdotto dettaglioProd=prodotto.get(j).getDettaglio();
                JSONArray dettaglio = new JSONArray();
                
                    JSONObject obJ = new JSONObject();
                    obJ.put("codice_sian",dettaglioProd.getCodice_sian());
                    obJ.put("categoria",dettaglioProd.getCategoria());
                    obJ.put("attoCert",dettaglioProd.getAttoCert());
                    obJ.put("cod_statofisico",dettaglioProd.getCod_statofisico());
                    obJ.put("classificazione",dettaglioProd.getClassificazione());
                    obJ.put("codDopIGP",dettaglioProd.getCodDopIGP());
                    obJ.put("origineUve",dettaglioProd.getOrigineUve());
                    obJ.put("codEbacchus",dettaglioProd.getCodEbacchus());
                    obJ.put("provenienza",dettaglioProd.getProvenienza());
                    obJ.put("codZonaViticola",dettaglioProd.getCodZonaViticola());
                    obJ.put("altre_varieta",dettaglioProd.getAltre_varieta());
                    obJ.put("cod_sottoZona",dettaglioProd.getCod_sottoZona());
                    obJ.put("cod_vigna",dettaglioProd.getCod_vigna());
                    obJ.put("cod_colore",dettaglioProd.getCod_colore());
                    obJ.put("biologico",dettaglioProd.getBiologico());
                    obJ.put("cod_partita",dettaglioProd.getCod_partita());
                    obJ.put("annata",dettaglioProd.getAnnata());
                    obJ.put("perc_annata",dettaglioProd.getPerc_annata());
                    obJ.put("massa_vol",dettaglioProd.getMassa_vol());
                    obJ.put("data_cert",dettaglioProd.getData_cert());
                    obJ.put("num_cert",dettaglioProd.getNum_cert());
                    // gg_inv is always "" inside dettaglio, while the product's own gg_inv is sent
                    // at product level.
                    obJ.put("gg_inv","");
                    obJ.put("um_capacitaimb",dettaglioProd.getUm_capacitaimb());
                    List<PaesiProvenienza> paesep=dettaglioProd.getPaesi_provenienza();
                    JSONArray paese = new JSONArray();
                    for(int l=0;l<paesep.size();l++){
                        JSONObject objLot = new JSONObject();
                        objLot.put("codice",paesep.get(l).getCodice());
                        paese.put(objLot);
                    }
                    List<CodiceVarieta> codva=dettaglioProd.getCod_varieta();
                    JSONArray codv = new JSONArray();
                    for(int l=0;l<codva.size();l++){
                        JSONObject objLot = new JSONObject();
                        objLot.put("codice",codva.get(l).getCodice());
                        objLot.put("percentuale",codva.get(l).getPercentuale());
                        codv.put(objLot);
                    }
                    List<Menzioni> menzio=dettaglioProd.getMenzioni();
                    JSONArray menz = new JSONArray();
                    for(int l=0;l<menzio.size();l++){
                        JSONObject objLot = new JSONObject();
                        objLot.put("codice",menzio.get(l).getCodice());
                        menz.put(objLot);
                    }
                    List<PraticheEnologiche> pratiche_enop=dettaglioProd.getPratiche_enologiche();
                    JSONArray pratiche_eno = new JSONArray();
                    for(int l=0;l<pratiche_enop.size();l++){
                        JSONObject objLot = new JSONObject();
                        objLot.put("codice",pratiche_enop.get(l).getCodice());
                        pratiche_eno.put(objLot);
                    
                    }
                    obJ.put("paesi_provenienza", paese);
                    obJ.put("cod_varieta", codv);
                    obJ.put("menzioni", menz);
                    obJ.put("pratiche_enologiche", pratiche_eno);
                    
                    dettaglio.put(obJ);
               
            
                objProd.put("vasi",vasi);
                objProd.put("lotti", lotti);
                objProd.put("dettaglio", dettaglio);
            
                prod1.put(objProd);
            }
            return prod1;
        }

        /**
         * Builds {"operazioni":[...]} with the shared keyed object. Each operation carries its
         * document and header fields and five product arrays from getProdotto1JSON, so all five
         * lists must be non-null.
         */
        public JSONObject makeJSONSendOperazione(List<Operazione> operazione) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray oper = new JSONArray();
            JSONObject objVal = new JSONObject();
            for(int i=0;i<operazione.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("num_doc_giust",operazione.get(i).getNum_doc_giust());
                obj.put("data_doc_giust",operazione.get(i).getData_doc_giust());
                obj.put("note",operazione.get(i).getNote());
                obj.put("cod_fornitore",operazione.get(i).getCod_fornitore());
                obj.put("numero_operazione",operazione.get(i).getNumero_operazione());
                obj.put("data_operazione",operazione.get(i).getData_operazione());
                obj.put("nome_operazione",operazione.get(i).getNome_operazione());
                obj.put("esonero_deroga",operazione.get(i).getEsonero_deroga());
               
                List<Prodotto> prodotti1=operazione.get(i).getProdotto1();
                List<Prodotto> prodotti2=operazione.get(i).getProdotto2();
                List<Prodotto> prodotti3=operazione.get(i).getProdotto3();
                List<Prodotto> prodotti4=operazione.get(i).getProdotto4();
                List<Prodotto> prodotti5=operazione.get(i).getProdotto5();
                obj.put("prodotto1",getProdotto1JSON(prodotti1));
                obj.put("prodotto2",getProdotto1JSON(prodotti2));
                obj.put("prodotto3",getProdotto1JSON(prodotti3));
                obj.put("prodotto4",getProdotto1JSON(prodotti4));
                obj.put("prodotto5",getProdotto1JSON(prodotti5));
                               
                objVal.put(i+"", obj);
                oper.put(objVal);
            }
            mainObj.put("operazioni",oper);
            return mainObj;
            
        }

        /**
         * Plain "lista" array with one object per vessel, holding its description, volume, type
         * and code.
         */
        public JSONObject makeJSONSendVaso(List<VasoVinario> operazione) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray oper = new JSONArray();
            for(int i=0;i<operazione.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("descr_vaso",operazione.get(i).getDescrizione());
                obj.put("volume_vaso",operazione.get(i).getVolume());
                obj.put("tipo_vaso",operazione.get(i).getTipo_vaso());
                obj.put("cod_vaso",operazione.get(i).getCodice_vaso());
               
                oper.put(obj);
            }
            mainObj.put("lista",oper);
            return mainObj;
            
        }

        /**
         * Plain "lista" array holding the date, code and number that identify each operation to
         * cancel.
         */
        public JSONObject makeJSONSendCancOperazione(List<OperElimina> operazione) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray oper = new JSONArray();
            for(int i=0;i<operazione.size();i++){
                JSONObject obj = new JSONObject();
                obj.put("data_oper",operazione.get(i).getData_oper());
                obj.put("cod_oper",operazione.get(i).getCod_oper());
                obj.put("num_oper",operazione.get(i).getNum_oper());
               
                oper.put(obj);
            }
            mainObj.put("lista",oper);
            return mainObj;
            
        }

        /**
         * Plain "lista" array of description and code pairs, one per vineyard.
         */
        public JSONObject makeJSONVigne(List<ColumnTableCodiceDescrizione>lista) throws JSONException{
            JSONObject mainObj = new JSONObject(); 
            JSONArray oper = new JSONArray();
            for(int i=0;i<lista.size();i++){
                JSONObject obj = new JSONObject();
                    obj.put("descrizione", lista.get(i).getColumn_descrizione());
                    obj.put("codice", lista.get(i).getColumn_codice());
                    oper.put(obj);
            }
            mainObj.put("lista",oper);
            return mainObj;
        }

        /**
         * Doubles backslashes and then quotes, the same rule as escapeSqlString but for any
         * object; null becomes the text null.
         */
        private static String sqlText(Object value){
            return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
        }

    /**
     * Builds a payload with a "lista" array, where each entry describes one customer or transport
     * party, keyed by its position in the list.
     */
    public JSONObject makeJSONSoggTrasp ( List<ColumnTableClienti> lista ) throws JSONException
    {
        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();
        JSONObject objVal = new JSONObject();
        
        for ( int i = 0; i < lista.size(); i++ )
        {
        
            JSONObject objTestata = new JSONObject();

            String comune = lista.get( i).getColumn_comunedescr();
            String provincia = lista.get( i).getColumn_provinciadescr();
            String stato_tipo = lista.get( i).getColumn_stato();
            // Getters are called with equals on their result, so they must not return null. An
            // empty stato falls back to "IT" and is sent as "tipo".
            if( stato_tipo.equals("") )
                stato_tipo = "IT";
            
            objTestata.put("codice", lista.get (i).getColumn_codice() );
            objTestata.put("cap", lista.get( i ).getColumn_cap() );
            objTestata.put("codfisc", lista.get( i ).getColumn_codfisc() );
            objTestata.put("cognome", lista.get( i ).getColumn_cognome() );
            objTestata.put("nome", lista.get( i ).getColumn_nome() );
            objTestata.put("icqrfsogg", lista.get( i ).getColumn_icqrfsogg() );
            objTestata.put("indirizzo", lista.get( i ).getColumn_indirizzo() );
            objTestata.put("paese_iso",lista.get( i ).getColumn_paeseiso() );
            // "stato" is filled from the ISO country column, the same value as "paese_iso".
            objTestata.put("stato", lista.get( i ).getColumn_paeseiso() );
            objTestata.put("tipo", stato_tipo );
            objTestata.put("pers_fisica", lista.get( i ).getColumn_persfisica() );
            objTestata.put("comune",comune );
            objTestata.put("provincia", provincia );
            objTestata.put("piva", lista.get( i ).getColumn_piva() );
            objTestata.put("rag_soc", lista.get( i ).getColumn_ragsoc() );
            String tipo_pers = lista.get(i).getColumn_persfisica();
            String cuaa = "";
            // For a natural person ("F"), the cuaa is the tax code. Otherwise the VAT number is
            // used with every "IT" removed, and the tax code is used only when the VAT number is
            // empty. If both are empty, cuaa stays "".
            if( tipo_pers.equals("F") )cuaa = lista.get( i).getColumn_codfisc();
            else
            {
                String codfisc = lista.get( i ).getColumn_codfisc();
                String piva = lista.get( i ).getColumn_piva();
                if(!piva.equals(""))cuaa = lista.get( i ).getColumn_piva().replace("IT", "");
                else if(!codfisc.equals("") )cuaa = codfisc;
            }
            objTestata.put("tipo_pers",tipo_pers);
            objTestata.put("cuaa",cuaa);
            objTestata.put("flag_dest", "1");
            
            // The same objVal is updated and appended on every pass. After n entries, the array
            // holds n references to one object whose keys are "0" through "n-1".
            objVal.put( i+"", objTestata);
            arrayGeneral.put( objVal );
        }
        mainObj.put("lista", arrayGeneral);
        return mainObj;
    }

    /**
     * Copies every header argument into one flat JSON object under fixed key names. Values are not
     * checked or transformed.
     */
    public JSONObject makeJSONFORMvvSiRPv (String lsped_indirizzo,String lsped_cap,String lsped_provincia,String lsped_comune,String lsped_stato,int flag_art33, int flag_art29,
            String dest_codice,String dest_ldest,String ldest_icqrf, String vend_codice,String acq_codice, String trasp_codice,String rimorchioTarga,String targaMezzo,String tipologiaMezzo,
            String condNome,String condCognome,String cod_causaletrasp,String altre_info,String noteAltre_attes,String data_trasp,String minuti_trasp,String ora_trasp,String note_ulteriori,String email_destinatario,
            String email_condtras,String cellTras,String prefCellTras,String linguaCert,String statoCert,String flagUE, String tipoCert, List<ColumnTableProdMVV> lista,List<CodiceDescrizione> lista_ebacchus,
            String ldest_indirizzo,String ldest_cap, String ldest_provincia,String ldest_comune,String ldest_stato,
            String ldest_tipo,String ldest_tipopers,String ldest_cuaa,String ldest_nome,String ldest_cognome,String ldest_ragsoc,
            String seed, String seed_dest, String flg_pec, String data_mvvcartaceo, String numero_mvvcartaceo, String numero_localedraft) throws JSONException
    {
        JSONObject objTestata = new JSONObject();
        objTestata.put("lsped_indirizzo", lsped_indirizzo);
        objTestata.put("seed", seed);
        objTestata.put("seed_dest",seed_dest); 
        objTestata.put("lsped_cap", lsped_cap);
        objTestata.put("lsped_provincia", lsped_provincia);
        objTestata.put("lsped_comune", lsped_comune);
        objTestata.put("lsped_stato", lsped_stato );
        // The integer flags are sent as strings, like every other header field.
        objTestata.put("flag_art33", String.valueOf(flag_art33) );
        objTestata.put("flag_art29", String.valueOf(flag_art29) );
        objTestata.put("dest_codice", dest_codice );
        objTestata.put("dest_ldest",dest_ldest );
        objTestata.put("ldest_icqrf",ldest_icqrf );
        objTestata.put("ldest_indirizzo",ldest_indirizzo );
        objTestata.put("ldest_cap",ldest_cap );
        objTestata.put("ldest_provincia",ldest_provincia);
        objTestata.put("ldest_comune",ldest_comune );
        objTestata.put("ldest_stato",ldest_stato );
        objTestata.put("ldest_tipo",ldest_tipo );
        objTestata.put("ldest_tipopers",ldest_tipopers );
        objTestata.put("ldest_cuaa",ldest_cuaa );
        objTestata.put("ldest_nome",ldest_nome );
        objTestata.put("ldest_cognome",ldest_cognome );
        objTestata.put("ldest_ragsoc",ldest_ragsoc );
        objTestata.put("vend_codice",vend_codice );
        objTestata.put("acq_codice",acq_codice );
        objTestata.put("trasp_codice",trasp_codice );
        objTestata.put("rimorchioTarga",rimorchioTarga );
        objTestata.put("targaMezzo",targaMezzo );
        objTestata.put("tipologiaMezzo",tipologiaMezzo );
        objTestata.put("condNome",condNome );
        objTestata.put("condCognome",condCognome );
        objTestata.put("cod_causaletrasp",cod_causaletrasp );
        objTestata.put("altre_info",altre_info );
        objTestata.put("noteAltre_attes",noteAltre_attes );
        objTestata.put("data_trasp",data_trasp );
        objTestata.put("minuti_trasp",minuti_trasp );
        objTestata.put("ora_trasp",ora_trasp );
        objTestata.put("note_ulteriori",note_ulteriori );
        objTestata.put("email_destinatario",email_destinatario );
        objTestata.put("email_condtras",email_condtras );
        objTestata.put("cellTras",cellTras );
        objTestata.put("prefCellTras",prefCellTras );
        objTestata.put("linguaCert",linguaCert );
        objTestata.put("statoCert",statoCert );
        objTestata.put("flagUE",flagUE );
        objTestata.put("tipoCert",tipoCert );
        // The two lists are put into the object as they are, and the JSON library serializes them
        // when the object is written out.
        objTestata.put("ebacchus", lista_ebacchus);
        objTestata.put("listprod", lista);
        objTestata.put("flg_pec",flg_pec);
        objTestata.put("data_mvvcartaceo", data_mvvcartaceo);
        objTestata.put("numero_mvvcartaceo", numero_mvvcartaceo);
        objTestata.put("numero_localedraft", numero_localedraft);
        
        return objTestata;
    }

    /**
     * Builds a one-article payload of the form {"corpo":[{...}]}.
     */
    public JSONObject makeObjectJsonArticolo (String codart, String tipo_art, String descr_art, String iva_articolo, String um_art, String um2_art, 
                                              Double volume_nominale,Double prezzo, Double conf, Double costostandard_art, Double costoultimo_art, 
                                              String cat_stat,String codAlt,String immagine,String grp_merce,String natura,String annull,String nota1,String nota2) throws JSONException
    {
        JSONObject objCorpo = new JSONObject();
        objCorpo.put("cod_art", codart);
        objCorpo.put("tipo_art", tipo_art);
        objCorpo.put("descr_art", descr_art);
        objCorpo.put("iva_art", iva_articolo);
        objCorpo.put("um_art", um_art);
        objCorpo.put("um2_art", um2_art);
        objCorpo.put("codAlt", codAlt);
       
        // Volume and price go in as Double values, and putting a null removes the key, so a
        // missing volume or price leaves that key out of the object.
        objCorpo.put("volumenominale_art", volume_nominale);
        objCorpo.put("prezzo", prezzo);
        // These three values are sent as strings through concatenation, so a null Double becomes
        // the text "null". Volume and price are put in as numbers instead.
        objCorpo.put("costostandart_art", costostandard_art+"");
        objCorpo.put("costoultimo_art", costoultimo_art+"");
        objCorpo.put("conf", conf+"" );
        objCorpo.put("nota1", nota1);
        objCorpo.put("nota2", nota2);
        
        objCorpo.put("cat_stat", cat_stat);
        objCorpo.put("grp_merce", grp_merce);
        objCorpo.put("natura",natura);
        objCorpo.put("immagine",immagine);
        objCorpo.put("annull",annull);
        JSONArray arrayCorpo = new JSONArray();
        // The single article is wrapped in a one-element "corpo" array.
        arrayCorpo.put(objCorpo);

        JSONObject mainObj = new JSONObject();
        mainObj.put("corpo", arrayCorpo);
        return mainObj;
    }

    /**
     * Returns the numeric difference between two dash-separated dates, computed as master minus
     * slave.
     */
    public int getNumberOfDayFromTwoDate( String dateMaster, String dateSlave)
    {
        int ret = 0;
        // Each date has its dashes removed and is read as a whole number, so the result is the
        // difference of those numbers. For example, "12-34" and "12-30" give 1234 - 1230 = 4. Both
        // arguments must contain only digits and dashes, or parseInt throws NumberFormatException.
        int date1 = Integer.parseInt(dateMaster.replace("-", ""));
        int date2 = Integer.parseInt(dateSlave.replace("-", ""));
        ret = date1-date2;
        return ret;
    }

    /**
     * Downloads a server file into temp under a timestamped report name and then opens it.
     */
    public void downloadFileTemp( String nomeFile ) throws IOException
    {
        // "#ERR:" is the marker for a failed server-side file name. In that case nothing is
        // requested or shown.
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            String ext = FilenameUtils.getExtension(nomeFile);
            // The current timestamp has its separators removed so it can be used as part of a file
            // name. Each call therefore writes a new report file instead of overwriting an earlier
            // one.
            String data = LocalDateTime.now().toString().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace( ":","");
            String pathToSave = workingDir+br+"temp"+br+"report"+data+"."+ext;
            // The request string is "file_download#@" followed by the server-side name. The file
            // is saved under <working dir>/temp, so that folder must already exist for the
            // download to be written.
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(ret)
            {
                // The file is opened with the system default application only where
                // java.awt.Desktop is supported. Otherwise the download stays silently in temp.
                // Checked and opened off the FX thread: on Linux the AWT calls take the GTK lock
                // the FX thread holds and would never return.
                File myFile = new File(pathToSave);
                new Thread(() -> {
                    try {
                        if (Desktop.isDesktopSupported()) 
                            Desktop.getDesktop().open(myFile);
                    } catch (IOException ex) 
                    {
                        Platform.runLater(() -> alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString()));
                    }
                }).start();
            }
            else toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
        }
        
    }

    /**
     * Downloads a server file into temp under its own name without opening it.
     */
    public void downloadFileTempNoOpen( String nomeFile ) throws IOException
    {
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            // Only the base name of the server path is kept. Downloading the same name again
            // writes to the same local path.
            String name = FilenameUtils.getName(nomeFile);
            String pathToSave = workingDir+br+"temp"+br+name;
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(!ret)toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
            
        }
        
    }

    /**
     * Downloads a server file into temp as nomefiled plus the server file's extension, and shows a
     * toast when the download fails. It does not open the file.
     */
    public void downloadFileTempLiquidazioneOpen( String nomeFile,String nomefiled ) throws IOException
    {
        File myFile = null;
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            String ext = FilenameUtils.getExtension(nomeFile);
            String data = LocalDateTime.now().toString().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace( ":","");
            // The local name comes from the caller-given nomefiled plus the server file's
            // extension, so repeated calls with the same name target one path.
            String pathToSave = workingDir+br+"temp"+br+nomefiled+"."+ext;
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(ret)
            {
                try {
                    myFile = new File(pathToSave);
                    
                } catch (Exception ex) 
                {
                    alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                }
            }
            else toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
        }
        
    }

    /**
     * Downloads a server file into temp as nomefiled with the original extension.
     */
    public void downloadFileTempLiquidazione( String nomeFile,String nomefiled ) throws IOException
    {
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            String ext = FilenameUtils.getExtension(nomeFile);
            String data = LocalDateTime.now().toString().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace( ":","");
            String pathToSave = workingDir+br+"temp"+br+nomefiled+"."+ext;
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(!ret)toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
        }
    }   

    /**
     * Downloads a server file into temp under a timestamped name and returns the local File
     * without opening it.
     */
    public File downloadAndOpenFileTemp( String nomeFile ) throws IOException
    {
        File myFile = null;
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            String ext = FilenameUtils.getExtension(nomeFile);
            String data = LocalDateTime.now().toString().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace( ":","");
            String pathToSave = workingDir+br+"temp"+br+"report"+data+"."+ext;
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(ret)
            {
                try {
                    myFile = new File(pathToSave);
                } catch (Exception ex) 
                {
                    alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                }
            }
            else toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
        }
        // Returns null when the name is "#ERR:" or when the download failed. Callers must check
        // for null before using the result.
        return myFile;
    }

    /**
     * Rounds a value to two decimals by formatting it and parsing it back.
     */
    public Double setDoubleDecimalFormat(Double val)
    {
        Double ret = 0.00;
        
        // 0.125 becomes ".12" and 0.375 becomes ".38", because DecimalFormat rounds half-even by
        // default.
        DecimalFormat dec = new DecimalFormat("#.00");
        // A comma decimal separator from the default locale would make the later parseDouble fail.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dec.setDecimalFormatSymbols(dfs);
        
        // The separator is forced to '.' so that parseDouble can read the formatted text under any
        // default locale. For example, 3.14159 is formatted as "3.14" and read back as 3.14. The
        // "#.00" pattern leaves no leading zero, so 0.5 becomes ".50", which parseDouble still
        // accepts.
        ret = Double.parseDouble(dec.format(val));
        
        
        
        return ret;
    }
}
