package vin.Class;

/**
 * Row type of ProgressImportDBEsterno.lista_documenti_righe; the code names the type only and reads no member.
 */
public class ColumnDocumentiRighe {
}
