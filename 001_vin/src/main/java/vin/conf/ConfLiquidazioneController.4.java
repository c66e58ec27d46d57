package vin.conf;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import org.json.JSONException;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableLiquidazione;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the liquidation screen. It applies one payment step, ACCONTO1 to ACCONTO10 or
 * SALDO, to every checked row of lista_table. Each row is written back through updateRow with
 * exactly one value slot and one amount slot replaced.
 */
public class ConfLiquidazioneController implements Initializable {

    @FXML
    private JFXTextField editText_valore;
    @FXML
    private JFXCheckBox chk_montegradi;
    @FXML
    private JFXCheckBox chk_przsugrado;
    @FXML
    private JFXCheckBox chk_przsugradoNota;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_tipo;


    /**
     * Rows shown in the table. The checked flag, the c1..c10 and s flags and all the string
     * amounts are read from here, so the values written are the ones currently held in these row
     * objects.
     */
    private ObservableList<ColumnTableLiquidazione> lista_table = FXCollections.observableArrayList();


    /**
     * Metodo che effettua l'accontazione/saldo dei conti selezionati nella tabella
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            boolean montegradi_bool = chk_montegradi.isSelected();
            boolean przsugrado_bool = chk_przsugrado.isSelected();
            boolean przsugradoNota_bool = chk_przsugradoNota.isSelected();
            CodiceDescrizioneComboBox cmbPagamentoTipo = cmbx_tipo.getSelectionModel().getSelectedItem();
            // With no item selected the step is the empty string. That equals none of the branch
            // names, so every checked row is skipped.
            String cmbPagamento = "";
            if (cmbPagamentoTipo != null) {
                cmbPagamento = cmbPagamentoTipo.getDescrizione();
            }
            int counter = 0;
            // The price text must parse as a BigDecimal for each checked row. Empty text or a
            // decimal comma throws NumberFormatException, which is caught below and logged with no
            // toast.
            String val = editText_valore.getText().trim();
            String valliq = "";
            int errors = 0;
            boolean updated = false;

            // A non-empty result blocks the whole operation before any row is touched. Only a
            // toast is shown and the table is left as it is.
            List<Integer> accontiTrovati = getSaldoControllo(cmbPagamento);
            if (accontiTrovati.size() > 0) {
                FXMLDocumentController.toast.startToast("Attenzione  impossibile il SALDO\n" +
                        " conti in fase di ACCONTO ", "INFORMAZIONE", "INFORMAZIONE");
                return;
            }

            for (int i = 0; i < lista_table.size(); i++) {
                int id = lista_table.get(i).getColumn_id();
                Boolean checked = lista_table.get(i).getColumn_checked();
                // Only checked rows count towards counter and can add to errors. Unchecked rows
                // are never written.
                if (checked) {
                    counter = counter + 1;
                    boolean c1 = lista_table.get(i).getColumn_c1();
                    boolean c2 = lista_table.get(i).getColumn_c2();
                    boolean c3 = lista_table.get(i).getColumn_c3();
                    boolean c4 = lista_table.get(i).getColumn_c4();
                    boolean c5 = lista_table.get(i).getColumn_c5();
                    boolean c6 = lista_table.get(i).getColumn_c6();
                    boolean c7 = lista_table.get(i).getColumn_c7();
                    boolean c8 = lista_table.get(i).getColumn_c8();
                    boolean c9 = lista_table.get(i).getColumn_c9();
                    boolean c10 = lista_table.get(i).getColumn_c10();
                    boolean s = lista_table.get(i).getColumn_s();
                    // Net weight is parsed as a double here, and again as a BigDecimal from the
                    // same string in the SALDO grade formulas. A non-numeric value aborts the run
                    // at this row.
                    double pn = Double.parseDouble(lista_table.get(i).getColumn_pesonetto());
                    // gli acconti vengono letti solo per verificare che siano numerici
                    Double.parseDouble(lista_table.get(i).getColumn_acc1());
                    Double.parseDouble(lista_table.get(i).getColumn_acc2());
                    Double.parseDouble(lista_table.get(i).getColumn_acc3());
                    Double.parseDouble(lista_table.get(i).getColumn_acc4());
                    Double.parseDouble(lista_table.get(i).getColumn_acc5());
                    Double.parseDouble(lista_table.get(i).getColumn_acc6());
                    Double.parseDouble(lista_table.get(i).getColumn_acc7());
                    Double.parseDouble(lista_table.get(i).getColumn_acc8());
                    Double.parseDouble(lista_table.get(i).getColumn_acc9());
                    Double.parseDouble(lista_table.get(i).getColumn_acc10());

                    String pesonetto = lista_table.get(i).getColumn_pesonetto();
                    // The comma is turned into a point only for the BigDecimal grade formulas in
                    // the SALDO branch. The montegradi lines parse the raw column with
                    // Double.parseDouble, so a comma there throws NumberFormatException instead.
                    String grado_babo = lista_table.get(i).getColumn_gradobabo().replace(",", ".");
                    String nota = lista_table.get(i).getColumn_nota().trim();
                    // The price is rescaled per row because a branch may replace prz with its
                    // adjusted value. For example, text "0.5" becomes 0.50000.
                    BigDecimal prz = new BigDecimal(val).setScale(5, RoundingMode.HALF_UP);
                    // Cleared per row so an amount from the previous row never suppresses the
                    // price × weight fallback.
                    valliq = "";

                    // The percentages are read once per checked row, before the step is matched,
                    // even when no branch ends up applying. "0" and "" both mean no adjustment.
                    // Any other text must parse as a BigDecimal.
                    String percpiu = FXMLDocumentController.ricerca.getPercPiuFromConf(id);
                    String percmeno = FXMLDocumentController.ricerca.getPercMenoFromConf(id);
                    Double montegradi = 0d;
                    Double przsugrado = 0d;


                    // Only a row not yet flagged for step 1 and not settled is written. The same
                    // guard shape, with cN, repeats for ACCONTO2 to ACCONTO10.
                    if (cmbPagamento.equals("ACCONTO1") && (!c1 && !s)) {
                        // Degree mass: pn / 100 × grade, rounded to 3 places. For example, 1000 ×
                        // 18.5 / 100 = 185.000. At price 0.50000 the amount is 92.50. Because
                        // valliq is set here, the fallback below is skipped, so the percentage
                        // adjustment never reaches this amount.
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        // Surcharge per unit at 3 places. For example, 0.50000 × 10 / 100 = 0.050.
                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        // The adjustment applies only to a positive price. A zero or negative
                        // price is kept as entered. For example, 0.50000 − 0.020 + 0.050 = 0.530.
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        // Used only when montegradi did not already set the amount. Example: 0.530
                        // × 1000 = 530.00.
                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Positional call. Slot 1 of the val group gets the raw price text and
                        // slot 1 of the acc group gets the amount. Every other argument is the
                        // row's current value. This is the only ACCONTO branch that also passes
                        // the montegradi flag and value; the others pass empty strings.
                        updated = this.updateRow(id, val, lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), valliq,
                                lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(),
                                lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                                String.valueOf(montegradi_bool), String.valueOf(montegradi), "", "");
                    } else if (cmbPagamento.equals("ACCONTO2") && (!c2 && !s)) {

                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Same as step 1 but the price goes into val2 and the amount into acc2.
                        // The trailing four arguments are empty.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), val, lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), valliq,
                                lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(),
                                lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                                "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO3") && (!c3 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The price goes into val3 and the amount into acc3.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), val, lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), valliq,
                                lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                                "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO4") && (!c4 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The price goes into val4 and the amount into acc4.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), val, lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), valliq,
                                lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO5") && (!c5 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The price goes into val5 and the amount into acc5.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), val,
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), valliq,
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO6") && (!c6 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The price goes into val6 and the amount into acc6.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                val, lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                valliq, lista_table.get(i).getColumn_acc7(),
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO7") && (!c7 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The price goes into val7 and the amount into acc7.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), val, lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), valliq,
                                lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO8") && (!c8 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The price goes into val8 and the amount into acc8.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), val, lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), valliq,
                                lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO9") && (!c9 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The price goes into val9 and the amount into acc9.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), val,
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), valliq,
                                lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("ACCONTO10") && (!c10 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The price goes into val10 and the amount into acc10.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                val, lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), valliq, lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("SALDO") && (c1 && c2 && c3 && c4 && c5 && c6 && c7 && c8 && c9 && c10 && !s)) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        if (prz.doubleValue() > 0) {
                            prz = prz.subtract(new BigDecimal(percmenoprz)).add(new BigDecimal(percpiuprz)).setScale(3, RoundingMode.HALF_UP);
                        }

                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // Same slot layout as ACCONTO10: the price goes into val10 and the amount
                        // into acc10.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                val, lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), valliq, lista_table.get(i).getColumn_saldo(),
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(), "", "", "", "");
                    } else if (cmbPagamento.equals("SALDO") && !s) {
                        if (montegradi_bool == true) {
                            montegradi = FXMLDocumentController.util.MyMathRound(pn / 100 * Double.parseDouble(lista_table.get(i).getColumn_gradobabo()), 3);
                            BigDecimal scaled = prz.multiply(new BigDecimal(montegradi)).setScale(2, RoundingMode.HALF_UP);
                            valliq = scaled.toString();
                        }
                        Double percpiuprz = 0d;
                        Double percmenoprz = 0d;

                        if (!percpiu.equals("0") && !percpiu.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percpiu)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percpiuprz = scaled.doubleValue();
                        }
                        if (!percmeno.equals("0") && !percmeno.equals("")) {
                            BigDecimal scaled = prz.multiply(new BigDecimal(percmeno)).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP).setScale(3, RoundingMode.HALF_UP);
                            percmenoprz = scaled.doubleValue();
                        }
                        // Unlike the other branches, each adjustment is applied only when it is
                        // positive. The net result is the same as subtracting and adding both.
                        if (prz.doubleValue() > 0) {
                            BigDecimal percprzmeno = new BigDecimal(percmenoprz);
                            BigDecimal percprzpiu = new BigDecimal(percpiuprz);
                            if (percprzmeno.doubleValue() > 0) {
                                prz = prz.subtract(percprzmeno).setScale(3, RoundingMode.HALF_UP);
                            }
                            if (percprzpiu.doubleValue() > 0) {
                                prz = prz.add(percprzpiu).setScale(3, RoundingMode.HALF_UP);
                            }
                        }

                        // Price × grade × net weight at 2 places. This replaces any montegradi
                        // amount. For example, 0.530 × 18.5 × 1000 = 9805.00.
                        if (przsugrado_bool == true) {
                            BigDecimal valoret = prz.multiply(new BigDecimal(grado_babo)).multiply(new BigDecimal(pesonetto)).setScale(2, RoundingMode.HALF_UP);
                            valliq = valoret.toString();
                        }
                        // Checked after przsugrado, so it overrides both earlier amounts. The note
                        // is taken from the grade before multiplying.
                        if (przsugradoNota_bool == true) {
                            BigDecimal notas = new BigDecimal(0);
                            if (!nota.equals("")) {
                                // Text with no digit counts as 0. Text with a digit that still
                                // fails to parse also counts as 0. For example, "0.5" is used as
                                // 0.5, and "ok" becomes 0.
                                if (nota.matches(".*\\d.*")) {
                                    try {
                                        notas = new BigDecimal(nota);
                                    } catch (Exception e) {
                                        notas = new BigDecimal(0);
                                    }
                                } else {
                                    notas = new BigDecimal(0);
                                }
                            } else {
                                notas = new BigDecimal(0);
                            }
                            BigDecimal grados = new BigDecimal(grado_babo);
                            // For example, grade 18.5 with note 0.5 gives 18.0.
                            grados = grados.subtract(notas);
                            BigDecimal valoret = prz.multiply(grados);
                            // Price × corrected grade is rounded to 4 places before the weight
                            // multiplies it. For example, 0.530 × 18.0 = 9.5400, then × 1000 =
                            // 9540.00.
                            valoret = valoret.setScale(4, RoundingMode.HALF_UP);
                            BigDecimal valoreSaldo = valoret.multiply(new BigDecimal(pesonetto)).setScale(2, RoundingMode.HALF_UP);
                            valliq = valoreSaldo.toString();
                        }

                        // Fallback when none of montegradi, przsugrado or the note variant set an
                        // amount.
                        if (valliq.equals("")) {
                            valliq = prz.multiply(new BigDecimal(pn)).setScale(2, RoundingMode.HALF_UP).toString();
                        }
                        // The saldo argument gets the amount, vals gets the price and s is passed
                        // as "false". The montegradi and przsugrado flags are passed with their
                        // values. przsugrado is passed as its initial 0.0 because it is never
                        // assigned.
                        updated = this.updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                                lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                                lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(),
                                lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), valliq,
                                lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                                lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                                lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(), val, "false", String.valueOf(montegradi_bool), String.valueOf(montegradi), String.valueOf(przsugrado_bool), String.valueOf(przsugrado));
                    }
                    // Any checked row left with updated false counts as an error. This includes a
                    // row that matched no branch but kept an earlier row's false result.
                    if (!updated) {
                        errors = errors + 1;
                    }
                }
            }
            // counter is zero only when no row was checked. In that case only the selection hint
            // is shown.
            if (counter > 0) {
                if (errors == 0) {
                    FXMLDocumentController.toast.startToast("Operazione correttamente eseguita !", "SUCCESSO", "SUCCESSO");
                    // Resets the form before the table is reloaded.
                    resetta();
                    String ander = "";
                    // Builds a filter over the ids of the rows now in the list. For example, ids 4
                    // and 9 give " AND ( id=4 OR id=9 )". The index equal to size only adds the
                    // closing parenthesis.
                    for (int i = 0; i <= lista_table.size(); i++) {
                        if (i == 0) {
                            ander = ander + " AND ( id=" + lista_table.get(i).getColumn_id();
                        } else if (i == lista_table.size()) {
                            ander = ander + " )";
                        } else {
                            ander = ander + " OR id=" + lista_table.get(i).getColumn_id();
                        }
                    }
                    // Reloads the rows matching this id filter. The false flag is passed through
                    // as it stands.
                    settaLista(ander, false);
                } else if (errors == lista_table.size()) {
                    FXMLDocumentController.toast.startToast("Attenzione  operazioni già accontate/saldate ", "INFORMAZIONE", "INFORMAZIONE");
                } else {
                    FXMLDocumentController.toast.startToast("Attenzione  non tutte le operazioni sono state accontate ", "INFORMAZIONE", "INFORMAZIONE");
                }
            } else {
                FXMLDocumentController.toast.startToast("Selezionare almeno un record", "INFORMAZIONE", "INFORMAZIONE");
            }
        } catch (NumberFormatException | JSONException ex) {
            Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - btnSalva()" + ex.getMessage());
        } catch (ParseException ex) {
            Logger.getLogger(ConfLiquidazioneController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
