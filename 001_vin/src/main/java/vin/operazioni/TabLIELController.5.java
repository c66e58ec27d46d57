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
 * JavaFX controller for the LIEL operation: two lists of products unloaded, one product loaded,
 * Mexal documents for both sides, then the record is saved.
 */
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
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_titolo_alcol_tot3;
    @FXML
    public TextField editText_titolo_alcol_eff3;
    @FXML
    public TextField editText_altrevarieta3;
    @FXML
    private DatePicker dtp_datadocgiust;
    @FXML
    private TextField editText_numdocgiust;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esoneroderoga; 

    public boolean flag_modifica=false;
    WorkIndicatorDialog wd = null;   
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * lista_1 and lista_2 hold the unloaded products, lista_3 the loaded one; salva sums each
     * list's kg and litres separately.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    
    ObservableList<CodiceDescrizione> lista_esoneroderoga=FXCollections.observableArrayList();

    List<String> docsMX = null;
    int idRowSelected = 0;
    
    public void clearCampi() { 
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }
    
    
    private void riempiEsoneroDeroga() throws JSONException {
        lista_esoneroderoga.clear();
        // The leading null gives the combo an empty choice, so leaving the exemption unset is
        // possible; salva then saves an empty code.
        lista_esoneroderoga.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> column = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();        
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
       
        // The server marks failure with "#ERR:" inside the reply text, not with an exception, so
        // the reply is checked before parsing.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec;
                try {
                    rec = arrayJson.getJSONObject(i);
                    lista_esoneroderoga.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    // One bad record stops the fill, leaving the entries read so far plus the
                    // leading null in the list.
                    return;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }                
    }
    

    /* valida i dati inseriti, crea i documenti Mexal di scarico e carico e salva l'operazione */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException  {
        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";

        String data_operazione = "";

        String titoloalcoltot1 = "";
        String titoloalcolpot1 = "";
        String titoloalcoleff1 = "";
        String num_prot1 = "";
        String ente_cert1 = "";
        String data_ido1 = "";
        String tenore_zucchero1 = "";
        String tenore_zucchero3 = "";
        
        String titoloalcoltot3 = "";
        String titoloalcoleff3 = "";
        String titoloalcolpot3 = "";
        String titoloalcolpot4 = "";
        String titoloalcoleff2 = "";
        String tenore_zucchero2 = "";
        String montegradi="";
        String perc_igp1="";
        String perc_igp2="";
        String perc_igp3="";

        String note="";

        String data_doc_giust="";
        String num_doc_giust="";
        String esonero_deroga="";

        double qtaKg1 = 0.0;
        double qtaL1 = 0.0;
        
        double qtaKg2 = 0.0;
        double qtaL2 = 0.0;
        
        double qtaKg3 = 0.0;
        double qtaL3 = 0.0;

        String altre_varieta3="";  

        // prodotto3 is the single loaded product; only lista_1 and lista_2 are rows.
        prodotto3=editText_prodotto3.getText().trim();          
        note = this.note.getText().trim();

        LocalDate dat = dtp_data.getValue();
        if (dat != null) {
            data_operazione = dat.toString();
        }
        
        dat = dtp_datadocgiust.getValue();
        if (dat != null) {
            data_doc_giust = dat.toString();
        }
        
        CodiceDescrizione des=(CodiceDescrizione) cmbx_esoneroderoga.getSelectionModel().getSelectedItem();
        if (des!=null)
            esonero_deroga=des.getCodice();        
        
        num_doc_giust = editText_numdocgiust.getText().trim();  
        
        titoloalcoltot3 = editText_titolo_alcol_tot3.getText().trim();
        titoloalcoleff3 = editText_titolo_alcol_eff3.getText().trim();
        altre_varieta3 = editText_altrevarieta3.getText().trim();         

        // The totals are summed before validation because the zero-quantity checks below read
        // them.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 = qtaKg1 + lista_1.get(i).getColumn_qtaKg();
            qtaL1 = qtaL1 + lista_1.get(i).getColumn_qtaL();
        }

        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 = qtaKg2 + lista_2.get(i).getColumn_qtaKg();
            qtaL2 = qtaL2 + lista_2.get(i).getColumn_qtaL();
        }

        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 = qtaKg3 + lista_3.get(i).getColumn_qtaKg();
            qtaL3 = qtaL3 + lista_3.get(i).getColumn_qtaL();
        } 
                
        /* verifico i campi vuoti */
        String[] campi_vuoti = new String[20];
        int count = 0;
        
        /* controlli sulla tabella della prima operazione */
        for (int i = 0; i < lista_1.size(); i++) {
            prodotto1 = lista_1.get(i).getColumn_prodotto();
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    
                String stato_fisico = "";
                String atto_certificato= "";
                String classificazione = "";
                String pratica_enologica = "";
                // If the product has several SIAN records only the last one counts; with none,
                // every field stays empty and the row fails the state check.
                for (int k = 0; k < ret.length(); k++) {
                    JSONObject obj = ret.getJSONObject(k);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    atto_certificato = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                } 
                titoloalcolpot1 = lista_1.get(i).getColumn_titoloalcolpot();
                titoloalcoleff1 = lista_1.get(i).getColumn_titoloalcoleff();
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                    count++;
                }
                // Any physical state other than code "1" blocks the save, as does a missing
                // classification.
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(StatoFisico Scarico) Campo bloccante";
                    count++;
                }                
            }
        }
        
        for (int i = 0; i < lista_2.size(); i++) {
            // Reuses prodotto1, so after both loops it holds the last row of lista_2. Unlike
            // lista_1, rows here are not checked for classification.
            prodotto1 = lista_2.get(i).getColumn_prodotto();
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    
                String stato_fisico = "";
                String atto_certificato= "";
                String classificazione = "";
                String pratica_enologica = "";
                for (int k = 0; k < ret.length(); k++) {
                    JSONObject obj = ret.getJSONObject(k);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    atto_certificato = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                } 
                titoloalcolpot1 = lista_2.get(i).getColumn_titoloalcolpot();
                titoloalcoleff1 = lista_2.get(i).getColumn_titoloalcoleff();
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(StatoFisico Scarico) Campo bloccante";
                    count++;
                }                
            }
        }

        // The loaded product needs state "1", a winemaking practice and a classification all
        // present.
        if (prodotto3.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
            count++;
        } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String pratica_enologica = "";
                String classificazione = "";
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                }
                /* controllo stato fisico */
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Pratica Enologica Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                    count++;
                }

        }
        /* controlli */
        HashMap lis = FXMLDocumentController.util.getParameters();
        // toString on a missing key throws NullPointerException, so every one of these parameters
        // must be configured.
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
            
        // Each side needs a non-zero total in kg or litres; an empty list sums to 0.0 and is
        // blocked.
        if (qtaKg1 == 0.0 && qtaL1 == 0.0) {
            campi_vuoti[count] = "Prodotto Scarico Qta bloccante";
            count++;
        }

        if (qtaKg2 == 0.0 && qtaL2 == 0.0) {
            campi_vuoti[count] = "Prodotto Scarico2 Qta bloccante";
            count++;
        }

        if (qtaKg3 == 0.0 && qtaL3 == 0.0) {
            campi_vuoti[count] = "Prodotto Carico Qta bloccante";
            count++;
        }
    
        // Only slot 0 is tested, which works because errors are always written from index 0
        // upward.
        if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            // Errors go back through wd.labelWord with the "#ERR:" prefix rather than an
            // exception; the caller reads that field.
            wd.labelWord = "#ERR:" + builder.toString();
            return;
        }
        /* fine controlli */

        /* operazione mexal */
        String ret = "";
        String resulT = "";
        docsMX = new ArrayList<>();
        List<String> prodotto = new ArrayList<>();
        List<Double> qta = new ArrayList<>();
        List<String> lotto = new ArrayList<>();
        List<Double> lotto_qta = new ArrayList<>();
        List<String> iva_prodotto = new ArrayList<>();
        
        // With RICHIESTA_DOCMEXAL_MODIFICA on, an edit keeps the documents already linked to the
        // row unless a rewrite was requested; new operations and the off setting always write.
        boolean scriviMexal = false;
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else {
                if (flag_modifica) {
                    // In this branch docsMX is reloaded from the stored row and passed on to
                    // insert_update unchanged.
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                } else {
                    scriviMexal = true;
                }
            }
        } else {
            scriviMexal = true;
        }

        if (scriviMexal) {
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            for (ColumnTablePoolCompleta liss : lista_1) {
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um = (String) FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = (Double) FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
                // checkArtMexal returns a count or an "#ERR:" text; a non-numeric reply without
                // that prefix makes parseInt throw.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
                int collegato = Integer.parseInt(resulT);
                // Products not linked to a Mexal article are skipped, so they get no document
                // line.
                if (collegato <= 0) {
                    continue;
                }
                String h = "";
                // && binds tighter than ||: reads as (massa > 0 and unit kg) or unit l. Those
                // lines send litres, all others send kg.
                if (massa > 0.0 && um.toLowerCase().equals("kg")||um.toLowerCase().equals("l")) {

                    iva_prodotto.add((String) FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add((String) FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaL());
                    // The five lists are parallel, one entry per document line, so every branch
                    // adds to all of them, with an empty lot and zero lot quantity.
                    lotto.add("");
                    lotto_qta.add(0.0);

                } else {
                    iva_prodotto.add((String) FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add((String) FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaKg());
                    
                    lotto.add("");
                    lotto_qta.add(0.0);                
                }          
            }
            
            for (ColumnTablePoolCompleta liss : lista_2) {
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um = (String) FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = (Double) FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
                int collegato = Integer.parseInt(resulT);
                if (collegato <= 0) {
                    continue;
                }
                String h = "";
                if (massa > 0.0 && um.toLowerCase().equals("kg")||um.toLowerCase().equals("l")) {

                    iva_prodotto.add((String) FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add((String) FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaL());
                    lotto.add("");
                    lotto_qta.add(0.0);

                } else {
                    iva_prodotto.add((String) FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add((String) FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaKg());
                    
                    lotto.add("");
                    lotto_qta.add(0.0);                
                }          
            }
             
               
            // One unload document (SCA) covers rows of both lista_1 and lista_2; if no row is
            // linked, none is created.
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov = "SCA";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord =  FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "LIEL", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false,  "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                
                // On success createDocMX returns the document reference, which is stored for
                // rollback and cleared from labelWord so the check below passes.
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);                    
                    wd.labelWord = "";
                }
            }

            /* in caso di errore cancella i documenti già creati */
            if (!wd.labelWord.equals("")) {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            // iva_prodotto is cleared here but not in the first clear block, where it was still
            // empty.
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            String um = (String) FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            Double massa = (Double) FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto3);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);        
            if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
            int collegato = Integer.parseInt(resulT);
            if (collegato > 0) {
                String h = "";
                if (massa > 0.0 && um.toLowerCase().equals("kg")||um.toLowerCase().equals("l")) {
                    iva_prodotto.add((String) FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add((String) FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    // The load document uses the totals of lista_3, not single rows.
                    qta.add(qtaL3);
                    lotto.add("");
                    lotto_qta.add(0.0);                          
                } else {
                    iva_prodotto.add((String) FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add((String) FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);                 
                }          
            }        
            
            // The load document (CAR) is created only after the unload succeeded, so a failure
            // here must roll back the SCA document too.
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_CR;
                String tipo_mov = "CAR";                
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta,  prodotto, sigla, tipo_mov, "LIEL", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false,  "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            /* in caso di errore cancella i documenti già creati */
            if (!wd.labelWord.equals("")) {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }
        }        
            
        /* fine operazione mexal */
        insert_update(data_operazione, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, titoloalcoltot3, titoloalcoleff3, altre_varieta3, note, data_doc_giust, num_doc_giust, esonero_deroga);
        
    } /* fine salva */
    
   }
