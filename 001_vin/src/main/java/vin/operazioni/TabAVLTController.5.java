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

public class TabAVLTController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esonero_deroga;
    @FXML
    public DatePicker dtp_data_doc_giust;
    @FXML
    public TextField numero_doc_giust;
    
    @FXML
    public TextField editText_prodotto2;    
    @FXML    
    public TextField editText_prodottodescrizione2;    
    @FXML    
    public TextField editText_prodotto3;    
    @FXML    
    public TextField editText_prodottodescrizione3;    
    @FXML    
    public TextField editText_titolo_alcol_tot3;
    @FXML
    public TextArea note;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    public DatePicker dtp_data;


  public boolean flag_modifica = false;
  WorkIndicatorDialog wd = null;
  boolean flg_richiestamodificamexaldoc = false;
  
 
  ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
  ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
  ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
  List<String> docsMX = null;
  int idRowSelected = 0;

    /**
     * Validates the form, optionally writes the Mexal unload and load documents, then saves the
     * operation. Errors are reported through wd.labelWord rather than thrown, so wd must already
     * be set.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException
    {
      String prodotto1 = "",prodotto2 = "",prodotto3 = "",prodotto4 = "";
      String titoloalcoltot1 = "",titoloalcolpot1 = "",titoloalcoleff1 = "",num_prot1 = "",ente_cert1 = "", data_ido1 = "";
      String tenore_zucchero1 = "",tenore_zucchero3 = "",titoloalcoltot2 = "",titoloalcoltot3 = "";
      String titoloalcolpot2 = "",titoloalcolpot3 = "",titoloalcoleff3 = "",perc_igp1 = "",perc_igp2 = "",perc_igp3 = "";
      String note = "";
      String data_operazione = "";
      String temp_double = "";
      double qtaL1 = 0,qtaKg1 = 0,qtaL2 = 0,qtaKg2 = 0,qtaL3 = 0,qtaKg3 = 0;
      String invio_sian_oper = "";
      String esonero_deroga ="", num_doc_giust="",data_doc_giust="";
      
 
      
      
      prodotto2 = this.editText_prodotto2.getText().trim();
      prodotto3 = this.editText_prodotto3.getText().trim();
      note = this.note.getText().trim();
      titoloalcoltot3 = this.editText_titolo_alcol_tot3.getText().trim();
      CodiceDescrizione er = this.cmbx_esonero_deroga.getSelectionModel().getSelectedItem();
      if(er != null)
          esonero_deroga = er.getCodice();
          
  
      // Each table's kilograms and litres are summed over all of its rows. An empty table gives 0
      // for both.
      for(int i =0; i < this.lista_1.size();i++)
      {
        qtaKg1 += lista_1.get(i).getColumn_qtaKg();
        qtaL1 += lista_1.get(i).getColumn_qtaL();
      }
      
      for(int i =0; i < this.lista_2.size();i++)
      {
        qtaKg2 += lista_2.get(i).getColumn_qtaKg();
        qtaL2 += lista_2.get(i).getColumn_qtaL();
      }
      
      for(int i =0; i < this.lista_3.size();i++)
      {
        qtaKg3 += lista_3.get(i).getColumn_qtaKg();
        qtaL3 += lista_3.get(i).getColumn_qtaL();
      }

      LocalDate dat = this.dtp_data.getValue();
      if(dat != null)
          data_operazione = dat.toString();
      
      dat = this.dtp_data_doc_giust.getValue();
      if(dat != null)
        data_doc_giust = dat.toString();
      num_doc_giust = this.numero_doc_giust.getText().trim();
      
      // A slot is used for every blocking message. Each unload row can add up to two messages, and
      // the load product up to three.
      String[] campi_vuoti = new String[20];
      int count = 0;
      
      for(int i =0;i < lista_1.size();i++)
      {
         prodotto1 = this.lista_1.get(i).getColumn_prodotto();
          if(prodotto1.equals(""))
          {
              campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
              count++;
          }
          else
          {
              String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
              JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
              String stato_fisico = "", atto_certificato = "",classificazione = "";
              // Only the last record returned counts, since each pass overwrites the three values.
              // An empty result leaves them "" and the checks below report the fields as blocking.
              for(int k=0; k < ret.length(); k++)
              { 
                JSONObject obj = ret.getJSONObject(k);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                atto_certificato = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
              }
              if (classificazione.equals("")) {
                  campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                  count++;
              }
              if (stato_fisico.equals("")) {
                  campi_vuoti[count] = "(StatoFisico Scarico) Campo bloccante";
                  count++;
              }
              
          }
      }
      
        if(!prodotto2.equals("")) {
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
        JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        String stato_fisico = "", atto_certificato = "",classificazione = "";
        // As for the unload rows, the last record wins. For the second unload product only the
        // physical state is checked, and only when a code was entered.
        for(int i=0; i < ret.length(); i++)
        { 
          JSONObject obj = ret.getJSONObject(i);
          stato_fisico = obj.getString("sian_cod_stato_fisico");
          atto_certificato = obj.getString("sian_atto_certificato");
          classificazione = obj.getString("sian_classificazione");
        }
        if (stato_fisico.equals("")) {
            campi_vuoti[count] = "(Stato Fisico Scarico 2) Campo bloccante";
            count++;
        }
       }
      
          if(prodotto3.equals(""))
          {
              campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
              count++;
          }
          else
          {
              String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
              JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
              String stato_fisico = "", atto_certificato = "",classificazione= "";
              for(int i=0; i < ret.length(); i++)
              { 
                JSONObject obj = ret.getJSONObject(i);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                atto_certificato = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
              }
              
              if (classificazione.equals("")) {
                  campi_vuoti[count] = "(Classificazione Carico) Campo bloccante";
                  count++;
              }
              
              if (titoloalcoltot3.equals("")) {
                  campi_vuoti[count] = "(TitoloAlcolTot Carico) Campo bloccante";
                  count++;
              }
              
              // The load product is accepted only when its SIAN physical state code is exactly
              // "1"; any other value, including an empty one from a missing record, adds a
              // blocking entry.
              if(!stato_fisico.equals("1")) {
                  campi_vuoti[count] = "(Stato Fisico Carico) Campo bloccante";
                  count++;
              }
          }

    // These parameters are read only after all field checks have run. A missing key fails on
    // toString() before any document is created.
    HashMap lis = FXMLDocumentController.util.getParameters();
    String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
    String collegamento_mexal_conf_prodotti = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
    String collegamento_mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
    Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
    boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
    String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
    String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
    
    // Blocking messages fill campi_vuoti from index 0 with no gaps, so a null first slot means no
    // problems were found. The messages are joined one per line and returned through wd.labelWord
    // with the "#ERR:" prefix, and nothing is written.
    if(campi_vuoti[0] != null)
    {
        StringBuilder builder = new StringBuilder();
        for(String s : campi_vuoti) {
            if(s != null)
            builder.append(s + "\r\n");
        }
         wd.labelWord = "#ERR:" +  builder.toString();
         return;
    }
    
    String ret = "";    
    String resulT = "";
    docsMX = new ArrayList<>();
    List<String> prodotto = new ArrayList<>();
    List<Double> qta = new ArrayList<>();
    List<String> lotto = new ArrayList<>();
    List<String> iva_prodotto = new ArrayList<>();
    List<Double> lotto_qta = new ArrayList<>();
    boolean scriviMexal = false;
    int collegato = 0;
    
    // Mexal documents are written unless RICHIESTA_DOCMEXAL_MODIFICA is on and this is an edit not
    // confirmed by flg_richiestamodificamexaldoc. In that case the documents already linked to
    // idRowSelected are loaded into docsMX and kept as they are.
    if (RICHIESTA_DOCMEXAL_MODIFICA) {
      if (flg_richiestamodificamexaldoc) {
         scriviMexal = true;
       }
      else
        if (flag_modifica) {
            docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
         }
        else
           scriviMexal = true;
     }
    else
      scriviMexal = true;
    
    if (scriviMexal) {
       prodotto.clear();
       qta.clear();
       lotto.clear();
       iva_prodotto.clear();
       lotto_qta.clear();
       for (ColumnTablePoolCompleta liss : lista_1) {
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
        String um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }
        // checkArtMexal returns either an "#ERR:" text or an integer. A value of 0 or less means
        // the article is not linked to Mexal and the row is left out of the document.
        collegato = Integer.parseInt(resulT);
        if (collegato <= 0)
           continue;
        String h = "";
        // Each row's quantity is taken in litres or in kilograms depending on this test. Every
        // list below gets one entry per row, so prodotto, qta, lotto, iva_prodotto and lotto_qta
        // stay index-aligned for createDocMX.
        if (massa > 0  && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
           iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                                FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
           qta.add(liss.getColumn_qtaL());
           // No lot is given for these rows: an empty code with quantity 0.0.
           lotto.add("");
           lotto_qta.add(0.0);
          }
        else {
         iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                             FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
         prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
         qta.add(liss.getColumn_qtaKg());
         lotto.add("");
         lotto_qta.add(0.0);
          }
        }
       // The unload document ("SCA") is created only if at least one row is linked to Mexal. A
       // successful call returns the document reference, which is kept in docsMX and then cleared
       // from labelWord.
       if (prodotto.size() > 0) {
          String sigla = SIGLA_WBS_MEXAL_SC;
          String tipo_mov = "SCA";
          String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla,tipo_mov,(idRowSelected)); 
          wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"AVLT",lotto,iva_prodotto,lotto_qta,(idRowSelected),collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
          if(!wd.labelWord.contains("#ERR")) {
            this.docsMX.add(wd.labelWord);
            wd.labelWord = "";
           }
        }
       // A non-empty labelWord here means creation failed. Any documents already in docsMX are
       // deleted before returning, so no partial set is left behind. A failed delete replaces the
       // original error message.
       if(!wd.labelWord.equals(""))
       { 
          String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
          if (trw.contains("#ERR"))
             wd.labelWord = trw;
          return;
       }
       
       // iva_prodotto is not cleared here. It is filled only by unload rows that passed the
       // collegato check, so entries from the SCA step remain in front of the load entries.
       prodotto.clear();
       qta.clear();
       lotto.clear();
       lotto_qta.clear();
       // The second unload product goes into the same "CAR" document as the load product, using
       // the total quantities summed from lista_2.
       if (!prodotto2.equals(""))
       {
          String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
          String um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
          double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto2);
          resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
          if (resulT.contains("#ERR:")) 
          {
            wd.labelWord = resulT.trim();
            return;
          }
          collegato = Integer.parseInt(resulT);
          if(collegato > 0) 
          {
               String h = "";
               if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                  iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                                    FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                  prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                  qta.add(qtaL2);
                  lotto.add("");
                  lotto_qta.add(0.0);
               }
             else {
                 iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                               FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                 prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                 qta.add(qtaKg2);
                 lotto.add("");
                 lotto_qta.add(0.0);
               }
          }
       }

       // prodotto3 was checked earlier and is not empty. It is looked up again here to decide
       // whether it belongs in the load document and which unit to use.
       String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
       String um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
       double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto3);
       resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
       if (resulT.contains("#ERR:")) 
       {
         wd.labelWord = resulT.trim();
         return;
       }
       collegato = Integer.parseInt(resulT);
       if(collegato > 0) 
       {
          String h = "";
          if(massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
             iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                                FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
             prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
             qta.add(qtaL3);
             lotto.add("");
             lotto_qta.add(0.0);
          }
         else {
             iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                         FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
             prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
             qta.add(qtaKg3);
             lotto.add("");
             lotto_qta.add(0.0);
          }
       }
       
       // The load document uses the CR prefix and tipo_mov "CAR". Its number comes from the same
       // lookup as the unload document, keyed by idRowSelected.
       if (prodotto.size() > 0) {
           String sigla = SIGLA_WBS_MEXAL_CR;
           String tipo_mov = "CAR";
           String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla,tipo_mov,(idRowSelected)); 
           wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"AVLT",lotto,iva_prodotto,lotto_qta,(idRowSelected),collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
           if(!wd.labelWord.contains("#ERR")) {
             this.docsMX.add(wd.labelWord);
             wd.labelWord = "";
           }
       }
       // If the load document fails, the unload document created above is deleted as well, so both
       // are removed together.
       if(!wd.labelWord.equals(""))
       { 
          String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
          if (trw.contains("#ERR"))
             wd.labelWord = trw;
          return;
       }
     }   
  
      // The operation is saved only after any Mexal documents have been created without error.
      // Every error path above returns before reaching this call.
      insert_update(data_operazione,prodotto2,prodotto3,qtaKg1,qtaL1,qtaKg2,qtaL2,
                    qtaKg3,qtaL3,titoloalcoltot3,num_doc_giust,data_doc_giust,esonero_deroga,note);
    }
    
    /**
     * Brings the form back to the state of a new operation: the date is set to today, the first
     * exemption option is selected, and idRowSelected is 0.
     */
    public void resetta() 
    {
      note.setText("");

      editText_prodotto2.setText("");
      editText_prodottodescrizione2.setText("");
      editText_prodotto3.setText("");
      editText_prodottodescrizione3.setText("");
      editText_titolo_alcol_tot3.setText("");

        
      flag_modifica = false;
      dtp_data.setValue(LocalDate.now());
      cmbx_esonero_deroga.getSelectionModel().selectFirst();
      lista_1.clear();
      lista_2.clear();
      lista_3.clear();
      table_vasca1.getItems().clear();
      table_vasca2.getItems().clear();
      table_vasca3.getItems().clear();

      table_vasca1.refresh();
      table_vasca2.refresh();
      table_vasca3.refresh();
      idRowSelected = 0;
      dtp_data_doc_giust.setValue(null);
      numero_doc_giust.setText("");
    }
    
   /**
    * Shows the SIAN transmission id for the operation, if one exists. The checkbox is ticked only
    * when a real send date is present.
    */
   private void setIdSIAN(int idRowSelected) throws JSONException 
   {
      List<String> tipoSQL = new ArrayList<>(); 
      List<String> strSQL = new ArrayList<>();
      List<Boolean> fkSQL = new ArrayList<>();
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
      // The zero date is returned as SQL null so that an unset date arrives as "null" rather than
      // as "0000-00-00".
      strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
        
      str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
      data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+ str );
        
      if(data_select.contains("#ERR:"))
      {
         wd.labelWord = ( "#ERR:" + data_select);              
         return;
      }

      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);


           // A single row is expected for the id. If there is none, id_sian stays 0 and the SIAN
           // controls are hidden.
           for(int i = 0 ; i < arrayJson.length() ; i++)
           {
              JSONObject rec =  arrayJson.getJSONObject(i);  
              id_sian = rec.getInt("invio_sian_id");
              data_sian = rec.getString("invio_sian_data");
           }

           if(id_sian > 0)
           {
              this.label_Sian.setVisible(true);
              this.check_idSian.setVisible(true);
              this.check_idSian.setText(String.valueOf(id_sian));
              // Empty, "0000-00-00" and "null" all mean the operation was not sent, so the box is
              // left unticked.
              if(!(data_sian == null || data_sian.equals("")))
              {
                  if(!data_sian.equals("0000-00-00"))
                  {
                     if(data_sian.equals("null"))
                    this.check_idSian.setSelected(false);
                  else
                    this.check_idSian.setSelected(true);
                    }    
                  else
                {
                   this.check_idSian.setSelected(false);
                }
              }    
                else
                {
                   this.check_idSian.setSelected(false);
                }
            }  
           else
                {
                    this.check_idSian.setSelected(false);
                    this.check_idSian.setText("0");
                    this.label_Sian.setVisible(false);
                    this.check_idSian.setVisible(false);
                }

        
       
    }
}
