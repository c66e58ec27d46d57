/*
 * Collects helpers for the client: date reformatting and day counting, number truncation and
 * rounding, zero padding, JavaFX alerts, and building a JSON payload that describes a batch of SQL
 * statements. Files live beside the running code. getFilePathOfJar resolves that location, and the
 * file methods remove "WbsClient.jar" from it before adding a file name, so they only reach the
 * jar's folder when the jar has exactly that name. makeStringJsonDB and makeObjectJsonDB build the
 * same "testata" structure, one as text and one as a JSONObject.
 */
package dranoro;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.controller.ToastFXMessages;

public class Utility {

    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();

    static ToastFXMessages toast = new ToastFXMessages();

    public Utility() throws IOException {
    }

    /**
     * Turns "yyyy-MM-dd" into "dd/MM/yyyy", so "2024-03-05" becomes "05/03/2024". SimpleDateFormat
     * is lenient by default, so out-of-range fields roll over instead of failing ("2024-13-01"
     * gives "01/01/2025"); text that does not match the pattern throws ParseException.
     */
    public String AnnoMeseGiornoTOGiornoMeseAnno(String currentDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date tempDate = simpleDateFormat.parse(currentDate);  

        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return outputDateFormat.format(tempDate);
    }

    /**
     * Formats with no decimals and RoundingMode.DOWN, which truncates toward zero: 7.9 gives 7 and
     * -7.9 gives -7. A value outside the int range makes parseInt throw NumberFormatException.
     */
    public int getFIXPART(double value) {
        int ret = 0;

        DecimalFormat df = new DecimalFormat("##");
        df.setRoundingMode(RoundingMode.DOWN);
        ret = Integer.parseInt(df.format(value));

        return ret;
    }

    /**
     * Creates an empty logerror.txt only if it is absent. Failures are reported through
     * java.util.logging and not thrown to the caller.
     */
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

    /**
     * Uses this class's code source, which is the jar or a classes directory when run unpacked.
     * toURI().getPath() decodes escapes such as %20, so folders with spaces resolve correctly.
     */
    public File getFilePathOfJar() throws URISyntaxException {
        return new File(Utility.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
    }

    /**
     * An existing file is returned untouched, even if empty. Defaults are written only when the
     * file is first created here: port 1175, an empty path_teleaccise and ip localhost.
     */
    public File checkIfExistOrCreateConfigProperties(String namoffile) throws URISyntaxException, IOException {
        File path = new File(getFilePathOfJar().toString().replace("WbsClient.jar", "") + namoffile);
        if (!path.exists()) {
            path.createNewFile();
            PrintWriter writer = new PrintWriter(getFilePathOfJar().toString().replace("WbsClient.jar", "") + namoffile, "UTF-8");
            writer.println("#Configurazione Client");
            writer.println("#Thu Jul 21 16:51:58 CEST 2016");
            writer.println("porta=1175");
            writer.println("path_teleaccise=");
            writer.println("ip=localhost");
            // Closing flushes the buffered lines; without it the new file could stay empty.
            writer.close();
        }
        return path;
    }

    /**
     * Appends a timestamped message to logerror.txt next to the jar.
     */
    public void writeLog(String message) throws IOException {
        try {
            // The FileWriter append flag keeps earlier entries. IOExceptions other than
            // FileNotFoundException are not caught here and reach the caller, as the method
            // declares.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(getFilePathOfJar().toString().replace("WbsClient.jar", "") + "logerror.txt", true)));
            // Each entry reads like "2024/03/05 14:07:09 - message", with HH on a 24-hour clock.
            DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date dt = new Date();
            String data = dateformat.format(dt);
            writer.println(data + " - " + message);
            writer.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Right-aligns str in a field n wide with spaces, then turns every space into '0': ("42", 5)
     * gives "00042". Spaces inside str become zeros too, and a str longer than n is returned as
     * is. n of 0 builds "%1$0s", which throws; a negative n left-aligns, so the zeros go on the
     * right.
     */
    public static String padLeftZeros(String str, int n) {
        return String.format("%1$" + n + "s", str).replace(' ', '0');
    }

    /**
     * showAndWait blocks until the dialog closes and must run on the JavaFX Application Thread.
     * Passing "" for header keeps the default header for the alert type. header must not be null,
     * since equals is called on it.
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
     * Emits one entry per index of tipo, so strSQL and last_ID need at least that many elements,
     * and so does lenghtBidimensionalArray when both arrays are given. Row i's values are copied
     * only when that row exists and its first value is non-empty. Such a row needs at least one
     * element, and tipo_ins[i] must be at least as long as valore[i]; otherwise both lists stay
     * empty. Entries are keyed "0", "1"… in the one objVal, which is added to the array on every
     * pass. With two tipo elements, testata therefore holds the same {"0":…,"1":…} object twice.
     */
    public String makeStringJsonDB(String transaction, List<String> tipo, List<String> strSQL, String[][] tipo_ins, String[][] valore, List<Boolean> last_ID, List<Integer> lenghtBidimensionalArray) throws JSONException {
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
            List<String> list = new ArrayList<String>();
            List<String> list2 = new ArrayList<String>();

            if (tipo_ins != null && valore != null) {
                objTestata.put("lenghtBidimensionalArray", lenghtBidimensionalArray.get(i));
                if (i < valore.length) {
                    if (!valore[i][0].equals("")) {
                        for (int k = 0; k < valore[i].length; k++) {
                            list.add(valore[i][k]);
                            list2.add(tipo_ins[i][k]);
                        }
                        objTestata.put("tipo_ins", list2);
                        objTestata.put("valore", list);
                    } else {
                        objTestata.put("tipo_ins", list2);
                        objTestata.put("valore", list);
                    }
                } else {
                    objTestata.put("tipo_ins", list2);
                    objTestata.put("valore", list);
                }
            } else {
                objTestata.put("tipo_ins", list);
                objTestata.put("valore", list2);
            }
            objVal.put(i + "", objTestata);

            arrayGeneral.put(objVal);
        }

        mainObj.put("testata", arrayGeneral);
        ret = mainObj.toString();

        return ret; 
    }

    /**
     * Builds exactly what makeStringJsonDB builds but returns the object, not its text. The two
     * must be changed together to keep the payloads identical.
     */
    public JSONObject makeObjectJsonDB(String transaction, List<String> tipo, List<String> strSQL, String[][] tipo_ins, String[][] valore, List<Boolean> last_ID, List<Integer> lenghtBidimensionalArray) throws JSONException {
        JSONObject ret = null;

        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();
        JSONObject objVal = new JSONObject();
        for (int i = 0; i < tipo.size(); i++) {
            JSONObject objTestata = new JSONObject();
            objTestata.put("transaction", transaction);
            objTestata.put("tipo", tipo.get(i));
            objTestata.put("strSQL", strSQL.get(i));
            objTestata.put("last_ID", last_ID.get(i));
            List<String> list = new ArrayList<String>();
            List<String> list2 = new ArrayList<String>();

            if (tipo_ins != null && valore != null) {
                objTestata.put("lenghtBidimensionalArray", lenghtBidimensionalArray.get(i));
                if (i < valore.length) {
                    if (!valore[i][0].equals("")) {
                        for (int k = 0; k < valore[i].length; k++) {
                            list.add(valore[i][k]);
                            list2.add(tipo_ins[i][k]);
                        }
                        objTestata.put("tipo_ins", list2);
                        objTestata.put("valore", list);
                    } else {
                        objTestata.put("tipo_ins", list2);
                        objTestata.put("valore", list);
                    }
                } else {
                    objTestata.put("tipo_ins", list2);
                    objTestata.put("valore", list);
                }
            } else {
                objTestata.put("tipo_ins", list);
                objTestata.put("valore", list2);
            }
            objVal.put(i + "", objTestata);

            arrayGeneral.put(objVal);
        }

        mainObj.put("testata", arrayGeneral);
        ret = mainObj;

        return ret;
    }

    /**
     * Both dates must be "yyyy-MM-dd". Removing the hyphens turns them into the yyyyMMdd form
     * BASIC_ISO_DATE parses; other layouts throw DateTimeParseException.
     */
    public int getNumberOfDayFromTwoDate(String dateMaster, String dateSlave) {
        int ret = 0;

        // Yields the number of days from dateSlave to dateMaster: 2024-03-01 minus 2024-02-28
        // gives 2.
        LocalDate date1 = LocalDate.parse(dateMaster.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate date2 = LocalDate.parse(dateSlave.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);

        // The result is negative when dateSlave is later than dateMaster.
        ret = (int) ChronoUnit.DAYS.between(date2, date1);

        return ret;
    }

    /**
     * Rounds to two decimals through text. "#.00" uses DecimalFormat's default HALF_EVEN rounding,
     * so 0.125 gives 0.12. The separator is forced to '.' so parseDouble can read the text in any
     * locale. The result is a Double, so trailing zeros are not kept: 2.5 stays 2.5.
     */
    public Double setDoubleDecimalFormat(Double val) {
        Double ret = 0.00;

        DecimalFormat dec = new DecimalFormat("#.00");
        
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dec.setDecimalFormatSymbols(dfs);

        ret = Double.parseDouble(dec.format(val));
        return ret;

    }

}
