package vin.Class;

/**
 * Check box cell of the vinification-type columns (white, rosé, red) of
 * VinificazioneAutomaticaController. It behaves as EditingCellBoolean; the column's edit commit
 * handler clears the row's other two flags when one is ticked.
 */
public class EditingCellBooleanVNFAUTO extends EditingCellBoolean {
}
