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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabLIELController implements Initializable {
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescrizione3;
    @FXML
    public TextField editText_titolo_alcol_tot3;
    @FXML
    public TextField editText_titolo_alcol_eff3;
    @FXML
    public TextField editText_altrevarieta3;
    @FXML
    private TextField editText_numdocgiust;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;
    
    public boolean flag_modifica = false;
    WorkIndicatorDialog wd = null;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

	int idRowSelected = 0;


    /**
     * The table backing lists and the table items are cleared separately, because a table may hold
     * a different list from lista_1..3.
     */
    public void resetta() {
    	note.setText("");
    	editText_prodotto3.setText("");
    	editText_prodottodescrizione3.setText("");
    	editText_titolo_alcol_tot3.setText("");
    	editText_titolo_alcol_eff3.setText("");
    	editText_altrevarieta3.setText("");
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        lista_1.clear();
		lista_2.clear();
		lista_3.clear();
		table_vasca1.getItems().clear();
		table_vasca2.getItems().clear();
		table_vasca3.getItems().clear();
		table_vasca1.refresh();
		table_vasca2.refresh();
		table_vasca3.refresh();
        editText_numdocgiust.setText("");
        cmbx_esoneroderoga.getSelectionModel().selectFirst();
        idRowSelected = 0;
        note.setText("");
    }
    
    /**
     * Loads the SIAN send id and date for one c_operazioni row and shows or hides the SIAN label
     * and checkbox to match. A parse failure on the server reply throws JSONException to the
     * caller.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException{
		List<String> tipoSQL  = new ArrayList<>();
		List<String> strSQL  = new ArrayList<>();
		List<String> campi = new ArrayList<>();
		List<Boolean> lastID = new ArrayList<>();
		String str = "", data_select = "";
		String tipo_ins[][] = null, valore[][] = null;
		String ente_cert_vecchio="";
		String ente_cert = "";

		lastID.add(false);
		String data_ido_vecchio ="";

    	int id_sian = 0;
    	String data_sian = "";


		lastID.add(false);
		tipoSQL.add("select");
		// The IF maps the zero date to SQL null, so the checkbox test below only has to deal with
		// real dates or null.
		strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");

		str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
		data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
    	// The server signals failure by putting "#ERR:" in the reply text, not by throwing.
    	if (!data_select.contains("#ERR:")) {
    		JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
    		// If several rows come back, the last one wins. If none come back, id_sian stays 0 and
    		// the SIAN controls are hidden.
    		for (int i = 0; i < arrayJson.length(); i++) {
    			JSONObject rec = arrayJson.getJSONObject(i);
    			id_sian = rec.getInt("invio_sian_id");
    			data_sian = rec.getString("invio_sian_data");
			}
    		// The checkbox is ticked only when an id exists and the date is a real value. An
    		// empty, zero or "null" date leaves it unticked.
    		if (id_sian > 0){
    			label_Sian.setVisible(true);
    			check_idSian.setVisible(true);
    			check_idSian.setText(id_sian+"");
    			if(!data_sian.equals("")){
    				if(!data_sian.equals("0000-00-00")){
    					// org.json returns a SQL null as the text "null" from getString, so that
    					// string has to be compared literally.
    					if(data_sian.equals("null")){
    						check_idSian.setSelected(false);
    					} else{
    						check_idSian.setSelected(true);
    					}
    				}else{
    					check_idSian.setSelected(false);
    				}
    			} else{
    				check_idSian.setSelected(false);
    			}
    		} else{
    			check_idSian.setSelected(false);
    			// The id shown as text is reset to "0" so a later read of the checkbox label sees
    			// no SIAN id.
    			check_idSian.setText("0");
    			label_Sian.setVisible(false);
    			check_idSian.setVisible(false);
    		}

		} else {
			// This needs wd to be set before the call, otherwise it throws NullPointerException.
			wd.labelWord = "#ERR:" + data_select;
		}
    }
}
