package vin.operazioni;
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

import vin.Class.CertificazioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

@SuppressWarnings("deprecation")
public class TabSFECController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_dataoper;
    @FXML
    ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    @FXML
    public TextArea note ;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField editText_percigp1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_qta2;
    
    /**
     * TABLE
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;
   
    public boolean flag_modifica=false;
    boolean flg_richiestamodificamexaldoc=false;
    
    WorkIndicatorDialog wd = null;
    
    
    /**
     * Saves the SFEC operation: checks the blocking SIAN fields, writes a scarico and a carico
     * document to Mexal when required, then stores the data via insert_update. Errors are not
     * thrown; they are left in wd.labelWord with an "#ERR:" prefix and the method returns early.
     */
    public void salva() throws ParseException {

        try {
            String prodotto1 = "";
            String prodotto2 = "";
            String prodotto3 = "";
            String prodotto4 = "";
            String prodotto5 = "";
            String titoloalcoltot1 = "";
            String titoloalcolpot1 = "";
            String titoloalcoltot2 = "";
            String titoloalcoltot3 = "";
            String titoloalcoltot4 = "";
            String titoloalcoltot5 = "";
            String titoloalcolpot2 = "";
            String titoloalcolpot3 = "";
            String titoloalcolpot4 = "";
            String titoloalcolpot5 = "";
            String titoloalcoleff5 = "";
            String perc_igp1 = "";
            String perc_igp2 = "";
            String perc_igp5 = "";
            String perc_igp3 = "";
            String ente_cert1 = "";
            String num_prot1 = "";
            String data_ido1 = "";
            String ente_cert3 = "";
            String num_prot3 = "";
            String data_ido3 = "";
            String note_ = "";
            String data_operazione = "";
            String temp_double = "";
            double qtaL1 = 0;
            double qtaKg1 = 0;
            double qtaL2 = 0;
            double qtaKg2 = 0;
            double qtaL3 = 0;
            double qtaKg3 = 0;
            double qtaL4 = 0;
            double qtaKg4 = 0;
            double qtaL5 = 0;
            double qtaKg5 = 0;
            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";
            String tenore_zucchero5 = "";
            String esonero_deroga = "";
            String num_doc_giust = "";
            String data_doc_giust = "";

            prodotto2 = editText_prodotto2.getText().trim();
            prodotto1 = editText_prodotto1.getText().trim();
            note_ = note.getText().trim();
                
            LocalDate dataOperazioneDate = dtp_dataoper.getValue();
            if(dataOperazioneDate!=null) data_operazione = dataOperazioneDate.toString();
            perc_igp1 = editText_percigp1.getText().trim();
         
            // qtaKg1 and qtaL1 are the sums over all rows of lista_1; with an empty list both stay
            // 0.
            for (int i = 0; i < lista_1.size(); i++) {                
                qtaKg1 += (double) lista_1.get(i).getColumn_qtaKg();
                qtaL1 += (double) lista_1.get(i).getColumn_qtaL();
            }        
            String qtaTesto =   editText_qta2.getText().trim();
            if(!qtaTesto.equals(""))
            {
                // The fecce quantity is typed as a single number and used for both kg and litres.
                // Text that is not a number makes parseDouble throw NumberFormatException, which
                // the catch below does not handle.
                qtaKg2=Double.parseDouble(qtaTesto);
                qtaL2=qtaKg2;
            }
            for (int i = 0; i < lista_3.size(); i++) {
                qtaKg3 += (double) lista_3.get(i).getColumn_qtaKg();
                qtaL3 += (double) lista_3.get(i).getColumn_qtaL();
            }
     

            
            CertificazioneComboBox crt=cmbx_certificazione1.getSelectionModel().getSelectedItem();
            if(crt!=null)
            {
                num_prot1=crt.getCodice();
                ente_cert1=crt.getEntecert();
                data_ido1=crt.getDescrizione();
                                    
            }
         
            // Holds at most 30 messages; count is also the index of the next free slot, so more
            // than 30 blocking messages would throw ArrayIndexOutOfBoundsException.
            String[] campi_vuoti = new String[30];
            int count = 0;

            //controllo che i campi bloccanti non siano nulli
            //Dati sul PRODOTTO scarico
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
                count++;
            } else {
                //controllo sul sian
                String sian = "";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                JSONObject obj;
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";
                for (int j = 0; j < arr.length(); j++) {
                    obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Stato Fisico Campo bloccante";
                    count++;
                }
                if (atto_cert.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Atto/Certificato Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Classificazione Campo bloccante";
                    count++;
                }
                // Stato fisico is checked twice for the scarico product, so a missing value
                // appears twice in the message.
                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Stato Fisico Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Pratica Enologica Campo bloccante";
                    count++;
                }
            }

            //Dati sui PRODOTTI CARICO
            for (int i = 0; i < this.table_3.getItems().size(); i++) {
                String prod = this.table_3.getItems().get(i).getColumn_prodotto();
                String sian = "";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);
                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                JSONObject obj;
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";
                for (int j = 0; j < arr.length(); j++) {
                    obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                if (atto_cert.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Atto/Certificato Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                    count++;
                }
                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                    count++;
                }
            }

            //Dati sul PRODOTTO Carico Fecce
            if (!prodotto2.equals("")) {
                String sian = "";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                JSONObject obj;
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";
                for (int j = 0; j < arr.length(); j++) {
                    obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico Fecce) Classificazione Campo bloccante";
                    count++;
                }
            }
          
         

            //CONTROLLO PARAMETRI IN ARRIVO DA TABELLA PARAMETRI 
            HashMap parametri = FXMLDocumentController.util.getParameters();
            //tbxPath
            String tbxPath = parametri.get("MEXAL_COLLEGAMENTO").toString();
            //IMPOSTAZIONE CHECK PER COLLEGAMENTO ART_MEXAL_CONF
            String collegamento_prodottoconf = parametri.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            //PRODUZIONE
            String produzione = parametri.get("MEXAL_PRODUZIONE").toString();
            //COLLEGAMENTO MOVIMENTI IN MEXAL
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(parametri.get("WBS_MEXAL_LOTTI").toString());
            //COLLEGAMENTO MOVIMENTI IN VASCHE
            boolean collegamento_vasche = ((Boolean) parametri.get("GESTIONE_VASCHE")).booleanValue();  
         
            
            //Recupero Settaggi Modificabili dei Doc su Mexal
            boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(parametri.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            String resulT="";  
            String SIGLA_WBS_MEXAL_SC=parametri.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR=parametri.get("SIGLA_WBS_MEXAL_CR").toString();
            
            //SE RILEVO CAMPI BLOCCANTI MI FERMO A QUESTO PUNTO
            if (campi_vuoti[0] != null) {
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }
                // The save stops before any Mexal document or database write when a blocking field
                // is missing.
                wd.labelWord = "#ERR:" + builder.toString();
                return;
            }

            //RICERCA DATI ARTICOLO
            String ret = "";
            resulT = "";
            // Reset on every save so rollback deletes only the documents created in this call.
            docsMX=new ArrayList<String>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            
            List<String> lotto=new ArrayList<String>();
            List<Double>  lotto_qta=new ArrayList<Double>();
            
        
           boolean scriviMexal=false;
           // When Mexal documents must be changed only on request, an edit that was not requested
           // keeps the documents already linked to the row instead of writing new ones; a new
           // operation, or an edit with the request flag set, writes them.
           if(RICHIESTA_DOCMEXAL_MODIFICA)
           {
               if(flg_richiestamodificamexaldoc)
               {
                   scriviMexal=true;
               }
               else
               if(flag_modifica)
               {
                     // In this path scriviMexal stays false and docsMX holds the existing
                     // documents for idRowSelected.
                     docsMX =FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
               }
               else
               {
                   scriviMexal=true;
               }
           }
           else
           {
               scriviMexal = true;
           }
           
             if(scriviMexal)
             {
                  String stato_fisico = "";
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                JSONObject obj;
                double massa = 0;
                double volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                /*Carichiamo questo articolo sempre  a condizione che su wbs sia impostato il check collegato a mexal di tutti gli elementi di produzione/acquisto*/
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord=resulT.trim();
                    return;
                }                
                // checkArtMexal returns either an "#ERR:" text or an integer count; a value above
                // 0 means the article is linked to Mexal. Any other text makes parseInt throw
                // NumberFormatException.
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    // && binds tighter than ||, so a unit of "l" takes litres whatever the mass;
                    // "kg" takes litres only when 0 < massa < 99. Example: um "kg", massa 1.02
                    // uses qtaL1; um "kg", massa 0 or 99 falls to the next branch and uses qtaKg1.
                    if (massa > 0 && massa < 99 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaL1);
                        lotto.add("");
                        lotto_qta.add(0.0);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                    } else if ((massa == 0 || massa == 99) && um.toLowerCase().equals("kg")) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaKg1);
                        lotto.add("");
                        // Each SIAN loop keeps only the last array element's values; with an empty
                        // array the fields stay "" and, for the scarico product, every blocking
                        // check fires.
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                            lotto_qta.add(0.0);
                    }
                }
                //Creiamo il documento MX Produzione Scarico
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,this.idRowSelected);
                    wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione, qta,prodotto, sigla, tipo_mov, "SFEC", lotto, iva_prodotto, lotto_qta, this.idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO,numero);                      
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord="";
                    }
                }
                // labelWord is emptied after a successful createDocMX, so a non-empty value here
                // means the create failed; the documents already created in this save are then
                // deleted so no half-written set stays in Mexal.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
                // The lists are shared by both documents, so they are cleared here before the
                // carico lines are added.
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();
                //Prodotti in PRODUZIONE CARICO
                for (int i = 0; i < this.lista_3.size(); i++) {
                    /**Inizializzare per ogni giro*/
                    prodotto3 = this.lista_3.get(i).getColumn_prodotto();
                    stato_fisico = "";
                    categoria = "";
                    um = "";
                    sian = "";
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
                    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    massa = 0;
                    volume_nominale = 0;
                    for (int j = 0; j < ar.length(); j++) {
                        obj = ar.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        massa = obj.getDouble("sian_massa_volumica");
                        volume_nominale = obj.getDouble("sian_volume_nominale");
                    }
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord=resulT.trim();
                        return;
                    }
                    int collegato1 = Integer.parseInt(resulT);
                    if (collegato1 > 0) {
                        String val = "";
                        // Same precedence as for the scarico product, but here the else catches
                        // every other case, so any linked product that is not litres-based is
                        // loaded by kg.
                        if (massa > 0 && massa < 99 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                            qta.add(this.lista_3.get(i).getColumn_qtaL());
                            lotto.add("");
                                lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        } else {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                            qta.add(this.lista_3.get(i).getColumn_qtaKg());
                            lotto.add("");
                                lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        }
                    }
                }
                //Creiamo il documento MX Produzione Carico                
                //Prodotto2 non in lista carichi
                if (!prodotto2.equals("")) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord=resulT.trim();
                        return;
                    }
                    int collegato1 = Integer.parseInt(resulT);
                    if (collegato1 > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta.add(qtaKg2);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    }
                }
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,this.idRowSelected);
                    wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione, qta,prodotto, sigla, tipo_mov, "SFEC",lotto, iva_prodotto, lotto_qta, this.idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord="";
                    }
                }
                // On a failed carico document, docsMX still holds the scarico document created
                // above, so both are rolled back together; deleteDocMX errors replace the creation
                // error in labelWord.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord=trw;
                    }
                    return;
                }         
           }   
            
                  
            //INSERT UPDATE DATI
            insert_update(ente_cert1, data_ido1, num_prot1, data_operazione, prodotto2, prodotto1, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, perc_igp1,note_);
         
        } catch (JSONException | IOException | URISyntaxException ex) {
            // Only JSON, I/O and URI errors are turned into a message; the method never rethrows
            // them.
            wd.labelWord="#ERR:" + ex.getMessage();
            return;
        }      
    }

    /**
     * lista_1 holds the scarico rows and lista_3 the carico rows whose quantities feed salva.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    List<String> docsMX=null;
    /**
     * 0 means no row is selected, i.e. a new operation.
     */
    int idRowSelected=0;
    
    /**
     * Puts the form back to a new operation: today's date, the first certification selected, no
     * row selected, and both lists empty.
     */
    public void resetta() {

        note.setText("");
        editText_prodotto2.setText("");
        editText_prodotto1.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr1.setText("");
        editText_percigp1.setText("");
          flag_modifica = false;
          dtp_dataoper.setValue(LocalDate.now());
          idRowSelected=0;
        lista_1.clear();
        lista_3.clear();
        editText_qta2.setText("");
        cmbx_certificazione1.getSelectionModel().selectFirst();

    }
 
  /**
   * Shows the SIAN submission id for the row and ticks the box only when a submission date exists;
   * with no id above 0, the label and box are hidden and the text is set to "0".
   */
  private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> post = new ArrayList<>();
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
        // The zero date is turned into SQL null so it reads the same as a missing date.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            // Only the last record is used; with no records id_sian stays 0 and the SIAN controls
            // are hidden.
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        // A null date can arrive as the text "null", which counts as not sent.
                        if(data_sian.equals("null"))
                            check_idSian.setSelected(false);
                        else
                            check_idSian.setSelected(true);                       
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
            return;
        }
        // Reached only when the request returns an error text; the result is put in labelWord with
        // the "#ERR:" prefix added again.
        wd.labelWord="#ERR:" + data_select;
    }

}
