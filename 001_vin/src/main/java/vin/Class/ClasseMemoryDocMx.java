/*
 * Pairs an Integer with a list of strings in public fields that also have getters and setters. The
 * constructor stores the list reference as given, so later changes the caller makes to that list
 * show through here.
 */
package vin.Class;

import java.util.List;

public class ClasseMemoryDocMx {

    public Integer column_integer;
    public List<String> column_serie;

    public ClasseMemoryDocMx(Integer column_integer, List<String> column_serie) {
        super();
        this.column_integer = column_integer;
        this.column_serie = column_serie;
    }

    public Integer getColumn_integer() {
        return column_integer;
    }

    public List<String> getColumn_serie() {
        return column_serie;
    }

    public void setColumn_integer(Integer column_integer) {
        this.column_integer = column_integer;
    }

    public void setColumn_serie(List<String> column_serie) {
        this.column_serie = column_serie;
    }

}
