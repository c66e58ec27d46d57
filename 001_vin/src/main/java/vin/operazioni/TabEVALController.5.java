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
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for an operation with two unload products (prodotto1, prodotto2) and one load product
 * (prodotto3), each backed by a list of table rows whose quantities are summed on save.
 */
public class TabEVALController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    List<String> docsMX=null;

    @FXML
    public DatePicker dtp_dataoper;

    @FXML
    public TextArea note_aprt;
    
    @FXML
    public TextField editText_prodotto1;

    @FXML
    public TextField  editText_igp1;

    @FXML
    public TextField editText_titoloalcoleff1;

    @FXML
    public TextField editText_titoloalcoltot1;
    
    @FXML
    public TextField editText_altrevarieta1;
    
    @FXML
    public TextField editText_prodotto2;

    @FXML
    private TextField editText_titoloalcoleff2;
    
    @FXML
    private TextField editText_titoloalcoltot2;
    
    @FXML
    public TextField  editText_prodotto3;

    @FXML
    private TextField  editText_igp3;

    @FXML
    private TextField  editText_titoloalcoleff3;

    @FXML
    private TextField  editText_titoloalcoltot3;
    
    

    public boolean flag_modifica=false;
    
    int idRowSelected=0;
    
    WorkIndicatorDialog wd=null;
    
    /**
     * When true, salva always writes new Mexal documents even if the record is being modified and
     * RICHIESTA_DOCMEXAL_MODIFICA is set.
     */
    boolean flg_richiestamodificamexaldoc=false;
    
    /**
     * Validates the input fields, creates the Mexal unload/load documents when
     * required and then saves the operation via insert_update.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException
    {
        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";
        String prodotto5="";
        String titoloalcoltot1="";
        String titoloalcolpot1="";
        String titoloalcoltot5="";
        String titoloalcolpot2="";
        String titoloalcolpot3="";
        String titoloalcolpot4="";
        String titoloalcolpot5="";
        String titoloalcoleff3="";
        String titoloalcoleff1="";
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
        String titoloalcoltot2="";
        String titoloalcoleff2="";
        String titoloalcoltot3="";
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
        String trattamenti3="";
        String altre_varieta1="";
        String altre_varieta3="";
        String esonero_deroga="";
        String num_doc_giust="";
        String data_doc_giust="";
        
        prodotto2=editText_prodotto2.getText().trim();
        prodotto1=editText_prodotto1.getText().trim();
        prodotto3=editText_prodotto3.getText().trim();
        altre_varieta1=editText_altrevarieta1.getText().trim();
        note_=note_aprt.getText().trim();

        LocalDate fty=dtp_dataoper.getValue();

        if(fty!=null)
        {
            data_operazione=fty.toString();
        }
        perc_igp1=editText_igp1.getText().trim();
        perc_igp3=editText_igp3.getText().trim();
        titoloalcoleff2 = editText_titoloalcoleff2.getText().trim();
        titoloalcoltot2 = editText_titoloalcoltot2.getText().trim();
        titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();
        titoloalcoleff3 = editText_titoloalcoleff3.getText().trim();
        titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
        titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
        
        // Totals are plain sums over the rows; an empty list leaves both totals at 0, which only
        // blocks saving for prodotto2 (qtaKg2<=0).
        for(int i=0;i<lista_1.size();i++)
        {
            qtaKg1+=lista_1.get(i).getColumn_qtaKg();
            qtaL1+=lista_1.get(i).getColumn_qtaL();
        }
        
        for(int i=0;i<lista_2.size();i++)
        {
            qtaKg2+=lista_2.get(i).getColumn_qtaKg();
            qtaL2+=lista_2.get(i).getColumn_qtaL();
        }

        for(int i=0;i<lista_3.size();i++)
        {
            qtaKg3+=lista_3.get(i).getColumn_qtaKg();
            qtaL3+=lista_3.get(i).getColumn_qtaL();
        }

        // Collects blocking messages; count is never checked against the array size, so more than
        // 30 messages would throw ArrayIndexOutOfBoundsException. The checks below can add at most
        // 9.
        String campi_vuoti[]=new String[30];
        int count=0;
        if(prodotto1.equals(""))
        {
            campi_vuoti[count]="(Prodotto Scarico) Campo bloccante";count++;
        }
        else
        {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            // If the SIAN lookup returns several objects, only the last one's values survive the
            // loop. If it returns none, all values stay "", so the stato fisico and other checks
            // report the field as blocking.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico= obj.getString("sian_cod_stato_fisico");
            }

            if(classificazione.equals(""))
            {
                campi_vuoti[count]="(Prodotto scarico) Classificazione Campo bloccante";
                count++;
            }
            // Only stato fisico "1" is accepted for both products 1 and 3, so the unload and load
            // products must both have that code to pass validation.
            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count]="(Prodotto scarico) Stato Fisico Campo bloccante";
                count++;
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count]="(Prodotto scarico) Pratica Enologica Campo bloccante";
                count++;
            }
        }

        if(prodotto3.equals(""))
        {
            campi_vuoti[count]="(Prodotto Carico) Campo bloccante";count++;
        }
        else
        {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico= obj.getString("sian_cod_stato_fisico");
            }

            // Same three SIAN checks as for prodotto1, in a different order; the order only
            // changes the order of messages shown to the user.
            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count]="(Prodotto carico) Stato Fisico Campo bloccante";
                count++;
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Pratica Enologica Campo bloccante";
                count++;
            }
            if(classificazione.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Classificazione Campo bloccante";
                count++;
            }
        }

        if(prodotto2.equals(""))
        {
            campi_vuoti[count]="(Prodotto Scarico2) Campo bloccante";count++;
        }
        else
        {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico= obj.getString("sian_cod_stato_fisico");
            }
            // "0.0" is treated like an empty field, but other zero spellings such as "0" or "0,0"
            // pass this check.
            if(titoloalcoleff2.equals("") || titoloalcoleff2.equals("0.0"))
            {
                campi_vuoti[count]="(Prodotto scarico2) Titolo Alcol Eff Campo bloccante";
                count++;
            }
            if(qtaKg2<=0)
            {
                campi_vuoti[count]="(Prodotto scarico2) Qta Campo bloccante";
                count++;
            }
        }


        // Each lis.get(...).toString() throws NullPointerException if the parameter is missing.
        // GESTIONE_VASCHE is unboxed directly, so it must be stored as a Boolean, not a String.
        HashMap lis=FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
        String COLLEGAMENTO_MEXALCONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE");
        boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String resulT="";
        String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();
    
        Boolean collegamento_wbsmexallotti=Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());

        // Since count fills the array from index 0, a non-null first slot means at least one
        // message was added. The joined messages are returned to the caller through wd.labelWord
        // with a "#ERR:" prefix, and nothing is saved.
        if(campi_vuoti[0]!=null)
        {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if(s!=null)
                {
                    builder.append(s+"\r\n");
                }
            }
            wd.labelWord="#ERR:"+builder.toString();
            return;
        }

        String ret="";
        resulT="";
        
        // docsMX is reset on every save; it either receives the documents created below or the
        // existing ones read for the row being modified.
        docsMX=new ArrayList<>();
        
        List<String> prodotto=new ArrayList<>();
        List<Double> qta=new ArrayList<>();
        List<String> lotto=new ArrayList<>();
        List<Double> lotto_qta=new ArrayList<>();
        List<String> iva_prodotto=new ArrayList<>();
        
        boolean scriviMexal=false;
        
        
        // Decides whether to create Mexal documents. They are skipped only when the parameter is
        // on, this is a modification, and no explicit recreate request was made; in that case the
        // existing documents are reloaded instead.
        if(RICHIESTA_DOCMEXAL_MODIFICA)
        {
            if(flg_richiestamodificamexaldoc==true)
            {
                //doc creati per ricreare il documento
                scriviMexal=true;
            }
            else
            {
                if(flag_modifica==true)
                {
                    docsMX=FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                }
                else
                {
                    scriviMexal=true;
                }
            }
        }
        else
        {
            //doc nuovi
            scriviMexal=true;
        }

        // The unload document (SCA) covering prodotto1 and prodotto2 is created and checked first,
        // then the load document (CAR) for prodotto3. On any failure, every document gathered so
        // far in docsMX is deleted before returning, so no half-written pair is left.
        if(scriviMexal==true)
        {
            //se insert o modifica
            //creo movimento
            String stato_fisico="";
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            double massa=0.0;
            double volume_nominale=0.0;
            // The last SIAN object wins. With an empty array, massa and volume_nominale stay 0 and
            // stato_fisico keeps its previous value.
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico= obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
            if(resulT.contains("#ERR:"))
            {
                wd.labelWord=resulT.trim();
                return;
            }
            // Throws NumberFormatException if checkArtMexal returns neither an "#ERR:" message nor
            // an integer. A value of 0 means the article is not linked, and the product is simply
            // left out of the document.
            int collegato=Integer.parseInt(resulT);
            if (collegato > 0) {
                //lo devo scaricare
                String j="";
                // Litres are used only for a "l" unit, or for "kg" with a positive mass, and only
                // when stato fisico is "1". In every other case the kg total is sent.
                if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                {
                    if(stato_fisico.equals("1"))
                    {
                        //liquido
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaL1);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                    else
                    {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaKg1);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                }
                else
                {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    qta.add(qtaKg1);
                    lotto.add("");
                    lotto_qta.add(0d);
                }
            }

            
            // Same procedure as for prodotto1. stato_fisico is not reset first, so an empty SIAN
            // result for prodotto2 reuses prodotto1's value.
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;
            volume_nominale=0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico= obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
            if(resulT.contains("#ERR:"))
            {
                wd.labelWord=resulT.trim();
                return;
            }
            int collegato1=Integer.parseInt(resulT);
            if (collegato1 > 0) {
                //lo devo scaricare
                String j="";
                if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                {
                    if(stato_fisico.equals("1"))
                    {
                        //liquido
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta.add(qtaL2);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                    else
                    {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta.add(qtaKg2);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                }
                else
                {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                    qta.add(qtaKg2);
                    lotto.add("");
                    lotto_qta.add(0d);
                }
            }
            
            
            String sigla;
            String tipo_mov=""; 
            String numero="";
            // No SCA document is created if neither unload product is linked to Mexal. In that
            // case wd.labelWord must already be "" for the check below to pass, so a leftover
            // message from earlier would abort the save here.
            if(prodotto.size()>0)
            {
                sigla=SIGLA_WBS_MEXAL_SC;
                tipo_mov="SCA";//Carico=CAR, Scarico=SCA
                numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                // createDocMX returns either the created document id, which is kept in docsMX and
                // the label cleared, or an "#ERR" text, which stays in the label and triggers the
                // rollback below.
                wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "EVAL", 
                            lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                if(!wd.labelWord.contains("#ERR"))
                {
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }
            }
            
            // A non-empty label means creation failed. If the deletion itself fails, its error
            // replaces the creation error shown to the user.
            if(!wd.labelWord.equals(""))
            {
                //se creati cancella
                //blocca e rimuovi cancella tutti i documenti
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord=trw;
                }
                return;
            }
           
            //RESET
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            
            // stato_fisico is again carried over from the previous product if the SIAN result for
            // prodotto3 is empty.
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;
            volume_nominale=0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico= obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
            // Unlike the two earlier checks, this error is shown in an alert instead of
            // wd.labelWord. The SCA document already created stays in docsMX and is not deleted on
            // this path.
            if(resulT.contains("#ERR:"))
            {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                return;
            }
            int collegato2=Integer.parseInt(resulT);
            if (collegato2 > 0) {
                String j="";
                if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                {
                    if(stato_fisico.equals("1"))
                    {
                        //liquido
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                        qta.add(qtaL3);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                    else
                    {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                        qta.add(qtaKg3);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                }
                else
                {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0d);
                }
            }
            // A CAR document is created only if prodotto3 is linked to Mexal; otherwise only the
            // unload document exists.
            if(prodotto.size()>0)
            {
                sigla=SIGLA_WBS_MEXAL_CR;
                tipo_mov="CAR";//Carico=CAR, Scarico=SCA
                numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "EVAL", 
                            lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                if(!wd.labelWord.contains("#ERR"))
                {
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }
            }
    
            // On failure, the deletion covers both the SCA document created earlier and any CAR
            // document, since both were added to docsMX.
            if(!wd.labelWord.equals(""))
            {
                //se creati cancella
                //blocca e rimuovi cancella tutti i documenti
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord=trw;
                }
                return;
            }
        }

        // Runs only after validation passed and, when required, both Mexal documents were created
        // without error. prodotto2's quantities and alcohol values are saved, but none of the
        // other collected prodotto2 fields are passed.
        insert_update(data_operazione, prodotto1, prodotto2, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, perc_igp1, titoloalcoltot1, titoloalcoleff1, perc_igp3, titoloalcoltot3, titoloalcoleff3, note_, altre_varieta1, titoloalcoleff2, titoloalcoltot2);
    }


}
