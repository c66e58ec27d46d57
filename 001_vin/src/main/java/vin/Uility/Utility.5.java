package vin.Uility;

import static vin.Wbs.log;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;

import org.json.JSONException;
import org.json.JSONObject;
import vin.Comunicator.Sk1SrvCommunicator;

/*
 * Builds and sends request strings to the server for vasi, soggetti and
 * trasportatori, and records the results.
 */
public class Utility {
    /**
     * All send methods share this one communicator instance, so requests made through one Utility
     * object go through the same connection.
     */
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    /**
     * Returns the server's id_trasmissione, or an empty string when the reply contains "#ERR:";
     * only a non-error reply is recorded through insertInvio.
     */
    public String sendVaso(String tipoInvio,String tipooperazione,String operazione,JSONObject json,String nrinviitot) throws JSONException {
         String request="";
        String id_trasmissione="";
        // Any casing of "REALE" selects the live command; every other value, including an empty
        // string, sends the "TEST"-prefixed command instead. A null tipoInvio throws here.
        if (tipoInvio.toUpperCase().equals("REALE")){
            // Fields are joined with "#@", so a field value containing "#@" would shift every
            // later field on the server side.
            request="VasiSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+json.toString();
            
        }else{
            request="TESTVasiSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+json.toString();
        }
        String data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, request);    
        // The error test matches "#ERR:" anywhere in the reply; any other reply is parsed as JSON
        // and must carry both "codice" and "id_trasmissione", or a JSONException propagates to the
        // caller.
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            // The record is written only after both fields have been read, so a reply missing
            // either key leaves nothing recorded.
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }else{
            log.error("Class:sendVaso - "+GLOBAL_UTENTE+" - "+data_select);
        }
        return id_trasmissione;
    }
    /**
     * Unlike sendVaso, the cancel request carries no tipooperazione field; tipooperazione is
     * accepted but not sent.
     */
    public String sendCancVaso(String tipoInvio,String tipooperazione,String operazione,JSONObject json,String nrinviitot) throws JSONException {
        String id_trasmissione="";
        String data_select="";
        if (tipoInvio.toUpperCase().equals("REALE")){
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "CancVasiSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@" +json.toString());
        }else{
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "TESTCancVasiSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@" +json.toString());
        }
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }else{
            // The log tag here names a different class than this method, so searches for
            // sendCancVaso failures must use this text.
            log.error("Class:MVV-Speditore - "+GLOBAL_UTENTE+" - "+data_select);
        }
        return id_trasmissione;
    }
    /**
     * Same flow as sendCancVaso with the "CancSoggSiRPV" command; returns an empty string on an
     * error reply.
     */
    public String sendCancSoggetto(String tipoInvio,JSONObject json,String operazione,String nrinviitot) throws JSONException {
        String id_trasmissione="";
        String data_select="";
        if (tipoInvio.toUpperCase().equals("REALE")){
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "CancSoggSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@" +json.toString());
        }else{
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "TESTCancSoggSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+json.toString());
        }
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }else{
            log.error("Class:MVV-Speditore - "+GLOBAL_UTENTE+" - "+data_select);
        }
        return id_trasmissione;
    }
    /**
     * Same flow as sendCancVaso with the "CancTrasSiRPV" command.
     */
    public String sendCancTrasp(String tipoInvio,JSONObject json,String operazione,String nrinviitot) throws JSONException {
        String id_trasmissione="";
        String data_select="";
        if (tipoInvio.toUpperCase().equals("REALE")){
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "CancTrasSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@" +json.toString());
        }else{
                data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, "TESTCancTrasSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+json.toString());
        }
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }else{
            log.error("Class:sendCancTrasp - "+GLOBAL_UTENTE+" - "+data_select);
        }
        return id_trasmissione;
    }
    /**
     * Sends each field as its own "#@"-separated value rather than as JSON, so the server reads
     * them by position and the order below must be kept.
     */
    public void sendTrasportatore(int id_mvv,String stato_mvv,String cuaa,String tipo_pers,String nome,String cognome,String rag_soc,
            String codiceSoggetto,String indirizzo,String cap,String provincia,String comune,String stato,String tipo,String tipoInvio,String tipooperazione,String operazione) throws JSONException {
        String request="";
        if (tipoInvio.toUpperCase().equals("REALE")){
            request="TrasSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+ "#@"+
                    cuaa+ "#@"+
                    tipo_pers+ "#@"+nome+ "#@"+cognome+ "#@"+rag_soc+ "#@"+codiceSoggetto+ "#@"+indirizzo+ "#@"+cap+ "#@"+provincia+ "#@"+
                    comune+ "#@"+
                    stato+ "#@"+
                    tipo;
        }else{
            request="TESTTrasSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+ "#@"+
                    cuaa+ "#@"+tipo_pers+ "#@"+nome+ "#@"+cognome+ "#@"+rag_soc+ "#@"+codiceSoggetto+ "#@"+indirizzo+ "#@"+cap+ "#@"+provincia+ "#@"+
                    comune+ "#@"+
                    stato+ "#@"+
                    tipo;
        }
        String data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, request);    
        // An error reply is neither logged nor reported here; the method returns void, so the
        // caller cannot tell a failure from a success.
        if(!data_select.contains("#ERR:")){
            
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            String id_trasmissione= rec.get("id_trasmissione").toString();
            // The record is keyed by codiceSoggetto and id_mvv (as a string) instead of the
            // nrinviitot count used by the other send methods.
            insertInvioSogg(codiceSoggetto,String.valueOf(id_mvv),id_trasmissione,codice,"",
                   tipoInvio,operazione);
        }
    }
    public String sendSoggetto(String tipoInvio,String tipooperazione,String operazione,JSONObject json,String nrinviitot) throws JSONException {
        String request="";
        String id_trasmissione="";
        if (tipoInvio.toUpperCase().equals("REALE")){
            request="SoggSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+json.toString();
        }else{
            request="TESTSoggSiRPV"+"#@"+GLOBAL_AZIENDA +"#@"+GLOBAL_SOTTOAZZ + "#@"+GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+json.toString();
        }
        String data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT, request); 
        // An error reply is not logged here, unlike sendVaso; the caller only sees an empty
        // id_trasmissione.
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice= rec.get("codice").toString();
            id_trasmissione= rec.get("id_trasmissione").toString();
            insertInvio(id_trasmissione,codice,"",
                    tipoInvio,operazione,
                    nrinviitot,"",null);
        }
        
        return id_trasmissione;
    }
}
