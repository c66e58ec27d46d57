package vin.Uility;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.FXMLDocumentController;

/**
 * Client-side wrapper for the SiRPV server requests. Each request is a command name followed by
 * "#@"-separated fields taken from the FXMLDocumentController globals. Any reply that contains
 * "#ERR:" anywhere is treated as a failure.
 */
public class Utility
{
    Sk1SrvCommunicator sk1Comm =new Sk1SrvCommunicator();

    /**
     * Resolves nomeFile inside cartella and rejects any name whose canonical parent is not exactly
     * that folder. For example, "../x.pdf" or "sub/x.pdf" throws IOException, while "123_ABC.pdf"
     * passes. The returned path is the plain (non-canonical) one.
     */
    private static String percorsoInCartella(String cartella, String nomeFile) throws IOException
    {
        File base = new File(cartella).getCanonicalFile();
        File file = new File(cartella, nomeFile);
        // The comparison uses canonical forms so that "..", "." and links cannot move the file out
        // of cartella.
        if (!base.equals(file.getCanonicalFile().getParentFile()))
        {
            throw new IOException("Nome file non valido: " + nomeFile);
        }
        return file.getPath();
    }

    /**
     * Sends the IE819 operations with the trailing flag false. Rows that carry an error code are
     * gathered into the returned text. Every other row is marked sent immediately, so a reply can
     * partly succeed and partly fail. Returns "" only when no row has an error.
     */
    public String sendOperazioniDAA_IE819_file(String tipoInvio,String id) throws JSONException
    {

        String ret = "";
        String request = "";
       
        // The last field, false, selects sending. The genera variant passes true and gets a file
        // back instead.
        request = "IE819OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+id.toString()+"#@"+tipoInvio+"#@"+false;

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);   
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            JSONArray arryjs = rec.getJSONArray("lista");
            for (int i = 0; i < arryjs.length();i++)
            {
               
                String data_convalida="";
                String ora_convalida="";
                JSONObject obsj = arryjs.getJSONObject(i);
                String progr=obsj.get("progressivo").toString();
                String progressivo="";
                if(!progr.equals(""))
                {
                    // Round-tripping through int drops leading zeros, so "007" becomes "7". A
                    // non-numeric value throws NumberFormatException, which is not caught here.
                    progressivo=String.valueOf(Integer.parseInt(progr));
                }
                  
                // The value is discarded, but get still throws JSONException when the row has no
                // "arc" key.
                obsj.get("arc").toString();
                String riga=obsj.get("riga").toString();
                String campo=obsj.get("campo").toString();
                String ripetizione=obsj.get("ripetizione").toString();
                String codice_errore=obsj.get("codice_errore").toString().trim();
                if(!codice_errore.equals(""))
                {
                    String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                    // Each error ends with "\n\r", so the result holds one error per line.
                    ret+="#ERR: riga: " + riga+" campo: " + campo+" ripetizione: "+ripetizione+" codice_errore: "+codice_errore+" descrizione: "+descr_errore+"\n\r";

                }
                else
                {
                   String data_convalidas=obsj.get("data_convalida").toString();
                   if(!data_convalidas.equals(""))
                   {
                       // the first 8 characters hold the date as dd/MM/yy, the time follows after a separator
                       data_convalida=data_convalidas.substring(0, 8);
                        
                       try
                       {
                           // The two-digit year is resolved by SimpleDateFormat relative to the
                           // current date. For example, "05/03/24 10:15" gives "2024-03-05" and
                           // the time "10:15".
                           Date dob = new SimpleDateFormat("dd/MM/yy").parse(data_convalida);
                           data_convalida = new SimpleDateFormat("yyyy-MM-dd").format(dob);
                           // This assumes the time starts at index 9, after one separator
                           // character. A shorter string throws StringIndexOutOfBoundsException,
                           // which this catch does not handle.
                           ora_convalida=data_convalidas.substring(9,data_convalidas.length());
                       }
                       catch (ParseException ex)
                       {
                           // An unparsable date clears both date and time, but the row is still
                           // marked as sent below.
                           data_convalida="";
                           ora_convalida="";
                       }


                   }
                  else
                  {
                      data_convalida="";
                      ora_convalida="";
                  }
                  
                 aggiornaInviatoIE818(id.toString(), progressivo, data_convalida, ora_convalida);

                }

            }

        }
        else
        {
            ret=data_select;
        }

        return ret;
    }

    /**
     * Requests the IE819 file with the flag true and saves it through downloadFileTempNoOpen.
     * Returns "" on success or the server's error text.
     */
    public String generaOperazioniDAA_IE819_file(String tipoInvio,String id) throws JSONException, IOException
    {
        String ret = "";
        String request = "";
      
        request = "IE819OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+id.toString()+"#@"+tipoInvio+"#@"+true;

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);  
        if (!data_select.contains("#ERR:"))
        {
            downloadFileTempNoOpen(data_select);
        }
        else 
        {
            ret=data_select;
        }
        
        return ret;
    }

    /**
     * IE813 counterpart of sendOperazioniDAA_IE819_file. It records only the progressivo, with no
     * validation date or time.
     */
    public String sendOperazioniDAA_IE813_file(String tipoInvio,String id) throws JSONException
    {

        String ret = "";
        String request = "";
       
        request = "IE813OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+id.toString()+"#@"+tipoInvio+"#@"+false;

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);     
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            JSONArray arryjs = rec.getJSONArray("lista");
            for (int i = 0; i < arryjs.length();i++)
            {
               
                JSONObject obsj = arryjs.getJSONObject(i);
                String progr=obsj.get("progressivo").toString();
                String progressivo="";
                if(!progr.equals(""))
                {
                    // Leading zeros are dropped here as in IE819, so "007" becomes "7".
                    progressivo=String.valueOf(Integer.parseInt(progr));
                }
                  
                obsj.get("arc").toString();
                String riga=obsj.get("riga").toString();
                String campo=obsj.get("campo").toString();
                String ripetizione=obsj.get("ripetizione").toString();
                String codice_errore=obsj.get("codice_errore").toString().trim();
                if(!codice_errore.equals(""))
                {
                    String descr_errore=FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                    ret+="#ERR: riga: " + riga+" campo: " + campo+" ripetizione: "+ripetizione+" codice_errore: "+codice_errore+" descrizione: "+descr_errore+"\n\r";
                }
                else
                {
                    aggiornaInviatoIE813(id.toString(), progressivo);

                }

            }
       }
       else
       {
            ret=data_select;
       }

       return ret;
    }

    /**
     * Requests the IE813 file with the flag true. Returns "" on success or the server's error
     * text.
     */
    public String generaOperazioniDAA_IE813_file(String tipoInvio,String id) throws JSONException, IOException
    {
        String ret = "";
        String request = "";
      
        request = "IE813OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+id.toString()+"#@"+tipoInvio+"#@"+true;

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            downloadFileTempNoOpen(data_select);
        }
        else
        {
            ret=data_select;
        }

        return ret;
    }

  

    /**
     * Any tipoInvio other than "REALE" (compared case-insensitively) goes to the TEST command.
     * Returns the idTrasmissione on success, or the full error reply on failure.
     */
    public String sendCancOperazioni(String tipoInvio, String tipooperazione, String operazione,JSONObject json,String nrinviitot) throws JSONException
    {
        String request = "";
        String id_trasmissione="";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "CancOperSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+json.toString();
        }
        else
        {
            request = "TEST" + "CancOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+json.toString();
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            id_trasmissione = rec.get("idTrasmissione").toString();

            // The send is logged with an empty message, an empty receipt number and no pdf.
            insertInvio(id_trasmissione, codice, "", tipoInvio, operazione,nrinviitot,"",null);
        }
        else
        {
            id_trasmissione=data_select;
        }

        return id_trasmissione;
    }

    /**
     * Unlike sendCancOperazioni, a failed reply returns "" rather than the error text. Callers can
     * only detect failure by the empty id.
     */
    public String sendOperazioni(String tipoInvio, String tipooperazione, String operazione,JSONObject json,String nrinviitot) throws JSONException
    {
        String request = "";
        String id_trasmissione="";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "OperSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@"+tipooperazione+"#@"+json.toString();
        }
        else
        {
            request = "TEST" + "OperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@"+tipooperazione+"#@"+json.toString();
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            id_trasmissione = rec.get("idTrasmissione").toString();

            // The send header is stored before its operations, and both are keyed by the same
            // id_trasmissione.
            insertInvio(id_trasmissione, codice, "", tipoInvio, operazione,nrinviitot,"",null);
            insertOperazioniInvio(id_trasmissione, json);
        }

        return id_trasmissione;
    }


    /**
     * Reads the status of the previous campaign's closure and logs it. Returns "codice -
     * messaggio", or "" when the reply is an error.
     */
    public String sendStatoCampagna(String tipoInvio, String tipooperazione, String operazione,String nrinviitot,String dadata,String adata) throws JSONException
    {
        String request = "";
        String ret = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "GetStatoChiusuraCampagnaPrec" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }
        else
        {
            request = "TEST" + "GetStatoChiusuraCampagnaPrec#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            messaggio = rec.get("messaggio").toString();
            ret = codice + " - " + messaggio;
            insertChiusureGiacenzaWBS(codice, messaggio, "", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_UTENTE, dadata, adata);
        }
        return ret;
    }

    /**
     * Same flow as sendStatoCampagna, but with the closing command. The result is stored before
     * the return text is built.
     */
    public String sendChiudiStatoCampagna(String tipoInvio, String tipooperazione, String operazione,String nrinviitot,String dadata,String adata) throws JSONException
    {
        String request = "";
        String ret = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "ChiudiCampagnaPrecSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }
        else
        {
            request = "TEST" + "ChiudiCampagnaPrecSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {

            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            messaggio = rec.get("messaggio").toString();
            insertChiusureGiacenzaWBS(codice, messaggio, "", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_UTENTE, dadata, adata);
            ret = codice + " - " + messaggio;
        }
        return ret;
    }

    /**
     * Always sends for real, with no TEST variant, and passes the user and the date range. Returns
     * "" on success or the error reply on failure.
     */
    public String sendChiudiStatoCampagnaWBS(String dadata,String adata) throws JSONException
    {
        String request = "";
        String messaggio = "";
       
            request = "chiudiGiacenzeWBS" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_UTENTE+"#@"+dadata+"#@"+adata;
        

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            String codice="";
            // a plain "OK:" reply carries no JSON to parse
            if(!data_select.contains("OK:"))
            {

                JSONObject rec = new JSONObject(data_select);
                codice = rec.get("codice").toString();
                messaggio = rec.get("messaggio").toString();
            }
            
        }
        else
        {
            return data_select;
        }
        return "";
    }


    /**
     * Requests the stock declaration for the companies, logs it, saves the returned PDF under
     * user.dir/temp and tries to open it. Always returns "", so errors are not reported to the
     * caller.
     */
    public String sendDichiarazioneGiacenzeAziende(String tipoInvio, String tipooperazione, String operazione,String nrinviitot) throws JSONException, FileNotFoundException, IOException
    {
        String request = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "DichiarazioneGiacenzaAziende" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }
        else
        {
            request = "TEST" + "DichiarazioneGiacenzaAziende#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            JSONObject rec = new JSONObject(data_select);
            // replace removes every "null" substring, which covers a JSON null and also any
            // occurrence inside a real value.
            String identificativoAttoAgea = rec.get("identificativoAttoAgea").toString().replace("null", "");
            String codice = rec.get("codice").toString().replace("null", "");
            messaggio = rec.get("messaggio").toString().replace("null", "");
            String numRicevutaAccettazione = rec.get("numRicevutaAccettazione").toString().replace("null", "");
            // pdf holds the Base64 text as UTF-8 bytes, so insertInvio stores it still encoded. It
            // is never null, and it is empty only when the field is an empty string.
            byte[] pdf=rec.get("pdf").toString().getBytes(StandardCharsets.UTF_8);


            insertInvio(identificativoAttoAgea, codice,messaggio, tipoInvio, operazione,nrinviitot,numRicevutaAccettazione,pdf);
            String pathToSave="";
            if(pdf!=null && pdf.length>0)
            {
                byte[] valueDecoded = Base64.decodeBase64(pdf);
                // This name must stay a single path element, or percorsoInCartella rejects it. For
                // example, "R1_A9.pdf" is accepted.
                String nomeFile=numRicevutaAccettazione+"_"+identificativoAttoAgea+".pdf";
                boolean isWindows = SystemUtils.IS_OS_WINDOWS;
                String br="";
                if(isWindows)
                {
                    br="\\";
                }
                else
                {
                    br="/";
                }
                String workingDir = System.getProperty("user.dir");
                pathToSave=percorsoInCartella(workingDir+br+"temp", nomeFile);
                OutputStream out = new FileOutputStream(pathToSave);
                out.write(valueDecoded);
                out.close();
               
            }
             // Opening the file runs even when no PDF was written. In that case the path stays "",
             // and any IOException is ignored.
             if (Desktop.isDesktopSupported())
             {
                try
                {
                    File myFile = new File(pathToSave);
                    Desktop.getDesktop().open(myFile);
                } catch (IOException ex) {}
            }

        }
        return "";

    }
     /**
      * Same flow as sendDichiarazioneGiacenzeAziende, with the extra identificativo field appended
      * to the request.
      */
     public String sendRilasciaDichiarazioneGiacenzaCAA(String tipoInvio, String tipooperazione, String operazione,String nrinviitot,String identificativo) throws JSONException, FileNotFoundException, IOException
    {
        String request = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "RilasciaDichiarazioneGiacenzaCAA" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+identificativo;
        }
        else
        {
            request = "TEST" + "RilasciaDichiarazioneGiacenzaCAA#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF+"#@"+identificativo;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            JSONObject rec = new JSONObject(data_select);
            String identificativoAttoAgea = rec.get("identificativoAttoAgea").toString().replace("null", "");
            String codice = rec.get("codice").toString().replace("null", "");
            messaggio = rec.get("messaggio").toString().replace("null", "");
            String numRicevutaAccettazione = rec.get("numRicevutaAccettazione").toString().replace("null", "");
            // This field is still Base64 text. It is decoded only when the file is written.
            byte[] pdf=rec.get("pdf").toString().getBytes(StandardCharsets.UTF_8);


            insertInvio(identificativoAttoAgea, codice,messaggio, tipoInvio, operazione,nrinviitot,numRicevutaAccettazione,pdf);
            String pathToSave="";
            if(pdf!=null && pdf.length>0)
            {
                byte[] valueDecoded = Base64.decodeBase64(pdf);
                String nomeFile=numRicevutaAccettazione+"_"+identificativoAttoAgea+".pdf";
                boolean isWindows = SystemUtils.IS_OS_WINDOWS;
                String br="";
                if(isWindows)
                {
                    br="\\";
                }
                else
                {
                    br="/";
                }
                String workingDir = System.getProperty("user.dir");
                pathToSave=percorsoInCartella(workingDir+br+"temp", nomeFile);
                OutputStream out = new FileOutputStream(pathToSave);
                out.write(valueDecoded);
                out.close();

            }
             if (Desktop.isDesktopSupported())
             {
                try
                {
                    File myFile = new File(pathToSave);
                    Desktop.getDesktop().open(myFile);
                } catch (IOException ex) {}
            }

        }
        return "";

    }

    /**
     * CAA variant of the stock declaration. Parsing, logging, saving and opening are identical to
     * sendDichiarazioneGiacenzeAziende.
     */
    public String sendDichiarazioneGiacenzeCAA(String tipoInvio, String tipooperazione, String operazione,String nrinviitot) throws JSONException, FileNotFoundException, IOException
    {
        String request = "";
        String messaggio = "";
        if (tipoInvio.toUpperCase().equals("REALE"))
        {
            request = "DichiarazioneGiacenzaCAA" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }
        else
        {
            request = "TEST" + "DichiarazioneGiacenzaCAA#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF;
        }

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:"))
        {
            JSONObject rec = new JSONObject(data_select);
            String identificativoAttoAgea = rec.get("identificativoAttoAgea").toString().replace("null", "");
            String codice = rec.get("codice").toString().replace("null", "");
            messaggio = rec.get("messaggio").toString().replace("null", "");
            String numRicevutaAccettazione = rec.get("numRicevutaAccettazione").toString().replace("null", "");
            // pdf is empty only when the field is an empty string, and it is stored still encoded.
            byte[] pdf=rec.get("pdf").toString().getBytes(StandardCharsets.UTF_8);


            insertInvio(identificativoAttoAgea, codice,messaggio, tipoInvio, operazione,nrinviitot,numRicevutaAccettazione,pdf);
            String pathToSave="";
            if(pdf!=null && pdf.length>0)
            {
                byte[] valueDecoded = Base64.decodeBase64(pdf);
                String nomeFile=numRicevutaAccettazione+"_"+identificativoAttoAgea+".pdf";
                boolean isWindows = SystemUtils.IS_OS_WINDOWS;
                String br="";
                if(isWindows)
                {
                    br="\\";
                }
                else
                {
                    br="/";
                }
                String workingDir = System.getProperty("user.dir");
                pathToSave=percorsoInCartella(workingDir+br+"temp", nomeFile);
                OutputStream out = new FileOutputStream(pathToSave);
                out.write(valueDecoded);
                out.close();

            }
             if (Desktop.isDesktopSupported())
             {
                try
                {
                    File myFile = new File(pathToSave);
                    Desktop.getDesktop().open(myFile);
                } catch (IOException ex) {}
            }

        }
        return "";

    }

}
