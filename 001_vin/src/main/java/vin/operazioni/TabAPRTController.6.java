package vin.operazioni;

import java.time.LocalDate;
import java.util.ArrayList;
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
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabAPRTController implements Initializable {
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    //elenco articoli trattati
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();


    public @FXML TextArea note_aprt;

    /*tab aprt ANALISI E PRODUZIONI VITIVINICOLE*/
    public @FXML TextField editText_prodotto1;
    public @FXML TextField editText_prodottodescr1;
    public @FXML TextField editText_igp1;
    public @FXML TextField editText_titoloalcoleff1;
    public @FXML TextField editText_titoloalcolpot1;
    public @FXML TextField editText_titoloalcoltot1;
    private @FXML ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    public @FXML TextField editText_altrevarieta1;

    
    int idRowSelected = 0; //riga selezionata nella tabella pool

    //combo certificazione
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    

    //tab aprt PRODUZIONE VINI SPUMANTI E SCHIUMATI
    public @FXML TextField editText_prodotto2, editText_prodottodescr2, editText_qta2;
    //tab aprt ANALISI di PRODOTTO 
    public @FXML TextField editText_prodotto3, editText_prodottodescr3;
    private @FXML TextField editText_igp3;
    private @FXML TextField editText_titoloalcoleff3;
    private @FXML ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    private @FXML TextField editText_numprot3;
    private @FXML TextField editText_titoloalcolpot3;
    private @FXML TextField editText_titoloalcoltot3;
    private @FXML ComboBox<CodiceDescrizione> cmbx_tenorezucchero3, cmbx_trattamenti3;
    private @FXML TextField editText_altrevarieta3;
    public boolean flag_modifica = false;
  public @FXML CheckBox check_idSian;
  public @FXML Label label_Sian;
  public @FXML DatePicker dtp_dataoper;


    /*
    elenco degli enti certificatori da inserire nella combo box corrispondente
    */
ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();

    private @FXML DatePicker cmbx_datacert3;
    private @FXML ComboBox<CodiceDescrizioneComboBox> cmbx_entecert3;
    
    WorkIndicatorDialog wd = null;
    
    public void resetta()
    {
    note_aprt.setText("");
    //ANALISI E PRODUZIONE VINI 
    editText_prodotto2.setText("");
    editText_prodotto1.setText("");
    editText_prodotto3.setText("");
    editText_prodottodescr2.setText("");
    editText_prodottodescr1.setText("");
    editText_prodottodescr3.setText("");
    editText_igp1.setText("");
   cmbx_entecert3.getSelectionModel().selectFirst();
    editText_numprot3.setText("");
    cmbx_datacert3.setValue(null);
    editText_igp3.setText("");
    editText_titoloalcoleff1.setText(""); editText_titoloalcoltot1.setText("");    editText_titoloalcolpot1.setText("");
    editText_titoloalcoleff3.setText(""); editText_titoloalcoltot3.setText("");    editText_titoloalcolpot3.setText("");
    editText_altrevarieta1.setText("");
    editText_altrevarieta3.setText("");
    flag_modifica = false;
    dtp_dataoper.setValue(LocalDate.now());

    idRowSelected=0;
    
        lista_1.clear();
          lista_3.clear();
        
    //SPUMANTI
    editText_qta2.setText("");
    cmbx_trattamenti3.getSelectionModel().selectFirst();
    
    //ANALISI PRODOTTO
    cmbx_tenorezucchero1.getSelectionModel().selectFirst();
    cmbx_tenorezucchero3.getSelectionModel().selectFirst();
    
    //combo certificazione
    items.clear();
    cmbx_certificazione1.getSelectionModel().selectFirst();
   
    }

       // RIEMPIRE LA COMBO BOX DELLE CERTIFICAZIONI
    public void riempiComboBoxCertificazione(String prodotto) throws JSONException 
    {
    String res =  FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto); 
     items.clear();
    if(!res.contains("#ERR:"))  
          {  
           // res=[|null|] o [] : nessuna certificazione
           if(!(res.contains("[|null|]") || res.contains("[]"))) 
        {
         String[] row,rowinrow; 
            res=res.replace("null","");
            res=res.replace("[","");
            res=res.replace("]","");
            row=res.split(",");//per righe
            for (int i=0; i<row.length; i++) {
                rowinrow=row[i].split("\\#@",-1);
                if(rowinrow.length == 3){
                    items.add(new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(),rowinrow[2].trim()));
                }
            }
        }
    }
    else//popup di errore
    {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
    }
    cmbx_certificazione1.setItems(items);
    
    
    }
    
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String[]> altroValore = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();   lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE "
                + "azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='"
                + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm
                .ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                        "dbInteraction#@"+str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    rec = arrayJson.getJSONObject(i);
                    lista_entecertificatore.add(new CodiceDescrizioneComboBox(rec.getInt("id") + "", rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
        }
        else  FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

    }


    private void setIdSIAN(int idRowSelected) throws JSONException    {
    List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String[]> altroValore = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
    String str = "", data_select="";
   String[][] tipo_ins = null, valore = null;
    String ente_cert_vecchio = "", ente_cert = "";
                lastID.add(false);
    String data_ido_vecchio = "";
    int id_sian = 0; String data_sian = "";
                
                lastID.add(false);
                tipoSQL.add("select");
                strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm
                        .ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    JSONObject rec;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        rec = arrayJson.getJSONObject(i);
                        id_sian = rec.getInt("invio_sian_id");
                        data_sian  = rec.getString("invio_sian_data");
                    }
                    if (id_sian > 0) {
                        label_Sian.setVisible(true);
                        check_idSian.setVisible(true);
                        check_idSian.setText(id_sian + "");
                        if (!data_sian.equals("")) {
                            if (!data_sian.equals("0000-00-00")) {
                                if (data_sian.equals("null")) {
                                    check_idSian.setSelected(false);
                                } else {
                                    check_idSian.setSelected(true);
                                }
                            } //else sarebbe -> "0000-00-00"
                            else {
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
                    wd.labelWord = "#ERR:" + data_select;
                }    
 }
 
}
