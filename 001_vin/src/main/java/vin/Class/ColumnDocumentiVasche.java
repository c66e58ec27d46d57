package vin.Class;

/**
 * Row type of ProgressImportDBEsterno.lista_documenti_vasche; the code names the type only and reads no member.
 */
public class ColumnDocumentiVasche {
}
