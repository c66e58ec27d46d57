package vin.Class;

/**
 * Row type of ProgressImportDBEsterno.lista_documenti_lotti; the code names the type only and reads no member.
 */
public class ColumnDocumentiLotti {
}
