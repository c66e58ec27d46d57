package vin.Uility;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.FXMLDocumentController;

public class Utility {

    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();

    // parte intera del valore (troncata verso lo zero)
    public int getFIXPART(double value) {
        int ret = 0;

        DecimalFormat df = new DecimalFormat("##");
        df.setRoundingMode(RoundingMode.DOWN);
        ret = Integer.parseInt(df.format(value));

        return ret;
    }

    public double MyMathRound(double valo, int i) {
        double ret = 0;
        BigDecimal res = new BigDecimal(valo).setScale(i, BigDecimal.ROUND_HALF_UP);
        ret = Double.parseDouble(res.toString());
        return ret;

    }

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

        strSQL.add("SELECT flg_no_invio_sian FROM gen_vasi_vinari_ana WHERE id=" + id);

        str = makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:") && !data_select.contains("[]") ) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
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

    public void createFileLog() {
        try {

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

    public File getFilePathOfJar() throws URISyntaxException {
        return new File(Utility.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
    }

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

    public void alertWindow(Alert.AlertType type, String title, String header, String content) {

        Alert alert = new Alert(type);
        alert.setTitle(title);
        if (!header.equals("")) {

            alert.setHeaderText(header);
        }
        alert.setContentText(content);

        alert.showAndWait();

    }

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
                doub = rec.getDouble("litri");

            }

        }
        return doub;

    }

    private String selectReportInventarioC(String da_data, String a_data, String prodotto, String numprot, String datacert) {
        String ret = "";

        ret = "SELECT * FROM ( "
                + "SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, b.sian_annata AS ANNATA, SUM(a.qta) AS QTA, SUM(a.litri) AS LITRI, SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI, a.num_prot_ido AS PROTOCOLLO, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) AS DATA "
                + "FROM c_movimenti AS a "
                + "LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf AND a.cod_committente = b.cod_committente "
                + "LEFT JOIN c_operazioni AS c ON a.id_oper = c.id "
                + "WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'   AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";

        if (a_data.equals("")) {
            a_data = LocalDate.now().toString();

        }

        if (!prodotto.equals("")) {
            ret = ret + "AND a.cod_tipo_vino = '" + prodotto + "' ";
        }

        ret = ret + "AND a.num_prot_ido='" + numprot + "' AND a.data_ido='" + datacert + "' ";
        ret = ret + "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "' AND b.sian_atto_certificato = '2' AND b.sian_cod_stato_fisico <> '2' ";

        ret = ret + "GROUP BY a.cod_tipo_vino, a.num_prot_ido, a.ente_cert, IF(a.data_ido = '0000-00-00',NULL,a.data_ido) ";
        ret = ret + ") AS a ";

        return ret;
    }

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

        if (da_data.equals("")) {
            da_data = "2017-01-01";

        }

        if (!prodotto.equals("")) {
            ret = ret + "AND a.cod_tipo_vino = '" + prodotto + "' ";
        }

        if (!stato_fisico.equals("")) {
            ret = ret + "AND b.sian_cod_stato_fisico" + stato_fisico + " ";
        }

        if (!annata.equals("")) {
            ret = ret + "AND b.sian_annata = '" + annata + "' ";
        }

        if (!cod_dop.equals("")) {
            ret = ret + "AND b.sian_codice_dop_igp='" + cod_dop + "' ";
        }

        ret = ret + "AND c.data_oper <= '" + a_data + "' AND c.data_oper >= '" + da_data + "' ";

        ret = ret + "GROUP BY a.cod_tipo_vino ";
        ret = ret + ") AS a ";

        return ret;
    }

    public String makeStringJsonDB(String transaction, List<String> tipo, List<String> strSQL, String[][] tipo_ins, String[][] valore, List<Boolean> last_ID, List<Integer> lenghtBidimensionalArray) throws JSONException {
        /**
         * transaction: messa a OFF (quindi non esegue transazioni SQL)
         * tipo:(insert,select,update etc etc)
         */
        String ret = "";
        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();
        JSONObject objVal = new JSONObject();

        for (int i = 0; i < tipo.size(); i++) {

            JSONObject objTestata = new JSONObject();
            objTestata.put("transaction", transaction);
            objTestata.put("tipo", tipo.get(i));
            objTestata.put("strSQL", strSQL.get(i));
            objTestata.put("last_ID", last_ID.get(i));

            List lista = new ArrayList();
            List lista2 = new ArrayList();
            if (tipo_ins != null && valore != null) {

                objTestata.put("lenghtBidimensionalArray", lenghtBidimensionalArray.get(i));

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

            objVal.put(i + "", objTestata);
            arrayGeneral.put(objVal);

        }

        mainObj.put("testata", arrayGeneral);
        ret = mainObj.toString();
        return ret;
    }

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
        props.load(is);
        props.setProperty("path_teleaccise", def[0]);
        props.setProperty("collegamento_mexal", def[1]);
        props.setProperty("default_layout", def[2]);

        OutputStream out = new FileOutputStream(f);
        props.store(out, "Configurazione Client");
    }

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
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;

    }



}
