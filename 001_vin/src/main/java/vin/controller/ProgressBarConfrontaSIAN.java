/*
 * Runs server requests on background JavaFX Tasks while a progress window is shown, and closes
 * that window when the task ends, whether it succeeded or failed. Each public run method wraps one
 * private worker in a Task, stores it in task, starts it on a new thread and returns true at once.
 * The worker leaves its outcome in rT, and the comparison also fills rT_hashmap; callers read both
 * through the getters after the window has closed. Requests are "#@"-joined strings sent through
 * FXMLDocumentController.sk1Comm to the global IP and port, carrying the GLOBAL_AZIENDA,
 * GLOBAL_SOTTOAZZ, GLOBAL_ICQRF and GLOBAL_CODCOMM values, and setVariabile must be called before
 * a run because the workers read variabile.
 */
package vin.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

import org.json.JSONException;

public final class ProgressBarConfrontaSIAN {
    private Task copyWorker;
    /**
     * Sent as the last request field by the association, comparison and match workers; doWork
     * overwrites it with "test" or "", so later requests from the same instance send the
     * normalised value.
     */
    String variabile = "";
    /**
     * Holds only the most recent task; each run method replaces it before starting the new one.
     */
    Task<Boolean> task;
    /**
     * Written from the worker thread, so it reflects the request only once the task has finished
     * and the window has closed.
     */
    String rT = "";
    @FXML
    private ProgressIndicator progressBar;
    /**
     * Filled only by doWork, and only when the server reply is not exactly "#ERR:"; until then it
     * stays null.
     */
    public HashMap<String, Double> rT_hashmap;

    public String getDataSelect() {
        return this.rT;
    }

    public HashMap<String, Double> getDataHashMapSelect() {
        return this.rT_hashmap;
    }

    public void setVariabile(String vari) {
        this.variabile = vari;
    }

    /**
     * Returns true as soon as the thread starts, not when the request succeeds; alladata is
     * accepted but associaWBSSIAN leaves it out of the request.
     */
    public boolean runWorkAssocia(final String alladata) throws Exception {
        task = new Task<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                associaWBSSIAN(alladata);
                return true;
            }
        };
        // Task success handlers run on the JavaFX application thread, which is where the progress
        // window's Stage can be closed.
        task.setOnSucceeded((WorkerStateEvent event) -> {
            Stage s = (Stage) progressBar.getScene().getWindow();
            s.close();
        });
        // Reuses the success handler for failure, so the window also closes when the worker
        // throws; the exception itself is not shown here.
        task.setOnFailed(task.getOnSucceeded());
        new Thread(task).start();
        return true;
    }

    public boolean runWork(final String alladata) throws Exception {
        task = new Task<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                doWork(alladata);
                return true;
            }
        };
        task.setOnSucceeded((WorkerStateEvent event) -> {
            Stage s = (Stage) progressBar.getScene().getWindow();
            s.close();
        });
        task.setOnFailed(task.getOnSucceeded());
        new Thread(task).start();
        return true;
    }

    /**
     * The boolean from runWorkGeneraFile becomes the task's value and is not returned to the
     * caller, which gets true immediately and must inspect rT instead.
     */
    public boolean doWorkGeneraFile(final String dadata, final String adata, final String MEXAL_INVIO_LOTTI_SCARICO, final List<String> ids, final String tipo) throws Exception {
        task = new Task<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return runWorkGeneraFile(dadata, adata, MEXAL_INVIO_LOTTI_SCARICO, ids, tipo);
            }
        };
        task.setOnSucceeded((WorkerStateEvent event) -> {
            Stage s = (Stage) progressBar.getScene().getWindow();
            s.close();
        });
        task.setOnFailed(task.getOnSucceeded());
        new Thread(task).start();
        return true;
    }

    public boolean runMatchWBSSIAN(final String prodotto) throws Exception {
        task = new Task<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                runMAchWBSSIAN(prodotto);
                return true;
            }
        };
        task.setOnSucceeded((WorkerStateEvent event) -> {
            Stage s = (Stage) progressBar.getScene().getWindow();
            s.close();
        });
        task.setOnFailed(task.getOnSucceeded());
        new Thread(task).start();
        return true;
    }

    /**
     * Request layout: command name, then the company, sub-company, ICQRF and CODCOMM globals, then
     * variabile, all separated by "#@".
     */
    private void associaWBSSIAN(final String alladata) throws Exception {
        String stringadapassare = "associaSIANCatalogo#@"
                + FXMLDocumentController.GLOBAL_AZIENDA + "#@"
                + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@"
                + FXMLDocumentController.GLOBAL_ICQRF + "#@"
                + FXMLDocumentController.GLOBAL_CODCOMM + "#@"
                + variabile;
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                stringadapassare);
        // Removes every occurrence of the text "null" from the reply, including inside longer
        // words.
        rT = data_select.replace("null", "");
    }

    private void doWork(final String alladata) throws Exception {

        String stringadapassare = "confrontaSIANCatalogo#@"
                + FXMLDocumentController.GLOBAL_AZIENDA + "#@"
                + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@"
                + FXMLDocumentController.GLOBAL_ICQRF + "#@"
                + FXMLDocumentController.GLOBAL_CODCOMM + "#@"
                + variabile;

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                stringadapassare);

        rT = data_select;
        // Skips the report only when the whole reply equals "#ERR:"; a reply that merely contains
        // that marker still goes on to fetch the report.
        if (!rT.equals("#ERR:")) {
            // The comparison ignores case: "TEST" or "Test" becomes "test", while any other value
            // becomes "", which is the suffix used in the report host name.
            if (variabile.toLowerCase().equals("test")) {
                variabile = "test";
            } else {
                variabile = "";
            }
            rT_hashmap = aggiungiFiacenzaSIAN(alladata, variabile);
        }

    }

    /**
     * Fetches the stock report over HTTP and turns it into a map from product code to quantity.
     * Any exception, including a quantity that is not a number, shows an error alert and returns
     * whatever was parsed before the failure, possibly an empty map.
     */
    private HashMap aggiungiFiacenzaSIAN(String alladata, String tipo) {
        HashMap<String, Double> map = new HashMap<String, Double>();
        try {
            String br = FXMLDocumentController.util.getPathSO();
            String workingDir = System.getProperty("user.dir");
            // Strips separators from the timestamp text, e.g. a time part "T10:15:30.123" becomes
            // "T101530123".
            String data = LocalDateTime.now().toString().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace(":", "");
            String pathToSave = workingDir + br + "temp" + br + "report" + data + ".csv";
            URL url = new URL("http://drweb" + tipo.toLowerCase() + ".reports.example/wbs/ReportGiacenzeWBS.aspx?icqrf=" + FXMLDocumentController.GLOBAL_ICQRF + "&data=" + alladata);
            URLConnection urlConnection = url.openConnection();
            // Asking for the headers opens the connection and reads the response status before the
            // body stream is requested.
            urlConnection.getHeaderFields();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String dat[];
            String line;
            String codice = "";
            Double gin = 0.0;
            // This first line is read and never examined, because the loop reads the next line
            // before testing it.
            line = bufferedReader.readLine();
            while (line != null) {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Only the first line containing either marker is parsed, and the loop then
                // breaks, so any later lines are ignored.
                if (line.contains("CodPrimario") || line.contains("ERRORE")) {
                    // records separated by <br/>, first one is the header; code in column 1, quantity in the last column
                    String rec[] = line.split("<br/>");
                    System.out.println(rec.length);
                    int o = 0;
                    for (String rec1 : rec) {
                        dat = rec1.split(";");
                        // The record with index 0 is the header and is skipped.
                        if (o > 0) {
                            gin = 0.0;
                            codice = "";
                            // Column 1 gives the code and the last column gives the quantity, with
                            // a comma read as a decimal point. For example, "x;ABC ;y;12,5" yields
                            // "ABC" mapped to 12.5. With two columns, index 1 is also the last
                            // column but takes the code branch, so the quantity stays 0.0. With
                            // one column, the code is "" and column 0 is parsed as the quantity.
                            for (int j = 0; j < dat.length; j++) {
                                if (j == 1) {
                                    codice = dat[j].trim();
                                } else if (j == dat.length - 1) {
                                    String va = dat[j].replace(",", ".");
                                    gin = Double.parseDouble(va);
                                }
                            }
                            // A code that appears twice keeps the quantity from its later record.
                            map.put(codice, gin);
                        }
                        o++;
                    }
                    break;
                }
            }
            bufferedReader.close();

        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
        return map;
    }

    /**
     * Same layout as the comparison request, with the product appended as one more "#@" field.
     */
    private void runMAchWBSSIAN(final String prodotto) throws Exception {
        String stringadapassare = "confrontoProdottoWBSSIAN#@"
                + FXMLDocumentController.GLOBAL_AZIENDA + "#@"
                + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@"
                + FXMLDocumentController.GLOBAL_ICQRF + "#@"
                + FXMLDocumentController.GLOBAL_CODCOMM + "#@"
                + variabile + "#@"
                + prodotto;

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                stringadapassare);

        rT = data_select;
    }

    // escapes backslashes and single quotes for use inside an SQL string literal
    private static String escapeSql(String value) {
        // A null input returns null, which string concatenation then writes as the text null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Both branches follow the same steps: reset invio_sian_data for the date range, ask the
     * server to build a file, then download that file into the "sian" folder under the working
     * directory. They differ only in the cod_oper filter and the create command. Returns true only
     * when the download call returned true.
     */
    private boolean runWorkGeneraFile(String dadata, String adata, String MEXAL_INVIO_LOTTI_SCARICO, List<String> ids, String tipo) throws JSONException {
        boolean ret = false;

        List<String> strSQL = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        // Any tipo other than "OPERAZIONI" takes the second branch.
        if (tipo.equals("OPERAZIONI")) {
            lastID.add(false);
            // Resets the send date on every matching operation with dadata and adata as inclusive
            // bounds, excluding 'GI' operations; the file is requested only if this update reply
            // has no "#ERR:".
            strSQL.add("UPDATE c_operazioni SET invio_sian_data='0000-00-00'  WHERE  (data_oper >= '" + escapeSql(dadata) + "' AND data_oper<='" + escapeSql(adata) + "') AND cod_oper<>'GI' AND azienda='"
                    + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='"
                    + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='"
                    + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='"
                    + FXMLDocumentController.GLOBAL_CODCOMM + "'");
            tipoSQL.add("update");

            String data = "";

            //######INSERT O UPDATE
            String strJson = FXMLDocumentController.util.makeStringJsonDB(
                    "OFF", //chiaro, chiavi, tipodatitipi, idfile
                    tipoSQL, //insert or select o update o delete
                    strSQL, //queri
                    null,
                    null,
                    lastID, //check lastinsertID
                    null
            );

            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT,
                    "dbInteraction#@" + strJson
            );

            if (!data_select.contains("#ERR:")) {

                // ids is sent in List.toString form, e.g. "[a, b]", as the final field.
                String stringadapassare = "SianCreateFile#@" + dadata + "#@" + adata + "#@"
                        + FXMLDocumentController.GLOBAL_AZIENDA + "#@"
                        + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@"
                        + FXMLDocumentController.GLOBAL_ICQRF + "#@"
                        + MEXAL_INVIO_LOTTI_SCARICO + "#@"
                        + FXMLDocumentController.GLOBAL_CODCOMM + "#@"
                        + ids.toString();
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                        FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,
                        stringadapassare);
                if (!data_select.contains("#ERR:")) {

                    try {
                        String br = FXMLDocumentController.util.getPathSO();
                        String workingDir = System.getProperty("user.dir");
                        // The reply is taken as the server-side file path, and only its last
                        // element names the local copy; for example "/x/y/f.txt" is saved as
                        // workingDir/sian/f.txt.
                        Path p = Paths.get(data_select);
                        String fileName = p.getFileName().toString();
                        String pathToSave = workingDir + br + "sian" + br + fileName;
                        ret = FXMLDocumentController.sk1Comm.Sk1fileDownloadRequest(
                                FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT,
                                "file_download#@" + data_select,
                                pathToSave);
                        // rT gets the "#OK:" prefix whenever no IOException is thrown, whatever
                        // the download call returned; ret carries that outcome.
                        rT = "#OK:" + pathToSave;
                    } catch (IOException ex) {
                        rT = ex.toString();
                    }
                } else {
                    rT = data_select.toString();
                }

            } else {
                rT = data_select.toString();
            }
        } else //giacenze
        {
            lastID.add(false);
            strSQL.add("UPDATE c_operazioni SET invio_sian_data='0000-00-00'  WHERE  (data_oper >= '" + escapeSql(dadata) + "' AND data_oper<='" + escapeSql(adata) + "') AND cod_oper='GI' AND azienda='"
                    + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='"
                    + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='"
                    + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='"
                    + FXMLDocumentController.GLOBAL_CODCOMM + "'");
            tipoSQL.add("update");

            String data = "";

            //######INSERT O UPDATE
            String strJson = FXMLDocumentController.util.makeStringJsonDB(
                    "OFF", //chiaro, chiavi, tipodatitipi, idfile
                    tipoSQL, //insert or select o update o delete
                    strSQL, //queri
                    null,
                    null,
                    lastID, //check lastinsertID
                    null
            );

            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT,
                    "dbInteraction#@" + strJson
            );

            if (!data_select.contains("#ERR:")) {

                // The two fields after the command are left empty where the other request carries
                // the dates, so only the reset step uses dadata and adata here.
                String stringadapassare = "GiacenzeSianCreateFile#@#@#@"
                        + FXMLDocumentController.GLOBAL_AZIENDA + "#@"
                        + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@"
                        + FXMLDocumentController.GLOBAL_ICQRF + "#@"
                        + FXMLDocumentController.GLOBAL_CODCOMM;
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                        FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT,
                        stringadapassare);
                if (!data_select.contains("#ERR:")) {

                    try {
                        String br = FXMLDocumentController.util.getPathSO();
                        String workingDir = System.getProperty("user.dir");
                        Path p = Paths.get(data_select);
                        String fileName = p.getFileName().toString();
                        String pathToSave = workingDir + br + "sian" + br + fileName;
                        ret = FXMLDocumentController.sk1Comm.Sk1fileDownloadRequest(
                                FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT,
                                "file_download#@" + data_select,
                                pathToSave);
                        rT = "#OK:" + pathToSave;
                    } catch (IOException ex) {
                        rT = ex.toString();
                    }
                } else {
                    rT = data_select.toString();
                }

            } else {
                rT = data_select.toString();
            }
        }

        return ret;
    }
}
