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
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabSCDSController implements Initializable {
    ObservableList<CertificazioneComboBox> items_cert1 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items_cert3 = FXCollections.observableArrayList();
    int idRowSelected = 0;
    @FXML private Label label_Sian;
    @FXML private CheckBox check_idSian;
    @FXML public DatePicker dtp_data;
    @FXML public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML public DatePicker dtp_datadocgiust;
    @FXML public TextField editText_numdocgiust;
    @FXML private TextArea note;
    @FXML public TextField editText_prodotto1;
    @FXML private TextField editText_prodottodescr1;
    @FXML private TextField editText_percigp1;
    @FXML private TextField editText_altrevarieta1;
    @FXML private ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    @FXML private TextField editText_titoloalcoleff1;
    @FXML private TextField editText_titoloalcoltot1;
    @FXML private ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    @FXML private TableView<ColumnTablePoolCompleta> table_1S;
    @FXML private TableView<ColumnTablePoolCompleta> table_1I;
    @FXML private TableView<ColumnTablePoolCompleta> table_2;
    @FXML public TextField editText_prodotto3;
    @FXML private TextField editText_prodottodescr3;
    @FXML private TextField editText_percigp3;
    @FXML private TextField editText_altrevarieta3;
    @FXML private ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
    @FXML private TextField editText_titoloalcoleff3;
    @FXML private TextField editText_titoloalcoltot3;
    @FXML private ComboBox<CertificazioneComboBox> cmbx_certificazione3;
    @FXML private TableView<ColumnTablePoolCompleta> table_3S;
    @FXML private TableView<ColumnTablePoolCompleta> table_3I;
    @FXML private VBox vBox_table1S;
    @FXML private VBox vBox_table1I;
    @FXML private VBox vBox_table3S;
    @FXML private VBox vBox_table3I;
    public boolean flag_modifica = false;
    WorkIndicatorDialog wd = null;

    /**
     * Returns the form to an empty new-record state: texts and tables cleared, all four table
     * boxes shown again, date set to today and the edit flag and selected row reset.
     */
    public void resetta(){
        note.setText("");
        editText_prodotto3.setText("");
        editText_prodotto1.setText("");
        editText_prodottodescr3.setText("");
        editText_prodottodescr1.setText("");
        editText_numdocgiust.setText("");
        dtp_datadocgiust.setValue(null);
        editText_percigp1.setText("");
        editText_percigp3.setText("");
        vBox_table1I.setManaged(true);
        vBox_table1I.setVisible(true);
        vBox_table1S.setManaged(true);
        vBox_table1S.setVisible(true);
        vBox_table3I.setManaged(true);
        vBox_table3I.setVisible(true);
        vBox_table3S.setManaged(true);
        vBox_table3S.setVisible(true);
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        idRowSelected = 0;
        table_1I.getItems().clear();
        table_1S.getItems().clear();
        table_2.getItems().clear();
        table_3I.getItems().clear();
        table_3S.getItems().clear();
        // The certification lists are emptied before selectFirst below, so those two combos end up
        // with no selection unless they are backed by other lists.
        items_cert1.clear();
        items_cert3.clear();
        editText_altrevarieta1.setText("");
        editText_altrevarieta3.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcoltot3.setText("");
        editText_titoloalcoleff1.setText("");
        editText_titoloalcoleff3.setText("");
        cmbx_esoneroderoga.getSelectionModel().selectFirst();
        cmbx_tenorezucchero1.getSelectionModel().selectFirst();
        cmbx_tenorezucchero3.getSelectionModel().selectFirst();
        cmbx_certificazione1.getSelectionModel().selectFirst();
        cmbx_certificazione3.getSelectionModel().selectFirst();
    }

    /**
     * Reads the SIAN send id and date of one c_operazioni row and shows or hides the SIAN label
     * and checkbox to match.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> strRichiesta = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        JSONArray arrayJson;
        JSONObject rec;
        String ente_cert_vecchio = "";                                                       //inizializzo
        String ente_cert = "";
        // lastID gets two entries while only one statement is queued.
        lastID.add(false);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        // The zero date is turned into NULL in SQL so the client never has to parse '0000-00-00',
        // though the check below still handles it.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, valore, tipo_ins, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // The server reports failures inside the reply text with the "#ERR:" marker rather than by
        // exception, so the reply must be checked before parsing it as JSON.
        if (!data_select.contains("#ERR:")) {
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            // The query filters on a single id, so at most one row is expected; with several rows
            // the last one wins, and with none id_sian stays 0 and the SIAN controls are hidden.
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            // The checkbox shows the SIAN id as its label and is ticked only when a real send date
            // exists; with no id, both label and checkbox are hidden and the text reset to "0".
            if ( id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian+"");
                if (!data_sian.equals("")){
                    if (!data_sian.equals("0000-00-00")){
                        // A SQL NULL date can come back as the text "null" through getString, so
                        // it counts as not sent even when an id exists.
                        if(data_sian.equals("null")) {
                            check_idSian.setSelected(false);
                        }else {
                            check_idSian.setSelected(true);
                        }
                    }else {
                        check_idSian.setSelected(false);
                    }
                }else{
                    check_idSian.setSelected(false);
                }
            } else {
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        } else {
            // On error the controls keep their previous state; the message is only handed to the
            // work indicator dialog.
            wd.labelWord = "#ERR:" + data_select;   //ERROR !!
        }
    }
}
