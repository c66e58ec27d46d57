package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the FRAB operation form: loads the sugar-content options,
 * saves the operation with its Mexal document checks, resets the form and
 * loads the SIAN fields.
 */
public class TabFRABController implements Initializable{

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    List<String> docsMX = null;

    public @FXML DatePicker dtp_data;
    public @FXML TextArea note;

    public @FXML TextField editText_prodotto3;
    public @FXML TextField editText_prodottodescr3;
    public @FXML TextField editText_percigp3;
    public @FXML TextField editText_titoloalcoltot3;
    public @FXML TextField editText_titoloalcoleff3;
    public @FXML ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;

    public @FXML Label label_Sian;
    public @FXML CheckBox check_idSian;

    private @FXML TableView<ColumnTablePoolCompleta> table1;
    private @FXML  TableView<ColumnTablePoolCompleta> table_scaricoS2_frab;
    private @FXML TableView<ColumnTablePoolCompleta> table_caricoC_frab;



    int idRowSelected=0;
    public boolean flag_modifica=false;

    WorkIndicatorDialog wd=null;

    boolean flg_richiestamodificamexaldoc=false;



    /**
     * This resets only the SIAN controls. The hidden checkbox holds the SIAN id as its text, where
     * "0" means none.
     */
    public void clearCampi(){

        check_idSian.setVisible(false);
        label_Sian.setVisible(false);

        check_idSian.setText("0");
        check_idSian.setSelected(false);


    }

    private void riempiTenoreZucchero() throws JSONException {
        lista_tenorezucchero.clear();

        // The leading null entry lets the combo show no sugar-content choice. resetta selects it
        // via selectFirst, and salva then sends an empty code.
        lista_tenorezucchero.add(null);

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<String> returnDati = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);

        String str = "";
        JSONArray arrayJson;
        String data_select = "";
        String sql = "";

        tipoSQL.add("select");
        sql = "SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ";
        strSQL.add(sql);
        str = "";
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = "";
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // A server error is detected by the "#ERR:" marker in the reply text. In that case the
        // list keeps only the null entry.
        if (!data_select.contains("#ERR:")) {
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // The keys are read in lowercase although the query names the columns in
                // uppercase, so the result must come back with lowercase keys. If a key is
                // missing, getString throws JSONException.
                lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
    /**
     * The outcome is reported through wd.labelWord and not by a return value. wd must be set
     * before this method is called, or the first outcome written to it throws
     * NullPointerException.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException,ParseException{

        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";

        String prodotto5="";

        String titoloalcoltot1="";
        String titoloalcolpot1="";

        String titoloalcoltot2="";
        String titoloalcoltot3="";
        String titoloalcoltot4="";

        String titoloalcoltot5="";

        String titoloalcolpot2="";
        String titoloalcolpot3="";
        String titoloalcolpot4="";

        String titoloalcolpot5="";
        String titoloalcoleff5="";
        String titoloalcoleff3="";

        String perc_igp1="";
        String perc_igp2="";
        String perc_igp5="";
        String perc_igp3="";
        String ente_cert1="";
        String num_prot1="";
        String data_ido1="";

        String ente_cert3="";
        String num_prot3="";
        String data_ido3="";
        String note_="";
        String data_operazione="";
        String temp_double="";
        double qtaL1=0;
        double qtaKg1=0;
        double qtaL2=0;
        double qtaKg2=0;

        double qtaL3=0;
        double qtaKg3=0;

        double qtaL4=0;
        double qtaKg4=0;
        double qtaL5=0;
        double qtaKg5=0;

        String tenore_zucchero1="";

        String tenore_zucchero3="";
        String tenore_zucchero5="";
        String esonero_deroga="";
        String num_doc_giust="";
        String data_doc_giust="";

        prodotto3 = editText_prodotto3.getText().trim();
        note_ = note.getText().trim();
        titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
        titoloalcoleff3 = editText_titoloalcoleff3.getText().trim();
        perc_igp3 = editText_percigp3.getText().trim();
        CodiceDescrizione drt = cmbx_tenorezucchero3.getSelectionModel().getSelectedItem();
        if (drt != null) {
            tenore_zucchero3 = drt.getCodice();
        }

        LocalDate fty = dtp_data.getValue();
        if (fty != null) {
            data_operazione = fty.toString();
        }
        // The totals are summed from the lists and not from the table views, so they depend on the
        // lists being kept in step with the tables.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 += lista_1.get(i).getColumn_qtaKg();
            qtaL1 += lista_1.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 += lista_2.get(i).getColumn_qtaKg();
            qtaL2 += lista_2.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 += lista_3.get(i).getColumn_qtaKg();
            qtaL3 += lista_3.get(i).getColumn_qtaL();
        }
        // The array has 30 slots and each product row in table1 can add up to five messages, so
        // five or more faulty rows plus the carico checks can go past index 29 and throw
        // ArrayIndexOutOfBoundsException.
        String[] campi_vuoti = new String[30];

        int count = 0;

        // Each row's SIAN record is looked up by product. If the lookup returns several objects,
        // only the last one's fields are kept, and if it returns none, every field stays empty and
        // is reported as blocking.
        for (int i = 0; i < table1.getItems().size(); i++) {
            String prod=table1.getItems().get(i).getColumn_prodotto();
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prod);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";

            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj0 = arr.getJSONObject(j);
                atto_cert = obj0.getString("sian_atto_certificato");
                classificazione = obj0.getString("sian_classificazione");
                codice_zona_viticola = obj0.getString("sian_cod_zona_viticola");
                pratica_enologica = obj0.getString("sian_pratiche_eno");
                stato_fisico = obj0.getString("sian_cod_stato_fisico");
            }
            if(prod.equals(""))
            {
                campi_vuoti[count] = "(Prodotto scarico)  Campo bloccante";
                count++;
            }
            if(atto_cert.equals(""))
            {
                campi_vuoti[count] = "(Atto/Certificato scarico)  Campo bloccante";
                count++;
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count] = "(Pratica Enologica scarico)  Campo bloccante";
                count++;
            }
            // The physical state must be exactly "1". Any other code, including an empty one,
            // blocks the save.
            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count] = "(Stato Fisico scarico)  Campo bloccante";
                count++;
            }
            if(classificazione.equals(""))
            {
                campi_vuoti[count] = "(Classificazione scarico)  Campo bloccante";
                count++;
            }


        }

        if(prodotto3.equals(""))
        {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante";
            count++;
        }
        else
        {
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";

            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj0 = arr.getJSONObject(j);
                atto_cert = obj0.getString("sian_atto_certificato");
                classificazione = obj0.getString("sian_classificazione");
                codice_zona_viticola = obj0.getString("sian_cod_zona_viticola");
                pratica_enologica = obj0.getString("sian_pratiche_eno");
                stato_fisico = obj0.getString("sian_cod_stato_fisico");
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count] = "(Pratica Enologica carico)  Campo bloccante";
                count++;
            }
            // The check compares the text only, so "0" or "0.00" pass and only "" or "0.0" are
            // rejected.
            if(titoloalcoltot3.equals("") || titoloalcoltot3.equals("0.0"))
            {
                campi_vuoti[count] = "(Titolo Alcol Tot carico)  Campo bloccante";
                count++;
            }
            if(atto_cert.equals(""))
            {
                campi_vuoti[count] = "(Atto/Certificato carico)  Campo bloccante";
                count++;
            }
            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count] = "(Stato Fisico carico)  Campo bloccante";
                count++;
            }
            if(classificazione.equals(""))
            {
                campi_vuoti[count] = "(Classificazione carico)  Campo bloccante";
                count++;
            }
        }

        // Each parameter key must be present: a missing key throws NullPointerException on
        // toString(), and GESTIONE_VASCHE also fails if the value is not a Boolean.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
        boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

        String resulT="";
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());

        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

        // The blocking checks use the litre totals only, so rows that have kilograms but zero
        // litres still count as empty.
        if(qtaL1==0)
        {
            campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
            count++;
        }

        if(qtaL3==0)
        {
            campi_vuoti[count]="(Qta Carico) campo bloccante ";
            count++;
        }

        // Only slot 0 is tested because every message is written at index count, starting from 0,
        // so any failed check fills slot 0 first. On failure the messages go to wd.labelWord with
        // the "#ERR:" prefix and nothing is saved or sent to Mexal.
        if (campi_vuoti[0] != null) {
            StringBuilder strBuild = new StringBuilder();
            for (String c : campi_vuoti) {
                if (c != null) {
                    strBuild.append(c + "\r\n");
                }
            }
            wd.labelWord="#ERR:"+strBuild.toString();
            return;
        }
        else {
            String numero="";
            String ret="";
            resulT="";
            docsMX=new ArrayList<>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();
            int collegato = 0;
            //Mexal

          boolean scriviMexal=false;

            // Mexal documents are written always when RICHIESTA_DOCMEXAL_MODIFICA is off, and when
            // the explicit request flag is set. When editing without that flag, the existing
            // documents are only read back by row id and nothing new is created.
            if(RICHIESTA_DOCMEXAL_MODIFICA)
            {
                if(flg_richiestamodificamexaldoc)
                {
                    scriviMexal=true;
                }
                else {
                    if (flag_modifica) {
                        // docsMX is replaced by the stored documents, so any later rollback would
                        // act on the saved documents and not on new ones.
                        docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                    } else {
                      scriviMexal=true;
                    }
                }
            }
            else
            {
                scriviMexal=true;
            }

            if(scriviMexal) {
                prodotto.clear();
                qta.clear();
                lotto.clear();
                iva_prodotto.clear();
                lotto_qta.clear();

                for (int i = 0; i < table1.getItems().size(); i++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table1.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    // resulT is expected to hold an integer once the "#ERR:" check has passed. Any
                    // other text throws NumberFormatException, and a value of zero or less means
                    // the product is not linked to Mexal and is skipped.
                    collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table1.getItems().get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table1.getItems().get(i).getColumn_prodotto()));
                        qta.add(table1.getItems().get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                }

                for (int i = 0; i < table_scaricoS2_frab.getItems().size(); i++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_scaricoS2_frab.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scaricoS2_frab.getItems().get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scaricoS2_frab.getItems().get(i).getColumn_prodotto()));
                        qta.add(table_scaricoS2_frab.getItems().get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0d);
                    }

                }

                // The scarico document combines the rows of table1 and table_scaricoS2_frab that
                // are linked to Mexal. It is created only if at least one of them is linked, so an
                // operation with no linked products writes no document.
                if (prodotto.size() > 0) {

                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    // On success createDocMX returns the document identifier, which is stored in
                    // docsMX for rollback. labelWord is then cleared so the check below reads it
                    // as success.
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "FRAB", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // A non-empty labelWord here means the SCA document failed, so any documents
                // already in docsMX are deleted before returning. If that delete also fails, its
                // error replaces the creation error.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }




                // The lists and numero are cleared so the carico document gets only the loaded
                // product and never reuses scarico rows.
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();
                numero="";

                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {

                        iva_prodotto.add( FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));

                        // The carico quantity is the kilogram total of lista_3, not a value read
                        // from a table row.
                        qta.add(qtaKg3);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }



                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "FRAB", lotto, iva_prodotto,lotto_qta, idRowSelected, collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // Same rollback for the CAR document: docsMX may already hold the SCA document
                // created above, so it is deleted too. This keeps the two Mexal documents from
                // being left half written.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }

            }

            // This point is reached only when no Mexal write was needed or when both documents
            // succeeded. Titoloalcolpot3 is passed still empty.
            insert_update(data_operazione,
                    prodotto3,
                    qtaKg1,
                    qtaL1,
                    qtaKg2,
                    qtaL2,
                    qtaKg3,
                    qtaL3,
                    perc_igp3,
                    titoloalcoltot3,
                    titoloalcolpot3,
                    titoloalcoleff3,
                    tenore_zucchero3,
                    note_
            );


        }

    }

    /**
     * This does not touch lista_1, lista_2 or lista_3, which salva uses for the totals. The
     * sugar-content combo returns to its first entry, which is the null entry once
     * riempiTenoreZucchero has run.
     */
    public void resetta()
    {
        note.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescr3.setText("");
        editText_percigp3.setText("");
        editText_titoloalcoltot3.setText("");
        editText_titoloalcoleff3.setText("");

        flag_modifica=false;
        dtp_data.setValue(LocalDate.now());
        idRowSelected=0;

        table1.getItems().clear();
        table_scaricoS2_frab.getItems().clear();
        table_caricoC_frab.getItems().clear();
        cmbx_tenorezucchero3.getSelectionModel().selectFirst();
    }



    private void setIdSIAN(int idRowSelected) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> returnDati = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String sql = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";

         lastID.add(false);


        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";


        lastID.add(false);
        tipoSQL.add("select");
        // idRowSelected is placed directly into the SQL text. A zero date is turned into null by
        // the query itself.
        sql = "SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "";
        strSQL.add(sql);
        str = "";
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID, null);
        data_select = "";
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);

                // getInt throws JSONException if invio_sian_id is missing or null. If no row is
                // returned, id_sian stays 0 and the SIAN controls are hidden.
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if(id_sian>0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian+ "");

                if(!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        // A null date may come back as the text "null", so it counts as not sent,
                        // just like an empty or zero date.
                        if (data_sian.equals("null")) {
                            check_idSian.setSelected(false);
                        } else {
                            check_idSian.setSelected(true);
                        }

                    } else {
                        check_idSian.setSelected(false);
                    }
                }
                else
                {
                    check_idSian.setSelected(false);
                }
            }
            else
            {
                check_idSian.setSelected(false);
                check_idSian.setText("0");

                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        } else {
            // Errors here are only recorded in labelWord, and the checkbox keeps its previous
            // state.
            wd.labelWord="#ERR:"+data_select;
        }
    }
}
