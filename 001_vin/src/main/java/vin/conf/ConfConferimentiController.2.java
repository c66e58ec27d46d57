package vin.conf;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableMovimentiConferimenti;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchOperazioniConferimentiController;
import vin.operazioni.TabCERTController;

public class ConfConferimentiController implements Initializable {

    private ObservableList<ColumnTableMovimentiConferimenti> lista_table = FXCollections.observableArrayList();

    @FXML
    private TableView<ColumnTableMovimentiConferimenti> table;

    String resulty = "";
    List<String> tipoSQL = new ArrayList<>();
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    String tipo_ins[][] = new String[100][90];
    String valore[][] = new String[100][90];
    Integer iterator = 0;

    List<String> docsMX = new ArrayList<>();

    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    private String importConferimenticertaldo(String row, Integer counts) throws JSONException, ParseException, IOException, URISyntaxException {
        String resu[] = row.split(";", -1);
        String result = "";
        if (resu.length == 21) {
            String idRiga = resu[0];
            String codSocio = resu[3].replace(".", "");
            if (codSocio.length() == 8) {
                codSocio = codSocio.substring(0, 3) + "." + codSocio.substring(3, codSocio.length());
            }
            String dataPrimoPeso = resu[4];
            String pesoLordo = resu[5].replace(",", ".");
            String tara = resu[7].replace(",", ".");
            String note = resu[10];
            String pesoNettoRiga = resu[16].replace(",", ".");
            String codice = resu[17].toUpperCase();
            String grado = resu[20];
            String codiceMexal = "";
            String solo_data = dataPrimoPeso.substring(0, 10);
            String oraPrimoPeso = dataPrimoPeso.substring(11, 16);

            dataPrimoPeso = FXMLDocumentController.util.GiornoMeseAnnoToAnnoMeseGiorno(solo_data);
            String anno = String.valueOf(LocalDate.parse(dataPrimoPeso).getYear());

            int id = getIdProdotto(codice);
            codiceMexal = getCodiceMexal(String.valueOf(id));

            String numeratore = getLastNumero(dataPrimoPeso, "1");

            if (id > 0) {

                strSQL.add("UPDATE numeratori SET numeratore='" + numeratore + "'  WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                        + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                        + " AND anno='" + anno + "' AND tipo='CONF' AND serie='1' ");
                tipoSQL.add("update");
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                lastID.add(false);
                lenghtBidimensionalArray.add(0);

                FXMLDocumentController.sqlUtil.insert_f_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, dataPrimoPeso,
                        codSocio, codice, pesoLordo, pesoNettoRiga, tara, note, "", grado, "", "", "", "", "", "", "",
                        oraPrimoPeso, numeratore, "", "", "", "", "", "", "", "", "", "", "", "1", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "false", "false", "false",
                        "false", "false", "false", "false", "false", "false", "false", "", "", "false", "", "", "", "",
                        "", "", "", "", "", idRiga);

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_conf:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "AQ",
                        dataPrimoPeso, "0", "CONF", "0", "0", "0", "0", codSocio, "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "",
                        "2147483647", "@id_conf", "", "", "");

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                String stato_fisico = "";
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(codice);
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                Double massa = Double.valueOf(0);
                Double volume_nominale = Double.valueOf(0);

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }

                double qtaKg1 = 0.0;
                double qtaL1 = Double.parseDouble(pesoNettoRiga);

                HashMap map = FXMLDocumentController.util.getParameters();
                boolean KG_ROUNDUP = Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());
                if (KG_ROUNDUP) {
                    qtaKg1 = FXMLDocumentController.util.RoundUpCeiling(Double.parseDouble(pesoNettoRiga));
                } else {
                    qtaKg1 = Double.parseDouble(pesoNettoRiga);
                }

                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", codice, "", "", "",
                        volume_nominale + "", qtaKg1 + "", qtaL1 + "", stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                        codiceMexal, "", "", "", "", "", "", "", "", "", "", "");

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                // each entry: sigla|serie|numero|yyyyMMdd|tipo_mov|causale|magazzino
                for (int i = 0; i < docsMX.size(); i++) {
                    String[] parti = docsMX.get(i).trim().split("\\|");
                    String sigla = parti[0];
                    int serie = (int) Math.floor(Double.parseDouble(parti[1]));
                    int numero = (int) Math.floor(Double.parseDouble(parti[2]));
                    int causale = (int) Math.floor(Double.parseDouble(parti[5]));
                    int magazzino = (int) Math.floor(Double.parseDouble(parti[6]));
                    String annow = parti[3].substring(0, 4);
                    String mese = parti[3].substring(4, 6);
                    String gg = parti[3].substring(6, 8);
                    String data = annow + "-" + mese + "-" + gg;
                    String tipo_mov = parti[4];

                    FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper",
                            sigla, String.valueOf(serie), String.valueOf(numero), String.valueOf(causale),
                            String.valueOf(magazzino), data, tipo_mov, "");

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            } else {
                result = "#ERR Prodotto WBS non presente, caricare prima i prodotti in WBS";
            }
        }
        return result;
    }

    private String controllaProdotto(String row, Integer counts) throws JSONException, ParseException, IOException, URISyntaxException {

        String resu[] = row.split(";", -1);
        String result = "";
        System.out.println(resu.length);
        if (resu.length == 21) {
            String codice = resu[17].toUpperCase();
            int id = getIdProdotto(codice);

            if (id == 0) {
                result = "#ERR: Prodotto:" + codice + " NON PRESENTE";
            }

        }
        return result;
    }

    public static int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            is.close();
        }
    }

    private void creaConferimenti(File file) throws IOException {
        String errorFromServer = null;
        int lines = 0;
        String result = "";
        resulty = "";
        if (file != null) {

            // first pass: every product must exist (header line skipped)
            int iso = 0;
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                for (String line; (line = br.readLine()) != null;) {
                    if (iso > 0) {
                        if (result.contains("#ERR")) {
                            break;
                        } else {
                            result = controllaProdotto(line, iso - 1);
                            if (result.contains("#ERR")) {
                                resulty = result;
                                break;
                            }
                            resulty = result;
                        }
                    }
                    iso++;
                }
            } catch (Exception ex) {
                Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }

            iso = 0;

            // second pass: one server request per line
            if (!resulty.contains("#ERR")) {
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    for (String line; (line = br.readLine()) != null;) {
                        if (iso > 0) {
                            if (result.contains("#ERR")) {
                                break;
                            } else {

                                tipoSQL = new ArrayList<>();
                                strSQL = new ArrayList<>();
                                lenghtBidimensionalArray = new ArrayList<>();
                                lastID = new ArrayList<>();
                                tipo_ins = new String[100][90];
                                valore = new String[100][90];
                                iterator = 0;

                                result = importConferimenticertaldo(line, iso - 1);
                                if (result.contains("#ERR")) {
                                    resulty = result;
                                    break;
                                } else {
                                    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                                    result = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    if (result.contains("#ERR")) {
                                        resulty = result;
                                        break;
                                    }
                                }
                            }
                        }
                        iso++;
                    }
                } catch (JSONException | ParseException | URISyntaxException ex) {
                    Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableMovimentiConferimenti oper = table.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_idoper());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }

                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchOperazioniConferimenti.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");

            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/" + "search.png")));
            SearchOperazioniConferimentiController controller = loader.getController();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            // the following code will run after the window was closed
            String resultJSON = controller.getResult();

            if (resultJSON.equals("")) {
                refreshLista(WBS_SHOW_LISTE_OPERAZIONI);
            } else {
                String r = "";

                if (!resultJSON.equals("#ERR:")) {
                    // riempiamo la table con i risultati della ricerca
                    lista_table.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_table.add(new ColumnTableMovimentiConferimenti(rec.getInt("id"), Integer.parseInt(rec.get("id_oper").toString().replace("null", "0")), rec.getString("prodotto"), currentDate, rec.getString("conferente"), rec.getDouble("qta_netto"), rec.get("serie").toString().replace("null", ""), rec.get("numeratore").toString().replace("null", "")));
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    void btnModifica(ActionEvent event) throws JSONException {
        ColumnTableMovimentiConferimenti omd = table.getSelectionModel().getSelectedItem();
        if (omd != null) {
            if (!checkIfContabilizzatiConf(String.valueOf(omd.getColumn_id()))) {
                setModifica(String.valueOf(omd.getColumn_id()));
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Impossibile modificare operazione già contabilizzata");
            }
        }
    }

}
