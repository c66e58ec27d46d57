package vin.Uility;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.FXMLDocumentController;

/**
 * Client-side wrapper for the excise/registry requests: each public method builds a "#@"-separated
 * command, sends it through sk1Comm to GLOBAL_IP:GLOBAL_PORT and treats any reply containing
 * "#ERR:" as a failure.
 */
public class Utility {

     /**
      * One communicator per Utility instance; every request in this class goes through it.
      */
     Sk1SrvCommunicator sk1Comm=new Sk1SrvCommunicator();


  
     
    /**
     * Requests the ALCOAV file for record id with the trailing flag true, saves the reply with
     * downloadFileTempNoOpen, then marks the header row as inviato=1, errori=1, cancellato=0 with
     * today's date. Returns "" on success or the server's "#ERR:" text, in which case no row is
     * updated.
     */
    public String generaOperazioniDAA_ALCOAV_file(String tipo,String id, String tipoInvio,String tipo_richiesta) throws JSONException, IOException {
        String ret = "";
        String string = "";

        // Field order is positional on the server side: command, azienda, sottoazienda, ICQRF, id,
        // tipo, tipoInvio, tipo_richiesta, flag. Values are concatenated raw, so a value
        // containing "#@" would shift every later field.
        string ="ALCOAVOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id + "#@" + tipo + "#@" + tipoInvio + "#@" + tipo_richiesta + "#@" + true ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
            downloadFileTempNoOpen(data_select);
            // Runs only after the file was saved; its boolean result is ignored, so a failed
            // update still returns "".
            aggiornaOperazioneALCOAV(id,1,1,0);
        } else {
            ret = data_select;
        }

        return ret;

    }
    
    /**
     * Asks the server to create a new ALCOAV flow for the user and date range and returns the raw
     * reply, including any "#ERR:" text, unchecked. tipoInvio is accepted but not sent.
     */
    public String creaOperazioniDAA_ALCOAV_file(String tipoInvio,String nome_flusso,String dadata,String adata,String note) throws JSONException {
        String ret = "";
        String string = "";
        
        string ="ALCOAVGeneraOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA 
                + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF +
                "#@" + FXMLDocumentController.GLOBAL_UTENTE +"#@" + nome_flusso +"#@" + dadata + "#@" + adata  + "#@" + note;
     
        
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        ret = data_select;
        
        return ret;
    }
    
     /**
      * Same layout as creaOperazioniDAA_ALCOAV_file plus id_testa and data_modifica at the end;
      * the reply is returned unchecked and tipoInvio is not sent.
      */
     public String ALCOAVAggiornaFOperSiRPV(String tipoInvio,String nome_flusso,String dadata,String adata,String note,String id_testa,String data_modifica) throws JSONException {
        String ret = "";
        String string = "";
        
        string ="ALCOAVAggiornaFOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA 
                + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF +
                "#@" + FXMLDocumentController.GLOBAL_UTENTE +"#@" + nome_flusso +"#@" + dadata + "#@" + adata  + "#@" + note + "#@" + id_testa + "#@" + data_modifica;
     
        
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        ret = data_select;
        
        return ret;
    }
    
      
    
          /**
           * Stores the arc returned by the server on row id of a_testata_ie815. Returns true
           * unless the reply contains "#ERR:".
           */
          private boolean aggiornaOperazioneArc(String arc, String id) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        // The arrays are sized for up to 13 parameters, but only the first lengthSQL entries (here
        // 2) are filled; the order must match the "?" placeholders in the SQL.
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        tipo.add("updateInjection");
        String str = "UPDATE a_testata_ie815 SET arc=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(2);
        // These parse calls only round-trip the current time and date and their results are
        // discarded; a format change here would throw rather than alter the update.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "string";
        val[0][0] = arc;
        tipoval[0][1] = "int";
        // id travels as a string tagged "int", so it must be numeric text.
        val[0][1] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }
    
         /**
          * Updates the flags and today's date in data_inviofile on row id of a_alcoav_testa; five
          * parameters in placeholder order.
          */
         private boolean aggiornaOperazioneALCOAV(String id, int inviato, int errori, int cancellato) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        tipo.add("updateInjection");
        String str = "UPDATE a_alcoav_testa SET inviato=?, errori=?, cancellato=?, data_inviofile=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(5);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // LocalDate.toString is ISO yyyy-MM-dd, so the parse always succeeds and date holds today,
        // e.g. 2024-03-05.
        LocalDate date = LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "int";
        val[0][0] = String.valueOf(inviato);
        tipoval[0][1] = "int";
        val[0][1] = String.valueOf(errori);
        tipoval[0][2] = "int";
        val[0][2] = String.valueOf(cancellato);
        tipoval[0][3] = "date";
        val[0][3] = date.toString();
        tipoval[0][4] = "int";
        val[0][4] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }
    
     /**
      * Marks the IE810 header as sent (inviato=1) and stores progressivo. An empty progressivo is
      * still sent, tagged "int".
      */
     private boolean aggiornaInviatoIE810(String id, String progressivo) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        tipo.add("updateInjection");
        String str = "UPDATE a_testata_ie810 SET inviato=?,progressivo=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(3);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "int";
        val[0][0] = "1";
        tipoval[0][1] = "int";
        val[0][1] = progressivo;
        tipoval[0][2] = "int";
        val[0][2] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }
    
     /**
      * Same as aggiornaInviatoIE810 but for a_testata_ie813.
      */
     private boolean aggiornaInviatoIE813(String id, String progressivo) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        tipo.add("updateInjection");
        String str = "UPDATE a_testata_ie813 SET inviato=?,progressivo=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(3);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "int";
        val[0][0] = "1";
        tipoval[0][1] = "int";
        val[0][1] = progressivo;
        tipoval[0][2] = "int";
        val[0][2] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }
    
    
     /**
      * Marks the IE818 header as sent and stores progressivo plus the validation date (yyyy-MM-dd)
      * and time; both may be empty strings when the server gave no usable timestamp.
      */
     private boolean aggiornaInviatoIE818(String id, String progressivo,String data_convalida,String ora_convalida) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][13];
        String[][] val = new String[1][13];

        tipo.add("updateInjection");
        String str = "UPDATE a_testata_ie818 SET inviato=?,progressivo=?,data_validazione=?,ora_validazione=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(5);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0] = "int";
        val[0][0] = "1";
        tipoval[0][1] = "int";
        val[0][1] = progressivo;
        tipoval[0][2] = "date";
        val[0][2] = data_convalida;
        tipoval[0][3] = "time";
        val[0][3] = ora_convalida;
        tipoval[0][4] = "int";
        val[0][4] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret=true;
        }

        return ret;

    }
    
    
    
    /**
     * File-generation variant of the IE815 request (flag true): the reply is saved locally and no
     * row is updated.
     */
    public String generaOperazioniDAA_IE815_file(String tipoInvio,String id_tipo) throws JSONException, IOException {
        String ret = "";
        String string = "";

        string ="IE815OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo + "#@" + tipoInvio + "#@" + true ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
            downloadFileTempNoOpen(data_select);
        } else {
            ret = data_select;
        }

        return ret;

    }
    
    
     /**
      * Same IE815 command with flag false, so the reply is a JSON object with a "lista" array. One
      * "#ERR:" line is appended for each problem; the arc is stored only for clean rows when
      * tipoInvio is "reale" in any case.
      */
     public String sendOperazioniDAA_IE815_file(String tipoInvio,String id_tipo) throws JSONException {
        String ret = "";
        String string = "";

        string ="IE815OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo + "#@" + tipoInvio+ "#@" + false ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
             JSONObject rec = new JSONObject(data_select);
               JSONArray arryjs=rec.getJSONArray("lista");
               for (int i=0;i<arryjs.length();i++) {
                   JSONObject obsj=arryjs.getJSONObject(i);
                  String arc=obsj.get("arc").toString();
                  String riga=obsj.get("riga").toString();
                  String campo=obsj.get("campo").toString();
                  String ripetizione=obsj.get("ripetizione").toString();
                  String codice_errore=obsj.get("codice_errore").toString().trim();
                  String errore=obsj.get("errore").toString().trim();
                  
                  // A free-text errore takes precedence; codice_errore is checked only when errore
                  // is empty.
                  if (errore.equals("")) {
                   if (!codice_errore.equals("")) {
                       String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                        ret += "#ERR: riga: " + riga + " campo: " + campo + " ripetizione: " + ripetizione+ " codice_errore: " + codice_errore + " descrizione: " + descr_errore + "\n\r";
                
                   } else {
                        if (tipoInvio.toLowerCase().equals("reale"))  {
                          // Its result is ignored, so a failed arc update does not appear in ret.
                          aggiornaOperazioneArc(arc,id_tipo);
                         }
                       }
                  } else {
                       // Lines end in "\n\r"; callers that split ret should expect that order.
                       ret += "#ERR: " + errore +  " \n\r";
                  }
               }
            
        } else {
            ret = data_select;
        }

        return ret;

    }
     
       /**
        * Sends obj as JSON inline in the command. obj's serialised text must not contain "#@", or
        * the server splits it. Returns "" when the reply's errore is empty, otherwise "#ERR:" plus
        * it.
        */
       public String sendOperazioniDAA_IE815(String tipoInvio,JSONObject obj) throws JSONException {
        String ret = "";
        String string = "";

        string ="TESTIE815OperSiRPVXML#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + obj.toString() + "#@" + tipoInvio;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
             JSONObject rec = new JSONObject(data_select);
              String  errore=rec.get("errore").toString();
               if (!errore.equals("")) {
                    ret = "#ERR:" + errore;
	       } 
                  
                  
   	} else {
            ret = data_select;
        }
   return ret;
   }  
    
      /**
       * IE810 send (flag false). Each clean row in "lista" marks the header sent with its
       * progressivo; rows carrying codice_errore become "#ERR:" lines instead.
       */
      public String sendOperazioniDAA_IE810_file(String tipoInvio,String id_tipo) throws JSONException {
        String ret = "";
        String string = "";

        string ="IE810OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo.toString() + "#@" + tipoInvio + "#@" + false ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
             JSONObject rec = new JSONObject(data_select);
               JSONArray arryjs=rec.getJSONArray("lista");
               for (int i=0;i<arryjs.length();i++) {
                   JSONObject obsj=arryjs.getJSONObject(i);
               	  String progr=obsj.get("progressivo").toString();
                  String progressivo = "";
                 if (!progr.equals("")) {
                       // Normalises the number, e.g. "007" becomes "7"; non-numeric text throws
                       // NumberFormatException out of the method.
                       progressivo = String.valueOf(Integer.parseInt(progr));
                 }
                  // Result discarded, but get throws JSONException if "arc" is absent, so each row
                  // must contain it.
                  obsj.get("arc").toString();
                  String riga=obsj.get("riga").toString();
                  String campo=obsj.get("campo").toString();
                  String ripetizione=obsj.get("ripetizione").toString();
                  String codice_errore=obsj.get("codice_errore").toString().trim();
                  if (!codice_errore.equals("")) {
                       String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                        ret += "#ERR: riga: " + riga + " campo: " + campo + " ripetizione: " + ripetizione+ " codice_errore: " + codice_errore + " descrizione: " + descr_errore + "\n\r";
        	  } else  {
                      // Called once per clean row with the same id_tipo, so with several rows the
                      // last progressivo wins.
                      aggiornaInviatoIE810(id_tipo,progressivo);
                   }
               }
            
        } else {
            ret = data_select;
        }

        return ret;

    }
      
        /**
         * File-generation variant of the IE810 request (flag true); no row is updated.
         */
        public String generaOperazioniDAA_IE810_file(String tipoInvio,String id_tipo) throws JSONException, IOException {
        String ret = "";
        String string = "";

        string ="IE810OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo.toString() + "#@" + tipoInvio + "#@" + true ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
            downloadFileTempNoOpen(data_select);
        } else {
            ret = data_select;
        }

        return ret;

    }
      
       /**
        * IE818 send (flag false). Like the IE810 variant, but clean rows also carry
        * data_convalida, which is split into date and time before the update.
        */
       public String sendOperazioniDAA_IE818_file(String tipoInvio,String id_tipo) throws JSONException {
        String ret = "";
        String string = "";

        string ="IE818OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo.toString() + "#@" + tipoInvio + "#@"  + false ;
       
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
             JSONObject rec = new JSONObject(data_select);
               JSONArray arryjs=rec.getJSONArray("lista");
               for (int i=0;i<arryjs.length();i++) {
                   JSONObject obsj=arryjs.getJSONObject(i);
               	  String progr=obsj.get("progressivo").toString();
                  String progressivo = "";
                  if (!progr.equals("")) {
                       progressivo = String.valueOf(Integer.parseInt(progr));
                  }
                  obsj.get("arc").toString();
                  String riga=obsj.get("riga").toString();
                  String campo=obsj.get("campo").toString();
                  String ripetizione=obsj.get("ripetizione").toString();
                  String codice_errore=obsj.get("codice_errore").toString().trim();
                  if (!codice_errore.equals("")) {
                       String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                        ret += "#ERR: riga: " + riga + " campo: " + campo + " ripetizione: " + ripetizione+ " codice_errore: " + codice_errore + " descrizione: " + descr_errore + "\n\r";
        	  } else {
                       String data_convalida="";
                       String ora_convalida="";
                       String data_convalidas=obsj.get("data_convalida").toString();
                       if (!data_convalidas.equals("")) {
                            // first 8 chars hold the date as dd/MM/yy, the time follows after a separator
                            data_convalida=data_convalidas.substring(0,8);
                            try {
                              // SimpleDateFormat is lenient by default, so out-of-range parts roll
                              // over instead of failing, e.g. "32/01/24" becomes 2024-02-01.
                              Date dob = new SimpleDateFormat("dd/MM/yy").parse(data_convalida);
                              data_convalida = new SimpleDateFormat("yyyy-MM-dd").format(dob);
                              // Runs after a successful parse and skips index 8 as the separator;
                              // for "05/03/24 10:15:00" the time is "10:15:00". A value exactly 8
                              // characters long throws StringIndexOutOfBoundsException, which is
                              // not caught here.
                              ora_convalida=data_convalidas.substring(9,data_convalidas.length());
                             
                            } catch (ParseException ex) {
                              // On a bad date both parts are blanked, so the row is still marked
                              // sent, without a validation timestamp.
                              data_convalida="";
                              ora_convalida="";
                             
                            }
                       } else {
                           data_convalida="";
                           ora_convalida="";
                       }
                      aggiornaInviatoIE818(id_tipo,progressivo,data_convalida,ora_convalida);
                  
                   }
                  
               }
             } else {
            ret = data_select;
        }

        return ret;

    }
      
       
       /**
        * File-generation variant of the IE818 request (flag true); the reply is saved locally and
        * no row is updated.
        */
       public String generaOperazioniDAA_IE818_file(String tipoInvio,String id_tipo) throws JSONException, IOException {
        String ret = "";
        String string = "";

        string ="IE818OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_tipo.toString() + "#@" + tipoInvio + "#@" + true ;
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
            downloadFileTempNoOpen(data_select);
        } else {
            ret = data_select;
        }
        return ret;
    }
          
    

}
