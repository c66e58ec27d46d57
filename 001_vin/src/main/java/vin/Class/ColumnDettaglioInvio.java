/*
 * Holds the seven string fields of one send-detail record, all set together by the constructor and
 * then read or changed one at a time through getters and setters.
 */
package vin.Class;

public class ColumnDettaglioInvio {
    /**
     * The "" defaults are always overwritten by the constructor, which assigns all seven fields,
     * null arguments included.
     */
    String codice_v = "";
    String codice = "";  
    String messaggio = "";  
    String num_oper = "";
    String data_oper = "";  
    String cod_oper = "";  
    String cod_committente="";
    
    /**
     * All seven parameters are Strings, so the compiler cannot catch swapped arguments. Callers
     * must pass them in this order: codice_v, codice, messaggio, num_oper, data_oper, cod_oper,
     * cod_committente. The assignments below match by name, not by position.
     */
    public ColumnDettaglioInvio(String codice_v,String codice,String messaggio,String num_oper,String data_oper,String cod_oper,String cod_committente){
        this.codice = codice;
        this.codice_v = codice_v;
        this.messaggio = messaggio;
        this.cod_oper = cod_oper;
        this.num_oper = num_oper;  
        this.data_oper = data_oper;
        this.cod_committente = cod_committente;
    }

    public String getCod_committente() {
        return cod_committente;
    }

    public void setCod_committente(String cod_committente) {
        this.cod_committente = cod_committente;
    }

    public String getCodice_v() {
        return codice_v;
    }

    public void setCodice_v(String codice_v) {
        this.codice_v = codice_v;
    }
    
    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getMessaggio() {
        return messaggio;
    }

    public void setMessaggio(String messaggio) {
        this.messaggio = messaggio;
    }

    public String getNum_oper() {
        return num_oper;
    }

    public void setNum_oper(String num_oper) {
        this.num_oper = num_oper;
    } 

    public String getData_oper() {
        return data_oper;
    }

    public void setData_oper(String data_oper) {
        this.data_oper = data_oper;
    }

    public String getCod_oper() {
        return cod_oper;
    }

    public void setCod_oper(String cod_oper) {
        this.cod_oper = cod_oper;
    }    
    
}
