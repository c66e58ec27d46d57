/*
 * Holds the cod_oper, data_oper and num_oper of one operation as plain strings. The constructor
 * sets them in that order, and each accessor reads or replaces one field unchanged.
 */
package classi.sianwbs;

public class OperElimina {
    String cod_oper = "";
    String data_oper = "";
    String num_oper = "";

    public OperElimina(String cod_oper, String data_oper, String num_oper) {
        this.cod_oper = cod_oper;
        this.data_oper = data_oper;
        this.num_oper = num_oper;
    }

    public String getCod_oper() {
        return cod_oper;
    }

    public void setCod_oper(String cod_oper) {
        this.cod_oper = cod_oper;
    }

    public String getData_oper() {
        return data_oper;
    }

    public void setData_oper(String data_oper) {
        this.data_oper = data_oper;
    }

    public String getNum_oper() {
        return num_oper;
    }

    public void setNum_oper(String num_oper) {
        this.num_oper = num_oper;
    }
    
}
