package vin.Class;

/**
 * Row type of ProgressImportDBEsterno.lista_documenti_testata; the code names the type only and reads no member.
 */
public class ColumnDocumentiTestata {
}
