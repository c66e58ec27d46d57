package vin.Uility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Rules of the statements SQLutil hands to dbInteraction. */
class SQLutilTest {

    @Test
    void sessionVariablesStayInSqlAndParametersLineUp() {
        SQLutil sql = new SQLutil();

        // a first call, whose lists the next call must replace
        sql.delete_c_operazioni("5");
        sql.insert_c_movimenti_lotti("@id_mov", "AZ", "SAZ", "L1", "-12.5", "IC", "MX1", "");
        assertEquals(List.of("INSERT INTO c_movimenti_lotti (id_mov,azienda,sotto_az,cod_lotto,qta,"
                + "icqrf,mx_art,cod_committente) VALUES (@id_mov,?,?,?,?,?,?,?)"), sql.strSQL);
        assertEquals(List.of("insert"), sql.tipoinsSQL);
        // Seven "?" placeholders. @id_mov is a session variable left in the SQL text, not a
        // parameter.
        assertEquals(List.of(7), sql.lengthSQL);
        assertEquals(List.of(false), sql.lastID);
        // Only qta is typed double; the empty committente is still a string value.
        assertEquals(List.of("string", "string", "string", "double", "string", "string", "string"),
                sql.tipovaloreSQL);
        assertEquals(List.of("AZ", "SAZ", "L1", "-12.5", "IC", "MX1", ""), sql.valoreSQL);

        // no "?" left: count 0 and the one empty cell the batch row needs
        sql.delete_a_corpo_ie815("@id_testata");
        assertEquals(List.of("DELETE FROM a_corpo_ie815 WHERE id_testata=@id_testata"), sql.strSQL);
        assertEquals(List.of(0), sql.lengthSQL);
        assertEquals(List.of(""), sql.tipovaloreSQL);
        assertEquals(List.of(""), sql.valoreSQL);
    }
}
