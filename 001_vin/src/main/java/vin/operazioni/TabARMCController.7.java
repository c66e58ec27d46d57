package vin.operazioni;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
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
 * JavaFX controller for this tab: the three product blocks (1, 2, 3) each have their own fields
 * and list; blocks 1 and 3 also have IGP, method and other-varieties fields.
 */
public class TabARMCController implements Initializable {
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    int idRowSelected = 0;
    @FXML
    private Label label_Sian;
    @FXML
    private CheckBox check_idSian;
    @FXML
    private DatePicker dtp_dataoper; //data operazione
    @FXML
    private DatePicker dtp_datadocgiust; //data doc giustificazione
    @FXML
    private TextField editText_numdocgiust; //doc di giust.
    @FXML
    private TextArea note;
     //*****************************************
    @FXML
    public TextField editText_prodotto1; //prodotto 1
    @FXML
    public TextField editText_prodottodescr1; //descrizione prodotto 1
    @FXML
    private TextField editText_igp1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_metodope1;
    @FXML
    private TextField editText_titoloalcoltot1; //titolo alcolometrico totale
    @FXML
    private TextField editText_altrevarieta1;
    //*****************************************
    @FXML
    public TextField editText_prodotto2; //prodotto 2
    @FXML
    public TextField editText_prodottodescr2; //descrizione prodotto 2
    @FXML
    private TextField editText_titoloalcolpot2;
    //*****************************************
    @FXML
    public TextField editText_prodotto3; //prodotto 3
    @FXML
    public TextField editText_prodottodescr3; //descrizione prodotto 3
    @FXML
    private TextField editText_igp3;
    @FXML
    private TextField editText_titoloalcoltot3; //titolo alcolometrico totale
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_metodope3;
    @FXML
    private TextField editText_altrevarieta3;
    //*****************************************  
    public boolean flag_modifica = false;
    //************************************************
    WorkIndicatorDialog wd = null;

    /**
     * resetta il tab, azzera i campi, le variabili e le liste
     */
    public void resetta() {

        //testata
        note.setText("");
        editText_prodotto2.setText("");
        editText_prodotto1.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr1.setText("");
        editText_prodottodescr3.setText("");
        dtp_datadocgiust.setValue(null);
        //campi aggiuntivi
        editText_igp1.setText("");
        editText_igp3.setText("");
        //------------------
        editText_numdocgiust.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcolpot2.setText("");
        editText_titoloalcoltot3.setText("");
        editText_altrevarieta1.setText("");
        editText_altrevarieta3.setText("");

        //aggiungi
        flag_modifica = false;

        // Setting the operation date to today gives a new entry a ready default instead of an
        // empty date.
        dtp_dataoper.setValue(LocalDate.now());
        // Zero means no saved operation is selected, matching flag_modifica set to false (new
        // entry rather than edit).
        idRowSelected = 0;
        lista_1.clear();
        lista_3.clear();
        lista_2.clear();
        
        // Selecting the first item keeps the method combos from being left with no selection after
        // a reset; this does nothing if a combo is still empty.
        cmbx_metodope1.getSelectionModel().selectFirst();
        cmbx_metodope3.getSelectionModel().selectFirst();
    }//end resetta

    /**
     * legge l'ID SIAN dell'operazione selezionata e lo mostra sul check
     *
     * @param idRowSelected
     * @throws JSONException
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> strToInsert = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data = "";
        JSONArray arrayJson;
        JSONObject rec;
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio = "";
//-----------------------------------------------------------------
        String ente_cert = "";
        lastID.add(false);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);
        tipoSQL.add("select");
        // The id is concatenated straight into the SQL text, so it must come from an int, as the
        // parameter type ensures.
        strSQL.add("SELECT invio_sian_id,"
                + "IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS "
                + "invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");

        // The lists are parallel, one entry per statement; they must stay the same length and
        // order as the statements.
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID,null);

        data = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        //mostra l'id sian dell'operazione sul check, selezionato se la data di invio e' valorizzata
        if (!data.contains("#ERR:")) {

            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data);

            // If several rows come back, the last one wins; with no rows id_sian stays 0 and the
            // SIAN controls are hidden.
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }

            // A positive id shows the label and check with the id as text; otherwise they are
            // hidden and the text is reset to "0" so no earlier operation's id is left over.
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");

                // Only a non-empty value other than "0000-00-00" and the text "null" marks the
                // operation as already sent; the query maps the zero date to SQL null, which is
                // then expected to arrive as the string "null".
                if (!data_sian.equals("")) {

                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian.setSelected(false);

                        } else {
                            check_idSian.setSelected(true);
                        }
                    } else {
                        check_idSian.setSelected(false);
                    }
                } else {
                    check_idSian.setSelected(false);
                }
            } else {
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        } else {

            // On error only the dialog text is set; the check keeps whatever state the previous
            // operation left. This needs wd to be set beforehand.
            wd.labelWord = "#ERR:" + data;
        }

    }//end setidsian

}//end class
