package vin.Class;

/**
 * Row type that DatePickerCell is declared for; the code names the type only and reads no member.
 */
public class ColumnTableLottoDocumenti {
}
