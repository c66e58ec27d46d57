package vin.mvv;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableMVVSpeditore;
import vin.Class.ColumnTableProdMVV;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.FXMLDocumentController;
import vin.controller.GeneraFileVascheController;

public class MVV_SpeditoreController implements Initializable {

    @FXML
    private StackPane stack_file;

    @FXML
    private TableView<ColumnTableMVVSpeditore> table;
    ObservableList<ColumnTableMVVSpeditore> lista = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    String dadata = "";
    String adata = "";

//==============================================================================
    private void alertDialogTESTREALE(String tipoOper) {
      wd = new WorkIndicatorDialog(stack_file.getScene().getWindow(), "Caricamento in corso...");
      wd.addTaskEndNotification(result -> {
        try {
          System.out.println(result);
          if (!wd.labelWord.equals("")) {
            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
     }
      
         wd = null;

        fillTable(dadata, adata, "");
        table.refresh();
        
        } catch (Exception ex) {
          Logger.getLogger(GeneraFileVascheController.class.getName()).log(Level.SEVERE, null, ex);
        }

      });

    wd.exec("123", inputParam -> {
      try {

         if (tipoOper.equals("INVIA-MODIFICA")) {
                    inviaMVV("REALE");
                }else if (tipoOper.equals("ANNULLA")) {
                    annulla("REALE");
                }
                else if (tipoOper.equals("VERIFICA")) {
                  verifica("REALE");
                }else if (tipoOper.equals("PDF")) {
                    PrnMVVPDF("REALE");
                }
        
      } catch (Exception ex) {
        wd.labelWord=ex.getMessage();
      }
      return 1;
        });
    }
//==============================================================================
    private void inviaMVV(String tipoINVIO) throws IOException, JSONException {
      ColumnTableMVVSpeditore oper = table.getSelectionModel().getSelectedItem();
    if ((oper != null) && (oper.getColumn_inviosian())) {
      if (((tipoINVIO.toUpperCase().equals("REALE")) && (oper.getColumn_inviosian())&& (!(oper.getColumn_statooperreale()).equals("ANNULLATO"))&& !(oper.getColumn_statooperreale().equals("INVIATO")))
        ) {        
        try {

          HashMap lis = FXMLDocumentController.util.getParameters();
          boolean flg_inviosogg = ((boolean) lis.get("INVIO_SOGG_MVV"));
          if (flg_inviosogg)
            invia(oper,tipoINVIO);
          else
            inviaDettMVV(oper,tipoINVIO);

          
        } catch (FileNotFoundException | URISyntaxException ex) {
          Logger.getLogger(MVV_SpeditoreController.class.getName()).log(Level.SEVERE, null, ex);
        }

      } 
    }
    
    }
//==============================================================================
    
    private String getIdTrasmissioneSoggetti(String codiceSogg,String id_mvv,String tipoInvio,String operazione) throws JSONException {
     String ret = "";
    List<String> tipo = new ArrayList<>();
    List<String> strSQL = new ArrayList<>();
    List<Boolean> last_ID = new ArrayList<>();
    tipo.add("select");
    String str = "SELECT id_trasmissione FROM gen_t_inviisogg" + tipoInvio  + " WHERE codice_soggetto='" + codiceSogg + "' AND id_mvv='" + id_mvv + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" +FXMLDocumentController.GLOBAL_ICQRF + "' AND operazione='" + operazione + "' ";
    strSQL.add(str);
    last_ID.add(false);
    String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);           
           if (arrayJson.length() > 0) {
              for (int i = 0; i < arrayJson.length(); i++) {
                  ret = arrayJson.getJSONObject(i).get("id_trasmissione").toString().replace("null", "");             
            } 
              }
        } else {
            Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
    return ret;
    
    }
    private String controlloDestinatario(String soggetto,String cuaa,String tipo_pers, String nome, String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune,
            String stato, String tipo, String icqrfsogg,boolean flag_dest,int id_mvv,ColumnTableMVVSpeditore listas,
    String tipoInvio) throws JSONException {
      String stato_soggetto = "";
      String data_select = "";
      if (tipoInvio.toUpperCase().equals("REALE"))
      data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF );
      else
      data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF );
        if (!data_select.contains("#ERR:")) { 
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();
            JSONArray lista = rec.getJSONArray("lista");
            if (lista != null) {
                int ch=0;
                for (int j = 0; j < lista.length(); j++) 
                {
                    JSONObject obj = lista.getJSONObject(j);
                    String  codiceSogg = obj.getString("codice");
                    if (codiceSogg.equals(soggetto))
                    {
                        ch++;
                        break;
                    }
                    
                }
                String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");
                

                // subject not yet among the registered ones
                if (ch==0)
                { 
                   boolean checks = controlloSoggIfExistTableInvii(soggetto,tipoInvio,"INVIO-SOGG");
                   if (checks) {
                      boolean rets =controlloCaratteristicheSoggettoMVV_ANA_Destinatario(soggetto,id_mvv);
                    if(rets)
                         {
                          if (!id_trasmissione.equals("")) {
                           if (tipoInvio.toUpperCase().equals("REALE"))
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
                           else
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
                           if (!data_select.contains("#ERR:")) {
                               rec = new JSONObject(data_select);
                               codice = rec.get("codice").toString();
                               messaggio = rec.get("messaggio").toString();
                               JSONArray listass = rec.getJSONArray("lista");
                               for (int i = 0; i < listass.length(); i++) {
                                  if (codice.equals("")) {
                                      codice = listass.getJSONObject(i).get("codice_errore").toString();
                                      messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                      }
                               }
                               if (codice.toUpperCase().equals("S07"))
                                 stato_soggetto = "PRONTO";                  
                               else
                                 stato_soggetto = "NON PRONTO";  
                               
                                updateMVV_errore(codice, messaggio, id_mvv, soggetto,tipoInvio);
                               if (!codice.equals(""))
                                 updateTrasmissione(id_trasmissione,codice,messaggio,tipoInvio);
                              else
                                  deleteTrasmissione(id_trasmissione, tipoInvio);
                            } else {
                              Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
                             }  
                          }
                         
                          
                        }
                         else {                       
                           aggiornaAnaDestSuMVV(soggetto,String.valueOf(id_mvv),flag_dest,tipoInvio);
                            stato_soggetto = "NON PRONTO"; 
                            

                        }
                    }else{
                       stato_soggetto ="NON PRONTO";   
                       int hj = 0;
                       if (flag_dest) hj=1;
                       sendSoggetto(id_mvv,stato_soggetto,cuaa,tipo_pers,nome,cognome,rag_soc,soggetto,indirizzo,cap,provincia,comune,stato,tipo,icqrfsogg,hj,tipoInvio);
                   }
                }
                else 
                {
                  stato_soggetto = "PRONTO"; 
                  deleteTrasmissione(id_trasmissione, tipoInvio);
                }
            }
            
        } else {
            Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return stato_soggetto;
    }
    private void invia(ColumnTableMVVSpeditore oper,String tipoINVIO) throws JSONException, IOException {
      String id_mvv = oper.getColumn_id() + "";
      String dest = oper.getColumn_destinatario();
      String ldest = oper.getColumn_ldestinatario();
      String lpedID = oper.getColumn_lspeditore();
      String acq = oper.getColumn_acquirente();
      String vend = oper.getColumn_venditore();
      String trasp = oper.getColumn_trasportatore();
      String destcuaa = oper.getColumn_destinatario_cuaa(); //cuaa destinatario
      String destRagSoc = oper.getColumn_destinatario_ragsoc(); //ragsoc destinatario
      String destNome = oper.getColumn_destinatario_nome(); //nome destinatario
      String destCognome = oper.getColumn_destinatario_cognome(); //cognome destinatario
      String destIndirizzo = oper.getColumn_destinatario_indirizzo(); //indirizzo destinatario
      String destCap = oper.getColumn_destinatario_cap(); //cap destinatario
      String destComune = oper.getColumn_destinatario_comune(); //comune destinatario
      String destProvincia = oper.getColumn_destinatario_provincia(); //provincia destinatario
      String destStato = oper.getColumn_destinatario_stato(); //stato destinatario
      String destTipo = oper.getColumn_destinatario_tipo(); //tipo destinatario
      String destTipoPers = oper.getColumn_destinatario_tipopers(); //tipoPers destinatario
      String destIcqrf = oper.getColumn_destinatario_icqrfsogg(); //flag_icqrf destinatario
      
      String ldestcuaa = oper.getColumn_ldestinatario_cuaa(); //cuaa ldestinatario
      String ldestRagSoc = oper.getColumn_ldestinatario_ragsoc(); //ragsoc ldestinatario
      String ldestNome = oper.getColumn_ldestinatario_nome(); //nome ldestinatario
      String ldestCognome = oper.getColumn_ldestinatario_cognome(); //cognome ldestinatario
      String ldestIndirizzo = oper.getColumn_ldestinatario_indirizzo(); //indirizzo ldestinatario
      String ldestCap = oper.getColumn_ldestinatario_cap(); //cap ldestinatario
      String ldestComune = oper.getColumn_ldestinatario_comune(); //comune ldestinatario
      String ldestProvincia = oper.getColumn_ldestinatario_provincia(); //provincia ldestinatario
      String ldestStato = oper.getColumn_ldestinatario_stato(); //stato ldestinatario
      String ldestTipo = oper.getColumn_ldestinatario_tipo(); //tipo ldestinatario
      String ldestTipoPers = oper.getColumn_ldestinatario_tipopers(); //tipoPers ldestinatario
      String ldestIcqrf = oper.getColumn_ldestinatario_icqrfsogg(); //flag_icqrf ldestinatario
            
      String acqcuaa = oper.getColumn_acquirente_cuaa(); //cuaa acquirente
      String acqRagSoc = oper.getColumn_acquirente_ragsoc(); //ragsoc acquirente
      String acqNome = oper.getColumn_acquirente_nome(); //nome acquirente
      String acqCognome = oper.getColumn_acquirente_cognome(); //cognome acquirente
      String acqIndirizzo = oper.getColumn_acquirente_indirizzo(); //indirizzo acquirente
      String acqCap = oper.getColumn_acquirente_cap(); //cap acquirente
      String acqComune = oper.getColumn_acquirente_comune(); //comune acquirente
      String acqProvincia = oper.getColumn_acquirente_provincia(); //provincia acquirente
      String acqStato = oper.getColumn_acquirente_stato(); //stato acquirente
      String acqTipo = oper.getColumn_acquirente_tipo(); //tipo acquirente
      String acqTipoPers = oper.getColumn_acquirente_tipopers(); //tipoPers acquirente
      String acqIcqrf = oper.getColumn_acquirente_icqrfsogg(); //flag_icqrf acquirente
      
      String lspedcuaa = oper.getColumn_lspeditore_cuaa(); //cuaa lspedizioniere
      String lspedRagSoc = oper.getColumn_lspeditore_ragsoc(); //ragsoc lspedizioniere
      String lspedNome = oper.getColumn_lspeditore_nome(); //nome lspedizioniere
      String lspedCognome = oper.getColumn_lspeditore_cognome(); //cognome lspedizioniere
      String lspedIndirizzo = oper.getColumn_lspeditore_indirizzo(); //indirizzo lspedizioniere
      String lspedCap = oper.getColumn_lspeditore_cap(); //cap lspedizioniere
      String lspedComune = oper.getColumn_lspeditore_comune(); //comune lspedizioniere
      String lspedProvincia = oper.getColumn_lspeditore_provincia(); //provincia lspedizioniere
      String lspedStato = oper.getColumn_lspeditore_stato(); //stato lspedizioniere
      String lspedTipo = oper.getColumn_lspeditore_tipo(); //tipo lspedizioniere
      String lspedTipoPers = oper.getColumn_lspeditore_tipopers(); //tipoPers lspedizioniere
      String lspedIcqrf = oper.getColumn_lspeditore_icqrfsogg(); //flag_icqrf lspedizioniere
      
      String vendcuaa = oper.getColumn_venditore_cuaa(); //cuaa venditore
      String vendRagSoc = oper.getColumn_venditore_ragsoc(); //ragsoc venditore
      String vendNome = oper.getColumn_venditore_nome(); //nome venditore
      String vendCognome = oper.getColumn_venditore_cognome(); //cognome venditore
      String vendIndirizzo = oper.getColumn_venditore_indirizzo(); //indirizzo venditore
      String vendCap = oper.getColumn_venditore_cap(); //cap venditore
      String vendComune = oper.getColumn_venditore_comune(); //comune venditore
      String vendProvincia = oper.getColumn_venditore_provincia(); //provincia venditore
      String vendStato = oper.getColumn_venditore_stato(); //stato venditore
      String vendTipo = oper.getColumn_venditore_tipo(); //tipo venditore
      String vendTipoPers = oper.getColumn_venditore_tipopers(); //tipoPers venditore
      String vendIcqrf = oper.getColumn_venditore_icqrfsogg(); //flag_icqrf venditore
      
      
      String rimorchioTarga = oper.getColumn_rimorchiotarga();
      String targaMezzo = oper.getColumn_targamezzo();
      String tipologiamezzo = oper.getColumn_tipologiamezzo();
      String condNome = oper.getColumn_condnome();
      String condCognome = oper.getColumn_condcognome();
      String cod_causaletrasp = oper.getColumn_cod_causaletrasp();
      String altre_info = oper.getColumn_altre_info();
      String noteAltre_attes = oper.getColumn_noteAltre_attes();
      String data_trasp = oper.getColumn_dataoper();
      String minuti_trasp = oper.getColumn_minuti_trasp();
      String ora_trasp = oper.getColumn_ora_trasp();
      String note_ulteriori = oper.getColumn_note_ulteriori();
      String email_destinatario = oper.getColumn_email_destinatario();
      String email_condtras = oper.getColumn_email_condtras();
      String cell_trasp = oper.getColumn_cell_trasp();
      String prefcell_trasp = oper.getColumn_prefcell_trasp();
      String lingua_cert = oper.getColumn_lingua_cert();
      String stato_cert = oper.getColumn_stato_cert();
      String flag_ue = oper.getColumn_flag_ue();
      String seed = oper.getColumn_seed();
      String seed_dest = oper.getColumn_seeddest();
      String tipo_cert = oper.getColumn_tipo_cert();
      int flag_art29 = oper.getColumn_flagart29();
      int flag_art33 = oper.getColumn_flagart33();
      String flg_pec = String.valueOf(oper.getColumn_flgpec());
      String data_mvvcartaceo = oper.getColumn_datamvvcartaceo();
      String numero_mvvcartaceo = oper.getColumn_numeromvvcartaceo();
      String numero_localedraft = oper.getColumn_identificativodraft();
      
     
      String ldest_statosogg = "";
      String dest_statosogg = "";
      String lsped_statosogg = "";
      String vend_statosogg = "";
      String acq_statosogg = "";
      String trasp_statosogg = "";
      updateMVV_errore("", "", oper.getColumn_id(),"",tipoINVIO);
      String stato_mvv = "PRONTO";
      updateMVVSoggetti_Stato(dest_statosogg, ldest_statosogg, lsped_statosogg, acq_statosogg, vend_statosogg, trasp_statosogg, oper.getColumn_id(), stato_mvv, tipoINVIO);
     
      if (stato_mvv.equals("PRONTO"))
      {
      
          List<ColumnTableProdMVV> listaprod = new ArrayList<>();
          listaprod = getProdottiFromMVVCorpo(id_mvv);
          List<CodiceDescrizione> lista_ebacchus = new ArrayList<>();
          lista_ebacchus = getEbacchus(id_mvv);

     
                   JSONObject json = FXMLDocumentController.util.makeJSONFORMvvSiRPv(lspedIndirizzo, lspedCap, lspedProvincia, lspedComune, lspedStato,flag_art33,flag_art29,dest,ldest,ldestIcqrf,
                           vend,acq,trasp, rimorchioTarga, targaMezzo, tipologiamezzo, condNome, condCognome, cod_causaletrasp, altre_info, noteAltre_attes, data_trasp, minuti_trasp, ora_trasp, note_ulteriori, email_destinatario,
                           email_condtras, cell_trasp, prefcell_trasp, lingua_cert, stato_cert, flag_ue,tipo_cert, listaprod, lista_ebacchus,
                           ldestIndirizzo, ldestCap, ldestProvincia, ldestComune, ldestStato, ldestTipo, ldestTipoPers, ldestcuaa, ldestNome, ldestCognome, ldestRagSoc, seed, seed_dest, flg_pec,data_mvvcartaceo,numero_mvvcartaceo,numero_localedraft);
                   
                    String data_select = "";
                    if (!Boolean.parseBoolean(flg_pec)) {
                      data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "MvvSiRPv" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + json.toString());
                    } else {
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "MvvSiRPvEmergenza" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + json.toString());
                    }


                    if (!data_select.contains("#ERR:")) {
                        JSONObject obj = new JSONObject(data_select);
                        String codice = obj.get("codice").toString();
                        String messaggio = obj.get("messaggio").toString();
                        String numero_mvv = obj.get("marca_temporale").toString().replace("null", "");
                        String marca_temporale = obj.get("numero_mvv").toString().replace("null", "");
                        
                        byte [] pdf = obj.get("pdf").toString().getBytes(StandardCharsets.UTF_8);
                        String stato = "NON PRONTO";
                        
                        
                        if (!numero_mvv.equals(""))
                          stato = "INVIATO";
                        updateMVVNumeroMVV(codice, messaggio, numero_mvv, marca_temporale, Integer.parseInt(id_mvv),stato,tipoINVIO);
                       if ((pdf != null) && (pdf.length > 0))
                        downloadPDF(pdf, numero_mvv);                    
                    } else {
                        Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
                    }
                    
          

        }
      
      }
}
