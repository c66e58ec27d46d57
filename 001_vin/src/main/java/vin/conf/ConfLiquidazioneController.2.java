package vin.conf;
import java.text.ParseException;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import org.json.JSONException;
import vin.Class.ColumnTableLiquidazione;
import vin.Class.WorkIndicatorDialog;

/**
 * Controller for the liquidazione table. It holds the rows shown in the table in lista_table. wd
 * must be set before pulisci runs, because pulisci writes its result message into wd.labelWord.
 */
public class ConfLiquidazioneController implements Initializable {

    private ObservableList<ColumnTableLiquidazione> lista_table = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;

        /**
         * Clears one column group for every row that is checked and qualifies. tipo picks the
         * group: "C1" to "C10" clear val_n and acc_n of that number, and "S" clears saldo and
         * vals. The match ignores case, so "c3" acts like "C3". Each qualifying row is written
         * back with updateRow. Every other field is passed on as the row currently holds it, and
         * the four trailing fields are sent as empty strings. The table is reset and emptied only
         * when no update returned false.
         */
        private void pulisci(String tipo) throws JSONException, ParseException {
        // ret is declared once for the whole method and is not reset for each row. So a checked
        // row that matches no branch is counted as an error only if the last updateRow call
        // returned false. If no update has run yet, ret is still false and that row is counted as
        // an error.
        boolean ret = false;
        Integer errors = 0;

        for (int i = 0; i < lista_table.size(); i++) {
          int id = lista_table.get(i).getColumn_id();
          // rett is unboxed in the if below, so a null checked value throws NullPointerException.
          // Unchecked rows are skipped entirely: they are never updated and never counted as
          // errors.
          Boolean rett = lista_table.get(i).getColumn_checked();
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
          // An empty acc or saldo text is read as 0. A null value throws NullPointerException on
          // equals, and text that is not numeric makes parseDouble throw NumberFormatException.
          // Either exception escapes pulisci partway through the loop. Rows updated before that
          // point stay updated.
          String rty = lista_table.get(i).getColumn_acc1();
          if (rty.equals("")) {
            rty = "0";
          }
          // Each parsed value is used only to test whether the amount is positive. What is sent to
          // updateRow is the original text, so "5.0" is written back as "5.0" and not as "5".
          double valore1 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_acc2();
          if (rty.equals("")) {
            rty = "0";
          }
          double valore2 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_acc3();
          if (rty.equals("")) {
            rty = "0";
          }
          double valore3 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_acc4();
          if (rty.equals("")) {
            rty = "0";
          }
          double valore4 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_acc5();
          if (rty.equals("")) {
            rty = "0";
          }
          double valore5 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_acc6();
          if (rty.equals("")) {
            rty = "0";
          }
          double valore6 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_acc7();
          if (rty.equals("")) {
            rty = "0";
          }
          double valore7 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_acc8();
          if (rty.equals("")) {
            rty = "0";
          }
          double valore8 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_acc9();
          if (rty.equals("")) {
            rty = "0";
          }
          double valore9 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_acc10();
          if (rty.equals("")) {
            rty = "0";
          }
          double valore10 = Double.parseDouble(rty);
          rty = lista_table.get(i).getColumn_saldo();
          if (rty.equals("")) {
            rty = "0";
          }
          double saldo = Double.parseDouble(rty);
          // s appears as !s in the conditions of C3 to C10 and of S. So when s is true, only C1
          // and C2 can still clear a row.
          boolean s = lista_table.get(i).getColumn_s();
          // Only one branch of the else-if chain can run for each row. Each branch also requires
          // tipo to equal its own code, so a single call can only take the branch that matches
          // tipo.
          if (rett) {
            // C1 requires: c1 false, acc1 above 0 and saldo exactly 0. The saldo test is an exact
            // double comparison, so "0", "0.0" and an empty field all pass, but "0.001" does not.
            // C1 and C2 do not look at s.
            if (!c1 && valore1 > 0 && saldo == 0 && tipo.toUpperCase().equals("C1")) {
              // The argument order is: id, val1 to val10, acc1 to acc10, saldo, c1 to c10 as text,
              // vals, s as text, then four empty strings. This branch puts "0" in position 2
              // (val1) and position 12 (acc1). The flags are passed as Boolean.toString, so a null
              // flag throws NullPointerException.
              ret = updateRow(id, "0", lista_table.get(i).getColumn_val2(), lista_table.get(i).getColumn_val3(), 
                      lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), 
                      lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(), 
                      lista_table.get(i).getColumn_val10(), "0", lista_table.get(i).getColumn_acc2(), 
                      lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(),
                      lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(),
                      lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(),
                      lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(), lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(), lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(), lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(), lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(), lista_table.get(i).getColumn_vals(),
                      lista_table.get(i).getColumn_s().toString(), "", "", "", "");
            } else if (!c2 && valore2 > 0 && saldo == 0 && tipo.toUpperCase().equals("C2")) {
              // Zeroes val2 and acc2. All other fields are passed through unchanged.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), "0", lista_table.get(i).getColumn_val3(),
                      lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), lista_table.get(i).getColumn_val6(), 
                      lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(),
                      lista_table.get(i).getColumn_acc1(), "0", lista_table.get(i).getColumn_acc3(), 
                      lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), 
                      lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                      lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(),
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                      lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c3 && valore3 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C3")) {
              // Zeroes val3 and acc3.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), "0",
                      lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), lista_table.get(i).getColumn_val6(), 
                      lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(),
                      lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), "0", 
                      lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), 
                      lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(),
                      lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(),
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                      lista_table.get(i).getColumn_c1().toString(), lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(), lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(), lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(), lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(), lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c4 && valore4 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C4")) {
              // Zeroes val4 and acc4.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(),
                      lista_table.get(i).getColumn_val3(), "0", lista_table.get(i).getColumn_val5(), lista_table.get(i).getColumn_val6(), 
                      lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(),
                      lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(),
                      lista_table.get(i).getColumn_acc3(), "0", lista_table.get(i).getColumn_acc5(), 
                      lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), 
                      lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), 
                      lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c5 && valore5 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C5")) {
              // Zeroes val5 and acc5.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(),
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), "0", 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), 
                      lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      "0", lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(), 
                      lista_table.get(i).getColumn_acc9(), lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),
                      lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c6 && valore6 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C6")) {
              // Zeroes val6 and acc6.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      "0", lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(),lista_table.get(i).getColumn_val9(), 
                      lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), 
                      lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), 
                      "0", lista_table.get(i).getColumn_acc7(), lista_table.get(i).getColumn_acc8(),lista_table.get(i).getColumn_acc9(), 
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(),lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c7 && valore7 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C7")) {
              // This test is already part of the condition of the branch above, so it is always
              // true here.
              if (tipo.toUpperCase().equals("C7")) {
                // Zeroes val7 and acc7.
                ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), "0", 
                      lista_table.get(i).getColumn_val8(), lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(), 
                      lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), 
                      lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), 
                      "0", lista_table.get(i).getColumn_acc8(),lista_table.get(i).getColumn_acc9(),
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
              }
            } else if (!c8 && valore8 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C8")) {
              // Zeroes val8 and acc8.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), "0", 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(), 
                      lista_table.get(i).getColumn_acc1(), lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), 
                      lista_table.get(i).getColumn_acc4(), lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), 
                      lista_table.get(i).getColumn_acc7(),"0", lista_table.get(i).getColumn_acc9(),
                      lista_table.get(i).getColumn_acc10(), lista_table.get(i).getColumn_saldo(), 
                      lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
            } else if (!c9 && valore9 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C9")) {
              // Zeroes val9 and acc9.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(),
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      "0", lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), 
                      lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), 
                      lista_table.get(i).getColumn_acc8(), "0", lista_table.get(i).getColumn_acc10(), 
                      lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
           } else if (!c10 && valore10 > 0 && !s && saldo == 0 && tipo.toUpperCase().equals("C10")) {
              // Zeroes val10 and acc10.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), "0", lista_table.get(i).getColumn_acc1(), 
                      lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), 
                      lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), 
                      "0", lista_table.get(i).getColumn_saldo(), lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(),
                      lista_table.get(i).getColumn_vals(), lista_table.get(i).getColumn_s().toString(),
                      "", "", "", "");
           } else if (!s && saldo > 0 && tipo.toUpperCase().equals("S")) {
              // Sends "0" for saldo in position 22 and "0" for vals in place of getColumn_vals.
              // All val, acc and c fields are passed through unchanged.
              ret = updateRow(id, lista_table.get(i).getColumn_val1(), lista_table.get(i).getColumn_val2(), 
                      lista_table.get(i).getColumn_val3(), lista_table.get(i).getColumn_val4(), lista_table.get(i).getColumn_val5(), 
                      lista_table.get(i).getColumn_val6(), lista_table.get(i).getColumn_val7(), lista_table.get(i).getColumn_val8(), 
                      lista_table.get(i).getColumn_val9(), lista_table.get(i).getColumn_val10(), lista_table.get(i).getColumn_acc1(), 
                      lista_table.get(i).getColumn_acc2(), lista_table.get(i).getColumn_acc3(), lista_table.get(i).getColumn_acc4(), 
                      lista_table.get(i).getColumn_acc5(), lista_table.get(i).getColumn_acc6(), lista_table.get(i).getColumn_acc7(), 
                      lista_table.get(i).getColumn_acc8(), lista_table.get(i).getColumn_acc9(), 
                      lista_table.get(i).getColumn_acc10(), "0", lista_table.get(i).getColumn_c1().toString(),
                      lista_table.get(i).getColumn_c2().toString(),
                      lista_table.get(i).getColumn_c3().toString(),
                      lista_table.get(i).getColumn_c4().toString(),
                      lista_table.get(i).getColumn_c5().toString(),
                      lista_table.get(i).getColumn_c6().toString(),
                      lista_table.get(i).getColumn_c7().toString(),
                      lista_table.get(i).getColumn_c8().toString(),
                      lista_table.get(i).getColumn_c9().toString(),
                      lista_table.get(i).getColumn_c10().toString(), "0",
                      lista_table.get(i).getColumn_s().toString(), 
                      "", "", "", "");
          }
          // A failed update does not stop the loop. The remaining rows are still processed, and
          // the failure is only reflected in the final message.
          if (!ret) {
            errors++;
          }
         }
        }
        // An empty table, or one with no checked rows, leaves errors at 0. So it also shows the
        // success message and calls resetta.
        if (errors == 0) {
            // wd is null until it is assigned somewhere outside this method, so writing here
            // throws NullPointerException if it was never set.
            wd.labelWord = "Operazione correttamente eseguita !";
            resetta();
            // The table is cleared only after resetta returns. When there are errors, the rows
            // stay in place, with their old values shown, so the user can see which ones are left.
            lista_table.clear();
        }  else {
            // The table is not cleared here and resetta is not called. Rows whose update succeeded
            // still show their old values in lista_table.
            wd.labelWord = "Alcune operazioni non sono state pulite !";
        } 
        
    }
}
