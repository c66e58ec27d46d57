package vin.Uility;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnDettaglioInvio;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.FXMLDocumentController;

public class Utility {

    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();

    public ObservableList<ColumnDettaglioInvio> verificaTrasmissione(String tipoInvio, String id_trasmissione, String oper) throws JSONException {
        String data_select = "", stato_soggetto = "";
        ObservableList<ColumnDettaglioInvio> res = FXCollections.observableArrayList();
        if (oper.equals("TrasSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("SoggSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("VasiSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancTrasSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancSoggSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancSoggSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancOperSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("VasiSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("VigneSiRPV")) {
            boolean tst = false;
            if (tipoInvio.toLowerCase().equals("test")) {
                tst = true;
            }
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetVigneSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione + "#@" + String.valueOf(tst));
        } else if (oper.equals("CancVasiSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("CancVasiSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetCancVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetCancVasiSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        } else if (oper.equals("OperSiRPV")) {
            if (tipoInvio.toUpperCase().contains("REALE")) {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            } else {
                data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetOperSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
            }
        }

        if (!data_select.contains("#ERR:")) {
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();
            String numero_operazione = "", data_operazione = "", cod_operazione = "", codice_vario = "";

            JSONArray listass = rec.getJSONArray("lista");

            int nrinviiok = 0, nrinviierrore = 0;
            if (listass.length() > 0) {
                for (int i = 0; i < listass.length(); i++) {
                    if (oper.equals("OperSiRPV") || oper.equals("CancOperSiRPV")) {
                        numero_operazione = listass.getJSONObject(i).get("num_oper").toString();
                        data_operazione = listass.getJSONObject(i).get("data_oper").toString();
                        cod_operazione = listass.getJSONObject(i).get("cod_oper").toString();
                        codice = listass.getJSONObject(i).get("codice").toString();
                        messaggio = listass.getJSONObject(i).get("descrizione").toString();
                        if (codice.equals("S07")) {
                            nrinviiok++;
                        } else if (codice.equals("000")) {
                            nrinviierrore = 0;
                            nrinviiok = 0;
                        } else if (codice.equals("G04")) {
                            nrinviiok++;
                        } else if (codice.equals("G01")) {
                            nrinviiok++;
                        } else {
                            nrinviierrore++;
                        }
                    } else if (oper.equals("VasiSiRPV") || oper.equals("CancVasiSiRPV")) {
                        codice_vario = listass.getJSONObject(i).get("codice").toString();
                        codice = listass.getJSONObject(i).get("codice_errore").toString();
                        messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                        if (codice.equals("S07")) {
                            nrinviiok++;
                        } else if (codice.equals("000")) {
                            nrinviierrore = 0;
                            nrinviiok = 0;
                        } else if (codice.equals("G01")) {
                            nrinviiok++;
                        } else if (codice.equals("G04")) {
                            nrinviiok++;
                        } else if (codice.equals("V01")) {
                            nrinviiok++;
                        } else {
                            nrinviierrore++;
                        }
                    } else {
                        if (codice.equals("")) {
                            codice_vario = listass.getJSONObject(i).get("codice").toString();
                            codice = listass.getJSONObject(i).get("codice_errore").toString();
                            messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                        }
                        if (codice.equals("S07")) {
                            nrinviiok++;
                        } else if (codice.equals("000")) {
                            nrinviierrore = 0;
                            nrinviiok = 0;
                        } else if (codice.equals("G04")) {
                            nrinviiok++;
                        } else if (codice.equals("G01")) {
                            nrinviiok++;
                        } else {
                            nrinviierrore++;
                        }
                    }
                    String cod_committente = "";
                    if (!numero_operazione.equals("")) {
                        cod_committente = FXMLDocumentController.ricerca.getCodCommittenteFromInviiiEff(id_trasmissione, numero_operazione, data_operazione.substring(0, 10));
                    }

                    res.add(new ColumnDettaglioInvio(codice_vario, codice, messaggio, numero_operazione, data_operazione, cod_operazione, cod_committente));
                }
            } else {
                if (codice.equals("S07")) {
                    nrinviiok++;
                } else if (codice.equals("000")) {
                    nrinviierrore = 0;
                    nrinviiok = 0;
                } else if (codice.equals("G01")) {
                    nrinviiok++;
                } else if (codice.equals("G04")) {
                    nrinviiok++;
                } else {
                    nrinviierrore = 1;
                }
                String cod_committente = "";
                res.add(new ColumnDettaglioInvio(codice_vario, codice, messaggio, numero_operazione, data_operazione, cod_operazione, cod_committente));
            }
            updateTrasmissione(id_trasmissione, codice, messaggio, nrinviiok + "", nrinviierrore + "");
        }
        return res;
    }

    public String encode(String passwordToHash) throws Exception {
        if (passwordToHash != null) {
            try {

                String key = "Bar12345Bar12345"; // 128 bit key
                Key aesKey = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, aesKey);

                // encrypt the text
                byte[] encrypted = cipher.doFinal(passwordToHash.getBytes(StandardCharsets.UTF_8));
                String encoded = Base64.encodeBase64String(encrypted);

                return encoded;
            } catch (Exception se) {
                throw new Exception("Exception while encoding " + se.toString());
            }
        }
        return null;

    }

    public String decode(String hashToPassword) throws Exception {
        if (hashToPassword != null) {
            try {
                String key = "Bar12345Bar12345"; // 128 bit key
                Key aesKey = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES");

                // decrypt the text
                cipher.init(Cipher.DECRYPT_MODE, aesKey);
                byte[] bytes = Base64.decodeBase64(hashToPassword);

                String decrypted = new String(cipher.doFinal(bytes));
                return decrypted;
            } catch (InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException se) {
                throw new Exception("Exception while encoding " + se.toString());
            }

        }
        return null;

    }

    public String sendOperazioniDAA_ALCOAV_file( String tipo, String id,String tipoInvio,String tipo_richiesta) throws JSONException {
         String ret = "";
        String request = "";
        request = "ALCOAVOperSiRPV#@" +FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id+ "#@" + tipo + "#@" + tipoInvio + "#@" + tipo_richiesta+ "#@" + false;
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, request);
        if (!data_select.contains("#ERR:")) {
            JSONObject obja = new JSONObject(data_select);
            JSONArray array = obja.getJSONArray("lista");
            int lines=0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String line1 = obj.get("line1").toString();
                String p_record = obj.get("p_record").toString();
                String t_record = obj.get("t_record").toString();
                String n_campo = obj.get("n_campo").toString();
                String cod_errore = obj.get("cod_errore").toString();
                String descr_err = FXMLDocumentController.ricerca.getDescrizioneTa28(cod_errore);
                String progr = ((obj.get("progressivo").toString()));
                String progressivo = "";
                if (!progr.equals("")) {
                    progressivo = String.valueOf(Integer.parseInt(progr));
                }
                obj.get("arc").toString();
                
                String riga = obj.get("riga").toString();
                String campo = obj.get("campo").toString();
                String ripetizione = obj.get("ripetizione").toString();
                String codice_errore = obj.get("codice_errore").toString().trim();
                if (!codice_errore.equals("")) {
                    String descr_errore = FXMLDocumentController.ricerca.getDescrizioneFromErroriFormali(codice_errore);
                    ret += "#ERR: riga: " + riga + " campo: " + campo
                            + " ripetizione: " + ripetizione + " codice_errore: " + codice_errore + " descrizione: " + descr_errore + "\n\r";
                } else if (!cod_errore.equals("")) {
                    ret += "#ERR: line: " + line1 + " Progressivo: " + p_record + " Tipo: " + t_record + " N_campo: " + n_campo + " Codice_errore: " + cod_errore + " Descrizione: " + descr_err + "\n\r";
                String tipol=line1.substring(0,2).trim();
                if(tipol.toUpperCase().contains("S"))lines++;
                } else {
                    ret += "#ERR: line: " + line1 + " \n\r";

                }
            }
           if (!ret.equals("") && lines>0){
                aggiornaOperazioneALCOAV(id,1,1,0);
           }
           else if(!ret.equals(""))
               aggiornaOperazioneALCOAV(id,1,1,0);
            else if(ret.equals(""))
               aggiornaOperazioneALCOAV(id,1,0,0);
           
        } else {
            ret = data_select;
        }
        return ret;
    }

}
