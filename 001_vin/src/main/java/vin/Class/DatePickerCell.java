/*
 * Table cell that edits a java.util.Date through a DatePicker, converting between Date and
 * LocalDate in the system default time zone. startEdit builds a new picker that opens on the
 * current date. Three paths commit from it: the picker's action, an ENTER key release and loss of
 * focus; ESCAPE cancels the edit. Each path commits midnight of the picked day as a Date, or null
 * when the picker is empty. Outside editing, the cell shows the day in LocalDate's year-month-day
 * text form.
 */
package vin.Class;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class DatePickerCell<S, T> extends TableCell<ColumnTableLottoDocumenti, Date> {
    
    private DatePicker datePicker;
    
    @Override
    public void startEdit() {
        // Empty rows never enter edit mode, so no picker is created for them.
        if (!isEmpty()) {
            super.startEdit();
            createDatePicker();
            setText(null);
            setGraphic(datePicker);

        }

    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        // A cancelled edit on an empty date shows the cell empty again.
        setText(getItem() == null ? null : getDate().toString());
        setGraphic(null);
    }

    @Override
    public void updateItem(Date item, boolean empty) {
        super.updateItem(item, empty);

        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            if (isEditing()) {
                if (datePicker != null) {
                    // While editing, each redraw resets the picker to the stored date, so a change
                    // to the item from outside replaces what the picker shows.
                    datePicker.setValue(getDate());
                }
                setText(null);
                setGraphic(datePicker);
            } else {
                String h = "";

                if (item != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    LocalDate dtd= getDate();
                    if (dtd != null) {
                        // Shows only the local day, in year-month-day form. Whatever time of day
                        // the Date held is not displayed.
                        setText(getDate().toString());
                    }
                    else {
                         setText("");
                    }
                
                    setGraphic(null);
                    
                } else {
                    
                    commitEdit(null);
                    setText(null);
                    setGraphic(null);
                }
            }
        }
    }

    private void createDatePicker() {
        
        // The picker opens on the stored date, or empty when the cell holds no date.
        datePicker = new DatePicker(getDate());
    
        datePicker.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);

        datePicker.setOnAction((e) -> { 
             LocalDate d = datePicker.getValue();     
             if (d != null) {
                // atStartOfDay in the system zone turns the picked day into local midnight, so the
                // committed Date drops any time of day the earlier value carried.
                commitEdit(Date.from(datePicker.getValue().atStartOfDay(ZoneId.systemDefault()).toInstant()));
            }
             else {
                 // Clearing the picker commits null and blanks the cell at once, without waiting
                 // for a redraw.
                 commitEdit(null);
                 datePicker.setValue(null);
                 setText(null);
                 setGraphic(null);
             }
             
        });

        datePicker.setOnKeyReleased(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent t) {
                // ENTER commits exactly as the action handler does. ESCAPE instead abandons the
                // edit, and cancelEdit restores the text from the stored item.
                if (t.getCode() == KeyCode.ENTER) {
                    LocalDate d = datePicker.getValue();     
                    if (d != null) {
                        commitEdit(Date.from(datePicker.getValue().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                    }
                    else {
                        commitEdit(null);
                        datePicker.setValue(null);
                        setText(null);
                        setGraphic(null);
                    }                    
                } else if (t.getCode() == KeyCode.ESCAPE) {
                    cancelEdit();
                }
            }
        });

        // commit the picked value when the picker loses focus
        datePicker.focusedProperty().addListener((ChangeListener<? super Boolean>) 
                (ObservableValue<? extends Boolean> arg0, Boolean arg1, Boolean arg2) -> {
            // arg2 is the new focus state, so only losing focus commits; gaining focus does
            // nothing.
            if (!arg2) {
                 LocalDate d = datePicker.getValue();     
                if (d != null) {
                    commitEdit(Date.from(datePicker.getValue().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                }
                else {
                    commitEdit(null);
                    datePicker.setValue(null);
                    setText(null);
                    setGraphic(null);
                }
            }
        });

    }

    /**
     * The item is converted to a LocalDate in the system default zone. A null item yields null.
     */
    private LocalDate getDate() {

        // The day follows the system zone. For example, a Date at 23:30 UTC becomes the next day
        // in a zone at UTC+2, because it is 01:30 there.
        return (getItem() == null) ? null
                : 
                
                getItem().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

}
