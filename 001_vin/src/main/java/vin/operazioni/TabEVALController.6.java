package vin.operazioni;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabEVALController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    int idRowSelected = 0;
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;

    @FXML
    public DatePicker dtp_dataoper;
    @FXML
    public TextArea note_aprt;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField editText_igp1;
    @FXML
    public TextField editText_titoloalcoleff1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public TextField editText_altrevarieta1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    private TextField editText_titoloalcoleff2;
    @FXML
    private TextField editText_titoloalcoltot2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    @FXML
    private TextField editText_igp3;
    @FXML
    private TextField editText_titoloalcoleff3;
    @FXML
    private TextField editText_titoloalcoltot3;

    public boolean flag_modifica = false;

    WorkIndicatorDialog wd = null;

    /**
     * Puts the tab back to a blank state: every text field emptied, the operation date set to
     * today, the selected row id set to 0, the edit flag cleared and both lists emptied.
     */
    public void resetta() {
        note_aprt.setText("");
        editText_prodotto2.setText("");
        editText_prodotto1.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr1.setText("");
        editText_prodottodescr3.setText("");
        editText_igp1.setText("");
        editText_igp3.setText("");
        editText_titoloalcoleff1.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcoltot2.setText("");
        editText_titoloalcoleff3.setText("");
        editText_titoloalcoltot3.setText("");
        editText_titoloalcoleff2.setText("");
        editText_altrevarieta1.setText("");

        flag_modifica = false;
        dtp_dataoper.setValue(LocalDate.now());
        idRowSelected = 0;
        lista_1.clear();
        lista_3.clear();
    }

    /**
     * Reads the SIAN send id and date of one c_operazioni row and shows or hides the SIAN label
     * and check box to match; JSON errors from the reply propagate to the caller.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> param = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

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
        // A zero date is turned into SQL NULL here, so the checks below treat it the same as a
        // missing date.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");

        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);

        // The request goes to the global server address with the "dbInteraction#@" prefix ahead of
        // the JSON built above.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // With several rows the last one wins; with none, id_sian stays 0 and the SIAN
            // controls are hidden.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            // Only a positive id makes the SIAN controls visible.
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");

                // the check box is ticked only when a valid SIAN send date is present
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        // A null value arriving as the text "null" also leaves the box unticked.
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
                // The text goes back to "0" so an id from a previously shown row does not linger
                // on the hidden box.
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        } else {
            // On a server error the controls keep whatever state they had; only the error text is
            // handed to the work dialog.
            wd.labelWord = "#ERR:" + data_select;
        }
    }


}
